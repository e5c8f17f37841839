/*
 * Robolectric tests of the screens reached from the game screen's icons and its settings: toggles,
 * logout, feedback over HTTP, statistics, badges and help. Each test logs in by email, follows
 * started activities with App.follow and hands results back by hand where the game screen must
 * react. The feedback test runs a local GameServer on a temporary folder, so the sent text can be
 * read back from disk.
 */
package com.melberex.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.melberex.lottery.backend.BadgeData;
import com.melberex.lottery.fb.SessionStore;
import com.melberex.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startFresh() {
		App.freshStart();
	}

	private static SettingsActivity openSettings(LotteryActivity game) {
		game.findViewById(R.id.settingsImage).performClick();
		return App.follow(game, SettingsActivity.class);
	}

	@Test
	public void settingsTogglesSurviveANewLogin() {
		SettingsActivity settings = openSettings(App.loginWithEmail("toggle@example.com").get());
		((CheckBox) settings.findViewById(R.id.notificationTextBox)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.soundCheckBox)).setChecked(false);
		// Unchecking takes effect in GlobalVariables at once, before the settings screen finishes.
		assertFalse(GlobalVariables.notification);

		// A new process starts with the defaults; the next login reads the user's choices.
		App.freshStart();
		App.loginWithEmail("toggle@example.com");
		assertFalse(GlobalVariables.notification);
		assertFalse(GlobalVariables.sound);
		// Vibration was never touched, so it keeps its default of true.
		assertTrue(GlobalVariables.vibration);
	}

	@Test
	public void logoutReturnsToTheLoginScreenWithTheSessionCleared() {
		LotteryActivity game = App.loginWithEmail("logout@example.com").get();
		SettingsActivity settings = openSettings(game);
		settings.findViewById(R.id.logoutButton).performClick();
		assertTrue(settings.isFinishing());
		// The logout result is forwarded to the game screen by hand, which finishes it and starts
		// the login screen.
		shadowOf(game).receiveResult(new Intent(game, SettingsActivity.class), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

		assertTrue(game.isFinishing());
		LoginActivity login = App.follow(game, LoginActivity.class);
		// The stored session name is cleared, so the new login screen does not log back in on its
		// own as it does for a saved email.
		assertNull(SessionStore.getShpName(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Sends feedback and waits for the answer to come back to the screen. */
	private static FeedbackActivity sendFeedback(String message) {
		SettingsActivity settings = openSettings(App.loginWithEmail("feedback@example.com").get());
		settings.findViewById(R.id.feedbackButton).performClick();
		FeedbackActivity feedback = App.follow(settings, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedbackText)).setText(message);
		feedback.findViewById(R.id.sendButton).performClick();
		LotteryDialog dialog = (LotteryDialog) feedback.findViewById(R.id.feedbackDialog);
		// The answer arrives asynchronously; the wait ends when the dialog closes after a success,
		// or when the progress view goes away and leaves the dialog showing an error.
		App.waitFor(() -> !dialog.isShown() || feedback.findViewById(R.id.progressLayout).getVisibility() != View.VISIBLE);
		return feedback;
	}

	@Test
	public void feedbackReachesTheServerOrShowsTheError() throws Exception {
		// The server runs only while the first message is sent, and the finally block stops it
		// even if sending throws, so the second send finds nothing listening and must show the
		// error.
		HttpServer server = GameServer.start(GameServer.PORT, folder.getRoot());
		FeedbackActivity sent;
		try {
			sent = sendFeedback("Great game");
		} finally {
			server.stop(0);
		}
		assertFalse(((LotteryDialog) sent.findViewById(R.id.feedbackDialog)).isShown());
		String kept = new String(Files.readAllBytes(new File(folder.getRoot(), "feedback.txt").toPath()));
		// The message reaches the server's file as a message= field.
		assertTrue(kept.contains("message=Great game"));

		FeedbackActivity failed = sendFeedback("Nobody listens");
		assertTrue(((LotteryDialog) failed.findViewById(R.id.feedbackDialog)).isShown());
		assertEquals(failed.getString(R.string.senderror), App.text(failed, R.id.mainText));
	}

	@Test
	public void statisticsShowTheGamesOfThisLogin() {
		LotteryActivity game = App.loginWithEmail("stats@example.com").get();
		App.tap(game.findViewById(R.id.actionButton));
		App.tap(game.findViewById(R.id.actionButton));
		App.tap(game.findViewById(R.id.actionButton));
		SettingsActivity settings = openSettings(game);
		settings.findViewById(R.id.statisticsButton).performClick();
		StatisticsActivity stats = App.follow(settings, StatisticsActivity.class);
		assertEquals(stats.getString(R.string.currentplayedtickets, 2), App.text(stats, R.id.currentplayed));
		// The counts are formatted into the string resources with the number as argument, so a
		// change in wording does not break these checks.
		assertEquals(stats.getString(R.string.currentinstantscratched, 2), App.text(stats, R.id.currentinstant));

		// Games won and none lost make a ratio of 1.
		BadgeData.gamesWonAllTime = 3;
		BadgeData.gamesLostAllTime = 0;
		// The static BadgeData counters are set first and a new screen is built afterwards, so the
		// ratio shown comes from 3 won and 0 lost.
		stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		assertEquals(stats.getString(R.string.alltimeratio, 1f), App.text(stats, R.id.alltimeratio));
	}

	@Test
	public void theBadgeScreenCountsAndChecksAcquiredBadges() {
		// Marking badgeAcquired0 in the user's preferences before login makes the header read 1 of
		// 58.
		App.prefs("email-badges@example.com").edit().putBoolean("badgeAcquired0", true).commit();
		SettingsActivity settings = openSettings(App.loginWithEmail("badges@example.com").get());
		settings.findViewById(R.id.badgeButton).performClick();
		BadgeActivity badges = App.follow(settings, BadgeActivity.class);
		assertEquals(badges.getString(R.string.badge) + " - 1/58", App.text(badges, R.id.badgeText));

		GridView grid = (GridView) badges.findViewById(R.id.badgeGrid);
		// The dated badges come first: 11 of them, then the first game badge, the acquired one.
		ViewGroup acquired = (ViewGroup) grid.getAdapter().getView(11, null, grid);
		ViewGroup other = (ViewGroup) grid.getAdapter().getView(12, null, grid);
		// An acquired cell has one more child than an unacquired one, which is the check this test
		// counts.
		assertEquals(2, acquired.getChildCount());
		assertEquals(1, other.getChildCount());

		// Clicking a badge opens its info dialog with the badgeinfo title.
		grid.performItemClick(acquired, 11, 11);
		assertEquals(badges.getString(R.string.badgeinfo), App.text(badges, R.id.titleText));
	}

	@Test
	public void helpShowsTheTextOfTheTappedTopic() {
		LotteryActivity game = App.loginWithEmail("help@example.com").get();
		game.findViewById(R.id.helpImage).performClick();
		HelpActivity help = App.follow(game, HelpActivity.class);
		ListView topics = (ListView) help.findViewById(R.id.helpList);
		assertEquals(help.getString(R.string.helpcredit), topics.getAdapter().getItem(2));
		// Topic 2 is the credit help, and clicking it puts helpcredittext in the help view.
		topics.performItemClick(null, 2, 2);
		assertEquals(help.getString(R.string.helpcredittext), App.text(help, R.id.helpText));
	}
}
