package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;

/**
 * MIME stream that keeps its data in a memory block
 */
public class TElCustomMemoryMIMEStream extends TElCustomMIMEStream
{
  /**
   * Backing block; its length is the capacity and may exceed fSize, so bytes past fSize are
   * unused.
   */
  protected byte[] fMemory;
  protected long fSize;
  protected long fPosition;
  protected int fMemoryDelta;
  
  @Override
  public long getLength() { 
	return fSize; 
  }
  public byte[] getMemory() { 
	return fMemory; 
  }
  public int getMemoryDelta() { 
	return fMemoryDelta; 
  }
  @Override
  public long getPosition() { 
	return fPosition; 
  }
  public final void setMemoryDelta(int value) {
    int v;
    v = value;
    // Values below 1 fall back to the default 0x2000-byte growth step.
    if (v < 1)
      v = 0x2000;
    fMemoryDelta = v;
  }

  protected AnsistringClass getAnsiData() {
    return this.getAnsiString();
  }

  protected void setAnsiData(AnsistringClass value) {
    this.setAnsiString(value);
  }

  protected String getWideData() {
    return this.getWideString();
  }

  protected void setWideData(String value) {
    this.setWideString(value);
  }

  protected final AnsistringClass getAnsiString() {
    AnsistringClass Result;
    long l;
    Result = null;
    l = fSize;
    if (l != 0)
      Result = SBStrUtils.stringOfEx(fMemory, 0, l - 1);
    return Result;
  }

  /**
   * Indices are 1-based: idx 1 is fMemory[0]. Out-of-range indices return 0 rather than throwing.
   */
  protected byte getBytes(long idx)  {
    long offset;
    byte Result;
    Result = 0;
    if (idx <= 0 || idx > fSize)
      return Result;
    offset = idx - 1;
    Result = (byte)((long)fMemory[(int)offset] & 255);
    return Result;
  }

  protected byte getChars(long idx)  {
    long offset;
    byte Result;
    Result = 0;
    if (idx <= 0 || idx > fSize)
      return Result;
    offset = idx - 1;
    Result = (byte)((long)fMemory[(int)offset] & 255);
    return Result;
  }

  protected short getWords(long idx)  {
    long first;
    long second;
    int f;
    short Result;
    Result = 0;
    // Words are 1-based and little-endian: word 2 is made of bytes 2 (low) and 3 (high).
    first = idx - 1;
    second = first * 2;
    if (second >= 0 && second < fSize)
    {
      // If only one byte is left in the stream, the word is that low byte with a zero high byte.
      if (fSize - second <= 1)
        Result = (short)((long)fMemory[(int)second] & 255);
      else
      {
        f = (fMemory[(int)(second + 1)] & 255) << 8 | (fMemory[(int)second] & 255);
        Result = (short)(f & 65535);
      }
    }
    return Result;
  }

  protected char getWChars(long idx)  {
    char Result;
    Result = (char)getWords(idx); /* explicit typecast */
    return Result;
  }

  /**
   * Same 1-based rule as getBytes; writes outside 1..fSize are silently ignored and never grow the
   * stream.
   */
  protected void setBytes(long idx, byte Value) 
  {
    long offset;

    if (idx <= 0 || idx > fSize)
      return;
    offset = idx - 1;
    fMemory[(int)offset] = (byte)((long)Value & 255);
  }

  protected void setChars(long idx, byte Value) 
  {
    long offset;

    if (idx <= 0 || idx > fSize)
      return;
    offset = idx - 1;
    fMemory[(int)offset] = (byte)((long)Value & 255);
  }

  protected void setWords(long idx, short Value) 
  {
    int v;
    long first;
    long second;

    v = Value & 65535;
    // Same layout as getWords: idx 2 gives first = 2 (low byte) and second = 3 (high byte).
    second = idx * 2 - 1;
    first = second - 1;
    if (first >= 0 && first < fSize)
    {
      // With a single trailing byte, only the low byte is stored.
      if (fSize - first <= 1)
        fMemory[(int)first] = (byte)(long)(v << 8 >>> 8);
      else
      {
        fMemory[(int)second] = (byte)(long)(v >>> 8);
        fMemory[(int)first] = (byte)(long)(v << 8 >>> 8);
      }
    }
  }

