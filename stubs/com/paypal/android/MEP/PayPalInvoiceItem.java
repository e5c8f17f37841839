/* Stand-in for the PayPal payment library (see README): one line of an invoice. */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalInvoiceItem {
	private String name, id;
	private BigDecimal totalPrice, unitPrice;
	private int quantity;

	public void setName(String name) {
		this.name = name;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
