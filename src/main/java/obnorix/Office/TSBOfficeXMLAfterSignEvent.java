/*
 * Holds a callable taking a sender and a TElXMLSigner with no result. It can be made empty, from
 * an object with method name and parameter types, from a TMethod, or from a Callback; invoke()
 * forwards both arguments to invokeObjectFunc.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.XMLSecurity.TElXMLSigner;

public final class TSBOfficeXMLAfterSignEvent extends FpcBaseProcVarType
{

    public static interface Callback
    {
        public void tsbOfficeXMLAfterSignEventCallback(TObject Sender, TElXMLSigner Signer);
    }

    public TSBOfficeXMLAfterSignEvent()
    {
        super();
    }

    public TSBOfficeXMLAfterSignEvent(Object obj, String methodName, Class[] params)
    {
        super(obj, methodName, params);
    }

    public TSBOfficeXMLAfterSignEvent(TMethod fpcMethod)
    {
        super(fpcMethod);
    }

    public TSBOfficeXMLAfterSignEvent(Callback handler)
    {
        super();
        // The name and class array repeat the Callback method's name and parameter types, so both
        // must change with it.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(handler, "tsbOfficeXMLAfterSignEventCallback",
            new Class[] {TObject.class, TElXMLSigner.class});
        // Copies the wrapper's binding into this instance's own method field.
        wrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElXMLSigner Signer)
    {
        // Sender and Signer are passed in declaration order; any result is discarded.
        invokeObjectFunc(new Object[] { Sender, Signer });
    }
}