  protected void setWChars(long idx, char Value) 
  {
    setWords(idx, (short)Value); /* explicit typecast */
  }

  protected final String getWideString() 
  {
    String Result;
    int l;
    Result = "";    
    // Fewer than 2 bytes gives an empty string.
    l = (int)(fSize / 2);
    if (l != 0)
      Result = SBStrUtils.wideStringOfEx(fMemory, 0L, fSize - 1);
    return Result;
  }

  /**
   * Reads the stream
   * @param buffer Data buffer
   * @param offset Offset on the data buffer
   * @param count Number of bytes to read
   * @return Number of bytes actually read
   */
  @Override
  public int read(byte[] buffer, int offset, int count)
  {
    int result = 0;
    int l;

    // A negative position or count reads nothing and returns 0.
    if (!((fPosition < 0) || ((count < 0))))
    {
      l = (int)(fSize - fPosition);
      if (l > 0)
      {
        // Clamped to the bytes remaining: size 10, position 7, count 5 reads 3.
        result = (count >= l) ? l : count;

        SBBufferUtils.sbMove(fMemory, (int)fPosition, buffer, offset, result);
        fPosition += result;
        return result;
      }
    }
    return 0;
  }


  @Override
  public void setPosition(long value) 
  {
    internalSeek(value, TSeekOrigin.soBeginning);
  }

  @Override
  public void setLength(long value) 
  {
    internalSetSize(value);
  }

  /**
   * Moves the stream position
   * @param offset Signed offset
   * @param origin Beginning, end or current position
   * @return New stream position
   */
  @Override
  public long seek(long offset, TSeekOrigin origin)
  {
    return internalSeek(offset, origin);
  }

  /**
   * Sets the memory block backing the stream.
   * @param p Memory block
   */
  public final void setMemory(byte[] p)
  {
    fMemory = p;
    if (p == null)
      fSize = 0;
    else
      fSize = p.length;
    fPosition = 0;

  }

  /**
   * Sets the memory block backing the stream.
   * @param p Memory block
   * @param size Number of bytes of the block to use; the whole block if out of range
   */
  public final void setMemory(byte[] p, long size)
  {
    fMemory = p;
    if (p == null)
      fSize = 0;
    else
      fSize = p.length;

    // The explicit size applies only when it is in 1..p.length; otherwise the whole block is used.
    if ((size > 0) && (size <= fSize))
      fSize = size;

    fPosition = 0;
  }

  @Override
  public void setSize(long value) 
  {
    internalSetSize(value);
  }

  protected final void setAnsiString(AnsistringClass value) 
  {
    int l;
    // The old content is dropped first, so an empty or null value leaves an empty stream.
    clear(0);

    l = value == null ? 0 : value.length();
    if (l != 0)
    {
      fMemory = SBUtils.bytesOfString(value);
      setSize(fMemory != null ? fMemory.length : 0);
    }

  }

  protected final void setWideString(String value) 
  {
    int i;
    clear(0);

    i = value == null ? 0 : value.length();
    if (i != 0)
    {
      fMemory = SBUtils.wideBytesOf(value);
      setSize(fMemory != null ? fMemory.length : 0);
    }
  }

  @Override
  public int writeEx(byte[] buffer, int offset, int count)
  {
    long p;

    int Result = 0;
    // Nothing is written if the position is negative, count is not positive, or offset is at or
    // past the end of the buffer.
    if ((fPosition < 0) || (count <= 0) || ((buffer != null ? buffer.length : 0) - offset <= 0))
      return 0;

    p = fPosition + count;
    if (p > 0)
    {
      // Size grows only when writing past the end. Capacity is grown through internalSetCapacity,
      // which at least doubles it, so repeated small writes do not reallocate each time.
      if (fSize < p)
      {
        if (getCapacity() < p)
          internalSetCapacity(p);
        fSize = p;
      }

      SBBufferUtils.sbMove(buffer, offset, fMemory, (int)fPosition, count);
      fPosition = p;
      Result = count;
    }

    return Result;
  }

