/*
 * Robolectric tests of the ways to gain credits: an installed listed app, offer wall points and a
 * checkout through the PayPal library, plus the payment log screen. Test code drives the outside
 * parts: installPackage makes the app appear installed, OfferWall.award adds points, and
 * PaidPayPal makes each checkout report success. Results of the child screens are handed back to
 * the game screen by hand, and then credits are read from StatusData, starting from 20 for a new
 * login.
 */
package com.melberex.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberex.lottery.backend.StatusData;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PaidPayPal;
import com.paypal.android.MEP.PayPal;
import com.tapjoy.OfferWall;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Before
	public void startFresh() {
		App.freshStart();
		// Resetting the payment library and deleting its log means earlier payments cannot show up
		// in this test's log checks.
		PaidPayPal.uninstall();
		RuntimeEnvironment.getApplication().deleteFile("PayPal_log");
	}

	/** Opens a screen from one of the game screen's icons and hands its result back. */
	private static <T extends Activity> T openFromGame(LotteryActivity game, int icon, Class<T> screen) {
		App.tap(game.findViewById(icon));
		return App.follow(game, screen);
	}

	private static void returnResult(LotteryActivity game, Activity screen) {
		// Robolectric does not route results between activities, so the child's result code and
		// intent are delivered to the game screen here.
		shadowOf(game).receiveResult(new Intent(game, screen.getClass()), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void anInstalledListedAppPaysItsCreditsOnce() {
		LotteryActivity game = App.loginWithEmail("install@example.com").get();
		// Two visits to the same app: it must pay only once, so credits end at 20 + 15 and not 20
		// + 30.
		for (int visit = 0; visit < 2; visit++) {
			FreeCreditActivity free = openFromGame(game, R.id.freeCreditButton, FreeCreditActivity.class);
			LinearLayout rows = (LinearLayout) ((ViewGroup) free.findViewById(R.id.freecreditlist)).getChildAt(0);
			rows.getChildAt(0).performClick();
			Intent market = shadowOf(free).getNextStartedActivityForResult().intent;
			assertEquals("market://details?id=com.game.wordsalad", market.getDataString());
			PackageInfo app = new PackageInfo();
			app.packageName = "com.game.wordsalad";
			// The package is installed before the market result comes back, so the screen finds it
			// installed when that result arrives.
			shadowOf(free.getPackageManager()).installPackage(app);
			shadowOf(free).receiveResult(market, Activity.RESULT_OK, null);
			assertTrue(free.isFinishing());
			returnResult(game, free);
		}
		assertEquals(20 + 15, StatusData.getCredits());
	}

	@Test
	public void pointsEarnedOnTheOfferWallComeBackAsCredits() {
		LotteryActivity game = App.loginWithEmail("wall@example.com").get();
		// Points are earned before the screen opens; the screen turns them into credits and
		// finishes at once, giving 20 + 7 = 27.
		OfferWall.award(7);
		FreeCreditActivity free = openFromGame(game, R.id.freeCreditButton, FreeCreditActivity.class);
		assertTrue(free.isFinishing());
		returnResult(game, free);
		assertEquals(27, StatusData.getCredits());
	}

	/** Opens the buy screen and waits for the service to report the payment library. */
	private static BuyCreditActivity openBuyScreen(LotteryActivity game) {
		final BuyCreditActivity buy = openFromGame(game, R.id.buyCreditButton, BuyCreditActivity.class);
		// The checkout button appears only after the payment library reports back, so the wait
		// lasts until the first row has a third child.
		App.waitFor(() -> checkout(buy) != null);
		return buy;
	}

	private static CheckoutButton checkout(BuyCreditActivity buy) {
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) buy.findViewById(R.id.buycreditlist)).getChildAt(0)).getChildAt(0);
		// Index 2 of the row holds the checkout button; null means it has not been added yet.
		return row.getChildCount() > 2 ? (CheckoutButton) row.getChildAt(2) : null;
	}

	private static void payFirstPackage(LotteryActivity game, BuyCreditActivity buy, int resultCode) {
		checkout(buy).performClick();
		Intent payment = shadowOf(buy).getNextStartedActivityForResult().intent;
		// The started intent must carry the checkout action of the payment library.
		assertEquals(PayPal.CHECKOUT_ACTION, payment.getAction());
		shadowOf(buy).receiveResult(payment, resultCode, null);
		assertTrue(buy.isFinishing());
		returnResult(game, buy);
	}

	@Test
	public void anUnpaidCheckoutChangesNothingAndTheLogScreenListsThenClearsIt() {
		LotteryActivity game = App.loginWithEmail("unpaid@example.com").get();
		BuyCreditActivity buy = openBuyScreen(game);
		payFirstPackage(game, buy, Activity.RESULT_CANCELED);
		// A canceled payment leaves credits at 20 but still writes a log line.
		assertEquals(20, StatusData.getCredits());

		game.findViewById(R.id.settingsImage).performClick();
		SettingsActivity settings = App.follow(game, SettingsActivity.class);
		settings.findViewById(R.id.payLogButton).performClick();
		LogActivity log = App.follow(settings, LogActivity.class);
		LinearLayout lines = (LinearLayout) log.findViewById(R.id.logLayout);
		assertEquals(1, lines.getChildCount());
		// The line starts with the status and the first package's price of 1.00$.
		assertTrue(((TextView) lines.getChildAt(0)).getText().toString().startsWith("Payment canceled 1.00$ "));

		log.findViewById(R.id.clearButton).performClick();
		// Clear first asks for confirmation; only the positive button empties the list and deletes
		// the log file.
		assertEquals(log.getString(R.string.logdialogtext), ((TextView) log.findViewById(R.id.mainText)).getText().toString());
		log.findViewById(R.id.bPos).performClick();
		assertEquals(0, lines.getChildCount());
		assertTrue(!new File(log.getFilesDir(), "PayPal_log").exists());
	}

	@Test
	public void aPaidCheckoutAddsThePackagesCreditsAndLogsIt() throws Exception {
		// Installed before login, so this run of the app finds the library ready and paying.
		PaidPayPal.install();
		LotteryActivity game = App.loginWithEmail("paid@example.com").get();
		payFirstPackage(game, openBuyScreen(game), Activity.RESULT_OK);
		// The first package adds 30 credits to the starting 20.
		assertEquals(20 + 30, StatusData.getCredits());
		String log = new String(java.nio.file.Files.readAllBytes(new File(game.getFilesDir(), "PayPal_log").toPath()));
		// The saved line is split by semicolons and starts with 1, the pay key and the 1.00
		// amount.
		assertTrue(log.startsWith("1;TEST-PAYKEY;1.00;"));
	}
}
