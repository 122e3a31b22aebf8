/*
 * Map view built around a supplied tile provider that passes null as the last MapView constructor
 * argument, turns on multi-touch and redraws as soon as it is constructed.
 */
package english.bike.navi.offline;

import android.content.Context;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

public class OfflineMapView extends MapView{

	public OfflineMapView(Context context, int tileSizePixels,
			ResourceProxy resourceProxy, MapTileProviderBase aTileProvider) {
		super(context, tileSizePixels, resourceProxy, aTileProvider, null);
		 initView();
	}
	
	protected void initView(){
		this.setMultiTouchControls(true);
		invalidate();
	}

}
