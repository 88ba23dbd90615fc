/*
 * Stand-in for the remote speech SDK, known here only by its obfuscated names: the service could not be reached.
 */
package org.a.b;

public class c extends Exception {

	public c(String message) {
		super(message);
	}
}
