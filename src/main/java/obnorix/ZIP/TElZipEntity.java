/*
 * Holds the shared read and write plumbing for a ZIP record. On input, dataAvailable pulls bytes
 * through the OnRead callback into an input spool until FBytesNeeded bytes are present; load
 * resets that spool and binds the caller's data object. On output, save emits bytes through
 * doWrite to whatever OnWrite callback is current. saveToStream and saveToBuffer temporarily swap
 * that callback for one that forwards to a stream or appends to a growing work buffer, then
 * restore the previous callback. assign copies each state field, cloning the spool but sharing the
 * data object.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElZipEntity extends TObject
{

    /**
     * Spool fill target for dataAvailable; it is compared unsigned against FDataInSpool and reset
     * to zero by load.
     */
    protected int FBytesNeeded;

    /**
     * Accumulator used only while saveToBuffer runs; entityBufferWrite appends to it and
     * saveToBuffer empties it when done.
     */
    protected byte[] FWorkBuffer;

    protected TSBZipReadEvent FOnRead = new TSBZipReadEvent();

    protected TSBZipWriteEvent FOnWrite = new TSBZipWriteEvent();

    protected int FSignature = 0;

    protected boolean FSkipSignature;

    protected boolean FLoaded;

    /**
     * Read buffer grown to FBytesNeeded by dataAvailable; only its first FDataInSpool bytes hold
     * data from the read callback. getBody returns this array itself, not a copy.
     */
    protected byte[] FInputSpool;

    protected int FDataInSpool;

    /**
     * Caller-supplied context passed unchanged to each read and write callback invocation; set by
     * load.
     */
    protected TObject FData;

    protected boolean FZip64Used;

    protected long FPosition;

    /**
     * Destination for entityStreamWrite, non-null only while saveToStream runs.
     */
    protected TElStream FWorkStream;

    protected void bodyLoaded()
    {
        FLoaded = true;
    }

    public byte[] getBody()
    {
        byte[] result;
        result = FInputSpool;
        return result;
    }

    /**
     * The base entity reports an empty body.
     */
    public int getBodySize()
    {
        int result;
        result = 0;
        return result;
    }

    public boolean getLoaded()
    {
        boolean result;
        result = FLoaded;
        return result;
    }

    /**
     * Returns a copy, so changing the returned event does not alter this entity's callback;
     * setOnRead likewise copies the value in.
     */
    public TSBZipReadEvent getOnRead()
    {
        TSBZipReadEvent result;
        result = new TSBZipReadEvent();
        FOnRead.fpcDeepCopy(result);
        return result;
    }

    public TSBZipWriteEvent getOnWrite()
    {
        TSBZipWriteEvent result;
        result = new TSBZipWriteEvent();
        FOnWrite.fpcDeepCopy(result);
        return result;
    }

    public long getPosition()
    {
        long result;
        result = FPosition;
        return result;
    }

    public int getSignature()
    {
        int result;
        result = FSignature;
        return result;
    }

    public boolean getSkipSignature()
    {
        boolean result;
        result = FSkipSignature;
        return result;
    }

    public boolean getZip64Used()
    {
        boolean result;
        result = FZip64Used;
        return result;
    }

    /**
     * Begins a new read: empties the spool and clears the needed count and loaded flag, so the
     * next dataAvailable call starts filling from offset zero.
     */
    public void load(TObject data)
    {
        FInputSpool = new byte[0];
        FDataInSpool = 0;
        FLoaded = false;
        FBytesNeeded = 0;
        FData = data;
    }

    public void save(TObject data)
    {

    }

    public void setOnRead(TSBZipReadEvent value)
    {
        value.fpcDeepCopy(FOnRead);
    }

    public void setOnWrite(TSBZipWriteEvent value)
    {
        value.fpcDeepCopy(FOnWrite);
    }

    public void setPosition(long value)
    {
        FPosition = value;
    }

    public void setSignature(int value)
    {
        FSignature = value;
    }

    public void setSkipSignature(boolean value)
    {
        FSkipSignature = value;
    }

    public void setZip64Used(boolean value)
    {
        FZip64Used = value;
    }

    /**
     * Copies freshly created, empty event objects into both callback fields.
     */
    public TElZipEntity()
    {
        super();
        TSBZipReadEvent readEvent;
        readEvent = new TSBZipReadEvent();
        readEvent.fpcDeepCopy(FOnRead);
        TSBZipWriteEvent writeEvent;
        writeEvent = new TSBZipWriteEvent();
        writeEvent.fpcDeepCopy(FOnWrite);
        FSkipSignature = false;
        FLoaded = false;
        FInputSpool = new byte[0];
        FDataInSpool = 0;
        FData = null;
        FZip64Used = false;
        FPosition = 0;
        FWorkStream = null;
    }

    @Override
    public void Destroy()
    {
        // releaseArray takes the reference through a one-element array so it can replace it; the
        // result is stored back into the field.
        byte[][] inputSpool = new byte[1][];
        system.fpc_initialize_array_dynarr(inputSpool,0);
        inputSpool[0] = FInputSpool;
        SBUtils.releaseArray(inputSpool);
        FInputSpool = inputSpool[0];
        byte[][] workBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(workBuffer,0);
        workBuffer[0] = FWorkBuffer;
        SBUtils.releaseArray(workBuffer);
        FWorkBuffer = workBuffer[0];
        FData = null;
        FWorkStream = null;
        super.Destroy();
    }

    public void assign(TElZipEntity _entity)
    {
        // For a parameter declared as TElZipEntity this test fails only on null, which is reported
        // as an invalid cast.
        if (!(_entity instanceof TElZipEntity))
          throw new EElZipError("Invalid type cast");
        FSignature = _entity.getSignature();
        _entity.getOnRead().fpcDeepCopy(FOnRead);
        _entity.getOnWrite().fpcDeepCopy(FOnWrite);
        FSkipSignature = _entity.getSkipSignature();
        FLoaded = _entity.getLoaded();
        // The spool is cloned so the two entities do not share read buffers, whereas FData is
        // copied by reference.
        FInputSpool = SBBufferUtils.cloneArray(_entity.FInputSpool);
        FDataInSpool = _entity.FDataInSpool;
        FBytesNeeded = _entity.FBytesNeeded;
        FZip64Used = _entity.FZip64Used;
        FData = _entity.FData;
        FPosition = _entity.FPosition;
    }

    public void assignTo(TElZipEntity _entity)
    {
        if (!(_entity instanceof TElZipEntity))
          throw new EElZipError("Invalid type cast");
        // Copies this entity's state into the target by delegating to the target's assign.
        _entity.assign(this);
    }

    /**
     * Tops up the spool toward FBytesNeeded bytes with one read callback call. Example:
     * FBytesNeeded 10 and FDataInSpool 4 grow the spool to 10 and ask for 6 bytes at offset 4. If
     * the callback returns 3 and sets end of data, 7 is still below 10, so the method throws. A
     * short read without the end flag just returns, leaving the rest for the next call.
     */
    public void dataAvailable()
    {
        TSBBoolean endOfData;
        endOfData = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(endOfData);
        // sizes are compared as unsigned values
        if (Integer.compareUnsigned(FDataInSpool, FBytesNeeded) < 0) {
            if (Integer.compareUnsigned((FInputSpool!= null?FInputSpool.length:0), FBytesNeeded) < 0)
              FInputSpool = (byte[])system.fpc_setlength_dynarr_generic(FInputSpool, new byte[FBytesNeeded],false,true);
            // The spool is passed through a one-element array so the callback can supply a
            // replacement array, which is stored back afterwards.
            byte[][] spool = new byte[1][];
            system.fpc_initialize_array_dynarr(spool,0);
            spool[0] = FInputSpool;
            // Filled by the callback; a zero or negative count leaves the spool counter unchanged.
            int[] bytesRead = {0};
            FOnRead.invoke(this,FData,spool,FDataInSpool,(FBytesNeeded - FDataInSpool),bytesRead,endOfData);
            FInputSpool = spool[0];
            if (bytesRead[0] > 0)
              FDataInSpool = FDataInSpool + bytesRead[0];
        }
        if (TSBBoolean.and(Integer.compareUnsigned(FDataInSpool, FBytesNeeded) < 0, endOfData))
          throw new EElZipError("Unexpected end of data");
    }

    protected final void doWrite(byte[] data, int dataOffset, int dataSize)
    {
        // Output is dropped when no write handler is bound.
        if (FOnWrite.method.code != null) {
          FOnWrite.invoke(this,FData,data,dataOffset,dataSize);
        }
    }

    protected final void entityStreamWrite(TObject sender, TObject data, byte[] streamBuffer, int streamBufferIndex, int streamBufferCount)
    {
        FWorkStream.write(streamBuffer,streamBufferIndex,streamBufferCount);
    }

    /**
     * Grows the work buffer by the incoming count and copies the bytes to its old end. Example: 10
     * buffered bytes plus a 4-byte write give a 14-byte buffer with the new bytes at indexes 10
     * through 13.
     */
    protected final void entityBufferWrite(TObject sender, TObject data, byte[] streamBuffer, int streamBufferIndex, int streamBufferCount)
    {
        int oldBufferLength = 0;
        oldBufferLength = (FWorkBuffer!= null?FWorkBuffer.length:0);
        FWorkBuffer = (byte[])system.fpc_setlength_dynarr_generic(FWorkBuffer, new byte[oldBufferLength + streamBufferCount],false,true);
        SBBufferUtils.sbMove(streamBuffer,streamBufferIndex,FWorkBuffer,oldBufferLength,streamBufferCount);
    }

    /**
     * Routes doWrite output made during save to the given stream. The previous write callback is
     * restored and the stream reference cleared even if save throws.
     */
    public void saveToStream(TElStream stream, TObject data)
    {
        TSBZipWriteEvent oldWriteCallback;
        oldWriteCallback = new TSBZipWriteEvent();
        FOnWrite.fpcDeepCopy(oldWriteCallback);
        TSBZipWriteEvent streamWriteCallback;
        streamWriteCallback = new TSBZipWriteEvent(this, "entityStreamWrite", new Class[]{TObject.class,TObject.class,byte[].class,int.class,int.class});
        streamWriteCallback.fpcDeepCopy(FOnWrite);
        FWorkStream = stream;
        try {
          save(data);
        }
        finally {
          oldWriteCallback.fpcDeepCopy(FOnWrite);
          FWorkStream = null;
        }
    }

    /**
     * Collects doWrite output made during save(null) into memory and returns a copy. The previous
     * callback is restored and the work buffer emptied in the finally block, so a failed save does
     * not leave the buffer-append handler installed.
     */
    public byte[] saveToBuffer()
    {
        TSBZipWriteEvent oldWriteCallback;
        oldWriteCallback = new TSBZipWriteEvent();
        FOnWrite.fpcDeepCopy(oldWriteCallback);
        TSBZipWriteEvent bufferWriteCallback;
        bufferWriteCallback = new TSBZipWriteEvent(this, "entityBufferWrite", new Class[]{TObject.class,TObject.class,byte[].class,int.class,int.class});
        bufferWriteCallback.fpcDeepCopy(FOnWrite);
        FWorkBuffer = new byte[0];
        byte[] result = new byte[0];
        try {
          save(null);
        }
        finally {
          oldWriteCallback.fpcDeepCopy(FOnWrite);
          result = SBBufferUtils.cloneArray(FWorkBuffer);
          FWorkBuffer = new byte[0];
        }
        return result;
    }

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
