/*
 * Wraps a handler that is given a SAML session object, stored as a procedure variable. A Callback
 * is bound once in the constructor, and invoke forwards the sender and the session to it.
 */
package obnorix.SAMLCommon;

/**
*
* Notifies the caller of a SAML session.
* 
*/
public final class TSBSAMLSessionEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    public interface Callback {
    void tsbsamlSessionEventCallback( org.freepascal.rtl.TObject sender, obnorix.SAMLCommon.TElSAMLSession session) ;
    }

    public TSBSAMLSessionEvent() {
        super();
    }

    public TSBSAMLSessionEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLSessionEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    public TSBSAMLSessionEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlSessionEventCallback", new Class[] { org.freepascal.rtl.TObject.class, obnorix.SAMLCommon.TElSAMLSession.class });
        aproc1.method.fpcDeepCopy(method);
    }

    /**
     * Arguments go in the same order as the classes listed at binding, and nothing is returned to
     * the caller.
     */
    public final void invoke(org.freepascal.rtl.TObject sender, obnorix.SAMLCommon.TElSAMLSession session) {
        invokeObjectFunc(new Object[] { sender, session });
    }

}
