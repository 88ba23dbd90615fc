/*
 * Stand-in for the Play licensing library (not served by any registry here). The policy that
 * follows the licence server's answer.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
