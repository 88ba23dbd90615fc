/*
 * Stand-in for the MoPub ad SDK (an ad service, not rebuilt).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	MISSING_AD_UNIT_ID
}
