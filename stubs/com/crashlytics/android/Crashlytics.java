/*
 * Stand-in for the crash-reporting kit the app starts, Crashlytics; it holds nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
