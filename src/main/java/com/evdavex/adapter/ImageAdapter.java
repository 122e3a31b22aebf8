/*
 * Base list adapter that keeps the context, item list, a layout inflater and the shared Universal
 * Image Loader instance, plus two prebuilt display option sets for list images. Both sets show the
 * same placeholder while loading and for an empty URI, cache in memory and on disk, and decode as
 * RGB_565. Only the rounded set adds a corner-rounding displayer.
 */
package com.evdavex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import english.bike.navi.R;

import java.util.ArrayList;

public class ImageAdapter extends ArrayAdapter {
	protected Context context;
	protected ArrayList items;
	protected LayoutInflater inflater;
	
	protected ImageLoader imageLoader;
	protected DisplayImageOptions roundedDisplayOptions;
    protected DisplayImageOptions displayOptions;
    
	public ImageAdapter(Context context, int resId, ArrayList items){
		super(context, resId, items);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		
		imageLoader = ImageLoader.getInstance();
		
    	// RoundedBitmapDisplayer(15) draws each loaded bitmap with its corners rounded to a radius
    	// of 15 pixels.
    	roundedDisplayOptions = new DisplayImageOptions.Builder()
    		.displayer(new RoundedBitmapDisplayer(15))
        	.showImageOnLoading(R.drawable.empty_photo)
        	.showImageForEmptyUri(R.drawable.empty_photo)
        	.cacheInMemory(true)
        	.cacheOnDisk(true)
        	.bitmapConfig(Bitmap.Config.RGB_565)
        	.build();
    	
    	// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
    	displayOptions = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.empty_photo)
    		.showImageForEmptyUri(R.drawable.empty_photo)
    		.cacheInMemory(true)
    		.cacheOnDisk(true)
    		.bitmapConfig(Bitmap.Config.RGB_565)
    		.build();
	}
}
