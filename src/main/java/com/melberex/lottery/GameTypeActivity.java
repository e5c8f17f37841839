/*
 * Shows a full-screen gallery of scratch-off ticket types. From it the player can unlock a ticket
 * with in-game money, pick an unlocked one to return to the caller, or open an info panel that
 * flips in with a 3D rotation. Touches reach the pages through GameTypeGallery, which tags single
 * taps with action 64. Each GameTypeItemLayout then hit-tests the tap and forwards it to InfoImage
 * or GameTypeItemImage. Opening runs InfoImage, applyRotation, DisplayNextView, SwapViews; back
 * press reverses it through zoomOut, FlipAnimation, applyRotation(-1), SwapViews(-1), all sharing
 * gallery and flipLayout set in onCreate.
 */
package com.melberex.lottery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melberex.lottery.backend.Rotate3dAnimation;
import com.melberex.lottery.backend.StatusData;
import com.flurry.android.FlurryAgent;

import java.util.TreeMap;

public class GameTypeActivity extends Activity
{
	/**
	 * Set once in onCreate; the inner classes read it to check, hide and restore the selected page
	 * during the flip.
	 */
	private GameTypeGallery gallery;
	/**
	 * GameTypeItemLayout.init uses this to inflate the unlock overlay, so it must be set before
	 * the adapter builds any page.
	 */
	private LayoutInflater inflater;
	private RelativeLayout.LayoutParams flipLayoutParams;
	/**
	 * Holds the info panel; onBackPressed reads its visibility (VISIBLE or GONE) to tell whether
	 * the panel is open.
	 */
	private FlipLayout flipLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gametype);

		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		gallery = (GameTypeGallery) findViewById(R.id.gallery);
		// Pages read inflater while being built, so the adapter is attached only after inflater is
		// set.
		gallery.setAdapter(new GameTypeAdapter(this));
		
		flipLayout = (FlipLayout)findViewById(R.id.animationLayout);
		flipLayout.init(this);
		flipLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
															RelativeLayout.LayoutParams.MATCH_PARENT);		
		flipLayout.setLayoutParams(flipLayoutParams);
		// Starts hidden; applyRotation makes it VISIBLE when opening and the return path in
		// SwapViews sets it back to GONE.
		flipLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStart()
	{
	    super.onStart();
	    // Start the session
	    FlurryAgent.setUseHttps(true);
	    FlurryAgent.setCaptureUncaughtExceptions(false);
	    // Starts an analytics session for this screen; onStop ends it, so every start is paired
	    // with an end.
	    FlurryAgent.onStartSession(this, "your flurry api key");
	}

	@Override
	protected void onStop()
	{
	   FlurryAgent.onEndSession(this);
	   super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears background callbacks and detaches child views across the whole screen tree once
		// the activity is destroyed.
		GlobalMethods.unbindDrawables(findViewById(R.id.gameTypeRoot));
		System.gc();
	}
	
	public void onBackPressed()
	{
		// While the info panel is open, back closes it with the reverse flip instead of leaving
		// the screen.
		if (flipLayout.getVisibility() == View.VISIBLE) this.zoomOut();
		else super.onBackPressed();
	}
	
	private void zoomOut()
	{
		flipLayout.setVisibleFront(false);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoomout);
		// When the zoom-out ends, FlipAnimation starts the first half of the return rotation.
		animation.setAnimationListener(new FlipAnimation());
		// fillAfter keeps the panel in its zoomed-out state until that rotation replaces the
		// animation.
		animation.setFillAfter(true);
		flipLayout.startAnimation(animation);
	}
	
	/**
	 * Runs the first half of a flip: rotates flipLayout from start to end degrees around the
	 * screen center over 500 ms, speeding up, then DisplayNextView posts SwapViews for the second
	 * half. position is the gallery page being opened, or -1 for the return path; InfoImage passes
	 * (pos, 0, -90) and FlipAnimation passes (-1, 0, 90).
	 */
	private void applyRotation(int position, float start, float end)
	{
    	// Find the center of the container
        final float centerX = GlobalVariables.resX / 2.0f;
        // The pivot comes from the stored screen size, e.g. resX 480 and resY 800 give a pivot at
        // (240, 400).
        final float centerY = GlobalVariables.resY / 2.0f;
        AnimationSet animationSet = new AnimationSet(false);

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        if (position == -1)
        {
	        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
	        rotation.setDuration(500);
	        // Holds the edge-on pose at the end of this half until SwapViews starts the next
	        // animation, so the panel does not snap back between halves.
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new AccelerateInterpolator());
	        rotation.setAnimationListener(new DisplayNextView(position));
	        animationSet.addAnimation(rotation);
        }
        else
        {
        	flipLayout.setVisibleFront(true);
	        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
	        rotation.setDuration(500);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new AccelerateInterpolator());
	        rotation.setAnimationListener(new DisplayNextView(position));
	        // On the opening path the panel must be VISIBLE before the animation starts, since it
	        // is GONE until now.
	        flipLayout.setVisibility(View.VISIBLE);
	        animationSet.addAnimation(rotation);
        }
        flipLayout.startAnimation(animationSet);		
	}
	
    /**
     * Links the two halves of a flip: it hides the selected page when opening starts and hands the
     * second half to SwapViews when the first half ends.
     */
    private final class DisplayNextView implements Animation.AnimationListener 
    {
    	private int mPosition;
    	
    	private DisplayNextView(int position)
        {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation)
        {
        	// Only when opening; on the return path the page stays hidden until SwapViews(-1)
        	// finishes.
        	if (mPosition != -1) gallery.getSelectedView().setVisibility(View.INVISIBLE);
        }
        
        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationEnd(Animation animation)
        {
        	// post queues SwapViews on the view's message queue, so the next animation starts
        	// after this callback has returned rather than from inside it.
        	flipLayout.post(new SwapViews(mPosition));
        }
    }
    
    /**
     * Listener on the zoom-out started in zoomOut; it chains that animation to the first half of
     * the return rotation.
     */
    private final class FlipAnimation implements Animation.AnimationListener
    {
		@Override
		public void onAnimationEnd(Animation animation)
		{
			applyRotation(-1, 0, 90);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {}

		@Override
		public void onAnimationStart(Animation arg0) {}
    	
    }
    
	/**
	 * Second half of a flip; it runs from the UI queue after DisplayNextView posts it.
	 */
	private final class SwapViews implements Runnable
	{
		private final int mPosition;
		
		public SwapViews(int position)
		{
			mPosition = position;
		}
		
		public void run()
		{
			final float centerX = GlobalVariables.resX / 2.0f;
			final float centerY = GlobalVariables.resY / 2.0f;
			AnimationSet animationSet = new AnimationSet(false);

			if (mPosition == -1)
			{
				flipLayout.setVisibleFront(true);
	
				// Rotate the flip layout back in, then hide it and show the gallery item again
				Rotate3dAnimation rotation =new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
				rotation.setDuration(500);
				rotation.setInterpolator(new DecelerateInterpolator());
				rotation.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// Restores the page hidden in DisplayNextView and hides the panel, so the
						// next back press leaves the activity.
						gallery.getSelectedView().setVisibility(View.VISIBLE);
						flipLayout.setVisibility(View.GONE);
					}
				});
				animationSet.addAnimation(rotation);
			}
			else
			{
				// Rotate the flip layout in and zoom it
				flipLayout.setVisibleFront(false);
				// Turns from edge-on back to flat over 500 ms, slowing down.
				Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
				rotation.setDuration(500);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				animationSet.addAnimation(rotation);
				Animation anim = AnimationUtils.loadAnimation(GameTypeActivity.this, R.anim.zoomin);
				// The zoom starts 400 ms in, overlapping the last 100 ms of the 500 ms rotation.
				anim.setStartOffset(400);
				animationSet.addAnimation(anim);
				// Keeps the zoomed-in end state, so the panel stays full size until zoomOut runs.
				animationSet.setFillAfter(true);
			}
			flipLayout.startAnimation(animationSet);
		}
	}	
	
	/**
	 * Feeds the gallery one page per entry of GlobalVariables.gameTypeResources; a page is
	 * identified by its position alone.
	 */
	public class GameTypeAdapter extends BaseAdapter
	{
	    int mGalleryItemBackground;
	    private Context mContext;
	    
	    public GameTypeAdapter(Context c) 
	    {
	        mContext = c;
	    }

	    public int getCount()
	    {
	        return GlobalVariables.gameTypeResources.length;
	    }

	    public Object getItem(int position) 
	    {
	        return position;
	    }

	    public long getItemId(int position) 
	    {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	// convertView is not reused: every call builds a fresh page and decodes its bitmaps
	    	// again.
	    	GameTypeItemLayout item = new GameTypeItemLayout(mContext);
	    	item.init(mContext, position);
	    	return item;
	    }
	}

    /**
     * Ticket picture on a page; once unlocked, a tap picks this ticket and ends the activity with
     * its id.
     */
    public class GameTypeItemImage extends ImageView
    {
    	private int ticketId = 0;
    	private boolean isUnlocked = false;

    	
    	public GameTypeItemImage(Context context) {
    		super(context);
    	}
    	
    	public GameTypeItemImage(Context context, AttributeSet attrs) {
    		super(context, attrs);
    	}
    	
    	public GameTypeItemImage(Context context, AttributeSet attrs, int defStyle) {
    		super(context, attrs, defStyle);
    	}
    	
    	public void setTicketId(int ticketId)
    	{
    		this.ticketId = ticketId;
    	}
    	
    	public void setUnlocked(boolean isUnlocked)
    	{
    		this.isUnlocked = isUnlocked;
    	}
    	
    	public boolean onTouchEvent(MotionEvent event)
    	{    	    
    	    // A locked image ignores taps, but it still consumes every event by returning true.
    	    if (isUnlocked)
	    	    switch (event.getAction())
	    	    {
	    	    	// Custom tap action set by GameTypeGallery
	    	    	case 64 :
	    	    	{
	    	    		TreeMap<String, String> selectMap = new TreeMap<String, String>();
	    	    		selectMap.put("TicketID", String.valueOf(ticketId));
	    	    		FlurryAgent.logEvent("SCRATCH_OFF_SELECTED", selectMap, true);
	    	    		// Returns the chosen ticket id to the caller under the extra "typeCode"
	    	    		// with RESULT_OK, then closes the screen.
	    	    		setResult(RESULT_OK, new Intent().putExtra("typeCode", ticketId));
	    	    		finish();
	    	    		break;
	    	    	}
	    	    }
    	    
    	    return true;
    	}
    }
    
    /**
     * One gallery page holding the ticket image and an info icon at bottom right. A ticket not yet
     * bought also gets an unlock overlay showing its price and a buy button.
     */
    public class GameTypeItemLayout extends RelativeLayout
    {
    	private InfoImage info;
    	private GameTypeItemImage gameTypeImage;
    	private RelativeLayout unlockView;
    	private UnlockButton unlockButton;
    	private TextView priceText;
    	private Rect infoRect, itemRect, unlockRect;
    	
    	public GameTypeItemLayout(Context context) {
    		super(context);
    	}
    	
    	public GameTypeItemLayout(Context context, AttributeSet attrs) {
    		super(context, attrs);
    	}
    	
    	public GameTypeItemLayout(Context context, AttributeSet attrs, int defStyle) {
    		super(context, attrs, defStyle);
    	}
    	
    	/**
    	 * Builds the page for one position; removeAllViews runs first so a second call does not
    	 * stack children.
    	 */
    	private void init(Context context, final int position)
    	{
    		removeAllViews();
    		gameTypeImage = new GameTypeItemImage(context);
			info = new InfoImage(context);
			RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
	          (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()),
	          (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()));
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The info icon is a 64 dp square anchored bottom right, inset 5% of resX from the
			// right and 10% of resY from the bottom; a 480x800 screen gives insets of 24 and 80
			// px.
			infoParams.setMargins(0, 0, (int)(GlobalVariables.resX * 0.05f), (int)(GlobalVariables.resY * 0.1f));

			// The image takes 80% of the screen each way, e.g. 384x640 on 480x800, with 5% of resX
			// (24 px there) as left and right margins.
			int dimX = (int)(GlobalVariables.resX * 0.8f); 
			int dimY = (int)(GlobalVariables.resY * 0.8f);
			RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(dimX, dimY);
			iParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);	
			int dimInfo = (int)(GlobalVariables.resX * 0.05f);
			iParams.setMargins(dimInfo, 0, dimInfo, 0);

			// Bitmaps are decoded near their display size: the icon at 64x64 and the ticket image
			// at dimX by dimY.
			info.setImageBitmap(GlobalMethods.decodeSampledBitmapFromResource(getResources(), R.drawable.info, 64, 64));
			gameTypeImage.setImageBitmap(GlobalMethods.decodeSampledBitmapFromResource(
					getResources(), GlobalVariables.gameTypeResources[position].resId, dimX, dimY));
			gameTypeImage.setTicketId(GlobalVariables.gameTypeResources[position].ticketId);
			// The image only takes picks when its ticket is already bought; otherwise the unlock
			// listener below enables it.
			gameTypeImage.setUnlocked(GlobalVariables.gameTypeResources[position].isBought);
			info.setTicketId(GlobalVariables.gameTypeResources[position].ticketId);
			info.setPosition(position);
			gameTypeImage.setScaleType(ImageView.ScaleType.FIT_XY);	
			// Page width matches the image width of 80% of resX; the height fills the gallery.
			this.setLayoutParams(new Gallery.LayoutParams((int)(GlobalVariables.resX * 0.8f), Gallery.LayoutParams.MATCH_PARENT));
			
			addView(gameTypeImage, iParams);
	        addView(info, infoParams);
	        
	        if (!GlobalVariables.gameTypeResources[position].isBought)
	        {
	        	// The overlay is added with iParams, the same size and place as the image, so it
	        	// covers the image.
	        	unlockView = (RelativeLayout)inflater.inflate(R.layout.unlock, null);	        	
	        	unlockButton = new UnlockButton(context);
	        	unlockButton.setTicketId(GlobalVariables.gameTypeResources[position].ticketId);
	        	unlockButton.setText(R.string.unlock);
	        	unlockButton.setOnUnlockClickedListener(new OnUnlockClicked()
				{
					public void onUnlockClicked()
					{
    	    			TreeMap<String, String> unlockMap = new TreeMap<String, String>();
    	    			unlockMap.put("TicketID", String.valueOf(GlobalVariables.gameTypeResources[position].ticketId));
    	    			FlurryAgent.logEvent("SCRATCH_OFF_UNLOCKED", unlockMap, true);
						// Hiding the overlay lets onTouchEvent route taps to the icon and image
						// again, and setUnlocked lets the image accept the pick.
						unlockView.setVisibility(View.GONE);	    	    		    		
						gameTypeImage.setUnlocked(true);
					}
				});
	        	RelativeLayout.LayoutParams unlockParams = new RelativeLayout.LayoutParams(
	        		 RelativeLayout.LayoutParams.MATCH_PARENT,
	        		 RelativeLayout.LayoutParams.WRAP_CONTENT);
	        	unlockParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	unlockParams.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 
							        	0, 
							        	(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
							        	(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
	        	unlockView.addView(unlockButton, unlockParams);
	        	priceText = (TextView)unlockView.findViewById(R.id.priceText);
	        	// The price is shown with a trailing dollar sign, e.g. price 2 shows "2$".
	        	priceText.setText(GlobalVariables.gameTypeResources[position].price + "$");

	        	// Affordability is checked only while the page is built; a disabled, greyed button
	        	// marks a ticket the player cannot pay for yet.
	        	if (StatusData.getMoney() < GlobalVariables.gameTypeResources[position].price)
	            {
	        		unlockButton.setEnabled(false);
	        		unlockButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
	            }
	        	addView(unlockView, iParams);
	        }
    	}
    	
    	@Override
    	protected void onLayout(boolean changed, int l, int t, int r, int b)
    	{
    		super.onLayout(changed, l, t, r, b);
	        // onTouchEvent compares touch points, in this layout's coordinates, against these
	        // rectangles, so they are taken once the children are laid out; the button's is moved
	        // out of the overlay's coordinates.
	        if (unlockView != null)
	        	unlockRect = new Rect(unlockButton.getLeft() + unlockView.getLeft(), unlockButton.getTop() + unlockView.getTop(), unlockButton.getRight() + unlockView.getLeft(), unlockButton.getBottom() + unlockView.getTop());
	        infoRect = new Rect(info.getLeft(), info.getTop(), info.getRight(), info.getBottom());
	        itemRect = new Rect(gameTypeImage.getLeft(), gameTypeImage.getTop(), gameTypeImage.getRight(), gameTypeImage.getBottom());
    	}
    	
    	/**
    	 * Routes a touch by position. While the unlock overlay is shown, only the unlock button
    	 * gets it; otherwise the info rectangle wins over the image where they overlap. The event
    	 * is always consumed.
    	 */
    	public boolean onTouchEvent(MotionEvent event)
    	{    	    
    	    int actX = (int)event.getX();
    	    int actY = (int)event.getY();
    	    if (unlockView != null && unlockView.isShown())
    	    {
    	    	if (unlockRect != null && unlockRect.contains(actX, actY))
    	    		unlockButton.onTouchEvent(event);
    	    }
    	    else if (infoRect != null && infoRect.contains(actX, actY)) info.onTouchEvent(event);
    	    else if (itemRect != null && itemRect.contains(actX, actY)) gameTypeImage.onTouchEvent(event);
    	    
    	    return true;
    	}
    }
    
    /**
     * Info icon on each page; a tap on the selected page's icon fills flipLayout for that ticket
     * and starts the opening flip.
     */
    public class InfoImage extends ImageView
    {
    	private int ticketId = 0;
    	private int mPosition;

    	public InfoImage(Context context)
    	{
    		super(context);
    	}
    	
    	public InfoImage(Context context, AttributeSet attrs)
    	{
    		super(context, attrs);
    	}
    	
    	public InfoImage(Context context, AttributeSet attrs, int defStyle)
    	{
    		super(context, attrs, defStyle);
    	}
    	
    	public void setTicketId(int ticketId)
    	{
    		this.ticketId = ticketId;
    	}
    	
    	public void setPosition(int position)
    	{
    		this.mPosition = position;
    	}
    	
    	public boolean onTouchEvent(MotionEvent event)
    	{    	    
    	    switch (event.getAction())
    	    {
    	    	// Custom tap action set by GameTypeGallery
    	    	case 64 :
    	    		// Acts only for the page currently selected in the gallery, so an icon on any
    	    		// other page does nothing.
    	    		if (gallery.getSelectedItemPosition() == mPosition)
    	    		{
    	    			TreeMap<String, String> infoMap = new TreeMap<String, String>();
    	    			infoMap.put("TicketID", String.valueOf(ticketId));
    	    			FlurryAgent.logEvent("SCRATCH_OFF_INFO", infoMap, true);
    	    			// The panel is filled before the rotation starts, so it holds this
    	    			// ticket's data when it turns in.
    	    			flipLayout.gtil.init(GameTypeActivity.this, mPosition);
    	    			flipLayout.buildInfo(GameTypeActivity.this, ticketId);
    	    			// Rotates 0 to -90, the opposite direction to the return path's 0 to 90.
    	    			applyRotation(mPosition, 0, -90);
    	    		}
    	    		break;
    	    }
    	    
    	    return true;
    	}
    }
    
    /**
     * Buy button on the unlock overlay; it pays the ticket price from the stored money and reports
     * the unlock through its listener.
     */
    public class UnlockButton extends Button
    {
    	private int mTicketId;
    	private OnUnlockClicked unlockListener;
    	
    	public UnlockButton(Context context)
    	{
    		super(context);
    		init();
    	}
    	
    	public UnlockButton(Context context, AttributeSet attrs)
    	{
    		super(context, attrs);
    		init();
    	}
    	
    	public UnlockButton(Context context, AttributeSet attrs, int defStyle)
    	{
    		super(context, attrs, defStyle);
    		init();
    	}
    	
    	private void setTicketId(int ticketId)
    	{
    		mTicketId = ticketId;
    	}
    	
		public void setOnUnlockClickedListener(OnUnlockClicked listener)
    	{
    		this.unlockListener = listener;
    	}
    	
    	/**
    	 * Styling shared by every constructor: button background, text color, shadow and 24 dp
    	 * text.
    	 */
    	private void init()
    	{
    		setBackgroundResource(R.drawable.button);
    		setTextColor(getResources().getColor(R.color.textcolor));
    		setShadowLayer(1f, 0.1f, 1.0f, getResources().getColor(R.color.textshadow));
    		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
    	}
    	
    	public boolean onTouchEvent(MotionEvent event)
    	{
    		switch (event.getAction())
    		{
    			// Custom tap action set by GameTypeGallery
    			case 64 :
    			{
    				// Money is checked again when the tap arrives; if it falls short, nothing is
    				// charged or unlocked.
    				if (StatusData.getMoney() >= GlobalVariables.GameTypeItem.getPriceById(mTicketId))
    				{
    					// Charges first, then records the unlock, then notifies the page so it
    					// hides the overlay; the listener must already be set by then.
    					StatusData.decreaseMoney(GlobalVariables.GameTypeItem.getPriceById(mTicketId));
    					GlobalVariables.GameTypeItem.setUnlockById(mTicketId);
    					unlockListener.onUnlockClicked();
    				}
    				break;
    			}    			
    		}
    		return true;
    	}
    }
    
	/**
	 * Callback from UnlockButton to its page after a successful purchase.
	 */
	public interface OnUnlockClicked
	{
		public void onUnlockClicked();
	}
}
