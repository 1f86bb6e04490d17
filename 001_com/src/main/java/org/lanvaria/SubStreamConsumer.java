package org.lanvaria;

import java.io.IOException;

/**
 * Callback that is handed values one at a time and tells the caller whether
 * to go on.
 */
public interface SubStreamConsumer {

	/**
	 * Continue processing bytes.
	 */
	public static final int CONTINUE = 0;

	/**
	 * Stop processing bytes.
	 */
	public static final int STOP = 1;

	/**
	 * @return {@link #CONTINUE} or {@link #STOP}
	 */
	public int consume(int b) throws IOException;

}
