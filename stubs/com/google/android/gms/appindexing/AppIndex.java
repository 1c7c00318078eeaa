/*
 * start and end return false for a disconnected client, and true after logging otherwise.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google app indexing: nothing is sent; actions on a connected client are logged. */
public class AppIndex {

	public static final Api API = new Api();
	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	public static class AppIndexApi {

		public boolean start(GoogleApiClient client, Action action) {
			return record(client, "start", action);
		}

		public boolean end(GoogleApiClient client, Action action) {
			return record(client, "end", action);
		}

		private boolean record(GoogleApiClient client, String what, Action action) {
			if (!client.isConnected()) return false;
			Log.d("AppIndex", what + " " + action.type + " " + action.title + " " + action.appUri);
			return true;
		}
	}
}
