/*
 * A wallet-themed ticket: a background image with six prize labels in two rows of three, covered
 * by a scratch layer. onNewGame draws a random number against listItems to set actPrize, then
 * fills the labels. A winning ticket shows actPrize in two distinct random labels and different,
 * mutually distinct prizes in the other four; a losing ticket shows six distinct prizes. Each
 * scratch updates label visibility from the overlay bitmap, and isGameOver waits for both winning
 * labels or, on a losing ticket, all six.
 */
package com.melberex.lottery.tickets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melberex.lottery.GlobalMethods;
import com.melberex.lottery.GlobalVariables;
import com.melberex.lottery.LotteryActivity;
import com.melberex.lottery.R;
import com.melberex.lottery.ScratchLayerView;

import java.util.ArrayList;
import java.util.Random;

public class WalletTicket extends TicketBase {

    LotteryActivity lotteryActivity;
    ImageView backgroundImage;
    /**
     * Indices of the two labels that carry the winning prize; they are meaningful only when
     * actPrize is non-zero.
     */
    int winId1, winId2;
    int actPrize;
    /**
     * Draws run from 0 to ticketCount - 1; a draw that matches no band, such as 350000 or 2500000,
     * gives prize 0.
     */
    int ticketCount = 5000000;
    /**
     * Bands are in ascending order and do not overlap. Negative prizes are shown as credits rather
     * than dollars, so -5 becomes 5 credits.
     */
    public static final StatListItem[] listItems = new StatListItem[] {
            new StatListItem(      0,  299999, -2),
            new StatListItem( 400000,  799999,  2),
            new StatListItem( 800000, 1099999, -5),
            new StatListItem(1100000, 1399999,  5),
            new StatListItem(1400000, 1599999, 25),
            new StatListItem(1600000, 1739999, 100),
            new StatListItem(1740000, 1759999, 250),
            new StatListItem(1860000, 1939999, 500),
            new StatListItem(1940000, 1979999, 2000),
            new StatListItem(1980000, 1999899, 5000),
            new StatListItem(1999900, 1999999, 15000)
    };

    ArrayList<ViewField<String>> prizeList;

    public WalletTicket(Context context) { super(context); }

    public WalletTicket(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalletTicket(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(LotteryActivity lotteryActivity) {
        this.lotteryActivity = lotteryActivity;
        backgroundImage = new ImageView(lotteryActivity);
        backgroundImage.setImageBitmap(GlobalMethods.decodeSampledBitmapFromResource(getResources(), R.drawable.wallet, GlobalVariables.resX, GlobalVariables.resY));
        addView(backgroundImage);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        prizeList = new ArrayList<>(6);
        //---- 6 Preis
        for (int i=0; i<6; ++i) {
            prizeList.add(new ViewField<String>(lotteryActivity, this));
            prizeList.get(i).setAlign(true, true, false, false, false, false);
            prizeList.get(i).getTextView().setGravity(Gravity.CENTER);
            prizeList.get(i).getTextView().setTextColor(getResources().getColor(android.R.color.black));
        }
        // The scratch layer is added after the labels, so it is drawn above them.
        scratchLayerView = new ScratchLayerView(lotteryActivity);
        scratchLayerView.init(R.drawable.wallet_front);
        addView(scratchLayerView);
    }

    //--- Layout Parameter
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
        setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        for (int i = 0; i < 6; i++) {
            prizeList.get(i).getTextView().invalidate();
        }
        // Labels are sized and placed only here, so they stay unplaced until the view gets a
        // non-zero size; init must have created prizeList before then.
        onResize(w, h);
    }
    @Override
    public void onResize(int width, int height) {
        if (width == 0 || height == 0) return;
        for (int i = 0; i < 6; ++i) {
            // Each label is 17.625% of the width and 6.5% of the height.
            prizeList.get(i).getTextView().setWidth((int)(0.17625f*width));
            prizeList.get(i).getTextView().setHeight((int)(0.065f*height));
            // Column i%3 and row i/3 set the offset. In an 800x1000 view, label 4 is at column 1,
            // row 1, so its left margin is 324 and its top margin is 678.
            prizeList.get(i).setMargins((int)(width*(0.149375f+0.25625f*(i%3))), (int)(height*(0.501f+0.1771f*(i/3))), 0, 0);
            // The text size is 5% of the width in pixels, which is 40 for an 800-wide view.
            prizeList.get(i).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(0.05f*width));
        }
    }

