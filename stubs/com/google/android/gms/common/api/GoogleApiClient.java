package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services' client: no service to reach; it keeps its APIs and connected state. */
public class GoogleApiClient {

	public final List<Api> apis;
	private boolean connected;

	private GoogleApiClient(List<Api> apis) {
		this.apis = apis;
	}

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
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(apis);
		}
	}
}
