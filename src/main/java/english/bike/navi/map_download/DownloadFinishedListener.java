package english.bike.navi.map_download;

/**
 * A listener that gets notified when the download has completed
 *
 */
public interface DownloadFinishedListener {
	/**
	 * will be called when the download has finished
	 */
	void onDownloadFinished();
}
