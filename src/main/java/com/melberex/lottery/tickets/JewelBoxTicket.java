/*
 * Implements a scratch ticket of six rows, each with two numbers from 1 to maxNum and a prize,
 * under a scratch layer. onNewGame draws the outcome in chooseTicket, fills the rows in
 * createTicket and hides every field. A winning ticket has exactly one row whose two numbers
 * match, recorded in winRowId. scratch updates visibility from the overlay, and isGameOver checks
 * the fields that decide the result. Fields are created in init and placed by onResize, so init
 * must come before any resize.
 */
package com.melberex.lottery.tickets;

import android.content.Context;
import android.util.AttributeSet;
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

import java.util.ArrayList;
import java.util.Random;

public class JewelBoxTicket extends TicketBase {
	LotteryActivity lotteryActivity;
	ImageView backgroundImage;
	/**
	 * Row holding the matching pair, or -1 when there is none; the constructors and each
	 * createTicket start it at -1.
	 */
	int winRowId;
	int actPrize;
	
	/**
	 * Row numbers are drawn from 1 to 30 inclusive.
	 */
	final int maxNum = 30;
	
	/**
	 * Each list holds six fields, one per row, and a given index refers to the same row in all
	 * three lists.
	 */
	ArrayList<ScratchOffInterface.ViewField<Integer>> column1;
	ArrayList<ScratchOffInterface.ViewField<Integer>> column2;
	ArrayList<ScratchOffInterface.ViewField<String>> columnPrize;
	
	/**
	 * Upper bound for the draw; the listed ranges end at 1999999, so larger draws leave actPrize
	 * at 0.
	 */
	int ticketCount = 5000000;

	// Draw ranges out of ticketCount; negative prizes are credits, draws outside every range lose
	public final static ScratchOffInterface.StatListItem [] listItems = new ScratchOffInterface.StatListItem[] {
		new ScratchOffInterface.StatListItem(0, 399999, -3),
		new ScratchOffInterface.StatListItem(400000, 759999, 5),
		new ScratchOffInterface.StatListItem(760000, 1059999, -8),
		new ScratchOffInterface.StatListItem(1060000, 1339999, 25),
		new ScratchOffInterface.StatListItem(1340000, 1559999, 100),
		new ScratchOffInterface.StatListItem(1560000, 1739999, 500),
		new ScratchOffInterface.StatListItem(1740000, 1859999, 1000),
		new ScratchOffInterface.StatListItem(1860000, 1939999, 2500),
		new ScratchOffInterface.StatListItem(1940000, 1979999, 5000),
		new ScratchOffInterface.StatListItem(1980000, 1999799, 10000),
		new ScratchOffInterface.StatListItem(1999800, 1999999, 30000),
	};
	
	public JewelBoxTicket(Context context) {
		super(context);
		winRowId = -1;
	}
	
	public JewelBoxTicket(Context context, AttributeSet attrs) {
		super(context, attrs);
		winRowId = -1;
	}
	
	public JewelBoxTicket(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		winRowId = -1;
	}

	@Override
	public void init(LotteryActivity lotteryActivity) {
		this.lotteryActivity = lotteryActivity;
		backgroundImage = new ImageView(lotteryActivity);
		backgroundImage.setImageBitmap(GlobalMethods.decodeSampledBitmapFromResource(getResources(), R.drawable.jewelbox, GlobalVariables.resX, GlobalVariables.resY));
		addView(backgroundImage);
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		column1 = new ArrayList<ScratchOffInterface.ViewField<Integer>>();
		column2 = new ArrayList<ScratchOffInterface.ViewField<Integer>>();
		columnPrize = new ArrayList<ScratchOffInterface.ViewField<String>>();
		// Builds all six rows; every later loop assumes exactly six entries per list.
		for (int i = 0; i < 6; ++i) {
			column1.add(new ScratchOffInterface.ViewField<Integer>(lotteryActivity, this));
			column2.add(new ScratchOffInterface.ViewField<Integer>(lotteryActivity, this));
			columnPrize.add(new ScratchOffInterface.ViewField<String>(lotteryActivity, this));
			column1.get(i).getTextView().setGravity(Gravity.CENTER);
			column2.get(i).getTextView().setGravity(Gravity.CENTER);
			columnPrize.get(i).getTextView().setGravity(Gravity.CENTER);
			column1.get(i).getTextView().setTextColor(getResources().getColor(android.R.color.black));
			column2.get(i).getTextView().setTextColor(getResources().getColor(android.R.color.black));
			columnPrize.get(i).getTextView().setTextColor(getResources().getColor(android.R.color.black));
			column1.get(i).setAlign(true, true, false, false, false, false);
			column2.get(i).setAlign(true, true, false, false, false, false);
			columnPrize.get(i).setAlign(true, true, false, false, false, false);
		}
		scratchLayerView = new ScratchLayerView(lotteryActivity);
		scratchLayerView.init(R.drawable.jewelbox_front);
		addView(scratchLayerView);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		invalidate();
		setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
		for (int i = 0; i < 6; ++i) {
			column1.get(i).getTextView().invalidate();
			column2.get(i).getTextView().invalidate();
			columnPrize.get(i).getTextView().invalidate();
		}
		onResize(w, h);
	}
	
