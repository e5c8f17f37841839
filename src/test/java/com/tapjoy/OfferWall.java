package com.tapjoy;

/** Test-only: what the offer wall would do when a player completes an offer. */
public class OfferWall {

	public static void award(int points) {
		TapjoyConnect.requestTapjoyConnect(null, null, null);
		TapjoyConnect.getTapjoyConnectInstance().points += points;
	}
}
