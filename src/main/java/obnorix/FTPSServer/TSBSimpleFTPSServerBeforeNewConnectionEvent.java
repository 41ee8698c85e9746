package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

/** Enables or disables connections from specific IP address or defined port. */
public final class TSBSimpleFTPSServerBeforeNewConnectionEvent extends FpcBaseProcVarType {
	/** Enables or disables connections from specific IP address or defined port.
	@param IP Allows enabling or disabling the client connection with selected IP address.
	@param Port Allows enabling or disabling the client connection with selected port.
	@param Accept Allows enabling or disabling the client connection with selected IP address and port. */
	public interface Callback {
		/**
		 * Setting Accept to false inside the handler is how a connection is refused; the flag is
		 * passed by reference so the server sees the change.
		 */
		public void tsbSimpleFTPSServerBeforeNewConnectionEventCallback(TObject sender, String IP, int Port, TSBBoolean Accept);
	}


	public TSBSimpleFTPSServerBeforeNewConnectionEvent() {
		super();
	}

	public TSBSimpleFTPSServerBeforeNewConnectionEvent(Object target, String name, Class[] argTypes) {
		super(target, name, argTypes);
	}

	public TSBSimpleFTPSServerBeforeNewConnectionEvent(TMethod method) {
		super(method);
	}

	public TSBSimpleFTPSServerBeforeNewConnectionEvent(Callback proc) {
		super();
		// The method name and argument types must match the Callback signature exactly, since the
		// target is looked up by reflection; changing either breaks the binding.
		FpcBaseProcVarType tempProcVar = new FpcBaseProcVarType(proc, "tsbSimpleFTPSServerBeforeNewConnectionEventCallback", new Class[] {TObject.class, String.class, int.class, TSBBoolean.class});
		// Copies the bound method into this instance so the temporary wrapper can be discarded.
		tempProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, String IP, int Port, TSBBoolean Accept) {
		// Port is boxed to Integer here to fit the Object array.
		super.invokeObjectFunc(new Object[] {sender, IP, Port, Accept});
	}
}
