package obnorix.SAMLCommon;

/**
*
* Provides access to the configured XML Encryptor.
* 
* Occurs when XML Encryptor instance has been created. 
* 
*/
public final class TSBSAMLXMLEncryptorPreparedEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * This callback returns an encryptor, and invoke passes that value back to its caller.
     */
    public interface Callback {
    obnorix.XMLSecurity.TElXMLEncryptor tsbsamlxmlEncryptorPreparedEventCallback( org.freepascal.rtl.TObject sender, obnorix.XMLSecurity.TElXMLEncryptor encryptor) ;
    }

    public TSBSAMLXMLEncryptorPreparedEvent() {
        super();
    }

    public TSBSAMLXMLEncryptorPreparedEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLXMLEncryptorPreparedEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * Only the parameter classes are listed for binding; the encryptor return type is not
     * included.
     */
    public TSBSAMLXMLEncryptorPreparedEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlxmlEncryptorPreparedEventCallback", new Class[] { org.freepascal.rtl.TObject.class, obnorix.XMLSecurity.TElXMLEncryptor.class });
        aproc1.method.fpcDeepCopy(method);
    }

    /**
     * The result is cast to TElXMLEncryptor, so a handler returning a different type fails here
     * with a ClassCastException.
     */
    public final obnorix.XMLSecurity.TElXMLEncryptor invoke(org.freepascal.rtl.TObject sender, obnorix.XMLSecurity.TElXMLEncryptor encryptor) {
        return (obnorix.XMLSecurity.TElXMLEncryptor)invokeObjectFunc(new Object[] { sender, encryptor });
    }

}
