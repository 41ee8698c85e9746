/*
 * Base for SSH tunnels: it tracks the tunnel's connections, the tunnel list it belongs to, and its
 * open, close and error handlers. open checks that an attached list has an active SSH object,
 * takes that object's shared resource for writing, and calls internalOpen, which asks the SSH
 * object to connect the tunnel. doOpen, doClose and doError relay events to the handlers, and
 * doOpen informs the SSH object first. Destroy detaches from the list and frees each remaining
 * connection before freeing the connection list itself.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
* Custom SSH tunnel that serves as a base class for all real SSH tunnels. 
*/
public  class TElCustomSSHTunnel extends TSBBaseObject 
{
	protected TElSSHTunnelList FTunnelList;
	protected TTunnelEvent FOnOpen;
	protected TTunnelEvent FOnClose;
	protected TTunnelErrorEvent FOnError;
	protected ArrayList/*<TElSSHTunnelConnection>*/ FConnections;
	protected boolean FAutoOpen;
	
	public TElCustomSSHTunnel()
	{
		FOnOpen = new TTunnelEvent();
		FOnClose = new TTunnelEvent();
		FOnError = new TTunnelErrorEvent();
		FConnections = new ArrayList();
		FAutoOpen = true;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy() {
		// Detaching first takes this tunnel out of its list before its connections go away.
		setTunnelList(null);
		// Always takes the first entry and removes it before freeing it, so the loop ends once the
		// list is empty; null entries are dropped without a free.
		while (FConnections.getCount() > 0)
		{
			TElSSHTunnelConnection conn = (TElSSHTunnelConnection)FConnections.getItem(0);
			FConnections.removeAt(0);
			if (conn == null)
				continue;
			Object[] actionChannel = {
					conn			}; 
			SBUtils.freeAndNil(actionChannel); 		conn = (TElSSHTunnelConnection)actionChannel[0];
		}
		Object[] attributes = {
				FConnections			}; 
		SBUtils.freeAndNil(attributes); 		FConnections = (ArrayList)attributes[0];
		super.Destroy();
	}
	
	public final void doOpen(TElSSHTunnelConnection conn)
	{
		// Needs an attached list with an SSH object; the SSH object learns of the open before the
		// user handler runs.
		FTunnelList.FSSHClass.doTunnelOpen(conn);
		// A handler fires only when its code is assigned.
		if (FOnOpen.method.code != null)
		{
			FOnOpen.invoke(this, conn);
		}
	}
	
	
	public final void doClose(TElSSHTunnelConnection conn)
	{
		if (FOnClose.method.code != null)
		{
			FOnClose.invoke(this, conn);
		}
	}
	
	public final void doError(int errorCode, TObject connection)
	{
		if (FOnError.method.code != null)
		{
			FOnError.invoke(this, errorCode, connection);
		}
	}
	
	
	public final void addConnection(TElSSHTunnelConnection conn)
	{
		FConnections.add_2(conn);
	}
	
	
	public final void removeConnection(TElSSHTunnelConnection conn)
	{
		FConnections.remove(conn);
	}
	
	
	public final TElSSHTunnelConnection getConnectionsIntPrp(int index)
	{
		// An index at or past the count gives null rather than an error.
		return ((FConnections.getCount() > index) ? (TElSSHTunnelConnection)FConnections.getItem(index) : null);
	}
	
	
	public final int getConnectionCount()
	{
		return FConnections.getCount();
	}
	
	public final void setTunnelList(TElSSHTunnelList tunnelList)
	{
		// Moves this tunnel out of the old list and into the new one, so FTunnelList and list
		// membership change together; assigning the same list does nothing.
		if (FTunnelList != tunnelList)
		{
			if ((tunnelList != null) && (FTunnelList != null))
			{
				FTunnelList.remove(this);
				FTunnelList = tunnelList;
				FTunnelList.add(this);
			}
			else if ((tunnelList != null) && (FTunnelList == null))
			{
				FTunnelList = tunnelList;
				FTunnelList.add(this);
			}
			else if ((tunnelList == null) && (FTunnelList != null))
			{
				FTunnelList.remove(this);
				FTunnelList = null;
			}
		}
	}
	
	public void internalOpen(TObject userData, TElCustomSSHTunnelParams params)
	{
		FTunnelList.FSSHClass.connectTunnel(this, userData, params);
	}
	
	/**
	* Performs manual open operation.
	*/
	public final void open(TObject userData)
	{
		if ((FTunnelList == null) || (FTunnelList.FSSHClass == null))
		{
			// Error 701 is reported when no list or no SSH object is attached, and 702 when the
			// SSH object is not active; in both cases nothing is opened.
			doError(701, userData);
			return;
		}
		if (((FTunnelList != null) && (FTunnelList.FSSHClass != null))&&(FTunnelList != null && FTunnelList.FSSHClass != null && !FTunnelList.FSSHClass.FActive))
		{
			doError(702, userData);
			return;
		}
		// The write lock on the SSH object's shared resource is held while the tunnel connects,
		// and the finally block releases it even if connecting throws.
		FTunnelList.FSSHClass.FSharedResource.waitToWrite();
		try
		{
			// open always passes null params, so an overriding internalOpen must handle null here.
			internalOpen(userData, null);
		}
		finally
		{
			FTunnelList.FSSHClass.FSharedResource.done();
		}
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getAutoOpen() { 
		return FAutoOpen; 
	} 

	public ArrayList getConnectionsList() { 
		// Returns the field itself, so changes to the list affect this tunnel.
		return FConnections; 
	} 

	public TTunnelEvent getOnClose() { 
		// Returns a new TTunnelEvent filled by fpcDeepCopy, not the stored field object.
		TTunnelEvent result = new TTunnelEvent(); 
		FOnClose.fpcDeepCopy(result); 
		return result; 
	} 

	public TTunnelErrorEvent getOnError() { 
		TTunnelErrorEvent result = new TTunnelErrorEvent(); 
		FOnError.fpcDeepCopy(result); 
		return result; 
	} 

	public TTunnelEvent getOnOpen() { 
		TTunnelEvent result = new TTunnelEvent(); 
		FOnOpen.fpcDeepCopy(result); 
		return result; 
	} 

	public TElSSHTunnelList getTunnelList() { 
		return FTunnelList; 
	} 

	public void setAutoOpen(boolean value) { 
		FAutoOpen = value; 
	} 

	public void setOnClose(TTunnelEvent value) { 
		// Copies the given handler into the existing field object instead of replacing the
		// reference.
		value.fpcDeepCopy(FOnClose); 
	} 

	public void setOnError(TTunnelErrorEvent value) { 
		value.fpcDeepCopy(FOnError); 
	} 

	public void setOnOpen(TTunnelEvent value) { 
		value.fpcDeepCopy(FOnOpen); 
	} 

}
