/*
 * Stand-in for the PayPal payment library (see README), a billing service that cannot be reached
 * here: every checkout is left unpaid. checkout() reports onPaymentCanceled to the delegate and
 * returns the Intent whose activity result (RESULT_CANCELED) the host hands back.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
	public static final String CHECKOUT_ACTION = "com.paypal.android.MEP.CHECKOUT";

	static PayPal instance;

	private boolean initialized;

	public static PayPal getInstance() {
		return instance;
	}

	public static PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal();
		instance.initialized = true;
		return instance;
	}

	public boolean isLibraryInitialized() {
		return initialized;
	}

	public void setLanguage(String language) {
	}

	public void setFeesPayer(int feesPayer) {
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}

	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		delegate.onPaymentCanceled("CANCELED");
		return new Intent(CHECKOUT_ACTION);
	}
}
