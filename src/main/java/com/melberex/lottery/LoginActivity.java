package com.melberex.lottery;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melberex.lottery.backend.CustomHttpClient;
import com.melberex.lottery.backend.LotteryService;
import com.melberex.lottery.backend.StatusData;
import com.melberex.lottery.fb.LoginButton;
import com.melberex.lottery.fb.SessionEvents;
import com.melberex.lottery.fb.SessionStore;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.paypal.android.MEP.PayPal;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* Starting Activity, it binds LotteryService and handles the email and facebook login */
public class LoginActivity extends Activity{
	RelativeLayout relLay;
	/**
	 * Facebook login button; initialised at the end of initFacebook with
	 * AUTHORIZE_FACEBOOK_RESULT_CODE so onActivityResult can route its result.
	 */
	private LoginButton facebookLoginButton;
	/***Facebook Permissions***/
	String[] permissions = {"offline_access", "publish_stream", "photo_upload" };
	EditText etEmail;
	Button loginNormal;
	TextView tvMerge;
	/**
	 * Set once a login starts or the screen is destroyed, and back to false on every onStart;
	 * startMainWithFb and the email button proceed only while it is false.
	 */
	boolean isLogin;
	/**
	 * Request code passed to the login button and matched in onActivityResult; the two must stay
	 * equal.
	 */
	private static final int AUTHORIZE_FACEBOOK_RESULT_CODE =0;
	/***Thread Handler***/
	private Handler mHandler;
	/***Service objects***/
	Messenger mMessenger;//Used for IncomingHandler
	/**
	 * Created in onCreate before the AsyncTask runs, because doInBackground wraps it in
	 * mMessenger.
	 */
	private IncomingHandler mIncomingHandler;
	  /** Flag indicating whether we have called bind on the service. */
    boolean mIsBound;
    /** Messenger for communicating with service. */
    Messenger mService = null;
    /** Used to show progress in the currenlty running activity*/
    private LotteryDialog loginDialog;
    /** Handler of incoming messages from service. */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // No message codes are handled yet, so every reply from the service goes to the
            // default Handler behaviour.
            switch (msg.what) {
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Not assigned in this class; Facebook requests here go through
     * GlobalVariables.facebookAsyncRunner.
     */
    public static AsyncFacebookRunner asyncRunner;
    
    /**
     * Handles the "me" request; every callback runs on the Facebook runner's thread, so UI work is
     * posted to mHandler.
     */
    private class UserRequestListener implements AsyncFacebookRunner.RequestListener{

		@Override
		public void onMalformedURLException(MalformedURLException arg0,
				Object arg1) {
			postError();
		}

		@Override
		public void onIOException(IOException arg0, Object arg1) {
			postError();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException arg0,
				Object arg1) {
			postError();
			
		}
		/**
		 * loginErrorDialog changes views, so it must run on the main thread through mHandler.
		 */
		private void postError() {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					loginErrorDialog();
				}
			});
			
			
		}

		@Override
		public void onFacebookError(FacebookError arg0, Object arg1) {
			postError();
		}

		@Override
		public void onComplete(final String response, Object arg1) {
			try {
				// The user id is saved before posting so a later start can skip the "me" request
				// in initFacebook.
				JSONObject json = new JSONObject(response);
				final String userId = json.getString("id");
				SessionStore.saveUserId(LoginActivity.this, userId);
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						startMainWithFb(userId);
					}
				});
			} catch (JSONException e) {
				// A response without a user id replaces the loading dialog with the error dialog.
				e.printStackTrace();
				postError();
			}
			
			
		}
    	
    }
