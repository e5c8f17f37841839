/*
 * Static helpers with no state of their own. They move all SharedPreferences entries from one file
 * to another, decode resource bitmaps at a reduced sample size, paint a gradient background with a
 * tiled pattern, and detach drawables and child views from a view tree before it is discarded.
 * decodeSampledBitmapFromResource relies on calculateInSampleSize, and createBackground uses it to
 * load its tile.
 */
package com.melberex.lottery;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.Set;

public class GlobalMethods
{
	/**
	 * Copies every entry by its runtime type, commits the destination, then clears and commits the
	 * source, so the source is emptied only after the copy is written. A key present in both ends
	 * with the source's value.
	 */
	public static void moveSharedPreferences(SharedPreferences shpSource, SharedPreferences shpDest)
    {
    	SharedPreferences.Editor shpSourceEditor = shpSource.edit();
    	SharedPreferences.Editor shpDestEditor = shpDest.edit();
    	
        Map<String,?> keys = shpSource.getAll();
        
        for (Map.Entry<String,?> entry : keys.entrySet())
        {
        	Object value = entry.getValue();
        	String key = entry.getKey();

        	if (value instanceof Boolean) shpDestEditor.putBoolean(key, ((Boolean)value).booleanValue());
        	else if (value instanceof Float) shpDestEditor.putFloat(key, ((Float)value).floatValue());
        	else if (value instanceof Integer) shpDestEditor.putInt(key, ((Integer)value).intValue());
        	else if (value instanceof Long) shpDestEditor.putLong(key, ((Long)value).longValue());
        	else if (value instanceof String) shpDestEditor.putString(key, ((String)value));
        	else if (value instanceof Set<?>) shpDestEditor.putStringSet(key, (Set<String>)value);
        }
        
        shpDestEditor.commit();
        
        shpSourceEditor.clear();
        
        shpSourceEditor.commit();
    }
    
    /**
     * Returns 1 when the image fits both limits. Otherwise it returns the rounded ratio of the
     * shorter source side to its requested size: 1600x1200 into 400x300 is wider than tall, giving
     * round(1200/300) = 4. A very flat image can give 0, e.g. 1000x100 into 400x640 gives
     * round(0.16) = 0, which BitmapFactory treats as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
    	final int height = options.outHeight;
    	final int width = options.outWidth;
    	int inSampleSize = 1;
    
    	if (height > reqHeight || width > reqWidth)// Calculate ratios of height and width to requested height and width
    	{
    		if (width > height) inSampleSize = Math.round((float)height / reqHeight);
    		else inSampleSize = Math.round((float)width / reqWidth);
    	}
    	
    	return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight)
    {
    	// Decode bitmap with inJustDecodeBounds=true to check dimensions
    	final BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	// This first pass only fills outWidth and outHeight, without allocating pixels.
    	BitmapFactory.decodeResource(res, resId, options);
    	
    	// Calculate inSampleSize
    	options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
    	options.inJustDecodeBounds = false;
    	// Equal densities stop BitmapFactory from scaling the result again for screen density, so
    	// its size comes from sampling alone.
    	options.inDensity = options.inTargetDensity;
    	options.inPurgeable = true;
    	return BitmapFactory.decodeResource(res, resId, options);
    }
    
    public static Bitmap createBackground(Context context, int xRes, int yRes)
    {
    	return createBackground(context, xRes, yRes, false);
    }
    
    /**
     * Builds a new xRes by yRes ARGB_8888 bitmap that the caller then owns.
     */
    public static Bitmap createBackground(Context context, int xRes, int yRes, boolean isBorder)
    {
    	Bitmap overlay = Bitmap.createBitmap(xRes, yRes, Bitmap.Config.ARGB_8888);
    	Resources res = context.getResources();
    	Bitmap bPattern = decodeSampledBitmapFromResource(res, R.drawable.backpattern, xRes, yRes);
    	Canvas mCanvas = new Canvas(overlay);
    	int step = 4;
    	Paint mGradientShaper = new Paint();

        // Fill the background with a two-part vertical gradient
        mCanvas.drawColor(Color.BLACK);
        // Two gradients split at yRes/2: start to middle color on the top half, middle to end
        // color on the bottom, e.g. rows 0 to 400 and 400 to 800 for yRes 800.
        LinearGradient patternGradient = new LinearGradient(0, 0, 0, yRes / 2, 
        												res.getColor(R.color.gradientstart), 
        												res.getColor(R.color.gradientmiddle), 
        												Shader.TileMode.CLAMP);
        LinearGradient patternGradient2 = new LinearGradient(0, yRes / 2, 0, yRes, 
				res.getColor(R.color.gradientmiddle), 
				res.getColor(R.color.gradientend), 
				Shader.TileMode.CLAMP);
        mGradientShaper.setStyle(Paint.Style.FILL);
        mGradientShaper.setShader(patternGradient);
        mCanvas.drawRect(0, 0, xRes, yRes / 2, mGradientShaper);
        mGradientShaper.setShader(patternGradient2);
        mCanvas.drawRect(0, yRes / 2, xRes, yRes, mGradientShaper);

        // The pattern is drawn at every 4th pixel in both directions whatever its size, so copies
        // overlap; 480x800 means 120 x 200 = 24000 draws.
        for (int x = 0; x < xRes; x += step)
        	for (int y = 0; y < yRes; y += step)
        		mCanvas.drawBitmap(bPattern, x, y, null);
        // The tile is freed once drawn, since overlay holds its own pixels.
        bPattern.recycle();
        if (isBorder)
        {
        	mGradientShaper.setShader(null);
        	// The border is 2 dp in pixels, e.g. 4 px at a density of 2; with the shader cleared
        	// above, the four strips use the plain separator color.
        	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics());
        	
        	mGradientShaper.setColor(res.getColor(R.color.separator));
        	mCanvas.drawRect(0, 0, xRes, px, mGradientShaper);
        	mCanvas.drawRect(0, 0, px, yRes, mGradientShaper);
        	mCanvas.drawRect(xRes - px, 0, xRes, yRes, mGradientShaper);
        	mCanvas.drawRect(0, yRes - px, xRes, yRes, mGradientShaper);
        }
        
        return overlay;
    }
    
    /**
     * Walks the tree depth first: it clears each background drawable's callback, recurses into the
     * children, then detaches them. A null view returns at once.
     */
    private static void unbindDrawablesPrivate(View view)
    {
    	if (view == null) return;
        if (view.getBackground() != null) view.getBackground().setCallback(null);
        
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
                unbindDrawablesPrivate(((ViewGroup)view).getChildAt(i));
            // AdapterView subclasses such as Gallery throw UnsupportedOperationException from
            // removeAllViews; the catch lets the walk carry on past them.
            try {
            	((ViewGroup)view).removeAllViews();
            	}
            catch (UnsupportedOperationException e) {}
        }
    }
    
    public static void unbindDrawables(View view) {
    	unbindDrawablesPrivate(view);
    }
}
