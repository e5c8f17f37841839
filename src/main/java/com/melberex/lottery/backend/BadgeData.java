/*
 * Tracks play statistics in static counters, such as games won and lost, scratch style, days
 * opened, opens per day and posts. It builds a fixed catalogue of threshold badges over these
 * counters and awards each badge once. onAppInit must run first: it loads the counters from
 * GlobalVariables.shp, builds the three badge lists with their stored acquired flags, then records
 * today's open. Each update method changes counters and calls checkIfBadgeAcquired with a group
 * bitmask. That call tests the badges of those groups, stores and reports each new one through the
 * listener, then writes the group's counters back to preferences.
 */
package com.melberex.lottery.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.format.DateUtils;

import com.melberex.lottery.GlobalVariables;
import com.melberex.lottery.R;

import java.util.ArrayList;

public class BadgeData
{
    /**
     * One badge: a threshold targetNum over the counter chosen by type, plus its display text,
     * icon and ARGB color.
     */
    public static class BadgeItem
    {
        String text;
        int iconId;
        int color;

        int targetNum;
        boolean isAcquired;

        /**
         * badgeId is unique and sequential across all three lists (0 to 57 with the current
         * arrays) and is the suffix of the preference key for the acquired flag; type is one of
         * the BADGE_ constants and picks which counter badgeTest compares.
         */
        int badgeId, type;

        BadgeItem(int badgeId, int type, String text, int iconId, int color, int targetNum, boolean isAcquired)
        {
            this.badgeId = badgeId;
            this.type = type;

            this.text = text;
            this.iconId = iconId;
            this.color = color;
            this.targetNum = targetNum;
            this.isAcquired = isAcquired;
        }

        /**
         * Updates the in-memory flag and writes it under "badgeAcquired"+badgeId; commit writes
         * synchronously, so the flag is stored before checkIfBadgeAcquired notifies the listener.
         */
        public void setAcquired(boolean isAcquired)
        {
            this.isAcquired = isAcquired;
            SharedPreferences.Editor shpe = GlobalVariables.shp.edit();
            shpe.putBoolean("badgeAcquired" + badgeId, isAcquired);
            shpe.commit();
        }

        public int getIconId()
        {
            return iconId;
        }

        public int getColor()
        {
            return color;
        }

        public String getText()
        {
            return text;
        }

        public boolean isAcquired()
        {
            return isAcquired;
        }

        /**
         * Test method, called to test if the user has achieved the badge
         * @return True if badge acquired
         */
        public boolean badgeTest()
        {
            boolean result = false;
            // An acquired badge always returns false here, which keeps checkIfBadgeAcquired from
            // reporting it a second time.
            if(!isAcquired)
            {
                switch (type)
                {
                    case BADGE_PLAYED_GAMES :
                        // Most tests need the counter to equal targetNum exactly, so they pass
                        // when checked at the moment the counter reaches it; played games add wins
                        // and losses, e.g. 30 won + 20 lost = 50 meets the first threshold.
                        result = gamesWonAllTime + gamesLostAllTime == targetNum;
                        break;
                    case BADGE_FULLY_SCRATCHED :
                        result = fullyScratchedGamesAllTime == targetNum;
                        break;
                    case BADGE_INSTANT_SCRATCHED :
                        result = instantScratchedGamesAllTime == targetNum;
                        break;
                    case BADGE_MONEY_ALL_TIME :
                        // Money compares with >= instead, so a total of 260 meets both the 100 and
                        // the 250 badge in the same check.
                        result = GlobalVariables.allTimeMoney >= targetNum;
                        break;
                    case BADGE_WIN_ROW :
                        result = gameWinStreak == targetNum;
                        break;
                    case BADGE_LOSE_ROW :
                        result = gameLoseStreak == targetNum;
                        break;
                    case BADGE_DAY_ROW :
                        result = daysStreak == targetNum;
                        break;
                    case BADGE_DAY_ALL_TIME :
                        result = daysPlayed == targetNum;
                        break;
                    case BADGE_DAY_RETURN :
                        // returnsToday is 0 on the first open of a day (see updateDays), so it
                        // counts only the opens after that one: a target of 3 is met on the fourth
                        // open that day.
                        result = returnsToday == targetNum;
                        break;
                    case BADGE_FACEBOOK_POST :
                        result = facebookPostCountAllTime == targetNum;
                        break;
                }
            }
            return result;
        }
    }

