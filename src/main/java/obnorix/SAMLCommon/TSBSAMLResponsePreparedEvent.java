package obnorix.SAMLCommon;

/**
*
* Provides access to the prepared response.
* 
* Occurs when a SAML response has been created. 
* 
*/
public final class TSBSAMLResponsePreparedEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The handler receives the prepared response object itself, not a copy, through this
     * single-argument callback after the sender.
     */
    public interface Callback {
    void tsbsamlResponsePreparedEventCallback( org.freepascal.rtl.TObject sender, obnorix.SAMLCommon.TElSAMLStatusResponseType response) ;
    }

    public TSBSAMLResponsePreparedEvent() {
        super();
    }

    public TSBSAMLResponsePreparedEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLResponsePreparedEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * Binds by method name and the two parameter classes; these must match the Callback
     * declaration exactly.
     */
    public TSBSAMLResponsePreparedEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlResponsePreparedEventCallback", new Class[] { org.freepascal.rtl.TObject.class, obnorix.SAMLCommon.TElSAMLStatusResponseType.class });
        aproc1.method.fpcDeepCopy(method);
    }

    public final void invoke(org.freepascal.rtl.TObject sender, obnorix.SAMLCommon.TElSAMLStatusResponseType response) {
        invokeObjectFunc(new Object[] { sender, response });
    }

}
