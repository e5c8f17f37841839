/*
 * A status strip that inflates its own layout and shows credits, money, a timer, the level and a
 * level progress bar, all read from StatusData and GlobalVariables. init must run once before
 * anything else: it inflates the layout, finds the views and subscribes to StatusData so that
 * every status change calls updateData. onAppInit then sizes the progress bar. When progress
 * reaches the level's maximum, the level rises, a reward chosen by the level number is applied and
 * saved, and the bar is resized. Taps on help and settings, and each level-up, go to the
 * OnDialogListener, which must be set before any of these happens.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melberex.lottery.backend.StatusData;

public class StatusBar extends RelativeLayout {

	public StatusBar(Context context) {
		super(context);
	}

	public StatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatusBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	TextView tCredit, tMoney, tTime, tLevel;
	ImageView iTime, iHelp, iSettings;
	OnDialogListener odl;
    ProgressBar levelProgress;
	private int levelProgressMax = 0;
	LayoutInflater inflater;
	/**
	 * Guards init so that repeated calls neither inflate the layout twice nor register a second
	 * listener.
	 */
	private boolean hasInit = false;

	public void init(Activity activity) {
		if (!hasInit) {
			StatusData.setOnStatusChangeListener(new StatusData.OnStatusChangeListener() {
				public void onStatusChanged() {
					updateData();
				}
			});
			this.inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			addView(this.inflater.inflate(R.layout.statusbar, null));
			tCredit = (TextView) findViewById(R.id.creditText);
			tMoney = (TextView) findViewById(R.id.moneyText);
			tTime = (TextView) findViewById(R.id.timeText);
			tLevel = (TextView) findViewById(R.id.levelText);
			iTime = (ImageView) findViewById(R.id.timeImage);
			iHelp = (ImageView) findViewById(R.id.helpImage);
			iHelp.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Help uses request code 0 and settings uses 6; the listener receives the
					// class and the code and does the launching.
					odl.onDialog(HelpActivity.class, 0);
				}
			});
			levelProgress = (ProgressBar)findViewById(R.id.levelProgress1);
			iSettings = (ImageView) findViewById(R.id.settingsImage);
			iSettings.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					odl.onDialog(SettingsActivity.class, 6);
				}
			});
			hasInit = true;
		}
	}

	public void onAppInit() {
		initProgress();
		updateData();
	}

	private void initProgress() {
		// The maximum grows by 5% per level: level 1 needs 20, level 2 rounds 21.0 to 21, and
		// level 5 rounds 24.31 to 24. The saved progress comes from the "actProgress" key and
		// defaults to 0.
		levelProgressMax = (int) Math.round(20 * Math.pow(1.05f, GlobalVariables.level - 1));
		int startProgress = GlobalVariables.shp.getInt("actProgress", 0);
		levelProgress.setProgress(startProgress);
		levelProgress.setMax(levelProgressMax);
	}

	private void updateLevel() {
		SharedPreferences.Editor shpe = GlobalVariables.shp.edit();
		shpe.putInt("actLevel", GlobalVariables.level);
		// This runs after level has been raised, so reaching level 2 gives case 1 and reaching
		// level 5 wraps back to case 0. Rewards repeat every four levels, and each is stored under
		// its key so it survives a restart.
		switch ((GlobalVariables.level - 1) % 4) {
		case 0: // add 5 credits
			StatusData.increaseCredits(5, false);
			break;
		case 1: // shorten running regeneration by 4
			GlobalVariables.regenRunning -= 4;
			shpe.putInt("regenRunning", GlobalVariables.regenRunning);
			break;
		case 2: // shorten idle regeneration by 180
			GlobalVariables.regenIdle -= 180;
			shpe.putInt("regenIdle", GlobalVariables.regenIdle);
			break;
		case 3: // add 2 max credits
			GlobalVariables.maxCredits += 2;
			shpe.putInt("maxCredits", GlobalVariables.maxCredits);
			break;
		}
		// A null class tells the listener about the level-up rather than naming a screen to open;
		// the editor is committed afterwards.
		odl.onDialog(null, 0);
		shpe.commit();
	}

	private void setLevel() {
        // Only an exact match counts. At maxLevel the progress is still cleared and the bar reset,
        // but the level and rewards stay as they are.
        if (StatusData.getProgress() == levelProgressMax) {
            StatusData.clearProgress();
			if (GlobalVariables.level < GlobalVariables.maxLevel) {
				GlobalVariables.level++;
				updateLevel();
			}
			initProgress();
		}
		levelProgress.setProgress(0);
        levelProgress.setProgress(StatusData.getProgress());
	}

	public interface OnDialogListener {
		public void onDialog(Class<?> activityClass, int requestCode);
	}

	public void setOnDialogListener(OnDialogListener odl) {
		this.odl = odl;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child fills this view; l, t, r, b are in the parent's coordinates, so the
		// children get this view's size from its own top-left corner.
		for (int i = 0; i < this.getChildCount(); i++) {
			this.getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	public void updateData(boolean checkLevel) {
		tCredit.setText(String.valueOf(StatusData.getCredits()));
		tMoney.setText(String.valueOf(StatusData.getMoney()) + "$");
		tTime.setText(String.valueOf(StatusData.getTime()));
		tLevel.setText(String.valueOf(GlobalVariables.level));
		// The timer is hidden once credits reach maxCredits and shown again whenever they drop
		// below it.
		if (StatusData.getCredits() >= GlobalVariables.maxCredits) {
			tTime.setVisibility(View.GONE);
			iTime.setVisibility(View.GONE);
		} else {
			if (!tTime.isShown()) {
				tTime.setVisibility(View.VISIBLE);
				iTime.setVisibility(View.VISIBLE);
			}
		}
		// The no-argument form, which the StatusData listener calls, always checks the level, so
		// any status change can trigger a level-up.
		if (checkLevel)
			setLevel();
	}

	public void updateData() {
		updateData(true);
	}
}
