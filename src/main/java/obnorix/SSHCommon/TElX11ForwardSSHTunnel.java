/*
 * Configures an X11 forwarding tunnel: authentication protocol and cookie bytes, screen number,
 * environment, whether to request a terminal, and an optional target tunnel of a session type.
 * When terminal info is attached, a handler bound to terminalChange is registered with it.
 * terminalChange sends the current size to each connection of this tunnel.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElX11ForwardSSHTunnel extends TElCustomSSHTunnel
{
	static
{
		fpc_init_typed_consts_helper();
	}
TElTerminalInfo FTerminalInfo;
    TElStringList FEnvironment;
    boolean FRequestTerminal;
    TElCustomSSHTunnel FTarget;
    byte[] FAuthenticationProtocol;
    byte[] FCookie;
    int FScreenNumber;

    public TElX11ForwardSSHTunnel()
    {
        FEnvironment = new TElStringList();
		FRequestTerminal = true;
		FTarget = null;
    }

    @Override
    public void Destroy()
    {
        Object[] tmpVar;
		tmpVar = new Object[] {FEnvironment};
		SBUtils.freeAndNil(tmpVar);
		FEnvironment = (TElStringList)tmpVar[0];
        super.Destroy();
    }

    public final void setTerminalInfo(TElTerminalInfo newValue)
    {
        // Detaches from the previous info only when the info actually changes. The handler passed
        // is a new event bound to this object's terminalChange method.
        if ((FTerminalInfo != newValue) && (FTerminalInfo != null))
        {
            TSBTerminalChangeNotificationEvent tmpVar;
    tmpVar = new TSBTerminalChangeNotificationEvent(this,"terminalChange",new Class[]{TObject.class});
			FTerminalInfo.removeChangeNotification(tmpVar);
        }

        FTerminalInfo = newValue;
        if (newValue != null)
        {
            TSBTerminalChangeNotificationEvent tmpVar1;
    tmpVar1 = new TSBTerminalChangeNotificationEvent(this,"terminalChange",new Class[]{TObject.class});
			newValue.addChangeNotification(tmpVar1);
        }

    }

    public final void setTarget(TElCustomSSHTunnel newValue)
    {
        // Only null, or a shell, subsystem or command tunnel, is accepted. Any other tunnel type
        // raises EElSSHError and leaves the target unchanged.
        if (newValue == null || newValue instanceof TElShellSSHTunnel || newValue instanceof TElSubsystemSSHTunnel 
                || newValue instanceof TElCommandSSHTunnel)
        {
            FTarget = newValue;
        }
        else
        {
            throw new EElSSHError("Session-requesting tunnel objects are only allowed");
        }

    }

    protected final void terminalChange(TObject Sender)
    {
        // A resize is sent only when the tunnel belongs to a list with an SSH object and terminal
        // info is set; otherwise the change is ignored.
        if (FTunnelList != null)
        {
            if (FTunnelList.getSSHClass() != null)
            {
                if (FTerminalInfo != null)
                {
                    for (int i = 0; i <= getConnectionCount() - 1; i++)
                    {
                        // Each connection sends the resize through its own parent on its remote
                        // channel, using the four sizes from the terminal info.
                        getConnectionsIntPrp(i).FParent.sendTerminalResize(getConnectionsIntPrp(i).FRemoteChannel, FTerminalInfo.getCols(), FTerminalInfo.getRows(), FTerminalInfo.getWidth(), FTerminalInfo.getHeight());
                    }
                }
            }
        }
    }

public static void fpc_init_typed_consts_helper()
	{
	}

     
        
	/**
	 * The byte getters and setters hand over the array itself, without copying.
	 */
	public byte[] getAuthenticationProtocol()
	{
		return FAuthenticationProtocol;
	}
public byte[] getCookie()
	{
		return FCookie;
	}
public TElStringList getEnvironment()
	{
		return FEnvironment;
	}
public boolean getRequestTerminal()
	{
		return FRequestTerminal;
	}
public int getScreenNumber()
	{
		return FScreenNumber;
	}
public TElCustomSSHTunnel getTarget()
	{
		return FTarget;
	}
public final TElTerminalInfo getTerminalInfo()
	{
		return FTerminalInfo;
	}
public void setAuthenticationProtocol(byte[] value)
	{
		FAuthenticationProtocol = value;
	}
public void setCookie(byte[] value)
	{
		FCookie = value;
	}
public void setRequestTerminal(boolean value)
	{
		FRequestTerminal = value;
	}
public void setScreenNumber(int value)
	{
		FScreenNumber = value;
	}

}
