/*
 * Stand-in for the remote speech SDK (a speech service, not rebuilt), known here only by its
 * obfuscated names. a(Activity) makes a client, a(b_2) sets its listener, b(String) its voice, and
 * a(String) "speaks" the text: the listener hears that speaking started and then that it finished,
 * on the main thread. No sound is made.
 */
package org.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class a_2 {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private b_2 listener;
	private String voice;
	private boolean speaking = false;

	private a_2() {
	}

	public static a_2 a(Activity activity) throws org.a.b.b {
		if (activity == null)
			throw new org.a.b.b("no activity");
		return new a_2();
	}

	public void a(b_2 listener) {
		this.listener = listener;
	}

	public void b(String voice) {
		this.voice = voice;
	}

	public void a(String text) throws org.a.b.a, org.a.b.c {
		if (speaking)
			throw new org.a.b.a("busy with voice " + voice);
		speaking = true;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.d();
			}
		});
		handler.post(new Runnable() {
			public void run() {
				speaking = false;
				if (listener != null)
					listener.a();
			}
		});
	}
}
