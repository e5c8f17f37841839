/*
 * Shows play statistics read from static counters on BadgeData and GlobalVariables: wins, losses
 * and their ratios for the all-time and current counters, tickets played, fully and instantly
 * scratched games, days played, posts and total money. onCreate sets the fullscreen window and
 * looks up each text view once. onStart fills them, so the figures are refreshed each time the
 * screen becomes visible again. Each line is built by passing a value into a format string from
 * resources. An analytics session runs from onStart to onStop, and an open event is logged on
 * every start.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberex.lottery.backend.BadgeData;
import com.flurry.android.FlurryAgent;

public class StatisticsActivity extends Activity {
    private TextView tTotalWin, tTotalLose, tAllTimeRatio, tCurrentWin, tCurrentLose, tCurrentRatio,
            tTotalMoney, tTotalPlayed, tCurrentPlayed, tTotalFully, tCurrentFully, tTotalInstant, tCurrentInstant, tPlayedDays, tFbPosts;
	private LinearLayout linLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The bitmap is created lazily here as well, so a background exists even when this screen
		// opens first; all screens share the same static bitmap.
		if (GlobalVariables.backBitmap == null) {
			GlobalVariables.backBitmap = GlobalMethods.createBackground(this, GlobalVariables.resX, GlobalVariables.resY);
		}
		setContentView(R.layout.statistics);
        // Views are looked up after setContentView; before it, findViewById would return null.
        tAllTimeRatio = (TextView)findViewById(R.id.alltimeratio);
        tTotalWin = (TextView)findViewById(R.id.totalwins);
        tTotalLose = (TextView)findViewById(R.id.totalloses);
        tCurrentRatio = (TextView)findViewById(R.id.currentratio);
        tCurrentWin = (TextView)findViewById(R.id.currentwins);
        tCurrentLose = (TextView)findViewById(R.id.currentloses);
        tTotalMoney = (TextView)findViewById(R.id.totalmoney);
        tTotalPlayed = (TextView)findViewById(R.id.totalplayed);
        tCurrentPlayed = (TextView)findViewById(R.id.currentplayed);
        tTotalFully = (TextView)findViewById(R.id.totalfully);
        tCurrentFully = (TextView)findViewById(R.id.currentfully);
        tTotalInstant = (TextView)findViewById(R.id.totalinstant);
        tCurrentInstant = (TextView)findViewById(R.id.currentinstant);
        tPlayedDays = (TextView)findViewById(R.id.playeddays);
        tFbPosts = (TextView)findViewById(R.id.fbposts);
	}

	protected void onDestroy() {
		super.onDestroy();
		GlobalMethods.unbindDrawables(linLay);
		System.gc();
	}

	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	protected void onStart() {
		super.onStart();
        FlurryAgent.setUseHttps(true);
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("STATISTICS_OPEN", true);
		// The root is looked up here rather than in onCreate, and onDestroy depends on this
		// assignment when it unbinds the drawables.
		linLay = (LinearLayout) findViewById(R.id.statisticsRoot);
		linLay.setBackgroundDrawable(new BitmapDrawable(getResources(), GlobalVariables.backBitmap));

        // A ratio is wins / (wins + losses). For example, 3 wins and 1 loss gives 0.75. When no
        // games were played, the ratio keeps its starting value of 0.
        float allTimeRatio = 0f, currentRatio = 0f;
        if (BadgeData.gamesWonAllTime + BadgeData.gamesLostAllTime != 0) {
            allTimeRatio = (float)BadgeData.gamesWonAllTime / (BadgeData.gamesWonAllTime + BadgeData.gamesLostAllTime);
        }
        if (BadgeData.gamesWonCurrent + BadgeData.gamesLostCurrent != 0) {
            currentRatio = (float)BadgeData.gamesWonCurrent / (BadgeData.gamesWonCurrent + BadgeData.gamesLostCurrent);
        }
        // Each resource string must hold a conversion that matches the type of its value. The
        // ratio is a float, so a %d in that string would throw while formatting. Display precision
        // comes from the resource.
        tAllTimeRatio.setText(String.format(getString(R.string.alltimeratio), allTimeRatio));
        tTotalWin.setText(String.format(getString(R.string.totalwins), BadgeData.gamesWonAllTime));
        tTotalLose.setText(String.format(getString(R.string.totalloses), BadgeData.gamesLostAllTime));
        tCurrentRatio.setText(String.format(getString(R.string.currentratio), currentRatio));
        tCurrentWin.setText(String.format(getString(R.string.currentwins), BadgeData.gamesWonCurrent));
        tCurrentLose.setText(String.format(getString(R.string.currentloses), BadgeData.gamesLostCurrent));
        // The dollar sign is appended after formatting, so it follows whatever text the resource
        // produces.
        tTotalMoney.setText(String.format(getString(R.string.totalmoney), GlobalVariables.allTimeMoney) + "$");
        // Tickets played is derived as wins plus losses rather than read from its own counter: 3
        // wins and 1 loss show 4.
        tTotalPlayed.setText(String.format(getString(R.string.totalplayedtickets), BadgeData.gamesWonAllTime + BadgeData.gamesLostAllTime));
        tCurrentPlayed.setText(String.format(getString(R.string.currentplayedtickets), BadgeData.gamesWonCurrent + BadgeData.gamesLostCurrent));

        // The fully and instantly scratched counts are shown as stored and are not checked against
        // the played totals.
        tTotalFully.setText(String.format(getString(R.string.totalfullyscratched), BadgeData.fullyScratchedGamesAllTime));
        tCurrentFully.setText(String.format(getString(R.string.currentfullyscratched), BadgeData.fullyScratchedGamesCurrent));
        tTotalInstant.setText(String.format(getString(R.string.totalinstantscratched), BadgeData.instantScratchedGamesAllTime));
        tCurrentInstant.setText(String.format(getString(R.string.currentinstantscratched), BadgeData.instantScratchedGamesCurrent));

        tPlayedDays.setText(String.format(getString(R.string.playeddays), BadgeData.daysPlayed));
        tFbPosts.setText(String.format(getString(R.string.fbposts), BadgeData.facebookPostCountAllTime));
    }
}
