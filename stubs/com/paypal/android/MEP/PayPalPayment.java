/* Stand-in for the PayPal payment library (see README): what a checkout would charge. */
package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * The setters only store values: this stub has no getters or checks, and its checkout ignores the
 * payment, which the PayPal library charges.
 */
public class PayPalPayment {
	private String currencyType, recipient, merchantName, customID, memo;
	private BigDecimal subtotal;
	private int paymentType;
	private PayPalInvoiceData invoiceData;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setInvoiceData(PayPalInvoiceData invoiceData) {
		this.invoiceData = invoiceData;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
