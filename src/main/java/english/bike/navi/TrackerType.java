/*
 * Tracker kinds used as keys for the application's cached analytics trackers.
 */
package english.bike.navi;

public enum TrackerType {
	APP_TRACKER,
	GLOBAL_TRACKER,
	ECOMMERCE_TRACKER
}
