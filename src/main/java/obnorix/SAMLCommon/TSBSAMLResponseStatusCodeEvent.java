/*
 * Wraps a handler that receives a response status code together with its level and a known flag,
 * held as a procedure variable. Building it from a Callback looks the handler up by name and
 * parameter classes, and invoke packs its four arguments into an array and passes them to the
 * bound method.
 */
package obnorix.SAMLCommon;

/**
*
* Notifies the caller of a response status code.
* 
*/
public final class TSBSAMLResponseStatusCodeEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    public interface Callback {
    void tsbsamlResponseStatusCodeEventCallback( org.freepascal.rtl.TObject sender, obnorix.Base.TSBInteger level, obnorix.Base.TSBString code, obnorix.Base.TSBBoolean isKnown) ;
    }

    public TSBSAMLResponseStatusCodeEvent() {
        super();
    }

    public TSBSAMLResponseStatusCodeEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLResponseStatusCodeEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    /**
     * The name string must equal the Callback method name and the classes must match its
     * parameters in order, or the lookup cannot find the method.
     */
    public TSBSAMLResponseStatusCodeEvent(Callback aproc) {
        super();
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlResponseStatusCodeEventCallback", new Class[] { org.freepascal.rtl.TObject.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBString.class, obnorix.Base.TSBBoolean.class });
        aproc1.method.fpcDeepCopy(method);
    }

    public final void invoke(org.freepascal.rtl.TObject sender, obnorix.Base.TSBInteger level, obnorix.Base.TSBString code, obnorix.Base.TSBBoolean isKnown) {
        invokeObjectFunc(new Object[] { sender, level, code, isKnown });
    }

}
