package obnorix.SAMLCommon;

/**
*
* Notifies the caller that some part of the data has just been read off the input stream.
* 
* Occurs when some part of input stream has been just read off. 
* 
*/
public final class TSBSAMLResourceReadEvent extends org.freepascal.rtl.FpcBaseProcVarType {

    /**
     * The callback's method name and parameter types must stay exactly in step with the name and
     * Class array bound in the constructor below, or the lookup by name fails.
     */
    public interface Callback {
    void tsbsamlResourceReadEventCallback( org.freepascal.rtl.TObject sender, Object context, byte[] data, obnorix.Base.TSBInteger size) ;
    }

    public TSBSAMLResourceReadEvent() {
        super();
    }

    public TSBSAMLResourceReadEvent(Object obj, String funcname, java.lang.Class[] args) {
        super(obj, funcname, args);
    }

    public TSBSAMLResourceReadEvent(org.freepascal.rtl.TMethod aproc) {
        super(aproc);
    }

    public TSBSAMLResourceReadEvent(Callback aproc) {
        super();
        // Class.forName("[B") declares a checked exception that cannot occur for the byte array
        // class, so it is caught here and rethrown unchecked instead of being declared.
        try {
        // bind the callback through a temporary proc var and copy its method into this one
        org.freepascal.rtl.FpcBaseProcVarType aproc1 = new org.freepascal.rtl.FpcBaseProcVarType(aproc, "tsbsamlResourceReadEventCallback", new Class[] { org.freepascal.rtl.TObject.class, java.lang.Object.class, Class.forName("[B"), obnorix.Base.TSBInteger.class });
        aproc1.method.fpcDeepCopy(method);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Arguments are passed in declared order; the size holder is a mutable wrapper, so a callback
     * can write back through it.
     */
    public final void invoke(org.freepascal.rtl.TObject sender, Object context, byte[] data, obnorix.Base.TSBInteger size) {
        invokeObjectFunc(new Object[] { sender, context, data, size });
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape without a throws clause; the returned
        // RuntimeException is never actually produced.
        throw (T) thrown;
    }

}