    //number of played games
    private static final int[] numPlayedGames = {50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000};

    //number of fully scratched games
    private static final int[] numFullyScratchedGames = {25, 50, 100, 200, 500, 1000, 2000, 5000, 10000};

    //number of instant scratched games
    private static final int[] numInstantScratchedGames = {10, 25, 50, 100, 200, 500, 1000, 2000, 5000};

    // money acquired with all tries
    private static final int[] numAllTimeMoney = {100, 250, 1000, 2500, 5000, 10000, 25000, 50000, 100000};

    //number of win/lose
    private static final int[] numWinRow = {3, 5, 10};
    private static final int[] numLoseRow = {5, 10, 20};

    //number of days the app opened in a row
    private static final int[] numDayRow = {3, 5, 10};

    //number of days the app opened at all time
    private static final int[] numDayAllTime = {5, 10, 25, 50, 100};

    //number of times the app opened in a day
    private static final int[] numReturnsToday = {3, 5, 8};

    //number of times the user shared the app's facebook
    private static final int[] numFacebookPost = {3, 5, 10, 25, 50};

    //badge types
    private static final int BADGE_PLAYED_GAMES = 0;
    private static final int BADGE_FULLY_SCRATCHED = 1;
    private static final int BADGE_INSTANT_SCRATCHED = 2;
    private static final int BADGE_MONEY_ALL_TIME = 3;
    private static final int BADGE_WIN_ROW = 4;
    private static final int BADGE_LOSE_ROW = 5;
    private static final int BADGE_DAY_ROW = 6;
    private static final int BADGE_DAY_ALL_TIME = 7;
    private static final int BADGE_DAY_RETURN = 8;
    private static final int BADGE_FACEBOOK_POST = 9;
    private static final int BADGE_TICKET_UNLOCK = 10;

    /**
     * Group flags are distinct bits (1, 2, 4), so callers can combine them, e.g. TYPE_DATE |
     * TYPE_AFTER_GAME = 3 checks and saves both groups; TYPE_DATE covers badgeDate,
     * TYPE_AFTER_GAME covers badgeGame, TYPE_OTHER covers badgeOther.
     */
    private static final int TYPE_DATE = 1;
    private static final int TYPE_AFTER_GAME = 2;
    private static final int TYPE_OTHER = 4;

    /**
     * AllTime counters are loaded from and saved to preferences; Current counters are reset to 0
     * in onAppInit and never saved, so they count only the present session.
     */
    public static int fullyScratchedGamesCurrent = 0, fullyScratchedGamesAllTime = 0;
    public static int instantScratchedGamesCurrent = 0, instantScratchedGamesAllTime = 0;
    public static int gamesWonCurrent = 0, gamesWonAllTime = 0, gameWinStreak = 0;
    public static int gamesLostCurrent = 0, gamesLostAllTime = 0, gameLoseStreak = 0;
    public static int daysPlayed = 0;
    /**
     * daysStreak counts consecutive calendar days with an open; returnsToday counts extra opens on
     * the day of lastReturnDate, the millisecond timestamp of the last open (0 before the first).
     */
    static int daysStreak = 0;
    public static int facebookPostCountAllTime = 0;
    static int returnsToday = 0;
    static long lastReturnDate = 0;

    /**
     * Set by updateAfterGame for an instant-scratched game and cleared by the next
     * updateOnNewGame, so that game is not also counted as fully scratched.
     */
    private static boolean isLastInstantScratched = false;
    /**
     * Listener given to onAppInit; checkIfBadgeAcquired calls it synchronously for each new badge.
     */
    private static OnBadgeAcquiredListener obal;

