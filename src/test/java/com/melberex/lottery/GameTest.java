/*
 * Robolectric tests that drive the game screen as a player would. Each test seeds a user's
 * preferences, logs in by e-mail, then taps, scratches or presses Back. It checks credits, money,
 * level, badges, dialogs, the reminder alarm and its notification. GlobalVariables, StatusData and
 * BadgeData are static, so the assertions read them directly after the step under test.
 */
package com.melberex.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melberex.lottery.backend.BadgeData;
import com.melberex.lottery.backend.NotificationAlarm;
import com.melberex.lottery.backend.StatusData;
import com.melberex.lottery.tickets.BlackJackTicket;
import com.melberex.lottery.tickets.JewelBoxTicket;
import com.melberex.lottery.tickets.WalletTicket;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	@Before
	public void startFresh() {
		App.freshStart();
	}

	private static String dialogTitle(Activity activity) {
		return App.text(activity, R.id.titleText);
	}

	@Test
	public void eachTicketScratchedToItsEndPaysItsDrawnPrize() {
		Class<?>[] tickets = { BlackJackTicket.class, WalletTicket.class, JewelBoxTicket.class };
		// These are the credits each ticket type costs, matching getPerTicketById for ids 0, 1 and
		// 2.
		int[] prices = { 1, 2, 3 };
		for (int type = 0; type < 3; type++) {
			String user = "ticket" + type + "@example.com";
			App.prefs("email-" + user).edit().putInt("activeTicket", type).commit();
			// Reset on each pass, as freshStart does before a test, because each pass starts the
			// game screen again for a new user.
			LotteryActivity.isFirst = true;
			LotteryActivity game = App.loginWithEmail(user).get();
			assertSame(tickets[type], game.scratchOffTicket.getClass());
			// The fields are laid out at their places on the ticket, not stacked in its corner.
			assertTrue(game.scratchOffTicket.getChildAt(1).getLeft() > 0);

			App.scratchToEnd(game);

			int prize = game.scratchOffTicket.getPrize();
			assertTrue(game.scratchOffTicket.isGameOver());
			// Credits start at 20, the ticket's price is taken, and a negative prize comes back as
			// credits. A Wallet ticket (price 2) with prize -3 gives 20 - 2 + 3 = 21 credits and 0
			// money; a prize of 5 gives 18 credits and 5 money.
			assertEquals(20 - prices[type] + Math.max(0, -prize), StatusData.getCredits());
			assertEquals(Math.max(0, prize), StatusData.getMoney());
			ImageView end = (ImageView) game.findViewById(R.id.endImage);
			// The end image is the won bitmap for any non-zero prize, negative ones included, and
			// the lost bitmap only for a prize of 0.
			assertSame(prize != 0 ? game.bWon : game.bLose, ((BitmapDrawable) end.getDrawable()).getBitmap());
			assertEquals(game.getString(R.string.newgame), App.text(game, R.id.actionButton));
		}
	}

	@Test
	public void actionButtonInstantlyScratchesAChargedTicketThenStartsANewGame() {
		LotteryActivity game = App.loginWithEmail("instant@example.com").get();
		Button action = (Button) game.findViewById(R.id.actionButton);

		App.tap(action);
		int prize = game.scratchOffTicket.getPrize();
		// 19 is 20 minus BlackJack's one credit; a negative prize adds credits back on top.
		int credits = 19 + Math.max(0, -prize);
		assertEquals(credits, StatusData.getCredits());
		assertEquals(Math.max(0, prize), StatusData.getMoney());
		assertTrue(game.isNewGame);
		assertEquals(1, BadgeData.instantScratchedGamesCurrent);
		assertEquals(game.getString(R.string.newgame), action.getText().toString());

		// The second tap starts a new game without taking a credit; only the button text changes.
		App.tap(action);
		assertEquals(game.getString(R.string.instantscratch), action.getText().toString());
		assertEquals(credits, StatusData.getCredits());
	}

	@Test
	public void aBadgeReachedInPlayShowsItsDialogWithTheIconInItsColour() {
		// Twenty-four instant scratches are saved, so the tap's instant scratch makes 25, which is
		// enough for the badge that the dialog announces.
		App.prefs("email-badge@example.com").edit().putInt("instantScratchedGames", 24).commit();
		LotteryActivity game = App.loginWithEmail("badge@example.com").get();

		App.tap(game.findViewById(R.id.actionButton));
		assertEquals(game.getString(R.string.badgeacquired), dialogTitle(game));
		ImageView icon = (ImageView) game.findViewById(R.id.mainImage);
		Bitmap pic = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// The second instant-scratch badge is banana yellow; the icon itself is white.
		assertEquals(0xFFFFAE42, pic.getPixel(pic.getWidth() / 2, pic.getHeight() / 2));
	}

	@Test
	public void touchWithoutCreditsChargesNothingAndOffersRating() {
		App.prefs("email-broke@example.com").edit().putInt("actCredits", 0).commit();
		LotteryActivity game = App.loginWithEmail("broke@example.com").get();

		// Credits were saved as 0, so the tap takes nothing, marks the game unplayable and opens
		// the no-credit dialog.
		App.tap(game.findViewById(R.id.scratchView));
		assertEquals(0, StatusData.getCredits());
		assertFalse(game.isPlayable);
		assertEquals(game.getString(R.string.noCredit), dialogTitle(game));

		// The positive button opens the store page for a result, and a RESULT_OK answer refills
		// credits to 20.
		game.findViewById(R.id.bPos).performClick();
		Intent market = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("market://details?id=com.melberex.lottery", market.getDataString());
		shadowOf(game).receiveResult(market, Activity.RESULT_OK, null);
		assertEquals(20, StatusData.getCredits());

		// Once the refill is used up, the no-credit dialog comes back, this time with nocredittext
		// as its body.
		StatusData.decreaseCredits(20);
		App.tap(game.findViewById(R.id.scratchView));
		assertEquals(game.getString(R.string.nocredittext), App.text(game, R.id.mainText));
	}

	@Test
	public void whilePlayingTheTimerAddsACreditUpToTheMaximumThenHides() {
		LotteryActivity game = App.loginWithEmail("timer@example.com").get();
		App.tap(game.findViewById(R.id.scratchView));
		assertEquals(19, StatusData.getCredits());
		assertEquals(View.VISIBLE, game.findViewById(R.id.timeText).getVisibility());

		// One regenRunning period plus 2 s of slack returns the single missing credit: 19 + 1 =
		// 20, the maximum, so the timer text is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GlobalVariables.regenRunning + 2));
		assertEquals(20, StatusData.getCredits());
		assertEquals(View.GONE, game.findViewById(R.id.timeText).getVisibility());
	}

	@Test
	public void leavingSetsTheReminderWhoseBroadcastPostsTheNotification() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<LotteryActivity> controller = App.loginWithEmail("remind@example.com");
		App.tap(controller.get().findViewById(R.id.scratchView));

		// Leaving the screen after a charged tap schedules an alarm whose pending intent targets
		// NotificationAlarm.
		controller.pause().stop();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationAlarm.class.getName(), broadcast.getComponent().getClassName());

		// The receiver is called directly with the saved intent, as the alarm would deliver it.
		new NotificationAlarm().onReceive(app, broadcast);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(R.string.notificationmessage));

		// Coming back clears the posted notification and cancels the pending alarm.
		controller.restart().start().resume();
		assertNull(shadowOf(notifications).getNotification(R.string.notificationmessage));
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void idleTimeSinceTheLastLogoutPaysCreditsUpToTheMaximum() {
		long now = System.currentTimeMillis();
		// With veryFirstStart false and properDestroy true, the start reads localLogoutTime and
		// pays idle credits from it.
		App.prefs("email-short@example.com").edit().putBoolean("veryFirstStart", false).putBoolean("properDestroy", true)
				.putLong("localLogoutTime", now - 75 * 60 * 1000).putInt("actCredits", 5).commit();
		App.loginWithEmail("short@example.com");
		// 75 minutes at 30 minutes a credit: two credits, and the 15 minutes left keep counting.
		assertEquals(7, StatusData.getCredits());
		assertEquals(15 * 60, StatusData.localIdleTime);

		LotteryActivity.isFirst = true;
		App.prefs("email-long@example.com").edit().putBoolean("veryFirstStart", false).putBoolean("properDestroy", true)
				.putLong("localLogoutTime", now - 24 * 3600 * 1000).putInt("actCredits", 5).commit();
		// 24 hours is 48 credits at 1800 s each, far more than the 15 missing, so credits stop at
		// maxCredits, 20.
		App.loginWithEmail("long@example.com");
		assertEquals(20, StatusData.getCredits());
	}

	@Test
	public void finishingALevelRaisesItAndAppliesItsReward() {
		App.prefs("email-level@example.com").edit().putInt("actProgress", 19).commit();
		LotteryActivity game = App.loginWithEmail("level@example.com").get();

		// Progress 19 plus this played ticket completes level 1.
		App.tap(game.findViewById(R.id.scratchView));
		assertEquals(2, GlobalVariables.level);
		// Reaching level 2 takes 4 s off regenRunning: 60 - 4 = 56, the reward that
		// levelupregeningame names.
		assertEquals(56, GlobalVariables.regenRunning);
		assertEquals(game.getString(R.string.levelup), dialogTitle(game));
		assertEquals(game.getString(R.string.levelupregeningame), App.text(game, R.id.mainText));
		// The new level is saved to the user's preferences at once, under actLevel.
		assertEquals(2, App.prefs("email-level@example.com").getInt("actLevel", 0));
	}

	@Test
	public void backDuringAGameOffersScratchAndExitWhichSettlesTheTicket() {
		LotteryActivity game = App.loginWithEmail("leave@example.com").get();
		App.tap(game.findViewById(R.id.scratchView));
		assertEquals(19, StatusData.getCredits());

		// Back with a charged, unfinished ticket asks first instead of leaving.
		game.onBackPressed();
		assertEquals(game.getString(R.string.gameinprogress), dialogTitle(game));
		// Scratch and exit settles the ticket as a finished one would, paying the prize as credits
		// or money, then finishes the activity.
		game.findViewById(R.id.bPos).performClick();

		int prize = game.scratchOffTicket.getPrize();
		assertEquals(19 + Math.max(0, -prize), StatusData.getCredits());
		assertEquals(Math.max(0, prize), StatusData.getMoney());
		assertTrue(game.isFinishing());
	}
}
