/*
 * Wraps a callback that receives a sender and an array of TElFTPSServer objects. Java arrays are
 * references, so a handler can fill slots of the array the caller supplies but cannot change its
 * length.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Supplies the pool of FTPS servers. */
public final class TSBSimpleFTPSServerGetServerObjectEvent extends FpcBaseProcVarType {
	/** Supplies the pool of FTPS servers.
	@param ServerArray Receives the FTPS servers of the pool. */
	public interface Callback {
		public void tsbSimpleFTPSServerGetServerObjectEventCallback(TObject sender, TElFTPSServer[] ServerArray);
	}


	public TSBSimpleFTPSServerGetServerObjectEvent() {
		super();
	}

	public TSBSimpleFTPSServerGetServerObjectEvent(Object target, String name, Class[] argTypes) {
		super(target, name, argTypes);
	}

	public TSBSimpleFTPSServerGetServerObjectEvent(TMethod method) {
		super(method);
	}

	public TSBSimpleFTPSServerGetServerObjectEvent(Callback proc) throws java.lang.ClassNotFoundException {
		super();
		// Class.forName with this JVM binary name resolves the TElFTPSServer[] array class, which
		// is why this constructor declares ClassNotFoundException.
		FpcBaseProcVarType tempProcVar = new FpcBaseProcVarType(proc, "tsbSimpleFTPSServerGetServerObjectEventCallback", new Class[] {TObject.class, Class.forName("[Lobnorix.FTPSServer.TElFTPSServer;")});
		tempProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, TElFTPSServer[] ServerArray) {
		super.invokeObjectFunc(new Object[] {sender, ServerArray});
	}
}
