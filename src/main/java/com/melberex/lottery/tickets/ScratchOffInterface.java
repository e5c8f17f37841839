/*
 * Declares the contract a scratch-off ticket view implements, together with two helpers it uses.
 * StatListItem maps an inclusive band of draw numbers to a prize, so a ticket can look up the
 * prize for a random draw. ViewField wraps a TextView added to a RelativeLayout parent, keeps the
 * typed value it shows, and tracks whether enough of the scratch overlay above it has been
 * cleared. Its static determineVisibility is meant to run after each scratch, with the overlay
 * bitmap as input.
 */
package com.melberex.lottery.tickets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melberex.lottery.LotteryActivity;

import java.util.ArrayList;

public interface ScratchOffInterface {

    class StatListItem {

        /**
         * Both bounds are inclusive, so a band covers rangeMax - rangeMin + 1 numbers.
         */
        int rangeMin, rangeMax;
        int prize;

        public StatListItem(int rangeMin, int rangeMax, int prize) {
            this.rangeMin = rangeMin;
            this.rangeMax = rangeMax;
            this.prize = prize;
        }

        /**
         * Counts the numbers in the inclusive band: 400000..799999 gives 400000.
         */
        public int getRangeSize() {
            return rangeMax - rangeMin + 1;
        }

        public boolean isInRange(int number) {
            return (number >= rangeMin && number <= rangeMax);
        }

        public int getPrize() {
            return prize;
        }

    }

    /**
     * Couples a TextView with the value it displays and with a flag that is set once the overlay
     * above it is mostly scratched away.
     */
    class ViewField<E> {

        /**
         * The view is added to parent at construction with wrap-content params kept in lp, so
         * setAlign edits the same params object the view holds. The field starts out not visible,
         * as if still covered.
         */
        public ViewField(Context context, ViewGroup parent) {

            textView = new TextView(context);
            parent.addView(textView);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(lp);
            isVisible = false;

        }

        TextView textView;
        E eVal;
        RelativeLayout.LayoutParams lp;
        /**
         * determineVisibility only ever sets this to true and never resets it; the owning ticket
         * clears it for a new game.
         */
        boolean isVisible;

        /**
         * The text is built by string concatenation, so a null value is shown as the text null
         * while getValue returns null.
         */
        public void setValue(E val) {
            eVal = val;
            textView.setText("" + val);
        }

        public E getValue() {
            return eVal;
        }

        public TextView getTextView() {
            return textView;
        }

        public boolean getIsVisible() {
            return isVisible;
        }

        public void setIsVisible(boolean val) {
            isVisible = val;
        }



        // Walks the given fields (single ones or lists of them) and marks each one visible
        // once at least 90% of its area is fully transparent in the overlay bitmap.
        public static void determineVisibility(Bitmap b, Object... objects) {
            int x, y;
            // i indexes the arguments and k the position inside the current list; a list is walked
            // element by element without advancing i until k passes its end.
            int i = 0;
            int k = 0;
            boolean isArrayList = false;
            if (objects != null) {
                while (i < objects.length) {
                    ViewField tick;
                    // Only exact ArrayList and ViewField classes are recognised; subclasses and
                    // other types yield no field.
                    if (objects[i].getClass() == ArrayList.class) {
                        isArrayList = true;
                        if (k < ((ArrayList) objects[i]).size()) {
                            tick = (ViewField) (((ArrayList) objects[i]).get(k++));
                        } else {
                            // An exhausted list, including an empty one, yields no field and moves
                            // i to the next argument; k is reset for it below.
                            tick = null;
                            i++;
                        }
                    } else if (objects[i].getClass() == ViewField.class) {
                        isArrayList = false;
                        tick = (ViewField) objects[i];
                    } else {
                        tick = null;
                    }
                    if (tick == null) {
                        k = 0;
                    } else {
                        // The bounds come from the view's position in its parent, so the overlay
                        // bitmap must use the parent's pixel coordinates.
                        int width = tick.textView.getWidth();
                        int height = tick.textView.getHeight();
                        int left = tick.textView.getLeft();
                        int right = tick.textView.getRight();
                        int top = tick.textView.getTop();
                        int bottom = tick.textView.getBottom();
                        // The threshold is 90% of the field's area, truncated: a 141x52 field has
                        // 7332 pixels and needs 6598 transparent ones.
                        int greatEnough = (int)(width*height*0.9f);
                        int areaCounter = 0;
                        // Fields that are already visible are skipped, so visibility never reverts
                        // and their pixels are not scanned again.
                        if (!tick.isVisible) {
                            boolean touched = false;
                            // The scan stops as soon as the threshold is reached, rather than
                            // counting the whole area.
                            for (x = left; x < right && !touched; ++x)
                                for (y = top; y < bottom && !touched; ++y)
                                    if (Color.alpha(b.getPixel(x, y)) == 0 && ++areaCounter >= greatEnough)
                                        touched = true;
                            if (areaCounter >= greatEnough) touched = true;
                            tick.isVisible = touched;
                        }
                    }
                    // List elements keep i in place, so the next pass takes the next element of
                    // the same list.
                    if (!isArrayList)
                        ++i;
                }
            }
        }

        public void setAlign(boolean left, boolean top, boolean right, boolean bottom, boolean horizontalCenter, boolean verticalCenter) {
            // RelativeLayout.TRUE sets the rule, while 0 clears any earlier setting.
            // Calling this again fully replaces the previous alignment.
            if (left) { lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); } else { lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0); }
            if (top) { lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE); } else { lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0); }
            if (right) { lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); } else { lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0); }
            if (bottom) { lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE); } else { lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0); }
            if (horizontalCenter) { lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); } else { lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0); }
            if (verticalCenter) { lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);  } else { lp.addRule(RelativeLayout.CENTER_VERTICAL, 0); }
        }

        public void setMargins(int left, int top, int right, int bottom) {
            // Reassigning the layout params makes the parent lay out again with the new margins.
            // Called from a ticket's onSizeChanged, inside a layout pass, that request is dropped,
            // so it is made again once the pass is over.
            lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            lp.setMargins(left, top, right, bottom);
            textView.setLayoutParams(lp);
            textView.post(new Runnable() {
                public void run() {
                    textView.requestLayout();
                }
            });
        }
    }

    /**
     * The wallet ticket lays its fields out as fractions of these dimensions and ignores a zero
     * width or height.
     */
    void onResize(int width, int height);

    void init(LotteryActivity lotteryActivity);

    /**
     * The wallet ticket scratches the overlay, refreshes field visibility and always returns true.
     */
    boolean scratch(MotionEvent event);

    View getView();

    View getInfoView();

    boolean isGameOver();

    /**
     * The wallet ticket charges 2 credits through the activity and returns the activity's result.
     */
    boolean decreaseCredits();

    int getPrize();

    int getTypeId();
}
