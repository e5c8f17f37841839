/* Stand-in for the Flurry analytics service (see README): it records and sends nothing. */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	public static void setUseHttps(boolean useHttps) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, boolean timed) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}
}
