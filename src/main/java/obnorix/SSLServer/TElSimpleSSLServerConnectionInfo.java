/*
 * Holds the address, port and TElSSLConnectionInfo of a client connected to a simple SSL server.
 * Address and port have setters, while the connection info is a single object created with a null
 * argument and only handed out. Destroy releases the address string and frees the connection info
 * before calling the base Destroy.
 */
package obnorix.SSLServer;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.SSLCommon.TElSSLConnectionInfo;

public class TElSimpleSSLServerConnectionInfo extends TSBBaseObject
{
    protected String FAddress = "";
    protected int FPort = 0;
    /**
     * Created once per instance and freed in Destroy; getConnectionInfo always returns this same
     * object.
     */
    protected TElSSLConnectionInfo FConnectionInfo = new TElSSLConnectionInfo(null);

    /**
     * IP address of the currently connected client.
     */
    public String getAddress()
    {
        return FAddress;
    }

    public void setAddress(String Value)
    {
        FAddress = Value;
    }

    /**
     * Returns a port of the currently connected client.
     */
    public int getPort()
    {
        return FPort;
    }

    public void setPort(int Value)
    {
        FPort = Value;
    }

    /**
     * Connection parameters of the currently connected client.
     */
    public TElSSLConnectionInfo getConnectionInfo()
    {
        return FConnectionInfo;
    }

    public TElSimpleSSLServerConnectionInfo()
    {
        super();
    }
    
    public void Destroy() 
    {
        String[] temp = new String[1];
        temp[0] = FAddress;
        SBUtils.releaseString(temp);
        FAddress = temp[0];
        
        Object[] temp2 = new Object[1];
        temp2[0] = FConnectionInfo;
        SBUtils.freeAndNil(temp2);
        FConnectionInfo = (TElSSLConnectionInfo)temp2[0];
        super.Destroy();
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

}
