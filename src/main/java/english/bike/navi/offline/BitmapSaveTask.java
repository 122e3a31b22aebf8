package english.bike.navi.offline;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.mapsforge.map.android.graphics.AndroidBitmap;

class BitmapSaveTask extends AsyncTask<Object, Integer, Boolean> {
	final OfflineTileProvider tileSource;
	
	BitmapSaveTask(OfflineTileProvider tileProvider){
		super();
		tileSource=tileProvider;
	}

	/**
	 * Runs on a background thread; the result reaches onSaved on the UI thread.
	 */
	@Override
	protected Boolean doInBackground(Object... params) {
		
		//first param is Bitmap
		//second param is target file path
		
	     return compressAndSave(params);
	}
	
	/**
	 * params[0] must be an AndroidBitmap and params[1] the target path as a String; other types
	 * throw, which the catch below logs. The result is false when nothing or only part was saved.
	 */
	protected Boolean compressAndSave(Object... params) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		 
		try {
	 
			((AndroidBitmap)params[0]).compress(stream);
	 
		    byte[] byteArray = stream.toByteArray();
	        File file=new File((String) params[1]);
	        // An existing file at this path is overwritten.
	        FileOutputStream fos=new FileOutputStream(file);
	        fos.write(byteArray);
	        fos.flush();
	        fos.close();
	 
		} catch (Throwable e) {
			
			e.printStackTrace(); 
			return false;
		}
		return true;
		
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onSaved(result);
	}
	
	/**
	 * Empty hook for subclasses, called on the UI thread after saving.
	 */
	protected void onSaved(Boolean result) {
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}
	
	/**
	 * Passes progress updates on to the base implementation.
	 */
	protected void reportProgress(Integer... values) {
		super.onProgressUpdate(values);
	}
}
