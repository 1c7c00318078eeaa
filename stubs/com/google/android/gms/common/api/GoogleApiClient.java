package com.google.android.gms.common.api;

import android.content.Context;

/** Stand-in for Google Play services' client: no service to reach; it keeps its connected state. */
public class GoogleApiClient {

	private boolean connected;

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
