package com.melberex.lottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melberex.lottery.backend.LotteryService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does the host's part of a run: binds the real service and starts what the app asks for. */
final class App {

	/** Makes bindService reach the real LotteryService. */
	static void registerService() {
		LotteryService service = Robolectric.setupService(LotteryService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), LotteryService.class),
				service.onBind(new Intent()));
	}

	static void submitEmail(LoginActivity login, String address) {
		login.findViewById(R.id.loginNormal).performClick();
		((EditText) login.findViewById(R.id.email)).setText(address);
		login.findViewById(R.id.loginNormal).performClick();
	}

	/** Starts the app at its login screen and logs in with the address; registerService comes first. */
	static LotteryActivity loginWithEmail(String address) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitEmail(login, address);
		return startGame(login);
	}

	/** Builds the game screen from the intent the login screen started. */
	static LotteryActivity startGame(Activity login) {
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(LotteryActivity.class.getName(), intent.getComponent().getClassName());
		LotteryActivity game = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}
}
