/*
 * Unit of work that ProgressPage runs on a background thread.
 */
package com.valtanor.ui.progress;

public interface ProgressTask
{
	public abstract void execute();
}
