/*
 * Wraps a callback that takes only the sender, bound to a named method of an object, to a TMethod
 * or to a Callback implementation. invoke packs the sender into an argument array for
 * invokeObjectFunc.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCiphersNegotiatedEvent extends FpcBaseProcVarType {

	public static interface Callback {
		void tsbCiphersNegotiatedEventCallback(TObject Sender);
	}

	public TSBCiphersNegotiatedEvent() {
	}

	public void invoke(TObject Sender) {
		this.invokeObjectFunc(new Object[] { Sender });
	}

	public TSBCiphersNegotiatedEvent(Object instance_0, String name_1, Class[] static_fpc_object_parameters_1) {
		super(instance_0, name_1, static_fpc_object_parameters_1);
	}

	public TSBCiphersNegotiatedEvent(TMethod m) {
		super(m);
	}

	/**
	 * A temporary wrapper binds c's method by name and parameter types, and its method record is
	 * then deep-copied into this object's method.
	 */
	public TSBCiphersNegotiatedEvent(Callback c) {
		FpcBaseProcVarType tempVar_0;
		tempVar_0 = new FpcBaseProcVarType(c, "tsbCiphersNegotiatedEventCallback", new Class[] { TObject.class });

		tempVar_0.method.fpcDeepCopy(this.method);
	}

}
