/*
 * Implements a blackjack-style scratch ticket: a background image, six text fields (four player
 * numbers, a dealer number and a prize) and a scratch layer. onNewGame draws the outcome in
 * chooseTicket, then createTicket fills the fields to match it, and every field is hidden until it
 * is scratched. scratch erases the overlay and updates each field's visibility, and isGameOver
 * decides from that visibility whether enough of the ticket is uncovered. onSizeChanged and
 * onResize size and place the fields as fractions of the ticket's width and height, so init must
 * run first to create them.
 */
package com.melberex.lottery.tickets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melberex.lottery.GlobalMethods;
import com.melberex.lottery.GlobalVariables;
import com.melberex.lottery.LotteryActivity;
import com.melberex.lottery.R;
import com.melberex.lottery.ScratchLayerView;

import java.util.Random;

public class BlackJackTicket extends TicketBase {
	LotteryActivity lotteryActivity;
	ImageView backgroundImage;
	Rect scratchArea;
	/**
	 * Index, 0 to 3, of the player number that beats the dealer; set only on winning tickets.
	 */
	int winId;
	/**
	 * Outcome of the current draw: 0 loses, a positive value is a dollar prize, and -1 and -2
	 * display as 1 and 2 credits.
	 */
	int actPrize;
	
	ScratchOffInterface.ViewField<Integer> num1;
	ScratchOffInterface.ViewField<Integer> num2;
	ScratchOffInterface.ViewField<Integer> num3;
	ScratchOffInterface.ViewField<Integer> num4;
	ScratchOffInterface.ViewField<Integer> dealNumber;
	ScratchOffInterface.ViewField<String> prizeView;
	
	/**
	 * Upper bound for the draw in chooseTicket. The listed ranges end at 1999999, so draws from
	 * 2000000 to 4999999, about 60 percent, leave actPrize at 0.
	 */
	int ticketCount = 5000000;
	
	// Draw ranges out of ticketCount; negative prizes are credits, draws outside every range lose
	public final static ScratchOffInterface.StatListItem [] listItems = new ScratchOffInterface.StatListItem[] {
		new ScratchOffInterface.StatListItem(0, 319999, -1),
		new ScratchOffInterface.StatListItem(320000, 639999, 1),
		new ScratchOffInterface.StatListItem(640000, 919999, -2),
		new ScratchOffInterface.StatListItem(920000, 1199999, 2),
		new ScratchOffInterface.StatListItem(1200000, 1399999, 10),
		new ScratchOffInterface.StatListItem(1400000, 1579999, 25),
		new ScratchOffInterface.StatListItem(1580000, 1739999, 100),
		new ScratchOffInterface.StatListItem(1740000, 1879999, 250),
		new ScratchOffInterface.StatListItem(1880000, 1959999, 500),
		new ScratchOffInterface.StatListItem(1960000, 1999799, 1000),
		new ScratchOffInterface.StatListItem(1999800, 1999999, 5000),
	};

	public BlackJackTicket(Context context) {
		super(context);
	}
	
