/*
 * Wraps a bound method so it can be stored and later called as a sign callback that receives a
 * sender and a CAdES signature processor.
 */
package obnorix.SMIMECAdES;

import org.freepascal.rtl.FpcBaseProcVarType;

import obnorix.PKI.TElCAdESSignatureProcessor;

public final class TSBSMimeCAdESSign extends FpcBaseProcVarType
{
    public interface Callback {
        void tsbsMimeCAdESSignCallback(org.freepascal.rtl.TObject sender, TElCAdESSignatureProcessor signatureProcessor);
    }

    public TSBSMimeCAdESSign(Object target, String method, Class paramTypes[]) {
        super (target, method, paramTypes);
    }

    public TSBSMimeCAdESSign(org.freepascal.rtl.TMethod aMethod) {
        super (aMethod);
    }

    public TSBSMimeCAdESSign() {
    }
    
    /**
     * Builds a temporary FpcBaseProcVarType for the Callback's tsbsMimeCAdESSignCallback with the
     * two parameter types, then calls fpcDeepCopy on its method with this object's method field.
     */
    public TSBSMimeCAdESSign(final Callback Callback) {
        new FpcBaseProcVarType(Callback, "tsbsMimeCAdESSignCallback", new Class[] {org.freepascal.rtl.TObject.class, TElCAdESSignatureProcessor.class}).method.fpcDeepCopy(method);
    }
    
    
    /**
     * Passes the two arguments, in order, as one array to invokeObjectFunc.
     */
    public final void invoke(org.freepascal.rtl.TObject arg1, TElCAdESSignatureProcessor arg2)  {
        invokeObjectFunc (new Object[] { arg1, arg2 });
    }
}
