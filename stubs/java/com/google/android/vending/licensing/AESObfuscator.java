/*
 * Stand-in for the Play licensing library (not served by any registry here). Stores nothing: the
 * licence server stand-in always refuses, so there is no answer to keep.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
