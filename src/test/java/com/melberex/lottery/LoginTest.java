/*
 * Robolectric tests of the login screen: what it shows at start, how a submitted email either
 * opens the game or shows an error toast, and that a saved email skips the form at the next start.
 * Each user's state lives in preferences named "email-" plus the address, and the game screen
 * receives that name as the shpName extra.
 */
package com.melberex.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void startFresh() {
		App.freshStart();
	}

	@Test
	public void startShowsTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A non-null background is all that is checked of the login artwork.
		assertTrue(login.findViewById(R.id.loginRoot).getBackground() != null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginNormal).getVisibility());
		assertEquals(login.getString(R.string.loginFacebook), ((TextView) login.findViewById(R.id.loginFacebook)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.email).getVisibility());
	}

	@Test
	public void validEmailOpensTheGameOnceWithTheStartingCredits() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		App.submitEmail(login, "player@example.com");
		// A second tap on the login button after the game has started must not start it again; the
		// assertNull below checks that no further activity is pending.
		login.findViewById(R.id.loginNormal).performClick();
		LotteryActivity game = App.startGame(login).get();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("email-player@example.com", game.getIntent().getStringExtra("shpName"));
		// A new player begins with 20 credits.
		assertEquals("20", ((TextView) game.findViewById(R.id.creditText)).getText().toString());
	}

	@Test
	public void invalidEmailShowsTheErrorAndStays() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		App.submitEmail(login, "not-an-address");
		// A malformed address gives the wrongemail toast and no next activity.
		assertEquals(login.getString(R.string.wrongemail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedEmailLogsInAgainAtTheNextStart() {
		// Logging in once stores the email, so a new login screen starts the game at once with
		// that user's preference name.
		App.loginWithEmail("again@example.com");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LotteryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("email-again@example.com", next.getStringExtra("shpName"));
	}
}
