/*
 * Shows a message box drawn inside an activity's own layout rather than in a separate window.
 * Callers add the view over their content, pick a setter to build the text, image or progress
 * content, optionally add buttons, then call show(). Each setter inflates the dialog layout again,
 * dropping earlier content and buttons and leaving the view hidden. Text dialogs can offer a
 * Facebook post when the user logged in with Facebook. That post goes through the shared async
 * runner, shows a loading state, and PostListener then swaps it for an error box or hides it and
 * updates badge data.
 */
package com.melberex.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melberex.lottery.backend.BadgeData;
import com.melberex.lottery.backend.DialogLayout;
import com.melberex.lottery.fb.FacebookButton;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/* Creates personalized dialogs with your or system image with facebook complete system, be warn 
 * this is a personalized class, will not work like an AlertDialog on other activity' */
public class LotteryDialog extends RelativeLayout {

	/**
	 * Obtained once in init and reused by every initDialog.
	 */
	private LayoutInflater inflater;

	/**
	 * Replaced on each initDialog; the child view fields below always point into the current one.
	 */
	private DialogLayout dialogLayout;

	private TextView tTitle;
	
	private LinearLayout progressLayout;
	private TextView tProgressText;

	private TextView tMainText;
	private ImageView iMainImage;

	private FacebookButton fbFacebook;

	private Button bPos;
	private Button bNeu;
	private Button bNeg;

	/**
	 * Indexes accepted by setButton; any other value is ignored by its switch.
	 */
	public final static int BUTTON_POSITIVE = 0;
	public final static int BUTTON_NEUTRAL = 1;
	public final static int BUTTON_NEGATIVE = 2;

	/**
	 * Created with the view, so it posts to the thread that built it; PostListener uses it to move
	 * request callbacks back there.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Kept by show, hide and setDefaultVisibility, independent of the parent's visibility.
	 */
	private boolean isShown;
	
	public LotteryDialog(Context context) {
		super(context);
		init(context);
	}
	
