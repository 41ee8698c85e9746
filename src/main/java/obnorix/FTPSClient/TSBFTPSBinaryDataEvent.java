/*
 * Holds a handler that receives the sender and a byte array. It can be bound by name, by TMethod
 * or by Callback, and invoke passes both arguments in order.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Event that passes a chunk of binary data to the handler.
 */
public final class TSBFTPSBinaryDataEvent extends FpcBaseProcVarType
{
	public interface Callback {
		void tsbftpsBinaryDataEventCallback(TObject Sender, byte[] Data);
	}

	public final void invoke(TObject Sender, byte[] Data) {
		invokeObjectFunc(new Object[]{Sender, Data});
	}

	public TSBFTPSBinaryDataEvent()
	{
	}

	public TSBFTPSBinaryDataEvent(Object aSelf, String aProcName, Class<?>[] aProcArgs)
	{
		super(aSelf, aProcName, aProcArgs);
	}

	public TSBFTPSBinaryDataEvent(TMethod aHandler)
	{
		super(aHandler);
	}

	public TSBFTPSBinaryDataEvent(Callback aCallback) throws ClassNotFoundException
	{
		FpcBaseProcVarType tmHandler;
		// "[B" is the JVM name of byte[], matching the Callback's Data parameter. Class.forName is
		// the reason this constructor declares ClassNotFoundException.
		tmHandler = new FpcBaseProcVarType(aCallback, "tsbftpsBinaryDataEventCallback", new Class<?>[]{TObject.class, Class.forName("[B")});
		FpcBaseProcVarType handler = tmHandler;
		handler.method.fpcDeepCopy(method);
	}

}
