/*
 * Wires this button to the Facebook SDK login flow. init stores the activity, request code,
 * Facebook object and permissions, registers one SessionListener for auth and logout events, and
 * installs the click handler. A click calls authorize, and LoginDialogListener passes the dialog's
 * result on to SessionEvents. SessionListener saves the session through SessionStore when auth
 * succeeds and clears it when logout finishes.
 */
package com.melberex.lottery.fb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.melberex.lottery.R;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * A button that starts the Facebook login and keeps the stored session
 * in sync with login and logout events.
 */

public class LoginButton extends FacebookButton {

	private Activity mActivity;
	private int mActivityCode;
	private Facebook mFb;
	private String[] mPermissions;
	/**
	 * One instance serves as both the auth and the logout listener, so init registers the same
	 * object twice.
	 */
	private SessionListener mSessionListener = new SessionListener();

	public LoginButton(Context context) {
		super(context);
		initText();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initText();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initText();

	}

	public void initText() {
		setText(R.string.loginFacebook);
	}

	/**
	 * Requests no extra permissions by passing an empty array.
	 */
	public void init(Activity activity, int activityCode, Facebook fb) {
		init(activity, activityCode, fb, new String[] {});
	}

	/**
	 * Must run before the button is clicked, because the click handler reads every field set here.
	 */
	public void init(Activity activity, int activityCode, Facebook fb, String[] permissions) {

		mActivity = activity;
		mActivityCode = activityCode;
		mFb = fb;
		mPermissions = permissions;

		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);

		setOnClickListener(new ButtonOnClickListener());		
	}

	private final class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			mFb.authorize(mActivity, mPermissions, mActivityCode, new LoginDialogListener());
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());		
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());				
		}

		/**
		 * A cancelled dialog goes down the same error path, with a fixed message.
		 */
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");			
		}
	}

	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			// Writes mFb's current token and expiry so that SessionStore.restore can rebuild the
			// session later.
			SessionStore.save(mFb, getContext());
		}

		@Override
		public void onAuthFail(String error) {
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			// Wipes the whole store, including entries other than the token.
			SessionStore.clear(getContext());			
		}		
	}

}
