/* Stand-in for the PayPal payment library (see README): the items a payment is for. */
package com.paypal.android.MEP;

import java.util.ArrayList;

public class PayPalInvoiceData {
	private final ArrayList<PayPalInvoiceItem> items = new ArrayList<PayPalInvoiceItem>();

	public ArrayList<PayPalInvoiceItem> getInvoiceItems() {
		return items;
	}
}
