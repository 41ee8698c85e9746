/*
 * Holds a callable taking a sender and a TElXMLSigner and returning nothing. Instances come empty,
 * from an object with method name and parameter types, from a TMethod, or from a Callback, and
 * invoke() forwards both arguments to invokeObjectFunc.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.XMLSecurity.TElXMLSigner;

public final class TSBOfficeXMLPrepareSignatureEvent extends FpcBaseProcVarType
{

    public static interface Callback
    {
        public void tsbOfficeXMLPrepareSignatureEventCallback(TObject Sender, TElXMLSigner Signer);
    }

    public TSBOfficeXMLPrepareSignatureEvent()
    {
        super();
    }

    public TSBOfficeXMLPrepareSignatureEvent(Object obj, String methodName, Class[] params)
    {
        super(obj, methodName, params);
    }

    public TSBOfficeXMLPrepareSignatureEvent(TMethod fpcMethod)
    {
        super(fpcMethod);
    }

    public TSBOfficeXMLPrepareSignatureEvent(Callback handler)
    {
        super();
        // Name and parameter classes mirror the Callback method's signature; renaming it means
        // updating this string too.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(handler, "tsbOfficeXMLPrepareSignatureEventCallback",
            new Class[] {TObject.class, TElXMLSigner.class});
        // Copies the wrapper's binding into this instance's own method field.
        wrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElXMLSigner Signer)
    {
        // Sender and Signer are packed in that order; the call's result is not used.
        invokeObjectFunc(new Object[] { Sender, Signer });
    }
}