    /**
     * Created by setUpBadges; null until onAppInit runs, so every method that walks these lists
     * needs onAppInit first.
     */
    public static ArrayList<BadgeItem> badgeGame, badgeDate, badgeOther;

    /**
     * Event function called statically when app inits
     * @param context Application context
     * @param obal Listener of get badge event
     */
    public static void onAppInit(Context context, OnBadgeAcquiredListener obal)
    {
        // Assigned first because updateDays, run at the end of this method, may already award a
        // date badge and call it.
        BadgeData.obal = obal;
        facebookPostCountAllTime = GlobalVariables.shp.getInt("facebookPostCount", 0);
        fullyScratchedGamesAllTime = GlobalVariables.shp.getInt("fullyScratchedGames", 0);
        instantScratchedGamesAllTime = GlobalVariables.shp.getInt("instantScratchedGames", 0);
        gamesWonAllTime = GlobalVariables.shp.getInt("gamesWon", 0);
        gamesLostAllTime = GlobalVariables.shp.getInt("gamesLost", 0);
        gameWinStreak = GlobalVariables.shp.getInt("gameWinStreak", 0);
        gameLoseStreak = GlobalVariables.shp.getInt("gameLoseStreak", 0);
        daysPlayed = GlobalVariables.shp.getInt("daysPlayed", 0);
        daysStreak = GlobalVariables.shp.getInt("daysStreak", 0);
        returnsToday = GlobalVariables.shp.getInt("returnsToday", 0);
        lastReturnDate = GlobalVariables.shp.getLong("lastReturnDate", 0);

        // Session counters restart at zero on every init, while the all-time values loaded above
        // carry over.
        fullyScratchedGamesCurrent = 0;
        instantScratchedGamesCurrent = 0;
        gamesWonCurrent = 0;
        gamesLostCurrent = 0;
        isLastInstantScratched = false;
        // Badges must exist before updateDays, whose check walks badgeDate and then saves the day
        // fields.
        setUpBadges(context);
        updateDays();
    }

