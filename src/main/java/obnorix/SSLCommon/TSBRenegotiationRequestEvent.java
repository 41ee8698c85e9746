/*
 * Wraps a callback that receives the sender and a TSBBoolean named Accept, bound to a named method
 * of an object, to a TMethod or to a Callback implementation. invoke hands both arguments in order
 * to invokeObjectFunc.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBRenegotiationRequestEvent extends FpcBaseProcVarType {

	public static interface Callback {
		void tsbRenegotiationRequestEventCallback(TObject Sender, TSBBoolean Accept);
	}

	public TSBRenegotiationRequestEvent() {
	}

	public void invoke(TObject Sender, TSBBoolean Accept) {
		this.invokeObjectFunc(new Object[] { Sender, Accept });
	}

	public TSBRenegotiationRequestEvent(Object instance_0, String name_1, Class[] static_fpc_object_parameters_1) {
		super(instance_0, name_1, static_fpc_object_parameters_1);
	}

	public TSBRenegotiationRequestEvent(TMethod m) {
		super(m);
	}

	/**
	 * The temporary binds c's method by name with the sender and TSBBoolean parameter types, and
	 * its method record is then copied into this.method.
	 */
	public TSBRenegotiationRequestEvent(Callback c) {
		FpcBaseProcVarType tempVar_0;
		tempVar_0 = new FpcBaseProcVarType(c, "tsbRenegotiationRequestEventCallback",
				new Class[] { TObject.class, TSBBoolean.class });

		tempVar_0.method.fpcDeepCopy(this.method);
	}

}
