/*
 * Holds one pooled DNS client together with its address and a count of current holders. acquire
 * returns the client and raises the count; release lowers it and may free the client, after which
 * acquire returns null. The address is copied at construction, so findEntry can still match the
 * entry after its client is freed.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

class TElDNSClientPoolEntry extends TSBBaseObject {
    protected String FAddress;
    protected TElCustomDNSClient FClient;
    protected int FRefs;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        Object[] clientHolder = new Object[]{FClient};
        SBUtils.freeAndNil(clientHolder);
        FClient = (TElCustomDNSClient)clientHolder[0];
        String[] addressHolder = new String[1];
        system.fpc_initialize_array_unicodestring(addressHolder, 0);
        addressHolder[0] = FAddress;
        SBUtils.releaseString(addressHolder);
        FAddress = addressHolder[0];
        super.Destroy();
    }

    // The client is freed once no references remain, unless terminate is set.
    public final boolean release(boolean terminate) {
        boolean result = false;
        result = false;
        if (FClient != null) {
            // The count never drops below zero, so with 0 refs and terminate false an extra call
            // still frees the client. It returns true only when this call freed the client.
            if (FRefs > 0) {
                FRefs--;
            }
            if ((FRefs == 0) && !terminate) {
                result = true;
            } else {
                result = false;
            }
            if (result) {
                Object[] clientHolder = new Object[]{FClient};
                SBUtils.freeAndNil(clientHolder);
                FClient = (TElCustomDNSClient)clientHolder[0];
            }
        }
        return result;
    }

    public final TElCustomDNSClient acquire() {
        TElCustomDNSClient result = null;
        result = null;
        if (FClient != null) {
            result = FClient;
            FRefs++;
        }
        return result;
    }

    public TElDNSClientPoolEntry(TElCustomDNSClient client) {
        super();
        // Reads the address from client, so client must not be null; the count starts at zero.
        FAddress = client.getAddress();
        FClient = client;
        FRefs = 0;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getAddress() {
        return FAddress;
    }

    public TElCustomDNSClient getClient() {
        return FClient;
    }

    public int getRefs() {
        return FRefs;
    }

    public TElDNSClientPoolEntry() {
    }
}