    /**
     * Method for creating and registering badges
     * @param mContext Activity calling context
     */
    private static void setUpBadges(Context mContext)
    {
        // badgeCount runs across all loops, so each id, and with it the stored flag, depends on
        // loop order and array lengths: played games 0–8, fully scratched 9–17, instant 18–26,
        // money 27–35, win row 36–38, lose row 39–41, day row 42–44, days all time 45–49, returns
        // 50–52, posts 53–57. Reordering loops or adding thresholds attaches stored flags to
        // different badges.
        int badgeCount = 0;

        badgeGame = new ArrayList<BadgeItem>();
        badgeDate = new ArrayList<BadgeItem>();
        badgeOther = new ArrayList<BadgeItem>();

        for (int i = 0; i < numPlayedGames.length; i++)
        {
            // Each string resource is used as a format pattern with the threshold as its only
            // argument.
            String text = String.format(mContext.getResources().getString(R.string.badgetypegame), numPlayedGames[i]);
            // The color follows the threshold index through the ColorList ids, from WHITE (0) up
            // to GOLD (8) for the nine-step series.
            badgeGame.add(new BadgeItem(badgeCount, BADGE_PLAYED_GAMES, text, R.drawable.badge,
                    ColorList.getColor(i), numPlayedGames[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }

        for (int i = 0; i < numFullyScratchedGames.length; i++)
        {
            String text = String.format(mContext.getResources().getString(R.string.badgetypefullscratch), numFullyScratchedGames[i]);
            badgeGame.add(new BadgeItem(badgeCount, BADGE_FULLY_SCRATCHED, text, R.drawable.badge,
                    ColorList.getColor(i), numFullyScratchedGames[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }

        for (int i = 0; i < numInstantScratchedGames.length; i++)
        {
            String text = String.format(mContext.getResources().getString(R.string.badgetypeinstant), numInstantScratchedGames[i]);
            badgeGame.add(new BadgeItem(badgeCount, BADGE_INSTANT_SCRATCHED, text, R.drawable.badge,
                    ColorList.getColor(i), numInstantScratchedGames[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }

        for (int i = 0; i < numAllTimeMoney.length; i++)
        {
            String text = String.format(mContext.getResources().getString(R.string.badgetypemoney), numAllTimeMoney[i]);
            badgeGame.add(new BadgeItem(badgeCount, BADGE_MONEY_ALL_TIME, text, R.drawable.badge,
                    ColorList.getColor(i), numAllTimeMoney[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }

        for (int i = 0; i < numWinRow.length; i++)
        {
            String text = String.format(mContext.getResources().getString(R.string.badgetypewinrow), numWinRow[i]);
            // Three-step series are offset by 6, so they use ids 6–8: BRONZE, SILVER and GOLD.
            badgeGame.add(new BadgeItem(badgeCount, BADGE_WIN_ROW, text, R.drawable.badge,
                    ColorList.getColor(i + 6), numWinRow[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }

        for (int i = 0; i < numLoseRow.length; i++)
        {
            String text = String.format(mContext.getResources().getString(R.string.badgetypeloserow), numLoseRow[i]);
            badgeGame.add(new BadgeItem(badgeCount, BADGE_LOSE_ROW, text, R.drawable.badge,
                    ColorList.getColor(i + 6), numLoseRow[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }

        for (int i = 0; i < numDayRow.length; i++)
        {
            String text = String.format(mContext.getResources().getString(R.string.badgetypedayrow), numDayRow[i]);
            badgeDate.add(new BadgeItem(badgeCount, BADGE_DAY_ROW, text, R.drawable.badge,
                    ColorList.getColor(i + 6), numDayRow[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }

        for (int i = 0; i < numDayAllTime.length; i++)
        {
            String text = String.format(mContext.getResources().getString(R.string.badgetypeday), numDayAllTime[i]);
            // Five-step series are offset by 4, giving RED, MINT, BRONZE, SILVER and GOLD.
            badgeDate.add(new BadgeItem(badgeCount, BADGE_DAY_ALL_TIME, text, R.drawable.badge,
                    ColorList.getColor(i + 4), numDayAllTime[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }

        for (int i = 0; i < numReturnsToday.length; i++)
        {
            String text = String.format(mContext.getResources().getString(R.string.badgetypereturnrow), numReturnsToday[i]);
            badgeDate.add(new BadgeItem(badgeCount, BADGE_DAY_RETURN, text, R.drawable.badge,
                    ColorList.getColor(i + 6), numReturnsToday[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }

        for (int i = 0; i < numFacebookPost.length; i++)
        {
            String text = String.format(mContext.getResources().getString(R.string.badgetypefacebook), numFacebookPost[i]);
            badgeOther.add(new BadgeItem(badgeCount, BADGE_FACEBOOK_POST, text, R.drawable.badge,
                    ColorList.getColor(i + 4), numFacebookPost[i],
                    GlobalVariables.shp.getBoolean("badgeAcquired"+badgeCount, false)));
            badgeCount++;
        }
    }

    /**
     * Returns number of badges reached
     * @return Number of achieved badges
     */
    public static int getAcquiredCount()
    {
        // Counts acquired badges over all three lists; with getBadgeCount this gives a figure such
        // as 12 of 58.
        int acquired = 0;

        for(int i=0;i<badgeDate.size();i++)
        {
            if (badgeDate.get(i).isAcquired)
                acquired++;
        }

        for(int i=0;i<badgeGame.size();i++)
        {
            if (badgeGame.get(i).isAcquired)
                acquired++;
        }

        for(int i=0;i<badgeOther.size();i++)
        {
            if (badgeOther.get(i).isAcquired)
                acquired++;
        }

        return acquired;
    }

    /**
     * Returns total number of badges
     * @return Total number of badges
     */
    public static int getBadgeCount()
    {
        // 58 with the current threshold arrays.
        return badgeDate.size() + badgeGame.size() + badgeOther.size();
    }

    /**
     * Method for updating day counters and streak
     */
    private static void updateDays()
    {
        //Update play date
        if(DateUtils.isToday(lastReturnDate))
            returnsToday++;
        else
        {
            // The first open on a new day, or the first launch while lastReturnDate is still 0,
            // resets the per-day count and adds a played day; the first launch ever gives
            // daysPlayed 1 and returnsToday 0.
            returnsToday = 0;
            daysPlayed++;
        }
        // Last return was yesterday: streak continues; same day keeps it; else today is day one
        if(DateUtils.isToday(lastReturnDate + DateUtils.DAY_IN_MILLIS))
            daysStreak++;
        else if(!DateUtils.isToday(lastReturnDate))
            daysStreak = 1;
        // Overwritten only after both tests, because they must read the previous open's timestamp;
        // last open plus one day falls today only if that open was yesterday.
        lastReturnDate = System.currentTimeMillis();

        // Saves daysPlayed, daysStreak, returnsToday and lastReturnDate through
        // checkIfBadgeAcquired, even when no badge is won.
        checkIfBadgeAcquired(TYPE_DATE);
    }

    /**
     * Event function called from the end of gameplay
     * @param hasWon Player won the game
     * @param isInstantScratched Instant scratch button pressed
     */
    public static void updateAfterGame(boolean hasWon, boolean isInstantScratched)
    {
        //Update played games
        if(hasWon)
        {
            // A win raises both win totals and the win streak and ends any lose streak; a loss
            // does the reverse, so after any game one of the two streaks is 0.
            gamesWonAllTime++;
            gamesWonCurrent++;
            gameWinStreak++;
            gameLoseStreak = 0;
        }
        else
        {
            gamesLostAllTime++;
            gamesLostCurrent++;
            gameLoseStreak++;
            gameWinStreak = 0;
        }

        if(isInstantScratched)
        {
            // Marks the game so the following updateOnNewGame does not also count it as fully
            // scratched.
            isLastInstantScratched = true;
            instantScratchedGamesAllTime++;
            instantScratchedGamesCurrent++;
        }
        // Tests badgeGame and saves all game counters, including both streaks.
        checkIfBadgeAcquired(TYPE_AFTER_GAME);
    }

    /**
     * Event function called before gameplay
     * @param isFullyScratched Player scratched all scratch areas
     */
    public static void updateOnNewGame(boolean isFullyScratched)
    {
        //Update played games
        if(!isLastInstantScratched && isFullyScratched)
        {
            // Counts the previous game as fully scratched only if it was not instant scratched;
            // e.g. updateAfterGame(true, true) followed by updateOnNewGame(true) leaves
            // fullyScratchedGamesAllTime unchanged.
            fullyScratchedGamesAllTime++;
            fullyScratchedGamesCurrent++;
        }
        // Cleared every time, so the flag affects only the one next game.
        isLastInstantScratched = false;
        checkIfBadgeAcquired(TYPE_AFTER_GAME);
    }

    /**
     * Event function called after posting to facebook
     */
    public static void updateAfterPost()
    {
        // The post badges are in badgeOther, so TYPE_OTHER tests and saves only that group.
        facebookPostCountAllTime++;
        checkIfBadgeAcquired(TYPE_OTHER);
    }

    /**
     * Method for saving in SharedPreferences
     * @param type Type of save
     */
    private static void saveSharedPreferences(int type)
    {
        SharedPreferences.Editor shpe = GlobalVariables.shp.edit();
        // Stays false unless type has at least one of the three bits, so a type of 0 writes
        // nothing.
        boolean hasChanged = false;

        // If DATE or ALL type badge acquired
        if ((type & TYPE_DATE) != 0)
        {
            hasChanged = true;
            shpe.putInt("daysPlayed", daysPlayed);
            shpe.putInt("daysStreak", daysStreak);
            shpe.putInt("returnsToday", returnsToday);
            shpe.putLong("lastReturnDate", lastReturnDate);
        }

        // If AFTER GAME or ALL type badge acquired
        if ((type & TYPE_AFTER_GAME) != 0)
        {
            hasChanged = true;
            shpe.putInt("fullyScratchedGames", fullyScratchedGamesAllTime);
            shpe.putInt("instantScratchedGames", instantScratchedGamesAllTime);
            shpe.putInt("gamesWon", gamesWonAllTime);
            shpe.putInt("gamesLost", gamesLostAllTime);
            shpe.putInt("gameWinStreak", gameWinStreak);
            shpe.putInt("gameLoseStreak", gameLoseStreak);
        }

        // If OTHER or ALL type badge acquired
        if ((type & TYPE_OTHER) != 0)
        {
            hasChanged = true;
            shpe.putInt("facebookPostCount", facebookPostCountAllTime);
        }
        // One synchronous commit writes every selected group together.
        if(hasChanged)
            shpe.commit();
    }

    /**
     * Method for test if badge acquired
     * @param type Type of test
     */
    public static void checkIfBadgeAcquired(int type)
    {
        // If DATE or ALL type badge acquired
        if ((type & TYPE_DATE) != 0)
        {
            // For each badge that passes, the flag is stored before the listener runs, so a
            // listener calling getAcquiredCount already counts the new badge.
            for (int i = 0; i < badgeDate.size(); i++)
                if (badgeDate.get(i).badgeTest())
                {
                    badgeDate.get(i).setAcquired(true);
                    obal.onBadgeAcquired(badgeDate.get(i));
                }
        }

        // If AFTER GAME or ALL type badge acquired
        if ((type & TYPE_AFTER_GAME) != 0)
        {
            for (int i = 0; i < badgeGame.size(); i++)
                if (badgeGame.get(i).badgeTest())
                {
                    badgeGame.get(i).setAcquired(true);
                    obal.onBadgeAcquired(badgeGame.get(i));
                }
        }

        // If OTHER or ALL type badge acquired
        if ((type & TYPE_OTHER) != 0)
        {
            for (int i = 0; i < badgeOther.size(); i++)
                if (badgeOther.get(i).badgeTest())
                {
                    badgeOther.get(i).setAcquired(true);
                    obal.onBadgeAcquired(badgeOther.get(i));
                }
        }

        // Counters are saved on every check, whether or not a badge was won; the update methods
        // rely on this for persistence.
        saveSharedPreferences(type);
    }

    /**
     * Badge colors and their IDs
     */
    public enum ColorList
    {
        /**
         * Colors are ARGB with full alpha; getColor looks constants up by this id, not by ordinal.
         */
        WHITE(0, 0xFFFFFFFF),
        BANANA(1, 0xFFFFAE42),
        PURPLE(2, 0xFFA020F0),
        PISTACHIO(3, 0xFF93C572),
        RED(4, 0xFFFF5349),
        MINT(5, 0xFF3EB484),
        BRONZE(6, 0xFFCD7F32),
        SILVER(7,0xFFC9C0BB),
        GOLD(8,0xFFD4AF37);

        private int id;
        private int color;
        /**
         * Holds the last filter built; every getColorFilter call creates a new one, and since enum
         * constants are shared, this field is shared by every caller of a constant.
         */
        private PorterDuffColorFilter pdcf;

        ColorList(int id, int color)
        {
            this.id = id;
            this.color = color;
        }

        public ColorFilter getColorFilter(PorterDuff.Mode mode)
        {
            pdcf = new PorterDuffColorFilter(color, mode);
            return pdcf;
        }

        /**
         * Linear search of values() for the matching id; an unknown id returns 0, which as ARGB is
         * fully transparent black.
         */
        public static int getColor(int id)
        {
            for(int i=0;i<ColorList.values().length;i++)
                if(ColorList.values()[i].id == id)
                    return ColorList.values()[i].color;

            return 0;
        }
    }

    /**
     * Implemented by the caller of onAppInit; called once per badge when it is acquired, on the
     * thread that ran the update method.
     */
    public interface OnBadgeAcquiredListener
    {
        public abstract void onBadgeAcquired(BadgeItem badge);
    }
}
