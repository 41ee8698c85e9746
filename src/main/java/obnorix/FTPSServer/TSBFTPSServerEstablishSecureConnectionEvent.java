/*
 * Wraps a handler that receives a sender and a TElSSLServer instance. It is built from a TMethod,
 * an object with method name and types, or a Callback, and invoke forwards the sender and the
 * server object through invokeObjectFunc.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSServerEstablishSecureConnectionEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
    public TSBFTPSServerEstablishSecureConnectionEvent()
    {
        super();
    }

    public TSBFTPSServerEstablishSecureConnectionEvent(Object aobject, String s, Class[] aclass)
    {
        super(aobject, s, aclass);
    }

    public TSBFTPSServerEstablishSecureConnectionEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    /**
     * The two-entry class list must match the Callback parameters, TObject followed by
     * TElSSLServer, in that order.
     */
    public TSBFTPSServerEstablishSecureConnectionEvent(Callback callback)
    {
        super();
        // build the method from the callback, then copy it into this instance
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbftpsServerEstablishSecureConnectionEventCallback", new Class[] {
            org.freepascal.rtl.TObject.class, 
            obnorix.SSLServer.TElSSLServer.class
        });
        type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, obnorix.SSLServer.TElSSLServer server)
    {
        // The server object is passed as the second element, after the sender.
        invokeObjectFunc(new Object[]{sender, server
        });
    }

    public interface Callback
    {

    	public void tsbftpsServerEstablishSecureConnectionEventCallback(TObject sender, obnorix.SSLServer.TElSSLServer server);
    }
}
