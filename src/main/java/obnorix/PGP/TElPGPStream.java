/*
 * Provides the base for chained PGP stream processors. Input arrives through FInputFunc, which
 * process binds to readInputFromEvent and so to the OnRead event. Output leaves through
 * writeToOutput: with a chained stream set, bytes are appended to FPassToBuffer and that stream's
 * dataAvailable is driven until it has drained them through onPassToRead; otherwise they go to
 * FOutputFunc and on to OnWrite. process must run before data flows, since it binds user data,
 * resets buffers, starts the chained stream and then calls initialize. processStream wraps this
 * for a read/write stream pair, swapping in its own handlers and looping on dataAvailable until
 * onSelfFinish sets FState to 0xFF.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPStream extends TObject
{
	/**
	 * Internal accumulation buffer, grown by writeToInternalBuffer and reset to empty by process.
	 */
	byte[] FBuffer;
	/**
	 * 0xFF means processing is finished; processStream sets it to 0 before starting, and
	 * onPassToRead reports end of input to the chained stream only once it is 0xFF.
	 */
	int FState;
	/**
	 * Bytes that onSelfRead may still take from the read stream, capped by processStream's
	 * ALength.
	 */
	int FBytesLeft;
	boolean FLastChunk;
	/**
	 * Bytes produced for FPassTo: writeToPassToBuffer appends at the end and onPassToRead consumes
	 * from the front.
	 */
	byte[] FPassToBuffer;
	TElPGPStream FPassTo;
	/**
	 * Function references that process binds to readInputFromEvent and writeOutputToEvent, so
	 * input and output go through the OnRead and OnWrite events.
	 */
	TSBInputFunc FInputFunc;
	TSBOutputFunc FOutputFunc;
	TObject FReadUserData;
	TObject FWriteUserData;
	TSBPGPReadEvent FOnRead;
	TSBPGPWriteEvent FOnWrite;
	TNotifyEvent FOnFinish;
	TSBPGPTemporaryStreamEvent FOnTemporaryStream;
	boolean FUseOldPackets;
	/**
	 * Allocated at FTempBufferSize bytes in the instance initializer and released in Destroy.
	 */
	byte[] FTempBuffer;
	int FTempBufferSize;
	/**
	 * Reset to 0 by process and exposed through getProcessedLength.
	 */
	long FProcessedLength;
	boolean FIgnoreDataPacketLengthTag;
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Hook for subclasses, called at the end of process after the chained stream has been started;
	 * empty here, like nFinalize and processBlock.
	 */
	protected void initialize() throws ClassNotFoundException
	{
		return;
	}
	
	protected void nFinalize() throws ClassNotFoundException
	{
		return;
	}
	
	protected void processBlock(byte[] buffer, int count, int size) throws ClassNotFoundException
	{
		return;
	}
	
	/**
	 * With a chained stream the loop repeats FPassTo.dataAvailable until FPassToBuffer is empty,
	 * so it ends only when the chained stream consumes the bytes through onPassToRead.
	 */
	protected final void writeToOutput(byte[] buffer, int offset, int size)
	{
		if (FPassTo != null)
		{
			writeToPassToBuffer(buffer,offset,size);
			while (((FPassToBuffer != null) ? FPassToBuffer.length : 0) > 0)
			FPassTo.dataAvailable();
		}
		else
		{
			{
				// When no output function is bound, the bytes are not written anywhere.
				if (FOutputFunc.method.code != null)
				FOutputFunc.invoke(buffer, offset, size);
			}
		}
	}
	
	protected final void writeToInternalBuffer(byte[] buffer, int offset, int size)
	{
		// Grows the array by size and copies into the new tail. Example: 10 existing bytes and
		// size 4 give a 14-byte array, with the new data at indexes 10 to 13.
		FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer,new byte[(((FBuffer != null) ? FBuffer.length : 0) + size)],false,true);
		SBBufferUtils.sbMove(buffer,offset,FBuffer,((FBuffer != null) ? FBuffer.length : 0) - size,size);
	}
	
	protected final void writeToPassToBuffer(byte[] buffer, int offset, int size)
	{
		FPassToBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FPassToBuffer,new byte[(((FPassToBuffer != null) ? FPassToBuffer.length : 0) + size)],false,true);
		SBBufferUtils.sbMove(buffer,offset,FPassToBuffer,((FPassToBuffer != null) ? FPassToBuffer.length : 0) - size,size);
	}
	
	/**
	 * The buffer passes through a one-element holder so the input function may replace the array;
	 * without an input function it returns 0 and leaves eof unchanged.
	 */
	protected final int readFromInput(byte[][] buffer, int offset, TSBBoolean eof)
	{
		int result;
		{
			if (FInputFunc.method.code != null)
            {
                byte[][] __tmp_local__ArrayofByte_2 = new byte[1][];
                system.fpc_initialize_array_dynarr(__tmp_local__ArrayofByte_2, 0);
                __tmp_local__ArrayofByte_2[0] = buffer[0];
                result = FInputFunc.invoke(__tmp_local__ArrayofByte_2, offset, eof);
                buffer[0] = __tmp_local__ArrayofByte_2[0];
            }
			else
			result = 0;
		}
		return result;
	}
	
	/**
	 * Throws any Throwable unchecked and unwrapped, so the checked exceptions from Class.forName
	 * and initialize can escape methods that do not declare them.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

	public final void process(TObject AReadUserData, TObject AWriteUserData)
	{
		try {

		FReadUserData = AReadUserData;
		FWriteUserData = AWriteUserData;
		{
            FpcBaseProcVarType h__TSBInputFunc_20__2;
            // "[[B" is the JVM name of byte[][], matching readInputFromEvent; fpcDeepCopy copies
            // the new reference into the existing FInputFunc object rather than replacing the
            // field.
            FpcBaseProcVarType h__TSBInputFunc_20 = h__TSBInputFunc_20__2 = new TSBInputFunc(this, "readInputFromEvent", new Class[]{Class.forName("[[B"), int.class, TSBBoolean.class});
            ((TSBInputFunc) h__TSBInputFunc_20__2).fpcDeepCopy(FInputFunc);
        }
		{
            FpcBaseProcVarType h__TSBOutputFunc_21__2;
            FpcBaseProcVarType h__TSBOutputFunc_21 = h__TSBOutputFunc_21__2 = new TSBOutputFunc(this, "writeOutputToEvent", new Class[]{Class.forName("[B"), int.class, int.class});
            ((TSBOutputFunc) h__TSBOutputFunc_21__2).fpcDeepCopy(FOutputFunc);
        }
		// Buffers and counters are reset on every run so a reused stream starts empty.
		FBuffer = new byte[0];
		FPassToBuffer = new byte[0];
		FProcessedLength = 0;
		FLastChunk = false;
		// The chained stream's OnRead is pointed at onPassToRead so it reads from this stream's
		// FPassToBuffer, and it is started before initialize so it is ready before this stream
		// writes.
		if (FPassTo != null)
		{
			{
                FpcBaseProcVarType h__TSBPGPReadEvent_22;
                FpcBaseProcVarType h__TSBPGPReadEvent_22__3;
                h__TSBPGPReadEvent_22 = h__TSBPGPReadEvent_22__3 = new TSBPGPReadEvent(this, "onPassToRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class});
                FPassTo.setOnRead((TSBPGPReadEvent) h__TSBPGPReadEvent_22__3);
            }
			FPassTo.process(AReadUserData,AWriteUserData);
		}
		initialize();

		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	public void dataAvailable()
	{
	}
	
	/**
	 * ALength 0 means read to the end. Example: size 1000, position 200, ALength 300 gives
	 * FBytesLeft 300; ALength 0 gives 800. The current handlers are copied into fresh holders
	 * first and restored in finally.
	 */
	public final void processStream(TElStream AReadStream, TElStream AWriteStream, int ALength)
	{
		try {

		/*automatic private*/ FpcBaseProcVarType OldOnRead =  new TSBPGPReadEvent();
		/*automatic private*/ FpcBaseProcVarType OldOnWrite =  new TSBPGPWriteEvent();
		/*automatic private*/ FpcBaseProcVarType OldOnFinish =  new TNotifyEvent();
		FOnRead.fpcDeepCopy(OldOnRead);
		FOnWrite.fpcDeepCopy(OldOnWrite);
		FOnFinish.fpcDeepCopy(OldOnFinish);
		{
            FState = 0;
            if (ALength != 0)
                FBytesLeft = (int) SBUtils.min(SBStreams.streamSize(AReadStream) - SBStreams.streamPosition(AReadStream), ALength);
            else
                FBytesLeft = (int) (SBStreams.streamSize(AReadStream) - SBStreams.streamPosition(AReadStream));
            FpcBaseProcVarType h__TSBPGPReadEvent_23__2;
            FpcBaseProcVarType h__TSBPGPReadEvent_23 = h__TSBPGPReadEvent_23__2 = new TSBPGPReadEvent(this, "onSelfRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class});
            ((TSBPGPReadEvent) h__TSBPGPReadEvent_23).fpcDeepCopy(FOnRead);
        }
		{
            FpcBaseProcVarType h__TSBPGPWriteEvent_24__2;
            FpcBaseProcVarType h__TSBPGPWriteEvent_24 = h__TSBPGPWriteEvent_24__2 = new TSBPGPWriteEvent(this, "onSelfWrite", new Class[]{TObject.class, TObject.class, Class.forName("[B"), int.class, int.class});
            ((TSBPGPWriteEvent) h__TSBPGPWriteEvent_24__2).fpcDeepCopy(FOnWrite);
        }
		{
            FpcBaseProcVarType h__TNotifyEvent_25__2;
            FpcBaseProcVarType h__TNotifyEvent_25 = h__TNotifyEvent_25__2 = new TNotifyEvent(this, "onSelfFinish", new Class[]{TObject.class});
            ((TNotifyEvent) h__TNotifyEvent_25__2).fpcDeepCopy(FOnFinish);
        }
		// The read and write streams are passed as user data, which onSelfRead and onSelfWrite
		// cast back to TElStream.
		process(AReadStream,AWriteStream);
		// The loop relies on dataAvailable, supplied by subclasses, eventually firing OnFinish so
		// onSelfFinish sets FState to 0xFF.
		try
		{
			// onSelfFinish sets FState to 0xFF once processing is complete
			while (!(FState == 0xFF))
			dataAvailable();
		}
		finally
		{
			{
				OldOnRead.fpcDeepCopy(FOnRead);
				OldOnWrite.fpcDeepCopy(FOnWrite);
				OldOnFinish.fpcDeepCopy(FOnFinish);
			}
		}

		} catch(Throwable ex) {
			throw rethrow(ex);
		}
	}
	
	/**
	 * The offset parameter acts as the maximum byte count, and data always lands at index 0.
	 * Example: offset 4096 with FBytesLeft 100 requests 100 bytes. End of input is reported once
	 * FBytesLeft reaches 0 or the stream position reaches its size.
	 */
	final void onSelfRead(TObject sender, TObject userData, byte[][] buffer, int offset, int[] bytesRead, TSBBoolean isEof)
	{
		TElStream AReadStream;
		AReadStream = (TElStream)(userData);
		bytesRead[0] = AReadStream.read(buffer[0],0,(int) SBUtils.min((long) offset,(long) FBytesLeft));
		FBytesLeft -= bytesRead[0];
		TSBBoolean.assign((FBytesLeft == 0) || (SBStreams.streamSize(AReadStream) <= SBStreams.streamPosition(AReadStream))).fpcDeepCopy(isEof);
	}
	
	final void onSelfWrite(TObject sender, TObject userData, byte[] buffer, int offset, int count)
	{
		TElStream AWriteStream;
		AWriteStream = (TElStream)(userData);
		AWriteStream.write(buffer,offset,count);
	}
	
	/**
	 * Forwards output to OnWrite with the user data saved by process; nothing happens while
	 * OnWrite is unbound.
	 */
	final void writeOutputToEvent(byte[] buffer, int offset, int count)
	{
		TElPGPStream __with_obj_28 = null;
		{
			__with_obj_28 = this;
			if (__with_obj_28.FOnWrite.method.code != null)
			__with_obj_28.FOnWrite.invoke(this, FWriteUserData, buffer, offset, count);
		}
	}
	
	/**
	 * Returns a copy, so changing the result does not rebind the stream; the setters likewise copy
	 * into the existing holders.
	 */
	public TSBPGPWriteEvent getOnWrite()
	{
		TSBPGPWriteEvent result;
		result = new TSBPGPWriteEvent();
		FOnWrite.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnWrite(TSBPGPWriteEvent value)
	{
		value.fpcDeepCopy(FOnWrite);
	}
	
	/**
	 * With no OnRead handler it reports end of input and 0 bytes, so readers stop instead of
	 * waiting.
	 */
	final int readInputFromEvent(byte[][] buffer, int offset, TSBBoolean eof)
	{
		TElPGPStream __with_obj_29 = null;
		int result;
		{
			__with_obj_29 = this;
			if (__with_obj_29.FOnRead.method.code != null)
            {
                byte[][] __tmp_local__ArrayofByte_2 = new byte[1][];
                system.fpc_initialize_array_dynarr(__tmp_local__ArrayofByte_2, 0);
                __tmp_local__ArrayofByte_2[0] = buffer[0];
                int[] __tmp_local__Integer_3 = new int[]{0};
                __with_obj_29.FOnRead.invoke(this, FReadUserData, __tmp_local__ArrayofByte_2, offset, __tmp_local__Integer_3, eof);
                buffer[0] = __tmp_local__ArrayofByte_2[0];
                result = __tmp_local__Integer_3[0];
            } else {
                TSBBoolean.assign(true).fpcDeepCopy(eof);
                result = 0;
            }
		}
		return result;
	}
	
	public TSBPGPReadEvent getOnRead()
	{
		TSBPGPReadEvent result;
		result = new TSBPGPReadEvent();
		FOnRead.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnRead(TSBPGPReadEvent value)
	{
		value.fpcDeepCopy(FOnRead);
	}
	
	final void onSelfFinish(TObject sender)
	{
		FState = 0xFF;
	}
	
	public TNotifyEvent getOnFinish()
	{
		TNotifyEvent result;
		result = new TNotifyEvent();
		FOnFinish.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnFinish(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnFinish);
	}
	
	public TSBPGPTemporaryStreamEvent getOnTemporaryStream()
	{
		TSBPGPTemporaryStreamEvent result;
		result = new TSBPGPTemporaryStreamEvent();
		FOnTemporaryStream.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnTemporaryStream(TSBPGPTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnTemporaryStream);
	}
	
	public TElPGPStream getPassTo()
	{
		TElPGPStream result;
		result = FPassTo;
		return result;
	}
	
	/**
	 * Takes min(pending, offset) bytes from the front of FPassToBuffer, shifts the rest down and
	 * shrinks it. Example: 10 pending and offset 4 copy 4 bytes and leave 6 at the front. isEof
	 * ends up true only when FState is 0xFF.
	 */
	final void onPassToRead(TObject sender, TObject userData, byte[][] buffer, int offset, int[] bytesRead, TSBBoolean isEof)
	{
		bytesRead[0] = (int) SBUtils.min((long) ((FPassToBuffer != null) ? FPassToBuffer.length : 0),(long) offset);
		SBBufferUtils.sbMove(FPassToBuffer,0,buffer[0],0,bytesRead[0]);
		SBBufferUtils.sbMove(FPassToBuffer,bytesRead[0],FPassToBuffer,0,((FPassToBuffer != null) ? FPassToBuffer.length : 0) - bytesRead[0]);
		FPassToBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FPassToBuffer,new byte[(((FPassToBuffer != null) ? FPassToBuffer.length : 0) - bytesRead[0])],false,true);
		TSBBoolean.assign(false).fpcDeepCopy(isEof);
		TSBBoolean.assign(FState == 0xFF).fpcDeepCopy(isEof);
	}
	
	public final void setPassTo(TElPGPStream value)
	{
		FPassTo = value;
	}
	
	public boolean getUseOldPackets()
	{
		return FUseOldPackets;
	}
	
	public void setUseOldPackets(boolean value)
	{
		FUseOldPackets = value;
	}
	
	public long getProcessedLength()
	{
		return FProcessedLength;
	}
	
	public void setIgnoreDataPacketLengthTag(boolean value)
	{
		FIgnoreDataPacketLengthTag = value;
	}
	
	public boolean getIgnoreDataPacketLengthTag()
	{
		return FIgnoreDataPacketLengthTag;
	}
	
	/**
	 * Without a handler, params gets no stream and FreeOnFinish false.
	 */
	final void onEntityTempStream(TObject sender, TElPGPCreateStreamEventParams params)
	{
		if (FOnTemporaryStream.method.code == null)
		{
			params.Stream = null;
			params.FreeOnFinish = false;
		}
		else
		{
			FOnTemporaryStream.invoke(this, params);
		}
	}
	
	/**
	 * Releases the three byte arrays through a holder and clears the references; the chained
	 * stream is only dereferenced, not destroyed.
	 */
	public void Destroy()
	{
		byte[][] __tmp_local___DynArrayofByte_3__5 = new byte[1][];
		system.fpc_initialize_array_dynarr(__tmp_local___DynArrayofByte_3__5,0);
		__tmp_local___DynArrayofByte_3__5[0] = FBuffer;
		SBUtils.releaseArray(__tmp_local___DynArrayofByte_3__5);
		FBuffer = __tmp_local___DynArrayofByte_3__5[0];
		
		__tmp_local___DynArrayofByte_3__5 = new byte[1][];
		system.fpc_initialize_array_dynarr(__tmp_local___DynArrayofByte_3__5,0);
		__tmp_local___DynArrayofByte_3__5[0] = FPassToBuffer;
		SBUtils.releaseArray(__tmp_local___DynArrayofByte_3__5);
		FPassToBuffer = __tmp_local___DynArrayofByte_3__5[0];
		
		__tmp_local___DynArrayofByte_3__5 = new byte[1][];
		system.fpc_initialize_array_dynarr(__tmp_local___DynArrayofByte_3__5,0);
		__tmp_local___DynArrayofByte_3__5[0] = FTempBuffer;
		SBUtils.releaseArray(__tmp_local___DynArrayofByte_3__5);
		FTempBuffer = __tmp_local___DynArrayofByte_3__5[0];
		
		FReadUserData = null;
		FWriteUserData = null;
		FPassTo = null;
		
		super.Destroy();
		return;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	{

		// Runs before any constructor body, so every event holder exists before fpcDeepCopy writes
		// into it or its method is checked.
		FOnRead = new TSBPGPReadEvent();
		FInputFunc = new TSBInputFunc();
		FOnWrite = new TSBPGPWriteEvent();
		FOutputFunc = new TSBOutputFunc();
		FOnTemporaryStream = new TSBPGPTemporaryStreamEvent();
		FOnFinish = new TNotifyEvent();
		
		FOutputFunc = new TSBOutputFunc();

		FUseOldPackets = false;
		// Temporary buffer of 131072 bytes (128 KiB).
		FTempBufferSize = 131072;
		FTempBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FTempBuffer,new byte[FTempBufferSize],false,true);
		FProcessedLength = 0;
		FIgnoreDataPacketLengthTag = false;
	}
}
