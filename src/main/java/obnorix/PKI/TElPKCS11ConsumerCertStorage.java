/*
 * Relays each consumer callback to the certificate storage held in FOwner. A rescan or update
 * refreshes the session's object list before the storage rebuilds its certificate contexts.
 */
package obnorix.PKI;

@SuppressWarnings("all")
public class TElPKCS11ConsumerCertStorage extends TElPKCS11Consumer {
	protected TElPKCS11CertStorage FOwner;

	static {
		fpc_init_typed_consts_helper();
	}

	protected void rescanContents(TElPKCS11SessionInfo sessionInfo) {
		// Object instances are cleared before the list is refreshed, whereas updateContents only
		// updates the existing list.
		sessionInfo.clearObjectInstances();
		sessionInfo.refreshObjectList();
		FOwner.refreshCertificateContexts(sessionInfo);
		// When pcsoOnDemandMode is set in the owner's options, getCertificate is called for every
		// index from 0 to getCount()-1. With a count of 0 the loop body never runs.
		int temp = FOwner.getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode;
		if (SBPKCS11Base.pcsoOnDemandMode == temp)
			for (int i = 0, stop = FOwner.getCount() - 1; i <= stop; i++)
				FOwner.getCertificate(i);
	}
	protected void updateContents(TElPKCS11SessionInfo sessionInfo) {
		sessionInfo.updateObjectList();
		FOwner.updateCertificateContexts(sessionInfo);
		int temp = FOwner.getPKCS11Options() & SBPKCS11Base.pcsoOnDemandMode;
		if (SBPKCS11Base.pcsoOnDemandMode == temp)
			for (int i = 0, stop = FOwner.getCount() - 1; i <= stop; i++)
				FOwner.getCertificate(i);
	}
	protected void closeAllSessions(TElPKCS11SlotInfo slotInfo) {
		FOwner.closeAllSessions(slotInfo);
	}
	protected long handleNotification(long event, long slotID) {
		long Result = 0;
		Result = FOwner.handleNotification(event, slotID);
		return Result;
	}
	public byte[] getUniqueID() {
		byte[] Result = null;
		Result = FOwner.getUniqueID();
		return Result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
