/*
 * Wraps a handler that receives a sender, a command string and an integer reply code. The handler
 * can come from a TMethod, from a target object given with a method name and parameter types, or
 * from a Callback implementation. After construction, invoke passes the three values on through
 * the inherited invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerCommandProcessedEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerCommandProcessedEvent()
    {
        super();
    }

    public TSBFTPSServerCommandProcessedEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerCommandProcessedEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The method name and class list passed here must match the Callback method below, so changing
     * its name or parameters means editing both places.
     */
    public TSBFTPSServerCommandProcessedEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerCommandProcessedEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            String.class, int.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String command, int replyCode)
    {
        // replyCode is an int, so it is autoboxed to an Integer when placed in the Object array.
        invokeObjectFunc(new Object[]{sender, command, replyCode
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerCommandProcessedEventCallback(TObject sender, String command, int replyCode);
    }
}
