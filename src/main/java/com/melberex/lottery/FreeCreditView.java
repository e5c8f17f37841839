/*
 * Shows a scrolling list of apps whose installs earn free credits, one row per entry of the static
 * listItems table, which FreeCreditActivity also reads when checking for installs. init builds the
 * rows. Tapping a row opens that app's store link through the hosting activity with request code
 * 0, and the activity checks for installs when that request returns.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class FreeCreditView extends ScrollView{
	/**
	 * FreeCreditActivity.checkForInstalls uses each packageName as a shared preferences key, so
	 * changing a package name here makes its earlier install unrecorded.
	 */
	public static final CreditListItem[] listItems = {
		new CreditListItem("Search the word", "com.game.wordsalad", "market://details?id=com.game.wordsalad", 15, R.drawable.wsicon),
		new CreditListItem("Christmas tree maker", "com.game.christmasmaker", "market://details?id=com.game.christmasmaker", 15, R.drawable.ctmicon),
		new CreditListItem("Cracked screen plus", "com.melberex.brokenscreen", "market://details?id=com.melberex.brokenscreen", 15, R.drawable.cspicon)
	};
	
	private Activity mActivity;
	private LinearLayout linLayout;

	public FreeCreditView(Context context) {
		super(context);
	}
	public FreeCreditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FreeCreditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * A ScrollView may hold only one direct child, so init must run only once per view; the
	 * vertical LinearLayout holds all the rows.
	 */
	public void init(Activity activity) {
		mActivity = activity;
		
		linLayout = new LinearLayout(mActivity);
		linLayout.setOrientation(LinearLayout.VERTICAL);
				
		this.addView(linLayout);
		
		for(int i = 0; i < listItems.length; i++){
			FreeCreditItemLayout fcii = new FreeCreditItemLayout(mActivity);
			
			fcii.init(i);
			
			linLayout.addView(fcii);
		}
	}
	
	public class FreeCreditItemLayout extends LinearLayout{
		private LinearLayout layout;
		private ImageView icon;
		private TextView name;
		private TextView description;

		public FreeCreditItemLayout(Context context) {
			super(context);
		}

		public FreeCreditItemLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * position indexes listItems, and it is final because the click listener reads it later.
		 */
		private void init(final int position) {
			icon = new ImageView(mActivity);
			icon.setImageResource(listItems[position].iconResId);
			// With weights 1 and 4, the row's spare width is split one part to the icon and four
			// parts to the text column.
			LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			this.addView(icon, iconLp);
			

			layout = new LinearLayout(mActivity);
			LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f);
			this.addView(layout, layoutLp);
			
			layout.setOrientation(LinearLayout.VERTICAL);
			
			name = new TextView(mActivity);
			description = new TextView(mActivity);
			
			name.setText(listItems[position].appName);
			name.setTextColor(getResources().getColor(R.color.textcolor));
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			
			description.setText("Install it for "+listItems[position].creditValue+" free credits.");
			description.setTextColor(getResources().getColor(R.color.textcolor));
			
			layout.addView(name);
			layout.addView(description);
			
			this.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(listItems[position].marketLink));
					// Request code 0 makes FreeCreditActivity.onActivityResult check for installs
					// when the store returns.
					mActivity.startActivityForResult(intent, 0);
				}
			});
		}
	}
	
	/**
	 * The fields are package-private and are read directly by FreeCreditView and
	 * FreeCreditActivity; creditValue is the number of credits granted for an install.
	 */
	public static class CreditListItem{
		String appName; //name of the game
		String packageName; //package name
		String marketLink; //link to the market
		int creditValue;
		int iconResId;
		
		public CreditListItem(String name, String packageName, String link, int credit, int icon){
			this.appName = name;
			this.packageName = packageName;
			this.marketLink = link;
			this.creditValue = credit;
			this.iconResId = icon;
		}
	}
}
