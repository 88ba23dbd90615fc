/*
 * Stand-in for the Play licensing library (not served by any registry here): what stores the
 * policy's data.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
}
