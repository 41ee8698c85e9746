package obnorix.SAMLCommon;

/**
*
* Reports the signature found while decoding.
* 
*  Occurs when an XML signature has been found in the input document. 
* 
*/
public final class TSBSAMLXMLSignatureFoundEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The validation parameter is a primitive boolean, so it cannot report back; result and
     * disposePubKey are wrappers that can.
     */
    public interface Callback {
    void tsbsamlxmlSignatureFoundEventCallback( org.freepascal.rtl.TObject sender, String sigID, byte[] hash, byte[] signature, boolean validation, obnorix.Base.TSBBoolean result, obnorix.Base.TSBBoolean disposePubKey) ;
    }

    public TSBSAMLXMLSignatureFoundEvent() {
        super();
    }

    public TSBSAMLXMLSignatureFoundEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLXMLSignatureFoundEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * This constructor declares ClassNotFoundException for the byte array lookups instead of
     * wrapping them the way the resource read event does.
     */
    public TSBSAMLXMLSignatureFoundEvent(Callback aproc) throws ClassNotFoundException {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlxmlSignatureFoundEventCallback", new Class[] { org.freepascal.rtl.TObject.class, String.class, Class.forName("[B"), Class.forName("[B"), boolean.class, obnorix.Base.TSBBoolean.class, obnorix.Base.TSBBoolean.class });
        aproc1.method.fpcDeepCopy(method);
    }

    /**
     * The primitive validation value is boxed into a Boolean inside the argument array.
     */
    public final void invoke(org.freepascal.rtl.TObject sender, String sigID, byte[] hash, byte[] signature, boolean validation, obnorix.Base.TSBBoolean result, obnorix.Base.TSBBoolean disposePubKey) {
        invokeObjectFunc(new Object[] { sender, sigID, hash, signature, validation, result, disposePubKey });
    }

}