	/**
	 * Takes the prize of the first range that holds the draw. Example: 1450000 falls in
	 * 1340000-1559999, so actPrize is 100.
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
		scratchLayerView.newGame();
		int first, second;
		int prizeNum;
		winRowId = -1;
		if (actPrize == 0) {
			for (int i = 0; i < 6; ++i) {
				// Redraws until the two numbers differ, so a losing row never shows a pair.
				do {
					first = rand.nextInt(maxNum) + 1;
					second = rand.nextInt(maxNum) + 1;
				} while (first == second);
				// Prizes on losing rows are random decoys from listItems and are not won.
				prizeNum = listItems[rand.nextInt(listItems.length)].getPrize();
				// -3 and -8 are credit prizes and display as 3 and 8 credits; all other values
				// display as dollars.
				switch (prizeNum) {
				case -3:
					columnPrize.get(i).setValue("3 " + getContext().getString(R.string.credit));
					break;
				case -8:
					columnPrize.get(i).setValue("8 " + getContext().getString(R.string.credit));
					break;
				default:
					columnPrize.get(i).setValue(prizeNum + "$");
					break;
				}
				column1.get(i).setValue(first);
				column2.get(i).setValue(second);
			}
		}
		else {
			// Only the winning row shows a matching pair
			winRowId = rand.nextInt(6);
			for (int i = 0; i < 6; ++i) {
				if (i == winRowId) {
					// The winning row repeats one number and shows the drawn prize.
					second = rand.nextInt(maxNum) + 1;
					first = second;
					prizeNum = actPrize;
				}
				else {
					do {
						first = rand.nextInt(maxNum) + 1;
						second = rand.nextInt(maxNum) + 1;
					} while (first == second);
					prizeNum = listItems[rand.nextInt(listItems.length)].getPrize();
				}				
				switch (prizeNum) {
				case -3:
					columnPrize.get(i).setValue("3 " + getContext().getString(R.string.credit));
					break;
				case -8:
					columnPrize.get(i).setValue("8 " + getContext().getString(R.string.credit));
					break;
				default:
					columnPrize.get(i).setValue(prizeNum + "$");
					break;
				}
				column1.get(i).setValue(first);
				column2.get(i).setValue(second);
			}
		}
	}

	@Override
	public int getTypeId() {
		return 2;
	}
	
	@Override
	public View getView() {
		return this;
	}
	
	@Override
	public void onResize(int newWidth, int newHeight) {
		if (newWidth == 0 || newHeight == 0) {
			return;
		}
		for (int i = 0; i < 6; ++i) {
			// Example: a width of 640 makes each number field 50 px wide; the prize field is given
			// only a height.
			column1.get(i).getTextView().setWidth((int)(newWidth * 0.078125f));
			column2.get(i).getTextView().setWidth((int)(newWidth * 0.078125f));
			column1.get(i).getTextView().setHeight((int)(newHeight * 0.05209f));
			column2.get(i).getTextView().setHeight((int)(newHeight * 0.05209f));
			columnPrize.get(i).getTextView().setHeight((int)(newHeight * 0.05209f));
			// Rows start at 31.9 percent of the height and step down by 8.75 percent; at a height
			// of 1000 their tops are 319, 406, 494, 581, 669 and 756.
			column1.get(i).setMargins((int)(newWidth * 0.2343f), (int)(newHeight * 0.319f + i * newHeight * 0.0875f), 0, 0);
			column2.get(i).setMargins((int)(newWidth * 0.414f), (int)(newHeight * 0.319f + i * newHeight * 0.0875f), 0, 0);
			columnPrize.get(i).setMargins((int)(newWidth * 0.6f), (int)(newHeight * 0.319f + i * newHeight * 0.0875f), 0, 0);
		}
	}
	
	@Override
	public void onNewGame() {
		// chooseTicket runs first because createTicket reads actPrize.
		chooseTicket();
		createTicket();
		for (int i = 0; i < 6; ++i) {
			column1.get(i).setIsVisible(false);
			column2.get(i).setIsVisible(false);
			columnPrize.get(i).setIsVisible(false);
		}
	}

	@Override
	public boolean decreaseCredits() {
		// Costs three credits per jewel box ticket; the result comes from lotteryActivity.
		return lotteryActivity.decreaseCredits(3);
	}

	@Override
	public boolean scratch(MotionEvent event) {
		scratchLayerView.scratch(event);
		// After each touch, all 18 fields in the three columns are checked against the current
		// overlay bitmap.
		ScratchOffInterface.ViewField.determineVisibility(scratchLayerView.getOverlayBitmap(), column1, column2, columnPrize);
		return true;
	}	

	@Override
	public boolean isGameOver() {
		// A losing ticket ends once all twelve numbers are uncovered, whatever the prizes show. A
		// winning ticket ends once the winning row's two numbers and its prize are visible.
		if (actPrize == 0) {
			for (int i = 0; i < 6; ++i) {
				if (!column1.get(i).getIsVisible()) {
					return false;
				}
				if (!column2.get(i).getIsVisible()) {
					return false;
				}
			}
		}
		else {
			// winRowId is a valid index here because, after onNewGame, a nonzero actPrize means
			// createTicket picked a row.
			if (column1.get(winRowId).getIsVisible() && column2.get(winRowId).getIsVisible() && columnPrize.get(winRowId).getIsVisible()) {
				return true;
			}
			else return false;			
		}
		return true;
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
