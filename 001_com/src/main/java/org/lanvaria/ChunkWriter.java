package org.lanvaria;

import java.io.IOException;

public interface ChunkWriter

  {

  /**
   * Called from CircularBufferStream read and skip, only while its output stream is active.
   */
  public int writeChunk (int len) throws IOException;

  //asked to write about len bytes to the buffer's output stream; a non-zero
  //return value means there is no more data to write.


  }
