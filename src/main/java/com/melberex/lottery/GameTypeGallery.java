/*
 * Gallery that passes its touches on to the selected page. Every event goes both to that page and
 * to the gallery's own scrolling, and a single tap is re-sent with action 64, which the page views
 * treat as a tap.
 */
package com.melberex.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class GameTypeGallery extends Gallery
{
	public GameTypeGallery(Context context) {
		super(context);
	}

	public GameTypeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GameTypeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// Mark the event with a custom action code so the item views treat it as a tap
		e.setAction(64);
		// The page hit-tests the tap in its own coordinates, not the gallery's.
		View page = this.getSelectedView();
		e.offsetLocation(-page.getLeft(), -page.getTop());
		page.onTouchEvent(e);
		e.offsetLocation(page.getLeft(), page.getTop());
		return super.onSingleTapUp(e);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (this.getSelectedView() != null) this.getSelectedView().onTouchEvent(ev);
        this.onTouchEvent(ev);
		// Returning false leaves normal dispatch to the children in place.
		return false;
	}
}
