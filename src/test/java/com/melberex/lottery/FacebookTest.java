/*
 * Robolectric tests of Facebook login and sharing. Each test starts from App.freshStart, usually
 * logs in through the Facebook button on LoginActivity, and then checks one thing: which
 * preferences file the game opens, that a failed user request or share shows the error dialog,
 * that a share counts toward BadgeData, or that the game gets the server time. Requests answer on
 * other threads, so the tests wait with App.waitFor, which idles the main looper until a condition
 * holds.
 */
package com.melberex.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.melberex.lottery.backend.BadgeData;
import com.melberex.lottery.backend.StatusData;
import com.melberex.lottery.fb.SessionStore;
import com.melberex.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Before
	public void startFresh() {
		App.freshStart();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Starts the app and logs in with the Facebook button; returns the login screen once it has started the game. */
	private static LoginActivity loginWithFacebook() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginFacebook).performClick();
		// The game is started only after the button's request has answered on another thread, so
		// the test polls until an intent is queued.
		App.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	@Test
	public void theFacebookButtonOpensTheGameWithTheUsersOwnPrefs() {
		LoginActivity login = loginWithFacebook();
		String id = SessionStore.getUserId(login);
		// Each Facebook user gets a preferences file named "fb-" plus the session's user id, and
		// it reaches the game as the shpName extra.
		assertEquals("fb-" + id, shadowOf(login).peekNextStartedActivity().getStringExtra("shpName"));
		App.startGame(login);
		assertTrue(GlobalVariables.isFacebookLogin);
		// Finding activeTicket in that file shows the game wrote its state to this user's own
		// preferences.
		assertTrue(App.prefs("fb-" + id).contains("activeTicket"));

		// The next start finds the saved session and logs in again without the button.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(LotteryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("fb-" + id, next.getStringExtra("shpName"));
	}

	@Test
	public void aLoginScreenLeftWithBackStartsNoSecondGame() throws Exception {
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		first.get().onBackPressed();
		// The first login screen is fully destroyed before the second one logs in, so that its
		// late answer can be checked to start nothing.
		first.pause().stop().destroy();
		LoginActivity login = loginWithFacebook();
		// The click sent both screens' "me" requests; the left screen's answer comes as soon as the other's.
		Thread.sleep(200);
		App.idle();
		// Exactly one game start is queued: the first getNextStartedActivity takes it, and the
		// second finds none.
		assertEquals(LotteryActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aFailedUserRequestShowsTheLoginErrorDialog() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.findViewById(R.id.loginRoot);
		// With no access token the user request fails, and that failure drives the error dialog.
		GlobalVariables.facebook.setAccessToken(null);
		login.requestUserData();
		App.waitFor(() -> root.findViewById(R.id.titleText) != null && root.findViewById(R.id.titleText).isShown());
		assertEquals(login.getString(R.string.error), text(root, R.id.titleText));
		assertEquals(login.getString(R.string.posterror), text(root, R.id.mainText));

		// An answer without a user id is shown as the same error.
		root.findViewById(R.id.bNeu).performClick();
		// UserRequestListener is a private inner class, so it is built by reflection, with the
		// outer LoginActivity as its constructor argument.
		Constructor<?> userRequestListener = Class.forName(LoginActivity.class.getName() + "$UserRequestListener")
				.getDeclaredConstructor(LoginActivity.class);
		userRequestListener.setAccessible(true);
		((AsyncFacebookRunner.RequestListener) userRequestListener.newInstance(login)).onComplete("{}", null);
		App.waitFor(() -> root.findViewById(R.id.mainText).isShown());
		assertTrue(root.findViewById(R.id.mainText).isShown());
		assertEquals(login.getString(R.string.posterror), text(root, R.id.mainText));
	}

	/** A Facebook player finishes level 1; the level-up dialog then offers the share button. */
	private static LotteryActivity levelUpWithFacebook() {
		LotteryActivity game = App.startGame(loginWithFacebook()).get();
		// Progress 19 is one step short of the level-up, so the tap that plays a ticket finishes
		// level 1 and opens the level-up dialog.
		StatusData.setProgress(19);
		App.tap(game.findViewById(R.id.scratchView));
		assertEquals(game.getString(R.string.levelup), text(game.findViewById(R.id.lotteryLayout), R.id.titleText));
		assertEquals(View.VISIBLE, game.findViewById(R.id.bFacebook).getVisibility());
		return game;
	}

	@Test
	public void sharingTheLevelUpCountsTowardTheFacebookBadges() {
		LotteryActivity game = levelUpWithFacebook();
		final LotteryDialog dialog = (LotteryDialog) game.findViewById(R.id.lotteryLayout);
		game.findViewById(R.id.bFacebook).performClick();
		assertEquals(game.getString(R.string.posting), text(dialog, R.id.titleText));
		// The test waits for the dialog to close after the post's answer before it reads the
		// count.
		App.waitFor(() -> !dialog.isShown());
		assertEquals(1, BadgeData.facebookPostCountAllTime);
	}

	@Test
	public void aFailedShareShowsTheError() {
		LotteryActivity game = levelUpWithFacebook();
		final LotteryDialog dialog = (LotteryDialog) game.findViewById(R.id.lotteryLayout);
		// Clearing the token after login makes the share request fail.
		GlobalVariables.facebook.setAccessToken(null);
		game.findViewById(R.id.bFacebook).performClick();
		App.waitFor(() -> text(dialog, R.id.titleText).equals(game.getString(R.string.error)));
		assertTrue(dialog.isShown());
		assertEquals(game.getString(R.string.posterror), text(dialog, R.id.mainText));
		// A failed post leaves the all-time share count at 0.
		assertEquals(0, BadgeData.facebookPostCountAllTime);
	}

	@Test
	public void theGameScreenReceivesTheServerTime() throws Exception {
		// The server is stopped in finally, so its port is free for later tests even when the wait
		// fails.
		HttpServer server = GameServer.start(GameServer.PORT, new File("target/feedback"));
		try {
			App.loginWithEmail("time@example.com");
			App.waitFor(() -> App.prefs("email-time@example.com").getBoolean("lastRemoteValid", false));
		} finally {
			server.stop(0);
		}
		assertTrue(App.prefs("email-time@example.com").getBoolean("lastRemoteValid", false));
		// remoteLoginTime has to be within a minute of this machine's clock, which the local
		// server shares.
		assertTrue(Math.abs(GlobalVariables.remoteLoginTime - System.currentTimeMillis()) < 60000);
	}
}
