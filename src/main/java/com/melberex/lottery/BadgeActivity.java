/*
 * Shows every badge in a grid and opens an info dialog for the one tapped. BadgeAdapter reads the
 * three static BadgeData lists as one sequence: dated badges, then game badges, then the rest. It
 * draws each badge's tinted icon and overlays a check mark on acquired ones. A background bitmap
 * kept in GlobalVariables is built once if absent and applied to the root on each start.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melberex.lottery.backend.BadgeData;
import com.flurry.android.FlurryAgent;

public class BadgeActivity extends Activity{
	GridView badgeGrid;
	LotteryDialog badgeDialog;
	BadgeAdapter badgeAdapter;
	TextView badgeText;
	
	RelativeLayout relLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        // The bitmap is shared through GlobalVariables, so it is only created when no earlier
        // screen has made it.
        if (GlobalVariables.backBitmap == null) {
        	GlobalVariables.backBitmap = GlobalMethods.createBackground(this,GlobalVariables.resX,GlobalVariables.resY);
        }
        
        setContentView(R.layout.badge);
        
        badgeGrid = (GridView)findViewById(R.id.badgeGrid);
        badgeDialog = (LotteryDialog)findViewById(R.id.badgeDialog);
        badgeText = (TextView)findViewById(R.id.badgeText);
        
        // Builds the badge string followed by acquired over total; e.g. 4 of 20 gives "<badge> -
        // 4/20". It is set once in onCreate and not refreshed afterwards.
        badgeText.setText(getString(R.string.badge) + " - " + BadgeData.getAcquiredCount() + "/" + BadgeData.getBadgeCount());
        
        badgeAdapter = new BadgeAdapter();
        badgeGrid.setAdapter(badgeAdapter);
        
        badgeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object badgeItem = badgeAdapter.getItem(position);

				// The exact-class test skips any item whose runtime class is not BadgeItem itself,
				// subclasses included.
				if (badgeItem.getClass().equals(BadgeData.BadgeItem.class)) {
					String fbText;
					BadgeData.BadgeItem bi = (BadgeData.BadgeItem)badgeItem;
					
					// Acquired badges get the Facebook variant of the dialog, with share text
					// built from the "acquired" phrase plus the badge text. Others get a plain
					// info dialog.
					if (bi.isAcquired()) {
						fbText = getString(R.string.badgeacquiredtextme) + " " + bi.getText();
						badgeDialog.setFacebookDialog(getString(R.string.badgeinfo), bi.getText(), null, fbText);
					}
					else {
						badgeDialog.setDialog(getResources().getString(R.string.badgeinfo), bi.getText());	
					}
					// Set after either variant, so both share one close handler, which also logs a
					// timed Flurry event.
					badgeDialog.setButton(LotteryDialog.BUTTON_NEUTRAL, R.string.close, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							badgeDialog.hide();
							FlurryAgent.logEvent("BADGE_INFO_HIDE", true);
						}
					});
					badgeDialog.show();
				}
			}
        });
	}
	
	@Override
    protected void onStart() {
		super.onStart();
		FlurryAgent.setUseHttps(true);
		FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");   
        
        // Kept in a field so onDestroy can pass the same root to unbindDrawables.
        relLay = (RelativeLayout) findViewById(R.id.badgeRoot);
        relLay.setBackgroundDrawable(new BitmapDrawable(getResources(), GlobalVariables.backBitmap));
    }

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open badge dialog first and only leaves the activity when none is shown.
		if (badgeDialog.isShown()) {
			badgeDialog.hide();
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalMethods.unbindDrawables(relLay);
		
		System.gc();
	}
	
	/**
	 * getItem and getView use the same index mapping, so a tapped cell resolves to the badge it
	 * displays.
	 */
	public class BadgeAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// The total is the sum of the three list sizes; if all are empty the grid shows
			// nothing.
			return BadgeData.badgeDate.size() + BadgeData.badgeGame.size() + BadgeData.badgeOther.size();
		}
		
		@Override
		public final Object getItem(int position) {
			// Example with 3 dated, 4 game and 2 other badges: position 2 gives badgeDate[2],
			// position 5 gives badgeGame[5-3=2], and position 8 gives badgeOther[8-3-4=1].
			return position < BadgeData.badgeDate.size() ? BadgeData.badgeDate.get(position) :
				position < BadgeData.badgeDate.size() + BadgeData.badgeGame.size() ? BadgeData.badgeGame.get(position - BadgeData.badgeDate.size()) :
					BadgeData.badgeOther.get(position - BadgeData.badgeDate.size() - BadgeData.badgeGame.size());
		}
		
		@Override
		public final long getItemId(int position) {
			return position;
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// A new 50 by 50 pixel cell is built on every call; convertView is not reused.
			RelativeLayout relLay = new RelativeLayout(BadgeActivity.this);
			ImageView img = new ImageView(BadgeActivity.this);
			ImageView check = new ImageView(BadgeActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			check.setScaleType(ImageView.ScaleType.FIT_CENTER);
			relLay.setLayoutParams(new AbsListView.LayoutParams(50, 50));
			relLay.addView(img);
			
			BadgeData.BadgeItem bi;
			if (position < BadgeData.badgeDate.size()) {
				bi = BadgeData.badgeDate.get(position);
			}
			else if (position < BadgeData.badgeDate.size() + BadgeData.badgeGame.size()) {
				bi = BadgeData.badgeGame.get(position - BadgeData.badgeDate.size());
			}
			else {
				bi = BadgeData.badgeOther.get(position - BadgeData.badgeDate.size() - BadgeData.badgeGame.size());
			}
						
			img.setImageBitmap(GlobalMethods.decodeSampledBitmapFromResource(getResources(), bi.getIconId(), 50, 50));
			// MULTIPLY tints the icon with the badge's own color.
			img.setColorFilter(bi.getColor(), PorterDuff.Mode.MULTIPLY);
			
			// The check image is added after the icon, so it draws on top of it in the
			// RelativeLayout.
			if (bi.isAcquired()) {
				check.setImageBitmap(GlobalMethods.decodeSampledBitmapFromResource(getResources(), R.drawable.check, 50, 50));
				relLay.addView(check);
			}
			
			return relLay;
		}
	}
}
