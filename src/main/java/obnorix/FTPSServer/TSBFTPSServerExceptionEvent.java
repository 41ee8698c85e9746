/*
 * Wraps a handler that is given a sender and a java.lang.Exception. It is built from a TMethod, an
 * object plus method name and types, or a Callback, and invoke hands both values to
 * invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerExceptionEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerExceptionEvent()
    {
    	super();
    }

    public TSBFTPSServerExceptionEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerExceptionEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * Exception.class in the list must equal the declared parameter type exactly; a narrower
     * exception type in the Callback method would no longer match.
     */
    public TSBFTPSServerExceptionEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerExceptionEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            Exception.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, Exception exception)
    {
        // The exception is passed as an argument, not thrown.
        invokeObjectFunc(new Object[]{sender, exception
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerExceptionEventCallback(TObject sender, Exception exception);
    }
}
