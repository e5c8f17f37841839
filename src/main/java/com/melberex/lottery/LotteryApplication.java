package com.melberex.lottery;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation when it initialises, to find where crash reports are sent.
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY") 
public class LotteryApplication extends Application {
    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        super.onCreate();
    }
}
