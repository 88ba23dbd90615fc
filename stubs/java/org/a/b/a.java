/*
 * Stand-in for the remote speech SDK, known here only by its obfuscated names: the service is still speaking.
 */
package org.a.b;

public class a extends Exception {

	public a(String message) {
		super(message);
	}
}
