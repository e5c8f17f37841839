/*
 * Abstract background task that posts a parameter list to the feedbackURL resource and reports
 * success to a subclass. Expected params are a Context, an action string ("feedback" or "login")
 * and, for feedback, the message text. onPreExecute creates an empty list on the UI thread,
 * doInBackground fills it and sends it through CustomHttpClient, and onPostExecute calls
 * onPositiveResult or onError.
 */
package com.melberex.lottery.backend;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melberex.lottery.GlobalVariables;
import com.melberex.lottery.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class WebService extends AsyncTask<Object, Integer, Boolean> 
{
	protected String resString;
	protected ArrayList<NameValuePair> postParameters;
	protected Context parentContext;
	
	@Override
	protected Boolean doInBackground(Object... params) 
	{
		parentContext = (Context) params[0];
		String action = (String) params[1];
		
		// Feedback adds app, OS, screen and model details plus the message from params[2].
		if("feedback".equals(action))
		{
			postParameters.add(new BasicNameValuePair("appversion", GlobalVariables.appVersion));
			postParameters.add(new BasicNameValuePair("androidversion", GlobalVariables.androidVersion));
			postParameters.add(new BasicNameValuePair("resolution", GlobalVariables.resX + "x" +GlobalVariables.resY));
			postParameters.add(new BasicNameValuePair("model", GlobalVariables.deviceModel));
			postParameters.add(new BasicNameValuePair("message", (String) params[2]));
		}
		else if("login".equals(action))
		{
			// login sends no extra parameters
		}
		else
		{
			// An unknown action skips the request, so onError runs.
			Log.w("WebServiceException", "Wrong action text");
			return false;
		}
		try
		{
			// Both actions post to the same URL; any thrown exception counts as failure.
			resString= CustomHttpClient.executeHttpPost(parentContext.getResources().getString(R.string.feedbackURL), postParameters);
		}
		catch(Exception e)
		{
			Log.e("CustomHttpClientException", "Unknown exception: "+e.getMessage());
			return false;
		}

		// Only a response of exactly "1" counts as success.
		if(resString.equals("1"))
			return true;
		else
			return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		if(result)
			onPositiveResult();
		else
			onError();
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		// A fresh list for each run, made before doInBackground adds to it.
		postParameters = new ArrayList<NameValuePair>();
	}
	
	protected abstract void onPositiveResult();
	protected abstract void onError();
}
