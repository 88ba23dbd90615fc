/*
 * Stand-in for the remote speech SDK, known here only by its obfuscated names: the service could not be started.
 */
package org.a.b;

public class b extends Exception {

	public b(String message) {
		super(message);
	}
}
