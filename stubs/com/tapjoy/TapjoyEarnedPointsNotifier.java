/* Stand-in for the Tapjoy offer wall (see README): told when the wall reports earned points. */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
