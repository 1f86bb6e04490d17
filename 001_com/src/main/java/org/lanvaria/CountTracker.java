package org.lanvaria;

public interface CountTracker

  {

  /**
   * Implementations read counter [0] at once, so a null or empty array fails here.
   */
  public void setCounter (int [] counter, boolean increasing);
  //registers counter [0], which is then increased (or decreased) by the
  //number of bytes passing through this stream.

  public long getCount ();
  //returns the number of bytes that have passed through this stream
  
  }
