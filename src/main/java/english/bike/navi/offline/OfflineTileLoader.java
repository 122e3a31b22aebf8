package english.bike.navi.offline;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

/**
 * TileLoader is an inner class, so "e.super()" binds each loader to its provider instance.
 */
class OfflineTileLoader extends  MapTileModuleProviderBase.TileLoader{
final OfflineTileModuleProvider provider;
	OfflineTileLoader(OfflineTileModuleProvider e){
		 e.super(); 
		 provider=e;}
	

	@Override
	public Drawable loadTile(MapTileRequestState pTileState) {
		
		return provider.tileProvider.getTileDrawable(pTileState.getMapTile());
	}

}
