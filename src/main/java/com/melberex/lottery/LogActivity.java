/*
 * Reads the app-private PayPal_log file into one text view per line, splitting each line on
 * semicolons and formatting it by its first field. The clear button fills the LotteryDialog in the
 * layout with two actions: confirming deletes the file and empties the list, and declining only
 * hides the dialog. Back closes an open dialog before it leaves the screen.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Lists the lines of the private "PayPal_log" file that BuyCreditResultDelegate appends, and
 * clears it once confirmed.
 */
public class LogActivity extends Activity {
	private static final String LOG_FILE = "PayPal_log";

	private RelativeLayout relLay;
	private LinearLayout logLayout;
	private LotteryDialog logDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (GlobalVariables.backBitmap == null) {
			GlobalVariables.backBitmap = GlobalMethods.createBackground(this, GlobalVariables.resX, GlobalVariables.resY);
		}
		setContentView(R.layout.paylog);
		relLay = (RelativeLayout) findViewById(R.id.logRoot);
		relLay.setBackgroundDrawable(new BitmapDrawable(getResources(), GlobalVariables.backBitmap));
		logLayout = (LinearLayout) findViewById(R.id.logLayout);
		logDialog = (LotteryDialog) findViewById(R.id.logDialog);
		// The file is read only once, at creation, so lines written while the screen is open do
		// not show until it is opened again.
		readLog();

		findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logDialog.setDialog(R.string.clearlog, R.string.logdialogtext);
				logDialog.setButton(LotteryDialog.BUTTON_POSITIVE, R.string.confirm, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing the views as well as the file keeps the screen in step with the
						// file without reading it again.
						deleteFile(LOG_FILE);
						logLayout.removeAllViews();
						logDialog.hide();
					}
				});
				logDialog.setButton(LotteryDialog.BUTTON_NEGATIVE, R.string.no, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logDialog.hide();
					}
				});
				logDialog.show();
			}
		});
	}

	private void readLog() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(LOG_FILE)));
			String line;
			while ((line = reader.readLine()) != null) {
				TextView entry = new TextView(this);
				entry.setTextColor(getResources().getColor(R.color.textcolor));
				entry.setText(formatLine(line.split(";")));
				logLayout.addView(entry);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			// Nothing has been logged yet.
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The three line formats of BuyCreditResultDelegate: status 1 paid, 2 cancelled, 3 failed. */
	private String formatLine(String[] f) {
		// A status-1 line such as "1;x;5;y" shows the success text, field 2 with a dollar sign,
		// then field 3: "<success> 5$ y".
		if ("1".equals(f[0])) {
			return getString(R.string.paymentsucceed) + " " + f[2] + "$ " + f[3];
		}
		// Status 2 reads fields 1 and 2, where status 1 reads fields 2 and 3.
		if ("2".equals(f[0])) {
			return "Payment canceled " + f[1] + "$ " + f[2];
		}
		// Any other first field, 3 included, takes this branch and reads fields 5, 6 and 2, so
		// such a line needs at least seven fields.
		return getString(R.string.paymentfail) + " " + f[5] + "$ " + f[6] + " " + f[2];
	}

	@Override
	public void onBackPressed() {
		// While the dialog is open, Back only closes it, so a second Back is needed to leave the
		// screen.
		if (logDialog.isShown()) {
			logDialog.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalMethods.unbindDrawables(relLay);
	}
}
