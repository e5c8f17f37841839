/*
 * Shows the settings screen: four checkboxes that save the sound, vibration, notification and
 * auto-login flags, and buttons that log out or open the log, feedback, badge and statistics
 * screens. onCreate sets up the window and the shared background bitmap. onStart binds the views,
 * loads the stored states and attaches the listeners, and it starts an analytics session that
 * onStop ends. Each checkbox change is written through one editor from GlobalVariables.shp and
 * copied into a static flag on GlobalVariables. The logout button returns a result to the caller,
 * while the screen buttons replace this screen with another.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

import java.util.TreeMap;

public class SettingsActivity extends Activity {
	Button bLogout, bPostToFacebook, bPaymentLogs, bFeedback, bAbout, bBadge, bStatistics;
	SharedPreferences.Editor shpe;
	CheckBox cSound, cVibration, cNotification, cAutoLogin;
	private LinearLayout linLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the no-title and fullscreen
		// setup comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The background is built once at resX by resY and kept in a static field, so later
		// screens reuse it instead of building it again.
		if (GlobalVariables.backBitmap == null) {
			GlobalVariables.backBitmap = GlobalMethods.createBackground(this,
					GlobalVariables.resX, GlobalVariables.resY);
		}
		setContentView(R.layout.options);
	}

	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		// linLay is only assigned in onStart; the root's drawables are handed to unbindDrawables
		// before a collection is requested.
		GlobalMethods.unbindDrawables(linLay);
		System.gc();
	}
	
	protected void onStart() {
		super.onStart();
		FlurryAgent.setUseHttps(true);
		FlurryAgent.setCaptureUncaughtExceptions(false);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		linLay = (LinearLayout) findViewById(R.id.settingsRoot);
		linLay.setBackgroundDrawable(new BitmapDrawable(getResources(),
				GlobalVariables.backBitmap));
		
		// One editor serves all four listeners, and each listener commits right after its put, so
		// every change is written synchronously.
		shpe = GlobalVariables.shp.edit();
		cSound = (CheckBox) findViewById(R.id.soundCheckBox);
		cVibration = (CheckBox) findViewById(R.id.vibrationCheckBox);
		cNotification = (CheckBox) findViewById(R.id.notificationTextBox);
		cAutoLogin = (CheckBox) findViewById(R.id.autoLoginCheckBox);
		bLogout = (Button) findViewById(R.id.logoutButton);
		bPostToFacebook = (Button) findViewById(R.id.postButton);
		bPaymentLogs = (Button) findViewById(R.id.payLogButton);
		bFeedback = (Button) findViewById(R.id.feedbackButton);
		bBadge = (Button) findViewById(R.id.badgeButton);
		bStatistics = (Button) findViewById(R.id.statisticsButton);
		// Missing keys read as true, so on a fresh install all four options start checked. The
		// stored states are loaded before this call attaches its listeners, so on the first start
		// loading them logs no events and rewrites nothing.
		cSound.setChecked(GlobalVariables.shp.getBoolean("cSound", true));
		cVibration.setChecked(GlobalVariables.shp
				.getBoolean("cVibration", true));
		cNotification.setChecked(GlobalVariables.shp.getBoolean(
				"cNotification", true));
		cAutoLogin.setChecked(GlobalVariables.shp.getBoolean("cAutoLogin",
				true));

		cSound.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				TreeMap<String, String> soundMap = new TreeMap<String, String>();
				// The event carries the new state as the string "true" or "false". The static flag
				// is set after the commit, so the in-memory value matches what is stored.
				soundMap.put("Value", String.valueOf(isChecked));
				FlurryAgent.logEvent("SOUND_CHANGED", soundMap, true);
				shpe.putBoolean("cSound", isChecked);
				shpe.commit();
				GlobalVariables.sound = isChecked;
			}
		});

		cVibration.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				TreeMap<String, String> vibrationMap = new TreeMap<String, String>();
				vibrationMap.put("Value", String.valueOf(isChecked));
				FlurryAgent.logEvent("VIBRATION_CHANGED", vibrationMap, true);
				shpe.putBoolean("cVibration", isChecked);
				shpe.commit();
				GlobalVariables.vibration = isChecked;
			}
		});

		cNotification.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				TreeMap<String, String> notificationMap = new TreeMap<String, String>();
				notificationMap.put("Value", String.valueOf(isChecked));
				FlurryAgent.logEvent("NOTIFICATION_CHANGED", notificationMap, true);
				shpe.putBoolean("cNotification", isChecked);
				shpe.commit();
				GlobalVariables.notification = isChecked;
			}
		});

		cAutoLogin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				TreeMap<String, String> loginMap = new TreeMap<String, String>();
				loginMap.put("Value", String.valueOf(isChecked));
				FlurryAgent.logEvent("AUTO_LOGIN_CHANGED", loginMap, true);
				shpe.putBoolean("cAutoLogin", isChecked);
				shpe.commit();
				GlobalVariables.autologin = isChecked;
			}
		});

		bLogout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("LOGOUT", true);
				// The caller receives RESULT_OK with the boolean extra "logout" set to true and
				// decides what logging out means; this screen only finishes.
				setResult(RESULT_OK, new Intent().putExtra("logout", true));
				finish();
			}
		});
		
		bPostToFacebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("POST_TO_FACEBOOK", true);
			}
		});
		
		bPaymentLogs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The next screen is started and this one finished, so leaving that screen does
				// not come back here. No result is set, so the caller gets the default cancelled
				// result.
				Intent intent = new Intent(SettingsActivity.this,
						LogActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		bFeedback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
				finish();
			}
		});

		bBadge.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						BadgeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		bStatistics.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, StatisticsActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// The post button keeps its listener but is removed from the layout, so it takes no space
		// and cannot be tapped.
		bPostToFacebook.setVisibility(View.GONE);
	}
}
