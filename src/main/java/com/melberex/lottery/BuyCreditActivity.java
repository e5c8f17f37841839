/*
 * Hosts the credit-purchase list and links it to LotteryService through Messenger messages.
 * onCreate binds the service; once connected, the activity sends MSG_REGISTER_CREDIT carrying its
 * reply Messenger. A MSG_UPDATE_PAYPAL_BUTTONS reply with a Boolean then enables or disables the
 * purchase buttons in BuyCreditView. A checkout started from that view returns here with request
 * code 0, where every outcome is logged through BuyCreditResultDelegate and the screen closes.
 * onDestroy sends MSG_UNREGISTER_CLIENT, unbinds, and releases the root's drawables.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melberex.lottery.backend.BuyCreditResultDelegate;
import com.melberex.lottery.backend.LotteryService;
import com.flurry.android.FlurryAgent;

public class BuyCreditActivity extends Activity{
	
	Messenger mService = null;
	/**
	 * The handler is created on the main thread along with the activity, so replies run on the UI
	 * thread and may update views.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	boolean mIsBound = false;
	
	private BuyCreditView buyCreditView;
	private RelativeLayout relLay;
	
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case LotteryService.MSG_UPDATE_PAYPAL_BUTTONS:
            		// service reports whether the payment library could be initialized
            		buyCreditView.setupButtons((Boolean)msg.obj);
            		break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain(null, LotteryService.MSG_REGISTER_CREDIT);
                // replyTo is mMessenger, whose IncomingHandler receives the
                // MSG_UPDATE_PAYPAL_BUTTONS reply.
                msg.replyTo = mMessenger;
                mService.send(msg);
            } 
            catch (RemoteException e) {
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing mService keeps doUnbindService from sending to a connection that is gone.
            mService = null;
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		if (GlobalVariables.backBitmap == null) {
        	GlobalVariables.backBitmap = GlobalMethods.createBackground(this,GlobalVariables.resX,GlobalVariables.resY);
        }
		
		setContentView(R.layout.buycredit);
		
		buyCreditView = (BuyCreditView)findViewById(R.id.buycreditlist);
		// Must run before the service can reply, because setupButtons iterates the rows that init
		// creates.
		buyCreditView.init(this);
		
		doBindService();
	}
	
	@Override
    protected void onStart() {
    	super.onStart();
    	FlurryAgent.setUseHttps(true);
		FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        
        relLay = (RelativeLayout) findViewById(R.id.buyRoot);
        relLay.setBackgroundDrawable(new BitmapDrawable(getResources(), GlobalVariables.backBitmap));
    }
	
	@Override
    protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
    }
	
	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
		GlobalMethods.unbindDrawables(relLay);
		
		System.gc();
	}
	
	void doBindService() {
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, LotteryService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }
	
	void doUnbindService() {
        // The guard makes a repeated call a no-op and skips unbinding when no bind was made.
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    // Sent with the same reply Messenger that was registered by MSG_REGISTER_CREDIT at
                    // connect time.
                    Message msg = Message.obtain(null, LotteryService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } 
                catch (RemoteException e) {
                }
            }
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0: {
				// For request code 0 the caller always receives RESULT_OK, whatever the checkout
				// outcome.
				setResult(RESULT_OK);
				switch (resultCode) {
					case Activity.RESULT_OK: {
						// Every branch logs through saveToLog and then finishes; only success and
						// resultCode 2 also show a toast.
						BuyCreditResultDelegate.saveToLog(this);
						Toast.makeText(this, this.getResources().getString(R.string.paymentsucceed), Toast.LENGTH_SHORT).show();
						finish();
						break;
					}
					case Activity.RESULT_CANCELED: {
						BuyCreditResultDelegate.saveToLog(this);
						finish();
						break;
					}
					case 2: {
						// payment failed
						BuyCreditResultDelegate.saveToLog(this);
						Toast.makeText(this, this.getResources().getString(R.string.paymentfail), Toast.LENGTH_SHORT).show();
						finish();
						break;
					}
					default: {
						BuyCreditResultDelegate.saveToLog(this);
						finish();
					}
				}
				break;
			}
			default: {
				// Any other request code closes the screen without logging.
				finish();
			}
		}
	}
}
