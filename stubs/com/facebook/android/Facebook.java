/*
 * Stand-in for the Facebook sign-in service's SDK (see README). There is no service here: authorize
 * opens a session of its own (a fresh token that expires in 60 days) and reports it at once.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Error e);
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		setAccessToken(mAppId + "-" + UUID.randomUUID());
		setAccessExpires(System.currentTimeMillis() + SESSION_MILLIS);
		listener.onComplete(sessionBundle());
	}

	/** The login above completes without an activity, so no result is pending here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		if (!isSessionValid()) {
			return false;
		}
		setAccessExpires(System.currentTimeMillis() + SESSION_MILLIS);
		listener.onComplete(sessionBundle());
		return true;
	}

	public String logout(Context context) {
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	private Bundle sessionBundle() {
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putLong("expires_in", mAccessExpires);
		return values;
	}
}
