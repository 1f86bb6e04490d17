package com.valtanor.bgallery;

import com.mirezo.ui.NamedColor;

import java.awt.Color;

/**
 * Receives the progress of a long running job (repair, import, site generation, publishing)
 */
public interface ProgressMonitor2
{
	public static final NamedColor INFO		= new NamedColor("INFO: ", new Color(0x00, 0x00, 0xC0));
	public static final NamedColor WARNING	= new NamedColor("WARNING: ", new Color(0xFF, 0x80, 0x00));
	public static final NamedColor ERROR	= new NamedColor("ERROR: ", Color.RED);

	/** adds a message to the job's log */
	public void log(NamedColor level, String message);

	/** sets the number of steps of the job */
	public void setMaximum(int maximum);

	/** sets the number of steps done */
	public void setProgress(int value);

	/** one more step done */
	public void advance();

	/** the job starts: resets the progress and starts the timer */
	public void start();

	/** the job is over: reports the elapsed time */
	public void finish();

	/** shows what the job is doing now */
	public void setStatus(String status);
}
