/*
 * Wraps a handler that takes a long number, a TElStream and a TKMIPResponseData as a procedure
 * variable, so it can be stored and called later through invoke. The handler can be bound from an
 * object and method name, from a TMethod, or from a Callback, and invoke passes its three
 * arguments to whatever method is bound.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElStream;

public final class TSBRequestReceived extends FpcBaseProcVarType {

    public interface Callback {

        void tsbRequestReceivedCallback(long number, TElStream stream, TKMIPResponseData data);

    }

    public TSBRequestReceived() {
        super();
    }

    public TSBRequestReceived(Object _obj, String _methodName, Class[] _argTypes) {
        super(_obj, _methodName, _argTypes);
    }

    public TSBRequestReceived(TMethod t) {
        super(t);
    }

    public TSBRequestReceived(Callback value) {
        super();
        // The method is looked up by this name string and parameter list, so both must match
        // Callback's method exactly; renaming it or reordering its parameters would break the
        // lookup. The bound method is then deep-copied from the temporary object into this
        // instance's method.
        FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(value, "tsbRequestReceivedCallback", new Class[]{long.class, TElStream.class, TKMIPResponseData.class});
        callbackProcVar.method.fpcDeepCopy(method);
    }

    public final void invoke(long number, TElStream stream, TKMIPResponseData data) {
        // The arguments go into the array in the same order as the parameter types above, and the
        // long is boxed.
        invokeObjectFunc(new Object[]{number, stream, data});
    }

}
