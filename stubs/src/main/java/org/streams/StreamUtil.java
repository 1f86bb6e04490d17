/*
 * Stands in for the outside stream library's org.streams.StreamUtil (used by org.lanvaria.SplitInputStream),
 * which no registry serves: reads and skips that keep going until they have what was asked or reach the end.
 */
package org.streams;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Reads until at least min bytes are in b (never more than max) or the stream ends.
	 *
	 * @return the number of bytes read; less than min only at the end of the stream
	 */
	public static int readAtLeast(InputStream in, byte[] b, int off, int min, int max) throws IOException {
		int total = 0;
		while (total < min) {
			int got = in.read(b, off + total, max - total);
			if (got < 0) {
				break;
			}
			total += got;
		}
		return total;
	}

	/**
	 * Skips n bytes, reading them where skip() makes no progress.
	 *
	 * @return the number of bytes skipped; less than n only at the end of the stream
	 */
	public static long skipFully(InputStream in, long n) throws IOException {
		long total = 0;
		while (total < n) {
			long got = in.skip(n - total);
			if (got <= 0) {
				if (in.read() < 0) {
					break;
				}
				got = 1;
			}
			total += got;
		}
		return total;
	}
}
