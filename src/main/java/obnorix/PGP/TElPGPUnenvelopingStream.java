/*
 * Unwraps a stream of OpenPGP packets and passes on the contents of a literal data packet, tag 11.
 * Callbacks on an asynchronous TElPGPStreamProcessor drive the work. Read requests go to the
 * inherited input function and count toward FProcessedLength. Packet headers decide which packets
 * are accepted. The literal's filename and timestamp are captured when its header is parsed.
 * Decoded bytes go to each assigned hashing pool and then to the output function. initialize must
 * run first to wire these handlers and start the processor.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPUnenvelopingStream extends TElPGPStream 
{
	/**
	 * Created with the object and wired to this stream's handler methods in initialize; Destroy
	 * frees it.
	 */
	protected TElPGPStreamProcessor FProcessor = new TElPGPStreamProcessor();
	/**
	 * The three hashing pools are assigned from outside, may each be null, and receive every
	 * decoded byte in the same order.
	 */
	protected TElPGPHashingPool FHashingPool;
	protected TElPGPHashingPool FTextHashingPool;
	protected TElPGPHashingPool FBuggyTextHashingPool;
	/**
	 * The literal entity for the current packet; it is created in onProcessorPacket and freed on
	 * initialize, finish and Destroy.
	 */
	protected TElPGPLiteral FLiteral = null;
	/**
	 * Tag of the most recent packet header; onProcessorPacketProcessed reads it.
	 */
	protected byte FLastPacket;
	protected String FFilename;
	protected Date FTimestamp;
	protected TNotifyEvent FOnInfo = new TNotifyEvent();
	
	@Override
	protected void processBlock(byte[] Buffer, int Offset, int Size)
	{
		writeToInternalBuffer(Buffer, Offset, Size);
	}
	
	@Override
	protected void initialize() throws ClassNotFoundException
	{
		// Frees any literal left from a previous run before the handlers are wired again.
		Object[] literalHolder = new Object[]{FLiteral};
		SBUtils.freeAndNil(literalHolder);
		FLiteral = (TElPGPLiteral)literalHolder[0];
		// The parameter type lists must match the handler signatures below exactly, because the
		// handlers are bound by name; "[[B" and "[I" are the JVM names of byte[][] and int[].
		FProcessor.setOnRead(new TSBPGPReadEvent(this, "onProcessorRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
		FProcessor.setOnWrite(new TSBPGPWriteEvent(this, "onProcessorWrite", new Class[]{TObject.class, TObject.class, Class.forName("[B"), int.class, int.class}));
		FProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onProcessorPacket", new Class[]{TObject.class, byte.class, Class.forName("[Lobnorix.PGP.TElPGPEntity;"), TSBBoolean.class}));
		FProcessor.setOnFinish(new TNotifyEvent(this, "onProcessorFinish", new Class[]{TObject.class}));
		FProcessor.setOnPacketProcessed(new TSBPGPPacketProcessedEvent(this, "onProcessorPacketProcessed", new Class[]{TObject.class, TElPGPEntity.class, TSBBoolean.class}));
		// Async mode is set before process(null, null) so that, with no streams given, the
		// processor waits for data pushed through dataAvailable.
		FProcessor.setAsyncMode(true);
		FProcessor.process(null, null);
		// Counters are reset only after processing has started.
		FLastPacket = 0;
		FProcessedLength = 0;
	}
	
	@Override
	public void Destroy()
	{
		Object[] processorHolder = new Object[]{FProcessor};
		SBUtils.freeAndNil(processorHolder);
		FProcessor = (TElPGPStreamProcessor)processorHolder[0];
		Object[] literalHolder = new Object[]{FLiteral};
		SBUtils.freeAndNil(literalHolder);
		FLiteral = (TElPGPLiteral)literalHolder[0];
		String[] filenameHolder = new String[1];
		system.fpc_initialize_array_unicodestring(filenameHolder, 0);
		filenameHolder[0] = FFilename;
		SBUtils.releaseString(filenameHolder);
		FFilename = filenameHolder[0];
		super.Destroy();
	}
	
	@Override
	protected void nFinalize()
	{
		Object[] literalHolder = new Object[]{FLiteral};
		SBUtils.freeAndNil(literalHolder);
		FLiteral = (TElPGPLiteral)literalHolder[0];
		// The finish event fires only when a handler is assigned; the literal is freed first
		// either way.
		if (FOnFinish.method.code != null)
			FOnFinish.invoke(this);
	}
	
	public final boolean dataCompleted()
	{
		boolean result;
		
		if (FProcessor == null)
			return true;
		if (FProcessor.getCurrentEntity() == null)
			return true;
		// XOR with 0x80000000 flips the sign bit, and only an int count of 0 maps to
		// Integer.MIN_VALUE. For such a count the test is true just when no bytes are left; for
		// example 5 gives false.
		result = (FProcessor.getCurrentEntity().getBytesLeft() ^ 0x80000000) <= Integer.MIN_VALUE;
		return result;
	}
	
	@Override
	public void dataAvailable()
	{
		// Pushing new data is delegated to the processor, which then calls back onProcessorRead.
		FProcessor.dataAvailable();
	}
	
	protected final void onProcessorRead(TObject Sender, TObject Entity, byte[][] Buffer, int Size, int[] Timestamp, TSBBoolean Done)
	{
		int Val = 0;
		
		// The input function's return value is stored through Timestamp[0], which here carries the
		// number of bytes read back to the processor.
		if (FInputFunc.method.code != null)
		{
			Val = FInputFunc.invoke(Buffer, Size, Done);
			Timestamp[0] = Val;
		}
		// Whatever count ends in Timestamp[0] is added to FProcessedLength, whether or not the
		// input function ran.
		Val = Timestamp[0];
		FProcessedLength += Val;
	}
	
	protected final void onProcessorWrite(TObject Sender, TObject Entity, byte[] Dummy, int Offset, int Size)
	{
		// Pools get the data before the output function, so their digests cover every byte handed
		// on.
		if (FHashingPool != null)
			FHashingPool.update(Dummy, Offset, Size);
		if (FTextHashingPool != null)
			FTextHashingPool.update(Dummy, Offset, Size);
		if (FBuggyTextHashingPool != null)
			FBuggyTextHashingPool.update(Dummy, Offset, Size);
		if (FOutputFunc.method.code != null)
			FOutputFunc.invoke(Dummy, Offset, Size);
	}
	
	protected final void onProcessorPacket(TObject Sender, byte PacketType, TElPGPEntity[] Entity, TSBBoolean Cancel)
	{
		int LitHeader = 0;
		int Val = 0;
		
		Val = PacketType & 0xFF;
		FLastPacket = (byte)Val;
		// Tag 10 returns without cancelling or supplying an entity. Tag 11 gets a fresh
		// TElPGPLiteral as the entity to parse. Every other tag, such as 8 or 12, sets Cancel.
		if (Val >= 10)
		{
			LitHeader = (Val - 10) & 255;
			if (Val == 10)
			{
				return;
			}
			if (LitHeader == 1)
			{
				FLiteral = new TElPGPLiteral();
				// The literal follows the stream's setting for ignoring the data packet's length
				// tag, and it reports its parsed header through onEntityHeaderProcessed.
				FLiteral.setForceUndefLenProcessing(FIgnoreDataPacketLengthTag);
				FLiteral.setOnHeaderProcessed(new TNotifyEvent(this, "onEntityHeaderProcessed", new Class[]{TObject.class}));
				Entity[0] = FLiteral;
				return;
			}
		}
		TSBBoolean.assign(true).fpcDeepCopy(Cancel);
	}
	
	protected final void onProcessorFinish(TObject Sender)
	{
		nFinalize();
	}
	
	protected final void onProcessorPacketProcessed(TObject Sender, TElPGPEntity Entity, TSBBoolean Cancel)
	{
		// Processing continues only after a literal data packet, tag 11; after any other tag,
		// Cancel is set to true.
		TSBBoolean.assign((FLastPacket & 0xFF) != 11).fpcDeepCopy(Cancel);
	}
	
	protected final void onEntityHeaderProcessed(TObject Sender)
	{
		// Runs once the literal header is parsed, so filename and timestamp are set before any
		// OnInfo handler reads them.
		FFilename = FLiteral.getFilename();
		FTimestamp = FLiteral.getTimestamp();
		if (FOnInfo.method.code != null)
			FOnInfo.invoke(this);
	}

	
	public TElPGPHashingPool getBuggyTextHashingPool()
	{
		return FBuggyTextHashingPool;
	}
	
	public void setBuggyTextHashingPool(TElPGPHashingPool value)
	{
		FBuggyTextHashingPool = value;
	}
	
	public String getFilename()
	{
		return FFilename;
	}
	
	public TElPGPHashingPool getHashingPool()
	{
		return FHashingPool;
	}
	
	public void setHashingPool(TElPGPHashingPool value)
	{
		FHashingPool = value;
	}
	
	public TNotifyEvent getOnInfo()
	{
		// Returns a copy, so changing the result does not change the stored handler.
		TNotifyEvent result = new TNotifyEvent();
		FOnInfo.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnInfo(TNotifyEvent value)
	{
		// Copies value into the existing field rather than keeping a reference to it.
		value.fpcDeepCopy(FOnInfo);
	}
	
	public TElPGPHashingPool getTextHashingPool()
	{
		return FTextHashingPool;
	}
	
	public void setTextHashingPool(TElPGPHashingPool value)
	{
		FTextHashingPool = value;
	}
	
	public Date getTimestamp()
	{
		return FTimestamp;
	}
	
	public void setTimestamp(Date value)
	{
		FTimestamp = value;
	}
	static
	{
		TElPGPUnenvelopingStream.fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
