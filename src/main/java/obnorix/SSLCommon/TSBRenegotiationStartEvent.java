/*
 * Wraps a callback that receives the sender, an IsServer flag and a TSBBoolean named Accept, bound
 * to a named method of an object, to a TMethod or to a Callback implementation. invoke forwards
 * the three arguments in order.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBRenegotiationStartEvent extends FpcBaseProcVarType {

	public static interface Callback {
		void tsbRenegotiationStartEventCallback(TObject Sender, boolean IsServer, TSBBoolean Accept);
	}

	public TSBRenegotiationStartEvent() {
	}

	public void invoke(TObject Sender, boolean IsServer, TSBBoolean Accept) {
		// IsServer is boxed to a Boolean to fit the Object array, while the Callback constructor
		// declares it as the primitive boolean.class.
		this.invokeObjectFunc(new Object[] { Sender, ((Object) (IsServer)), Accept });
	}

	public TSBRenegotiationStartEvent(Object instance_0, String name_1, Class[] static_fpc_object_parameters_1) {
		super(instance_0, name_1, static_fpc_object_parameters_1);
	}

	public TSBRenegotiationStartEvent(TMethod m) {
		super(m);
	}

	public TSBRenegotiationStartEvent(Callback c) {
		FpcBaseProcVarType tempVar_0;
		tempVar_0 = new FpcBaseProcVarType(c, "tsbRenegotiationStartEventCallback",
				new Class[] { TObject.class, boolean.class, TSBBoolean.class });

		tempVar_0.method.fpcDeepCopy(this.method);
	}

}
