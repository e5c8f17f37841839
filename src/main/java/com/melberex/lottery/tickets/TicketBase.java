/*
 * Base for ticket layouts that sit under a ScratchLayerView. A subclass must create that view
 * before newGame, instantScratch or recycleBitmaps run; the wallet ticket does this in init.
 * newGame reports to BadgeData whether the previous ticket was fully scratched, and only then lets
 * the subclass pick and build the next ticket. That order matters because the wallet ticket's
 * rebuild resets the scratch layer.
 */
package com.melberex.lottery.tickets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melberex.lottery.ScratchLayerView;
import com.melberex.lottery.backend.BadgeData;

public abstract class TicketBase extends RelativeLayout implements ScratchOffInterface {

    public TicketBase(Context context) { super(context); }

    public TicketBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TicketBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected ScratchLayerView scratchLayerView;

    protected abstract void onNewGame();

    protected abstract void createTicket();

    protected abstract void chooseTicket();

    public final void newGame() {
        boolean fs = scratchLayerView.isFullyScratched();
        BadgeData.updateOnNewGame(fs);
        onNewGame();
    }

    public final void instantScratch() {
        scratchLayerView.instantScratch();
    }

    public final void recycleBitmaps() {
        scratchLayerView.recycleBitmaps();
    }



}
