/*
 * Stand-in for the Tapjoy offer wall (see README). It keeps a point balance that starts at 0; with
 * no wall to show, nothing earns points by itself.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	static final String CURRENCY = "points";

	private static TapjoyConnect instance;

	/** The balance, and the part of it already reported as earned. */
	int points, reported;
	TapjoyEarnedPointsNotifier earnedPointsNotifier;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** Scales what the wall shows; there is no wall here. */
	public void setCurrencyMultiplier(float multiplier) {
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	/** There is no offer wall here to show. */
	public void showOffers() {
	}

	/** Reports the balance, and to the earned-points notifier what it grew by since last asked. */
	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
		if (points > reported && earnedPointsNotifier != null) {
			int earned = points - reported;
			reported = points;
			earnedPointsNotifier.earnedTapPoints(earned);
		}
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("Balance too low");
		} else {
			points -= amount;
			reported = Math.min(reported, points);
			notifier.getSpendPointsResponse(CURRENCY, points);
		}
	}
}
