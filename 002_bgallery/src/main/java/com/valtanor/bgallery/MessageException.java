package com.valtanor.bgallery;

/**
 * Reports the fixed EXCEPTION_MESSAGE text regardless of how it is constructed.
 */
public class MessageException extends Exception{

	@Override
	public String getMessage() {
		return ActionKeys.EXCEPTION_MESSAGE;
	}

	/*
	 * Prints nothing; no stack trace is written for this exception.
	 */
	@Override
	public void printStackTrace() {
		// do nothing
	}
}
