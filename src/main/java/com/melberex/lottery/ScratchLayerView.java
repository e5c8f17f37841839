/*
 * Shows a scratch-off cover: an image, scaled to the view's size, that the user erases with touch.
 * Call init first to decode the cover image and set up the erasing paint. When the view gets a
 * size, onSizeChanged builds a matching overlay bitmap and newGame paints the cover onto it.
 * scratch and instantScratch then clear pixels from that overlay, onDraw draws it, and
 * isFullyScratched reads its alpha to judge when the cover is gone.
 */
package com.melberex.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchLayerView extends View {
    Canvas overlayCanvas;
    Rect dstRect;
    Rect mRect;
    Bitmap original;
    Bitmap overlay;
    Paint pTouch;
    float radius;
    float X = -100.0f;
    float Y = -100.0f;

    public ScratchLayerView(Context context) {
        super(context);
    }

    public ScratchLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScratchLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before the view is laid out; otherwise original is still null when onSizeChanged
     * calls newGame, and no cover is painted.
     */
    public void init(int imageId) {
        this.original = GlobalMethods.decodeSampledBitmapFromResource(getResources(), imageId, GlobalVariables.resX, GlobalVariables.resY);
        this.dstRect = new Rect(0, 0, GlobalVariables.resX, GlobalVariables.resY);
        this.radius = Math.min(GlobalVariables.resX, GlobalVariables.resY) / 20.0f;
        this.mRect = new Rect();
        // Transparent paint with SRC_OUT erases the overlay wherever it is drawn
        this.pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        this.pTouch.setColor(Color.TRANSPARENT);
    }

    public void recycleBitmaps() {
        if (this.original != null) {
            this.original.recycle();
            this.original = null;
        }
        if (this.overlay != null) {
            this.overlay.recycle();
            this.overlay = null;
        }
    }

    public final Bitmap getOverlayBitmap() {
        return this.overlay;
    }

    /**
     * Repaints the whole cover over any scratched areas; it does nothing until both init and a
     * non-zero layout size have happened.
     */
    public void newGame() {
        if (this.overlayCanvas != null && this.original != null && this.dstRect != null) {
            this.overlayCanvas.drawBitmap(this.original, null, this.dstRect, null);
            this.Y = -100.0f;
            this.X = -100.0f;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-sized layout is skipped, since Bitmap.createBitmap cannot make a bitmap with zero
        // width or height.
        if (w != 0 && h != 0) {
            if (this.overlay != null) {
                this.overlay.recycle();
                this.overlay = null;
            }
            this.overlayCanvas = null;
            this.dstRect = null;
            this.overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            this.overlayCanvas = new Canvas(this.overlay);
            this.dstRect = new Rect(0, 0, w, h);
            newGame();
        }
    }

    /**
     * Needs overlayCanvas, so it only works after the view has a size.
     */
    public void instantScratch() {
        this.overlayCanvas.drawRect(0.0f, 0.0f, this.overlayCanvas.getWidth(), this.overlayCanvas.getHeight(), this.pTouch);
        invalidate();
    }

    /**
     * Counts the cover as gone when every pixel's alpha is below 128, stopping at the first pixel
     * at or above it; the cost grows with the pixel count.
     */
    public boolean isFullyScratched() {
        if (this.overlay != null) {
            boolean fullyScratched = true;
            for (int x = 0; fullyScratched && x < this.overlay.getWidth(); x++) {
                for (int y = 0; fullyScratched && y < this.overlay.getHeight(); y++) {
                    if (Color.alpha(this.overlay.getPixel(x, y)) >= 128) {
                        fullyScratched = false;
                    }
                }
            }
            return fullyScratched;
        }
        return false;
    }

    public boolean scratch(MotionEvent event) {
        // Replays the touch points batched since the last event before the current one, so a fast
        // swipe leaves a continuous, ordered trail.
        int N = event.getHistorySize();
        for (int i = 0; i < N; i++) {
            drawPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i), event.getHistoricalSize(i));
        }
        drawPoint(event.getX(), event.getY(), event.getPressure(), event.getSize());
        return true;
    }

    private void drawPoint(float x, float y, float pressure, float s) {
        int mCurX = (int) x;
        int mCurY = (int) y;
        // The radius scales with touch size but never falls below resX / 30; for example, width
        // 500 and size 0.1 give 100 * 0.1 = 10, while resX 600 gives a floor of 20, so the radius
        // is 20.
        int mCurSize = Math.max((int) ((getWidth() / 5) * s), GlobalVariables.resX / 30);
        this.overlayCanvas.drawCircle(mCurX, mCurY, mCurSize, this.pTouch);
        // Grows the redraw area by 2 pixels on each side so the anti-aliased edge of the circle is
        // redrawn too.
        this.mRect.set((mCurX - mCurSize) - 2, (mCurY - mCurSize) - 2, mCurX + mCurSize + 2, mCurY + mCurSize + 2);
        invalidate(this.mRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Erased pixels leave the view transparent, so whatever is behind it shows through.
        if (this.dstRect != null && this.overlay != null && !this.overlay.isRecycled()) {
            canvas.drawBitmap(this.overlay, 0.0f, 0.0f, null);
        }
    }
}
