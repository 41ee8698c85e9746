/*
 * Frames the body of a PGP packet with a tag byte and length fields, and passes loaded data
 * through to a write sink. Saving pulls data in blocks of up to 65536 bytes, either from the
 * OnRead handler or through dataAvailable in async mode. Each block goes to saveBodyChunk, which
 * either sends 8192-byte partial-length chunks or spools everything to a temporary stream and
 * writes one four-byte length at the end. All output passes through doWrite. FHeaderWritten
 * records whether the tag byte has gone out.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPStreamingEntity extends TElPGPEntity
{
  /**
   * Set once loadHeader reports success. Until then loadBodyChunk keeps collecting input in
   * FBuffer. beforeLoad clears it.
   */
  protected boolean FHeaderLoaded;
  /**
   * True once the packet tag byte has been emitted, so later partial chunks carry only a length
   * byte.
   */
  protected boolean FHeaderWritten;
  protected TNotifyEvent FOnHeaderProcessed = new TNotifyEvent();
  protected TSBPGPTemporaryStreamEvent FOnTemporaryStream = new TSBPGPTemporaryStreamEvent();
  /**
   * Whether this object owns FTempStream and must free it. It is set true for the built-in memory
   * stream, or taken from the OnTemporaryStream handler's FreeOnFinish.
   */
  protected TSBBoolean FFreeTempStream = new TSBBoolean();
  /**
   * When true, the body is spooled and written with one four-byte length instead of partial
   * lengths.
   */
  protected boolean FWriteFixedLength;
  protected TElStream FTempStream;

  @Override
  public void Destroy()
  {
    // Only a stream this object owns is freed here. A handler-supplied stream without FreeOnFinish
    // is left to its owner.
    if (TSBBoolean.and(FTempStream != null, FFreeTempStream))
    {
      Object[] objs = new Object[] { FTempStream };
      SBUtils.freeAndNil(objs);
      FTempStream = (TElStream)objs[0];
    }
    super.Destroy();
  }
  
  @Override
  protected void beforeLoad()
  {
    FHeaderLoaded = false;
  }
  
  /**
   * Hook for the part whose size is known up front. It runs before the body in both save paths and
   * does nothing here.
   */
  protected  void saveDeterminedPart()
  {
  }
  
  @Override
  public  void loadFromStream(TElStream stream)
  {
  }
  
  @Override
  public  void saveToStream(TElStream stream)
  {
    // Makes doWrite send output to stream instead of the OnWrite handler.
    FSavingToStream = true;
    FStream = stream;
    saveDeterminedPart();
    saveUndeterminedPart();
  }
  
  @Override
  public  void save(TObject readUserData, TObject writeUserData)
  {
    FSavingToStream = false;
    FReadUserData = readUserData;
    FWriteUserData = writeUserData;
    FLoading = false;
    FLoadState = TSBPGPLoadState.lsChunk;
    saveDeterminedPart();
    // In async mode the body arrives later through dataAvailable, so here only the header flag is
    // reset.
    if (!FAsyncMode)
      saveUndeterminedPart();
    else
      FHeaderWritten = false;
  }
  
  protected final void saveUndeterminedPart()
  {
    TSBBoolean last = new TSBBoolean();
    byte[] buf = new byte[0];
    try
    {
      FHeaderWritten = false;
      buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[65536], false, true);
      do
      {
        // last starts true, so with no OnRead handler a single empty final chunk is saved and the
        // loop ends.
        TSBBoolean.assign(true).fpcDeepCopy(last);
        int readCount = 0;
        TSBPGPReadEvent readEvent = FOnRead;
        if (readEvent.method.code != null)
        {
          readEvent = FOnRead;
          byte[][] bufRef = new byte[1][];
          system.fpc_initialize_array_dynarr(bufRef, 0);
          bufRef[0] = buf;
          int[] countRef = new int[] { readCount };
          readEvent.invoke(this, FReadUserData, bufRef, 65536, countRef, last);
          buf = bufRef[0];
          readCount = countRef[0];
        }
        // Trim to the bytes actually read so saveBodyChunk sees the exact count.
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[readCount], false, true);
        saveBodyChunk(buf, TSBBoolean.assign(last));
      }
      while (!TSBBoolean.assign(last));
    }
    finally
    {
      byte[][] bufRef = new byte[1][];
      system.fpc_initialize_array_dynarr(bufRef, 0);
      bufRef[0] = buf;
      SBUtils.releaseArray(bufRef);
      buf = bufRef[0];
    }
  }
  
  protected final void saveBodyChunk(byte[] buf, boolean last)
  {
    byte[] tempBuf = new byte[0];
    tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf, new byte[6], false, true);
    int size = 0;
    if (buf != null)
      size = buf.length;
    else
      size = 0;
    int posit = 0;
    int b = 0;
    // Partial-length path: data collects in FBuffer and leaves in 8192-byte pieces.
    if (!FWriteFixedLength)
    {
      int sz;
      if (FBuffer != null)
        sz = FBuffer.length;
      else
        sz = 0;
      FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[sz + size], false, true);
      SBBufferUtils.sbMove(buf, 0, FBuffer, sz, size);
      // Example: with 20000 bytes buffered, two 8192-byte chunks are written and 3616 bytes remain
      // for the final definite length.
      while ((FBuffer != null) && (FBuffer.length >= 8192))
      {
        posit = 0;
        if (!FOldPacket)
        {
          if (!FHeaderWritten)
          {
            // New-format tag byte: 0xC0 ORed with the packet type, sent only before the first
            // chunk.
            tempBuf[posit] = (byte)(192 | FPacketType & 0xff & 0xff);
            posit++;
            FHeaderWritten = true;
          }
          // partial body length: 0xE0 | log2 of the chunk size
          sz = 8192;
          b = 0;
          while (sz > 0)
          {
            sz >>>= 1;
            b++;
          }
          // 8192 takes 14 shifts to reach zero, so b becomes 13 and the partial length byte is 224
          // | 13 = 237.
          b--;
          tempBuf[posit] = (byte)(224 | b & 0xff);
          posit++;
        }
        else
        {
          if (!FHeaderWritten)
          {
            // Old format with length type 3 (indeterminate): the tag is written once and later
            // chunks go out with no prefix.
            tempBuf[posit] = (byte)(131 | (FPacketType & 0xff) << 2 & 0xff);
            posit++;
            FHeaderWritten = true;
          }
        }
        doWrite(FWriteUserData, tempBuf, 0, posit);
        doWrite(FWriteUserData, FBuffer, 0, 8192);
        // Shift the unwritten tail to the front, then shrink the buffer by 8192.
        SBBufferUtils.sbMove(FBuffer, 8192, FBuffer, 0, ((FBuffer != null) ? FBuffer.length : 0) - 8192);
        FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[((FBuffer != null) ? FBuffer.length : 0) - 8192], false, true);
      }
      // On the last chunk, what remains in FBuffer (under 8192 bytes) is written with a definite
      // length.
      if (last)
      {
        posit = 0;
        if (!FOldPacket)
        {
          if (!FHeaderWritten)
          {
            tempBuf[posit] = (byte)(192 | FPacketType & 0xff & 0xff);
            posit++;
          }
          sz = ((FBuffer != null) ? FBuffer.length : 0);
          // One length byte below 192, otherwise two bytes. Example: 1000 minus 192 is 808 = 3*256
          // + 40, giving bytes 195 and 40.
          if (sz >= 192)
          {
            if ((sz >= 192) && (sz < 8384))
            {
              sz -= 192;
              tempBuf[posit] = (byte)(192 + (sz >>> 8) & 0xff);
              posit++;
              tempBuf[posit] = (byte)(sz & 0xff);
              posit++;
            }
            else
            {
              tempBuf[posit] = (byte)255;
              tempBuf[posit+1] = (byte)(sz >>> 24 & 0xff);
              tempBuf[posit+2] = (byte)(sz >>> 16 & 0xff);
              tempBuf[posit+3] = (byte)(sz >>> 8 & 0xff);
              tempBuf[posit+4] = (byte)(sz & 0xff);
              posit += 5;
            }
          }
          else
          {
            tempBuf[posit] = (byte)(sz & 0xff);
            posit++;
          }
        }
        else
        {
          // If the indeterminate tag was already sent, no prefix is added and the remaining data
          // ends the packet. Otherwise one old-format header is built with length type 0, 1 or 2
          // for one, two or four length bytes.
          if (!FHeaderWritten)
          {
            tempBuf[posit] = (byte)(128 | (FPacketType & 0xff) << 2 & 0xff);
            sz = ((FBuffer != null) ? FBuffer.length : 0);
            if (sz >= 256)
            {
              if (sz > 65535)
              {
                tempBuf[posit] = (byte)((tempBuf[posit] & 0xff | 2) & 0xff);
                tempBuf[posit+1] = (byte)(sz >>> 24 & 0xff);
                tempBuf[posit+2] = (byte)(sz >>> 16 & 0xff);
                tempBuf[posit+3] = (byte)(sz >>> 8 & 0xff);
                tempBuf[posit+4] = (byte)(sz & 0xff);
                posit += 5;
              }
              else
              {
                tempBuf[posit] = (byte)((tempBuf[posit] & 0xff | 1) & 0xff);
                tempBuf[posit+1] = (byte)(sz >>> 8 & 0xff);
                tempBuf[posit+2] = (byte)(sz & 0xff);
                posit += 3;
              }
            }
            else
            {
              // Length type 0 leaves the tag unchanged; the single length byte follows it.
              tempBuf[posit+1] = (byte)(sz & 0xff);
              posit += 2;
            }
          }
        }
        doWrite(FWriteUserData, tempBuf, 0, posit);
        doWrite(FWriteUserData, FBuffer, 0, ((FBuffer != null) ? FBuffer.length : 0));
        // Empty buffer, ready for the next packet.
        FBuffer = new byte[0];
      }
    }
    else
    {
      // Fixed-length path: the total size is unknown until the last chunk, so all data is spooled
      // first. Anything already in FBuffer is copied into the new stream so it precedes the
      // incoming data.
      if (FTempStream == null)
      {
        createTemporaryStream();
        FTempStream.write(FBuffer, 0, ((FBuffer != null) ? FBuffer.length : 0));
      }
      FTempStream.write(buf, 0, size);
      if (last)
      {
        // New format uses 0xFF followed by four length bytes. Old format uses length type 2 (130
        // with the type shifted left by two), followed by the same four bytes.
        if (!FOldPacket)
        {
          tempBuf[posit] = (byte)(192 | FPacketType & 0xff & 0xff);
          posit++;
          tempBuf[posit] = (byte)255;
          posit++;
        }
        else
        {
          tempBuf[posit] = (byte)(130 | (FPacketType & 0xff) << 2 & 0xff);
          posit++;
        }
        // Stream size written as 32 bits, most significant byte first.
        tempBuf[posit] = (byte)((int)(SBStreams.streamSize(FTempStream) >>> 24) & 0xff);
        tempBuf[posit+1] = (byte)((int)(SBStreams.streamSize(FTempStream) >>> 16) & 0xff);
        tempBuf[posit+2] = (byte)((int)(SBStreams.streamSize(FTempStream) >>> 8) & 0xff);
        tempBuf[posit+3] = (byte)((int)SBStreams.streamSize(FTempStream) & 0xff);
        posit += 4;
        doWrite(FWriteUserData, tempBuf, 0, posit);
        FTempStream.setPosition(0L);
        FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[65536], false, true);
        // Copy the spooled body out in reads of up to 65536 bytes.
        while (FTempStream.getLength() > FTempStream.getPosition())
        {
          int cnt = FTempStream.read(FBuffer, 0, ((FBuffer != null) ? FBuffer.length : 0));
          doWrite(FWriteUserData, FBuffer, 0, cnt);
        }
        FBuffer = new byte[0];
        FTempStream.setLength(0L);
        FTempStream.setPosition(0L);
        // A stream this object does not own is only dropped, so the next packet asks the handler
        // again. An owned stream is freed.
        if (!(TSBBoolean.assign(FFreeTempStream)))
          FTempStream = null;
        else
        {
          Object[] objs = new Object[] { FTempStream };
          SBUtils.freeAndNil(objs);
          FTempStream = (TElStream)objs[0];
        }
      }
    }
    byte[][] tempBufRef = new byte[1][];
    system.fpc_initialize_array_dynarr(tempBufRef, 0);
    tempBufRef[0] = tempBuf;
    SBUtils.releaseArray(tempBufRef);
    tempBuf = tempBufRef[0];
  }
  
  protected final void doWrite(TObject userData, byte[] writeBuf, int writeOffset, int writeBytes)
  {
    // Output goes to FStream only while saveToStream is active and a stream is set. Otherwise it
    // goes to OnWrite, and with no handler assigned the bytes are discarded.
    if (!FSavingToStream || (FStream == null))
    {
      TSBPGPWriteEvent writeEvent = FOnWrite;
      if (writeEvent.method.code != null)
      {
        writeEvent = FOnWrite;
        writeEvent.invoke(this, userData, writeBuf, writeOffset, writeBytes);
      }
    }
    else
      FStream.write(writeBuf, writeOffset, writeBytes);
  }
  
  @Override
  protected  void loadBodyChunk(byte[] buf, boolean last)
  {
    // Until loadHeader succeeds, input is appended to FBuffer so a header split across chunks can
    // be handled once complete. After that, chunks pass straight to doWrite.
    if (!FHeaderLoaded)
    {
      int sz = 0;
      if (FBuffer != null)
        sz = FBuffer.length;
      else
        sz = 0;
      FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[sz + ((buf != null) ? buf.length : 0)], false, true);
      SBBufferUtils.sbMove(buf, 0, FBuffer, sz, ((buf != null) ? buf.length : 0));
      FHeaderLoaded = loadHeader();
    }
    else
      doWrite(FWriteUserData, buf, 0, ((buf != null) ? buf.length : 0));
  }
  
  /**
   * Needs no header: flushes everything buffered and reports success at once, so the first chunk
   * already sets FHeaderLoaded.
   */
  protected  boolean loadHeader()
  {
    doWrite(FWriteUserData, FBuffer, 0, ((FBuffer != null) ? FBuffer.length : 0));
    FBuffer = new byte[0];
    return true;
  }
  
  @Override
  public  void dataAvailable()
  {
    TSBBoolean finished = new TSBBoolean();
    byte[] buf = new byte[0];
    TSBBoolean.assign(false).fpcDeepCopy(finished);
    // While saving, each call reads one block of up to 65536 bytes and frames it. While loading,
    // the base class handles the call.
    if (!FLoading)
    {
      switch (FLoadState.fpcOrdinal())
      {
        // A load state with ordinal 6 skips reading entirely.
        case 6:
          break;
        default:
          buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[65536], false, true);
          try
          {
            int readCount = 0;
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = buf;
            int[] countRef = new int[] { readCount };
            doRead(bufRef, 65536, countRef, finished);
            buf = bufRef[0];
            readCount = countRef[0];
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[readCount], false, true);
            saveBodyChunk(buf, TSBBoolean.assign(finished));
          }
          finally
          {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = buf;
            SBUtils.releaseArray(bufRef);
            buf = bufRef[0];
          }
          // Once the source reports the end, the state moves to lsFinished and OnFinish fires.
          if (TSBBoolean.assign(finished))
          {
            FLoadState = TSBPGPLoadState.lsFinished;
            TNotifyEvent finishEvent = FOnFinish;
            if (finishEvent.method.code != null)
            {
              finishEvent = FOnFinish;
              finishEvent.invoke(this);
            }
          }
          break;
      }
    }
    else
      super.dataAvailable();
  }
  
  /**
   * Asks OnTemporaryStream for a spool stream and whether to free it, falling back to an owned
   * TElMemoryStream. The stream is rewound and truncated so leftovers from earlier use are not
   * written.
   */
  protected final void createTemporaryStream()
  {
    TSBPGPTemporaryStreamEvent tempStreamEvent = FOnTemporaryStream;
    if (tempStreamEvent.method.code != null)
    {
      TElPGPCreateStreamEventParams params = new TElPGPCreateStreamEventParams();
      try
      {
        params.Stream = null;
        params.FreeOnFinish = false;
        tempStreamEvent = FOnTemporaryStream;
        tempStreamEvent.invoke(this, params);
        FTempStream = params.Stream;
        TSBBoolean.assign(params.FreeOnFinish).fpcDeepCopy(FFreeTempStream);
      }
      finally
      {
        // Only the parameter object is freed; the stream it carried stays in FTempStream.
        Object[] objs = new Object[] { params };
        SBUtils.freeAndNil(objs);
        params = (TElPGPCreateStreamEventParams)objs[0];
      }
    }
    if (FTempStream == null)
    {
      FTempStream = new TElMemoryStream();
      TSBBoolean.assign(true).fpcDeepCopy(FFreeTempStream);
    }
    FTempStream.setPosition(0L);
    FTempStream.setLength(0L);
    FTempStream.setPosition(0L);
  }
  
  /**
   * Builds a procedure-variable wrapper around create__fpcvirtualclassmethod__ for the class
   * passed in. It returns what invoking the wrapper yields, cast to this type.
   */
  public static TElPGPStreamingEntity create(Class<? extends TElPGPEntity> cl)
  {
    final VirtualClassCreator tmpVar = new VirtualClassCreator();
    new VirtualClassCreator(cl, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(tmpVar);
    return tmpVar.invoke();
  }
  
  public static TElPGPStreamingEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> virtualClassSelfParam)
  {
    return new TElPGPStreamingEntity();
  }
  
  /**
   * Returns a copy, so changing the result does not alter the stored handler.
   */
  public  TNotifyEvent getOnHeaderProcessed()
  {
    TNotifyEvent result = new TNotifyEvent();
    FOnHeaderProcessed.fpcDeepCopy(result);
    return result;
  }
  
  public  void setOnHeaderProcessed(TNotifyEvent value)
  {
    // Copies the handler value into the field instead of keeping the caller's object.
    value.fpcDeepCopy(FOnHeaderProcessed);
  }
  
  public  TSBPGPTemporaryStreamEvent getOnTemporaryStream()
  {
    TSBPGPTemporaryStreamEvent result = new TSBPGPTemporaryStreamEvent();
    FOnTemporaryStream.fpcDeepCopy(result);
    return result;
  }
  
  public  void setOnTemporaryStream(TSBPGPTemporaryStreamEvent value)
  {
    value.fpcDeepCopy(FOnTemporaryStream);
  }
  
  public  boolean getWriteFixedLength()
  {
    boolean result = FWriteFixedLength;
    return result;
  }
  
  public  void setWriteFixedLength(boolean value)
  {
    FWriteFixedLength = value;
  }
  
  /**
   * Defaults: synchronous saving, partial-length output and no temporary stream.
   */
  public TElPGPStreamingEntity()
  {
    FAsyncMode = false;
    FWriteFixedLength = false;
    FTempStream = null;
  }
    
    static
{
    fpc_init_typed_consts_helper();
  }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    /**
     * Wraps the reflective call used by create.
     */
    private static final class VirtualClassCreator extends FpcBaseProcVarType
    {
    public VirtualClassCreator()
    {
    }
    public VirtualClassCreator(TMethod method)
    {
    super(method);
    }
    public VirtualClassCreator(java.lang.Object instance, java.lang.String methodName, java.lang.Class[] paramTypes)
    {
    super(instance, methodName, paramTypes);
    }
    public final TElPGPStreamingEntity invoke()
    {
    return (TElPGPStreamingEntity)invokeObjectFunc(new Object[] {});
    }
    }
}