    @Override
    protected void chooseTicket() {
        Random rand = new Random();
        // The first band containing the draw wins; for example, 1500000 falls in 1400000..1599999
        // and gives 25.
        int number = rand.nextInt(ticketCount);
        boolean found = false;
        for (int i=0; i<listItems.length && !found; ++i) {
            found = listItems[i].isInRange(number);
            if (found) {
                actPrize = listItems[i].getPrize();
            }
        }
        if (!found) actPrize = 0;
    }
    @Override
    protected void createTicket() {
        Random rand = new Random();
        // This resets the overlay, so the old layer's fully-scratched state must already have been
        // read, as TicketBase.newGame does.
        scratchLayerView.newGame();
        ArrayList<Integer> listPrize = new ArrayList<>();
        if (actPrize == 0) {
            // i advances only when a new value is accepted. The loop ends because listItems holds
            // 11 distinct prizes, more than the six needed.
            for (int i=0; i<6;) {
                boolean exists;
                do {
                    exists = false;
                    // The pick is uniform over bands, not weighted by band size, so every prize
                    // value is equally likely here.
                    int c = listItems[rand.nextInt(listItems.length)].getPrize();
                    for (int j=0; j<listPrize.size(); ++j) {
                        if (c == listPrize.get(j)) exists = true;
                    }
                    if ( !exists) {
                        listPrize.add(c);
                        switch (c) {
                            case -5:
                                prizeList.get(i).setValue("5 " + getContext().getString(R.string.credit));
                                break;
                            case -2:
                                prizeList.get(i).setValue("2 " + getContext().getString(R.string.credit));
                                break;
                            default:
                                prizeList.get(i).setValue(c + "$");
                                break;
                        }
                        ++i;
                    }
                } while (exists);
            }
        } else {
            // Draws again until the two winning positions differ.
            do { winId1 = rand.nextInt(6); winId2 = rand.nextInt(6); } while (winId1 == winId2);
            for (int i=0; i<6; ++i) {
                if (winId1 == i || winId2 == i) {
                    switch (actPrize) {
                        case -5:
                            prizeList.get(i).setValue("5 " + getContext().getString(R.string.credit));
                            break;
                        case -2:
                            prizeList.get(i).setValue("2 " + getContext().getString(R.string.credit));
                            break;
                        default:
                            prizeList.get(i).setValue(actPrize + "$");
                            break;
                    }
                } else {
                    boolean exists;
                    do {
                        exists = false;
                        // Fillers may not equal actPrize or each other, so the winning value
                        // appears exactly twice; 10 candidates remain for 4 slots.
                        int k = listItems[rand.nextInt(listItems.length)].getPrize();
                        if (k == actPrize) exists = true;
                        else {
                            for (int j=0; j<listPrize.size(); ++j) {
                                if (k == listPrize.get(j)) exists = true;
                            }
                        }
                        if ( !exists) {
                            listPrize.add(k);
                            switch (k) {
                                case -5:
                                    prizeList.get(i).setValue("5 " + getContext().getString(R.string.credit));
                                    break;
                                case -2:
                                    prizeList.get(i).setValue("2 " + getContext().getString(R.string.credit));
                                    break;
                                default:
                                    prizeList.get(i).setValue(k + "$");
                                    break;
                            }
                        }
                    } while (exists);
                }
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }
    @Override
    public View getInfoView() {
        return this;
    }

    @Override
    public void onNewGame() {
        chooseTicket();
        createTicket();
        // Labels are marked hidden after the new values are set, so determineVisibility scans them
        // again.
        for (int i=0; i<6; ++i) {
            prizeList.get(i).setIsVisible(false);
        }
    }
    @Override
    public boolean scratch(MotionEvent event) {
        scratchLayerView.scratch(event);
        // Only labels that are not yet visible are tested against the updated overlay.
        ViewField.determineVisibility(scratchLayerView.getOverlayBitmap(), prizeList);
        return true;
    }

    @Override
    public int getTypeId() {
        return 1;
    }

    @Override
    public boolean isGameOver() {
        // With no prize, every label must be uncovered; with a prize, only the two winning ones.
        if (actPrize == 0) {
            for (int i=0; i<6; ++i) {
                if (!prizeList.get(i).getIsVisible()) return false;
            }
        } else {
            if (!prizeList.get(winId1).getIsVisible()) return false;
            if (!prizeList.get(winId2).getIsVisible()) return false;
        }
        return true;
    }

    @Override
    public boolean decreaseCredits() {
        return lotteryActivity.decreaseCredits(2);
    }

    @Override
    public int getPrize() {
        // The value may be negative for a credit prize, or 0 when the draw matched no band.
        return actPrize;
    }
}
