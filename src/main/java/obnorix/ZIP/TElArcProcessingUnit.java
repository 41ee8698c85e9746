/*
 * Base for chained processing stages: a descendant overrides processBlock to transform input and
 * passes its result to doOutputData, which sends the bytes to one sink. The sink is chosen in
 * priority order: the next unit in the chain, else an output stream, else the output event if a
 * method is assigned. initializeProcessing must run before blocks are fed; it resets both counters
 * and sets the in-progress flag, which finalizeProcessing clears.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

/**
 * Base class for the *ProcessingUnit classes.
 */
public class TElArcProcessingUnit extends TObject
{
	/**
	 * Held by value: setOutputEvent and getOutputEvent deep-copy into and out of this field, so
	 * callers receive copies rather than this instance.
	 */
	protected TSBArcWriteEvent FOutputEvent = new TSBArcWriteEvent();

	protected TSBArcReadEvent FOnRead = new TSBArcReadEvent();
	protected TSBArcWriteEvent FOnWrite = new TSBArcWriteEvent();

	protected TElStream FOutputStream;
	protected TElArcProcessingUnit FOutputProcessingUnit;

	protected long FProcessedData;
	protected long FWrittenData;

	protected boolean FProcessingInProgress;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElArcProcessingUnit()
	{
		// reset the output event to an empty one
		new TSBArcWriteEvent().fpcDeepCopy(FOutputEvent);

		FOutputStream = null;
		FOutputProcessingUnit = null;

		FProcessedData = 0;
		FWrittenData = 0;
		FProcessingInProgress = false;
	}

	@Override
	public void Destroy()
	{
		FOutputStream = null;
		FOutputProcessingUnit = null;
		super.Destroy();
	}

	
	protected void doOutputData(byte[] buffer, int offset, int count)
	{
		if (FOutputProcessingUnit == null)
		{
			if (FOutputStream == null)
			{
				// An event whose method code is null counts as unassigned; the bytes then go
				// nowhere, though FWrittenData still grows by count.
				if (FOutputEvent.method.code != null)
				{
					FOutputEvent.invoke(this, buffer, offset, count);
				}
			}
			else
			{
				FOutputStream.write(buffer, offset, count);
			}
		}
		else
		{
			// processBlock takes count as a one-element array so the next unit can pass a value
			// back; whatever it leaves there, not the original count, is added to FWrittenData.
			int[] tmp = { count };
			FOutputProcessingUnit.processBlock(buffer, offset, tmp);
			count = tmp[0];
		}

		FWrittenData = FWrittenData + count;
	}

	// overridden by descendants to process a block of data
	
	public void processBlock(byte[] buffer, int offset, int[] count)
	{
	}

	public void finalizeProcessing()
	{
		FProcessingInProgress = false;
	}

	public TSBArcWriteEvent getOutputEvent() {
		TSBArcWriteEvent temp = new TSBArcWriteEvent();
		FOutputEvent.fpcDeepCopy(temp);
		return temp;
	}

	public TElArcProcessingUnit getOutputProcessingUnit() {
		return FOutputProcessingUnit;
	}

	public TElStream getOutputStream() {
		return FOutputStream;
	}

	public long getProcessedData() {
		return FProcessedData;
	}

	public long getWrittenData() {
		return FWrittenData;
	}

	public void initializeProcessing()
	{
		FProcessedData = 0;
		FWrittenData = 0;
		FProcessingInProgress = true;
	}

	public void setOutputEvent(TSBArcWriteEvent Value) {
		Value.fpcDeepCopy(FOutputEvent);
	}

	public void setOutputProcessingUnit(TElArcProcessingUnit Value) {
		FOutputProcessingUnit = Value;
	}

	public void setOutputStream(TElStream Value) {
		FOutputStream = Value;
	}

	public void setProcessedData(long Value) {
		FProcessedData = Value;
	}

	public void setWrittenData(long Value) {
		FWrittenData = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
