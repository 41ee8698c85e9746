package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Occurs when a new client connects to the server. */
public final class TSBSimpleFTPSServerNewConnectionEvent extends FpcBaseProcVarType {
	/** Occurs when a new client connects to the server.
	@param Thread An instance of TElSimpleFTPSServerSessionThread class containing information about the client session with this connection. */
	public interface Callback {
		/**
		 * Called once for each accepted client session.
		 */
		public void tsbSimpleFTPSServerNewConnectionEventCallback(TObject sender, TElSimpleFTPSServerSessionThread Thread);
	}


	public TSBSimpleFTPSServerNewConnectionEvent() {
		super();
	}

	public TSBSimpleFTPSServerNewConnectionEvent(Object target, String name, Class[] argTypes) {
		super(target, name, argTypes);
	}

	public TSBSimpleFTPSServerNewConnectionEvent(TMethod method) {
		super(method);
	}

	public TSBSimpleFTPSServerNewConnectionEvent(Callback proc) {
		super();
		// The name and argument types must stay in step with the Callback method, or the
		// reflective lookup fails.
		FpcBaseProcVarType tempProcVar = new FpcBaseProcVarType(proc, "tsbSimpleFTPSServerNewConnectionEventCallback", new Class[] {TObject.class, TElSimpleFTPSServerSessionThread.class});
		// Transfers the bound method from the temporary wrapper into this instance.
		tempProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, TElSimpleFTPSServerSessionThread Thread) {
		super.invokeObjectFunc(new Object[] {sender, Thread});
	}
}
