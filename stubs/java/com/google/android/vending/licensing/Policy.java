/*
 * Stand-in for the Play licensing library (not served by any registry here): a licence policy.
 */
package com.google.android.vending.licensing;

public interface Policy {

	int NOT_LICENSED = 0x0231;
}
