/*
 * Runs the main scratch-ticket game screen: it loads one account's preferences, restores credits
 * and settings, builds the chosen ticket view, and sends touches on the action button, the scratch
 * area and the menu icons to paying, scratching, instant scratching or opening other screens.
 * Credits, money and idle time live in StatusData and GlobalVariables, which other screens share.
 * On entry it adds credits earned while away, worked out from saved logout or last-activity times,
 * and on exit it saves new logout times. A bound service reports whether remote time is valid, and
 * the result is stored as lastRemoteValid. While paused, a one-shot alarm is set for when credits
 * would reach the maximum, and it is cancelled again on start and resume.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melberex.lottery.backend.BadgeData;
import com.melberex.lottery.backend.LotteryService;
import com.melberex.lottery.backend.NotificationAlarm;
import com.melberex.lottery.backend.StatusData;
import com.melberex.lottery.fb.BaseRequestListener;
import com.melberex.lottery.fb.SessionStore;
import com.melberex.lottery.tickets.BlackJackTicket;
import com.melberex.lottery.tickets.JewelBoxTicket;
import com.melberex.lottery.tickets.TicketBase;
import com.melberex.lottery.tickets.WalletTicket;
import com.facebook.android.AsyncFacebookRunner;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;

public class LotteryActivity extends Activity {

	/**
	 * Set true when a paid ticket is first touched on the scratch area and cleared by onGameOver;
	 * while true, back and the menu icons ask before leaving. Being static, it outlives a single
	 * activity instance.
	 */
	static boolean hasScratched=false;
	/**
	 * Static flag that makes onStart read saved data and grant idle credits; it is cleared after
	 * that onStart and set again on logout, so the next instance reloads.
	 */
	static boolean isFirst=true;
	
	/**
	 * isNewGame turns true when a game ends, so the next tap on the action button deals a new
	 * ticket; isPlayable turns true once credits have been paid for the current ticket.
	 */
	boolean isNewGame,isPlayable;

	TicketBase scratchOffTicket;
	ImageView iGameType,iFreeCredit,iBuyCredit,iEnd,iGift;
	RelativeLayout scratchLayout;

	Bitmap bWon,bLose;
	
	LotteryOnTouchListener lotteryClickListener;
	Button bAction;
	/**
	 * Ticket type index: 0, 1 and 2 select the three ticket classes in setActiveTicket, and the
	 * value is saved under "activeTicket".
	 */
	int activeTicket;

	GestureDetector gestureDetector;
	Vibrator vibrator;
	
	RelativeLayout.LayoutParams lp;
	
	Handler mHandler;
	
	SoundPool soundPool;
	AudioManager mAudioManager;
	
	/**
	 * Credits earned while away, counted once by the device clock and once by remote time;
	 * checkCredits takes the smaller of the two only when both remote flags are valid.
	 */
	int localCredits,remoteCredits;
	
	/**
	 * Sample ids returned by SoundPool.load and passed to playSound; scratchStreamId is the stream
	 * that mScratchStop stops.
	 */
	int creditShowerId,insertCreditId,levelUpId,loseId,scratchId,winId,scratchStreamId;
	
	StatusBar statusBar;
	
	LotteryDialog lotteryDialog;
	SharedPreferences.Editor shpe;

	/**
	 * isFirstAfterCreate limits service binding and ticket creation to the first onStart of each
	 * instance; isLogin limits recording the login time in the same way.
	 */
	boolean isFirstAfterCreate;
	boolean isLogin;
	
	String shpName;

	LinearLayout linLay;
	
	/**
	 * Idle credits from checkCredits, already capped so the balance cannot pass maxCredits;
	 * onStart adds them.
	 */
	int currentCredits;
	
	/**
	 * Keeps setAlarm to one alarm per pause; onStart resets it.
	 */
	boolean alarmSet;
	
	/**
	 * Hides the win/lose image; onGameOver posts it with a 2 second delay and setNewGame removes
	 * it if it is still pending.
	 */
	Runnable mHideEndSign= new Runnable(){
		public void run() {
			if (iEnd!=null){
				iEnd.setVisibility(View.GONE);
			}
		}
	};

	//Bound Service elements
	boolean mIsBound=false;
	Messenger mService=null;
	/**
	 * When true, checkCredits skips all its work.
	 */
	boolean checkedByMessage=false;
	final Messenger mMessenger=new Messenger(new IncomingHandler());

	/**
	 * Handles messages that the service sends back through mMessenger on the main thread.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case LotteryService.MSG_CHECK_CREDITS: 
					// MSG_CHECK_CREDITS from the service carries a Boolean saying whether the remote
					// time is valid. It is saved and later used by checkCredits as lastRemoteValid.
					boolean isRemoteValid=(Boolean)msg.obj;
		
					SharedPreferences.Editor shpe=GlobalVariables.shp.edit();
					shpe.putBoolean("lastRemoteValid", isRemoteValid);
					shpe.commit();

					break;
				default: 
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * Wraps the service binder in a Messenger and registers this activity as soon as the
	 * connection exists.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        mService = new Messenger(service);
	        try {
	            // MSG_REGISTER_MAIN registers mMessenger for replies. doUnbindService sends
	            // MSG_UNREGISTER_CLIENT before unbinding.
	            Message msg = Message.obtain(null, LotteryService.MSG_REGISTER_MAIN);
	            msg.replyTo = mMessenger;
	            mService.send(msg);
	        } catch (RemoteException e) {
	            // In this case the service has crashed before we could even do anything with it
	        }
	    }

	    public void onServiceDisconnected(ComponentName className) {
	        // This is called when the connection with the service has been
	        // unexpectedly disconnected - process crashed.
	        mService = null;
	    }
	};	
	
	/**
	 * GlobalVariables.shp is set here, before onStart, because onStart and everything it calls
	 * read and write that preferences file.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarmSet=false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        isFirstAfterCreate=true;
        isLogin=true;
        shpName="";
        if (getIntent().getExtras()!=null){
        	shpName=getIntent().getExtras().getString("shpName");
        }
        GlobalVariables.shp=getSharedPreferences(shpName, Context.MODE_PRIVATE);
        
        // A preferences name that starts with "email-" marks an email login; any other name counts
        // as a Facebook login, and onLogout and the logout result use that to decide whether to
        // end the Facebook session.
        if (shpName.startsWith("email-")){
        	GlobalVariables.isFacebookLogin=false;
        }
        else{
        	GlobalVariables.isFacebookLogin=true;	
        }

        
        vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        
        mHandler=new Handler();

        loadSounds();
        GlobalVariables.GameTypeItem.refreshUnlocksById();
    }
	
	/**
	 * Creates the audio manager and sound pool only when they are missing, so a repeat call loads
	 * nothing twice; the pool plays up to five streams at once.
	 */
	private void loadSounds(){ //Sound init
        if (mAudioManager== null) {
            mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        }
        
        if ( soundPool== null) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            creditShowerId=soundPool.load(this, R.raw.coinshower, 1);
            insertCreditId=soundPool.load(this, R.raw.insert, 1);
            levelUpId=soundPool.load(this, R.raw.levelup, 1);
            loseId=soundPool.load(this, R.raw.lose, 1);
            scratchId=soundPool.load(this, R.raw.scratch, 1);
            winId=soundPool.load(this, R.raw.win, 1);
        }
	}
	
	/**
	 * The alarm is scheduled every time the screen leaves the foreground, so the player is told
	 * when credits are full.
	 */
	@Override
	protected void onPause(){
		setAlarm();
		super.onPause();
	}

	/**
	 * Runs only when notifications are on and credits are below the maximum. With maxCredits 20,
	 * credits 15 and regenIdle 300, the alarm fires (20-15)*300 = 1500 seconds from now. Request
	 * code 0 and the same intent let cancelAlarmManager match and remove it.
	 */
	private void setAlarm() {
		if (!alarmSet && GlobalVariables.maxCredits>StatusData.getCredits() && GlobalVariables.notification){
			int timeForMaxCredit=(GlobalVariables.maxCredits-StatusData.getCredits())*GlobalVariables.regenIdle;
			Log.i("seconds",""+timeForMaxCredit);
        	Intent intent = new Intent(this, NotificationAlarm.class);
        	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTimeInMillis(System.currentTimeMillis());
        	calendar.add(Calendar.SECOND, timeForMaxCredit);
        	AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
        	am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        	alarmSet=true;

		}
	}

	/**
	 * If a dialog is open, back only closes it; otherwise it asks before leaving, with a
	 * game-in-progress warning when a ticket has been scratched.
	 */
	@Override
	public void onBackPressed(){
		if (lotteryDialog.isShown()){
			lotteryDialog.hide();
		}
		else{
			if (hasScratched){
				lotteryDialog.setDialog(R.string.gameinprogress, R.string.gameinprogressdetails);
				lotteryDialog.setButton(LotteryDialog.BUTTON_POSITIVE,R.string.scratchandexit,new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						// When the ticket was paid for, it is finished and scored before logout so
						// its prize is still credited.
						if (isPlayable){
							scratchOffTicket.instantScratch();
							onGameOver(true);
						}
						lotteryDialog.hide();
						onLogout();
					}
				});
				lotteryDialog.setButton(LotteryDialog.BUTTON_NEGATIVE,R.string.hide,new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
		            	lotteryDialog.hide();								
					}
				});
			}
			else{
				lotteryDialog.setDialog(R.string.exit, R.string.exittext);			
				lotteryDialog.setButton(LotteryDialog.BUTTON_POSITIVE,R.string.yes,new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
		            	lotteryDialog.hide();
		            	onLogout();								
					}
				});
				lotteryDialog.setButton(LotteryDialog.BUTTON_NEGATIVE,R.string.no,new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
		            	lotteryDialog.hide();								
					}
				});
			}
			lotteryDialog.show();
		}
	}
	
	/**
	 * Logout times are saved first so the next checkCredits can measure the time away. The
	 * Facebook logout and session clearing run only when autologin is off, and isFirst is set so
	 * the next instance reloads its data.
	 */
	protected void onLogout() {
        savePreferences();
        if (!GlobalVariables.autologin){
            if (GlobalVariables.isFacebookLogin){
	            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(GlobalVariables.facebook);
	            asyncRunner.logout(this, new BaseRequestListener() {
		
					@Override
					public void onComplete(String response, Object state) {						
					}				
	            });
            }
            SessionStore.clear(this);
        }
        isFirst=true;
		finish();
	}

	@Override
    protected void onStart(){
		super.onStart();
		alarmSet=false;
		NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(R.string.notificationmessage);
		
        FlurryAgent.setUseHttps(true);
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
				
		// Login time is recorded once per instance; checkCredits measures the time away up to this
		// moment.
		if (isLogin){
			GlobalVariables.localLoginTime=System.currentTimeMillis();
			isLogin=false;
		}
		
		linLay=(LinearLayout) findViewById(R.id.mainRoot);
        linLay.setBackgroundDrawable(new BitmapDrawable(getResources(), GlobalVariables.backBitmap));
        
        gestureDetector = new GestureDetector(this, new LotteryGestureListener());
        lotteryClickListener= new LotteryOnTouchListener();

		bAction=(Button)findViewById(R.id.actionButton);
		iGameType=(ImageView)findViewById(R.id.gameTypeButton);
		iFreeCredit=(ImageView)findViewById(R.id.freeCreditButton);
		iBuyCredit=(ImageView)findViewById(R.id.buyCreditButton);
		iEnd=(ImageView)findViewById(R.id.endImage);
		
		statusBar=(StatusBar)findViewById(R.id.statusBar);
		lotteryDialog=(LotteryDialog)findViewById(R.id.lotteryLayout);

		statusBar.init(this);
		if (isFirstAfterCreate){
			doBindService();
		}
		// readData runs checkCredits, which fills currentCredits before they are added here; the
		// addition is skipped when credits are already at the maximum.
		if (isFirst){
			readData();
			BadgeData.onAppInit(this,new BadgeAcquireListener());
			if (StatusData.getCredits()<GlobalVariables.maxCredits){
				StatusData.increaseCredits(currentCredits, true);
			}
			// Checked on first start only, so apps installed later pay out on a later first start.
			checkForInstalls();
		}
		
        // A non-null class means the status bar wants another screen opened; null means a
        // level-up.
        statusBar.setOnDialogListener(new StatusBar.OnDialogListener(){
			@Override
			public void onDialog(Class<?> theClass,int resCode) {
				if (theClass!=null){
					inGameDialog(theClass,resCode);
				}
				else{
					int textId=0;
					int soundId=levelUpId;
					// Rewards repeat every four levels: level 5 gives (5-1)%4 = 0, the credit
					// shower with its own sound, and level 6 gives 1, the in-game regen text. The
					// other cases keep the level-up sound.
					switch ((GlobalVariables.level-1)%4){
					case 0:							
						soundId=creditShowerId;
						textId=R.string.levelupcreditshower;
						break;
					case 1:							
						textId=R.string.levelupregeningame;
						break;
					case 2:							
						textId=R.string.levelupregenoffline;
						break;
					case 3:							
						textId=R.string.levelupmaxregen;
						break;
					}
					// If another dialog is already open the level-up text is dropped, but the
					// sound still plays.
					if (!lotteryDialog.isShown()){
						String text=String.format(getResources().getString(R.string.levelreachedtext), GlobalVariables.level);
						lotteryDialog.setFacebookDialog(getString(R.string.levelup), getString(textId),null,text);
						lotteryDialog.setButton(LotteryDialog.BUTTON_NEUTRAL,R.string.ok,new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
				            	lotteryDialog.hide();								
							}
						});
						lotteryDialog.show();
					}
					playSound(soundId);
				}
			}        	
        });
        

		scratchLayout=(RelativeLayout)findViewById(R.id.scratchView);

		bAction.setOnTouchListener(lotteryClickListener);
		iGameType.setOnTouchListener(lotteryClickListener);
		iFreeCredit.setOnTouchListener(lotteryClickListener);
		iBuyCredit.setOnTouchListener(lotteryClickListener);
		scratchLayout.setOnTouchListener(lotteryClickListener);
		
		
		// The ticket is built only on the first start of an instance, so later returns keep the
		// game in progress; lp has to exist before setActiveTicket applies it.
		if (isFirstAfterCreate){		
			lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);			
			setActiveTicket(activeTicket);
			isNewGame=false;	
		}
		isFirstAfterCreate=false;
		isFirst=false;
		// Runs after readData, so the idle time that checkCredits adjusted is already in place.
		StatusData.checkIdleTimeCredits();
		StatusData.setIdle(false);
		
		// The end images are decoded once at 80% of the screen width and recycled in onDestroy.
		if (bWon==null) bWon= GlobalMethods.decodeSampledBitmapFromResource(getResources(), R.drawable.won, (int) (GlobalVariables.resX*0.8f), GlobalVariables.resY);
		if (bLose==null) bLose= GlobalMethods.decodeSampledBitmapFromResource(getResources(), R.drawable.lose, (int) (GlobalVariables.resX*0.8f), GlobalVariables.resY);
		
		iEnd.setVisibility(View.GONE);
		// Removes any alarm left from the last pause, because the player is back.
		cancelAlarmManager();
		
	}

	/**
	 * When a paid ticket is in progress it asks first, and its instant-scratch button finishes and
	 * scores the ticket before opening the screen; otherwise the screen opens at once. The request
	 * code comes back in onActivityResult.
	 */
	private void inGameDialog(final Class<?> theClass, final int resCode) {
		if (hasScratched){
			if (!lotteryDialog.isShown()){
				lotteryDialog.setDialog(R.string.gameinprogress, R.string.gameinprogressdetails);
				lotteryDialog.setButton(LotteryDialog.BUTTON_POSITIVE,R.string.instantscratch,new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						if (isPlayable){
							scratchOffTicket.instantScratch();
							onGameOver(true);
						}
						Intent intent = new Intent(LotteryActivity.this, theClass);
						startActivityForResult(intent, resCode);
		            	lotteryDialog.hide();								
					}
				});
				lotteryDialog.setButton(LotteryDialog.BUTTON_NEGATIVE,R.string.hide,new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
		            	lotteryDialog.hide();								
					}
				});
				lotteryDialog.show();
			}
		}
		else{
			Intent intent = new Intent(this, theClass);
			startActivityForResult(intent, resCode);
		}
	}
	
    @Override
    protected void onStop(){
        // Marks the player idle so StatusData can count this time as offline.
        StatusData.setIdle(true);
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
    
	@Override
    protected void onDestroy()
    {
        // Preferences are saved and the service unbound before super.onDestroy, and the bitmaps
        // are freed afterwards.
        StatusData.removeHandlerCallbacks();
		savePreferences();
		doUnbindService();
        super.onDestroy();
		bWon.recycle();
		bLose.recycle();
		bWon=null;
		bLose=null;
		scratchOffTicket.recycleBitmaps();
        GlobalMethods.unbindDrawables(linLay); 
        System.gc();
    }
	@Override
	protected void onResume(){
		super.onResume();
		// Each return refreshes the status bar and resizes the ticket to the scratch area's
		// current size.
		statusBar.updateData(false);
		cancelAlarmManager();
		scratchOffTicket.onResize(scratchLayout.getWidth(), scratchLayout.getHeight());			
	}

	/**
	 * Builds the same intent and request code 0 as setAlarm so that the PendingIntent matches and
	 * cancel removes the pending alarm.
	 */
	private void cancelAlarmManager() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, NotificationAlarm.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		alarmManager.cancel(pendingIntent);
		Log.i("seconds","0");
	}
	private void checkForInstalls(){ //grant credits once for each listed app that is installed
		SharedPreferences.Editor shpe = GlobalVariables.shp.edit();
		for (int i=0;i<FreeCreditView.listItems.length;i++){
			// The package name itself is the preference key, so each listed app pays only once;
			// NameNotFoundException means it is not installed and leaves the flag unset for a
			// later check.
			boolean alreadyInstalled=GlobalVariables.shp.getBoolean(FreeCreditView.listItems[i].packageName, false);
			if (!alreadyInstalled){
				try {
					getPackageManager().getPackageInfo(FreeCreditView.listItems[i].packageName, 0);
					shpe.putBoolean(FreeCreditView.listItems[i].packageName, true);
					StatusData.increaseCredits(FreeCreditView.listItems[i].creditValue,false);
				} catch (PackageManager.NameNotFoundException e) {}
			}
		}
		// All the flags set in the loop are written in one commit.
		shpe.commit();
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1://GameTypeActivity
			boolean changeNeeded=false;
			int tempTicket;
			if (scratchOffTicket!=null){
				if (data!=null){
			        tempTicket=data.getExtras().getInt("typeCode",-580);
			        // A new ticket is built only when the returned type differs from the current
			        // one, so coming back with the same type keeps the game running.
			        if (tempTicket!=activeTicket){
			        	activeTicket=tempTicket;
			        	changeNeeded=true;		        	
			        }
				}
			}
			else{
				changeNeeded=true;
			}
	        if (changeNeeded){
	        	setActiveTicket(activeTicket);
	        }
			break;
		case 3:
			if (data!=null){
		        int bonusCredits=data.getExtras().getInt("freeCredits",0);
		        StatusData.increaseCredits(bonusCredits,false);
			}
			break;
		case 4:			
			break;
		case 5:// Rating activity
			// Returning from the rating page gives 20 credits and sets hasRated, so the rating
			// prompt in checkIfPlayable is not shown again.
			StatusData.increaseCredits(20,false);
			SharedPreferences.Editor shpe = GlobalVariables.shp.edit();
			shpe.putBoolean("hasRated", true);
			shpe.commit();
			break;
		case 6:
			if (data!=null){
				boolean logout=data.getExtras().getBoolean("logout",false);
				// Unlike onLogout, this path always ends the session whatever autologin says, and
				// it opens the login screen before finishing.
				if (logout){
			        savePreferences();
			        if (GlobalVariables.isFacebookLogin){
			            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(GlobalVariables.facebook);
			            asyncRunner.logout(this, new BaseRequestListener() {
				
							@Override
							public void onComplete(String response, Object state) {						
							}				
			            });		        
			        }
		            SessionStore.clear(this);
			        Intent intent = new Intent(this, LoginActivity.class);
			        startActivity(intent);
			        isFirst=true;
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Works out credits earned while away. After a proper exit it measures from the saved logout
	 * times; otherwise from the last-activity times. With regenIdle 300 and a local gap of 4000 s,
	 * integer division gives 13 credits; with a remote gap of 3700 s it gives 12, and when both
	 * remote flags are valid the 12 is used.
	 */
	private void checkCredits(boolean remoteValid) {
		SharedPreferences shp=GlobalVariables.shp;
		StatusData.localIdleTime=shp.getInt("idleTime", 0);
		int tempCredits=0;
		boolean lastRemoteValid;
		if (!checkedByMessage){
			
			// The flag is cleared straight away, so if the app ends without savePreferences
			// running, the next check uses the last-activity branch.
			if (shp.getBoolean("properDestroy",false)){
				shpe=shp.edit();
				shpe.putBoolean("properDestroy", false);
				shpe.commit();
				long localLogoutTime=shp.getLong("localLogoutTime", 0);
				long remoteLogoutTime=shp.getLong("remoteLogoutTime", 0);
				
				lastRemoteValid=shp.getBoolean("lastRemoteValid", false);
				
				long diffTime=System.currentTimeMillis()-GlobalVariables.localLoginTime;
				// Moves the remote login time back by the time since the local login, so both
				// clocks are measured to the same moment.
				GlobalVariables.remoteLoginTime=GlobalVariables.remoteLoginTime-diffTime;
	
				// Idle time grows by the whole local gap in seconds; the part turned into credits
				// is taken off again below.
				StatusData.localIdleTime+=(int) ((GlobalVariables.localLoginTime-localLogoutTime)/1000);

				localCredits=(int)(((GlobalVariables.localLoginTime-localLogoutTime)/1000)/GlobalVariables.regenIdle);
				remoteCredits=(int)(((GlobalVariables.remoteLoginTime-remoteLogoutTime)/1000)/GlobalVariables.regenIdle);
			}
			else{
				long localLastActivity=shp.getLong("localLastActivity", 0);
	
				long remoteLastActivity=shp.getLong("remoteLastActivity", 0);
				
				lastRemoteValid=shp.getBoolean("lastRemoteValid", false);
				
				long diffTime=System.currentTimeMillis()-GlobalVariables.localLoginTime;
				GlobalVariables.remoteLoginTime=GlobalVariables.remoteTime-diffTime;
	
				StatusData.localIdleTime+=(int) ((GlobalVariables.localLoginTime-localLastActivity)/1000);

				localCredits=(int)(((GlobalVariables.localLoginTime-localLastActivity)/1000)/GlobalVariables.regenIdle);
				remoteCredits=(int)(((GlobalVariables.remoteLoginTime-remoteLastActivity)/1000)/GlobalVariables.regenIdle);
			}

			if (lastRemoteValid&&remoteValid){
				tempCredits+=Math.min(localCredits, remoteCredits);
				// localIdleTime counts seconds, so the paid credits take off credits×regenIdle
				// seconds and the part-period stays for checkIdleTimeCredits.
				StatusData.localIdleTime-=Math.min(localCredits, remoteCredits)*GlobalVariables.regenIdle;
			}
			else{
				tempCredits+=localCredits;
				StatusData.localIdleTime-=localCredits*GlobalVariables.regenIdle;
			}
			// Caps the grant at the maximum: with 18 credits, tempCredits 5 and maxCredits 20,
			// currentCredits becomes 2.
			if (StatusData.getCredits()+tempCredits>GlobalVariables.maxCredits){
				currentCredits=GlobalVariables.maxCredits-StatusData.getCredits();
			}
			else{
				currentCredits=tempCredits;
			}
		}
	}
	
    /**
     * BIND_AUTO_CREATE starts the service if it is not running; mIsBound makes doUnbindService act
     * only once.
     */
    void doBindService() {
        bindService(new Intent(this,LotteryService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * The client is unregistered before unbinding, so the service stops sending to this messenger;
     * a send failure is ignored and the unbind still happens.
     */
    void doUnbindService() {
        if (mIsBound) {
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, LotteryService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                }
            }
            unbindService(mConnection);
            mIsBound = false;
        }
    }
	
    /**
     * Builds the ticket for the activeTicket field, saves the choice, puts the ticket in place of
     * the scratch area's children and deals a new game.
     */
    private void setActiveTicket(int id){
    	switch(activeTicket){
    	case 0:
    		scratchOffTicket=new BlackJackTicket(this);
    		break;
    	case 1:
    		scratchOffTicket=new WalletTicket(this);
    		break;
    	case 2:
    		scratchOffTicket=new JewelBoxTicket(this);
    		break;
    	}
    	SharedPreferences.Editor shpe=GlobalVariables.shp.edit();
    	shpe.putInt("activeTicket", activeTicket);
    	shpe.commit(); 
    	scratchOffTicket.init(this);
    	scratchLayout.removeAllViews();
        scratchLayout.addView(scratchOffTicket); 
        scratchOffTicket.setLayoutParams(lp);
		setNewGame();
    }
    
    /**
     * Resets game state for a fresh, unpaid ticket and cancels a pending hide of the end image,
     * which it hides at once.
     */
    private void setNewGame(){
    	scratchOffTicket.newGame();
    	isNewGame=false;
    	isPlayable=false;
    	bAction.setText(R.string.instantscratch);
		iEnd.setVisibility(View.GONE);
		mHandler.removeCallbacks(mHideEndSign);
    }

    public boolean decreaseCredits(int credits){
    	return StatusData.decreaseCredits(credits);
    }
    
    /**
     * The remote logout time is estimated as remoteTime plus the local time since localTime was
     * taken: with remoteTime 1,000,000 ms sampled 60,000 ms ago, it stores 1,060,000.
     * properDestroy tells checkCredits to use these times.
     */
    private void savePreferences(){
    	long currTime=System.currentTimeMillis();
    	
    	long diffTime=currTime-GlobalVariables.localTime;
    	SharedPreferences.Editor shpe=GlobalVariables.shp.edit();
    	shpe.putBoolean("properDestroy",true);
    	shpe.putLong("localLogoutTime",currTime);
		shpe.putLong("remoteLogoutTime",GlobalVariables.remoteTime+diffTime);
		shpe.commit();
    }

    private void readData(){
    	SharedPreferences shp=GlobalVariables.shp;
		
    	// Saved limits can only raise the current ones through Math.max, while the level is taken
    	// as saved.
    	int shpMaxCredits=shp.getInt("maxCredits", GlobalVariables.maxCredits);
    	int shpRegenRunning=shp.getInt("regenRunning", GlobalVariables.regenRunning);
    	int shpRegenIdle=shp.getInt("regenIdle", GlobalVariables.regenIdle);
    	int shpActLevel=shp.getInt("actLevel", GlobalVariables.level);
    	    	
		GlobalVariables.maxCredits=Math.max(shpMaxCredits, GlobalVariables.maxCredits);
		GlobalVariables.regenRunning=Math.max(shpRegenRunning,GlobalVariables.regenRunning);
		GlobalVariables.regenIdle=Math.max(shpRegenIdle, GlobalVariables.regenIdle);
		GlobalVariables.level=shpActLevel;
		
		// A stored balance is used when present; otherwise the player starts with 20 credits, 0
		// money and 0 progress.
		StatusData.onAppInit(shp.getInt("actCredits", 20),shp.getInt("actMoney", 0),shp.getInt("actProgress", 0));
        statusBar.onAppInit();
        GlobalVariables.allTimeMoney=shp.getInt("allTimeMoney", GlobalVariables.allTimeMoney);
        GlobalVariables.autologin=shp.getBoolean("cAutoLogin", GlobalVariables.autologin);
        GlobalVariables.sound=shp.getBoolean("cSound", GlobalVariables.sound);
        GlobalVariables.vibration=shp.getBoolean("cVibration", GlobalVariables.vibration);
        GlobalVariables.notification=shp.getBoolean("cNotification", GlobalVariables.notification);
		activeTicket=shp.getInt("activeTicket", 0);
		
        // The very first start has no saved times, so no idle credits are worked out; later starts
        // pass false, so checkCredits counts only the device-clock credits.
        boolean veryFirstStart=shp.getBoolean("veryFirstStart", true);
		if (veryFirstStart){
			SharedPreferences.Editor shpe = shp.edit();
            shpe.putBoolean("veryFirstStart", false);
            shpe.commit();
		}
		else{			
			checkCredits(false);
		}
    }
    
    /**
     * The prize sign picks the outcome: negative adds credits (prize -3 adds 3), positive adds
     * money, and zero is a loss with the lose image and sound. BadgeData counts any non-zero prize
     * as a win.
     */
    private void onGameOver(boolean isInstantScratch) {
		bAction.setText(R.string.newgame);
		int prize=scratchOffTicket.getPrize();
		int endSoundId=winId;
		boolean hasWon;
		if (prize!=0){
			hasWon=true;
		}
		else{
			hasWon=false;
		}    		
		BadgeData.updateAfterGame(hasWon,isInstantScratch);

        if (prize<0){
        	iEnd.setImageBitmap(bWon);
        	if (GlobalVariables.vibration) vibrator.vibrate(600);
        	StatusData.increaseCredits(Math.abs(prize), false);
        }
        else{
    	    if (prize>0){
        		iEnd.setImageBitmap(bWon);
            	if (GlobalVariables.vibration) vibrator.vibrate(600);
    	        StatusData.increaseMoney(prize);
    	    }
    	    else{
    	        endSoundId=loseId;
    			iEnd.setImageBitmap(bLose);
    			
    	    }
       }
    	
		bAction.setVisibility(View.VISIBLE);
		iEnd.setVisibility(View.VISIBLE);
		
    	playSound(endSoundId);
    	// The end image hides after 2 seconds; isNewGame lets the next tap deal a ticket, and
    	// clearing hasScratched stops the leave prompts.
    	mHandler.postDelayed(mHideEndSign,2000);
    	isNewGame=true;
    	hasScratched=false;
	}
	
    private int playSound(int soundId){
    	return playSound(soundId, 0);
    }
    
    /**
     * Volume is the music stream's current level divided by its maximum, for example 9/15 = 0.6,
     * for both channels. It returns stream id 0 when sound is off, and a repeatCount of 0 plays
     * the sound once.
     */
    private int playSound(int soundId, int repeatCount){
    	float streamVolume;
    	int streamId=0;
    	if (GlobalVariables.sound){    	
        	streamVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        	streamVolume=streamVolume/mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    		streamId = soundPool.play(soundId, streamVolume, streamVolume, 1, repeatCount, 1f);
    	}
    	return streamId;
    }
    
    /**
     * A single listener serves the action button, the menu icons and the scratch area, and tells
     * them apart by comparing the view.
     */
    private class LotteryOnTouchListener implements View.OnTouchListener{
    	
    	/**
    	 * Posted 200 ms after every scratch move and reposted on each one, so the scratch sound
    	 * stops 200 ms after the last move.
    	 */
    	Runnable mScratchStop=new Runnable(){
			public void run() {				
				soundPool.stop(scratchStreamId);
			}
    	};    	
    	
    	/**
    	 * Tries to charge the ticket. On failure it shows a rating offer until the player rates or
    	 * declines, and after that a buy/free credits offer; neither appears over an open dialog.
    	 */
    	private boolean checkIfPlayable(){
    		boolean result=scratchOffTicket.decreaseCredits();
    		if (!result){    	    	
    	    	boolean hasRated=GlobalVariables.shp.getBoolean("hasRated", false);
    	    	if (!hasRated){
	        		if (!lotteryDialog.isShown()){
		        		lotteryDialog.setDialog(R.string.noCredit,R.string.ratetext);
		        		lotteryDialog.setButton(LotteryDialog.BUTTON_POSITIVE,R.string.yes, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								FlurryAgent.logEvent("APP_RATING",true);
								Intent intent = new Intent(Intent.ACTION_VIEW);
							    intent.setData(Uri.parse("market://details?id=com.melberex.lottery"));
							    startActivityForResult(intent, 5);
							    lotteryDialog.hide();															
							}
						});
						lotteryDialog.setButton(LotteryDialog.BUTTON_NEUTRAL,R.string.later,new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								lotteryDialog.hide();
							}
						});
						lotteryDialog.setButton(LotteryDialog.BUTTON_NEGATIVE,R.string.no, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								FlurryAgent.logEvent("APP_RATING_NO",true);
								SharedPreferences.Editor shpe = GlobalVariables.shp.edit();
								shpe.putBoolean("hasRated", true);
								shpe.commit();
								lotteryDialog.hide();
							}
						});
						lotteryDialog.show();
	        		}	
    	    	}
    	    	else{
	        		if (!lotteryDialog.isShown()){
		        		lotteryDialog.setDialog(R.string.noCredit,R.string.nocredittext);
		        		lotteryDialog.setButton(LotteryDialog.BUTTON_POSITIVE,R.string.buyCredit, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(LotteryActivity.this, BuyCreditActivity.class);
								startActivityForResult(intent,4);
								lotteryDialog.hide();															
							}
						});
						lotteryDialog.setButton(LotteryDialog.BUTTON_NEUTRAL,R.string.freeCredit,new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(LotteryActivity.this, FreeCreditActivity.class);
								startActivityForResult(intent,3);
								lotteryDialog.hide();
							}
						});
						lotteryDialog.setButton(LotteryDialog.BUTTON_NEGATIVE,R.string.wait, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								lotteryDialog.hide();								
							}
						});
						lotteryDialog.show();
	        		}	
    	    	}
    		}
    		return result;  		
    	}
    	
    	@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The gesture detector has to see the event first, because onSingleTapUp rewrites this
			// same event's action to 64.
			gestureDetector.onTouchEvent(event);
			if (event.getAction()==MotionEvent.ACTION_DOWN){
				if (v.equals(bAction)||v.equals(scratchLayout)){
					// Payment happens on the first press on the button or the scratch area for an
					// unpaid ticket; a paid press on the scratch area also marks a game in
					// progress and hides the button.
					if (!isPlayable){
						isPlayable=checkIfPlayable();
					
						if (isPlayable&&v.equals(scratchLayout)){
							hasScratched=true;
			        		bAction.setVisibility(View.GONE);
						    playSound(insertCreditId);
						}
					}
				}					
			}
			else if (event.getAction()==64){ // single tap, marked by LotteryGestureListener
				// A tap deals a new ticket after a game ends; during a paid game it reveals the
				// rest at once and scores it as an instant scratch.
				if (v.equals(bAction)){
		        	if (isNewGame){
		        		setNewGame();        		
		        	}
		        	else{
		        		if (isPlayable){
						    playSound(insertCreditId);
		        			scratchOffTicket.instantScratch();
		        			onGameOver(true);
		        		}
		        	}
				}
				
				else if (v.equals(iGameType)){
					inGameDialog(GameTypeActivity.class, 1);
				}
				else if (v.equals(iFreeCredit)){
					inGameDialog(FreeCreditActivity.class, 3);					
				}				
				else if (v.equals(iBuyCredit)){
					inGameDialog(BuyCreditActivity.class, 4);					
				}
				
			}
	        else if (event.getAction()==MotionEvent.ACTION_MOVE){
				// Scratch moves count only on a paid ticket. When the ticket reports progress, the
				// sound stop is rescheduled and the end is checked; the isNewGame guard keeps
				// onGameOver from running twice.
				if (isPlayable&&v.equals(scratchLayout)){
					boolean canGainTreasure=scratchOffTicket.scratch(event);
					if (canGainTreasure){
						mHandler.removeCallbacks(mScratchStop);
						mHandler.postDelayed(mScratchStop, 200);
						if (scratchOffTicket.isGameOver()){
							if (!isNewGame){
								onGameOver(false);
							}
						}
						else{
							isNewGame=false;
						}
					}

				}					
			}
			// The event is always consumed, so the view keeps receiving the rest of the gesture.
			return true;
		}    	
        
    }
    
    private class LotteryGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(MotionEvent e){
            // custom action code so the touch listener can recognise a single tap
            e.setAction(64);
            // Returning true marks the tap as handled by the detector.
            return true;
        }
    }
	/**
	 * Shows a badge dialog only when no other dialog is open. The icon is decoded at 25% of the
	 * screen width and copied as mutable, because a Canvas needs a mutable bitmap; it is recycled
	 * when OK is pressed.
	 */
	class BadgeAcquireListener implements BadgeData.OnBadgeAcquiredListener{
		@Override
		public void onBadgeAcquired(BadgeData.BadgeItem badgeItem) {
			if (!lotteryDialog.isShown()){
				final Bitmap pic= GlobalMethods.decodeSampledBitmapFromResource(getResources(), badgeItem.getIconId(), (int) (GlobalVariables.resX*0.25f), GlobalVariables.resY).copy(Bitmap.Config.ARGB_8888, true);
				// The icon is tinted in the badge's own colour, as the badge screen shows it.
				new Canvas(pic).drawColor(badgeItem.getColor(), PorterDuff.Mode.MULTIPLY);
				String textyou =getString(R.string.badgeacquiredtextyou)+" "+badgeItem.getText();
				String textme =getString(R.string.badgeacquiredtextme)+" "+badgeItem.getText();
	        	lotteryDialog.setFacebookDialog(getString(R.string.badgeacquired), textyou,pic,textme);
	        	lotteryDialog.setButton(LotteryDialog.BUTTON_NEUTRAL, R.string.ok,new View.OnClickListener(){
	        		
					@Override
					public void onClick(View v) {
						lotteryDialog.hide();
						pic.recycle();
					}
	        	});
	        	lotteryDialog.show();
			}						
		}		
	}
}
