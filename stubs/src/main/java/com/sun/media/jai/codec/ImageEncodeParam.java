/*
 * Stands in for JAI's com.sun.media.jai.codec.ImageEncodeParam (Java Advanced Imaging, which no registry
 * serves): settings handed to ImageCodec.createImageEncoder.
 */
package com.sun.media.jai.codec;

public interface ImageEncodeParam {
}
