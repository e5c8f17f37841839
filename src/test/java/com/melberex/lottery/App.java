package com.melberex.lottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.melberex.lottery.backend.LotteryService;
import com.melberex.lottery.fb.SessionStore;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part of a run: binds the real service, starts what the app asks for, touches. */
final class App {

	/**
	 * Sets the state a fresh process starts with, which Robolectric keeps from one test to the
	 * next, and makes bindService reach the real LotteryService.
	 */
	static void freshStart() {
		GlobalVariables.level = 1;
		GlobalVariables.allTimeMoney = 0;
		GlobalVariables.maxCredits = 20;
		GlobalVariables.regenRunning = 60;
		GlobalVariables.regenIdle = 1800;
		GlobalVariables.autologin = GlobalVariables.sound = GlobalVariables.vibration = GlobalVariables.notification = true;
		LotteryActivity.isFirst = true;
		LotteryActivity.hasScratched = false;
		LotteryService service = Robolectric.setupService(LotteryService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), LotteryService.class),
				service.onBind(new Intent()));
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void submitEmail(LoginActivity login, String address) {
		login.findViewById(R.id.loginNormal).performClick();
		((EditText) login.findViewById(R.id.email)).setText(address);
		login.findViewById(R.id.loginNormal).performClick();
	}

	/** Starts the app at its login screen, with no player logged in, and logs in with the address. */
	static ActivityController<LotteryActivity> loginWithEmail(String address) {
		SessionStore.clear(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitEmail(login, address);
		return startGame(login);
	}

	/** Builds the game screen from the intent the login screen started, and lets it lay out. */
	static ActivityController<LotteryActivity> startGame(Activity login) {
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(LotteryActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<LotteryActivity> game = Robolectric.buildActivity(LotteryActivity.class, intent).setup();
		idle();
		return game;
	}

	/** Builds the activity that the given one started last, as the host would start it. */
	static <T extends Activity> T follow(Activity from, Class<T> started) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(started, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper while other threads answer, until the condition holds or 5 s pass. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger down and up in the middle of the view, and a pause that keeps the next one single. */
	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
	}

	/** Puts a finger on the ticket and wipes it row by row until the game is over. */
	static void scratchToEnd(LotteryActivity game) {
		View ticket = game.findViewById(R.id.scratchView);
		touch(ticket, MotionEvent.ACTION_DOWN, ticket.getWidth() / 2f, ticket.getHeight() / 2f);
		for (int y = 0; y < ticket.getHeight() && !game.isNewGame; y += 10) {
			for (int x = 0; x < ticket.getWidth() && !game.isNewGame; x += 10) {
				touch(ticket, MotionEvent.ACTION_MOVE, x, y);
			}
		}
		idle();
	}
}
