/*
 * Builds a scrolling list of five credit packages and turns each into a PayPal checkout once the
 * payment library reports ready. init fills a vertical LinearLayout with one row per package,
 * showing the credit amount and a loading text. setupButtons later either swaps that text for a
 * checkout button or shows a failure text. Tapping a button builds a PayPalPayment for that row
 * and starts checkout for result with request code 0. Building a payment also stores its price and
 * quantity in static fields.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melberex.lottery.backend.BuyCreditResultDelegate;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

public class BuyCreditView extends ScrollView {
	/**
	 * The switch cases in init and creditPayment cover positions 0 to 4 only.
	 */
	private int listCount = 5;
	
	private Activity mActivity;
	private LinearLayout linLayout;
	/**
	 * Static, so shared by every instance and holding the values of the most recently built
	 * payment.
	 */
	private static String price;
	private static int quantity;
	
	public BuyCreditView(Context context) {
		super(context);
	}
	
	public BuyCreditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BuyCreditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must run before setupButtons, which reads linLayout and expects its first listCount children
	 * to be rows.
	 */
	public void init(Activity activity) {
		mActivity = activity;
		
		linLayout = new LinearLayout(mActivity);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(linLayout);
		for (int i = 0; i < listCount; i++) {
			BuyCreditItemLayout	item = new BuyCreditItemLayout(mActivity);
			item.init(i);
			linLayout.addView(item);
		}
	}
	
	public void setupButtons(boolean succeed) {
		for (int i = 0; i < listCount; i++) {
			// Exact-class check; a child of any other type at that index is skipped.
			if (linLayout.getChildAt(i).getClass() == BuyCreditItemLayout.class) {
				((BuyCreditItemLayout)linLayout.getChildAt(i)).setupButton(succeed);
			}
		}
	}
	
	public class BuyCreditItemLayout extends LinearLayout {
		
		private TextView description;
		private TextView alterText;
		private CheckoutButton payButton;
		
		/**
		 * Set by init; selects the package for both the label and creditPayment.
		 */
		private int mPosition;
		
		public BuyCreditItemLayout(Context context) {
			super(context);
		}
		
		public BuyCreditItemLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		private void init(int position) {
			mPosition = position;
			this.setOrientation(LinearLayout.VERTICAL);
			
			description = new TextView(mActivity);
			description.setGravity(Gravity.CENTER_HORIZONTAL);
			alterText = new TextView(mActivity);
			alterText.setGravity(Gravity.CENTER_HORIZONTAL);
			alterText.setText(R.string.loading);
			alterText.setTextColor(getResources().getColor(R.color.textcolor));
			alterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			
			description.setTextColor(getResources().getColor(R.color.textcolor));	
			description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			switch (position) {
				case 0: {
					description.setText("30 credits");
					break;
				}
				case 1: {
					description.setText("70 credits");
					break;
				}
				case 2: {
					description.setText("200 credits");
					break;
				}
				case 3: {
					description.setText("480 credits");
					break;
				}
				case 4: {
					description.setText("1200 credits");
					break;
				}
			}
			
			
			this.addView(description);
			this.addView(alterText);
		}
		
		public void setupButton(boolean succeed) {
			if (succeed) {
				PayPal pp = PayPal.getInstance();
				// GONE removes the loading text from the layout, and the checkout button is
				// appended below the label.
				alterText.setVisibility(View.GONE);
				payButton = pp.getCheckoutButton(mActivity, 1, 0);
				this.addView(payButton);
				payButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Started on the activity so the result reaches its onActivityResult with
						// request code 0.
						if (mActivity != null) {
							PayPalPayment payment = creditPayment(mPosition);
							
							Intent checkoutIntent = PayPal.getInstance().checkout(payment, mActivity, new BuyCreditResultDelegate());
							mActivity.startActivityForResult(checkoutIntent, 0);
						}
					}
				});
			}
			else {
				// On failure no button is added, and the row shows only the failure text.
				alterText.setText(R.string.initfail);
			}
		}
		
		/**
		 * Two switches on the same position run in order. The first sets the static quantity and
		 * price plus the subtotal, and the second reuses price for the invoice item, so the order
		 * must stay.
		 */
		private PayPalPayment creditPayment(int position) {
	        PayPalPayment payment = new PayPalPayment();
	        payment.setCurrencyType("USD");
	        payment.setRecipient("payments@merchant.example");
    		
	        switch (position) {
        		case 0: {
        			quantity = 30;
        			// Example: position 0 gives 30 credits for 1.00, after which getQuantity and
        			// getPrice return 30 and "1.00".
        			price = "1.00";
        			payment.setSubtotal(new BigDecimal(price));
        			break;
        		}
	        	case 1: {
	        		quantity = 70;
	        		price = "2.00";
	        		payment.setSubtotal(new BigDecimal(price));
	        		break;
	        	}
	        	case 2: {
	        		quantity = 200;
	        		price = "5.00";
	        		payment.setSubtotal(new BigDecimal(price));
	        		break;
	        	}
	        	case 3: {
	        		quantity = 480;
	        		price = "10.00";
	        		payment.setSubtotal(new BigDecimal(price));
	        		break;
	        	}
	        	case 4: {
	        		quantity = 1200;
	        		price = "20.00";
	        		payment.setSubtotal(new BigDecimal(price));
	        		break;
	        	}
        	}
	        payment.setPaymentType(1);
	        
	    	PayPalInvoiceData invoice = new PayPalInvoiceData();
	    	PayPalInvoiceItem creditItem = new PayPalInvoiceItem();
	    	creditItem.setName("Credit");
	    	
	    	switch (position) {
    			case 0: {
    				creditItem.setID("30");
    				// The item total equals the subtotal, and the unit price is the per-credit
    				// price rounded to three places: 1.00 / 30 = 0.0333 gives 0.033.
    				creditItem.setTotalPrice(new BigDecimal(price));
    				creditItem.setUnitPrice(new BigDecimal("0.033"));
    				creditItem.setQuantity(quantity);
    				break;
    			}
    			case 1: {
    	        	creditItem.setID("70");
    	        	creditItem.setTotalPrice(new BigDecimal(price));
    				creditItem.setUnitPrice(new BigDecimal("0.029"));
    				creditItem.setQuantity(quantity);
    				break;
    			}
    	        case 2: {
    	        	creditItem.setID("200");
    	        	creditItem.setTotalPrice(new BigDecimal(price));
    				creditItem.setUnitPrice(new BigDecimal("0.025"));
    				creditItem.setQuantity(quantity);
    				break;
    	        }
    	        case 3: {
    	        	creditItem.setID("480");
    	        	creditItem.setTotalPrice(new BigDecimal(price));
    				creditItem.setUnitPrice(new BigDecimal("0.021"));
    				creditItem.setQuantity(quantity);
    				break;
    	        }
    	        case 4: {
    	        	// 20.00 / 1200 = 0.0167, rounded to 0.017.
    	        	creditItem.setID("1200");
    	        	creditItem.setTotalPrice(new BigDecimal(price));
    				creditItem.setUnitPrice(new BigDecimal("0.017"));
    				creditItem.setQuantity(quantity);
    				break;
    	        }
	    	}
	    	
	    	// The single item goes into the invoice's list before the invoice is attached to the
	    	// payment.
	    	invoice.getInvoiceItems().add(creditItem);
	    	payment.setInvoiceData(invoice);

	        payment.setMerchantName(getResources().getString(R.string.app_name));
	        payment.setCustomID("7954383156"); 
	        
	        payment.setMemo("Virtual goods for "+getResources().getString(R.string.app_name)+" application");
	        return payment;
	    }
	}
	
	/**
	 * Returns the quantity of the last payment built by any row, or 0 before any has been built.
	 */
	public static int getQuantity() {
		return quantity;
	}
	
	/**
	 * Null until a payment has been built.
	 */
	public static String getPrice() {
		return price;
	}
}
