/*
 * Robolectric tests of the ticket types screen, opened from the game screen: each test logs in by
 * email, opens the types gallery through the game-type icon and touches parts of the selected page
 * the way a finger would. The helpers share one page layout by child index (ticket, info icon,
 * unlock overlay), so tapOn, part and unlockButton all depend on that order. The tests check
 * money, per-user preferences and the game screen's ticket class after the chosen result is handed
 * back.
 */
package com.melberex.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melberex.lottery.backend.StatusData;
import com.melberex.lottery.tickets.BlackJackTicket;
import com.melberex.lottery.tickets.WalletTicket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTypeTest {

	@Before
	public void startFresh() {
		App.freshStart();
	}

	/** Opens the ticket types screen from the game screen's game-type icon. */
	private static GameTypeActivity open(LotteryActivity game) {
		App.tap(game.findViewById(R.id.gameTypeButton));
		// The game screen must start the types screen for a result with request code 1, because
		// the chosen ticket comes back through that result.
		assertEquals(1, shadowOf(game).getNextStartedActivityForResult().requestCode);
		return App.follow(game, GameTypeActivity.class);
	}

	private static Gallery select(GameTypeActivity types, int position) {
		Gallery gallery = (Gallery) types.findViewById(R.id.gallery);
		gallery.setSelection(position);
		// Idling after setSelection lets the gallery settle, so getSelectedView in the helpers
		// returns the page at this position.
		App.idle();
		return gallery;
	}

	/** A finger tap on the middle of a view of the selected page, as the gallery receives it. */
	private static void tapOn(Gallery gallery, View target) {
		int[] at = new int[2], origin = new int[2];
		target.getLocationInWindow(at);
		gallery.getLocationInWindow(origin);
		// The touch is sent to the gallery, not to the target, so coordinates are taken relative
		// to the gallery. For example, a 100x40 target at window position (30,200) inside a
		// gallery at (10,150) gives x = 20 + 50 = 70 and y = 50 + 20 = 70.
		float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
		// A down and an up at the same point make a tap, and the gallery itself decides which
		// child was hit.
		App.touch(gallery, MotionEvent.ACTION_DOWN, x, y);
		App.touch(gallery, MotionEvent.ACTION_UP, x, y);
		App.idle();
	}

	/** The page's views: 0 the ticket, 1 the info icon, 2 the unlock overlay whose last child is its button. */
	private static View part(Gallery gallery, int index) {
		// This reads whichever page is selected, so select must run first.
		return ((ViewGroup) gallery.getSelectedView()).getChildAt(index);
	}

	private static View unlockButton(Gallery gallery) {
		ViewGroup overlay = (ViewGroup) part(gallery, 2);
		// Taking the overlay's last child finds the button however many children come before it.
		return overlay.getChildAt(overlay.getChildCount() - 1);
	}

	@Test
	public void unlockingWalletWithMoneyThenChoosingItSwitchesTheGameTicket() {
		// The seeded money goes into the per-user preferences named "email-" plus the address
		// before login, so the login loads 150.
		App.prefs("email-rich@example.com").edit().putInt("actMoney", 150).commit();
		LotteryActivity game = App.loginWithEmail("rich@example.com").get();
		// A new login starts on the blackjack ticket.
		assertSame(BlackJackTicket.class, game.scratchOffTicket.getClass());
		GameTypeActivity types = open(game);
		Gallery gallery = select(types, 1);
		assertEquals("100$", ((TextView) part(gallery, 2).findViewById(R.id.priceText)).getText().toString());

		tapOn(gallery, unlockButton(gallery));
		// Unlocking the 100$ wallet ticket takes 150 - 100 = 50.
		assertEquals(50, StatusData.getMoney());
		assertFalse(part(gallery, 2).isShown());
		// The unlock is kept in the user's preferences under unlock1, for gallery position 1.
		assertTrue(App.prefs("email-rich@example.com").getBoolean("unlock1", false));

		// Tapping the now unlocked ticket picks it and finishes the screen with RESULT_OK.
		tapOn(gallery, part(gallery, 0));
		assertTrue(types.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(types).getResultCode());
		Intent result = shadowOf(types).getResultIntent();
		// Robolectric does not pass results between activities, so the result intent is handed to
		// the game screen by hand.
		shadowOf(game).receiveResult(new Intent(game, GameTypeActivity.class), Activity.RESULT_OK, result);
		assertSame(WalletTicket.class, game.scratchOffTicket.getClass());
		// The choice is saved as activeTicket, with the gallery position 1 as its value.
		assertEquals(1, App.prefs("email-rich@example.com").getInt("activeTicket", 0));
	}

	@Test
	public void aLockedTicketCanNeitherBeUnlockedWithoutMoneyNorChosen() {
		// A new email login has no money, so the ticket at position 2 stays locked.
		LotteryActivity game = App.loginWithEmail("poor@example.com").get();
		Gallery gallery = select(open(game), 2);
		assertFalse(unlockButton(gallery).isEnabled());

		// Neither tap may do anything: the disabled button cannot buy, and a locked ticket cannot
		// be chosen.
		tapOn(gallery, unlockButton(gallery));
		tapOn(gallery, part(gallery, 0));
		assertEquals(0, StatusData.getMoney());
		assertTrue(part(gallery, 2).isShown());
		assertFalse(GlobalVariables.gameTypeResources[2].isBought);
	}

	@Test
	public void theInfoIconFlipsInTheTicketsPrizeTableAndBackFlipsItOut() {
		LotteryActivity game = App.loginWithEmail("info@example.com").get();
		GameTypeActivity types = open(game);
		Gallery gallery = select(types, 0);

		// The info icon brings up the animation panel with the prize table of the selected ticket.
		tapOn(gallery, part(gallery, 1));
		View panel = types.findViewById(R.id.animationLayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(types.getString(R.string.blackjack), ((TextView) panel.findViewById(R.id.gameName)).getText().toString());
		assertEquals("1 " + types.getString(R.string.credit), ((TextView) panel.findViewById(R.id.ticketprice)).getText().toString());
		TableLayout table = (TableLayout) panel.findViewById(R.id.prizeTable);
		// The table has one row per BlackJackTicket.listItems entry, from the 5000$ top prize down
		// to 1 credit.
		assertEquals(BlackJackTicket.listItems.length, table.getChildCount());
		TableRow first = (TableRow) table.getChildAt(0);
		assertEquals("5000$", ((TextView) first.getChildAt(1)).getText().toString());
		TableRow last = (TableRow) table.getChildAt(table.getChildCount() - 1);
		assertEquals("1 credit", ((TextView) last.getChildAt(1)).getText().toString());

		// The first back press flips the panel out instead of leaving the screen.
		types.onBackPressed();
		// Three seconds of looper time let the flip animation end and hide the panel.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(types.isFinishing());
		// With the panel gone, back finishes the screen.
		types.onBackPressed();
		assertTrue(types.isFinishing());
	}
}
