/*
 * Wraps a handler for a received SAML status response so it can be stored and fired as a procedure
 * variable. A Callback is bound by method name and parameter classes when the object is built, and
 * invoke later forwards the sender, the response and the validity flag to whatever method is
 * bound.
 */
package obnorix.SAMLCommon;

/**
*
* Occurs when a SAML response has been received. 
* 
*/
public final class TSBSAMLResponseReceivedEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * Implementations receive the arguments in the same order in which invoke packs them.
     */
    public interface Callback {
    void tsbsamlResponseReceivedEventCallback( org.freepascal.rtl.TObject sender, obnorix.SAMLCommon.TElSAMLStatusResponseType response, obnorix.Base.TSBBoolean isValid) ;
    }

    public TSBSAMLResponseReceivedEvent() {
        super();
    }

    public TSBSAMLResponseReceivedEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLResponseReceivedEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    public TSBSAMLResponseReceivedEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlResponseReceivedEventCallback", new Class[] { org.freepascal.rtl.TObject.class, obnorix.SAMLCommon.TElSAMLStatusResponseType.class, obnorix.Base.TSBBoolean.class });
        aproc1.method.fpcDeepCopy(method);
    }

    /**
     * The Object array order must match the Class array given at binding, and any value returned
     * by invokeObjectFunc is dropped.
     */
    public final void invoke(org.freepascal.rtl.TObject sender, obnorix.SAMLCommon.TElSAMLStatusResponseType response, obnorix.Base.TSBBoolean isValid) {
        invokeObjectFunc(new Object[] { sender, response, isValid });
    }

}
