/*
 * Adapts PKCS#11 consumer callbacks to an owning TElSSHPKCS11KeyStorage: closing sessions, the
 * unique ID and notifications are forwarded to FOwner.
 */
package obnorix.SSHCommon;

import obnorix.PKI.TElPKCS11Consumer;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.PKI.TElPKCS11SlotInfo;

public class TElSSHPKCS11ConsumerKeyStorage extends TElPKCS11Consumer {
    /**
     * Must be set before callbacks run, since the forwarding methods dereference it without a null
     * check.
     */
    protected TElSSHPKCS11KeyStorage FOwner;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void closeAllSessions(TElPKCS11SlotInfo slot) {
        FOwner.closeAllSessions(slot);
    }

    @Override
    protected void updateContents(TElPKCS11SessionInfo sessionInfo) {

    }

    @Override
    protected void rescanContents(TElPKCS11SessionInfo sessionInfo) {
        sessionInfo.clearObjectInstances();
        sessionInfo.refreshObjectList();
        FOwner.refreshKeyContexts(sessionInfo);
    }

    @Override
    public byte[] getUniqueID() {
        byte[] Result = new byte[0];
        Result = FOwner.getUniqueID();

        return Result;
    }

    @Override
    protected long handleNotification(long notification, long data) {
        return FOwner.handleNotification(notification, data);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
