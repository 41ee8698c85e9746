/*
 * Holds a handler that receives the sender, an array of current file names and a TSBBoolean Accept
 * holder. It can be bound by name, by TMethod or by Callback, and invoke passes the three
 * arguments in order.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSFileNameChangeNeededEvent extends FpcBaseProcVarType
{
	public interface Callback {
		void tsbftpsFileNameChangeNeededEventCallback(TObject Sender, String [] CurrentNames, TSBBoolean Accept);
	}

	public final void invoke(TObject Sender, String [] CurrentNames, TSBBoolean Accept) {
		invokeObjectFunc(new Object[]{Sender, CurrentNames, Accept});
	}

	public TSBFTPSFileNameChangeNeededEvent()
	{
	}

	public TSBFTPSFileNameChangeNeededEvent(Object aSelf, String aProcName, Class<?>[] aProcArgs)
	{
		super(aSelf, aProcName, aProcArgs);
	}

	public TSBFTPSFileNameChangeNeededEvent(TMethod aHandler)
	{
		super(aHandler);
	}

	public TSBFTPSFileNameChangeNeededEvent(Callback aCallback) throws ClassNotFoundException
	{
		FpcBaseProcVarType tmHandler;
		// "[Ljava.lang.String;" is the JVM name of String[], matching CurrentNames. Class.forName
		// is the reason this constructor declares ClassNotFoundException.
		tmHandler = new FpcBaseProcVarType(aCallback, "tsbftpsFileNameChangeNeededEventCallback", new Class<?>[]{TObject.class, Class.forName("[Ljava.lang.String;"), TSBBoolean.class});
		FpcBaseProcVarType handler = tmHandler;
		handler.method.fpcDeepCopy(method);
	}

}
