/*
 * Routes PKCS#11 session notifications to the consumer object that was passed as the application
 * argument.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.JNI;

public class PKCS11NotifyCallback extends TObject implements JNI.PKCS11NotifyProc
{
    @Override
    public final long callback(long session, long event, Object pApplication)
    {
        // A null application object returns 0; any other value must be a TElPKCS11Consumer.
        return (pApplication == null) ? 0 : ((TElPKCS11Consumer)pApplication).handleNotification(session, event);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
