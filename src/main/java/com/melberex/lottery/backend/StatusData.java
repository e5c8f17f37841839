/*
 * Keeps the player's credits, money and progress in static fields, writes each change to
 * GlobalVariables.shp and tells the single registered listener. A Handler tick runs once a second
 * while credits are below maxCredits, counting actTimer down and granting one credit each time it
 * wraps. When the app goes idle, that tick is swapped for a one-minute tick that adds 60 to
 * localIdleTime, and checkIdleTimeCredits later turns this into credits. setIdle must run before
 * decreaseCredits can start the timer, since it creates mHandler, and a listener must be set
 * before any method that calls oscl.
 */
package com.melberex.lottery.backend;

import android.content.SharedPreferences;
import android.os.Handler;

import com.melberex.lottery.GlobalVariables;

public class StatusData 
{
	/**
	 * Bit flags, combinable with | as in decreaseCredits, that choose which values
	 * saveSharedPreferences writes.
	 */
	public static final int TYPE_CREDIT = 1;
	public static final int TYPE_MONEY = 2;
	public static final int TYPE_PROGRESS = 4;
	/**
	 * Seconds left until the next regenerated credit, counted down from
	 * GlobalVariables.regenRunning.
	 */
	private static int actTimer;
	/**
	 * Seconds spent idle, growing in steps of 60, persisted as "idleTime".
	 */
	public static int localIdleTime = 0;
	public static int remoteIdleTime = 0;
	private static int actCredits;
	private static int actMoney;
	private static int actProgress;
	private static boolean timerRunning;
	private static Handler mHandler;
	static OnStatusChangeListener oscl;
	
	static
	{
		actTimer=GlobalVariables.regenRunning;
		actCredits=0;
		actMoney=0;
		actProgress=0;
		timerRunning=false;
	}
	
	public interface OnStatusChangeListener
	{
		public void onStatusChanged();
	}
	
	public static void onAppInit(int credit, int money, int progress)
	{
		actCredits=credit;
		actMoney=money;
		actProgress=progress;
	}
	
	public static void setOnStatusChangeListener(OnStatusChangeListener listener)
	{
		oscl=listener;
	}
	
	public static int getCredits()
	{
		return actCredits;
	}
	
	/**
	 * The regen timer starts whenever this spend would leave credits below maxCredits, even if the
	 * spend then fails; e.g. max 5, 5 credits, spend 1 gives 4 < 5, so the timer starts, credits
	 * become 4 and progress rises by one.
	 */
	public static boolean decreaseCredits(int credit)
	{
		if(!timerRunning && actCredits-credit<GlobalVariables.maxCredits)
		{
			actTimer = GlobalVariables.regenRunning;
			mHandler.removeCallbacks(mRunnableRunning);
			mHandler.postDelayed(mRunnableRunning, 1000);
			timerRunning=true;
		}
		if(actCredits>=credit)
		{
			actProgress++;
			actCredits-=credit;
			saveSharedPreferences(TYPE_CREDIT|TYPE_PROGRESS);
			oscl.onStatusChanged();
			return true;
		}
		else
			return false;
	}
	
	public static void increaseCredits(int credit, boolean ceil, boolean uiUpdate)
	{
		// With ceil the result is clamped to maxCredits and nothing is added at or above it (max
		// 10, have 8, add 5 gives 10); without ceil credits may exceed the max.
		if(ceil)
		{
			if(actCredits<GlobalVariables.maxCredits)
				actCredits=Math.min(actCredits+credit, GlobalVariables.maxCredits);
		}
		else
			actCredits+=credit;
		saveSharedPreferences(TYPE_CREDIT);
		if(uiUpdate)
			oscl.onStatusChanged();
	}
	
	public static void increaseCredits(int credit, boolean ceil)
	{
		increaseCredits(credit,ceil,true);
	}
	
	private static void saveSharedPreferences(int flags)
	{
		if (GlobalVariables.shp!=null)
		{
			// Moves remoteTime forward by the same elapsed local time, so both timestamps advance
			// together on every save whatever the flags are.
			long time = System.currentTimeMillis();
			long diffTime = time-GlobalVariables.localTime;
			GlobalVariables.localTime = time;
			GlobalVariables.remoteTime += diffTime;
			SharedPreferences.Editor editor = GlobalVariables.shp.edit();
			editor.putLong("localLastActivity", GlobalVariables.localTime);
			editor.putLong("remoteLastActivity", GlobalVariables.remoteTime);
			if((flags&TYPE_CREDIT)!=0) editor.putInt("actCredits", actCredits);
			if((flags&TYPE_PROGRESS)!=0) editor.putInt("actProgress", actProgress);
			if((flags&TYPE_MONEY)!=0) 
			{
				editor.putInt("actMoney", actMoney);
				editor.putInt("allTimeMoney", GlobalVariables.allTimeMoney);
			}
			editor.commit();
		}
	}
	
