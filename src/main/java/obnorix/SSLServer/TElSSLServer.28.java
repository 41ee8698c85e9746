package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBCertChainType;

public class TElSSLServer extends TElSSLClass {
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TElServerSSLExtensions FExtensions;
    protected TElClientSSLExtensions FPeerExtensions;

    // Reads the URL list of a client certificate URL message, then lets the URL event fill a
    // certificate storage and passes the collected certificates on as a certificate message.
    protected final void tls1ParseClientCertificateURL(byte[] data, int offset, int length) {
        try {
            byte[] urlBytes = new byte[0];
            byte[] urlHash = new byte[0];
            byte[] certEntry = new byte[0];
            byte[] certList = new byte[0];
            byte[] certDer = new byte[0];
            // Parsing happens only when both sides enabled client certificate URLs and the body
            // holds at least the 1-byte chain type plus the 2-byte URL list length.
            if (FExtensions.getClientCertURLs().getEnabled() && FPeerExtensions.getClientCertURLs().getEnabled()
                    && length >= 3) {
                // Any URLs from an earlier message are dropped, so the list reflects only this
                // message.
                FPeerExtensions.getClientCertURLs().clear();
                byte firstByte = data[offset];
                // A chain type of 0 means individual certificates and 1 means a PKIPath chain; any
                // other value ends parsing with the URL list left empty.
                if ((firstByte & 0xff) != 0) {
                    if ((firstByte & 0xff) != 1) {
                        return;
                    }
                    FPeerExtensions.getClientCertURLs().setChainType(TSBCertChainType.cctPKIPath);
                } else {
                    FPeerExtensions.getClientCertURLs().setChainType(TSBCertChainType.cctIndividualCerts);
                }
                // Big-endian 16-bit length of the URL list; bytes 0x01 0x2C give 300.
                int urlsLength = (data[offset + 1] & 0xff) << 8 | data[offset + 2] & 0xff;
                // If the declared list does not fit in the body, nothing is parsed and the event
                // is not raised.
                if (urlsLength + 3 <= length) {
                    int pos = 3;
                    // Each entry needs at least a 2-byte URL length and a 1-byte hash flag, so
                    // fewer than 3 remaining bytes ends the loop.
                    while (urlsLength >= 3) {
                        int entryStart = offset + pos;
                        int urlLenLow = data[entryStart + 1] & 0xff;
                        int urlLen = (data[entryStart] & 0xff) << 8 | urlLenLow;
                        int afterLen = pos + 2;
                        // The URL length field is counted out of the remaining budget before the
                        // URL itself is checked against it.
                        urlsLength -= 2;
                        // A URL longer than the remaining list aborts the whole message without
                        // raising the event.
                        if (urlLen > urlsLength) {
                            return;
                        }
                        byte[] urlData = (byte[]) system.fpc_setlength_dynarr_generic(urlBytes, new byte[urlLen], false, true);
                        SBBufferUtils.sbMove(data, offset + afterLen, urlData, 0, urlLen);
                        pos = afterLen + urlLen;
                        urlsLength -= urlLen;
                        // The hash flag byte must still be present after the URL.
                        if (urlsLength < 1) {
                            return;
                        }
                        // a flag of 1 means a 20-byte hash follows the URL
                        int hashFlag = data[offset + pos] & 0xff;
                        int afterFlag = pos + 1;
                        int remaining = urlsLength - 1;
                        if (hashFlag != 1) {
                            urlHash = SBUtils.emptyArray();
                            pos = afterFlag;
                            urlsLength = remaining;
                        } else {
                            // A flag of 1 with fewer than 20 bytes left aborts parsing.
                            if (remaining < 20) {
                                return;
                            }
                            urlHash = (byte[]) system.fpc_setlength_dynarr_generic(urlHash, new byte[20], false, true);
                            SBBufferUtils.sbMove(data, afterFlag + offset, urlHash, 0, 20);
                            // 21 covers the flag byte plus the 20-byte hash.
                            pos += 21;
                            urlsLength -= 21;
                        }
                        // The entry is added only after both the URL and the optional hash were
                        // read, so a truncated entry never appears in the list.
                        int add = FPeerExtensions.getClientCertURLs().add();
                        FPeerExtensions.getClientCertURLs().getURL(add).setURL(SBUtils.stringOfBytes(urlData));
                        FPeerExtensions.getClientCertURLs().getURL(add).setHash(urlHash);
                        byte[][] urlHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(urlHolder, 0);
                        urlHolder[0] = urlData;
                        SBUtils.releaseArray(urlHolder);
                        urlBytes = urlHolder[0];
                    }
                    FpcBaseProcVarType eventType;
                    FpcBaseProcVarType eventType1 = eventType = FOnCertificateURLs;
                    TSBCertificateURLsEvent event = (TSBCertificateURLsEvent) eventType;
                    // Without an assigned handler the parsed URLs stay in the peer extensions and
                    // no certificate message is built.
                    if (eventType1.method.code == null) {
                        return;
                    }
                    // The storage is created here and freed on both the normal and the failing
                    // path below.
                    TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
                    Throwable failure;
                    outerBlock: {
                        innerBlock: {
                            int count;
                            try {
                                TSBCertificateURLsEvent event1;
                                TSBCertificateURLsEvent event2 = event1 = FOnCertificateURLs;
                                TSBCertificateURLsEvent event3 = (TSBCertificateURLsEvent) event1;
                                event2.invoke(this, FPeerExtensions.getClientCertURLs(), storage);
                                // The first 3 bytes of the list are reserved for its total length,
                                // filled in after all entries are appended.
                                certList = (byte[]) system.fpc_setlength_dynarr_generic(certList, new byte[3], false, true);
                                count = storage.getCount();
                            } catch (Throwable ex) {
                                failure = ex;
                                break innerBlock;
                            }
                            int lastIndex = count - 1;
                            int certListLength;
                            if (lastIndex >= 0) {
                                int index = -1;
                                certListLength = 0;
                                do {
                                    index++;
                                    int derLength;
                                    try {
                                        // first call only asks for the encoded size
                                        TElX509Certificate certificate = storage.getCertificate(index);
                                        byte[][] derHolder = new byte[1][];
                                        system.fpc_initialize_array_dynarr(derHolder, 0);
                                        derHolder[0] = certDer;
                                        int[] sizeRef = {0};
                                        // With a size of 0 the call reports the encoded size in
                                        // sizeRef.
                                        certificate.saveToBuffer(derHolder, sizeRef);
                                        certDer = derHolder[0];
                                        derLength = sizeRef[0];
                                        certEntry = (byte[]) system.fpc_setlength_dynarr_generic(certEntry, new byte[derLength + 3], false,
                                                true);
                                    } catch (Throwable ex) {
                                        failure = ex;
                                        break innerBlock;
                                    }
                                    int derSize;
                                    int entrySize;
                                    byte sizeHigh;
                                    try {
                                        certDer = (byte[]) system.fpc_setlength_dynarr_generic(certDer, new byte[derLength], false,
                                                true);
                                        TElX509Certificate certificate = storage.getCertificate(index);
                                        byte[][] derHolder = new byte[1][];
                                        system.fpc_initialize_array_dynarr(derHolder, 0);
                                        derHolder[0] = certDer;
                                        // The second call passes the buffer sized from the first
                                        // call, so the DER bytes are written into it.
                                        int[] sizeRef = {derLength};
                                        certificate.saveToBuffer(derHolder, sizeRef);
                                        certDer = derHolder[0];
                                        derSize = sizeRef[0];
                                        // Each entry is the 3-byte length prefix followed by the
                                        // DER bytes, so the DER data starts at index 3.
                                        SBBufferUtils.sbMove(certDer, 0, certEntry, 3, derSize);
                                        entrySize = derSize + 3;
                                        certEntry = (byte[]) system.fpc_setlength_dynarr_generic(certEntry, new byte[entrySize], false,
                                                true);
                                        sizeHigh = (byte) (derSize >>> 16 & 0xff);
                                    } catch (Throwable ex) {
                                        failure = ex;
                                        break outerBlock;
                                    }
                                    try {
                                        // 3-byte length prefix of each certificate entry
                                        certEntry[0] = sizeHigh;
                                        certEntry[1] = (byte) (derSize >>> 8 & 0xff);
                                        certEntry[2] = (byte) (derSize & 0xff);
                                        // Entries are appended after the 3-byte header; a first
                                        // certificate of 500 bytes gives a 503-byte entry at
                                        // offset 3 and a list of 506 bytes.
                                        int listOffset = certListLength + 3;
                                        certList = (byte[]) system.fpc_setlength_dynarr_generic(certList, new byte[derSize + listOffset + 3],
                                                false, true);
                                        SBBufferUtils.sbMove(certEntry, 0, certList, listOffset, entrySize);
                                    } catch (Throwable ex) {
                                        failure = ex;
                                        break outerBlock;
                                    }
                                    certListLength += entrySize;
                                } while (lastIndex > index);
                            } else {
                                certListLength = 0;
                            }
                            // The total written into the header excludes the header itself; 503
                            // bytes of entries encode as 0x00 0x01 0xF7.
                            byte sizeHighByte = (byte) (certListLength >>> 16 & 0xff);
                            try {
                                certList[0] = sizeHighByte;
                                certList[1] = (byte) (certListLength >>> 8 & 0xff);
                                certList[2] = (byte) (certListLength & 0xff);
                                // The assembled list is handed to the client certificate parser as
                                // if the peer had sent a regular certificate message, so an empty
                                // storage yields a list of only the 3-byte header with length 0.
                                tls1ParseClientCertificate(certList, 0, certList != null ? certList.length : 0);
                            } catch (Throwable ex) {
                                failure = ex;
                                break innerBlock;
                            }
                            // Normal completion frees the storage and releases the working buffers
                            // before returning.
                            Object[] storageHolder = {storage};
                            SBUtils.freeAndNil(storageHolder);
                            TElMemoryCertStorage storage1 = (TElMemoryCertStorage) storageHolder[0];
                            byte[][] derRelease = new byte[1][];
                            system.fpc_initialize_array_dynarr(derRelease, 0);
                            derRelease[0] = certDer;
                            SBUtils.releaseArray(derRelease);
                            byte[] derOut = derRelease[0];
                            byte[][] listRelease = new byte[1][];
                            system.fpc_initialize_array_dynarr(listRelease, 0);
                            listRelease[0] = certList;
                            SBUtils.releaseArray(listRelease);
                            byte[] listOut = listRelease[0];
                            byte[][] entryRelease = new byte[1][];
                            system.fpc_initialize_array_dynarr(entryRelease, 0);
                            entryRelease[0] = certEntry;
                            SBUtils.releaseArray(entryRelease);
                            byte[] entryOut = entryRelease[0];
                            return;
                        }
                    }
                    // Both break labels land here, so any failure after the storage was created
                    // frees it and releases the buffers before the failure is rethrown.
                    Object[] storageHolder = {storage};
                    SBUtils.freeAndNil(storageHolder);
                    TElMemoryCertStorage storage1 = (TElMemoryCertStorage) storageHolder[0];
                    byte[][] derRelease = new byte[1][];
                    system.fpc_initialize_array_dynarr(derRelease, 0);
                    derRelease[0] = certDer;
                    SBUtils.releaseArray(derRelease);
                    byte[] derOut = derRelease[0];
                    byte[][] listRelease = new byte[1][];
                    system.fpc_initialize_array_dynarr(listRelease, 0);
                    listRelease[0] = certList;
                    SBUtils.releaseArray(listRelease);
                    byte[] listOut = listRelease[0];
                    byte[][] entryRelease = new byte[1][];
                    system.fpc_initialize_array_dynarr(entryRelease, 0);
                    entryRelease[0] = certEntry;
                    SBUtils.releaseArray(entryRelease);
                    byte[] entryOut = entryRelease[0];
                    throw failure;
                }
            }
        } catch (Throwable t) {
            // Every failure, including those from the handler or the certificate parser, leaves
            // the method through this rethrow.
            throw rethrow$(t);
        }
    }
}
