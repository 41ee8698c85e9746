/*
 * Declares the callbacks that a PKCS#11 owner implements, so that session rescans, content
 * updates, slot session shutdown and module notifications can be forwarded to it, along with an
 * identifier getter.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

@SuppressWarnings("all")
public abstract class TElPKCS11Consumer extends TObject {
	static {
		fpc_init_typed_consts_helper();
	}

	protected abstract void rescanContents(TElPKCS11SessionInfo sessionInfo);
	protected abstract void updateContents(TElPKCS11SessionInfo sessionInfo);
	protected abstract void closeAllSessions(TElPKCS11SlotInfo slotInfo);
	protected abstract long handleNotification(long event, long slotID);
	public abstract byte[] getUniqueID();

	public static void fpc_init_typed_consts_helper() {
	}

}
