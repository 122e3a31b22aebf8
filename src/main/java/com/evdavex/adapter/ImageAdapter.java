package com.evdavex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.b.a.a.b_2;
import com.b.a.a.c_2;
import com.b.a.a.d_2;
import com.evdavex.PlusResources;

import java.util.ArrayList;

/**
 * ArrayAdapter that also holds an inflater, an image loader and two sets of display options for
 * its subclasses.
 */
public class ImageAdapter extends ArrayAdapter {
	protected Context context;
	protected ArrayList items;
	protected LayoutInflater inflater;
	
	protected d_2 imageLoader;
	protected b_2 roundedDisplayOptions;
    protected b_2 displayOptions;
    
	public ImageAdapter(Context context, int resId, ArrayList items){
		super(context, resId, items);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// This is the same list handed to super, so changes made through items are seen by the
		// adapter.
		this.items = items;
		
		imageLoader = d_2.a();
		
    	// Both option sets use the same placeholder for both calls and the same flags. Only this
    	// one has the extra first call with 15.
    	roundedDisplayOptions = new c_2()
    		.a(new com.b.a.a.b.b_2(15))
        	.a(PlusResources.empty_photo)
        	.b(PlusResources.empty_photo)
        	.a(true)
        	.b(true)
        	.a(Bitmap.Config.RGB_565)
        	.a();
    	
    	displayOptions = new c_2()
    		.a(PlusResources.empty_photo)
    		.b(PlusResources.empty_photo)
    		.a(true)
    		.b(true)
    		.a(Bitmap.Config.RGB_565)
    		.a();
	}
}
