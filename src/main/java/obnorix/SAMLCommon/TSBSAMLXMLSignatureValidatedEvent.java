package obnorix.SAMLCommon;

/**
*
* Reports the result of the signature validation.
* 
*  Occurs when a signature has been validated. 
* 
*/
public final class TSBSAMLXMLSignatureValidatedEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * validationResult is a primitive int, so the handler cannot change it for the caller.
     */
    public interface Callback {
    void tsbsamlxmlSignatureValidatedEventCallback( org.freepascal.rtl.TObject sender, String sigID, byte[] hash, byte[] signature, int validationResult) ;
    }

    public TSBSAMLXMLSignatureValidatedEvent() {
        super();
    }

    public TSBSAMLXMLSignatureValidatedEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLXMLSignatureValidatedEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * The "[B" lookups throw a checked exception, which is declared here rather than caught.
     */
    public TSBSAMLXMLSignatureValidatedEvent(Callback aproc) throws ClassNotFoundException {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlxmlSignatureValidatedEventCallback", new Class[] { org.freepascal.rtl.TObject.class, String.class, Class.forName("[B"), Class.forName("[B"), int.class });
        aproc1.method.fpcDeepCopy(method);
    }

    public final void invoke(org.freepascal.rtl.TObject sender, String sigID, byte[] hash, byte[] signature, int validationResult) {
        invokeObjectFunc(new Object[] { sender, sigID, hash, signature, validationResult });
    }

}
