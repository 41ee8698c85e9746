/*
 * Runs a background thread that repeatedly takes batches of log entries from a
 * TElStandardGlobalLogger, writes the ones that pass the level filter, and frees them. It sleeps
 * FUpdateTime between batches. The destination, file name and level are copied from the owner when
 * the thread is constructed. stopAndTerminate moves the owner's remaining entries into
 * FTrailingList and then signals termination, so execute writes that list once after its loop
 * ends. Each entry is formatted as a bracketed timestamp, tick, hex thread ID, source and level,
 * followed by the message; destination ordinals 1 and 2 go to the Android log and ordinal 5
 * appends to a file.
 */
package obnorix.Base;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

class TElStandardGlobalLoggerThread extends TElThread
{
	// relation between log levels, indexed by level ordinal
	static int[] levelRelation;

	/**
	 * Cleared by stopAndTerminate while execute may still be looping; execute copies it to a local
	 * before the null check, so a clear between the check and the call cannot dereference null.
	 */
	protected TElStandardGlobalLogger FOwner;
	protected int FUpdateTime;
	protected TSBTraceDestination FDestination;
	protected String FFilename;
	protected TSBGlobalLoggerLevel FLogLevel;
	/**
	 * Filled by stopAndTerminate with the owner's last entries and written once after the loop in
	 * execute stops.
	 */
	protected ArrayList/*of TElStandardGlobalLoggerEntry*/ FTrailingList;
	
	static
	{
		levelRelation = new int[5];
		system.fpc_tcon_longint_array_from_string("", levelRelation, 0, 5);
		fpc_init_typed_consts_helper();
	}
	
	public TElStandardGlobalLoggerThread(TElStandardGlobalLogger Owner)
	{
		// Created suspended; because the settings are copied here, later changes on the owner do
		// not reach this thread.
		super(true);
		FOwner = Owner;
		FUpdateTime = FOwner.FUpdateTime;
		FDestination = FOwner.FDestination;
		FFilename = FOwner.FFilename;
		FLogLevel = FOwner.FLogLevel;
		FTrailingList = new ArrayList();
	}
	
	@Override
	protected void execute()
	{
		try
		{
			ArrayList PickedUpEntries = new ArrayList();
			try
			{
				while (!getTerminated())
				{
					TElStandardGlobalLogger Owner = FOwner;
					if(Owner != null)
					{
						// The owner moves its pending entries into the local list; when FOwner is
						// already null, the list is still traced so nothing picked earlier is
						// kept.
						Owner.safelyPickLastEntries(PickedUpEntries);
					}
					traceEntriesAndResetList(PickedUpEntries);
					SBThreading.sleep(FUpdateTime);
				}
			}
			finally
			{
				// Frees the per-loop list even when tracing throws; any Throwable that reaches the
				// outer catch ends the thread without reporting.
				Object[] os = {PickedUpEntries};
				SBUtils.freeAndNil(os);
				PickedUpEntries = (ArrayList)os[0];
			}
			
			// Runs only after termination, writing what stopAndTerminate drained after the loop's
			// last pick-up.
			traceEntriesAndResetList(FTrailingList);
			Object[] os = {FTrailingList};
			SBUtils.freeAndNil(os);
			FTrailingList = (ArrayList)os[0];
		}
		catch(Throwable E)
		{
		}
	}
	
	/**
	 * Writes the batch, then frees every entry; the list is emptied in the finally block even if
	 * freeing one entry throws, so it can be reused for the next batch.
	 */
	protected final void traceEntriesAndResetList(ArrayList Entries) throws IOException
	{
		traceEntries(Entries);
		try
		{
			for(int I = 0, stop_1 = Entries.getCount() - 1; I <= stop_1; I++)
			{
				((TElStandardGlobalLoggerEntry)Entries.getItem(I)).Free();
			}
		}
		finally
		{
			Entries.clear();
		}
	}
	
	protected final String formatLogEntryString(TSBTraceDestination Destination, TElStandardGlobalLoggerEntry entry, boolean finalize)
	{
		String Result = "";
		String T = "";
		short[] Year = new short[1];
		short[] Month = new short[1];
		short[] Day = new short[1];
		short[] Hour = new short[1];
		short[] Min = new short[1];
		short[] Sec = new short[1];
		short[] msec = new short[1];
		
		final LoggerVarsA vars = new LoggerVarsA();
		
		SBDateUtils.decodeDateTime(
			entry.FTime,
			Year,
			Month,
			Day,
			Hour,
			Min,
			Sec,
			msec
		);
		
		Result = "";
		// Builds the form "[YYYY/MM/DD hh:mm:ss.mmm] [tick] [threadhex] [source] (level) message",
		// each number zero-padded to the width shown.
		Result +="[" + vars.intToStrN(Year[0], 4) + "/" + 
			vars.intToStrN(Month[0], 2) + "/"  + 
			vars.intToStrN(Day[0], 2) + " "  + 
			vars.intToStrN(Hour[0], 2) + ":"  + 
			vars.intToStrN(Min[0], 2) + ":"  + 
			vars.intToStrN(Sec[0], 2) + "."  + 
			vars.intToStrN(msec[0], 3) + "] ";

		T = Result;
		// The tick is narrowed to short, read back as unsigned 0..65535 by intToStrN, and padded
		// to ten digits.
		T += "[" + vars.intToStrN((short)entry.FTick, 10) + "] ";
		Result = T;
		
		T = Result;
		T += "[" + SBUtils.intToHex((int)entry.FThreadID, 8) + "] ";
		Result = T;
		
		T = Result;
		T += "[" + entry.FSource + "] ";
		Result = T;
		
		T = Result;
		T += "(" + vars.levelToStr(entry.FLevel) + ") ";
		Result = T;
		
		T = Result;
		T += entry.FLine;
		Result = T;
		
		// The caller passes true only for the file destination, so file lines end in CRLF while
		// Android log lines carry no line break.
		if(finalize)
		{
			T = Result;
			T += "\r\n";
			Result = T;
		}
		return Result;
	}
	
