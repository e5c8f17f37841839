package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/** Test-only: makes the billing stand-in pay every checkout. */
public class PaidPayPal extends PayPal {

	public static void install() {
		instance = new PaidPayPal();
	}

	/** Back to a process where the app has not set the library up yet. */
	public static void uninstall() {
		instance = null;
	}

	@Override
	public boolean isLibraryInitialized() {
		return true;
	}

	@Override
	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		delegate.onPaymentSucceeded("TEST-PAYKEY", "COMPLETED");
		return new Intent(CHECKOUT_ACTION);
	}
}
