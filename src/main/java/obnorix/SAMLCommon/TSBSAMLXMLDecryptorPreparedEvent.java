package obnorix.SAMLCommon;

/**
*
* Provides access to the configured XML Decryptor.
* 
* Occurs when XML Decryptor instance has been created. 
* 
*/
public final class TSBSAMLXMLDecryptorPreparedEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * Unlike the void events, this callback returns a decryptor, and invoke hands that return
     * value back to the caller.
     */
    public interface Callback {
    obnorix.XMLSecurity.TElXMLDecryptor tsbsamlxmlDecryptorPreparedEventCallback( org.freepascal.rtl.TObject sender, obnorix.XMLSecurity.TElXMLDecryptor decryptor) ;
    }

    public TSBSAMLXMLDecryptorPreparedEvent() {
        super();
    }

    public TSBSAMLXMLDecryptorPreparedEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLXMLDecryptorPreparedEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * The bound signature lists only the parameters; the return type is not part of the Class
     * array.
     */
    public TSBSAMLXMLDecryptorPreparedEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlxmlDecryptorPreparedEventCallback", new Class[] { org.freepascal.rtl.TObject.class, obnorix.XMLSecurity.TElXMLDecryptor.class });
        aproc1.method.fpcDeepCopy(method);
    }

    /**
     * The result is cast to TElXMLDecryptor, so a handler returning any other type fails here with
     * a ClassCastException.
     */
    public final obnorix.XMLSecurity.TElXMLDecryptor invoke(org.freepascal.rtl.TObject sender, obnorix.XMLSecurity.TElXMLDecryptor decryptor) {
        return (obnorix.XMLSecurity.TElXMLDecryptor)invokeObjectFunc(new Object[] { sender, decryptor });
    }

}
