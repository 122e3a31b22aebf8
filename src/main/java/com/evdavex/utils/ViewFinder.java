/*
 * Finds child views by id and memoizes each result in a SparseArray stored as the root view's tag,
 * so repeated lookups skip findViewById.
 */
package com.evdavex.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

	public static View findViewCached(View root, int id) {
		// Child views are cached in the root view's tag
		SparseArray<View> cachedViews = (SparseArray<View>) root.getTag();
		// The first lookup on a root replaces any tag it already had with the cache.
		if (cachedViews == null) {
	    	cachedViews = new SparseArray<>();
	    	root.setTag(cachedViews);
		}
	    	
		View result = cachedViews.get(id);
		// An id that is not found caches null, so it is searched again on every call.
		if (result == null) {
			result = root.findViewById(id);
			cachedViews.put(id, result);
		}
		return result;
	}
}