/* Folosim un AsyncTask ca sa nu blocam firul principal */
	AsyncTask<Activity, Integer, Activity> startupTask= new AsyncTask<Activity, Integer, Activity>(){

		@Override
		protected Activity doInBackground(Activity... params) {
			// Runs off the main thread, so the Flurry session and the service bind do not block
			// onCreate.
			getDeviceData();
			GlobalVariables.localTime = System.currentTimeMillis();
			// mIncomingHandler must already exist; onCreate creates it before calling execute.
			mMessenger = new Messenger(mIncomingHandler);
			doBindService();
				  //Announce to Flurry that we are using HTTPS
			FlurryAgent.setUseHttps(true);
				    // Do not let Flurry catch the unhandled exceptions 
			FlurryAgent.setCaptureUncaughtExceptions(false);
			FlurryAgent.onStartSession(LoginActivity.this, "YOUR_FLURRY_API_KEY");
			return params[0];
		}
		protected void onPostExecute(Activity param){
			// bindService returns at once and connects later, so mService is usually still null
			// here and this branch is often skipped.
			if(mService!=null){
				 // MSG_STOP_NOTIFICATION_TIMER is sent only while the stored credits are below
				 // GlobalVariables.maxCredits.
				 if(GlobalVariables.maxCredits>StatusData.getCredits()){
					 try {
					        Message msg = Message.obtain(null, LotteryService.MSG_STOP_NOTIFICATION_TIMER);
					        msg.replyTo = mMessenger;
					        mService.send(msg);
					    } catch (RemoteException e)
					    {}
				 }
			}
		}
		
	};
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.login);
	        mHandler = new Handler();
	        mIncomingHandler = new IncomingHandler();
	        // An AsyncTask instance can run only once; a second execute on this field throws
	        // IllegalStateException.
	        startupTask.execute(LoginActivity.this);
	        GlobalVariables.resX = getWindowManager().getDefaultDisplay().getWidth();
	        GlobalVariables.resY = getWindowManager().getDefaultDisplay().getHeight();
	        // The background is built once and cached in a static field, then reused on later
	        // launches.
	        if(GlobalVariables.backBitmap==null)
	        	GlobalVariables.backBitmap = GlobalMethods.createBackground(this, GlobalVariables.resX, GlobalVariables.resY);
	
	   // Setam backBitmap ca background
	        relLay =(RelativeLayout) findViewById(R.id.loginRoot);
	        // relLay keeps this drawable until onDestroy, where unbindDrawables receives relLay.
	        relLay.setBackgroundDrawable(new BitmapDrawable(getResources(), GlobalVariables.backBitmap));
	        facebookLoginButton=(LoginButton)findViewById(R.id.loginFacebook);
	        etEmail=(EditText)findViewById(R.id.email);
	        tvMerge=(TextView)findViewById(R.id.mergetext);
	        loginDialog=new LotteryDialog(this);
	        relLay.addView(loginDialog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        // The dialog is created hidden; setLoading rebuilds its views and leaves it hidden
	        // until show is called.
	        loginDialog.hide();
	        loginDialog.setLoading(R.string.loading, R.string.pleasewait);
	        initFacebook();
	   }

	/** Verificare de adresa de email */
	private boolean isEmailAddress(String s) {
		return s.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}$");
	}

	/** Incercam sa intram in app atunci cand facem alegerea de formular email */
	private void startMainWithEmail(String shpName) {
		isLogin = true;
		loginDialog.show();
		FlurryAgent.logEvent("LOGIN_NORMAL", true);
		Intent intent = new Intent(this, LotteryActivity.class);
		intent.putExtra("shpName", shpName);
		
		// Data kept under "LotteryActivity" is moved to the per-user file the first time this user
		// logs in with email.
		SharedPreferences in = getSharedPreferences("LotteryActivity", 0);
		Map<String, ?> data = in.getAll();
		if (!data.isEmpty()) {
			GlobalMethods.moveSharedPreferences(in, getSharedPreferences(shpName, 0));
		}
		// The saved name lets onStart log this user in again without the form.
		SessionStore.saveShpName(LoginActivity.this, shpName);
		startActivity(intent);
		// finish keeps this screen off the back stack once LotteryActivity starts.
		finish();
	}

	  protected void onStart() {
		  super.onStart();
		  // The email field starts hidden; the first press of the button only reveals it, and the
		  // second press submits.
		  isLogin = false;
		  etEmail.setVisibility(View.GONE);
		  
		  SharedPreferences in = getSharedPreferences("LotteryActivity", 0);
		  Map<String, ?> data = in.getAll();
		  if (data.isEmpty()) {
			  tvMerge.setVisibility(View.GONE);
		  }
		  String shpName = SessionStore.getShpName(this);
		  // Only names with the "email-" prefix log in automatically here; "fb-" users go through
		  // initFacebook.
		  if (shpName != null && shpName.startsWith("email-")) {
			  startMainWithEmail(shpName);
		  }

		  loginNormal = (Button)findViewById(R.id.loginNormal);
		  loginNormal.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  if (etEmail.getVisibility() == View.GONE) {
					  etEmail.setVisibility(View.VISIBLE);
				  } else {
					  if (!isLogin) {
						  if (isEmailAddress(etEmail.getText().toString())) {
							  // The prefix keeps email users in a different preference namespace
							  // from "fb-" users.
							  startMainWithEmail("email-" + etEmail.getText().toString());
						  } else {
							  Toast.makeText(LoginActivity.this, 
								  R.string.wrongemail, Toast.LENGTH_SHORT).show();
						  }
					  }
				  }
			  }
		  });
	  }
	  protected void onResume() {
	        super.onResume();
	        
	  }
	  protected void onStop() {
	    //Announce end of session to Flurry 
		    FlurryAgent.onEndSession(this);
		    super.onStop();
		    
	  }
	  /**Functia care se apeleaza pe onDestroy, practic care inchide aplucatiat*/
	  protected void onDestroy() {
		  	// A closed screen starts no game, though its Facebook listener stays registered.
		  	isLogin = true;
		  	 //Unbind from the service
		    doUnbindService();
		    // doUnbindService runs before super.onDestroy while mConnection is still usable.
		    super.onDestroy();
		    	GlobalMethods.unbindDrawables(relLay);
		        System.gc();
	  }
	  public void getDeviceData(){
			 try {
				 // If the package name is not found, appVersion keeps its previous value but the
				 // other two fields are still not set.
				 GlobalVariables.appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				 GlobalVariables.androidVersion = android.os.Build.VERSION.RELEASE;
				 GlobalVariables.deviceModel = android.os.Build.MODEL;
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	  }
    
    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Runs on the main thread once bindService connects. It sends MSG_REGISTER_LOGIN, then
        // starts PayPal setup on its own thread.
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
            mService = new Messenger(service);
            
			 try {
					Message msg = Message.obtain(null, LotteryService.MSG_REGISTER_LOGIN);
					msg.replyTo = mMessenger;
					mService.send(msg);
					// The server time is asked for once the service can take its answer.
					new RemoteTimeWebService().execute();
			 // PayPal setup runs off the main thread. NullPointerException and OutOfMemoryError
			 // from it are caught and ignored.
			 Thread libraryInitializationThread = new Thread() {
	                public void run() {
	                    try {
	                    	initLibrary();
	                    	// mService may become null while setup runs if the service
	                    	// disconnects, so it is checked again here.
	                    	if(mService!=null){
	    							try {
	    								Message msg = Message.obtain(null,LotteryService.MSG_INIT_PAYPAL,Boolean.valueOf(PayPal.getInstance().isLibraryInitialized()));
	    				    			msg.replyTo = mMessenger;
	    				    			mService.send(msg);
	    							} catch (RemoteException e) {
	    							}
	                    		}
	                    }catch(NullPointerException e){
	                    	
	                    	
	                    }catch(OutOfMemoryError e){
	                    	
	                    }
	                }
	            };
	            libraryInitializationThread.start();
				} catch (RemoteException e) {
					// In this case the service has crashed before we could even
					// do anything with it
				}
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
            
        }
    };
    void doBindService() {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        bindService(new Intent(this,LotteryService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as bind is requested, not when the connection arrives, so doUnbindService
        // still unbinds if no connection ever came.
        mIsBound = true;

    }
    
    void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    // MSG_UNREGISTER_CLIENT is sent only if a connection arrived, and always
                    // before unbindService.
                    Message msg = Message.obtain(null,LotteryService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                	
                }
            }
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }
    /**
     * This method initializes library and is called on background thread. 
     */
   private void initLibrary() {
    	// Initialised only once per process; later calls reuse the existing PayPal instance.
    	GlobalVariables.payPal =  PayPal.getInstance();
    	if(GlobalVariables.payPal== null) {
    		GlobalVariables.payPal = PayPal.initWithAppID(this, "YOUR_PAYPAL_APP_ID", 1);
    		GlobalVariables.payPal.setLanguage("en_US");
    		GlobalVariables.payPal.setFeesPayer(0);
    		GlobalVariables.payPal.setShippingEnabled(false);
    		GlobalVariables.payPal.setDynamicAmountCalculationEnabled(false);
        	
    	}
    }
   
    
	/**
	 * Registered only when no valid session was restored; a successful login then shows the loader
	 * and fetches the user.
	 */
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			loginDialog.show();
			requestUserData();
		}

		@Override
		public void onAuthFail(String error) {
		}
	}
	public void requestUserData() {
		
		GlobalVariables.facebookAsyncRunner.request("me", new UserRequestListener());
	}
	
    private void initFacebook(){
    	GlobalVariables.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		GlobalVariables.facebookAsyncRunner = new AsyncFacebookRunner(GlobalVariables.facebook);
		
        // The session must be restored before isSessionValid is checked, or a saved login is never
        // seen.
        SessionStore.restore(GlobalVariables.facebook, this);
		
        if (GlobalVariables.facebook.isSessionValid()) {

            Facebook.ServiceListener serviceListener = new Facebook.ServiceListener() {

                @Override
                public void onError(Error e) {}

                @Override
                public void onFacebookError(FacebookError e) {}

                @Override
                public void onComplete(Bundle values) {
                     SessionStore.save(GlobalVariables.facebook,LoginActivity.this);
                }
            };

            // The token refresh is asynchronous; the login below does not wait for it.
            GlobalVariables.facebook.extendAccessTokenIfNeeded(this, serviceListener);
           
            String userId = SessionStore.getUserId(this);
            // A cached user id skips the network request; without one, "me" is requested first.
            if (userId != null) {
            	startMainWithFb(userId);
            } else {
            	requestUserData();
            }

        } else {
            SessionEvents.addAuthListener(new FbAPIsAuthListener());
        }
        
        facebookLoginButton.init(this, AUTHORIZE_FACEBOOK_RESULT_CODE, GlobalVariables.facebook, permissions);
        
	}
    
    private void startMainWithFb(String userId) {
    	// Guards against starting LotteryActivity twice when both the cached path and the request
    	// path reach here.
    	if (!isLogin) {
    		isLogin = true;
    		loginDialog.show();
    		FlurryAgent.logEvent("LOGIN_FACEBOOK", true);
    		Intent intent = new Intent(this, LotteryActivity.class);
    		intent.putExtra("shpName", "fb-" + userId);
    		
    		SharedPreferences in;
    		Map<String, ?> data;
    		
    		in = getSharedPreferences("fb-" + userId, 0);
    		data = in.getAll();
    		// Data is migrated only when this user has no data of their own, so existing per-user
    		// data is never overwritten.
    		if (data.isEmpty()) {
    			in = getSharedPreferences("LotteryActivity", 0);
    			data = in.getAll();
    			if (!data.isEmpty()) {
    				GlobalMethods.moveSharedPreferences(in, getSharedPreferences("fb-" + userId, 0));
    			}
    		}
    		
    		startActivity(intent);
    		finish();
    	}
    }
    
    private void loginErrorDialog() {
    	// Hidden before it is rebuilt so the switch from loader to error dialog is not seen
    	// half-built.
    	loginDialog.hide();
    	loginDialog.setDialog(R.string.error, R.string.posterror);
		loginDialog.setButton(LotteryDialog.BUTTON_NEUTRAL, R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginDialog.hide();
			}
		});
		loginDialog.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case AUTHORIZE_FACEBOOK_RESULT_CODE:
                try {
					GlobalVariables.facebook.authorizeCallback(requestCode, resultCode, data);
				} catch (NullPointerException e) {
					SessionEvents.onLoginSuccess();
					e.printStackTrace();
				}
                break;
        }
    }

	public class RemoteTimeWebService extends AsyncTask<Object, Integer, Boolean> {
		private String result;

		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				result = CustomHttpClient.executeHttpPost(getResources().getString(R.string.timeURL), null);
			} catch (Exception e) {
				Log.e("CustomHttpClientException", "Unknown exception: " + e.getMessage());
				return false;
			}
			// An empty body counts as a failure, so compareTimes is not called.
			return result.length() != 0;
		}

		/** Parses the server time and reports the outcome to the service */
		protected void compareTimes() {
			try {
				// The finally block sends MSG_REMOTE_TIME_ACQUIRED once: true after a good parse,
				// false otherwise.
				boolean valid = false;
				try {
					GlobalVariables.remoteLoginTime = Long.parseLong(result);
					valid = true;
				} catch (NumberFormatException e) {
					Log.w("compareTimes", "Result is not a number");
				} finally {
					Message msg = Message.obtain(null, LotteryService.MSG_REMOTE_TIME_ACQUIRED, Boolean.valueOf(valid));
					// mService is not checked; a NullPointerException here is not caught, because
					// only RemoteException is handled.
					mService.send(msg);
				}
			} catch (RemoteException e) {
			}
		}

		@Override
		protected void onPostExecute(Boolean val) {
			super.onPostExecute(val);
			if (val) {
				compareTimes();
			} else {
				Log.e("onPostExecute", "Http request failed");
			}
		}
	}
}
