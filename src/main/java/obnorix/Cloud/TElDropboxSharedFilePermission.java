/*
 * Holds one permission entry for a shared file, read from a JSON object: an action code, whether
 * the action is allowed, and a denial reason. reset sets the action to 1, allow to false and the
 * reason to pdrUnknown, and loadFromJSON resets before reading.
 */
package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxSharedFilePermission extends TSBBaseObject 
{
	protected int FAction;
	protected boolean FAllow;
	protected TSBDropboxPermissionDeniedReason FReason;
	
	
	public TElDropboxSharedFilePermission()
	{
		super();
		
		reset();
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	
	public final void reset()
	{
		FAction = 1;
		FAllow = false;
		FReason = TSBDropboxPermissionDeniedReason.pdrUnknown;
	}
	
	
	public final void loadFromJSON(TElJsonObject value)
	{
		reset();
		
		String str;
		
		// An empty string skips the conversion, so a missing action keeps 1 and a missing reason
		// keeps pdrUnknown.
		str = value.getStringValue("action", "");
		if ((str != null ? str.length() : 0) > 0)
			FAction = SBDropboxDataStorage.strToSharedFileAction(str);
		
		FAllow = value.getBooleanValue("allow", false);
		
		str = value.getStringValue("reason", "");
		if ((str != null ? str.length() : 0) > 0)
			FReason = SBDropboxDataStorage.parsePermissionDeniedReasonLabel(str);
	}


	public int getAction()
	{
		return FAction;
	}


	public boolean getAllow()
	{
		return FAllow;
	}


	public TSBDropboxPermissionDeniedReason getReason()
	{
		return FReason;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
