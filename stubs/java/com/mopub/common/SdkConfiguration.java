/*
 * Stand-in for the MoPub ad SDK (an ad service, not rebuilt): the SDK's start settings.
 */
package com.mopub.common;

public class SdkConfiguration {

	final String adUnitId;

	SdkConfiguration(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public static class Builder {

		private final String adUnitId;

		public Builder(String adUnitId) {
			this.adUnitId = adUnitId;
		}

		public SdkConfiguration build() {
			return new SdkConfiguration(adUnitId);
		}
	}
}
