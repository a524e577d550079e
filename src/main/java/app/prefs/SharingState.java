/*
 * A single volatile flag that the app-sharing code shares across threads.
 */
package app.prefs;

public final class SharingState {
	// true while no share of the app is being prepared
	public static volatile boolean sharingDone = true;
}
