/*
 * Builds a two-faced panel for one game type, with both layers stacked in the same RelativeLayout.
 * The front layer holds a large game image and an info icon. The info layer lists the game's name,
 * description, ticket price and prize table. init must run first, because it creates both layers
 * and adds the inflated info layout that buildInfo later searches by id. setVisibleFront then
 * shows one layer and hides the other, and the panel claims every touch that reaches it.
 */
package com.melberex.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melberex.lottery.tickets.ScratchOffInterface;

public class FlipLayout extends RelativeLayout{
	GameTypeItemLayout gtil;
	LinearLayout infoLayout;
	RelativeLayout.LayoutParams rlpl;
	RelativeLayout.LayoutParams rlpi;
	LayoutInflater inflater;
	/**
	 * Prize rows of the game shown by the most recent buildInfo call, kept after the table is
	 * filled.
	 */
	ScratchOffInterface.StatListItem[] gameTypeItemList;
	
	TextView tGameName;
	TextView tDescription;
	TextView tPrice;
	TableLayout tlPrize;
	
	public FlipLayout(Context context) {
		super(context);
	}

	public FlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	 
	public void init(GameTypeActivity gta){
		// Clearing first lets init be called again without stacking a second pair of layers.
		this.removeAllViews();
		
		rlpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The front layer is only constructed here; its image and icon appear once
		// GameTypeItemLayout.init is called on it.
		gtil = new GameTypeItemLayout(gta);
		gtil.setLayoutParams(rlpl);
		this.addView(gtil);
		
		// The info layer is inset by 15% of the screen width on each side and 10% of the height at
		// top and bottom; with resX 1000 and resY 600 that is 150 and 60 pixels.
		rlpi = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlpi.setMargins((int)(GlobalVariables.resX*0.15f), (int)(GlobalVariables.resY*0.1f), (int)(GlobalVariables.resX*0.15f), (int)(GlobalVariables.resY*0.1f));
		
		inflater = (LayoutInflater)gta.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infoLayout = (LinearLayout)inflater.inflate(R.layout.info, null);
		infoLayout.setLayoutParams(rlpi);
		// Added after the front layer, so it is drawn above it when both are visible.
		this.addView(infoLayout);
	}
	
	public class GameTypeItemLayout extends RelativeLayout{
		private ImageView gtii;
		private ImageView info;

		private int mPosition;

		public GameTypeItemLayout(Context context) {
			super(context);
		}
		public GameTypeItemLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public GameTypeItemLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		public int getPosition(){
			return mPosition;
		}

		/**
		 * Fills the front layer for the game type at position, which must be a valid index into
		 * GlobalVariables.gameTypeResources; earlier children are removed, so a repeat call
		 * replaces the images.
		 */
		public void init(Context context, int position) {
			removeAllViews();

			gtii = new ImageView(context);
			info = new ImageView(context);
			mPosition = position;
			
			//layout for the info icon
			RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()));
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The right and bottom margins match the info layer's insets, which keeps the icon at
			// the lower right corner of the area the info layer covers.
			infoParams.setMargins(0, 0, (int) (GlobalVariables.resX*0.15f), (int) (GlobalVariables.resY*0.1f));

			// The game image is sized to 80% of each screen dimension, for example 800 by 480
			// pixels on a 1000 by 600 screen, and its bitmap is decoded against those same bounds.
			int dimX = (int)(GlobalVariables.resX*0.8f);
			int dimY = (int)(GlobalVariables.resY*0.8f);

			RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(dimX, dimY);
			iParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			
			// The 15% side margins apply together with the centering rule, matching the info
			// layer's horizontal insets.
			int dimInfo = (int)(GlobalVariables.resX*0.15f);			
			iParams.setMargins(dimInfo, 0, dimInfo, 0);
			
			//retrieve our images
			info.setImageBitmap(GlobalMethods.decodeSampledBitmapFromResource(getResources(), R.drawable.info, 64, 64));
			gtii.setImageBitmap(GlobalMethods.decodeSampledBitmapFromResource(getResources(), GlobalVariables.gameTypeResources[position].resId, dimX, dimY));
			gtii.setScaleType(ImageView.ScaleType.FIT_XY);

			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// The image is added before the icon, so the icon draws on top of it.
			addView(gtii, iParams);
			addView(info, infoParams);
		}
	}
	
	/**
	 * Fills the info layer for ticketId. The views are found by id inside the layout inflated by
	 * init, so init must have run first. The prize table is cleared on each call, so rows never
	 * accumulate.
	 */
	public void buildInfo(Context context, int ticketId){
		tGameName = (TextView)findViewById(R.id.gameName);
		tDescription = (TextView)findViewById(R.id.description);
		tPrice = (TextView)findViewById(R.id.ticketprice);
		tlPrize = (TableLayout)findViewById(R.id.prizeTable);
		tlPrize.removeAllViews();
		
		tGameName.setText(GlobalVariables.GameTypeItem.getNameById(ticketId));
		tDescription.setText(GlobalVariables.GameTypeItem.getDescById(ticketId));
		tPrice.setText(GlobalVariables.GameTypeItem.getPerTicketById(ticketId)+" "+getResources().getString(R.string.credit));
		
		gameTypeItemList = GlobalVariables.GameTypeItem.getListById(ticketId);
		
		// Rows are added from the end of the list back to index 0, so the last entry appears at
		// the top of the table.
		for(int i = gameTypeItemList.length-1; i >= 0; i--){
			TableRow tr = new TableRow(context);
			
			TextView tRange = new TextView(context);
			TextView tPrize = new TextView(context);
			
			tRange.setText(gameTypeItemList[i].getRangeSize()+"");
			
			int prize = gameTypeItemList[i].getPrize();
			
			// A negative prize is a credit reward shown without its sign, so -5 becomes "5
			// credit"; zero or more is shown as a dollar amount, such as "20$".
			if(prize < 0)
				tPrize.setText(Math.abs(prize)+" credit");
			else
				tPrize.setText(prize+"$");
			
			tPrize.setGravity(Gravity.RIGHT);
			
			TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			
			tr.addView(tRange);
			tr.addView(tPrize);
			
			tlPrize.addView(tr, tlp);
		}
	}
	
	/**
	 * Returning true claims every touch that lands on the panel, so it is not handed back to the
	 * parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return true;
	}
	
	/**
	 * INVISIBLE rather than GONE is used, so both layers keep their layout space while hidden.
	 */
	public void setVisibleFront(boolean val){
		//true => front layout
		//false => infolayout
		
		if(val){
			gtil.setVisibility(VISIBLE);
			infoLayout.setVisibility(INVISIBLE);
		}
		else{
			gtil.setVisibility(INVISIBLE);
			infoLayout.setVisibility(VISIBLE);
		}
	}
	
}