	protected final void traceEntries(ArrayList entries) throws IOException
	{
		final LoggerVarsB vars = new LoggerVarsB();
		
		if(entries.getCount() == 0)
		{
			return;
		}

		// destination ordinal 6 traces nowhere
		if(FDestination.fpcOrdinal() == 6)
		{
			return;
		}

		RandomAccessFile Stream = null;

		// destination ordinal 5 appends to the log file
		if((FDestination.fpcOrdinal() == 5) && (FFilename != null && FFilename.length() > 0))
		{
			// Mode "rw" creates the file if it is missing, and seeking to its length makes each
			// write append; the file is opened and closed once per batch.
			Stream = new RandomAccessFile(FFilename, "rw");
			Stream.seek(Stream.length());
		}

		try
		{
			for(int I = 0, stop_1 = entries.getCount() - 1; I <= stop_1; I++)
			{
				TElStandardGlobalLoggerEntry entry = (TElStandardGlobalLoggerEntry)entries.getItem(I);

				// determine whether this entry should be traced
				if(!vars.entryLogLevelFallsIn(entry.FLevel, FLogLevel))
				{
					continue;
				}

				String S = formatLogEntryString(FDestination, entry, FDestination.fpcOrdinal() == 5);
				switch(FDestination.fpcOrdinal())
				{
					// Ordinals 1 and 2 both go to the Android log with tag "Debug"; ordinals with
					// no case here write nothing.
					case 1:
					case 2:
						Log.d("Debug", S);
						break;

					case 5:
						// Null when the file name is null or empty, so entries for the file
						// destination are then dropped without writing.
						if(Stream != null)
						{
							Stream.write(SBUtils.byteArrayToJByteArray(SBStrUtils.strToUTF8(S)));
						}

						break;
				}

			}

		}
		finally
		{
			// Closes the file even if a write throws.
			Object[] os = {Stream};
			SBUtils.freeAndNil(os);
			Stream = (RandomAccessFile)os[0];
		}

	}

	
	protected final void stopAndTerminate()
	{
		// Entries must be drained before FOwner is cleared; once it is null, execute can no longer
		// collect them.
		if(FOwner != null)
		{
			FOwner.safelyPickLastEntries(FTrailingList);
		}
		FOwner = null;
		terminate();
	}
	
	public TElStandardGlobalLoggerThread()
	{
	}
	
	public TElStandardGlobalLoggerThread(boolean createSuspended)
	{
		super(createSuspended);
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElStandardGlobalLoggerThread create(Class<? extends TElThread> cls, boolean AOwner)
	{
		// The proc var is bound by name to the class method below, copied into method, and
		// invoked; AOwner becomes the constructor's createSuspended flag.
		VirtualClassMethodPV method = new VirtualClassMethodPV();
		new VirtualClassMethodPV(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(method);
		return method.invoke(AOwner);
	}
	
	private final static class VirtualClassMethodPV extends FpcBaseProcVarType
	{

		public VirtualClassMethodPV()
		{
			super();
		}

		public VirtualClassMethodPV(Object data, String methodName, Class[] paramTypes)
		{
			super(data, methodName, paramTypes);
		}
		
		public VirtualClassMethodPV(TMethod tmethod)
		{
			super(tmethod);
		}

		public final TElStandardGlobalLoggerThread invoke(boolean AOwner)
		{
			return (TElStandardGlobalLoggerThread) invokeObjectFunc(new Object[]{ AOwner });
		}

	}

	public static TElStandardGlobalLoggerThread create__fpcvirtualclassmethod__(Class<? extends TElThread> cls, boolean AOwner)
	{
		// The class argument is not used.
		return new TElStandardGlobalLoggerThread(AOwner);
	}

	private final static class LoggerVarsA
	{

		/**
		 * Pads with leading zeros to dim digits, for example 7 with dim 2 gives "07"; a longer
		 * number such as 1234 with dim 2 is kept whole.
		 */
		public String intToStrN(short theInt, int dim)
		{
			String Result = SBStrUtils.intToStr(theInt & 0xFFFF);
			while(Result.length() < dim)
			{
				Result = "0" + Result;
			}
			return Result;
		}
		
		public String levelToStr(TSBGlobalLoggerLevel lvl)
		{
			String Result = "";
			// Ordinal 0 and any other unlisted ordinal yield an empty string.
			switch(lvl.fpcOrdinal())
			{
				case 1:
					Result = "error";
				break;
				case 2:
					Result = "warning";
				break;
				case 3:
					Result = "info";
				break;
				case 4:
					Result = "debug";
				break;
			}
			return Result;
		}
	}

	private final static class LoggerVarsB
	{
		public boolean entryLogLevelFallsIn(TSBGlobalLoggerLevel entryLogLevel, TSBGlobalLoggerLevel threadLogLevel)
		{
			// Level ordinal 0 is never traced, whatever the relation table holds.
			return (levelRelation[threadLogLevel.fpcOrdinal()] >= levelRelation[entryLogLevel.fpcOrdinal()]) && (entryLogLevel.fpcOrdinal() != 0);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
