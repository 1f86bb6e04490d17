/*
 * Declares the single call that details panels use to write back pending edits.
 */
package com.valtanor.bgallery.details;

public interface Committable {
  public abstract void commit();
}
