package net.weltano.dictionary.free;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Turns a descrblob value into the description text: the blob is gzip-compressed UTF-8.
 */
public class PayloadDecoder {

	/**
	 * Returns "" for a null blob or one that is not gzip data.
	 */
	public String decode(byte[] blob) {
		if (blob == null)
			return "";
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(blob));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at the end of the stream; it returns 0 only for an empty buffer,
			// which this never passes.
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			in.close();
			// Decoding once the whole stream is read keeps UTF-8 characters whole when a buffer
			// read splits them.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

}
