/*
 * Stands in for JAI's com.sun.media.jai.codec.JPEGEncodeParam (Java Advanced Imaging, which no registry
 * serves): the quality of the JPEG encoder of ImageCodec.
 */
package com.sun.media.jai.codec;

public class JPEGEncodeParam implements ImageEncodeParam {

	/** 0..1; JAI's default is 0.75. */
	float quality = 0.75f;

	public JPEGEncodeParam() {
	}

	public void setQuality(float quality) {
		this.quality = quality;
	}
}
