/*
 * Event type whose handler receives a sender, a function name and an array of argument lists.
 * invoke packs these three values into an object array for the inherited dispatcher. The
 * constructors bind to a method record, to a named method on an object, or to a Callback
 * implementation.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;

public final class TSBXPathCustomFunctionEvent extends FpcBaseProcVarType {
    public static interface Callback {
        void tsbxPathCustomFunctionEventCallback(TObject Sender, String Name,
                ArrayList[] Arguments);
    }

    /**
     * Arguments is an array, so a handler can replace an element in place and the caller sees the
     * change.
     */
    public final void invoke(TObject Sender, String Name, ArrayList[] Arguments) {
        invokeObjectFunc(new Object[]{Sender, Name, Arguments});
    }

    public TSBXPathCustomFunctionEvent() {
    }

    public TSBXPathCustomFunctionEvent(TMethod method) {
        super(method);
    }

    public TSBXPathCustomFunctionEvent(Object delphiObjectInstance,
                                       java.lang.String delphiObjectMethodName, java.lang.Class[] delphiObjectMethodArgumentTypes) {
        super(delphiObjectInstance, delphiObjectMethodName, delphiObjectMethodArgumentTypes);

    }

    public TSBXPathCustomFunctionEvent(Callback callback) throws ClassNotFoundException {
        // These types must match the Callback method's parameters for the method lookup by name;
        // the class-name string denotes ArrayList[], and Class.forName is the source of the
        // declared ClassNotFoundException.
        java.lang.Class[] argumentTypes = new java.lang.Class[] {TObject.class, String.class,
            Class.forName("[Lobnorix.Base.ArrayList;")};
        // bind the callback's method and copy it into this event
        FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callback, "tsbxPathCustomFunctionEventCallback", argumentTypes);
        callbackProcVar.method.fpcDeepCopy(method);
    }
}