	private static Runnable mRunnableRunning = new Runnable()
	{
		@Override
		public void run()
		{
			// Re-posting first keeps the one-second tick going; decreaseTimer runs on the
			// Handler's thread.
			mHandler.postDelayed(mRunnableRunning, 1000);
			decreaseTimer();
		}
	};
	
	private static Runnable mRunnableIdle = new Runnable()
	{
		@Override
		public void run()
		{
			// Each idle minute adds 60 seconds and persists the total at once.
			mHandler.postDelayed(mRunnableIdle, 60000);
			localIdleTime+=60;
			SharedPreferences.Editor editor = GlobalVariables.shp.edit();
			editor.putInt("idleTime", localIdleTime);
			editor.commit();
		}
	};
	
	/**
	 * Leaving idle always restarts the one-second tick, even with full credits; the first
	 * decreaseTimer call then stops it again. Entering idle only swaps ticks if the timer was
	 * running.
	 */
	public static void setIdle(boolean idle)
	{
		if(mHandler==null) mHandler = new Handler();
		if(idle)
		{
			if(timerRunning)
			{
				mHandler.removeCallbacks(mRunnableRunning);
				mHandler.postDelayed(mRunnableIdle, 60000);
			}
		}
		else
		{
			mHandler.removeCallbacks(mRunnableIdle);
			mHandler.post(mRunnableRunning);
			timerRunning=true;
		}
	}
	
	public static void removeHandlerCallbacks()
	{
		mHandler.removeCallbacks(mRunnableIdle);
		mHandler.removeCallbacks(mRunnableRunning);
	}
	
	public static void decreaseTimer()
	{
		// At full credits the ticks stop and idle time resets, but this call still counts actTimer
		// down and notifies the listener.
		if(actCredits>=GlobalVariables.maxCredits)
		{
			if(timerRunning)
			{
				localIdleTime=0;
				mHandler.removeCallbacks(mRunnableIdle);
				mHandler.removeCallbacks(mRunnableRunning);
				timerRunning=false;
			}
		}
		//adds credits
		actTimer--;
		// With regenRunning 60, the tick after reaching 0 gives -1, which resets actTimer to 59
		// and grants a credit, so one credit arrives every 60 ticks.
		if(actTimer < 0)
		{
			actTimer = GlobalVariables.regenRunning-1;
			if(actCredits+1<=GlobalVariables.maxCredits)
			{
				actCredits++;
				saveSharedPreferences(TYPE_CREDIT);
			}
		}
		//helpful when this method is called by handler
		oscl.onStatusChanged();
	}
	
	public static int getTime()
	{
		return actTimer;
	}
	
	public static void checkIdleTimeCredits()
	{
		// Strictly greater, so exactly regenIdle waits. With regenIdle 300 and 720 idle seconds, 2
		// credits are added (capped at max) and 120 seconds carry over.
		if(localIdleTime>GlobalVariables.regenIdle)
		{
			increaseCredits(localIdleTime/GlobalVariables.regenIdle, true);
			localIdleTime=localIdleTime%GlobalVariables.regenIdle;
			SharedPreferences.Editor editor = GlobalVariables.shp.edit();
			editor.putInt("idleTime", localIdleTime);
			editor.commit();
		}
	}
	
	public static int getProgress()
	{
		return actProgress;
	}
	
	public static int getMoney()
	{
		return actMoney;
	}
	
	public static void clearProgress()
	{
		actProgress=0;
		saveSharedPreferences(TYPE_PROGRESS);
	}
	
	public static void setProgress(int prog)
	{
		// At maxLevel, progress changes are ignored and the listener is not told.
		if(GlobalVariables.level<GlobalVariables.maxLevel)
		{
			actProgress=prog;
			saveSharedPreferences(TYPE_PROGRESS);
			oscl.onStatusChanged();
		}
	}
	
	public static boolean decreaseMoney(int money)
	{
		// An insufficient balance leaves money unchanged and returns false.
		if(actMoney>=money)
		{
			actMoney-=money;
			saveSharedPreferences(TYPE_MONEY);
			oscl.onStatusChanged();
			return true;
		}
		else
			return false;
	}
	
	public static void increaseMoney(int money)
	{
		actMoney+=money;
		// allTimeMoney only grows here; decreaseMoney never lowers it.
		GlobalVariables.allTimeMoney+=money;
		saveSharedPreferences(TYPE_MONEY);
		oscl.onStatusChanged();
	}
}
