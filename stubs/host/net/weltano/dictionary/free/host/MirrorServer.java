/*
 * Stand-in for the dictionary's download mirrors and info host (the maker's servers, which can't
 * be had here). It serves the files under stubs/mirror as the app's URLs ask for them
 * (<appfolder>/<appid>/dictshortinfo.xml, <appfolder>/<appid>/<dbversion>/dict.db.zip), answers
 * "Range: bytes=N-" with 206 and the rest of the file, and 404 for what it lacks. routeHttpsHere
 * sends every https URL of this JVM to it on 127.0.0.1; the system property
 * "mirror.port.<host>" sends one host elsewhere.
 */
package net.weltano.dictionary.free.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MirrorServer {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	/**
	 * Starts the mirror on a free port of 127.0.0.1 serving root, once per JVM, and routes https
	 * there. Returns the port. The system property "mirror.chunkDelayMs" makes it a slow line: a
	 * pause between two 1 KiB pieces of a body.
	 */
	public static synchronized int start(File root) throws IOException {
		// A second call ignores root and returns the first port. URL.setURLStreamHandlerFactory
		// may be set only once per JVM and throws an Error when called again.
		String running = System.getProperty("mirror.port");
		if (running != null)
			return Integer.parseInt(running);
		int port = listen(root);
		System.setProperty("mirror.port", Integer.toString(port));
		URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				String to = System.getProperty("mirror.port." + url.getHost(), System.getProperty("mirror.port"));
				return new URL("http", "127.0.0.1", Integer.parseInt(to), url.getFile()).openConnection();
			}
		} : null);
		return port;
	}

	/** Serves root on a free port of 127.0.0.1 without routing anything there. Returns the port. */
	public static int listen(File root) throws IOException {
		final File base = root.getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> serve(base, exchange));
		server.start();
		return server.getAddress().getPort();
	}

	private static void serve(File base, HttpExchange exchange) throws IOException {
		File file = new File(base, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = file.length();
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		int status = 200;
		if (m != null && m.matches()) {
			from = Math.min(Long.parseLong(m.group(1)), length);
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		exchange.sendResponseHeaders(status, length - from == 0 ? -1 : length - from);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[1024];
			int count;
			boolean first = true;
			while ((count = in.read(buffer)) > 0) {
				long delay = Long.getLong("mirror.chunkDelayMs", 0);
				if (!first && delay > 0)
					sleep(delay);
				first = false;
				out.write(buffer, 0, count);
				out.flush();
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
