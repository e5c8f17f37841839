/*
 * Lets the user type feedback and posts it, together with device details, to a URL taken from
 * resources. Views and the send handler are wired in onStart. Pressing send shows a loading dialog
 * and runs FeedbackWebService, whose onPreExecute, doInBackground and onPostExecute run in that
 * order, with the middle step off the UI thread. On success the dialog closes; on failure it
 * becomes an error message with an OK button.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.melberex.lottery.backend.CustomHttpClient;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity {
	
	private Button bSend;
	private EditText eFeedback;
	private RelativeLayout relLay;
	private LotteryDialog lDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        if (GlobalVariables.backBitmap == null) {
        	GlobalVariables.backBitmap = GlobalMethods.createBackground(this,GlobalVariables.resX,GlobalVariables.resY);
        }
        
        setContentView(R.layout.feedback);
	}
	
	@Override
    protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
    }
	
	@Override
	public void onBackPressed() {
		// Back closes the dialog first and only leaves the activity when none is shown.
		if (lDialog.isShown()) {
			lDialog.hide();
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalMethods.unbindDrawables(relLay);
		
		System.gc();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setUseHttps(true);
		FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");  
        
        relLay = (RelativeLayout) findViewById(R.id.feedbackRoot);
        relLay.setBackgroundDrawable(new BitmapDrawable(getResources(), GlobalVariables.backBitmap));

        // Lookups and the listener repeat on every start; setOnClickListener replaces the earlier
        // listener, so handlers never stack.
        lDialog = (LotteryDialog)findViewById(R.id.feedbackDialog);
        eFeedback = (EditText)findViewById(R.id.feedbackText);
        bSend = (Button)findViewById(R.id.sendButton);
        bSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.setLoading(R.string.send, R.string.sendprogress);
				// Hide only hides the dialog: the request keeps running, and onPostExecute still
				// updates the dialog when it finishes.
				lDialog.setButton(LotteryDialog.BUTTON_POSITIVE, R.string.hide, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lDialog.hide();
					}
				});
				lDialog.show();
				FeedbackWebService fws = new FeedbackWebService();
				// A new task is made for each press, because an AsyncTask instance can execute
				// only once.
				fws.execute(FeedbackActivity.this);
			}
		});
	}
	
	/**
	 * Takes a single Context parameter; the Boolean result tells onPostExecute whether the server
	 * accepted the message.
	 */
	public class FeedbackWebService extends AsyncTask<Object, Integer, Boolean> {
     	protected String resString;
    	protected ArrayList<NameValuePair> postParameters;
    	protected Context parentContext;
    	protected String message;

    	@Override
    	protected Boolean doInBackground(Object... params) {
    		parentContext = (Context) params[0];
    		
    		// postParameters was created in onPreExecute, which always runs before this method.
    		postParameters.add(new BasicNameValuePair("appversion", GlobalVariables.appVersion));
    		postParameters.add(new BasicNameValuePair("androidversion", GlobalVariables.androidVersion));
    		// Sent as width x height; e.g. resX 480 and resY 800 give "480x800".
    		postParameters.add(new BasicNameValuePair("resolution", GlobalVariables.resX+"x"+GlobalVariables.resY));
    		postParameters.add(new BasicNameValuePair("model", GlobalVariables.deviceModel));
    		postParameters.add(new BasicNameValuePair("message", message));

    		try {
                String resURL = parentContext.getResources().getString(R.string.feedbackURL);
                resString = CustomHttpClient.executeHttpPost(resURL, postParameters);
            } 
    		catch (Exception e) {
                Log.e("CustomHttpClientException", "Unknown exception: " + e.getMessage());
                return false;
            }

            // Only a body of exactly "1" counts as success.
            return resString.equals("1");
    	}

    	@Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
            	FlurryAgent.logEvent("FEEDBACK_SENT", true);
            	lDialog.hide();
            }
            else {
            	FlurryAgent.logEvent("FEEDBACK_ERROR", true);
            	// The loading dialog is hidden, reconfigured as an error message with an OK
            	// button, then shown again.
            	lDialog.hide();
            	lDialog.setDialog(R.string.send, R.string.senderror);
            	lDialog.setButton(LotteryDialog.BUTTON_POSITIVE, R.string.ok, new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				lDialog.hide();
        			}
        		});
            	lDialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here so each execution starts with an empty list.
            postParameters = new ArrayList<NameValuePair>();
            // The text is read on the main thread, as it was when send was pressed.
            message = eFeedback.getText().toString();
        }
    }
}
