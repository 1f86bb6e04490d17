package com.valtanor.bgallery;

import com.mirezo.ui.NamedColor;

public class EmptyListener implements ProgressMonitor2 {

  public void notifyMessage(String message) {}
  @Override public void onIndexChanged(int index) {}
  @Override public void onProgress(int percent) {}
  @Override public void onResult(NamedColor color, String message) {}
  @Override public void onTitleChanged(String title) {}
  @Override public void onSelectionChanged() {}
  @Override public void onRefresh() {}
  @Override public void onCancel() {}

}
