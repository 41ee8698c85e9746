package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Occurs when a client has closed connection with the server. */
public final class TSBSimpleFTPSServerCloseConnectionEvent extends FpcBaseProcVarType {
	/** Occurs when a client has closed connection with the server.
	@param Thread An instance of TElSimpleFTPSServerSessionThread class containing information about the client session with this connection. */
	public interface Callback {
		/**
		 * Called once per client session when that session's connection closes.
		 */
		public void tsbSimpleFTPSServerCloseConnectionEventCallback(TObject sender, TElSimpleFTPSServerSessionThread Thread);
	}


	public TSBSimpleFTPSServerCloseConnectionEvent() {
		super();
	}

	public TSBSimpleFTPSServerCloseConnectionEvent(Object target, String name, Class[] argTypes) {
		super(target, name, argTypes);
	}

	public TSBSimpleFTPSServerCloseConnectionEvent(TMethod method) {
		super(method);
	}

	public TSBSimpleFTPSServerCloseConnectionEvent(Callback proc) {
		super();
		// The name and argument types must stay in step with the Callback method, or the
		// reflective lookup fails.
		FpcBaseProcVarType tempProcVar = new FpcBaseProcVarType(proc, "tsbSimpleFTPSServerCloseConnectionEventCallback", new Class[] {TObject.class, TElSimpleFTPSServerSessionThread.class});
		// Transfers the bound method from the temporary wrapper into this instance.
		tempProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, TElSimpleFTPSServerSessionThread Thread) {
		super.invokeObjectFunc(new Object[] {sender, Thread});
	}
}