  /**
   * Clears the memory stream.
   * @param newCapacity New capacity of the memory block
   */
  public final void clear(long newCapacity)
  {
    // Negative capacities are treated as 0. The block is reallocated only when its length differs;
    // size and position are always reset.
    if (newCapacity < 0)
      newCapacity = 0;
    byte[] mem = getMemory();
    int c = mem != null ? mem.length : 0;

    if (c != newCapacity)
      fMemory = (byte[])system.fpc_setlength_dynarr_generic(fMemory, new byte[(int)newCapacity], false, true);

    fSize = 0;
    fPosition = 0;
  }


  /**
   * Shrinks the memory block to the size of the stream
   */
  @Override
  public void squeeze()
  {
    long l = getCapacity();
    if (l != fSize)
      setCapacity(fSize);
  }

  /**
   * Reserves extra memory block to fit large amount of data
   * @param bytes A number of bytes to reserve
   */
  @Override
  public void reserve(int bytes)
  {
    if (bytes <= 0)
      return;

    long newcap = getCapacity();

    if (newcap != 0)
    {
      // Ensures at least `bytes` of spare room past fSize. Capacity 100, size 80, reserve 50:
      // spare is 20, so capacity becomes 130.
      long delta = newcap - fSize;
      if (bytes > delta)
        setCapacity(newcap + (bytes - delta));
    }
    else
      setCapacity(bytes);
  }

  @Override
  public long getCapacity()
  { 
    return (fMemory != null) ? fMemory.length : 0; 
  }

  protected final void internalSetCapacity(long NewCapacity)
  {
    long old;
    long newcap;
    old = (fMemory != null) ? fMemory.length : 0;
    newcap = 0;
    if (NewCapacity > old)
    {
      // Growth doubles the old capacity, or starts at the memory delta when empty, but never goes
      // below the requested capacity.
      if (old > 0)
        newcap = old << 1;
      else
        newcap = getMemoryDelta();

      if (NewCapacity > newcap)
        newcap = NewCapacity;

      // round up to a multiple of the memory delta
      if ((newcap > 0) && (newcap != fSize))
        newcap = (NewCapacity + (getMemoryDelta() - 1)) & ~(getMemoryDelta() - 1);

      fMemory = (byte[])system.fpc_setlength_dynarr_generic(fMemory, new byte[(int)newcap], false, true);

    }
  }

  @Override
  public void setCapacity(long NewCapacity)
  {    
    if (NewCapacity < 0)
      return;

    long newcap = (fMemory != null) ?fMemory.length : 0;
  if (newcap == NewCapacity)
      return;

    fMemory = (byte[])system.fpc_setlength_dynarr_generic(fMemory, new byte[(int)NewCapacity], false, true);
    // Shrinking below the current size truncates the size as well, which also pulls the position
    // back.
    if (fSize > NewCapacity)
      setSize(NewCapacity);
  }

  /**
   * Class constructor
   */
  public TElCustomMemoryMIMEStream()
  {
    super(); 

    fMemory = new byte[0];
    fSize = 0;
    fPosition = 0;
    fMemoryDelta = 0x2000;
  }

  /**
   * Class constructor
   * @param initialCapacity Initial capacity of the stream
   */
  public TElCustomMemoryMIMEStream(long initialCapacity)
  {
    super(); 
    fMemory = new byte[0];

    fSize = 0;
    fPosition = 0;
    fMemoryDelta = 0x2000;

    // A non-positive initial capacity leaves an empty block.
    if (initialCapacity > 0)
      fMemory = (byte[])system.fpc_setlength_dynarr_generic(fMemory, new byte[(int)initialCapacity], false, true);
  }

  /**
   * Class destructor
   */
  @Override
  public void Destroy()
  { 
    clear(0);

    super.Destroy();
  }

