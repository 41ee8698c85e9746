/*
 * Runs a single PGP entity as one stage of a stream: the entity does the parsing and generation,
 * and this class relays its input, output and completion. initialize wires the entity's read,
 * write and finish callbacks to this object and starts the entity loading in async mode. Reads
 * then go through readFromInput and add to FProcessedLength, writes go to writeToOutput, and the
 * entity's finish triggers nFinalize and FOnFinish. With no entity, initialize finishes the stream
 * at once.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPEntityStream extends TElPGPStream 
{
	/**
	 * Built from a packet tag by the byte constructor and left null by the no-argument one; it is
	 * owned here and freed in Destroy.
	 */
	TElPGPEntity FEntity;



	/* TElPGPEntityStream.Destroy */

	public void Destroy()
	{

		Object[] entityHolder = new Object[] {FEntity};
				SBUtils.freeAndNil(entityHolder);
		FEntity = (TElPGPEntity) entityHolder[0];
		super.Destroy();
	}

	/* !TElPGPEntityStream.Destroy */

	/* TElPGPEntityStream.DataAvailable */

	public void dataAvailable()
	{
		// Input arrival is handed to the entity, which reads the data back through onEntityRead.
		FEntity.dataAvailable();

	}

	/* !TElPGPEntityStream.DataAvailable */

	/* TElPGPEntityStream.Initialize */

	protected void initialize() throws ClassNotFoundException
	{
		// FProcessedLength counts the input bytes consumed in this run, so it restarts at 0.
		FProcessedLength = 0;
		TElPGPEntity entity = FEntity;
		if (entity == null)
		{
			// With no entity there is nothing to load, so the stream completes immediately by the
			// same steps as onEntityFinish.
			nFinalize();
			FpcBaseProcVarType handler;
			FpcBaseProcVarType finishHandler = handler = FOnFinish;
			TNotifyEvent finEvent;
			TNotifyEvent finEventCopy = finEvent = (TNotifyEvent) handler;
			if (finishHandler.method.code != null)
			{
				TNotifyEvent finishTarget = finEventCopy;
				TNotifyEvent finEventCast = finEventCopy;
				finishTarget.invoke(this);
			}
		}
		else
		{
			TElPGPEntity readEntity = FEntity;
			TSBPGPReadEvent readEvent;
			// Handlers are bound by method name and parameter types; Class.forName can throw
			// ClassNotFoundException, which initialize declares.
			TSBPGPReadEvent readEventCopy = readEvent = new TSBPGPReadEvent(this, "onEntityRead", new Class[] {TObject.class, TObject.class, Class.forName("[[B"), Integer.TYPE, Class.forName("[I"), TSBBoolean.class});
			TSBPGPReadEvent readEventCast = readEvent;
			readEntity.setOnRead(readEventCopy);
			TElPGPEntity writeEntity = FEntity;
			TSBPGPWriteEvent writeEvent;
			TSBPGPWriteEvent writeEventCopy = writeEvent = new TSBPGPWriteEvent(this, "onEntityWrite", new Class[] {TObject.class, TObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE});
			TSBPGPWriteEvent writeEventCast = writeEvent;
			writeEntity.setOnWrite(writeEventCopy);
			TElPGPEntity finishEntity = FEntity;
			TNotifyEvent finEvent;
			TNotifyEvent finEventCopy1 = finEvent = new TNotifyEvent(this, "onEntityFinish", new Class[] {TObject.class});
			TNotifyEvent finEventCast = finEvent;
			finishEntity.setOnFinish(finEventCopy1);
			FEntity.setAsyncMode(true);
			// FBuffer is reset to an empty array before loading starts.
			FBuffer = new byte[0];
			FEntity.load(null, null);
		}
	}

	/* !TElPGPEntityStream.Initialize */

	/* TElPGPEntityStream.__onEntityRead */

	final void onEntityRead(TObject sender, TObject context, byte[][] buffer, int offset, int[] count, TSBBoolean mustReturn)
	{
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer[0];
		int readCount = readFromInput(bufferHolder, offset, mustReturn);
		buffer[0] = bufferHolder[0];
		count[0] = readCount;

		// Adds the bytes actually read, so reads of 512, 512 and 100 bytes leave FProcessedLength
		// at 1124.
		FProcessedLength += count[0];
	}

	/* !TElPGPEntityStream.__onEntityRead */

	/* TElPGPEntityStream.__onEntityWrite */

	final void onEntityWrite(TObject sender, TObject context, byte[] buffer, int offset, int length)
	{
		// Entity output goes straight to the stream's output without any further processing.
		writeToOutput(buffer, offset, length);
	}

	/* !TElPGPEntityStream.__onEntityWrite */

	/* TElPGPEntityStream.__onEntityFinish */

	final void onEntityFinish(TObject sender)
	{
		// Finalization runs before FOnFinish, in the same order as the no-entity path in
		// initialize.
		nFinalize();
		FpcBaseProcVarType handler;
		FpcBaseProcVarType finishHandler = handler = FOnFinish;
		TNotifyEvent finEvent;
		TNotifyEvent finEventCopy = finEvent = (TNotifyEvent) handler;
		if (finishHandler.method.code != null)
		{
			TNotifyEvent finishTarget = finEventCopy;
			TNotifyEvent finEventCast = finEventCopy;
			finishTarget.invoke(this);
		}
	}

	/* !TElPGPEntityStream.__onEntityFinish */

	/* TElPGPEntityStream.ProcessBlock */

	protected void processBlock(byte[] buffer, int offset, int length)
	{
	}

	/* !TElPGPEntityStream.ProcessBlock */

	/* TElPGPEntityStream.Finalize */

	protected void nFinalize()
	{
	}

	/* !TElPGPEntityStream.Finalize */

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElPGPEntity getEntity()
	{
		TElPGPEntity result;

		result = FEntity;
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElPGPEntityStream()
	{
	}

	public TElPGPEntityStream(byte entityType)
	{
		// createEntity builds the entity matching the given tag, and that entity then does all the
		// work for this stream.
		FEntity = SBPGPEntities.createEntity((byte) (entityType & 0xff));
	}


	


}
