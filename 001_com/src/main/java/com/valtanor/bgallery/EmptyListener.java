/*
 * Does nothing on every progress callback, so code that requires a ProgressMonitor2 can run with
 * no progress display at all.
 */
package com.valtanor.bgallery;

import com.mirezo.ui.NamedColor;

public class EmptyListener implements ProgressMonitor2 {

  public void notifyMessage(String message) {}
  @Override public void setMaximum(int index) {}
  @Override public void setProgress(int percent) {}
  @Override public void log(NamedColor color, String message) {}
  @Override public void setStatus(String title) {}
  @Override public void start() {}
  @Override public void finish() {}
  @Override public void advance() {}

}
