/*
 * Adapts a handler taking a sender, a command, its parameter string and a TSBBoolean result holder
 * into a FpcBaseProcVarType. It can be built from a TMethod, from an object with a method name and
 * signature, or from a Callback. invoke forwards its four arguments in declared order to
 * invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerCommandReceivedEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerCommandReceivedEvent()
    {
    	super();
    }

    public TSBFTPSServerCommandReceivedEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerCommandReceivedEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The string and the four-entry class list describe the Callback method, so they must track
     * its name and parameter list exactly.
     */
    public TSBFTPSServerCommandReceivedEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerCommandReceivedEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            String.class, String.class, obnorix.Base.TSBBoolean.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String command, String parameters, obnorix.Base.TSBBoolean result)
    {
        // The result holder goes into the array as an object reference of type TSBBoolean, not as
        // a primitive boolean.
        invokeObjectFunc(new Object[]{sender, command, parameters, result
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerCommandReceivedEventCallback(TObject sender, String command, String parameters, obnorix.Base.TSBBoolean result);
    }
}
