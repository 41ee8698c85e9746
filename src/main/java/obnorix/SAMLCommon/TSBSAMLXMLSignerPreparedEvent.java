package obnorix.SAMLCommon;

/**
*
* Provides access to the configured XML Signer.
* 
* Occurs when XML Signer instance has been created. 
* 
*/
public final class TSBSAMLXMLSignerPreparedEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The callback returns a signer, which invoke passes back to its caller.
     */
    public interface Callback {
    obnorix.XMLSecurity.TElXMLSigner tsbsamlxmlSignerPreparedEventCallback( org.freepascal.rtl.TObject sender, obnorix.XMLSecurity.TElXMLSigner signer) ;
    }

    public TSBSAMLXMLSignerPreparedEvent() {
        super();
    }

    public TSBSAMLXMLSignerPreparedEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLXMLSignerPreparedEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * Binds by name and the two parameter classes; the returned signer type is not part of the
     * lookup.
     */
    public TSBSAMLXMLSignerPreparedEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlxmlSignerPreparedEventCallback", new Class[] { org.freepascal.rtl.TObject.class, obnorix.XMLSecurity.TElXMLSigner.class });
        aproc1.method.fpcDeepCopy(method);
    }

    /**
     * The result is cast to TElXMLSigner, so a handler returning a different type fails here with
     * a ClassCastException.
     */
    public final obnorix.XMLSecurity.TElXMLSigner invoke(org.freepascal.rtl.TObject sender, obnorix.XMLSecurity.TElXMLSigner signer) {
        return (obnorix.XMLSecurity.TElXMLSigner)invokeObjectFunc(new Object[] { sender, signer });
    }

}
