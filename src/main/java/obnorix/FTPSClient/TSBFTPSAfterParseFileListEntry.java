/*
 * Holds a handler run after a listing line has been parsed. The handler receives the sender, the
 * raw line, the parsed TElFTPFileInfo entry and a TSBBoolean Handled holder. It can be bound by
 * name, by TMethod or by Callback, and invoke passes the four arguments straight through.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

/**
 * This event is fired after the parsing operation was completed.
 */
public final class TSBFTPSAfterParseFileListEntry extends FpcBaseProcVarType
{
	public interface Callback {
		void tsbftpsAfterParseFileListEntryCallback(
			TObject Sender, 
			String Line, 
			TElFTPFileInfo Entry, 
			TSBBoolean Handled
		);
	}
	
	public final void invoke(
		TObject Sender, 
		String Line, 
		TElFTPFileInfo Entry, 
		TSBBoolean Handled
	) {
		// The arguments go into one Object array in declaration order, which must match the bound
		// method.
		invokeObjectFunc(new Object[]{Sender, Line, Entry, Handled});
	}

	public TSBFTPSAfterParseFileListEntry()
	{
	}

	public TSBFTPSAfterParseFileListEntry(Object aSelf, String aProcName, Class<?>[] aProcArgs)
	{
		super(aSelf, aProcName, aProcArgs);
	}

	public TSBFTPSAfterParseFileListEntry(TMethod aHandler)
	{
		super(aHandler);
	}

	public TSBFTPSAfterParseFileListEntry(Callback aCallback)
	{
		FpcBaseProcVarType tmHandler;
		// The name string and class list repeat the Callback signature and must change along with
		// it.
		tmHandler = new FpcBaseProcVarType(aCallback, "tsbftpsAfterParseFileListEntryCallback", new Class<?>[]{TObject.class, String.class, TElFTPFileInfo.class, TSBBoolean.class});
		FpcBaseProcVarType handler = tmHandler;
		handler.method.fpcDeepCopy(method);
	}

}