	public BlackJackTicket(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BlackJackTicket(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void init(LotteryActivity lotteryActivity) {
		this.lotteryActivity = lotteryActivity;
		backgroundImage = new ImageView(lotteryActivity);
		backgroundImage.setImageBitmap(GlobalMethods.decodeSampledBitmapFromResource(getResources(), R.drawable.blackjack, GlobalVariables.resX, GlobalVariables.resY));
		scratchArea = new Rect();
		addView(backgroundImage);
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		num1 = new ScratchOffInterface.ViewField<Integer>(lotteryActivity, this);
		num2 = new ScratchOffInterface.ViewField<Integer>(lotteryActivity, this);
		num3 = new ScratchOffInterface.ViewField<Integer>(lotteryActivity, this);
		num4 = new ScratchOffInterface.ViewField<Integer>(lotteryActivity, this);
		dealNumber = new ScratchOffInterface.ViewField<Integer>(lotteryActivity, this);
		prizeView = new ScratchOffInterface.ViewField<String>(lotteryActivity, this);
		num1.setAlign(true, true, false, false, false, false);
		num2.setAlign(true, true, false, false, false, false);
		num3.setAlign(true, true, false, false, false, false);
		num4.setAlign(true, true, false, false, false, false);
		dealNumber.setAlign(true, true, false, false, false, false);
		prizeView.setAlign(true, true, false, false, false, false);
		
		num1.getTextView().setGravity(Gravity.CENTER);
		num2.getTextView().setGravity(Gravity.CENTER);
		num3.getTextView().setGravity(Gravity.CENTER);
		num4.getTextView().setGravity(Gravity.CENTER);
		dealNumber.getTextView().setGravity(Gravity.CENTER);
		prizeView.getTextView().setGravity(Gravity.CENTER);
		
		// The scratch layer is added after the background image, so it draws over it.
		scratchLayerView = new ScratchLayerView(lotteryActivity);
		scratchLayerView.init(R.drawable.blackjack_front);
		addView(scratchLayerView);
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		invalidate();
		// Hiding and then reshowing requests a fresh layout and redraw after the size change.
		setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
		if (scratchArea == null) {
			scratchArea = new Rect();
		}
		num1.getTextView().invalidate();
		num2.getTextView().invalidate();
		num3.getTextView().invalidate();
		num4.getTextView().invalidate();
		dealNumber.getTextView().invalidate();
		prizeView.getTextView().invalidate();
		onResize(w, h);
		// Example: w 800 and h 1200 give the rectangle (72, 420, 728, 1092).
		scratchArea.set((int)(w * 0.09f), (int)(h * 0.35f), (int)(w * 0.91f), (int)(h * 0.91f));
	}
	
	/**
	 * Scans listItems in order and takes the prize of the first range that holds the draw.
	 * Example: a draw of 1450000 falls in 1400000-1579999, so actPrize becomes 25.
	 */
	protected void chooseTicket() {
		Random rand = new Random();
		int number = rand.nextInt(ticketCount);
		boolean found = false;
		for (int i = 0; i < listItems.length && !found; ++i) {
			found = listItems[i].isInRange(number);
			if (found) {
				actPrize = listItems[i].getPrize();
			}
		}
		if (!found) {
			actPrize = 0;
		}
	}

	@Override
	protected void createTicket() {
		Random rand = new Random();
		// Starts a new game on the scratch layer before new values are written.
		scratchLayerView.newGame();
		int numDeal;
		int prizeNum;
		if (actPrize == 0) {
			// Losing ticket: the dealer can be 5 to 21, and the shown prize is a random entry from
			// listItems that the player does not win.
			numDeal = rand.nextInt(17);
			prizeNum = listItems[rand.nextInt(listItems.length)].getPrize();
			switch (prizeNum) {
			case -1:
				prizeView.setValue("1 " + getContext().getString(R.string.credit));
				break;
			case -2:
				prizeView.setValue("2 " + getContext().getString(R.string.credit));
				break;
			default:
				prizeView.setValue(prizeNum + "$");
				break;
			}
		}
		else {
			// Winning ticket: numDeal stops at 15 so that the later bound 16 - numDeal stays at
			// least 1, because nextInt needs a positive bound; the dealer is 5 to 20.
			numDeal = rand.nextInt(16);
			switch (actPrize) {
			case -1:
				prizeView.setValue("1 " + getContext().getString(R.string.credit));
				break;
			case -2:
				prizeView.setValue("2 " + getContext().getString(R.string.credit));
				break;
			default:
				prizeView.setValue(actPrize + "$");
				break;	
			}
		}	
		// Player numbers stay below the dealer's; a winning ticket gets one number above it
		dealNumber.setValue(5 + numDeal);
		// Each player number falls between 4 and 4 + numDeal, so it is at least one below the
		// dealer. Example: numDeal 10 gives a dealer of 15 and numbers from 4 to 14.
		num1.setValue(4 + rand.nextInt(1 + numDeal));
		num2.setValue(4 + rand.nextInt(1 + numDeal));
		num3.setValue(4 + rand.nextInt(1 + numDeal));
		num4.setValue(4 + rand.nextInt(1 + numDeal));
		if (actPrize != 0) {
			// The chosen number is overwritten with a value from dealer + 1 to 21; with numDeal 10
			// that range is 16 to 21.
			winId = rand.nextInt(4);
			switch (winId) {
			case 0:
				num1.setValue(6 + numDeal + rand.nextInt(16 - numDeal));
				break;
			case 1:
				num2.setValue(6 + numDeal + rand.nextInt(16 - numDeal));
				break;
			case 2:
				num3.setValue(6 + numDeal + rand.nextInt(16 - numDeal));
				break;
			case 3:
				num4.setValue(6 + numDeal + rand.nextInt(16 - numDeal));
				break;	
			}
		}
	}

	@Override
	public int getTypeId() {
		return 0;
	}
	
	@Override
	public View getView() {
		return this;
	}
	
	@Override
	public void onResize(int newWidth, int newHeight) {
		// Skips sizing while the view has no size yet, since that would give zero-width fields.
		if (newWidth == 0 || newHeight == 0) {
			return;
		}
		// Example: a width of 800 makes each number field 80 px wide with 40 px text, and the
		// prize field 294 px wide.
		num1.getTextView().setWidth((int)(newWidth * 0.1f));
		num2.getTextView().setWidth((int)(newWidth * 0.1f));
		num3.getTextView().setWidth((int)(newWidth * 0.1f));
		num4.getTextView().setWidth((int)(newWidth * 0.1f));
		dealNumber.getTextView().setWidth((int)(newWidth * 0.1f));
		prizeView.getTextView().setWidth((int)(newWidth * 0.368f));
		num1.getTextView().setHeight((int)(newHeight * 0.09f));
		num2.getTextView().setHeight((int)(newHeight * 0.09f));
		num3.getTextView().setHeight((int)(newHeight * 0.09f));
		num4.getTextView().setHeight((int)(newHeight * 0.09f));
		dealNumber.getTextView().setHeight((int)(newHeight * 0.09f));
		// Left and top margins are fractions of the ticket size, so the layout scales with it; the
		// other two margins stay 0.
		num1.setMargins((int)(newWidth * 0.15f), (int)(newHeight * 0.505f), 0, 0);
		num2.setMargins((int)(newWidth * 0.2625f), (int)(newHeight * 0.705f), 0, 0);
		num3.setMargins((int)(newWidth * 0.6375f), (int)(newHeight * 0.705f), 0, 0);
		num4.setMargins((int)(newWidth * 0.75f), (int)(newHeight * 0.505f), 0, 0);
		dealNumber.setMargins((int)(newWidth * 0.45f), (int)(newHeight * 0.455f), 0, 0);
		prizeView.setMargins((int)(newWidth * 0.316f), (int)(newHeight * 0.375f), 0, 0);
		num1.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(newWidth * 0.05f));
		num2.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(newWidth * 0.05f));
		num3.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(newWidth * 0.05f));
		num4.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(newWidth * 0.05f));
		dealNumber.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(newWidth * 0.05f));
		prizeView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(newWidth * 0.05f));
	} 	
	
	@Override
	public void onNewGame() {
		// The draw must come first because createTicket builds the values from actPrize.
		chooseTicket();
		createTicket();
		num1.setIsVisible(false);
		num2.setIsVisible(false);
		num3.setIsVisible(false);
		num4.setIsVisible(false);
		prizeView.setIsVisible(false);
		dealNumber.setIsVisible(false);
	}

	@Override
	public boolean decreaseCredits() {
		// Costs one credit per blackjack ticket; the result is whatever lotteryActivity reports.
		return lotteryActivity.decreaseCredits(1);
	}

	@Override
	public boolean scratch(MotionEvent event) {
		scratchLayerView.scratch(event);
		// After each touch, determineVisibility reads the current overlay bitmap and updates the
		// visible flags of all six fields.
		ScratchOffInterface.ViewField.determineVisibility(scratchLayerView.getOverlayBitmap(), num1, num2, num3, num4, prizeView, dealNumber);
		return true;
	}	

	@Override
	public boolean isGameOver() {
		// A winning ticket needs the prize, the dealer number and the winning number uncovered. A
		// losing ticket needs the dealer and all four player numbers, but not the prize.
		if (prizeView.getIsVisible() || actPrize == 0) {
			if (dealNumber.getIsVisible()) {
				if (actPrize != 0) {
					switch (winId) {
					case 0:
						return num1.getIsVisible();
					case 1:
						return num2.getIsVisible();
					case 2:
						return num3.getIsVisible(); 
					case 3:
						return num4.getIsVisible();
					default:
						return true;
					}
				}
				else if (num1.getIsVisible() && num2.getIsVisible() && num3.getIsVisible() && num4.getIsVisible()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getPrize() {
		return actPrize;
	}

	@Override
	public View getInfoView() {
		return this;
	}
}
