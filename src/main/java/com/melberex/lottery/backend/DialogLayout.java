package com.melberex.lottery.backend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of R.layout.dialog: the box that LotteryDialog centres in itself.
 */
public class DialogLayout extends LinearLayout {

	public DialogLayout(Context context) {
		super(context);
	}

	public DialogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
