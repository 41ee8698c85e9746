/*
 * Sets up an interactive SSH tunnel. It holds environment variables, a flag for requesting a
 * terminal (on by default) and terminal info whose changes go to every open connection as resize
 * requests. Setting the terminal info moves the change subscription from the old info object to
 * the new one, so terminalChange runs whenever the attached info changes. Destroy frees the
 * environment list before the base class teardown.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElInteractiveSSHTunnel extends TElCustomSSHTunnel
{
	TElTerminalInfo FTerminalInfo;
	TElStringList FEnvironment = new TElStringList();
	boolean FRequestTerminal;
	public final void setTerminalInfo(TElTerminalInfo value)
	{
		// The previous info stops notifying this tunnel only when a different object replaces it.
		if (FTerminalInfo != value && FTerminalInfo != null)
			FTerminalInfo.removeChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange", new Class[]{TObject.class}));
		FTerminalInfo = value;
		if (value != null)
			value.addChangeNotification(new TSBTerminalChangeNotificationEvent(this, "terminalChange", new Class[]{TObject.class}));
	}
	
	@Override
	public void Destroy()
	{
		Object[] os = {FEnvironment};
		SBUtils.freeAndNil(os);
		FEnvironment = (TElStringList)os[0];
		super.Destroy();
	}
	
	protected final void terminalChange(TObject sender)
	{
		if (FTunnelList != null && FTunnelList.getSSHClass() != null && FTerminalInfo != null)
		{
			int i;
	
			// Each connection's parent sends the current columns, rows, width and height over that
			// connection's remote channel. Nothing is sent without a tunnel list, an SSH class and
			// terminal info.
			for (int stop = getConnectionCount() - 1, i_ = 0; i_ <= stop; i_++)
			{
			    i = i_;
				this.getConnectionsIntPrp(i).FParent.sendTerminalResize(this.getConnectionsIntPrp(i).FRemoteChannel, 
					FTerminalInfo.getCols(), FTerminalInfo.getRows(), 
					FTerminalInfo.getWidth(), FTerminalInfo.getHeight());
			}
		}
	}

	
	// Properties
	public TElStringList getEnvironment() { return FEnvironment; }
	
	public boolean getRequestTerminal() { return FRequestTerminal; }
	public void setRequestTerminal(boolean Value) { FRequestTerminal = Value; }
	
	public final TElTerminalInfo getTerminalInfo() { return FTerminalInfo; }
	
	{
		// The terminal request defaults to true for each new instance.
		FRequestTerminal = true;
	}
}
