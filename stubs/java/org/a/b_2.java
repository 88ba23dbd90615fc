/*
 * Stand-in for the remote speech SDK, known here only by its obfuscated names: what it tells
 * its caller. d: speaking started; a(): speaking finished; a(Exception): it failed; b, c: it was
 * stopped.
 */
package org.a;

public interface b_2 {

	void a();

	void a(Exception e);

	void b();

	void c();

	void d();
}
