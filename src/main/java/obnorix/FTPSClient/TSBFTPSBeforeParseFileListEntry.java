/*
 * Holds a handler run before a listing line is parsed. The handler gets the sender, the raw line,
 * the TElFTPFileInfo entry to be filled and a TSBBoolean Handled holder. It can be bound by name,
 * by TMethod or by Callback, and invoke passes the four arguments straight through.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

/**
 * This event is fired before the parsing operation is carried out.
 */
public final class TSBFTPSBeforeParseFileListEntry extends FpcBaseProcVarType
{
	public interface Callback {
		void tsbftpsBeforeParseFileListEntryCallback(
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
		// The array order here must match the bound method's parameter order.
		invokeObjectFunc(new Object[]{Sender, Line, Entry, Handled});
	}

	public TSBFTPSBeforeParseFileListEntry()
	{
	}

	public TSBFTPSBeforeParseFileListEntry(Object aSelf, String aProcName, Class<?>[] aProcArgs)
	{
		super(aSelf, aProcName, aProcArgs);
	}

	public TSBFTPSBeforeParseFileListEntry(TMethod aHandler)
	{
		super(aHandler);
	}

	public TSBFTPSBeforeParseFileListEntry(Callback aCallback)
	{
		FpcBaseProcVarType tmHandler;
		// The name string and class list repeat the Callback signature and must change along with
		// it.
		tmHandler = new FpcBaseProcVarType(aCallback, "tsbftpsBeforeParseFileListEntryCallback", new Class<?>[]{TObject.class, String.class, TElFTPFileInfo.class, TSBBoolean.class});
		FpcBaseProcVarType handler = tmHandler;
		handler.method.fpcDeepCopy(method);
	}

}
