/*
 * Supplies osmdroid with tiles for one mapsforge map file. getTileDrawable first looks for a PNG
 * in the cache folder; otherwise it renders the tile with the DatabaseRenderer and the theme
 * loaded at construction, hands the bitmap to BitmapSaveTask to be saved and returns it as a
 * drawable. The renderer, theme and display model are shared by all calls, and the synchronized
 * method runs one call at a time.
 */
package english.bike.navi.offline;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.renderer.DatabaseRenderer;
import org.mapsforge.map.layer.renderer.RendererJob;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

/**
 * The offline map's tile source: mapsforge renders each tile from the map file once, and the PNG
 * kept in the cache folder serves it after that. AndroidGraphicFactory must exist beforehand.
 */
public class OfflineTileProvider extends BitmapTileSourceBase {
	private final Context context;
	private final MapFile mapFile;
	private final DisplayModel displayModel = new DisplayModel();
	private final RenderThemeFuture themeFuture;
	private final DatabaseRenderer renderer;
	private final File cacheFolder;

	/**
	 * A null theme renders with mapsforge's default theme.
	 */
	public OfflineTileProvider(int minZoom, int maxZoom, int tileSize, String mapFilePath,
			XmlRenderTheme theme, Context context) {
		super("mapsforge", ResourceProxy.string.offline_mode, minZoom, maxZoom, tileSize, ".png");
		this.context = context;
		this.mapFile = new MapFile(new File(mapFilePath));
		// Makes mapsforge render at the same tile size osmdroid was given, so rendered tiles fit
		// osmdroid's grid.
		displayModel.setFixedTileSize(tileSize);
		renderer = new DatabaseRenderer(this.mapFile, AndroidGraphicFactory.INSTANCE,
				new InMemoryTileCache(2), null, true, false, null);
		themeFuture = new RenderThemeFuture(AndroidGraphicFactory.INSTANCE,
				theme != null ? theme : InternalRenderTheme.DEFAULT, displayModel);
		// Loads the theme on the calling thread, so it is ready before the first render.
		themeFuture.run();
		// One cache subfolder per map file name; for example, city.map caches under tiles/city.map
		// in the app's cache directory.
		cacheFolder = new File(context.getCacheDir(), "tiles/" + new File(mapFilePath).getName());
	}

	/**
	 * Returns null where the tile cannot be rendered.
	 */
	public synchronized Drawable getTileDrawable(MapTile tile) {
		File file = new File(cacheFolder, getTileRelativeFilenameString(tile));
		// A file that exists but yields no drawable falls through to rendering again.
		Drawable cached = file.exists() ? getDrawable(file.getPath()) : null;
		if (cached != null) {
			return cached;
		}
		TileBitmap bitmap = renderer.executeJob(new RendererJob(new Tile(tile.getX(), tile.getY(),
				(byte) tile.getZoomLevel(), getTileSizePixels()), mapFile, themeFuture, displayModel, 1f, false, false));
		if (bitmap == null) {
			return null;
		}
		// Creates the folders of the tile's relative path before the save task writes the PNG.
		file.getParentFile().mkdirs();
		new BitmapSaveTask(this).execute(bitmap, file.getPath());
		return new BitmapDrawable(context.getResources(), AndroidGraphicFactory.getBitmap(bitmap));
	}
}
