/*
 * Holds the CAdES error codes and message texts for S/MIME, and a helper that gathers certificates
 * into a storage. It also does a one-time registration that swaps the plain S/MIME message-part
 * handler for the CAdES one in the global MIME registry.
 */
package obnorix.SMIMECAdES;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.MIME.SBMIME;
import obnorix.SMIME.TElMessagePartHandlerSMime;

public final class SBSMIMECAdES 
{
    public static final int SB_SMIME_ERROR_CADES_BASE = 0x14100;

    /**
     * Base plus one, that is 0x14101.
     */
    public static final int SB_SMIME_ERROR_NO_CADESREVOCATION_INFO = SB_SMIME_ERROR_CADES_BASE+1;

    static final String SDecodeMessageErrOutSize = "Failed to decrypt message: cannot calculate destination buffer size";

    static final String SDecodeMessageErrorCode = "Message decryption error code: %d";

    static final String SDecodeNotFindCertificate = "Certificate needed to decode the message was not found";

    static final String SNotDefinedCertStorage = "Certificate storage not specified or the storage is empty";

    static boolean bIsInit = false;

    /**
     * storage is a one-element holder. A memory storage is created in slot 0 only when a source
     * storage is given and i lies in 0..count-1. With a null source or an out-of-range i the slot
     * is left as it was, possibly null.
     */
    static final void addCertificate(TElCustomCertStorage[] storage, TElCustomCertStorage FCertStorage,
        int i) {
        if (FCertStorage != null && i >= 0 && FCertStorage.getCount() > i) {
            if (storage[0] == null)
                storage[0] = new TElMemoryCertStorage(null);
            storage[0].add(FCertStorage.getCertificate(i), true);
        }
    }

    static final void internalInitialize() {
        SBMIME.RegisteredMessagePartHandlers.removeHandler(TElMessagePartHandlerSMime.class);
        SBMIME.RegisteredMessagePartHandlers.addHandler(TElMessagePartHandlerSMimeCAdES.class);
    }

    static final void internalFinalize() {
        // Only removes the CAdES handler and leaves bIsInit set, so a later initialize call does
        // not register it again.
        SBMIME.RegisteredMessagePartHandlers.removeHandler(TElMessagePartHandlerSMimeCAdES.class);
    }

    public static final void initialize() {
        if (!bIsInit) {
            internalInitialize();
            bIsInit = true;
        }
    }

}
