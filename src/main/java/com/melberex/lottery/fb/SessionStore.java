/*
 * Keeps the Facebook session and two extra strings in one private SharedPreferences file named by
 * KEY. save and restore move the access token and its expiry between a Facebook object and that
 * file. The user-id and shpName pairs each store a single string, and clear empties the whole
 * file.
 */
package com.melberex.lottery.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Provides persistent storage for session information, as its name implies.
 */

public class SessionStore {

	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String ID = "user_id";
	private static final String KEY = "facebook-session";

	/**
	 * Returns the result of commit, which is true once the token and expiry are written together.
	 */
	public static boolean save(Facebook session, Context context) {

		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		String token = session.getAccessToken();
		long expires = session.getAccessExpires();
		editor.putString(TOKEN, token);
		editor.putLong(EXPIRES, expires);
		return editor.commit();
	}
	
	public static boolean saveUserId(Context context, String userId) {

		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(ID, userId);
		return editor.commit();	
	}
	
	public static String getUserId(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		return sharedPreferences.getString(ID, null);
	}
	
	/**
	 * With nothing saved, the token reads as null and the expiry as 0, and the method returns
	 * whatever isSessionValid reports for that state.
	 */
	public static boolean restore(Facebook session, Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		String token = sharedPreferences.getString(TOKEN, null);
		long expires = sharedPreferences.getLong(EXPIRES, 0);
		session.setAccessToken(token);
		session.setAccessExpires(expires);
		return session.isSessionValid();
	}
	
	public static boolean saveShpName(Context context, String name) {

		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString("shpName", name);
		return editor.commit();	
	}
	
	public static String getShpName(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		return sharedPreferences.getString("shpName", null);
	}

	/**
	 * Clears every key in the file, so the user id and shpName are removed too; the commit result
	 * is discarded.
	 */
	public static void clear(Context context) {

		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

}
