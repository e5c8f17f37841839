package com.melberex.lottery.backend;

import android.app.Activity;
import android.content.Context;

import com.melberex.lottery.BuyCreditView;
import com.flurry.android.FlurryAgent;
import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.TreeMap;

public class ResultDelegate implements PayPalResultDelegate, Serializable 
{
	private static final long serialVersionUID = 10001L;
	/**
	 * Only the latest callback's entry is kept; saveToLog must run after each callback, or earlier
	 * entries are lost.
	 */
	private static String fileString = "";
	/**
	 * payMap is never cleared, so keys from earlier callbacks on the same instance stay in later
	 * Flurry events.
	 */
	TreeMap<String, String> payMap = new TreeMap<String, String>();
    
    /**
     * Appends the last prepared entry to the private "PayPal_log" file; I/O errors are printed and
     * swallowed.
     */
    public static void saveToLog(Activity parent)
    { 
    	try (FileOutputStream fos = parent.openFileOutput("PayPal_log", Context.MODE_APPEND))
		{
			fos.write(fileString.getBytes());
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    }
    
	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) 
	{
		// The entry is cleared before the map is filled, so a saveToLog call made while this runs
		// writes nothing.
		fileString = null;
		payMap.put("Quantity", String.valueOf(BuyCreditView.getQuantity()));
		payMap.put("Pay Key", payKey);
		payMap.put("Payment Status", paymentStatus);
		
		/*
		 * Flurry Error Logs
		 * Used when flurry logging is present
		 */
		FlurryAgent.logEvent("PAY_SUCCESS", payMap, true);
		
		//Prepare the log entry as a status 1 log
		fileString = "1;"+payKey+";"+BuyCreditView.getPrice()+";"+DateFormat.getDateTimeInstance().format(new Date())+";"+paymentStatus+";\n";
	}

	@Override
	public void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage) 
	{
		fileString = null;
		payMap.put("Error ID", errorID);
		payMap.put("Error Message", errorMessage);
		payMap.put("Pay Key", payKey);
		payMap.put("Correlation ID", correlationID);
		payMap.put("Payment Status", paymentStatus);
		payMap.put("Quantity", String.valueOf(BuyCreditView.getQuantity()));
		
		/*
		 * Flurry Error Logs
		 * Used when flurry logging is present
		 */
		FlurryAgent.logEvent("PAY_FAILURE", payMap, true);
		
		//Prepare the log entry as a status 3 log 
		fileString = "3;"+errorID+";"+errorMessage+";"+correlationID+";"+payKey+";"+BuyCreditView.getPrice()+";"+DateFormat.getDateTimeInstance().format(new Date())+";"+paymentStatus+";\n";
	}

	@Override
	public void onPaymentCanceled(String paymentStatus) 
	{
		fileString = null;
		payMap.put("Payment Status", paymentStatus);
		/*
		 * Flurry Error Logs
		 * Used when flurry logging is present
		 */
		FlurryAgent.logEvent("PAY_CANCEL", payMap, true);
		
		//Prepare the log entry as a status 2 log 
		fileString = "2;"+BuyCreditView.getPrice()+";"+DateFormat.getDateTimeInstance().format(new Date())+";"+paymentStatus+";\n";
	}
}