  protected final void internalSetSize(long value)
  {      
    if (value < 0)
      value = 0;


    // The block is reallocated to exactly the new size, so capacity equals size after this call.
    fMemory = (byte[])system.fpc_setlength_dynarr_generic(fMemory, new byte[(int)value], false, true);          
    fSize = value;

    if (fSize != 0)
    {
      // The position is clamped to the end (fSize).
      if (fSize < fPosition)
        fPosition = fSize;
    }
    else
      fPosition = 0;
  }

  protected final long internalSeek(long Offset, TSeekOrigin Origin)
  {
    long Result;
    Result = 0;
    switch (Origin.fpcOrdinal()) {
      case 0://ord(soBeginning)
        Result = Offset;
        break;
      case 1://ord(soCurrent)
        Result = fPosition + Offset;
        break;
      default://ord(soEnd)
        // For soEnd the offset is subtracted, so a positive offset moves back from the end.
        Result = fSize - Offset;
        break;
    }

    // The result is clamped to 0..fSize. Seeking past the end stops at the end and never grows the
    // stream.
    if (fSize >= Result)
    {
      if (Result < 0)
        Result = 0;
    }
    else
      Result = fSize;

    if (fPosition != Result)
      fPosition = Result;
    return fPosition;
  }

  /**
   * Saves the memory stream contents to another stream
   * @param toStream A stream to write to
   * @param bytesToSave A number of bytes to write. If it is less then zero, all memory data is going to be written
   * @return A number of bytes written
   */
  public final long saveToStream(TElStream toStream, long bytesToSave)
  {
    long Result;
    long sz;
    long p;

    Result = 0;
    // Nothing is saved if the stream is empty, the position is at or past the end, or there is no
    // target stream.
    if (fSize == 0 || fPosition >= fSize || toStream == null)
      return Result;

    // Data is saved from the current position, limited to bytesToSave when that is non-negative
    // and smaller.
    sz = fSize - fPosition;
    if (bytesToSave >= 0 && (bytesToSave < sz))
      sz = (bytesToSave);

    // The position is restored even on failure, so saving never moves the cursor.
    p = fPosition;
    try
    {
      Result = _CopyTo(toStream, sz);
    }
    finally
    {
      fPosition = p;
    }
    return Result;
  }

  /**
   * Saves the memory stream contents to a file
   * @param fileName A file name to write to
   * @param bytesToSave A number of bytes to write. If it is less then zero, all memory data is going to be written
   * @return A number of bytes written
   */
  public final long saveToFileEx(String fileName, long bytesToSave)
  {
    long Result;
    TElFileStream fs;
    Result = 0;
    fs = new TElFileStream(fileName, "rw", false);
    try
    {
      Result = saveToStream(fs, bytesToSave);
    }
    finally
    {
      Object[] holder = {fs};
      SBUtils.freeAndNil(holder);
      fs = (TElFileStream)holder[0];
    }
    return Result;
  }

  /**
   * Saves the memory stream contents to a file
   * @param fileName A file name to write to
   */
  public final void saveToFile(String fileName)
  {
    long p;
    p = fPosition;
    try
    {
      // The whole stream is written from the start. Any short write is reported as an error, and
      // the caller's position is kept.
      fPosition = 0;
      if (saveToFileEx(fileName, fSize) != fSize)
        throw new ElStreamException("Stream write error");
    }
    finally
    {
      fPosition = p;
    }
  }

  /**
   * Loads the memory stream from another stream
   * @param fromStream A stream
   * @param bytesToLoad A number of bytes to read  fron a stream
   * @return A number of bytes read
   */
  public final long loadFromStream(TElStream fromStream, long bytesToLoad)
  {
    long Result;
    long p;
    long fromsize;
    Result = 0;
    // A bytesToLoad of 0 loads nothing, while a negative value means "all".
    if (fromStream == null || bytesToLoad == 0)
      return Result;

    fromsize = fromStream.getLength();
    // Nothing is loaded from an empty source or one already at its end.
    if (fromsize <= 0 || fromStream.getPosition() >= fromsize)
      return Result;

    // Non-positive or oversized requests use the full source length, not the bytes remaining after
    // the source position.
    if (bytesToLoad <= 0 || (bytesToLoad >= fromsize))
      bytesToLoad = fromsize;

    // Capacity is set up front so the copy does not trigger repeated growth.
    if (getCapacity() < fPosition + bytesToLoad)
      setCapacity(fPosition + bytesToLoad);

    p = fPosition;
    try
    {
      Result = SBMIMEStream.writeStreamToStream(fromStream, this, bytesToLoad);
    }
    finally
    {
      // The position is restored, so the loaded data is read starting from where the cursor was
      // before.
      fPosition = p;
    }
    return Result;
  }

