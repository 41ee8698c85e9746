/*
 * Wraps a handler asked to verify credentials from issuer, subject and audience strings plus a
 * verified flag. The Callback constructor binds the handler by name and its five parameter
 * classes, and invoke passes the same five values in that order to the bound method.
 */
package obnorix.SAMLCommon;

/**
*
* Occurs when credential verification is required. 
* 
*/
public final class TSBSAMLVerifyCredentialsEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    public interface Callback {
    void tsbsamlVerifyCredentialsEventCallback( org.freepascal.rtl.TObject sender, String issuer, String subject, String audience, obnorix.Base.TSBBoolean verified) ;
    }

    public TSBSAMLVerifyCredentialsEvent() {
        super();
    }

    public TSBSAMLVerifyCredentialsEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLVerifyCredentialsEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * The temporary proc var serves only to resolve the method; it is a local and goes out of
     * scope once its method has been copied.
     */
    public TSBSAMLVerifyCredentialsEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlVerifyCredentialsEventCallback", new Class[] { org.freepascal.rtl.TObject.class, String.class, String.class, String.class, obnorix.Base.TSBBoolean.class });
        aproc1.method.fpcDeepCopy(method);
    }

    public final void invoke(org.freepascal.rtl.TObject sender, String issuer, String subject, String audience, obnorix.Base.TSBBoolean verified) {
        invokeObjectFunc(new Object[] { sender, issuer, subject, audience, verified });
    }

}
