package org.lanvaria;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An InputStream filled on demand: a read drains the ring first, then calls the ChunkWriter, whose
 * writes go straight into the caller's array; only bytes beyond the request are kept in the ring.
 */
public class CircularBufferStream extends InputStream

  {
  private static byte STATE_NEW = 0;
  private static byte STATE_ACTIVE = 1;
  private static byte STATE_CLOSED = 2;
  protected byte [] buffer;
  protected int readPos;
  protected int writePos;
  protected int count;    //actual number of bytes in the buffer
  protected int maxSize;
  protected int increment;
  protected int threshold;
  protected int reserve;
  private InputStream source;
  private ChunkWriter chunkWriter;
  private final static int DEFAULT_SIZE = 4096;
  private byte [] singleByte = new byte [1];
  private BufferOutputStream writer;

  private int peakCapacity;

  /**
   * Values below their minimums are raised, and maxSize to at least threshold + reserve + 512;
   * with the defaults that is 750 + 750 + 512 = 2012, so 4096 is kept.
   */
  public CircularBufferStream (int maxSize, int increment, int threshold, int reserve)
    {
    if (maxSize < 1024)
      maxSize = 1024;
    if (increment < 128)
      increment = 128;
    if (threshold < 256)
      threshold = 256;
    if (reserve < 256)
      reserve = 256;
    int minSize = threshold + reserve + 512;
    if (maxSize < minSize)
      maxSize = minSize;
    this.maxSize = maxSize;
    this.increment = increment;
    this.reserve = reserve;
    buffer = new byte [maxSize];
    readPos = 0;
    writePos = 0;
    count = 0;
    peakCapacity = maxSize;
    }

  public CircularBufferStream (int maxSize)
    {
    this (maxSize < 2048 ? 2048 : maxSize, 512, 750, 750);
    }

  public CircularBufferStream ()
    {
    this (DEFAULT_SIZE, 1024, 750, 750);
    }

  /**
   * Unwraps the ring into a new array, readPos to the end first, then the wrapped part from index
   * 0. newMax must be at least count.
   */
  private void resizeBuffer (int newMax)
      {
      byte [] newBuf;
      int subCount;
      int i;

      newBuf = new byte [newMax];
      subCount = buffer.length - readPos;
      if (subCount > count)
        subCount = count;
      System.arraycopy (buffer, readPos, newBuf, 0, subCount);
      i = subCount;
      subCount = count - subCount;
      if (subCount > 0)
        System.arraycopy (buffer, 0, newBuf, i, subCount);
      buffer = newBuf;
      readPos = 0;
      writePos = count;
      if (newMax > peakCapacity)
        peakCapacity = newMax;
      }

  /**
   * The stream becomes active only once it exists and a ChunkWriter is set, so this and
   * setChunkWriter may be called in either order; earlier writes throw IOException.
   */
  public OutputStream getOutputStream ()

  //returns the OutputStream object that the user should write to.
  
  //Returns: the OutputStream we should write to

    {
    if (writer == null)
      writer = new BufferOutputStream ();
    if ((chunkWriter != null) && (writer.state == STATE_NEW))
      writer.state = STATE_ACTIVE;
    return writer;
    }


  public void setChunkWriter (ChunkWriter iw)

  // sets the ChunkWriter interface

  //Parameters:
  //  iw: the ChunkWriter interface that will be called to write

    {
    if (iw == null)
      throw new NullPointerException ("Writer is null");
    if ((writer != null) && (writer.state == STATE_NEW))
      writer.state = STATE_ACTIVE;
    this.chunkWriter = iw;
    }


  private int drainTo (byte [] b, int pos, int len) throws IOException
  
  //reads the bytes in the buffer into the indicated array, and if
  //more bytes are needed has the chunk writer write them.

  //Parameters;
  //  b: output bytes (may be null in which case they are skipped)
  //  pos: position within b
  //  len: number of bytes to read/skip total
  
  //Returns: number of bytes read or skipped

    {
    int i;
    int j;
    int toRead;
    int needed;

    //first, remove whatever we can from buffer

    toRead = count;
    if (toRead > len)
      toRead = len;
    if (toRead > 0)
      {
      i = buffer.length - readPos;
      if (i > toRead)
        i = toRead;
      if (b != null)
        {
        System.arraycopy (buffer, readPos, b, pos, i);
        pos += i;
        }
      readPos += i;
      if (readPos == buffer.length)
        readPos = 0;
      j = toRead - i;
      if (j > 0)
        {
        if (b != null)
          {
          System.arraycopy (buffer, readPos, b, pos, j);
          pos += j;
          }
        readPos += j;
        }
      count -= toRead;
      if (count == 0)
        readPos = writePos = 0;
      }

    //check for needing to call writer for additional bytes to be
    //written to this circular buffer

    len -= toRead;
    if (len > 0)
      {
      // From here chunk writes are copied directly into b at pos, and only the surplus goes to the
      // ring; with a null b they are discarded.
      writer.target = b;
      writer.targetOffset = pos;
      writer.targetRemaining = len;

      while (writer.state == STATE_ACTIVE)
        {
        // Asks for the rest of the request plus a refill up to maxSize - reserve: maxSize 4096,
        // 1000 bytes wanted, count 0 and reserve 750 give 4346.
        needed = (maxSize + writer.targetRemaining) - count - reserve;
        if (needed > threshold)
          {
          // Closing ends this loop; later drains return only what is left in the ring.
          if (chunkWriter.writeChunk (needed) != 0)
            writer.close ();    //writer has no more data
          }
        else
          break;
        }

      // shrink the buffer again if it has grown more than needed

      if ((buffer.length > maxSize) &&
          (buffer.length - count >= increment))
        {
        needed = maxSize;
        // Count rounded up to whole increments above maxSize: maxSize 4096, increment 1024, count
        // 5000 gives 5120.
        if (count > maxSize)
          needed = count + (increment - 1 - (count-1-maxSize)%increment);
        resizeBuffer (needed);
        }
      len -= writer.targetRemaining;
      }
    return toRead + len;
    }


  public int read (byte [] b, int pos, int len) throws IOException

  //drains whatever we can out of our current buffer and then has the
  //chunk writer write more data (filling the buffer in the process)
  //until we've got the number of bytes we need or the writer is
  //out of data or closed.

    {
    int n;

   //validation

    if (len < 0)
      throw new IndexOutOfBoundsException ("Negative Length Read attempted, len = " + len);
    // Touching both ends makes a null array or a range outside it throw before any state changes.
    n = b [pos];
    n = b [pos+len-1];
    if (len == 0)
      return 0;

    //common processing
      
    n = drainTo (b, pos, len);
    
    // Zero bytes means the ring is empty and the writer closed, reported as end of stream.
    if (n == 0)
      n = -1;

    return n;
    }

    public int read () throws IOException

  //returns the next byte or -1 for EOF

    {
    int i;

    i = -1;
    if (read (singleByte, 0, 1) == 1)
      i = ((int) singleByte [0]) & 0xff;
     
    return i;
    }


  public long skip (long len) throws IOException

  //tries to skip the amount given. if it can't returns either 0 or < len

  //Parameter:
  //  len: requested number of bytes to skip

  //Returns: number of bytes actually skipped

    {
    long n;

    n = 0L;
    if (len < 0)
      len = 0;
    return drainTo (null, 0, (int) len);
    }


    public int available () throws IOException

  //returns the number of bytes available to read.

  //Return: int:  current buffer count

    {
    int i;

    i = count;
    if (i < 0)
      i = buffer.length + i;
    if (i <= 0)
      i = (writer.state == STATE_ACTIVE) ? 1 : 0;
    return i;
    }

  public int getPeakCapacity ()

  //accessor for the largest capacity we've needed

  //Returns: peak needed capacity

    {
    return peakCapacity;
    }



  private class BufferOutputStream extends OutputStream implements CountTracker
    {
    private byte [] singleByte = new byte [1];
    public byte [] target;
    public int targetOffset;
    public int targetRemaining;
    public byte state = STATE_NEW;
    private int [] counter;
    private boolean increasing;
    private long count = 0;    //total bytes written to this stream

    @Override
    public void setCounter (int [] counter, boolean increasing)
      {
      int i;
      
      // Reading counter [0] makes a null or empty array fail at registration.
      i = counter [0];
      this.counter = counter;
      this.increasing = increasing;
      }

    @Override
    public long getCount ()
      {
      return count;
      }
      
    public void setTarget (byte [] t, int pos, int len)

    //the target buffer to be written directly instead of copying
    //into the buffer.

    //Parameter:
    //  t: target Buffer for read data
    //  pos: start position in target
    //  len: number of bytes in t to write from pos

      {
      target = t;
      targetOffset = pos;
      targetRemaining = len;
      }

    public void write (byte [] bytes, int off, int len) throws IOException

    //called by external writer when it wants us to consume len
    //bytes and either place them in the internal buffer or copy
    //them into the target Buffer.

    //Parameters:
    //  bytes: array of bytes to be written
    //  off: offset for writing
    //  len: number of bytes to be written from original offset

      {
      int n;
      int total;
      int newCount;
      int i;
      int j;

      //validation
    
      if (state != STATE_ACTIVE)
        throw new IOException ("Stream is not closed or IterativeWriter not set yet");
      if (len < 0)
        throw new IndexOutOfBoundsException ("Negative Length Read attempted, len = " + len);     
      n = bytes [off];
      n = bytes [off+len-1];
      

      //common processing
      
      total = len;
      // The reader's pending target is filled first so those bytes are not copied twice; a null
      // target means they are only counted.
      if (targetRemaining > 0)
        {
        n = len;
        if (targetRemaining < len)
          n = targetRemaining;
        if (target != null)
          System.arraycopy (bytes, off, target, targetOffset, n);
        targetOffset += n;
        targetRemaining -= n;
        off += n;
        len -= n;
        }
      if (len > 0)
        {
        //store the rest in the buffer, growing it by whole increments if needed
      
        newCount = CircularBufferStream.this.count + len;
        if (newCount > buffer.length)
          resizeBuffer (newCount + increment - 1 - (newCount-1-maxSize)%increment);
        i = buffer.length - writePos;
        if (i > len)
          i = len;
        System.arraycopy (bytes, off, buffer, writePos, i);
        off += i;
        writePos += i;
        if (writePos >= buffer.length)
          writePos = 0;
        j = len - i;
        if (j > 0)
          {
          System.arraycopy (bytes, off, buffer, writePos, j);
          writePos += j;
          }
        CircularBufferStream.this.count = newCount;
        }//end if len > 0

      if (total > 0)
        {
        count += total;
        if (counter != null)
          {
          if (increasing)
            counter [0] += total;
           else
            counter [0] -= total;
          }
        }
      }


    public void write (int b) throws IOException

    //called by external writer if it wants us to accept a single byte
    //either place it in the internal buffer or copy
    //it into the target Buffer.

    //Parameters:
    //  b:  byte to write

      {
      singleByte [0] = (byte) (b & 0xFF);
      write (singleByte, 0, 1);
      }


    public void close () throws IOException

      {
      state = STATE_CLOSED;
      }

    }  // end INTERNAL CLASS BufferOutputStream

  }
