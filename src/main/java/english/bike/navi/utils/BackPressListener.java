/*
 * One-method hook through which a screen takes over the back key.
 */
package english.bike.navi.utils;

/** A screen of MainActivity that handles the back key itself. */
public interface BackPressListener {
	void onPBNBackPressed();
}
