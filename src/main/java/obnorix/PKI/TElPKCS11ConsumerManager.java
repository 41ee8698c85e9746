/*
 * Relays consumer callbacks to the manager held in FOwner. A rescan clears and then reloads its
 * objects, and a notification returns the manager's result.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;

@SuppressWarnings("all")
public class TElPKCS11ConsumerManager extends TElPKCS11Consumer {
	protected TElPKCS11Manager FOwner;

	static {
		fpc_init_typed_consts_helper();
	}

	protected void rescanContents(TElPKCS11SessionInfo sessionInfo) {
		FOwner.clearObjects();
		FOwner.refreshObjects();
	}
	/**
	 * Intentionally empty, so content updates have no effect on the manager.
	 */
	protected void updateContents(TElPKCS11SessionInfo sessionInfo) {
		
	}
	/**
	 * The slot argument is ignored, and the manager's closeSession is called regardless of which
	 * slot is passed.
	 */
	protected void closeAllSessions(TElPKCS11SlotInfo slotInfo) {
		FOwner.closeSession();
	}
	protected long handleNotification(long event, long slotID) {
		long Result = 0;
		Result = FOwner.handleNotification(event, slotID);
		return Result;
	}
	/**
	 * Always returns an empty array instead of delegating to the owner, so every manager consumer
	 * reports the same identifier.
	 */
	public byte[] getUniqueID() {
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
