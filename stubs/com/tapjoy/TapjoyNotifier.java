/* Stand-in for the Tapjoy offer wall (see README): answers to getTapPoints. */
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
