/*
 * Wraps a callback that takes only the sender, used as a plain notification with no payload.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTerminalChangeNotificationEvent extends FpcBaseProcVarType
{
    public TSBTerminalChangeNotificationEvent()
    {
    }

    public TSBTerminalChangeNotificationEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBTerminalChangeNotificationEvent(TMethod m)
    {
        super(m);
    }

    public TSBTerminalChangeNotificationEvent(TSBTerminalChangeNotificationEvent.Callback meth)
    {
        // This method name starts with "tsb", not "tsbssh" like the other events, and it must
        // equal the Callback method's name as written.
        TSBTerminalChangeNotificationEvent proc = new TSBTerminalChangeNotificationEvent(meth, "tsbTerminalChangeNotificationEventCallback", new Class[] {TObject.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender)
    {
        // Sends Sender alone and ignores whatever invokeObjectFunc returns.
        invokeObjectFunc(new Object[] {Sender});
    }

    public static interface Callback
    {
        public void tsbTerminalChangeNotificationEventCallback(TObject Sender);
    }
}
