/*
 * Handles the three outcomes of a PayPal payment. Each callback logs an event with its details to
 * Flurry and builds a ';'-separated record line in the static fileString. The line's first field
 * is 1 for success, 2 for cancel and 3 for failure. Only success adds the bought quantity to
 * credits through StatusData. saveToLog is called separately and appends the line from the latest
 * callback to the private file PayPal_log, so its output depends on a callback having run first.
 */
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

public class BuyCreditResultDelegate implements PayPalResultDelegate, Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized forms compatible when the class changes.
     */
    private static final long serialVersionUID = 10001L;

    /**
     * Static, so it is shared by every instance and holds only the most recent result line.
     */
    private static String fileString = "";
    /**
     * One map per instance, reused by every callback; put replaces only keys of the same name, so
     * entries from an earlier callback on this instance remain in later events.
     */
    TreeMap<String, String> payMap = new TreeMap<String, String>();

    public static void saveToLog(Activity activity)
    {
        // MODE_APPEND adds to the file instead of replacing it; try-with-resources closes the
        // stream, and write errors are only printed.
        try (FileOutputStream fos = activity.openFileOutput("PayPal_log", Context.MODE_APPEND))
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
        fileString = null;

        payMap.put("Quantity", String.valueOf(BuyCreditView.getQuantity()));
        payMap.put("Pay Key", payKey);
        payMap.put("Payment Status", paymentStatus);
        FlurryAgent.logEvent("PAY_SUCCESS", payMap, true);

        // Quantity and price are read from BuyCreditView's static getters when the callback runs.
        StatusData.increaseCredits(BuyCreditView.getQuantity(), false, false);

        //Line for PayPal_log : Status|Paykey|Price|Date|PaymentStatus
        fileString = "1" + ";"
                + payKey + ";"
                + BuyCreditView.getPrice() + ";"
                + DateFormat.getDateTimeInstance().format(new Date())+ ";"
                + paymentStatus + ";" + "\n";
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
        FlurryAgent.logEvent("PAY_FAILURE", payMap, true);

        //Line for PayPal_log : Status|ErrorID|ErrorMessage|CorrelationID|Paykey|Price|Date|PaymentStatus
        fileString =    "3" + ";"
                + errorID + ";"
                + errorMessage + ";"
                + correlationID + ";"
                + payKey + ";"
                + BuyCreditView.getPrice() + ";"
                + DateFormat.getDateTimeInstance().format(new Date())+ ";"
                + paymentStatus + ";"
                + "\n";
    }

    @Override
    public void onPaymentCanceled(String paymentStatus)
    {
        fileString = null;

        payMap.put("Payment Status", paymentStatus);
        FlurryAgent.logEvent("PAY_CANCEL", payMap, true);

        //Line for PayPal_log : Status|Price|Date|PaymentStatus
        fileString = "2" + ";"
                + BuyCreditView.getPrice() + ";"
                + DateFormat.getDateTimeInstance().format(new Date())+ ";"
                + paymentStatus + ";" + "\n";
    }
}
