/*
 * Stands in for JAI's com.sun.media.jai.codec.SeekableStream (Java Advanced Imaging, which no registry
 * serves): an input stream that JAI.create("stream", ...) decodes.
 */
package com.sun.media.jai.codec;

import java.io.InputStream;

public abstract class SeekableStream extends InputStream {
}
