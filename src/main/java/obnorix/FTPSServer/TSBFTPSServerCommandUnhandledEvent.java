/*
 * Packages a handler with the same shape as the received-command handler: sender, command,
 * parameter string and a TSBBoolean result. Instances come from a TMethod, from an object plus
 * method name and types, or from a Callback. Calling invoke hands the four values, in that order,
 * to the inherited invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerCommandUnhandledEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerCommandUnhandledEvent()
    {
        super();
    }

    public TSBFTPSServerCommandUnhandledEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerCommandUnhandledEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The name "tsbftpsServerCommandUnhandledEventCallback" and the class list must agree with the
     * Callback method's name and parameter types, or the method built here will not match it.
     */
    public TSBFTPSServerCommandUnhandledEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerCommandUnhandledEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            String.class, String.class, obnorix.Base.TSBBoolean.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String command, String parameters, obnorix.Base.TSBBoolean result)
    {
        // The array order must match the class list above: sender, command, parameters, result.
        invokeObjectFunc(new Object[]{sender, command, parameters, result
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerCommandUnhandledEventCallback(TObject sender, String command, String parameters, obnorix.Base.TSBBoolean result);
    }
}
