/*
 * Turns a PGP compressed-data stream back into plain output. initialize hooks the shared stream
 * processor's read, write, packet, finish and packet-processed callbacks to this object and starts
 * the processor in async mode. The processor then pulls input through onProcessorRead, announces
 * packets through onProcessorPacket and pushes each compressed data chunk through onProcessorWrite
 * into processBlock. On its first call, processBlock picks and sets up the decompressor from the
 * algorithm byte of the packet made in onProcessorPacket, then feeds it every chunk, and the
 * decompressor's output callbacks send plain data to writeToOutput. When the processor finishes,
 * nFinalize flushes and releases the decompressor and the packet, and only then does the finish
 * event fire.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBzip2;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBBzip2OutputFunc;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElPGPDecompressingStream extends TElPGPStream 
{
	/**
	 * Algorithm byte read from FCompressed on the first block and held as 0..255; it selects the
	 * decompressor in both processBlock and nFinalize.
	 */
	protected int FAlgorithm;
	/**
	 * Compressed packet created in onProcessorPacket for tag 8 and handed to the processor to
	 * fill; this stream owns it and frees it in initialize, nFinalize and Destroy.
	 */
	protected TElPGPCompressed FCompressed;
	/**
	 * Set by initialize so that the first processBlock call chooses and starts the decompressor;
	 * cleared once that setup has run.
	 */
	protected boolean FFirstBlock;

	/**
	 * Tag of the packet the processor most recently announced, reset to 0 by initialize;
	 * onProcessorPacketProcessed decides cancellation from it.
	 */
	protected byte FLastPacket;

	/**
	 * Zlib state shared by algorithms 1 and 2 from setup through finalization.
	 */
	protected TZlibContext strm = new TZlibContext();

	/**
	 * Bzip2 state used only for algorithm 3.
	 */
	protected TBzip2Context bz_strm = new TBzip2Context();
	/**
	 * Raised once per run, after the decompressor is set up and before the first chunk is
	 * decompressed.
	 */
	protected TNotifyEvent FOnDecompressionStart;

	/**
	 * Processor that parses the packet layout; it is created in the constructor and owned by this
	 * stream.
	 */
	protected TElPGPStreamProcessor FProcessor;



	/* TElPGPDecompressingStream.Destroy */

	public void Destroy()
	{

		// The one-element arrays let freeAndNil clear the reference, and the cleared value is then
		// copied back into the field.
		Object[] compressedHolder = new Object[] {FCompressed};
				SBUtils.freeAndNil(compressedHolder);
		FCompressed = (TElPGPCompressed) compressedHolder[0];
		Object[] processorHolder = new Object[] {FProcessor};
				SBUtils.freeAndNil(processorHolder);
		FProcessor = (TElPGPStreamProcessor) processorHolder[0];
		super.Destroy();
	}

	/* !TElPGPDecompressingStream.Destroy */

	/* TElPGPDecompressingStream.DataAvailable */

	public void dataAvailable()
	{
		// Input arrival is passed straight to the processor, which drives every other callback of
		// this class.
		FProcessor.dataAvailable();
	}

	/* !TElPGPDecompressingStream.DataAvailable */

	/* TElPGPDecompressingStream.Initialize */

	protected void initialize() throws ClassNotFoundException
	{
		// A packet left over from an earlier run is freed, so each run starts without one.
		if (FCompressed != null)
		{
			Object[] compressedHolder = new Object[] {FCompressed};
			SBUtils.freeAndNil(compressedHolder);
			FCompressed = (TElPGPCompressed) compressedHolder[0];
		}
		TElPGPStreamProcessor readProcessor = FProcessor;
		TSBPGPReadEvent readEvent;
		// Handlers are bound by method name and exact parameter types, so renaming a handler or
		// changing its signature breaks the binding at run time; Class.forName can throw
		// ClassNotFoundException, which initialize passes on.
		TSBPGPReadEvent readEventCopy = readEvent = new TSBPGPReadEvent(this, "onProcessorRead", new Class[] {TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class});
		TSBPGPReadEvent readEventCast = readEvent;
		readProcessor.setOnRead(readEventCopy);
		TElPGPStreamProcessor writeProcessor = FProcessor;
		TSBPGPWriteEvent writeEvent;
		TSBPGPWriteEvent writeEventCopy = writeEvent = new TSBPGPWriteEvent(this, "onProcessorWrite", new Class[] {TObject.class, TObject.class, Class.forName("[B"), int.class, int.class});
		TSBPGPWriteEvent writeEventCast = writeEvent;
		writeProcessor.setOnWrite(writeEventCopy);
		TElPGPStreamProcessor packetProcessor = FProcessor;
		TSBPGPPacketEvent packetEvent;
		TSBPGPPacketEvent packetEventCopy = packetEvent = new TSBPGPPacketEvent(this, "onProcessorPacket", new Class[] {TObject.class, Byte.TYPE, Class.forName("[Lobnorix.PGP.TElPGPEntity;"), TSBBoolean.class});
		TSBPGPPacketEvent packetEventCast = packetEvent;
		packetProcessor.setOnPacket(packetEventCopy);
		TElPGPStreamProcessor finishProcessor = FProcessor;
		TNotifyEvent finishEvent;
		TNotifyEvent finishEventCopy = finishEvent = new TNotifyEvent(this, "onProcessorFinish", new Class[] {TObject.class});
		TNotifyEvent finishEventCast = finishEvent;
		finishProcessor.setOnFinish(finishEventCopy);
		TElPGPStreamProcessor processedProcessor = FProcessor;
		TSBPGPPacketProcessedEvent processedEvent;
		TSBPGPPacketProcessedEvent processedEventCopy = processedEvent = new TSBPGPPacketProcessedEvent(this, "onProcessorPacketProcessed", new Class[] {TObject.class, TElPGPEntity.class, TSBBoolean.class});
		TSBPGPPacketProcessedEvent processedEventCast = processedEvent;
		processedProcessor.setOnPacketProcessed(processedEventCopy);
		FProcessor.setAsyncMode(true);
		// Both flags are reset before process starts, so the first chunk of this run sets up a
		// fresh decompressor.
		FLastPacket = 0;

		FFirstBlock = true;

		// No source or destination is passed; the processor's input comes through the onRead
		// handler wired above.
		FProcessor.process(null, null);
	}

	/* !TElPGPDecompressingStream.Initialize */

	/* TElPGPDecompressingStream.__onDecomprOutput */

	protected final boolean decomprOutput(byte[] buffer, int length, TObject context)
	{
		boolean result;

		// The decompressed chunk starts at index 0 of buffer and is written whole; this callback
		// returns true in every case.
		result = true;
		writeToOutput(buffer, 0, length);
		return result;
	}

	/* !TElPGPDecompressingStream.__onDecomprOutput */

	/* TElPGPDecompressingStream.__onBzip2DecomprOutput */

	protected final boolean bzip2DecomprOutput(byte[] buffer, int offset, int length, TObject context)
	{
		boolean result;

		// Unlike the zlib callback, bzip2 output arrives with an offset, which is passed through
		// unchanged.
		result = true;
		writeToOutput(buffer, offset, length);
		return result;
	}

	/* !TElPGPDecompressingStream.__onBzip2DecomprOutput */

	/* TElPGPDecompressingStream.ProcessBlock */

	protected void processBlock(byte[] buffer, int offset, int length) throws ClassNotFoundException
	{
		// Starts as an empty array so the finally block can release it even when no copy is made.
		byte[] buf = new byte[0];
	try
	{
		/* ensure decompression has been initialized */
		if (FFirstBlock)
		{
			// Masking with 0xff turns the signed byte into 0..255, so a stored byte of -1 reads as
			// 255 and falls to the default branch.
			FAlgorithm = FCompressed.getAlgorithm() & 0xff;
			/* initialize the appropriate compressor */
			switch (FAlgorithm)
			{
				// Algorithms 1 and 2 share the zlib context and differ only in the flag given to
				// initializeDecompressionEx.
				case 1:
				{
					SBZlib.initializeDecompressionEx(strm, false);
				}
				break;

				case 2:
				{
					SBZlib.initializeDecompressionEx(strm, true);
				}
				break;

				case 3: /* BZip2 */
				{
					SBBzip2.initializeDecompression(bz_strm, 0, false);
				}
				break;

				case 0: /* uncompressed */
				{
					;
				}
				break;

				default:
				{
					// An unknown value throws before anything is written, and FFirstBlock stays
					// true.
					throw new EElPGPDecompressionStreamException(SBStrUtils.format("Unknown compression algorithm: [%d]", new Object[] {Integer.valueOf((FCompressed.getAlgorithm() & 0xff))}));
				}

			}
			FpcBaseProcVarType handler;
			FpcBaseProcVarType startHandler = handler = FOnDecompressionStart;
			TNotifyEvent startEvent;
			TNotifyEvent startEventCopy = startEvent = (TNotifyEvent) handler;
			// The handler is called only when a method is assigned; the constructor stores an
			// empty event, so the field itself is never null here.
			if (startHandler.method.code != null)
			{
				TNotifyEvent startTarget = startEventCopy;
				TNotifyEvent startEventCast = startEventCopy;
				startTarget.invoke(this);
			}
			// Cleared only after setup and the start event succeed, so a throw before this point
			// leaves it set.
			FFirstBlock = false;
		}
		try
		{
			/* decompress */
			switch (FAlgorithm)
			{
				case 1:
				case 2:
				{
					// decompressEx takes no offset, so the slice is copied into a new array
					// starting at index 0; the bzip2 branch below passes the offset directly
					// instead.
					buf = SBStrUtils.sbCopy(buffer, offset, length);
					TZlibContext zlibContext = strm;
					TSBZLibOutputFunc func;
					TSBZLibOutputFunc funcCopy = func = new TSBZLibOutputFunc(this, "decomprOutput", new Class[] {Class.forName("[B"), Integer.TYPE, TObject.class});
					TSBZLibOutputFunc funcCast = func;
					SBZlib.decompressEx(zlibContext, buf, length, funcCopy, null);
				}
				break;

				case 3: /* BZip2 */
				{
					TBzip2Context bzip2Context = bz_strm;
					TSBBzip2OutputFunc func;
					TSBBzip2OutputFunc funcCopy1 = func = new TSBBzip2OutputFunc(this, "bzip2DecomprOutput", new Class[] {Class.forName("[B"), Integer.TYPE, Integer.TYPE, TObject.class});
					TSBBzip2OutputFunc funcCast = func;
					SBBzip2.decompress(bzip2Context, buffer, offset, length, funcCopy1, null);
				}
				break;

				case 0: /* uncompressed */
				{
					// Algorithm 0 writes the chunk through unchanged.
					writeToOutput(buffer, offset, length);
				}
				break;

			}
		}
		catch (Exception e)
		{
				/**
				 * Default exception handler
				 */
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
				{
					throw e;
				}
				else
					throw new EElPGPDecompressionStreamException("Decompression failed");
		}
	}
	finally
	{
		byte[][] bufHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufHolder, 0);
		bufHolder[0] = buf;
		// Releases the copied zlib input whether decompression returned normally or threw.
		SBUtils.releaseArray(bufHolder);
		byte[] buf_r = bufHolder[0];
	}
	}

	/* !TElPGPDecompressingStream.ProcessBlock */

	/* TElPGPDecompressingStream.Finalize */

	protected void nFinalize() throws ClassNotFoundException
	{
		// FAlgorithm still holds the value chosen on the first block; algorithm 0 has no
		// decompressor state, so it needs no finalization.
		switch (FAlgorithm)
		{
			/* finalize the appropriate decompressor */
			case 1:
			case 2:
			{
				SBZlib.finalizeDecompressionEx(strm);
			}
			break;

			case 3: /* BZip2 */
			{
				TBzip2Context bzip2Context = bz_strm;
				TSBBzip2OutputFunc func;
				TSBBzip2OutputFunc funcCopy2 = func = new TSBBzip2OutputFunc(this, "bzip2DecomprOutput", new Class[] {Class.forName("[B"), Integer.TYPE, Integer.TYPE, TObject.class});
				TSBBzip2OutputFunc funcCast = func;
				// Finalizing bzip2 takes the output callback, so any remaining decompressed bytes
				// can still reach writeToOutput at this point.
				SBBzip2.finalizeDecompression(bzip2Context, funcCopy2, null);
			}
			break;

		}

		// The packet is freed after the decompressor, which ends this stream's ownership of it for
		// the run.
		Object[] compressedHolder = new Object[] {FCompressed};
				SBUtils.freeAndNil(compressedHolder);
		FCompressed = (TElPGPCompressed) compressedHolder[0];
	}

	/* !TElPGPDecompressingStream.Finalize */

	/* TElPGPDecompressingStream.__onProcessorRead */

	protected final void onProcessorRead(TObject sender, TObject context, byte[][] buffer, int offset, int[] count, TSBBoolean mustReturn)
	{
		FpcBaseProcVarType handler;
		FpcBaseProcVarType inputHandler = handler = FInputFunc;
		TSBInputFunc inputFunc;
		TSBInputFunc inputFuncCopy = inputFunc = (TSBInputFunc) handler;
		// When no input function is assigned, count is left unchanged.
		if (inputHandler.method.code != null)
		{
			TSBInputFunc inputTarget = inputFuncCopy;
			TSBInputFunc inputFuncCast = inputFuncCopy;
			byte[][] bufferHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferHolder, 0);
			bufferHolder[0] = buffer[0];
			// The input function may replace the buffer array, so the array goes through a holder
			// and is written back to buffer[0] together with the byte count.
			int readCount = inputTarget.invoke(bufferHolder, offset, mustReturn);
			buffer[0] = bufferHolder[0];
			count[0] = readCount;
		}
	}

	/* !TElPGPDecompressingStream.__onProcessorRead */

	/* TElPGPDecompressingStream.__onProcessorWrite */

	protected final void onProcessorWrite(TObject sender, TObject context, byte[] buffer, int offset, int length) throws ClassNotFoundException
	{
		processBlock(buffer, offset, length);
	}

	/* !TElPGPDecompressingStream.__onProcessorWrite */

	/* TElPGPDecompressingStream.__onProcessorPacket */

	protected final void onProcessorPacket(TObject sender, byte idx, TElPGPEntity[] packet, TSBBoolean canDecrypt)
	{
		FLastPacket = idx;
		// Only tag 8 yields a packet to fill; tag 10 is accepted without any action, and every
		// other tag aborts with an exception.
		switch ((idx & 0xff))
		{
			case 10:
			{
				;
			}
			break;

			case 8: /* compressed data packet */
			{
				FCompressed = new TElPGPCompressed();
				// Passes this stream's FIgnoreDataPacketLengthTag setting on to the new packet.
				FCompressed.setForceUndefLenProcessing(FIgnoreDataPacketLengthTag);
				packet[0] = FCompressed;
				// canDecrypt is set to false in place, by a deep copy into the caller's object, so
				// the caller sees the change.
				TSBBoolean.assign(false).fpcDeepCopy(canDecrypt);
			}
			break;

			default:
			{
				throw new EElPGPDecompressionStreamException("Unexpected packet");
			}

		}
	}

	/* !TElPGPDecompressingStream.__onProcessorPacket */

	/* TElPGPDecompressingStream.__onProcessorFinish */

	protected final void onProcessorFinish(TObject sender) throws ClassNotFoundException
	{
		// Finalization runs before FOnFinish, so by the time the handler runs all output has been
		// written and FCompressed is already freed.
		nFinalize();
		FpcBaseProcVarType handler;
		FpcBaseProcVarType finishHandler = handler = FOnFinish;
		TNotifyEvent finishEvent;
		TNotifyEvent finishEventCopy = finishEvent = (TNotifyEvent) handler;
		if (finishHandler.method.code != null)
		{
			TNotifyEvent finishTarget = finishEventCopy;
			TNotifyEvent finishEventCast = finishEventCopy;
			finishTarget.invoke(this);
		}
	}

	/* !TElPGPDecompressingStream.__onProcessorFinish */

	/* TElPGPDecompressingStream.__onProcessorPacketProcessed */

	protected final void onProcessorPacketProcessed(TObject sender, TElPGPEntity packet, TSBBoolean cancel)
	{
		// cancel becomes true unless the last announced tag was 8; after a tag 10 packet it is
		// true, and after tag 8 it is false.
		TSBBoolean.assign((FLastPacket & 0xff) != 8).fpcDeepCopy(cancel);
	}

	/* !TElPGPDecompressingStream.__onProcessorPacketProcessed */

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElPGPDecompressingStream()
	{
		// Both objects are created here because initialize and processBlock use them without
		// checking for null.
		FOnDecompressionStart = new TNotifyEvent();
		FProcessor = new TElPGPStreamProcessor();
	}

	public int getAlgorithm()
	{
		int result;

		result = FAlgorithm;
		return result;
	}

	public TNotifyEvent getOnDecompressionStart()
	{
		TNotifyEvent result = new TNotifyEvent();
		// The getter returns a copy and the setter copies into the existing field object, so
		// callers never hold the stored event itself.
		FOnDecompressionStart.fpcDeepCopy(result);
		return result;
	}

	public void setOnDecompressionStart(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnDecompressionStart);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
