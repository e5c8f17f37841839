/*
 * Stand-in for the Facebook sign-in service's SDK (see README). Requests are answered on a thread
 * of their own, as the real runner does, from the session alone: "me" gives the session's user id,
 * a POST to "me/feed" is recorded and answered with its post id, and anything without a valid
 * session gets onFacebookError.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {
	/** Every post made to "me/feed", oldest first. */
	static final List<Bundle> posts = new ArrayList<Bundle>();

	private final Facebook fb;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				if (!fb.isSessionValid()) {
					listener.onFacebookError(new FacebookError("No valid session"), state);
					return;
				}
				String userId = String.valueOf(fb.getAccessToken().hashCode() & 0x7fffffff);
				try {
					if ("me".equals(graphPath)) {
						listener.onComplete(new JSONObject().put("id", userId).toString(), state);
					} else if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
						int postId;
						synchronized (posts) {
							posts.add(parameters);
							postId = posts.size();
						}
						listener.onComplete(new JSONObject().put("id", userId + "_" + postId).toString(), state);
					} else {
						listener.onFileNotFoundException(new FileNotFoundException(graphPath), state);
					}
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), state);
				}
			}
		}.start();
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(fb.logout(context), null);
			}
		}.start();
	}
}
