/*
 * Exposes a handler that receives a byte buffer with an offset and length, plus the sender, as a
 * proc-var event. Binding happens in the Callback constructor. invoke later hands the four values
 * to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerSendEvent extends FpcBaseProcVarType {
	public interface Callback { void tElSFTPServerSendEventCallback(TObject Sender, byte[] Data, int DataOffset, int DataLength); }	
	
	public TElSFTPServerSendEvent() { super(); }
	public TElSFTPServerSendEvent(Object _obj, String _methodAddr, Class[] _args) { super(_obj, _methodAddr, _args); }
	public TElSFTPServerSendEvent(TMethod _native) { super(_native); }
	
	/**
	 * ClassNotFoundException is declared only because Class.forName is called. "[B" is the JVM
	 * binary name for byte[].
	 */
	public TElSFTPServerSendEvent(final Callback CB) throws ClassNotFoundException
	{
		// Bind the callback through a temporary proc-var wrapper
		FpcBaseProcVarType tmp = new FpcBaseProcVarType(CB, "tElSFTPServerSendEventCallback", new Class[] { TObject.class, Class.forName("[B"), int.class, int.class });
		
		tmp.method.fpcDeepCopy(this.method);
	}

    public final void invoke(TObject Sender, byte[] Data, int DataOffset, int DataLength) 
    { 
        // DataOffset and DataLength are autoboxed to Integer when placed in the Object array.
        invokeObjectFunc(new Object[]{Sender, Data, DataOffset, DataLength});
    }
}
