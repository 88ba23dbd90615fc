/*
 * Stand-in for the Play licensing library (not served by any registry here): the answer a
 * licence check gives.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
