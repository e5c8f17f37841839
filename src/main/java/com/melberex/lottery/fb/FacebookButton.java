package com.melberex.lottery.fb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button behind the Facebook login and the dialogs' share button.
 */
public class FacebookButton extends Button {

	public FacebookButton(Context context) {
		super(context);
	}

	public FacebookButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FacebookButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
