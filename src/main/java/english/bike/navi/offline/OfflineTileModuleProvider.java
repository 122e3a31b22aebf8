/*
 * Wires OfflineTileProvider into osmdroid's tile pipeline as a file-storage module. Each loader
 * the base class runs is an OfflineTileLoader whose loadTile hands the requested tile to the
 * shared provider's getTileDrawable. Zoom limits come from that provider, and the module reports
 * that it uses no data connection. setTileSource ignores its argument, so the provider given at
 * construction stays the only source.
 */
package english.bike.navi.offline;

import android.graphics.drawable.Drawable;

import java.io.File;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileFileStorageProviderBase;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * The osmdroid tile module that loads the offline map's tiles from its OfflineTileProvider on
 * loader threads.
 */
public class OfflineTileModuleProvider extends MapTileFileStorageProviderBase {
	final OfflineTileProvider tileProvider;

	public OfflineTileModuleProvider(IRegisterReceiver receiverRegistrar, File file,
			OfflineTileProvider tileProvider) {
		// Thread count and queue limit are the base class's filesystem defaults.
		super(receiverRegistrar, NUMBER_OF_TILE_FILESYSTEM_THREADS, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
		this.tileProvider = tileProvider;
	}

	@Override
	protected String getName() {
		return "Offline Tile Provider";
	}

	@Override
	protected String getThreadGroupName() {
		return "offline";
	}

	@Override
	protected Runnable getTileLoader() {
		return new OfflineTileLoader(this);
	}

	@Override
	public boolean getUsesDataConnection() {
		return false;
	}

	@Override
	public int getMinimumZoomLevel() {
		return tileProvider.getMinimumZoomLevel();
	}

	@Override
	public int getMaximumZoomLevel() {
		return tileProvider.getMaximumZoomLevel();
	}

	/**
	 * The tiles always come from the map file, so another source is not taken.
	 */
	@Override
	public void setTileSource(ITileSource tileSource) {
	}

	/**
	 * TileLoader is an inner class, so "provider.super()" binds each loader to its provider instance.
	 */
	class OfflineTileLoader extends  MapTileModuleProviderBase.TileLoader{
	final OfflineTileModuleProvider provider;
		OfflineTileLoader(OfflineTileModuleProvider provider){
			 provider.super(); 
			 this.provider=provider;}
	

		@Override
		public Drawable loadTile(MapTileRequestState pTileState) {
		
			// getTileDrawable is synchronized, so all loader threads render one tile at a time; a
			// null result means the tile could not be rendered.
			return provider.tileProvider.getTileDrawable(pTileState.getMapTile());
		}

	}
}
