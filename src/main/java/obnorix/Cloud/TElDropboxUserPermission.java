/*
 * Holds one user permission entry read from a JSON object: an action code, an allow flag and a
 * denial reason. Both the constructor and loadFromJSON call reset first, so fields missing from
 * the JSON get defaults instead of stale values.
 */
package obnorix.Cloud;

import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxUserPermission extends TSBBaseObject {

	protected int FAction;

	protected boolean FAllow;

	protected TSBDropboxPermissionDeniedReason FReason;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElDropboxUserPermission()
	{
		super();
		reset();
	}

	@Override
	public void Destroy() {

		super.Destroy();
	}

	public final void reset() {
		// This default action code stays when "action" is missing or empty.
		FAction = 1;
		FAllow = false;
		FReason = TSBDropboxPermissionDeniedReason.pdrUnknown;
	}

	public final void loadFromJSON(TElJsonObject root) {
		String value;
		reset();
		//action
		value = root.getStringValue("action", "");
		// Only a non-empty action string is converted. A null or empty value keeps the default.
		if ((value == null ? 0 : value.length()) > 0)
			FAction = SBDropboxDataStorage.strToUserAction(value);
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
