/*
 * Holds one shared-folder permission entry read from a JSON object: an action code, an allow flag
 * and a denial reason. The constructor calls reset so a new instance has defaults. loadFromJSON
 * resets again before reading, so any field missing from the JSON falls back to those defaults
 * instead of keeping values from an earlier load.
 */
package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxSharedFolderPermission extends TSBBaseObject {

	protected int FAction;

	protected boolean FAllow;

	protected TSBDropboxPermissionDeniedReason FReason;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElDropboxSharedFolderPermission()
	{
		super();
		reset();
	}

	@Override
	public void Destroy() {

super.Destroy();
	}

	public final void reset() {
		// This default action code stays in place when "action" is missing or empty.
		FAction = 1;
		FAllow = false;
		FReason = TSBDropboxPermissionDeniedReason.pdrUnknown;
	}

	public final void loadFromJSON(TElJsonObject root) {
		String value;
		reset();
		//action
		value = root.getStringValue("action", "");
		// Only a non-empty string goes to the converter. A null or empty value keeps the default
		// set by reset.
		if ((value == null ? 0 : value.length()) > 0)
			FAction = SBDropboxDataStorage.strToSharedFolderAction(value);
		//allow
		FAllow = root.getBooleanValue("allow", false);

		//reason
		value = root.getStringValue("reason", "");
		if ((value == null ? 0 : value.length()) > 0)
			FReason = SBDropboxDataStorage.parsePermissionDeniedReasonLabel(value);
	}

	public int getAction() {
		return FAction;
	}

	public boolean getAllow() {
		return FAllow;
	}

	public TSBDropboxPermissionDeniedReason getReason() {
		return FReason;
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
