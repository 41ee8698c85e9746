/*
 * Owns one terminal-change-notification event object, built with that event's no-argument
 * constructor when this object is created.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

public class TSBChangeNotification extends TObject
{
    public TSBTerminalChangeNotificationEvent E = new TSBTerminalChangeNotificationEvent();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
