/*
 * Holds a callable taking a sender and a TElXMLSigner with no return value, fired through
 * invoke(). It can be built empty, from an object with method name and parameter types, from a
 * TMethod, or from a Callback implementation.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.XMLSecurity.TElXMLSigner;

public final class TSBOfficeXMLBeforeSignEvent extends FpcBaseProcVarType
{

    public static interface Callback
    {
        public void tsbOfficeXMLBeforeSignEventCallback(TObject Sender, TElXMLSigner Signer);
    }

    public TSBOfficeXMLBeforeSignEvent()
    {
        super();
    }

    public TSBOfficeXMLBeforeSignEvent(Object obj, String methodName, Class[] params)
    {
        super(obj, methodName, params);
    }

    public TSBOfficeXMLBeforeSignEvent(TMethod fpcMethod)
    {
        super(fpcMethod);
    }

    public TSBOfficeXMLBeforeSignEvent(Callback handler)
    {
        super();
        // The string and class array must stay in step with the Callback method's name and its two
        // parameter types.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(handler, "tsbOfficeXMLBeforeSignEventCallback",
            new Class[] {TObject.class, TElXMLSigner.class});
        // Transfers the wrapper's binding into this instance's method field, which invoke() uses.
        wrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElXMLSigner Signer)
    {
        // Arguments go in declaration order; whatever the call yields is ignored.
        invokeObjectFunc(new Object[] { Sender, Signer });
    }
}
