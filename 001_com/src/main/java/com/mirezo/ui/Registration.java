package com.mirezo.ui;

/**
 * Holds the licence state of the running program.
 */
public class Registration {

	/** null until the registration wizard has installed a licence */
	public static Object key;
}
