package obnorix.SAMLCommon;

/**
*
* Notifies the caller of error status.
* 
* Occurs when there has been some error on the responder's side. 
* 
*/
public final class TSBSAMLResponderErrorEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The error code and message are passed as wrappers rather than plain int and String, so they
     * travel through the call as objects.
     */
    public interface Callback {
    void tsbsamlResponderErrorEventCallback( org.freepascal.rtl.TObject sender, obnorix.SAMLCommon.TElSAMLStatusElement statusElement, obnorix.Base.TSBInteger errorCode, obnorix.Base.TSBString errorMessage) ;
    }

    public TSBSAMLResponderErrorEvent() {
        super();
    }

    public TSBSAMLResponderErrorEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLResponderErrorEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * The name string and Class array must track the Callback signature; renaming either side
     * without the other breaks the binding.
     */
    public TSBSAMLResponderErrorEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlResponderErrorEventCallback", new Class[] { org.freepascal.rtl.TObject.class, obnorix.SAMLCommon.TElSAMLStatusElement.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class });
        aproc1.method.fpcDeepCopy(method);
    }

    public final void invoke(org.freepascal.rtl.TObject sender, obnorix.SAMLCommon.TElSAMLStatusElement statusElement, obnorix.Base.TSBInteger errorCode, obnorix.Base.TSBString errorMessage) {
        invokeObjectFunc(new Object[] { sender, statusElement, errorCode, errorMessage });
    }

}
