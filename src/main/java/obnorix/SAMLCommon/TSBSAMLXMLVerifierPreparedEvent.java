package obnorix.SAMLCommon;

/**
*
* Provides access to the configured XML Verifier.
* 
* Occurs when XML Verifier instance has been created. 
* 
*/
public final class TSBSAMLXMLVerifierPreparedEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The callback returns a verifier, which invoke passes back to its caller.
     */
    public interface Callback {
    obnorix.XMLSecurity.TElXMLVerifier tsbsamlxmlVerifierPreparedEventCallback( org.freepascal.rtl.TObject sender, obnorix.XMLSecurity.TElXMLVerifier verifier) ;
    }

    public TSBSAMLXMLVerifierPreparedEvent() {
        super();
    }

    public TSBSAMLXMLVerifierPreparedEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLXMLVerifierPreparedEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * Binds by name and the two parameter classes; these must match the Callback declaration
     * exactly.
     */
    public TSBSAMLXMLVerifierPreparedEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlxmlVerifierPreparedEventCallback", new Class[] { org.freepascal.rtl.TObject.class, obnorix.XMLSecurity.TElXMLVerifier.class });
        aproc1.method.fpcDeepCopy(method);
    }

    /**
     * The result is cast to TElXMLVerifier, so a handler returning a different type fails here
     * with a ClassCastException.
     */
    public final obnorix.XMLSecurity.TElXMLVerifier invoke(org.freepascal.rtl.TObject sender, obnorix.XMLSecurity.TElXMLVerifier verifier) {
        return (obnorix.XMLSecurity.TElXMLVerifier)invokeObjectFunc(new Object[] { sender, verifier });
    }

}
