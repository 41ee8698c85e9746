/*
 * Wraps a callback that receives the sender and a TSBSSLExtensionDisposition, bound to a named
 * method of an object, to a TMethod or to a Callback implementation. invoke forwards both
 * arguments, in declaration order, to invokeObjectFunc.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBExtensionsReceivedEvent extends FpcBaseProcVarType {

	public static interface Callback {
		void tsbExtensionsReceivedEventCallback(TObject Sender, TSBSSLExtensionDisposition Disposition);
	}

	public TSBExtensionsReceivedEvent() {
	}

	public void invoke(TObject Sender, TSBSSLExtensionDisposition Disposition) {
		this.invokeObjectFunc(new Object[] { Sender, Disposition });
	}

	public TSBExtensionsReceivedEvent(Object instance_0, String name_1, Class[] static_fpc_object_parameters_1) {
		super(instance_0, name_1, static_fpc_object_parameters_1);
	}

	public TSBExtensionsReceivedEvent(TMethod m) {
		super(m);
	}

	/**
	 * The temporary binds c's method under the listed parameter types, and its method record is
	 * deep-copied into this.method.
	 */
	public TSBExtensionsReceivedEvent(Callback c) {
		FpcBaseProcVarType tempVar_0;
		tempVar_0 = new FpcBaseProcVarType(c, "tsbExtensionsReceivedEventCallback",
				new Class[] { TObject.class, TSBSSLExtensionDisposition.class });

		tempVar_0.method.fpcDeepCopy(this.method);
	}

}