  /**
   * Loads the memory stream from a file
   * @param fileName A file
   * @param bytesToLoad A number of bytes to read  fron a file
   * @return A number of bytes actually read
   */
  public final long loadFromFileEx(String fileName, long bytesToLoad)
  {
    long Result;
    TElFileStream fs;

    Result = 0;
    fs = new TElFileStream(fileName, "r", false);
    try
    {
      Result = loadFromStream(fs, bytesToLoad);
    }
    finally
    {
      Object[] holder = {fs};
      SBUtils.freeAndNil(holder);
      fs = (TElFileStream)holder[0];
    }
    return Result;
  }

  /**
   * Loads the memory stream from a file
   * @param fileName A file
   */
  public final void loadFromFile(String fileName)
  {
    // On failure the stream is cleared, so no partial content is left, and the error is rethrown.
    fPosition = 0;
    try
    {
      loadFromFileEx(fileName, -1);
      // After loading, spare capacity is released and the cursor is rewound to the start.
      squeeze();
      fPosition = 0;
    }
    catch (Throwable e) {
        clear(0);
        throw e;
    }
  }

    public static TElCustomMemoryMIMEStream create(Class<? extends TElCustomMIMEStream> type)
    {
        // dispatch to the virtual class method of the given class
        NoArgFactory factory = new NoArgFactory();
        // The call is bound to the static create__fpcvirtualclassmethod__ found on the given
        // class, so a subclass declaring its own version builds its own type.
        FpcBaseProcVarType method = new NoArgFactory(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        method.fpcDeepCopy(factory);
        return factory.invoke();
    }

    public static TElCustomMemoryMIMEStream create(Class<? extends TElCustomMemoryMIMEStream> type, long initialCapacity)
    {
        // dispatch to the virtual class method of the given class
        SizedFactory factory = new SizedFactory();
        // Same dispatch as above, passing the initial capacity through to the chosen class method.
        FpcBaseProcVarType method = new SizedFactory(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class, long.class});
        method.fpcDeepCopy(factory);
        return factory.invoke(initialCapacity);
    }

    /**
     * Class constructor
     */
     public static TElCustomMemoryMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> type)
    {
        return new TElCustomMemoryMIMEStream();
    }

    /**
     * Class constructor
     * @param initialCapacity Initial capacity of the stream
     */
    public static TElCustomMemoryMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMemoryMIMEStream> type, long initialCapacity)
    {
        return new TElCustomMemoryMIMEStream(initialCapacity);
    }


  /**
   * Number of bytes from the position to the end.
   */
  public final long sizePos() {
      long p = fPosition;
      long sz = fSize;
      return sz-p;
  }

    private static final class NoArgFactory extends FpcBaseProcVarType {
        public NoArgFactory() {}
        public NoArgFactory(Object instance, String declaringClassInternalName, Class[] parametersTypes) { super(instance, declaringClassInternalName, parametersTypes); }
        public NoArgFactory(TMethod tm) { super(tm); }

        public final TElCustomMemoryMIMEStream invoke() {
            return (TElCustomMemoryMIMEStream)invokeObjectFunc(new Object[] {});
        }
    }
    private static final class SizedFactory extends FpcBaseProcVarType {
        public SizedFactory() {}
        public SizedFactory(Object instance, String declaringClassInternalName, Class[] parametersTypes) { super(instance, declaringClassInternalName, parametersTypes); }
        public SizedFactory(TMethod tm) { super(tm); }

        public final TElCustomMemoryMIMEStream invoke(long initialCapacity) {
            return (TElCustomMemoryMIMEStream)invokeObjectFunc(new Object[] {Long.valueOf(initialCapacity)});
        }
    }
    static
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
}
