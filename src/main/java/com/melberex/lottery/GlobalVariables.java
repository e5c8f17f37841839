package com.melberex.lottery;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.melberex.lottery.tickets.BlackJackTicket;
import com.melberex.lottery.tickets.JewelBoxTicket;
import com.melberex.lottery.tickets.ScratchOffInterface;
import com.melberex.lottery.tickets.WalletTicket;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.paypal.android.MEP.PayPal;

/**
 * State shared by every screen: the screen size, the user's preferences file, the toggles, the
 * level and regeneration limits, the clocks, and the three ticket types.
 */
public class GlobalVariables
{
	public static int resX, resY;
	public static Bitmap backBitmap;
	/** The logged-in user's preferences file, opened by LotteryActivity.onCreate. */
	public static SharedPreferences shp;

	public static boolean isFacebookLogin = false;
	public static boolean autologin = true;
	public static boolean sound = true;
	public static boolean vibration = true;
	public static boolean notification = true;

	public static int level = 1;
	/**
	 * StatusBar.updateLevel takes 4 s off regenRunning at levels 2, 6, ... 30 (8 times) and 180 s
	 * off regenIdle at levels 3, 7, ... 27 (7 times), so both stay above zero up to this level.
	 */
	public static int maxLevel = 30;
	public static int maxCredits = 20;
	/** Seconds per credit while playing. */
	public static int regenRunning = 60;
	/** Seconds per credit while away. */
	public static int regenIdle = 1800;
	public static int allTimeMoney = 0;

	public static long localTime, remoteTime;
	public static long localLoginTime, remoteLoginTime;

	public static String appVersion, androidVersion, deviceModel;

	public static Facebook facebook;
	public static AsyncFacebookRunner facebookAsyncRunner;
	public static PayPal payPal;
	public static float tapjoyMultiplier = 1.0f;

	/** Indexed by gallery position, which is also the ticket id. */
	public static GameTypeItem[] gameTypeResources = {
		new GameTypeItem(0, R.drawable.blackjack, 0, true),
		new GameTypeItem(1, R.drawable.wallet, 100, false),
		new GameTypeItem(2, R.drawable.jewelbox, 250, false),
	};

	public static class GameTypeItem
	{
		public int ticketId;
		public int resId;
		/** Unlock price in money. */
		public int price;
		public boolean isBought;

		GameTypeItem(int ticketId, int resId, int price, boolean isBought)
		{
			this.ticketId = ticketId;
			this.resId = resId;
			this.price = price;
			this.isBought = isBought;
		}

		public static int getNameById(int id)
		{
			switch (id)
			{
			case 1: return R.string.wallet;
			case 2: return R.string.jewelbox;
			default: return R.string.blackjack;
			}
		}

		public static int getDescById(int id)
		{
			switch (id)
			{
			case 1: return R.string.walletdesc;
			case 2: return R.string.jewelboxdesc;
			default: return R.string.blackjackdesc;
			}
		}

		/** Credits one ticket costs, as the ticket's decreaseCredits takes them. */
		public static int getPerTicketById(int id)
		{
			switch (id)
			{
			case 1: return 2;
			case 2: return 3;
			default: return 1;
			}
		}

		public static ScratchOffInterface.StatListItem[] getListById(int id)
		{
			switch (id)
			{
			case 1: return WalletTicket.listItems;
			case 2: return JewelBoxTicket.listItems;
			default: return BlackJackTicket.listItems;
			}
		}

		public static int getPriceById(int id)
		{
			return gameTypeResources[id].price;
		}

		/** Marks the ticket bought and keeps that in the user's preferences. */
		public static void setUnlockById(int id)
		{
			gameTypeResources[id].isBought = true;
			shp.edit().putBoolean("unlock" + id, true).commit();
		}

		/** Reads the unlocks of the user whose preferences are open; BlackJack is always bought. */
		public static void refreshUnlocksById()
		{
			for (int i = 1; i < gameTypeResources.length; i++)
				gameTypeResources[i].isBought = shp.getBoolean("unlock" + i, false);
		}
	}
}