	public LotteryDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Stays hidden until a caller builds content and calls show().
		setVisibility(GONE);
	}
	
	private void initDialog() {
		// Dropping the old children discards any previous text, image and button listeners.
		this.removeAllViews();
		dialogLayout = (DialogLayout)inflater.inflate(R.layout.dialog, null);
		this.addView(dialogLayout);
		
		LayoutParams lp = (LayoutParams)dialogLayout.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		dialogLayout.setLayoutParams(lp);
		
		tTitle = (TextView)findViewById(R.id.titleText);
		
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		tProgressText = (TextView)findViewById(R.id.progressText);
		
		tMainText = (TextView)findViewById(R.id.mainText); 
		iMainImage = (ImageView)findViewById(R.id.mainImage);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)iMainImage.getLayoutParams();
		// The image is a quarter of the screen width, e.g. resX 480 gives 120 pixels.
		llp.width = (int) (0.25f * GlobalVariables.resX);
			
		fbFacebook = (FacebookButton)findViewById(R.id.bFacebook);
		fbFacebook.setText(R.string.postfacebook);
		
		bPos = (Button)findViewById(R.id.bPos);
		bNeu = (Button)findViewById(R.id.bNeu); 
		bNeg = (Button)findViewById(R.id.bNeg); 
		
		// Leaves every part hidden, the dialog included, so each setter must be followed by
		// show().
		setDefaultVisibility();
	}
	
	/**
	 * Replaces View.isShown, which checks this view and its ancestors, with the local flag alone.
	 */
	public boolean isShown() {
		return isShown;
	}
	public void show() {
		setVisibility(VISIBLE);
		isShown = true;
	}
	
	public void hide() {
		setVisibility(GONE);
		isShown = false;
	}
	
	private void setDefaultVisibility() {
		bPos.setVisibility(View.GONE);
		bNeu.setVisibility(View.GONE);
		bNeg.setVisibility(View.GONE);
		
		fbFacebook.setVisibility(View.GONE);
		tMainText.setVisibility(View.GONE);
		iMainImage.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		setVisibility(GONE);
		isShown = false;
	}

	/**
	 * title, text and pic are each optional; a null leaves that part as inflated, with text and
	 * image hidden.
	 */
	public void setFacebookDialog(String title, final String text, final Bitmap pic, final String fbText) {
		initDialog();
		
		if (title != null) {
			tTitle.setText(title);
		}
		if (text != null) {
			tMainText.setText(text);
			tMainText.setVisibility(View.VISIBLE);
		}
		if (pic != null) {
			iMainImage.setAdjustViewBounds(true);
			iMainImage.setMaxWidth((int) (0.25f * GlobalVariables.resX));
			iMainImage.setMaxHeight((int) (0.25f * GlobalVariables.resX));
			iMainImage.setImageBitmap(pic);
			iMainImage.setVisibility(View.VISIBLE);
		}

		if (GlobalVariables.isFacebookLogin) {
			fbFacebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// fbText is posted when given, otherwise the shown text; with both null the
					// button does nothing.
					if (fbText != null) {
						sendPostFacebook(fbText, pic);
					} else if (text != null) {
						sendPostFacebook(text, pic);
					}
				}
			});
			fbFacebook.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when no Facebook object exists, leaving the dialog as it is.
	 */
	private void sendPostFacebook(String text, Bitmap pic) {
		if (GlobalVariables.facebook != null) {
			Bundle params = new Bundle();
			String token = GlobalVariables.facebook.getAccessToken();
			params.putString("access_token", token);

			params.putString("message", text + "\n" + getResources().getString(R.string.tryout));

			if (pic != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				pic.compress(Bitmap.CompressFormat.PNG, 0, bos); // YES, quality is not being used
				byte[] bitmapData = bos.toByteArray();
				params.putByteArray("picture", bitmapData);
				// pic is recycled once its bytes are copied, so callers must not draw it after
				// posting.
				pic.recycle();
			}
			
			GlobalVariables.facebookAsyncRunner.request("me/feed", params, "POST", new PostListener(), null);
			// setLoading reinflates and hides the view, which is why show() follows it.
			hide();
			setLoading(R.string.posting, R.string.pleasewait);
			show();
		}
	}
	
	/**
	 * A resource id of 0 skips that part, keeping the layout's own title or leaving the text
	 * hidden.
	 */
	public void setDialog(int title, int text) {
		initDialog();

		if (title != 0) {
			tTitle.setText(title);
		}
		if (text != 0) {
			tMainText.setText(text);
			tMainText.setVisibility(View.VISIBLE);
		}
	}

	public void setDialog(String title, String text) {
		initDialog();

		if (title != null) {
			tTitle.setText(title);
		}
		if (text != null) {
			tMainText.setText(text);
			tMainText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The text goes to the progress row, not the main text, so the loading layout is what becomes
	 * visible.
	 */
	public void setLoading(int title, int text) {
		initDialog();
		
		if (title != 0) {
			tTitle.setText(title);
		}
		if (text != 0) {
			tProgressText.setText(text);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Needs a setter to have run first, because the buttons are looked up only in initDialog; each
	 * call shows one button and replaces its text and listener.
	 */
	public void setButton(int which, int text, OnClickListener l) {
		switch (which) {
		  case BUTTON_POSITIVE:
			bPos.setText(text);
			bPos.setVisibility(View.VISIBLE);
			bPos.setOnClickListener(l);
			break;
		  case BUTTON_NEUTRAL:
			bNeu.setText(text);
			bNeu.setVisibility(View.VISIBLE);
			bNeu.setOnClickListener(l);
			break;
		  case BUTTON_NEGATIVE:
			bNeg.setText(text);
			bNeg.setVisibility(View.VISIBLE);
			bNeg.setOnClickListener(l);
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps taps from reaching the views beneath while the dialog is
		// visible.
		return true;
	}
	private class PostListener implements AsyncFacebookRunner.RequestListener {
		/**
		 * Hides through the handler, so it may be called from any thread.
		 */
		private void postHide() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					hide();
				}
			});
		}
		/**
		 * Request callbacks arrive off the main thread, so the error dialog is built and shown
		 * through the handler.
		 */
		private void postError() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					hide();
					// setDialog rebuilds the view and hides it, so the button is added and show()
					// called afterwards.
					setDialog(R.string.error, R.string.posterror);
					setButton(BUTTON_NEUTRAL, R.string.ok, new OnClickListener() {
						@Override
						public void onClick(View v) {
							postHide();
						}
					});
					show();
				}
			});
		}
		@Override
		public void onMalformedURLException(MalformedURLException arg0, Object arg1) {
			postError();
		}
		@Override
		public void onIOException(IOException arg0, Object arg1) {
			postError();
		}
		@Override
		public void onFileNotFoundException(FileNotFoundException arg0, Object arg1) {
			postError();
		}
		@Override
		public void onFacebookError(FacebookError arg0, Object arg1) {
			postError();
		}
		@Override
		public void onComplete(String arg0, Object arg1) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Badge data is updated only after a successful post, on the main thread and
					// once the loader is hidden, since it may show the badge dialog.
					hide();
					BadgeData.updateAfterPost();
				}
			});
		}
	}	
}
