package english.bike.navi.utils;

/** A failure of the app's own navigation code; the splash's crash handler reports these. */
public class NavigationException extends RuntimeException {
}
