package org.lanvaria;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * subPositions holds offsets into buffer: slot 0 is the main stream, slot i the substream with
 * index i, kept at i - 1 in subIds, consumers and subStreams. limit ends the loaded data; each
 * resize or compaction shifts all of them together.
 */
public class SplitInputStream extends FilterInputStream

//This class provides the ability to feed a stream of bytes to multiple independent
//eaters of data, each of which can read a different amount (not nec. the same) at
//any time.

  {
  private byte [] buffer;
  private final static int DEFAULT_BUFFER_SIZE = 5*1024;
  private final static int DEFAULT_BLOCK_SIZE = 1024;
  private byte [] singleByte = new byte[1];
  private int capacity;
  private int blockSize;
  private int limit;
  private int activeEnd;
  private boolean eof;
  private int [] subPositions;
  private int [] subIds;
  private SubStreamConsumer [] consumers;
  private SubStream [] subStreams;
  private byte [] outBuffer;
  private int outOffset;
  private int outRemaining;
  private int currentId;
  private int idCounter;
  private int peakSize;
  private int highWater;
  private boolean skipping = false;

  private int copyBuffered (int subStreamIndex, byte [] buf, int offset, int len)

  //help function, called internally only, that copies a subStream's requested
  //bytes that are already in the buffer (and adjusts its internal pointer)
  //providing that the bytes are actually in the buffer. not changing the stream
  //if not or if there are no bytes requested.

  //Parameters:
  //  subStreamIndex: index in subPositions [] of the indicated subStream
  //  buf: user's requested destination buffer array (may be null to skip)
  //  offset: parameter for array
  //  len: parameter for array   (number of bytes requested)
  //
  //Returns: number of bytes actually copied (0 if none)

    {
    int lim = limit - subPositions [subStreamIndex];
    if (lim > len)
      lim = len;
    if (lim > 0)
      {
      if (buf != null)
        System.arraycopy (buffer, subPositions [subStreamIndex], buf, offset, lim);
      subPositions [subStreamIndex] += lim;
      }
     else
      lim = 0;
    return lim;
    }


  /**
   * Drops everything before the lowest position; if every position is at or past limit, all loaded
   * data goes and minpos becomes limit. newSize must hold what remains.
   */
  private void resizeBuffer (int newSize)

  //helper function called internally that resizes the internal buffer
  //(either larger or smaller as requested), drops the data that no subStream
  //needs any more and updates all internal pointers and indices. does NOT do
  //any truncation or other sanity checking itself

  //Parameter:
  //  newSize: new total size of the buffer

    {
    byte [] newbuff;
    int minpos;
    int l;
    int i;

    minpos = findMinPosition(null);
    newbuff = new byte [newSize];
    l = limit - minpos;
    if (l > 0)
      System.arraycopy (buffer, minpos, newbuff, 0, l);
     else
      minpos = limit;
    buffer = newbuff;
    for (i=0; i<subPositions.length; i++)
      subPositions [i] -= minpos;
    limit -= minpos;
    activeEnd -= minpos;
    if (newSize > peakSize)
      peakSize = newSize;
    }


  /**
   * Rule kept throughout: while outRemaining > 0 the next input byte belongs at outBuffer
   * [outOffset], so every read or skip of the input also advances outOffset and outRemaining.
   */
  private int readInto (int subStreamIndex, byte [] b, int offset, int len) throws IOException

  //helper function called internally only, that reads the bytes a subStream requested
  //from the input stream. Data that other subStreams will still need goes into the
  //buffer; when keeping it would only grow the buffer, it is read directly into the
  //main stream's pending output buffer and/or into b instead. Sets eof when the input
  //stream runs out.

  //Parameters:
  //  subStreamIndex: index in subPositions [] of the subStream that requested data
  //  b: user's buffer for destination data. if not null, we'll also copy new data here
  //  offset: offset within that buffer
  //  len:  number of bytes requested

  //Returns: number of bytes actually read (or skipped)

    {
    int n;
    int avail;
    int destPos;
    int position;
    int gap;
    int needed;
    int total;
    int end;
    int direct;
    int remaining;
    int toStream;
    int got;
    int shift;
    int wanted;
    int maxRead;
    int toCopy;
    int j;

    //first, see if we can satisfy the request out of data already
    //loaded into the buffer

    n = copyBuffered (subStreamIndex, b, offset, len);
    avail = len - n;               //number of bytes remaining requested
    destPos = offset + n;          //position to read data to (if a user buffer is in use)
    position = subPositions [subStreamIndex];

    if ((avail > 0) && (!eof))
      {
      // position is at or past limit here, since otherwise copyBuffered would have served the
      // request.
      gap = position - limit;                  //bytes between loaded data and our position
      needed = avail + gap;                    //bytes beyond limit this request reaches
      total = needed + (limit - activeEnd);    //buffer size if all data from activeEnd were kept
      // Only bytes below activeEnd are needed by no other stream, so only those may be passed
      // without buffering.
      if (activeEnd < position)
        gap = activeEnd - limit;

      //if keeping the data up to activeEnd would grow the buffer, read that
      //part directly into the output buffers instead of into the buffer

      if ((activeEnd > limit) && (needed > capacity) &&
          ((total <= capacity) ||
           ((total - capacity - 1) / blockSize < (needed - capacity - 1) / blockSize)))
        {
        // Bytes up to activeEnd come straight from the input, only when buffering would exceed
        // capacity and this saves a block: capacity 5120, blockSize 1024, needed 7000, total 6000
        // give block 0 against 1.
        end = position + avail;
        if (end > activeEnd)
          end = activeEnd;
        direct = end - limit;
        remaining = direct;
        toStream = 0;
        if (outBuffer != null)
          {
          toStream = outRemaining;
          if (toStream > remaining)
            toStream = remaining;
          }
        // The main stream's pending output starts at limit, so it is filled first; bytes at or
        // past this substream's position are also copied to b.
        if (toStream > 0)
          {
          //main stream's pending output first
          got = org.streams.StreamUtil.readAtLeast (in, outBuffer, outOffset, toStream, toStream);
          if (got < toStream)
            eof = true;
          j = got - gap;
          if (j > 0)
            {
            if (b != null)
              System.arraycopy (outBuffer, outOffset + gap, b, destPos, j);
            gap = 0;
            destPos += j;
            avail -= j;
            }
           else
            {
            gap = -j;
            }
          remaining -= got;
          }
        if ((gap > 0) && (!eof))
          {
          got = (int) org.streams.StreamUtil.skipFully (in, gap);
          if (got < gap)
            eof = true;
          gap -= got;
          remaining -= got;
          }
        if ((remaining > 0) && (!eof))
          {
          //read the data into the user buffer if it's there, else just skip it
          if (b != null)
            got = org.streams.StreamUtil.readAtLeast (in, b, destPos, remaining, remaining);
           else
            got = (int) org.streams.StreamUtil.skipFully (in, remaining);
          if (got < remaining)
            eof = true;
          destPos += got;
          avail -= got;
          remaining -= got;
          }
        // limit moves over bytes never stored in buffer; they lie below activeEnd, where no other
        // stream is positioned.
        got = direct - remaining;          //bytes taken from the input stream
        limit += got;
        if (got > outRemaining)
          got = outRemaining;
        outOffset += got;
        outRemaining -= got;
        // Advances by the bytes delivered straight into b; skipped gap bytes lay before the
        // position.
        position += len - n - avail;       //bytes read directly into the user buffer
        }

      // With no output array, unloaded bytes before this position are skipped, not buffered;
      // during a main-stream skip they also count toward its remaining skip.
      if ((outBuffer == null) && (gap > 0) && (!eof))
        {
        got = (int) org.streams.StreamUtil.skipFully (in, gap);
        if (got < gap)
          eof = true;
        toCopy = outRemaining;
        if (toCopy > got)
          toCopy = got;
        outOffset += toCopy;
        outRemaining -= toCopy;
        limit += got;
        }

      subPositions [subStreamIndex] = position;

      //check if we have more we need to read from the file.

      if ((avail > 0) && (!eof))
        {
        //drop data no longer needed from the front of the buffer, or grow it

        shift = activeEnd;
        if (limit < activeEnd)
          shift = limit;
        // wanted runs from limit to the end of the request, including the gap other streams will
        // read from the buffer.
        wanted = avail + (position - limit);     //number of bytes we'd like to get into the buffer
        needed = wanted + (limit - shift);
        if (needed > highWater)
          highWater = needed;
        // Whole blocks above capacity: capacity 5120, blockSize 1024, needed 6000 gives 6144.
        // highWater lets read shrink back later.
        if (needed > buffer.length)
          resizeBuffer (needed + blockSize - 1 - (needed-1-capacity)%blockSize);
         else
          {
          if ((limit > shift) && (shift > 0))
            System.arraycopy (buffer, shift, buffer, 0, limit-shift);
          for (j=0; j<subPositions.length; j++)
            subPositions [j] -= shift;
          limit -= shift;
          activeEnd -= shift;
          }

        // Reads at least wanted, up to capacity if there is room; a short count is taken as end of
        // input.
        maxRead = capacity - limit;
        if (maxRead < wanted)
          maxRead = wanted;
        got = org.streams.StreamUtil.readAtLeast (in, buffer, limit, wanted, maxRead);
        if (got < wanted)
          eof = true;
        // The first newly read bytes belong to the main stream's pending output.
        toCopy = outRemaining;
        if (toCopy > got)
          toCopy = got;
        if (toCopy > 0)
          {
          if (outBuffer != null)
            System.arraycopy (buffer, limit, outBuffer, outOffset, toCopy);
          outOffset += toCopy;
          outRemaining -= toCopy;
          }
        limit += got;
        avail -= copyBuffered (subStreamIndex, b, destPos, avail);
        }
      }

  return len-avail;     //total read = length requested - amount not yet read
  }


  /**
   * Ties go to the lowest slot, so the main stream wins a tie.
   */
  private int findMinPosition (int [] subStreamIndex)

  //help function called internally by other functions within this
  //class, this function searches through the subPositions [] array
  //and returns the smallest position found in it (and the index
  //of the position within subPositions [])

  //Parameter:
  //  subStreamIndex: array to place index of smallest position in (may be null)

  //Returns: that smallest value

    {
    int loc;
    int i;
    int found;

    loc = -1;
    if (subPositions.length == 0)
      {
      found = 0;
      }
    else
      {
      found = Integer.MAX_VALUE;
      for (i=0; i<subPositions.length; i++)
        if (subPositions [i] < found)
          {
          found = subPositions [i];
          loc = i;
          }
      }
    if (subStreamIndex != null)
      subStreamIndex [0] = loc;
    return found;
    }


  private void initialize (InputStream in, int capacity, int blockSize)
 
  //helper function called internally only, in constructor, to perform
  //some basic initializations

  //Parameter:
  //  in: InputStream passed for reading data from
  //  capacity: initial total buffer capacity requested
  //  blockSize: buffer increases by blocks of this size

    {
    if (capacity < 2048)
      capacity = 2048;
    if (blockSize < 512)
      blockSize = 512;
    this.capacity = capacity;
    this.peakSize = capacity;
    this.blockSize = blockSize;
    subPositions = new int [1];
    subPositions [0] = 0;
    limit = 0;
    buffer = null;
    eof = false;
    subIds = new int [0];
    subStreams = new SubStream [0];
    consumers = new SubStreamConsumer [0];
    currentId = -1;
    idCounter = 0;
    }


  public SplitInputStream (InputStream in, int capacity, int blockSize)

  //constructor for passing a raw input stream to be split into multiple
  //substreams visible from the SplitInputStream class

  //Parameters:
  //  in: source InputStream
  //  capacity: total initial buffer capacity
  //  blockSize: buffer increases performed at this rate

    {
    super (in);
    initialize (in, capacity, blockSize);
    }

  public SplitInputStream (InputStream in)
    {
    this (in, DEFAULT_BUFFER_SIZE, DEFAULT_BLOCK_SIZE);
    }


  public InputStream createSubStream (int initialCapacity, int blockSize)

  //returns an InputStream (actually a SplitInputStream.SubStream object
  //instance) that can be attached to SubStreamConsumer classes via
  //the SplitInputStream.attachSubStream method below.

  //Parameters;
  //  initialCapacity: data size the substream's consumer is offered (at least 512)
  //  blockSize: additional data reserved for this substream (at least 512)

    {
    if (initialCapacity < 512)
      initialCapacity = 512;
    if (blockSize < 512)
      blockSize = 512;
    return new SubStream (this, initialCapacity, blockSize);
    }

  public InputStream createDefaultSubStream ()
    {
    return new SubStream (this);
    }


  public int attachSubStream (SubStreamConsumer code, InputStream subStream)

  //The method for adding the consumers of each of the substreams created via
  //createSubStream above

  //Parameter:
  //  code: SubStreamConsumer object whose consume (int) method is called with the
  //        number of bytes it may read from subStream. It is detached when it
  //        returns non-zero, unless it closed the substream itself.
  //  subStream: the InputStream that has been created with createSubStream() of this
  //             SplitInputStream for that consumer.

  //Returns: assigned id number for the attached substream

    {
    SubStream subStr;
    int [] temp;
    int sub;
    int capacityNeeded;
    String err;

    if (code == null)
      throw new NullPointerException ("code is NULL");

    //make sure we're being passed a "legal" subStream to work with
    err = null;
    subStr = null;
    if (!(subStream instanceof SubStream))
      err = "subStream passed was not created using createSubStream call";
     else
      {
      // A positive index or id marks an attached substream; detached ones get index -1 and id 0.
      subStr = (SubStream) subStream;
      if (subStr.owner != this)
        err = "subStream was created from another SplitInputStream instance";
       else if ((subStr.index > 0) || (subStr.id > 0))
        err = "subStream already in use";
      }
    if (err != null)
      throw new RuntimeException (err);

    // createSubStream (4096, 2048) needs 4096 + 2048 + 512 = 6656. Nothing here lowers capacity on
    // detach.
    capacityNeeded = subStr.initialSize + subStr.incrementSize + 512;
    if (capacityNeeded > capacity)
      {
      if (buffer != null)
        resizeBuffer (capacityNeeded);
      capacity = capacityNeeded;
      }


    temp = new int [subIds.length+1];   //make larger arrays and copy in the info
    SubStreamConsumer [] con = new SubStreamConsumer [consumers.length + 1];
    SubStream [] subStr2 = new SubStream [subStreams.length + 1];
    System.arraycopy (subIds, 0, temp, 0, subIds.length);
    System.arraycopy (consumers, 0, con, 0, consumers.length);
    System.arraycopy (subStreams, 0, subStr2, 0, subStreams.length);
    con [consumers.length] = code;         //remember new code,
    subStr2 [subStreams.length] = subStr;

    // Ids start at 1 and are never reused; index is the subPositions slot, one above the array
    // position.
    idCounter ++;
    sub = idCounter;
    temp [subIds.length] = sub;            //     and new id
    subStr.id = sub;
    sub = subStr2.length;                  //convert id to internal "index" value
    subStr.index = sub;

    int [] temp2 = new int [subPositions.length + 1];
    System.arraycopy (subPositions, 0, temp2, 0, subPositions.length);
    // A new substream starts at the lowest existing position, so it sees data others have yet to
    // read.
    temp2 [subPositions.length] = findMinPosition (null);
    subPositions = temp2;   //and new position value - the lowest of any current substream

    subIds = temp;         //reset global arrays to hold copies of local ones
    consumers = con;
    subStreams = subStr2;

    return idCounter;
    }


  public void detachSubStream (int orderId)

  //removes the consumer attached with the indicated id from this SplitInputStream.

  //Parameter:
  //  orderId: Id # returned by attachSubStream for the consumer

    {
    int i;
    
    for (i=0; (i<subIds.length) && (subIds [i] != orderId); i++)
      {
      }

    if (i >= subIds.length)
      throw new RuntimeException ("SubReaderId " + orderId + " Not found for detaching from SplitInputStream");
    removeSubStream (i);
    }


  private void removeSubStream (int subStreamIndex)

  //helper function that actually removes a subStream after it's been detached or consumed
  //data up to and including EOF (end-of-file)

  //Parameter: index value of subStream in internal arrays

    {
    int i;
    int len;
    int sub;

    // Slot 0 is the main stream, so the substream's slot is one above its array position.
    sub = subStreamIndex + 1;     //position index (0 belongs to the main stream)

    consumers [subStreamIndex] = null;
    subStreams [subStreamIndex].index = -1;
    subStreams [subStreamIndex].id = 0;
    // Closed makes later reads return -1 and lets the read loop skip removing it again.
    subStreams [subStreamIndex].closed = true;
    subStreams [subStreamIndex] = null;

    int [] temp = new int [subIds.length - 1];
    SubStreamConsumer [] con = new SubStreamConsumer [consumers.length - 1];
    SubStream [] streams = new SubStream [subStreams.length - 1];
    System.arraycopy (subIds, 0, temp, 0, subStreamIndex);
    System.arraycopy (consumers, 0, con, 0, subStreamIndex);
    System.arraycopy (subStreams, 0, streams, 0, subStreamIndex);
    System.arraycopy (subIds, subStreamIndex + 1, temp, subStreamIndex, temp.length - subStreamIndex);
    System.arraycopy (consumers, subStreamIndex + 1, con, subStreamIndex, con.length - subStreamIndex);
    System.arraycopy (subStreams, subStreamIndex + 1, streams, subStreamIndex, streams.length - subStreamIndex);

    int [] temp2 = new int [subPositions.length - 1];
    len = 0;
    for (i=0; i<subPositions.length; i++)
      if (i != sub)
        temp2 [len++] = subPositions [i];

    consumers = con;
    subStreams = streams;
    subPositions = temp2;
    subIds = temp;

    //adjust all current indices for higher index# external substreams.

    for (i=0; i<subStreams.length; i++)
      if (subStreams [i].index > sub)
        subStreams [i].index--;
    }



  public int read (byte [] b, int off, int len) throws IOException

  //reads from the main stream; while the data passes through, the attached
  //consumers are called to read their substreams.

  //Parameters: (from general InputStream API)
  //  b:  buffer we are requesting to be read to (null when skipping)
  //  off: position/index in b where reading is to begin
  //  len: number of bytes requested
  
  //Returns: number of bytes actually read into b, -1 if none

    {
    int [] minIdx;
    int min;
    int secondLowest;
    int secondIdx;
    int n;
    int sub;
    int ndx;            //index value (-1 from id #)
    int i;
    int total;
    SubStreamConsumer con;
    SubStream streamData;
    SubStream nextData;
    boolean skip;
    
    //validation
    skip = skipping;
    skipping = false;
    if (!skip)
      {
      i = off;
      if (len < 0)
        throw new IndexOutOfBoundsException ("Negative Length Read attempted, len = " + len);     
      if (len > 0)
        {
        i = b [i];
        i = b [off+len-1];
        }
      }

    if (len <= 0)
      return 0;
    
    if (buffer == null)
      buffer = new byte [capacity];
    
    //1. Try to get whatever we can directly from the buffer's current contents.
    //this is done without resizing or writing any bytes to the buffer or reading
    //any bytes from any of the substreams and therefore can always safely be done!
    
    total = len;
    
    n = limit - subPositions [0];
    if (n > total)
      n = total;
    if (n > 0)
      {
      if (b != null)
        System.arraycopy (buffer, subPositions [0], b, off, n);
      total -= n;
      off += n;
      }

    //2. the real reading.
    
    subPositions [0] = subPositions [0] + len; //as if already read for remaining processing
    // The main position now lies past the request, so its remaining bytes reach b through
    // outBuffer as any stream's read brings them in from the input.
    outBuffer = b;
    outOffset = off;
    outRemaining = total;
    minIdx = null;
    highWater = 0;
    // Ends when the request is met, or at end of input once no substream is left.
    while ((outRemaining > 0) && ((subPositions.length > 1) || (!eof)))
      {
      if (minIdx == null)
        minIdx = new int [1];
      min = findMinPosition (minIdx);
      
      //find next lowest position, not the match to minIdx
      
      secondLowest = Integer.MAX_VALUE;
      secondIdx = 0;
      // While looping the main position is past limit, so a minimum below limit is always a
      // substream and ndx at 1156 is at least 0.
      ndx = minIdx [0];   //assume 0-based arrays
      i = 0;
      if (subPositions.length > 1)
        do
          {
          // <= lets a tie with the minimum pick another slot; secondIdx 0 means the main stream is
          // next.
          if ((i != ndx) && (subPositions [i] <= secondLowest))
            {
            secondLowest = subPositions [i];
            secondIdx = i;
            }
          i++;
          }
         while (i < subPositions.length);
 
      if (min >= limit)     //every stream has read all loaded data
        if (eof)
          do                 //let each remaining consumer finish
            {                //until no substreams are left
            // At end of input at least one consumer exists here, as the loop needs a substream
            // once eof is set. Index 0 is reused since removal shifts the arrays; a consumer that
            // closed its substream already removed it.
            ndx = 0;
            con = consumers [ndx];
            streamData = subStreams [ndx];
            currentId = subIds [ndx];
            con.consume (streamData.initialSize);
            currentId = -1;
            if (!streamData.closed)
              removeSubStream (ndx);
            }
           while (consumers.length > 0);
         else
          {
          //get the next bit into the buffer NOW -
          //or till it first reads EOF

          total = outRemaining;
          // Zeroed so readInto does not also copy into outBuffer the bytes it reads into b itself.
          outRemaining = 0;
          subPositions [0] -= total;             //now as if NOT yet read
          i = capacity;
          if (i > total)
            i = total;             //i == min(buffer capacity, bytes remaining to be read)
          activeEnd = min;
          n = readInto (0, b, outOffset, i);
          outOffset += n;
          outRemaining = total-n;    //amount not yet read into original buffer
          if (!eof)
            subPositions [0] += outRemaining;    //not yet read, but counted as read
          }
       else         //the lowest substream lags behind, let its consumer read
        {
        activeEnd = secondLowest;   //reading can advance to the next lowest position
        ndx = minIdx [0] - 1;
        con = consumers [ndx];
        streamData = subStreams [ndx];
        // Offered: loaded data past its position minus incrementSize. If that, or the next
        // stream's share, is below initialSize, or the main stream is next, free space up to
        // capacity is added; secondIdx is tested first so nextData is never used when null.
        i = limit - min - streamData.incrementSize;  //bytes offered to the consumer
        if (secondIdx > 0)
          nextData = subStreams [secondIdx - 1];
         else
          nextData = null;
        
        //offer more data when the buffer holds too little for either substream
         
        if ((i < streamData.initialSize) ||
            (secondIdx == 0) ||
            (limit - secondLowest - nextData.incrementSize < nextData.initialSize))
         i += (capacity - (limit - secondLowest));
          
        currentId = subIds [ndx];
        sub = con.consume (i);        //give consumer the number of bytes it may read
        currentId = -1;
        // A consumer that closed or exhausted its substream was already removed; otherwise a
        // non-zero return detaches it.
        if (!streamData.closed)
          if (sub == 0)
            {
            //do nothing - consumer stays attached
            }
           else
            removeSubStream (ndx);
        }
      } //END   while read is not satisfied and not EOF...  - if EOF then we're done

    // Shrinks only if the buffer grew during this call and a block is unused: capacity 5120,
    // blockSize 1024, highWater 6000 gives 6144.
    if ((buffer.length > capacity) &&
        (highWater > 0) &&
        (buffer.length - highWater >= blockSize))
     {
     i = capacity;
     if (highWater > capacity)
       i = highWater + (blockSize - 1 - (highWater-1-capacity)%blockSize);
     resizeBuffer (i);
     }
    total = len-outRemaining;
    outBuffer = null;
    outRemaining = 0;
    if (total == 0)
      total = -1;
    return total;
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
    if (len < 0)
      len = 0;
    if (len > 0)
      {
      skipping = true;  
      n = read (null, 0, (int) len);
      if (n < 0)
        n = 0;
      }
    else
      n = 0L;
    return n;
    }


  public int available ()

  //returns the number of bytes available to read.
  
  //Return: number of loaded bytes not yet read by the main stream, 1 if none but not at EOF

    {
    int i;

    i = limit - subPositions [0];
    if (i <= 0)
      i = eof ? 0 : 1;
    return i;
    }


  public int getPeakSize ()

  //accessor for the largest size the internal buffer has had.

  //return: peak buffer size

    {
    return peakSize;
    }


  public void releaseBuffers () throws IOException

  //causes all reading to be finished and releases all internal buffers

    {
    // Skipping drives the consumers until all have detached.
    while (consumers.length > 0)
      skip (100000);
    buffer = null;
    }


  /**
   * Reads are allowed only while the owner calls this substream's consumer, when currentId equals
   * id.
   */
  private class SubStream extends InputStream implements CountTracker
    {
    public SplitInputStream owner;
    private byte [] singleByte = new byte [1];
    private int index;
    private int id;
    public int initialSize;
    public int incrementSize;
    public boolean closed;
    private int [] counter;
    private boolean increasing;
    
    private long bytesRead;

    public SubStream (SplitInputStream owner, int initialSize, int incrementSize)
      {
      this.owner = owner;
      this.incrementSize = incrementSize;
      this.initialSize = initialSize;
      closed = false;
      index = -1;
      id = 0;
      bytesRead = 0L;
      counter = null;
      }

    public SubStream (SplitInputStream owner)
      {
      this (owner, 750, 750);
      }
      
    @Override
    public void setCounter (int [] counter, boolean increasing)
      {
      int i;
      
      i = counter [0];
      this.counter = counter;
      this.increasing = increasing;
      }

    @Override
    public long getCount ()
      {
      return bytesRead;
      }  
      
    private String checkState ()

   //used internally to validate that this stream is in a readable state at the moment

   //Returns: error message if not in readable state, null if we're OK.

     {
     String errMsg;
     errMsg = null;
     if (!closed)
       if (index < 0)
         errMsg = "Attempt to read from an invalid or unattached substream";
       else
         if (id != owner.currentId)
           errMsg = "Substream Context Error: Iterative code attached as id " + owner.currentId + " attempting to read from substream with id " + id;
     return errMsg;
     }
      
    
    public int read (byte [] b, int off, int len) throws IOException
      {
      String s;
      int i;
      int n;
      int total;
      
      if (!closed)
        {
        s = null;
        if (index < 0)
          s = "Attempt to read from an invalid or unattached substream";
         else
          if (id != owner.currentId)
            s = "Substream Context Error: Iterative code attached as id " + owner.currentId + " attempting to read from substream with id " + id;
        if (s != null)
          throw new IOException (s);
        }

      //validation
    
      if (len < 0)
        throw new IndexOutOfBoundsException ("Negative Length Read attempted, len = " + len);     
      if (len > 0)
        {
        i = b [off];
        i = b [off+len-1];
        }
      

      //common processing
      
      if (len == 0)
        return 0;
    
      if (closed)
        return -1;
        
      if (owner.buffer == null)
        owner.buffer = new byte [owner.capacity];
    
      //1. Try to get whatever we can directly from the buffer's current contents.
      //this is done without resizing or writing any bytes to the buffer or reading
      //any bytes from any of the substreams and therefore can always safely be done!
    
      total = len;
      
      i = owner.limit - owner.subPositions [index];
      if (i > len)
        i = len;
      if (i > 0)
        {
        System.arraycopy (owner.buffer, owner.subPositions [index], b, off, i);
        owner.subPositions [index] += i;
        off += i;
        total -= i;
        }
      //number of bytes still to be read = total
      
      n = len;  //assume we're OK
      if (total > 0)
        {
        if (!owner.eof)
          {
          total -= owner.readInto (index, b, off, total);
          }

        n -= total;

        // Nothing read means end of input; the substream detaches and is closed from then on.
        if (n <= 0)
          {
          n = -1;
          owner.removeSubStream (index - 1);
          }
        }

      if (n > 0)
        {
        bytesRead += n;
        if (counter != null)
          {
          if (increasing)
            counter [0] += n;
           else
            counter [0] -= n;
          }
        }
      return n;
      }


    public int read () throws IOException
      {
      int i;

      i = -1;
      if (read (singleByte, 0, 1) == 1)
        i = ((int) singleByte [0]) & 0xFF;
       
      return i;
      }
    
    public long skip (long len) throws IOException
      {
      String err;
      int n;
      
      err = checkState ();
      if (err != null)
        throw new IOException (err);
        
      n = (int) len;
      if (closed || (n < 0))
        n = 0;
      if (!closed)
        owner.subPositions [index] += n;
      
      bytesRead += n;
      if (counter != null)
        {
        if (increasing)
          counter [0] += n;
         else
          counter [0] -= n;
        } 
      return n;
      }
    
    public int available () throws IOException
      {
      int i;
      String err;
      
      err = checkState ();
      if (err != null)
        throw new IOException (err);
        
      i = 0;
      if (!closed)
        {
        i = owner.limit - owner.subPositions [index];
        if (i <= 0)
          i = owner.eof ? 0 : 1;
        }
      return i;
      }
    
    public void close () throws IOException
      {
      String err;
    
      err = checkState ();
      if (err != null)
        throw new IOException (err);

      // index > 0 means still attached; closing after detaching does nothing.
      if (index > 0)
        owner.removeSubStream (index-1);
      }
      
    }  //END SubStream defs
    
  } //END SplitInputStream def
