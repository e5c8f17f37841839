/*
 * Shows a list of help topic titles next to a text view. The text view starts on the first topic's
 * text, and tapping a row swaps in the text for that row. The shared background bitmap in
 * GlobalVariables is built here only if no earlier screen has built it, and it is sized from resX
 * and resY.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** Lists the help topics; a tap on one shows its text. */
public class HelpActivity extends Activity {
	/**
	 * Runs parallel to texts: the title at index i belongs to texts[i], so both arrays must keep
	 * the same length and order.
	 */
	private static final int[] topics = { R.string.helpgeneral, R.string.helpticket, R.string.helpcredit,
			R.string.helpmoney, R.string.helpbadge, R.string.helplevel, R.string.helpfreecredit,
			R.string.helpbuycredit, R.string.helpabout, R.string.helpnavigation };
	private static final int[] texts = { R.string.helpgeneraltext, R.string.helptickettext, R.string.helpcredittext,
			R.string.helpmoneytext, R.string.helpbadgetext, R.string.helpleveltext, R.string.helpfreecredittext,
			R.string.helpbuycredittext, R.string.helpabouttext, R.string.helpnavigationtext };

	private LinearLayout linLay;
	private TextView tHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// it once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (GlobalVariables.backBitmap == null) {
			GlobalVariables.backBitmap = GlobalMethods.createBackground(this, GlobalVariables.resX, GlobalVariables.resY);
		}
		setContentView(R.layout.helplayout);
		linLay = (LinearLayout) findViewById(R.id.helpRoot);
		linLay.setBackgroundDrawable(new BitmapDrawable(getResources(), GlobalVariables.backBitmap));
		tHelp = (TextView) findViewById(R.id.helpText);
		tHelp.setText(texts[0]);

		// The list rows are built from topics in index order, so a row's position in the list is
		// also its index into texts.
		String[] names = new String[topics.length];
		for (int i = 0; i < topics.length; i++) {
			names[i] = getString(topics[i]);
		}
		ListView helpList = (ListView) findViewById(R.id.helpList);
		helpList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tHelp.setText(texts[position]);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalMethods.unbindDrawables(linLay);
	}
}
