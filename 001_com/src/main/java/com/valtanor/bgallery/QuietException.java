package com.valtanor.bgallery;

/**
 * Exception that reports a fixed message and prints no stack trace
 */
public class QuietException extends Exception
{
	
	/**
	 * Default no-arg constructor
	 */
	public QuietException()
	{
		super();
	}
	
	/**
	 * Ignores any detail; every instance reports the same constant.
	 */
	public String getMessage()
	{
		return GalleryActions.PACKED_TEXT_THREE;
	}
	
	// Deliberately prints nothing
	public void printStackTrace()
	{
	}
}
