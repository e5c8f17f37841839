/*
 * Runs a free-credit screen with two ways to earn: offers from the Tapjoy offer wall, and installs
 * of the apps listed in FreeCreditView. Earned Tapjoy points arrive in earnedTapPoints and are
 * spent at once, and the spend response returns them to the caller. Returning from the store
 * instead triggers a check of the listed packages. Either path finishes the activity with the
 * credit count in the freeCredits extra, and freeCredits is the state both paths share. Each visit
 * is also logged as a Flurry session.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.TreeMap;

public class FreeCreditActivity extends Activity implements TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyEarnedPointsNotifier {
	/**
	 * Credits earned since the latest onStart; reset to zero there and reported in the result.
	 */
	private int freeCredits;
	
	FreeCreditView freeCreditView;
	
    private LinearLayout linLay;
    private Button tapjoyButton;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//Background bitmap
        if(GlobalVariables.backBitmap == null)
        	GlobalVariables.backBitmap = GlobalMethods.createBackground(this, GlobalVariables.resX, GlobalVariables.resY);
        
        // The connect request comes before every getTapjoyConnectInstance call in this class.
        TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        
        setContentView(R.layout.freecredit);
        
        freeCreditView = (FreeCreditView)findViewById(R.id.freecreditlist);
        
        // FreeCreditView adds one row per listed app, and its rows start store requests with code
        // 0 on this activity.
        freeCreditView.init(this);
        
        tapjoyButton = (Button)findViewById(R.id.tapjoyButton);
        TapjoyConnect.getTapjoyConnectInstance().setCurrencyMultiplier(GlobalVariables.tapjoyMultiplier);
        tapjoyButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			TapjoyConnect.getTapjoyConnectInstance().showOffers();
    		}
    	});
        // Registering this activity lets earnedTapPoints receive newly earned points.
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
    }
    
    protected void onDestroy(){
		super.onDestroy();
		GlobalMethods.unbindDrawables(linLay);
		System.gc();
	}
    
    /**
     * Request code 0 is the code FreeCreditView uses when opening a store link, so the install
     * check runs on return from the store.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	//back from market
    	if (requestCode == 0) {
    		checkForInstalls();
    		
        	// The result is set even when no new install is found; in that case it carries 0
        	// credits.
        	setResult(Activity.RESULT_OK, new Intent().putExtra("freeCredits", freeCredits));
        	finish();
        }
    }
    
    /**
     * Finds the first listed package that is installed but not yet recorded in shared preferences
     * under its package name. For that package it records the install, logs a Flurry event and
     * sets freeCredits to its credit value. For example, if the first and third apps were both
     * newly installed, only the first one's 15 credits count now, and the third is found on a
     * later check.
     */
    private void checkForInstalls(){
    	for(int i = 0; i < FreeCreditView.listItems.length; i++){
    		boolean alreadyInstalled = GlobalVariables.shp.getBoolean(FreeCreditView.listItems[i].packageName, false);
    		
    		if(!alreadyInstalled){
    			try{
    				// Throws NameNotFoundException when the package is absent, which skips the
    				// recording below.
    				getPackageManager().getPackageInfo(FreeCreditView.listItems[i].packageName, 0);
    				
    				//if it pass through this part, it means it's installed
	    			SharedPreferences.Editor shpe = GlobalVariables.shp.edit();
	    			shpe.putBoolean(FreeCreditView.listItems[i].packageName, true);
	    			shpe.commit();
	    			//Flurry event
	    			TreeMap<String, String> gameDownloadMap = new TreeMap<String, String>();
	    			gameDownloadMap.put("Package name", FreeCreditView.listItems[i].packageName);
	    			FlurryAgent.logEvent("GAME_DOWNLOADED", gameDownloadMap, true);
	    			
	    			freeCredits = FreeCreditView.listItems[i].creditValue;
	    			//we dont gain more than one credit's reward per run, so we break. We already know the credit reward.
	    			break;
    			}
    			catch(PackageManager.NameNotFoundException e){
    				//We'll get here if the package isn't installed
    			}
    		}
    	}
    }
	
    @Override
    protected void onStop()
    {
       FlurryAgent.onEndSession(this);
       super.onStop();
    }
    
    @Override
    protected void onStart()
    {
       super.onStart();
       FlurryAgent.setUseHttps(true);
       FlurryAgent.setCaptureUncaughtExceptions(false);
       FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
       // The root view is looked up here and kept for onDestroy.
       linLay = (LinearLayout)findViewById(R.id.freeRoot);
       linLay.setBackgroundDrawable(new BitmapDrawable(getResources(), GlobalVariables.backBitmap));
       // Resetting here makes the result report only credits gained after this start. On return
       // from the store, onActivityResult runs after onStart, so checkForInstalls sets the value
       // after this reset.
       freeCredits = 0;
       // The points query answers through getUpdatePoints, which does nothing with the total.
       TapjoyConnect.getTapjoyConnectInstance().getTapPoints(FreeCreditActivity.this);
    }
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
	}

	@Override
	public void getUpdatePointsFailed(String error) {
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		// Runs once the spendTapPoints call from earnedTapPoints succeeds, so freeCredits holds
		// the amount just earned.
		TreeMap<String, String> creditMap = new TreeMap<String, String>();
		creditMap.put("Quantity", String.valueOf(freeCredits));
		FlurryAgent.logEvent("FREE_CREDITS_GAINED", creditMap, true);
		
		setResult(Activity.RESULT_OK, new Intent().putExtra("freeCredits", freeCredits));
		finish();
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
	}

	@Override
	public void earnedTapPoints(int amount) {
		// The earned amount is stored and then spent in full; the success callback
		// getSpendPointsResponse returns it as the result, while a failed spend does nothing and
		// leaves the activity open.
		freeCredits = amount;
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, FreeCreditActivity.this);
	}
}
