/*
 * Gathers the shared logic of a certificate storage whose subclasses supply add, remove, getCount
 * and getCertificate: validation against stored issuers, duplicate removal, lookup by binary or by
 * hash, chain building, and loading and saving as PKCS#7, PFX, PEM, PkiPath, JKS and BKS. The
 * stream savers call the matching buffer saver twice, first with an empty array to learn the size,
 * then with an array of that size, and write only when the second call succeeds. Stream loaders
 * read into one array and pass it to the buffer loader, which adds each decoded certificate
 * through add. FSharedResource brackets reads during validation, chain building and PKCS#7 export,
 * and a write during PKCS#7 import. FChains caches chain-end indexes and is rebuilt while
 * FRebuildChains is true, which its initial value and clear set.
 */
package obnorix.Base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Abstract base for storages: add and remove are abstract, while getCount and getCertificate
 * default to 0 and null, so every loop in this class finds an empty storage until a subclass
 * overrides both.
 */
public abstract class TElCustomCertStorage 
    extends TElBaseCertStorage
{
    /**
     * Optional revocation list read by validate; a certificate it reports as present gets reason
     * bit 2 and cvInvalid, and a null value skips that check.
     */
    protected TElAbstractCRL FCRL;
    /**
     * Indexes of stored certificates that no other stored certificate names as its issuer, filled
     * by buildAllChains and read through getChainCount and getChain.
     */
    protected int[] FChains;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * True means FChains is stale; starting true makes the first getChainCount or getChain build
     * it, and clear sets it again.
     */
    protected boolean FRebuildChains = true;
    /**
     * Reader/writer guard for the certificate list; it is created with the object and released in
     * Destroy, so beginRead and endRead must not be used after Destroy.
     */
    protected TElSharedResource FSharedResource = new TElSharedResource();
    /**
     * Bit value 1 is passed as the parameter-comparison flag of isIssuerCertificate in validate
     * and in the issuer lookups; bit value 2 turns on relaxed PEM loading. The default 3 sets
     * both.
     */
    short FOptions = 3;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Base answer for the read-only query; isReadOnly does not call it directly but reaches it by
     * name through a procedural-variable wrapper built on the class reference it receives.
     */
    public static boolean isReadOnly__fpcvirtualclassmethod__ (Class<? extends TElCustomCertStorage> classRef) 
    {
        return false;
    }

    
    /**
     * Wraps the named method of classRef in a local procedural-variable type whose invoke casts
     * the returned object to Boolean and unboxes it, so a null result would raise a
     * NullPointerException during unboxing.
     */
    public static boolean isReadOnly (Class<? extends TElCustomCertStorage> classRef) 
    {
        final class VirtualIsReadOnlyProc extends FpcBaseProcVarType {
            public VirtualIsReadOnlyProc() {}
        
        	public VirtualIsReadOnlyProc(Object target, String methodName, Class[] params) {
        		super(target, methodName, params);
        	}

        	public VirtualIsReadOnlyProc(TMethod tm) {
        		super(tm);
        	}

        	public final boolean invoke() {
				return (Boolean) this.invokeObjectFunc(new Object[0]);
			}
        }
        // dispatches to the class method of the given storage class
        FpcBaseProcVarType virtual = new VirtualIsReadOnlyProc(classRef, "isReadOnly__fpcvirtualclassmethod__", new Class[] {Class.class});
        // The cast is needed because the variable is typed as the base wrapper, which has no
        // invoke returning boolean.
        return ((VirtualIsReadOnlyProc) virtual).invoke();
    }
    
    /**
     * Frees the shared guard through a one-slot array so freeAndNil can rewrite the slot, which is
     * then copied back into the field. The CRL and the provider manager are only dropped, not
     * freed, because this class only receives them through setCRL and setCryptoProviderManager.
     */
    @Override
    public void Destroy() {
    	Object[] holder = new Object[]{FSharedResource};
        SBUtils.freeAndNil(holder);
        FSharedResource = (TElSharedResource) (holder[0]);
        FCRL = null;
        FCryptoProviderManager = null;
        super.Destroy();
    }

    
    /**
     * Validation without the chain date checks: the work is done by the three-argument overload
     * and its result is deep-copied into a fresh object.
     */
    public TElCertificateValidityInfo validate (TElX509Certificate Certificate, java.util.Date ValidationTime) {
        TElCertificateValidityInfo result = new TElCertificateValidityInfo();
        validate(Certificate, false, ValidationTime).fpcDeepCopy(result);
        return result;
    }
    
    /**
     * Builds a Validity value plus a bit set in Reason: bit 4 not yet valid, bit 8 expired, bit
     * 0x10 failed signature, bit 2 listed in the CRL, bit 0x20 no issuer found. Steps run in
     * order: date checks, the self-signed shortcut, the CRL, then a scan of the storage for an
     * issuer or an identical copy. The scan runs under the read lock. Exceptions go to the default
     * handler, and if it does not rethrow the validity becomes cvStorageError.
     */
    public TElCertificateValidityInfo validate (TElX509Certificate Certificate, boolean ChainValidation, java.util.Date ValidationTime) {
        TElCertificateValidityInfo Result = new TElCertificateValidityInfo();
        TElX509Certificate Candidate; 
        int i; 
        double vtime; 
        // Starts optimistic; every later check can only add reason bits or downgrade the validity,
        // except the early return for a good self-signature.
        Result.Validity = TSBCertificateValidity.cvOk;
        // 0x20 stays set until an issuer is found in the storage
        Result.Reason = 32;

        try {
            // A time that converts to 0 is treated as unset and replaced by the current UTC time,
            // so every later comparison uses one fixed instant.
            vtime = SBDateUtils.dateTimeToOADate(ValidationTime);
            if (0 == vtime) {
                vtime = SBDateUtils.dateTimeToOADate(SBDateUtils.utcNow());
            }

            // Example: validFrom converts to 45000.5 and vtime is 45000.0, so the test is true,
            // bit 4 is set and the certificate is cvInvalid; the method keeps going so later bits
            // still get collected.
            if (SBDateUtils.dateTimeToOADate(Certificate.getValidFrom()) > vtime) {
                Result.Reason |= 4;
                Result.Validity = TSBCertificateValidity.cvInvalid;
            }

            // An expired certificate gets bit 8 the same way; both bits can be set together only
            // if validFrom is later than validTo.
            if (SBDateUtils.dateTimeToOADate(Certificate.getValidTo()) < vtime) {
                Result.Reason |= 8;
                Result.Validity = TSBCertificateValidity.cvInvalid;
            }

            if (Certificate.getSelfSigned()) {
                // A validity already holding ordinal 2 from the date checks is kept; otherwise the
                // certificate is marked cvSelfSigned.
                if (Result.Validity.fpcOrdinal() != 2) {
                    Result.Validity = TSBCertificateValidity.cvSelfSigned;
                }

                // A self-signed certificate needs no issuer from the storage, so bit 0x20 is
                // cleared before its own signature is tested.
                Result.Reason &= ~0x20;
                // A good self-signature returns here, so neither the CRL nor the storage is
                // consulted for self-signed certificates.
                if (Certificate.validate()) {
                    return Result;
                }

                // A failed self-signature falls through to the CRL and the storage scan, which may
                // still find an identical stored copy and clear bit 0x10, while Validity stays
                // cvInvalid.
                Result.Validity = TSBCertificateValidity.cvInvalid;
                Result.Reason |= 0x10;
            }

            // check for a CRL entry
            if (FCRL != null && FCRL.isPresent(Certificate)) {
                // CRL membership marks the certificate invalid with bit 2 but does not stop the
                // issuer search.
                Result.Validity = TSBCertificateValidity.cvInvalid;
                Result.Reason |= 2;
            }

            // The read lock covers the whole scan, and the finally below releases it also on the
            // early returns inside the loop.
            FSharedResource.waitToRead();
            try {
                // Candidates are scanned in index order, and the first one that is an issuer with
                // a good signature, or a byte-identical copy, ends the method.
                for (i = 0; i <= getCount() - 1; i++) {
                    Candidate = getCertificate(i);
                    // With ChainValidation on, the dates of every candidate scanned before the
                    // match are checked, whether or not it turns out to be the issuer, using the
                    // same bits 4 and 8.
                    if (ChainValidation) {
                        if (SBDateUtils.dateTimeToOADate(Candidate.getValidFrom()) > vtime) {
                            Result.Reason |= 4;
                            Result.Validity = TSBCertificateValidity.cvInvalid;
                        }

                        if (SBDateUtils.dateTimeToOADate(Candidate.getValidTo()) < vtime) {
                            Result.Reason |= 8;
                            Result.Validity = TSBCertificateValidity.cvInvalid;
                        }
                    }

                    // Issuer matching passes option bit 1 as its comparison flag. Only Reason bits
                    // are cleared on success, so a certificate already made cvInvalid by dates or
                    // the CRL is returned with Validity still cvInvalid.
                    if (SBCustomCertStorage.isIssuerCertificate(Certificate, Candidate, (short) (getOptions() & 1) == 1)) {
                        if (Certificate.validateWithCA(Candidate)) {
                            Result.Reason &= ~0x10;
                            Result.Reason &= ~0x20;
                            return Result;
                        }

                        // A failed signature under this candidate marks the result invalid but the
                        // loop goes on; a later good issuer clears bit 0x10 yet leaves Validity at
                        // cvInvalid.
                        Result.Reason |= 0x10;
                        Result.Reason &= ~0x20;
                        Result.Validity = TSBCertificateValidity.cvInvalid;
                    } else if (Candidate.getCertificateSize() == Certificate.getCertificateSize()
                            && SBBufferUtils.compareMem(Certificate.getCertificateBinary(), Candidate.getCertificateBinary())) {
                        // A stored certificate with the same size and the same bytes counts as
                        // known, so the method returns without verifying any signature.
                        Result.Reason &= ~0x10;
                        Result.Reason &= ~0x20;
                        return Result;
                    }
                }
            } finally {
                FSharedResource.done();
            }

            // Reached when the scan returned nothing. Example: a certificate that is not
            // self-signed, with good dates, in an empty storage keeps Reason 32 and ends as
            // cvInvalid.
            if ((Result.Reason & 0x20) == 32) {
                Result.Validity = TSBCertificateValidity.cvInvalid;
            }
        } catch (java.lang.Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e;
            // Reason keeps whatever bits were set before the exception, so a caller can tell how
            // far the checks got.
            Result.Validity = TSBCertificateValidity.cvStorageError;
        }

        return Result;
    }

    
    /**
     * Copies every certificate into another storage through its add with the duplicate flag true;
     * no lock is taken here, so saveToBufferPKCS7 takes the read lock around its call.
     */
    public void exportTo (TElCustomCertStorage StorageDest) {
        int i;
        for (i = 0; i <= getCount() - 1; i++) {
            StorageDest.add(getCertificate(i), true);
        }
    }

    
    /**
     * Removes later entries that sameCertificate matches with an earlier one, keeping the first of
     * each group. j is not advanced after remove(j), so the entry now at that index is tested
     * next, and both loop bounds re-read getCount after every removal.
     */
    public void purify() {
        int i; 
        int j;
        for (i = 0; i <= getCount() - 2; i++) {
            j = i + 1;
            while (getCount() > j) {
                if (getCertificate(j).sameCertificate(getCertificate(i))) {
                    remove(j);
                } else {
                    j = j + 1;
                }
            }
        }
    }

    
    /**
     * Linear search comparing the full certificate bytes; returns the first matching index, or -1
     * when none match or the storage is empty.
     */
    public int indexOf (TElX509Certificate lpCertificate) {
        int result = -1;
        int i;

        for (i = 0; i <= getCount() - 1; i++) {
            if (SBBufferUtils.compareMem(getCertificate(i).getCertificateBinary(), lpCertificate.getCertificateBinary())) {
                result = i;
                break;
            }
        }

        return result;
    }

    
    /**
     * Presence is decided by binary equality through indexOf, not by sameCertificate or a hash.
     */
    public final boolean isPresent (TElX509Certificate cert) {
        return indexOf(cert) >= 0;
    }

    
    /**
     * Reads at most SizeHint bytes, or everything remaining when SizeHint is 0. Example: hint 4096
     * with 1000 bytes left reads 1000. A read size of 0 skips parsing and returns the fixed code
     * 7681.
     */
    public final int loadFromStreamPKCS7 (TElStream lpStream, int SizeHint) {
        byte[] temp = new byte[0];
        int sz = 0; 
        int r = 0;

        sz = (int)((SizeHint != 0) ? SBUtils.min(SizeHint,  (SBStreams.streamBytesRemaining(lpStream))) : SBStreams.streamBytesRemaining(lpStream));
        temp = new byte[sz];
        if (sz > 0) {
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = temp;
            SBStreams.streamRead(lpStream, holder, 0, sz);
            temp = holder[0];
            r = loadFromBufferPKCS7(temp);
        } else {
            r = 7681;
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        // The temporary array is released through a one-slot holder on both paths.
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    /**
     * Size-query pattern: the first call gets an empty array and leaves the needed length in sz,
     * its return value ignored; the second fills an array of that length. Example: sz becomes
     * 1500, a 1500-byte array is filled, and those 1500 bytes are written only if the second call
     * returns true.
     */
    public final boolean saveToStreamPKCS7 (TElStream lpStream) {
        TSBInteger sz = new TSBInteger();
        byte[] temp = new byte[0];
        boolean r; 
        TSBInteger.assign(0).fpcDeepCopy(sz);
        temp = new byte[0];
        saveToBufferPKCS7(temp, sz);
        temp = new byte[TSBInteger.assign(sz)];
        r = saveToBufferPKCS7(temp, sz);
        if (r) {
        	SBStreams.streamWrite(lpStream, temp, 0, TSBInteger.assign(sz));
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    /**
     * Same reading rule as the PKCS#7 stream loader; an empty read returns the fixed code 7937
     * instead of parsing.
     */
    public final int loadFromStreamPFX (TElStream lpStream, String Password, int SizeHint) {
        byte[] temp = new byte[0];
        int sz = 0; 
        int r = 0;

        sz = (int)((SizeHint != 0) ? SBUtils.min(SizeHint,  (SBStreams.streamBytesRemaining(lpStream))) : SBStreams.streamBytesRemaining(lpStream));
        temp = new byte[sz];
        if (sz > 0) {
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = temp;
            SBStreams.streamRead(lpStream, holder, 0, sz);
            temp = holder[0];
            r = loadFromBufferPFX(temp, Password);
        } else {
            r = 7937;
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    /**
     * Same two-call pattern as the PKCS#7 saver, but success here is the return code 0, not true.
     */
    public final int saveToStreamPFX (TElStream lpStream, String Password, int EncAlgorithm, int MacAlgorithm) {
        TSBInteger sz = new TSBInteger();
        byte[] temp = new byte[0];
        int r; 
        TSBInteger.assign(0).fpcDeepCopy(sz);
        temp = new byte[0];
        saveToBufferPFX(temp, sz, Password, EncAlgorithm, MacAlgorithm);
        temp = new byte[TSBInteger.assign(sz)];
        r = saveToBufferPFX(temp, sz, Password, EncAlgorithm, MacAlgorithm);
        if (r == 0) {
        	SBStreams.streamWrite(lpStream, temp, 0, TSBInteger.assign(sz));
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    public final int saveToStreamPFX (TElStream lpStream, String Password) {
        // Uses the same fixed encryption and MAC identifiers as the offset overload of
        // saveToBufferPFX.
        return saveToStreamPFX(lpStream, Password, 29187, 29189);
    }

    
    /**
     * Parses a PKCS#12 message with the storage's provider manager, if one is set, and the given
     * password. All its certificates are added only when loading returns 0; the code is returned
     * either way and the message is freed after the copy.
     */
    public final int loadFromBufferPFX (byte[] lpBuf, String Password) {
        TElPKCS12Message msg = new TElPKCS12Message();
        int i = 0;
        int result = 0; 
        if (FCryptoProviderManager != null) {
            msg.setCryptoProviderManager(FCryptoProviderManager);
        }
        
        msg.setPassword(Password);
        result = msg.loadFromBuffer(lpBuf);
        if (result == 0) {
            for (i = 0; i <= msg.getCertificates().getCount() - 1; i++) {
                add(msg.getCertificates().getCertificate(i), true);
            }
        }

        {
            Object[] holder = new Object[]{msg};
            SBUtils.freeAndNil(holder);
            msg = (TElPKCS12Message) (holder[0]);
        }

        return result;
    }

    
    /**
     * Fills a PKCS#12 message with every stored certificate and saves it. The MacAlgorithm value
     * is passed to setCertEncryptionAlgorithm, the iteration count is fixed at 2048, and lpdwBytes
     * carries the buffer size in and the produced or needed size out.
     */
    public final int saveToBufferPFX (byte[] lpBuf, TSBInteger lpdwBytes, String Password, int EncAlgorithm, int MacAlgorithm) {
        TElPKCS12Message msg = new TElPKCS12Message();
        int i; 
        int result;
        
        msg.setPassword(Password);
        msg.setKeyEncryptionAlgorithm(EncAlgorithm);
        msg.setCertEncryptionAlgorithm(MacAlgorithm);
        msg.setIterations(2048);
        for (i = 0; i <= getCount() - 1; i++) {
            msg.getCertificates().add(getCertificate(i), true);
        }

        result = msg.saveToBuffer(lpBuf, lpdwBytes);
        {
            Object[] holder = new Object[]{msg};
            SBUtils.freeAndNil(holder);
            msg = (TElPKCS12Message) (holder[0]);
        }

        return result;
    }

    
    public final int saveToBufferPFX (byte[] lpBuf, int dwOffset, TSBInteger lpdwBytes, String Password) {
        // A scratch array of the caller's stated size is filled first, so the result can be copied
        // into lpBuf at dwOffset; nothing is copied unless the save returns 0.
        byte[] temp = new byte[TSBInteger.assign(lpdwBytes)];

        int result = saveToBufferPFX(temp, lpdwBytes, Password, 29187, 29189);
        if (result == 0) {
				SBBufferUtils.sbMove(temp, 0, lpBuf, dwOffset, TSBInteger.assign(lpdwBytes));
		}

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
		SBUtils.releaseArray(holder);
		temp = holder[0];
		return result;
    }

    
    /**
     * Returns the first position from idx whose five bytes are all '-', or -1. The last start
     * tried is Size-5, so a run ending on the final byte is found. Example: Size 10, dashes at
     * 5..9, idx 0 gives 5.
     */
    public static final int next5Dashes (final SBCustomCertStorageNestedVars184 st, int idx) {
        int result = -1;

        for (int i = idx; i <= st.Size - 5; i++) {
            if (((st.Buf[i + 0]) & 0xff) == '-' && ((st.Buf[i + 1]) & 0xff) == '-' && ((st.Buf[i + 2]) & 0xff) == '-' && ((st.Buf[i + 3]) & 0xff) == '-' && ((st.Buf[i + 4]) & 0xff) == '-') {
                result = i;
                break;
            }
        }

        return result;
    }
    
    /**
     * Finds one armored block starting at offset[0] by locating four dash runs: before and after
     * the BEGIN label, then before and after the END label. On success it sets offset[0] to the
     * block start, msgSize[0] to its length and blockType[0] to the label; on failure it returns
     * false with msgSize[0] 0 and the other outputs left as they were.
     */
    public final static boolean findNextMessage (SBCustomCertStorageNestedVars184 state, int[] offset, int[] msgSize, String[] blockType) {
        boolean result = false; 
        byte[] temp = new byte[0]; 
        int pos = 0;
        int pre_dashes = 0; 
        int suf_dashes = 0; 
        int prefix = 0; 
        int suffix = 0;

        // Clearing the size first lets the caller stop on a zero size even when this method
        // returns false.
        msgSize[0] = 0;
        pos = next5Dashes(state, offset[0]);
        if (pos < 0) {
            return result;
        }

        pre_dashes = pos;
        // Each later search starts one byte past the previous run, so a run of exactly five dashes
        // is not matched again at its own start.
        pos = next5Dashes(state, pre_dashes + 1);
        if (pos < 0) {
            return result;
        }

        suf_dashes = pos;
        pos = next5Dashes(state, suf_dashes + 1);
        if (pos < 0) {
            return result;
        }

        prefix = pos;
        pos = next5Dashes(state, prefix + 1);
        if (pos < 0) {
            return result;
        }

        suffix = pos;
        // The text between the first and second runs is the BEGIN label; the text between the
        // third and fourth is the END label.
        temp = new byte[suf_dashes - pre_dashes - 5];
        SBBufferUtils.sbMove(state.Buf, pre_dashes + 5, temp, 0, temp != null ? temp.length : 0);
        String pre_dashes_str = SBUtils.stringOfBytes(temp);
        temp = new byte[suffix - prefix - 5];
        SBBufferUtils.sbMove(state.Buf, prefix + 5, temp, 0, temp != null ? temp.length : 0);
        String suf_dashes_str = SBUtils.stringOfBytes(temp);
        // Rejects labels that are too short, a first label not starting with "BEGIN ", a second
        // not starting with "END ", or names after those words that differ; the substring
        // positions are 1-based, so position 7 is the first character after "BEGIN ".
        if (pre_dashes_str == null || pre_dashes_str.length() < 7 || suf_dashes_str == null || suf_dashes_str.length() < 5 || SBStrUtils.compareStr(SBStrUtils.stringSubstring(pre_dashes_str, 1, 6), "BEGIN ") != 0 || SBStrUtils.compareStr(SBStrUtils.stringSubstring(suf_dashes_str, 1, 4), "END ") != 0 || SBStrUtils.compareStr(SBStrUtils.stringSubstring(pre_dashes_str, 7, (pre_dashes_str == null ? 0 : pre_dashes_str.length()) - 6), SBStrUtils.stringSubstring(suf_dashes_str, 5, (pre_dashes_str == null ? 0 : pre_dashes_str.length()) - 4)) != 0) {
            return result;
        }

        blockType[0] = SBStrUtils.stringSubstring(pre_dashes_str, 7, (pre_dashes_str == null ? 0 : pre_dashes_str.length()) - 6);
        offset[0] = pre_dashes;
        // The size runs through the final five dashes. Example: block at 0 with "-----END
        // CERTIFICATE-----" starting at 127: suffix is 147 and msgSize is 147+5 = 152, which is
        // 127 plus that line's 25 bytes.
        msgSize[0] = suffix - pre_dashes + 5;
        result = true;
        return result;
    }

    
    /**
     * Two phases: the first walks the buffer block by block, keeping whole certificate blocks and
     * decoded private keys in two lists; the second parses each certificate, attaches the first
     * key that corresponds to it and adds it. Option bit 2 makes the load relaxed, so bad or
     * unknown blocks are skipped instead of ending the load with an error code. Both lists are
     * freed in the outer finally on every path.
     */
    public final int loadFromBufferPEM (byte[] lpBuf, String Password) {
        SBCustomCertStorageNestedVars184 state = new SBCustomCertStorageNestedVars184();

        state.outerBuf = new byte[0];
        byte[] message = new byte[0]; 
        byte[] msgdec = new byte[0];

        state.outerSize = 0;
        // The nested-vars object carries the buffer and its length to findNextMessage and
        // next5Dashes.
        state.Size = lpBuf != null ? lpBuf.length : 0;
        state.Buf = lpBuf;
        boolean relaxed = (short) (getOptions() & 2) != 0;
        int result;
        int curoffset; 
        int mngsize; 
        String mngtype; 
        int decsize;
        int i;
        ArrayList certlist = new ArrayList();
        ArrayList keylist = new ArrayList();
        String keytype;

        try {
            mngtype = "";
            keytype = "";
            curoffset = 0;
            // curoffset only moves forward by each block's size, so every pass searches after the
            // previous block.
            do {
                int[] offsetHolder = {curoffset};
                int[] sizeHolder = {0};
                String[] typeHolder = new String[1];
                system.fpc_initialize_array_unicodestring(typeHolder, 0);
                typeHolder[0] = mngtype;
                boolean messageFound = findNextMessage(state, offsetHolder, sizeHolder, typeHolder);
				curoffset = offsetHolder[0];
				mngsize = sizeHolder[0];
				mngtype = typeHolder[0];
                // In strict mode, a buffer with no block at all returns 7425. Once anything has
                // been collected, a failed search just yields size 0 and ends the loop. Example:
                // an empty buffer returns 7425 in strict mode and 0 in relaxed mode.
                if (!messageFound && !relaxed && certlist.getCount() == 0 && keylist.getCount() == 0) {
                    return 7425;
                }

                if (mngsize == 0) {
                    break;
                }

                // The whole armored block, header lines included, is stored, because the second
                // phase hands it to the certificate's own PEM loader.
                if (SBStrUtils.compareStr(mngtype, "CERTIFICATE") == 0 || SBStrUtils.compareStr(mngtype, "X509 CERTIFICATE") == 0) {
                    message = new byte[mngsize];
                    SBBufferUtils.sbMove(state.Buf, curoffset, message, 0, mngsize);
                    certlist.add(message);
                    curoffset += mngsize;
                    byte[][] holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = message;
                    SBUtils.releaseArray(holder);
                    message = holder[0];
                } else if (SBStrUtils.compareStr(SBStrUtils.stringSubstring(mngtype, (mngtype == null ? 0 : mngtype.length()) - 10, 11), "PRIVATE KEY") == 0) {
                    // Labels are matched on their last 11 characters. Example: "RSA PRIVATE KEY"
                    // has length 15, so the substring starts at 5 and yields "PRIVATE KEY".
                    message = new byte[mngsize];
                    SBBufferUtils.sbMove(state.Buf, curoffset, message, 0, mngsize);
                    decsize = message != null ? message.length : 0;
                    msgdec = new byte[decsize];
                    byte[][] decHolder = new byte[1][];
                    system.fpc_initialize_array_dynarr(decHolder, 0);
                    decHolder[0] = msgdec;
                    int[] decSizeHolder = {decsize};
                    String[] keytypeHolder = new String[1];
                    system.fpc_initialize_array_unicodestring(keytypeHolder, 0);
                    keytypeHolder[0] = keytype;
                    // Decodes and, where needed, decrypts the block with Password; decSizeHolder
                    // returns the real decoded length, which the resize below applies to the
                    // over-sized output array.
                    result = SBPEM.decode(message, decHolder, Password, decSizeHolder, keytypeHolder);
                    msgdec = decHolder[0];
                    decsize = decSizeHolder[0];
                    keytype = keytypeHolder[0];
                    if (result != 0) {
                        // In relaxed mode an undecodable key is dropped and the loop moves past
                        // the block; in strict mode its error code is returned at once.
                        if (!relaxed) {
                            return result;
                        }
                    } else {
                        msgdec = (byte[]) system.fpc_setlength_dynarr_generic(msgdec, new byte[decsize], false, true);
                        keylist.add(msgdec);
                    }

                    curoffset += mngsize;
                    byte[][] holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = message;
                    SBUtils.releaseArray(holder);
                    message = holder[0];

                    holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = msgdec;
                    SBUtils.releaseArray(holder);
                    msgdec = holder[0];
                } else if (!relaxed) {
                    // An unrecognised label is an error in strict mode; relaxed mode skips the
                    // block by its size.
                    return 7425;
                } else {
                    curoffset += mngsize;
                }
            } while (true);

            // Second phase: certificates are parsed in the order their blocks appeared.
            for (i = 0; i <= certlist.getCount() - 1; i++) {
                TElX509Certificate pubkey = new TElX509Certificate(null);
                try {
                    byte[] item = (byte[]) certlist.getItem(i);
                    // A non-zero value from the certificate's PEM loader is an error code; in
                    // strict mode it is returned at once, while certificates added on earlier
                    // passes stay in the storage.
                    int datasize = pubkey.loadFromBufferPEM(item, 0, item != null ? item.length : 0, Password);
                    if (datasize != 0) {
                        if (!relaxed) {
                            return datasize;
                        }
                    } else {
                        // attach the first private key that matches the certificate
                        for (int j = 0; j <= keylist.getCount() - 1; j++) {
                            // Only the first key reported as corresponding is attached, so one key
                            // may serve several certificates and unmatched keys are ignored.
                            if (pubkey.keyCorresponds((byte[]) keylist.getItem(j))) {
                                pubkey.loadKeyFromBuffer(keylist.getArrays(j));
                                break;
                            }
                        }

                        // The local certificate is freed in the finally below whether or not it
                        // was added.
                        add(pubkey, true);
                    }
                } finally {
                    Object[] holder = new Object[]{pubkey};
                    SBUtils.freeAndNil(holder);
                    pubkey = (TElX509Certificate) (holder[0]);
                }
            }

            // Reaching here means every collected block was handled or skipped, so relaxed mode
            // returns 0 even when nothing was added.
            return 0;
        } finally {
            {
                Object[] holder = new Object[]{certlist};
                SBUtils.freeAndNil(holder);
                certlist = (ArrayList) (holder[0]);
            }

            {
                Object[] holder = new Object[]{keylist};
                SBUtils.freeAndNil(holder);
                keylist = (ArrayList) (holder[0]);
            }
        }
    }

    
    public final boolean saveToBufferPEM (byte[] lpBuf, TSBInteger lpdwBufSize, String Password) {
        // Defaults to the fixed algorithm identifier 28675 in CBC mode for any private key blocks
        // written.
        return saveToBufferPEM(lpBuf, lpdwBufSize, Password, 28675, TSBSymmetricCryptoMode.cmCBC);
    }

    
    /**
     * Writes each certificate's PEM text, followed by its key's PEM text when a private key exists
     * and is extractable. A zero size or an empty array turns the call into a size query that
     * stores the total in lpdwBufSize and returns false. Otherwise the blocks are gathered in
     * temp2 and copied to lpBuf only if they fit; lpdwBufSize always ends as the total length.
     * Example: certificates of 1200 and 1100 bytes plus a 900-byte key give 3200.
     */
    public final boolean saveToBufferPEM (byte[] lpBuf, TSBInteger lpdwBufSize, String Password, int EncryptionAlgorithm, TSBSymmetricCryptoMode Mode) {
        int curoffset; 
        int certsize;
        int i;
        byte[] temp = new byte[0];
        byte[] temp2 = SBUtils.emptyArray();
        boolean result;
        int csz = 0;

        curoffset = 0;
        try {
            // Either a zero stated size or an empty array counts as a size query.
            if (TSBInteger.equal(lpdwBufSize, 0) || (lpBuf != null ? lpBuf.length : 0) == 0) {
                // size query only
                for (i = 0; i <= getCount() - 1; i++) {
                    // Each certificate and key is asked for its size alone, with a zero size, and
                    // the lengths are summed without keeping any data.
                    byte[][] holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = temp2;
                    int[] sizeHolder = {0};
                    getCertificate(i).saveToBufferPEM(holder, sizeHolder, Password);
                    temp2 = holder[0];
                    csz += sizeHolder[0];
                    if ((getCertificate(i).getPrivateKeyExists()) && (getCertificate(i).getPrivateKeyExtractable())) {
                        holder = new byte[1][];
                        system.fpc_initialize_array_dynarr(holder, 0);
                        holder[0] = temp2;
                        sizeHolder = new int[]{0};
                        getCertificate(i).saveKeyToBufferPEM(holder, sizeHolder, EncryptionAlgorithm, Mode, Password);
                        temp2 = holder[0];
                        csz += sizeHolder[0];
                    }

                }

                TSBInteger.assign(csz).fpcDeepCopy(lpdwBufSize);
                // False here does not mean failure; it tells the two-call savers to allocate
                // lpdwBufSize bytes and call again.
                result = false;
            } else {
                for (i = 0; i <= getCount() - 1; i++) {
                    byte[][] holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = temp2;
                    int[] sizeHolder = {0};
                    getCertificate(i).saveToBufferPEM(holder, sizeHolder, Password);
                    certsize = sizeHolder[0];
                    // The accumulation array is resized to curoffset + certsize, the end of the
                    // block about to be appended.
                    temp2 = (byte[]) system.fpc_setlength_dynarr_generic(holder[0], new byte[curoffset + certsize], false, true);
                    temp = new byte[certsize];

                    holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = temp;
                    sizeHolder = new int[]{certsize};
                    // The block is written into its own array of the queried size and appended
                    // only if this save reports success, so curoffset counts only bytes actually
                    // gathered.
                    boolean saved = getCertificate(i).saveToBufferPEM(holder, sizeHolder, Password);
                    temp = holder[0];
                    if (saved) {
                        SBBufferUtils.sbMove(temp, 0, temp2, curoffset, sizeHolder[0]);
                        curoffset += sizeHolder[0];
                    }

                    // Keys are written only when present and extractable, matching the rule used
                    // by the size query, so both passes agree on the total.
                    if ((getCertificate(i).getPrivateKeyExists()) && (getCertificate(i).getPrivateKeyExtractable())) {
                        holder = new byte[1][];
                        system.fpc_initialize_array_dynarr(holder, 0);
                        holder[0] = temp2;
                        sizeHolder = new int[]{0};
                        getCertificate(i).saveKeyToBufferPEM(holder, sizeHolder, EncryptionAlgorithm, Mode, Password);
                        certsize = sizeHolder[0];
                        temp2 = (byte[]) system.fpc_setlength_dynarr_generic(holder[0], new byte[curoffset + certsize], false, true);
                        temp = new byte[certsize];

                        holder = new byte[1][];
                        system.fpc_initialize_array_dynarr(holder, 0);
                        holder[0] = temp;
                        sizeHolder = new int[]{certsize};
                        boolean savedKey = getCertificate(i).saveKeyToBufferPEM(holder, sizeHolder, EncryptionAlgorithm, Mode, Password);
                        temp = holder[0];
                        if (savedKey) {
                            SBBufferUtils.sbMove(temp, 0, temp2, curoffset, sizeHolder[0]);
                            curoffset += sizeHolder[0];
                        }
                    }
                }

                // Copies the gathered blocks only when the caller's stated size is at least
                // curoffset; otherwise it returns false and the size tells the caller how much to
                // allocate.
                if (!TSBInteger.lower(lpdwBufSize, curoffset)) {
                    SBBufferUtils.sbMove(temp2, 0, lpBuf, 0, curoffset);
                    TSBInteger.assign(curoffset).fpcDeepCopy(lpdwBufSize);
                    result = true;
                } else {
                    result = false;
                    TSBInteger.assign(curoffset).fpcDeepCopy(lpdwBufSize);
                }
            }
        } finally {
            byte[][] holder = new byte[1][];
            system.fpc_initialize_array_dynarr(holder, 0);
            holder[0] = temp2;
            SBUtils.releaseArray(holder);
            temp2 = holder[0];
        }

        return result;
    }

    
    public final int loadFromStreamPEM (TElStream lpStream, String Password, int SizeHint) {
        byte[] temp = new byte[0];
        int sz = SizeHint;

        // Unlike the PKCS#7 and PFX stream loaders, a non-zero SizeHint is used as given, without
        // clamping it to the bytes remaining.
        if (sz == 0) {
            sz = (int) SBStreams.streamBytesRemaining(lpStream);
        }

        temp = new byte[sz];
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = temp;
            SBStreams.streamRead(lpStream, holder, 0, sz);
            temp = holder[0];
		}
		// The buffer loader's code is returned unchanged, so the strict and relaxed rules apply
		// the same way to streams.
		int result = loadFromBufferPEM(temp, Password);
		{
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = temp;
            SBUtils.releaseArray(holder);
            temp = holder[0];
		}

        return result;
    }

    
    public final boolean saveToStreamPEM (TElStream lpStream, String Password) {
        return saveToStreamPEM(lpStream, Password, 28675, TSBSymmetricCryptoMode.cmCBC);
    }

    
    public final boolean saveToStreamPEM (TElStream lpStream, String Password, int EncryptionAlgorithm, TSBSymmetricCryptoMode Mode) {
        TSBInteger sz = new TSBInteger();
        byte[] temp = new byte[0];
        boolean r;

        // Same two-call pattern as the PEM buffer saver; the first call is the size query, because
        // its array is empty.
        TSBInteger.assign(0).fpcDeepCopy(sz);
        temp = new byte[0];
        saveToBufferPEM(temp, sz, Password, EncryptionAlgorithm, Mode);
        temp = new byte[TSBInteger.assign(sz)];
        r = saveToBufferPEM(temp, sz, Password, EncryptionAlgorithm, Mode);
        if (r) {
        	SBStreams.streamWrite(lpStream, temp, 0, TSBInteger.assign(sz));
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    /**
     * Expects exactly one top-level ASN.1 element, a SEQUENCE (tag 0x30), whose children are each
     * a full certificate. Each child is re-encoded and loaded as a certificate. When the input
     * parses but the top level is not a single SEQUENCE, the parse result is returned and nothing
     * is added.
     */
    public final boolean loadFromBufferPkiPath (byte[] lpBuf) {
        TSBInteger sz = new TSBInteger();
        byte[] temp = new byte[0];
        boolean result;
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            result = tag.loadFromBuffer(lpBuf);
            if (result && tag.getCount() == 1) {
                // From here tag refers to the inner SEQUENCE, not the parsed container.
                tag = (TElASN1ConstrainedTag) tag.getField(0);
                // the path is a SEQUENCE of certificates
                if (tag.checkType((byte) 48, true)) {
                    for (int i = 0; i <= tag.getCount() - 1; i++) {
                        TElASN1CustomTag field = (TElASN1ConstrainedTag) tag.getField(i);
                        TSBInteger.assign(0).fpcDeepCopy(sz);
                        temp = new byte[0];
                        // Each child is encoded with the size-query pattern: an empty array first,
                        // then an array of the returned size, trimmed to the final size.
                        field.saveToBuffer(temp, sz);
                        temp = new byte[TSBInteger.assign(sz)];
                        result = field.saveToBuffer(temp, sz);
                        temp = (byte[]) system.fpc_setlength_dynarr_generic(temp, new byte[TSBInteger.assign(sz)], false, true);
                        // An encoding failure returns false at once; certificates from earlier
                        // children stay in the storage.
                        if (!result) {
                            return result;
                        }

                        TElX509Certificate cert = new TElX509Certificate(null);
                        try {
                            // The freshly loaded certificate is handed to add and then freed in
                            // the finally block.
                            cert.loadFromBuffer(temp);
                            add(cert, true);
                        } finally {
                            Object[] holder = new Object[]{cert};
                            SBUtils.freeAndNil(holder);
                            cert = (TElX509Certificate) (holder[0]);
                        }
                    }

                    result = true;
                }
            }
        } finally {
            {
                Object[] holder = new Object[]{tag};
                SBUtils.freeAndNil(holder);
                tag = (TElASN1ConstrainedTag) (holder[0]);
            }
            byte[][] holder = new byte[1][];
            system.fpc_initialize_array_dynarr(holder, 0);
            holder[0] = temp;
            SBUtils.releaseArray(holder);
            temp = holder[0];
        }

        return result;
    }

    
    public final boolean saveToBufferPkiPath (byte[] lpBuf, int dwOffset, TSBInteger lpdwBytes) {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        // Builds a SEQUENCE (tag 48) that holds every stored certificate in index order.
        tag.setTagId((byte) 48);
        try {
            for (int i = 0; i <= getCount() - 1; i++) {
                TElX509Certificate cert = getCertificate(i);
                TElASN1SimpleTag field = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                // Turning header writing off makes the child's bytes exactly the certificate's own
                // DER encoding, which already carries its tag and length.
                field.setWriteHeader(false);
                field.setContent(cert.getCertificateBinary());
            }

            // The tag writes at dwOffset, and lpdwBytes follows the tag's size rules, which lets
            // the stream saver use a zero size and an empty array as its size query.
            return tag.saveToBuffer(lpBuf, dwOffset, lpdwBytes);
        } finally {
            Object[] holder = new Object[]{tag};
            SBUtils.freeAndNil(holder);
            tag = (TElASN1ConstrainedTag) (holder[0]);
        }
    }

    
    public final boolean loadFromStreamPkiPath (TElStream lpStream, int SizeHint) {
        byte[] temp = new byte[0];
        int sz = 0; 
        boolean r = false;

        // Same clamping as the PKCS#7 stream loader; an empty read returns false without parsing.
        sz = (int)((SizeHint != 0) ? SBUtils.min(SizeHint,  (SBStreams.streamBytesRemaining(lpStream))) : SBStreams.streamBytesRemaining(lpStream));
        temp = new byte[sz];
        if (sz > 0) {
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = temp;
            SBStreams.streamRead(lpStream, holder, 0, sz);
            temp = holder[0];
            r = loadFromBufferPkiPath(temp);
        } else {
            r = false;
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    public final boolean saveToStreamPkiPath (TElStream lpStream) {
        TSBInteger sz = new TSBInteger();
        byte[] temp = new byte[0];
        boolean r; 
        // Size query then a real save, both at offset 0, and the stream gets exactly the reported
        // size.
        TSBInteger.assign(0).fpcDeepCopy(sz);
        temp = new byte[0];
        saveToBufferPkiPath(temp, 0, sz);
        temp = new byte[TSBInteger.assign(sz)];
        r = saveToBufferPkiPath(temp, 0, sz);
        if (r) {
        	SBStreams.streamWrite(lpStream, temp, 0, TSBInteger.assign(sz));
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    public void clear() {
        // Removing from the end keeps every remaining index valid while the loop runs, and it
        // stops once getCount reaches 0.
        while (getCount() > 0) {
            remove(getCount() - 1);
        }

        // The chain cache must be rebuilt after the storage is emptied.
        FRebuildChains = true;
    }

    
    /**
     * No digests are cached: each stored certificate is hashed on every call, and the first index
     * whose SHA-256 equals Digest is returned, or -1.
     */
    public final int findByHashSHA256 (TMessageDigest256 Digest) {
        TMessageDigest256 hash = new TMessageDigest256();

        for (int i = 0; i <= getCount() - 1; i++) {
            TElX509Certificate cert = getCertificate(i);
            byte[] binary = cert.getCertificateBinary();
            SBSHA2.hashSHA256(binary, 0, binary != null ? binary.length : 0).fpcDeepCopy(hash);
            if (SBBufferUtils.compareMD256(hash, Digest)) {
                return i;
            }
        }

        return -1;
    }

    
    /**
     * Same linear scan as the SHA-256 search, with SHA-1; contains relies on it.
     */
    public final int findByHashSHA1 (TMessageDigest160 Digest) {
        TMessageDigest160 hash = new TMessageDigest160();

        for (int i = 0; i <= getCount() - 1; i++) {
            TElX509Certificate cert = getCertificate(i);
            byte[] binary = cert.getCertificateBinary();
            SBSHA.hashSHA1(binary, binary != null ? binary.length : 0).fpcDeepCopy(hash);
            if (SBBufferUtils.compareMD160(hash, Digest)) {
                return i;
            }
        }

        return -1;
    }

    
    /**
     * Same linear scan with MD5 digests.
     */
    public final int findByHashMD5 (TMessageDigest128 Digest) {
        TMessageDigest128 hash = new TMessageDigest128();

        for (int i = 0; i <= getCount() - 1; i++) {
            TElX509Certificate cert = getCertificate(i);
            byte[] binary = cert.getCertificateBinary();
            SBMD.hashMD5(binary, binary != null ? binary.length : 0).fpcDeepCopy(hash);
            if (SBBufferUtils.compareMD128(hash, Digest)) {
                return i;
            }
        }

        return -1;
    }

    
    public final boolean loadFromStreamJKS (TElStream lpStream, String Password, int SizeHint, TElJKSPasswordEvent PasswordCallback) {
        TElJKSPasswordEvent passwordCallbackCopy = new TElJKSPasswordEvent();
        PasswordCallback.fpcDeepCopy(passwordCallbackCopy);

        byte[] temp = new byte[0];
        int sz = SizeHint;

        // Reads straight from the stream's length and position rather than through the stream
        // helpers, with the same clamping as the PKCS#7 loader.
        sz = (int)((SizeHint != 0) ? SBUtils.min(SizeHint,  (lpStream.getLength() - lpStream.getPosition())) : (lpStream.getLength() - lpStream.getPosition()));
        temp = new byte[sz];
        lpStream.read(temp, 0, sz);
        // A deep copy of the callback is passed on, so the caller's event object is never the one
        // invoked.
        boolean result = loadFromBufferJKS(temp, Password, passwordCallbackCopy);

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return result;
    }

    
    public final boolean saveToStreamJKS (TElStream lpStream, String Password) {
        // A freshly constructed event is passed, and getSubsequentAlias falls back to generated
        // aliases when its method code is null.
        TElJKSAliasNeededEvent AliasNeededCallback = new TElJKSAliasNeededEvent();
        return saveToStreamJKSEx(lpStream, Password, AliasNeededCallback);
    }

    
    public final boolean saveToStreamJKSEx (TElStream lpStream, String Password, TElJKSAliasNeededEvent AliasNeededCallback) {
        TSBInteger Size = new TSBInteger();
        TSBInteger.assign(0).fpcDeepCopy(Size);
        byte[] temp = new byte[0];
        boolean result; 
        TElJKSAliasNeededEvent AliasNeededCallbackCopy = new TElJKSAliasNeededEvent();
        // The caller's callback is copied before the parameter is reassigned, so the second, real
        // pass uses the original handler.
        AliasNeededCallback.fpcDeepCopy(AliasNeededCallbackCopy);
        // the size query uses placeholder aliases of maximum length
        AliasNeededCallback = new TElJKSAliasNeededEvent(this, "aliasNeededInt", new Class[] {TElX509Certificate.class, TSBString.class});

        temp = new byte[0];
        // The size pass names every entry through aliasNeededInt, whose 64-character aliases stand
        // in for the real ones while the size is computed.
        saveToBufferJKSEx(temp, Password, Size, AliasNeededCallback);
        temp = new byte[TSBInteger.assign(Size)];
        // The real save fills the array sized by the first pass, and the write then uses the Size
        // value held after this call.
        result = saveToBufferJKSEx(temp, Password, Size, AliasNeededCallbackCopy);
        if (result) {
            lpStream.write(temp, 0, TSBInteger.assign(Size));
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return result;
    }

    
    /**
     * Loads a JKS image: trusted entries are added directly; for a private-key entry the first
     * certificate of its chain gets the key, and the other certificates of that chain are added
     * without it. Returns false when the image fails to load or any key cannot be read or
     * attached, yet the certificates of those entries are still added.
     */
    public final boolean loadFromBufferJKS (byte[] lpBuf, String Password, TElJKSPasswordEvent PasswordCallback) {
        int caindex; 
        int i; 
        TElJKS jks;
        int sz = 0;
        TElX509Certificate cert;
        TSBString alias = new TSBString();
        TSBString PrivateKeyPassword = new TSBString();
        String keypwd; 
        TElJKSPasswordEvent PasswordCallbackCopy = new TElJKSPasswordEvent();
        PasswordCallback.fpcDeepCopy(PasswordCallbackCopy);

        byte[] blob = new byte[0];
        boolean result = false;

        jks = new TElJKS();
        try {
            result = true;
            sz = lpBuf != null ? lpBuf.length : 0;
			caindex = 0;
			// caindex is passed in a one-slot array that is not read back afterwards.
			int ret = jks.loadFromBuffer(lpBuf, sz,
					new int[] { caindex }, Password);
			if (ret == 0) {
				for (i = 0; i <= jks.getEntries_Count() - 1; i++) {
					if (!jks.getIsPrivateKey(i)) {
						add(jks.getTrustedCertificate(i), true);
					} else if (jks.getPrivateKeyCert_Count(i) > 0) {
						cert = jks.getKeyCertificate(i, 0);
						TSBString.assign(jks.getAlias(i))
								.fpcDeepCopy(alias);
						// Every key is first tried with the store password.
						TSBString.assign(Password).fpcDeepCopy(PrivateKeyPassword);
						boolean bHaveKey = false;
                            
						// ask the callback for another password until the key can be read
						while (true) {
							// Retry loop: a failed read clears the password and asks the callback,
							// which gets the alias and may fill PrivateKeyPassword; true tries
							// again, while false or no handler gives up on the key. The loop
							// repeats as long as the callback keeps returning true.
							keypwd = TSBString.assign(PrivateKeyPassword);

							byte[][] holder = new byte[1][];
							system.fpc_initialize_array_dynarr(holder, 0);
							holder[0] = blob;
							boolean keyRead = jks.getPrivateKey(i, keypwd, holder);
							blob = holder[0];
							if (keyRead) {
								bHaveKey = true;
								break;
							}

							// Clearing first means a callback that returns true without setting a
							// password retries with an empty string.
							TSBString.assign("").fpcDeepCopy(PrivateKeyPassword);

							if (PasswordCallbackCopy.method.code != null) {
								if (PasswordCallbackCopy.invoke(TSBString
												.assign(alias), PrivateKeyPassword)) {
									continue;
								}
							}

							bHaveKey = false;
							break;
						}

						if (bHaveKey) {
							try {
								// Attach failures go through the default exception handler; if it
								// does not rethrow, the certificate is still added, without its
								// key, and the result becomes false.
								cert.loadKeyFromBuffer(blob);
							} catch (java.lang.Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e; 
								result = false;
							}

						}
						else {
							result = false;
						}

						// The key certificate is added whether or not it received its key.
						add(cert, true);
						// Index 0 is skipped because that certificate was added above with the
						// key.
						for (int ind = 1; ind <= jks.getPrivateKeyCert_Count(i) - 1; ind++)
							add(jks.getKeyCertificate(i, ind), true);
					}
				}
			} else {
				result = false;
			}
        } finally {
            Object[] holder = new Object[]{jks};
            SBUtils.freeAndNil(holder);
            jks = (TElJKS) (holder[0]);
        }

        return result;
    }

    
    /**
     * Builds a JKS image from every stored certificate: one without a private key becomes a
     * trusted entry, one with a key becomes a key entry protected by Password with the certificate
     * attached. Aliases come from getSubsequentAlias with a counter starting at 1. An empty lpBuf,
     * or a stated size below the image size, returns false and writes the needed size into
     * lpdwBytes.
     */
    public final boolean saveToBufferJKSEx (byte[] lpBuf, String Password, TSBInteger lpdwBytes, TElJKSAliasNeededEvent AliasNeededCallback) {
        SBCustomCertStorageNestedVars192 state = new SBCustomCertStorageNestedVars192();
        boolean result = false; 
        int i = 0;
        byte[] blob = new byte[0];
        TElJKSAliasNeededEvent AliasNeededCallbackCopy = new TElJKSAliasNeededEvent();
        AliasNeededCallback.fpcDeepCopy(AliasNeededCallbackCopy);
        state.outerCurrAliasIndex = 0;
        AliasNeededCallbackCopy.fpcDeepCopy(state.OnAliasNeeded);
        // The counter starts at 1, so generated aliases are "alias1", "alias2" and so on in
        // storage order.
        state.CurrAliasIndex = 1;
        TElJKS jks = new TElJKS();
        int kid = 0;

        try {
            for (i = 0; i <= getCount() - 1; i++) {
                if (!getCertificate(i).getPrivateKeyExists()) {
                    kid = jks.addTrustedCertificate(getCertificate(i));
                    // The add methods return a 1-based count, so kid - 1 is the index of the new
                    // entry.
                    jks.setAlias(kid - 1, getSubsequentAlias(state, getCertificate(i)));
                } else {
                    blob = new byte[0];

					byte[][] holder = new byte[1][];
					system.fpc_initialize_array_dynarr(holder, 0);
					holder[0] = blob;
					// The key is exported unencrypted into blob and then protected by Password
					// inside the JKS entry.
					getCertificate(i).saveKeyToBuffer(holder);
					blob = holder[0];
					kid = jks.addPrivateKey(Password, blob);
                    jks.addKeyCertificate(kid - 1, getCertificate(i));
                    jks.setAlias(kid - 1, getSubsequentAlias(state, getCertificate(i)));
                }
            }

            // The needed size is computed after all entries, and their aliases, are added, so
            // alias lengths affect it.
            if ((lpBuf != null ? lpBuf.length : 0) == 0 || TSBInteger.lower(lpdwBytes, jks.getSaveBufferSize())) {
                result = false;
                TSBInteger.assign(jks.getSaveBufferSize()).fpcDeepCopy(lpdwBytes);
            } else {
				byte[][] holder = new byte[1][];
				system.fpc_initialize_array_dynarr(holder, 0);
				holder[0] = lpBuf;
				// Success depends only on the JKS writer returning 0; lpdwBytes is not updated on
				// this path.
				if (jks.saveToBuffer(holder, TSBInteger.assign(lpdwBytes),
						new int[] { 0 }, Password) == 0) {
					result = true;
				}
            }
        } finally {
            Object[] holder = new Object[]{jks};
            SBUtils.freeAndNil(holder);
            jks = (TElJKS) (holder[0]);
        }

        return result;
    }

    
    /**
     * Each certificate gets one alias. A handler that returns true supplies it through packCopy;
     * otherwise "alias" plus the counter is appended to whatever the handler left, which is empty
     * when no handler ran. The counter advances on every call, so the third certificate defaults
     * to "alias3" even if the handler named the first two.
     */
    public static final String getSubsequentAlias (SBCustomCertStorageNestedVars192 st, TElX509Certificate cert) {
        String result = "";
        TSBString packCopy = new TSBString();
        boolean eventFired = false; 
        if (st.OnAliasNeeded.method.code != null) {
            eventFired = st.OnAliasNeeded.invoke(cert, packCopy);
            result = TSBString.assign(packCopy);
        }

        if (!eventFired) {
            String[] holder = new String[1];
			system.fpc_initialize_array_unicodestring(holder, 0);
			holder[0] = result;
			system.fpc_unicodestr_concat(holder, "alias", SBStrUtils
					.intToStr(st.CurrAliasIndex));
			result = holder[0];
        }

        st.CurrAliasIndex++;
        return result;
    }

    
    /**
     * Same as saveToBufferJKSEx with a fresh event, so aliases fall back to "alias" plus the
     * counter.
     */
    public final boolean saveToBufferJKS (byte[] lpBuf, String Password, TSBInteger lpdwBytes) {
        TElJKSAliasNeededEvent AliasNeededCallback = new TElJKSAliasNeededEvent();
        return saveToBufferJKSEx(lpBuf, Password, lpdwBytes, AliasNeededCallback);
    }

    
    /**
     * Converts a Java X509Certificate, with its key when one is given. A non-zero conversion code
     * with a key, or an exception the handler does not rethrow, rejects the object; it is then
     * passed through freeAndNil and the emptied slot is returned, which loadFromStreamBKS tests
     * for null.
     */
    protected final TElX509Certificate toSBBCertificate (X509Certificate cert, PrivateKey privateKey) throws CertificateEncodingException {

        boolean PrivateKeyAttached = privateKey != null;
        boolean addCert = true;
        TElX509Certificate result = new TElX509Certificate();
        try {
            if (PrivateKeyAttached) {
                addCert = result.fromX509Certificate(cert, privateKey) == 0;
            } else {
                // Without a key the conversion result is not checked, so only an exception rejects
                // the certificate.
                result.fromX509Certificate(cert);
            }
        } catch (java.lang.Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e; 
            addCert = false;
        }

        if (!addCert) {
            Object[] holder = new Object[]{result};
            SBUtils.freeAndNil(holder);
            result = (TElX509Certificate) (holder[0]);
        }

        return result;
    }

    
    public final boolean loadFromBufferBKS (byte[] lpBuf, String Password) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // Converts the library byte array to a Java byte array and reuses the stream loader.
        return loadFromStreamBKS(new ByteArrayInputStream(SBUtils.byteArrayToJByteArray(lpBuf)), Password);
    }

    
    public final boolean loadFromStreamBKS (InputStream lpStream, String Password) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        TElX509Certificate r1;
        boolean result = true;
        try {
            String entryAlias = null; 
            Enumeration<String> keyStoreEnum;
            // Uses the platform KeyStore API with type "BKS", so a provider for that type must be
            // registered; otherwise the exception reaches the outer handler and the method returns
            // false if it is not rethrown.
            KeyStore store = KeyStore.getInstance("BKS");

            // The password is also used, right below, to recover each entry's key; a null Password
            // fails here in toCharArray and is handled by the outer catch.
            store.load(lpStream, Password.toCharArray());
            keyStoreEnum = store.aliases();

            while (keyStoreEnum.hasMoreElements()) {
                entryAlias = keyStoreEnum.nextElement();
                // Every alias is read as a certificate; for a certificate-only entry getKey
                // returns null, so the certificate is converted without a key.
                X509Certificate tempCert = (X509Certificate) store.getCertificate(entryAlias);
                // Keys are requested with the store password.
                PrivateKey key = (PrivateKey) store.getKey(entryAlias, Password.toCharArray());
                try {
                    // A failing entry is handled per alias, so one bad entry does not stop the
                    // others.
                    r1 = toSBBCertificate(tempCert, key);
                    if (r1 != null) {
                        add(r1, true);
                    }
                }
                catch (java.lang.Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e; 
                    // skip this entry and continue with the next one
                }
            }
        } catch (java.lang.Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) throw e; 
            // Certificates added before a failure stay in the storage even though false is
            // returned.
            result = false;
        }

        return result;
    }

    
    public final int loadFromStreamPKCS7 (InputStream lpStream, int Size) {
        int result = 0;

        // The InputStream overloads read through streamToBuffer with the given size and leave
        // parsing and return codes to the buffer loaders.
        byte[] buf = SBUtils.streamToBuffer(lpStream, Size);
        result = loadFromBufferPKCS7(buf);
        return result;
    }

    
    public final boolean saveToStreamPKCS7 (OutputStream lpStream) {
        TSBInteger sz = new TSBInteger();
        byte[] temp = new byte[0];
        boolean r;

        TSBInteger.assign(0).fpcDeepCopy(sz);
        temp = new byte[0];
        // Same two-call pattern as the TElStream overload.
        saveToBufferPKCS7(temp, sz);
        temp = new byte[TSBInteger.assign(sz)];
        r = saveToBufferPKCS7(temp, sz);
        if (r) {
        	try {
        		lpStream.write(SBUtils.byteArrayToJByteArray(temp), 0, TSBInteger.assign(sz));
        	} catch (IOException e) {
        		// rethrow lets the IOException leave this method, which does not declare it.
        		throw rethrow(e);
        	}
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    public final int loadFromStreamPEM (InputStream lpStream, String Password, int SizeHint) {
        int result = 0;

        // Same as the other InputStream loaders; the strict and relaxed PEM rules apply unchanged.
        byte[] buf = SBUtils.streamToBuffer(lpStream, SizeHint);
        result = loadFromBufferPEM(buf, Password);
        return result;
    }

    
    public final boolean saveToStreamPEM (OutputStream lpStream, String Password) {
        // Same default algorithm and mode as the buffer overload.
        return saveToStreamPEM(lpStream, Password, 28675, TSBSymmetricCryptoMode.cmCBC);
    }

    
    public final boolean saveToStreamPEM (OutputStream lpStream, String Password, int EncryptionAlgorithm, TSBSymmetricCryptoMode Mode) {
        TSBInteger sz = new TSBInteger();
        byte[] temp = new byte[0]; 
        boolean r = false;

        TSBInteger.assign(0).fpcDeepCopy(sz);
        temp = new byte[0];
        // Size query, then the real save; the write uses the Java byte array converted from the
        // filled buffer.
        saveToBufferPEM(temp, sz, Password, EncryptionAlgorithm, Mode);
        temp = new byte[TSBInteger.assign(sz)];
        r = saveToBufferPEM(temp, sz, Password, EncryptionAlgorithm, Mode);
        if (r) {
        	try {
        		lpStream.write(SBUtils.byteArrayToJByteArray(temp), 0, TSBInteger.assign(sz));
        	} catch (IOException e) {
        		throw rethrow(e);
        	}
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    public final boolean loadFromStreamJKS (InputStream lpStream, String Password, int Size, TElJKSPasswordEvent PasswordCallback) {
        TElJKSPasswordEvent PasswordCallbackCopy = new TElJKSPasswordEvent();
        PasswordCallback.fpcDeepCopy(PasswordCallbackCopy);

        // The deep copy of the callback goes to the buffer loader, so the caller's event object is
        // never invoked.
        byte[] buf = SBUtils.streamToBuffer(lpStream, Size);
        boolean result = loadFromBufferJKS(buf, Password, PasswordCallbackCopy);
        return result;
    }

    
    public final boolean saveToStreamJKS (OutputStream lpStream, String Password) throws IOException {
        TElJKSAliasNeededEvent AliasNeededCallback = new TElJKSAliasNeededEvent();
        return saveToStreamJKSEx(lpStream, Password, AliasNeededCallback);
    }

    
    public final boolean saveToStreamJKSEx (OutputStream lpStream, String Password, TElJKSAliasNeededEvent AliasNeededCallback) throws IOException {
        TSBInteger Size = new TSBInteger();
        TElJKSAliasNeededEvent AliasNeededCallbackCopy = new TElJKSAliasNeededEvent();
        AliasNeededCallback.fpcDeepCopy(AliasNeededCallbackCopy);
        // the size query uses placeholder aliases of maximum length
        AliasNeededCallback = new TElJKSAliasNeededEvent(this, "aliasNeededInt", new Class[] {TElX509Certificate.class, TSBString.class});

        byte[] temp = new byte[0];
        boolean result;
        TSBInteger.assign(0).fpcDeepCopy(Size);
        temp = new byte[0];
        saveToBufferJKSEx(temp, Password, Size, AliasNeededCallback);
        temp = new byte[TSBInteger.assign(Size)];
        result = saveToBufferJKSEx(temp, Password, Size, AliasNeededCallbackCopy);
        if (result) {
        	// IOException from the write propagates, since this overload declares it.
        	lpStream.write(SBUtils.byteArrayToJByteArray(temp), 0, TSBInteger.assign(Size));
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return result;
    }

    
    public final int loadFromStreamPFX (InputStream lpStream, String Password, int SizeHint) {
        int result = 0;

        // Read errors follow streamToBuffer; the PFX return code comes from the buffer loader.
        byte[] buf = SBUtils.streamToBuffer(lpStream, SizeHint);
        result = loadFromBufferPFX(buf, Password);
        return result;
    }

    
    public final int saveToStreamPFX (OutputStream lpStream, String Password) {
        // Same fixed algorithm identifiers as the TElStream overload.
        return saveToStreamPFX(lpStream, Password, 29187, 29189);
    }

    
    public final int saveToStreamPFX (OutputStream lpStream, String Password, int EncAlgorithm, int MacAlgorithm) {
        TSBInteger sz = new TSBInteger();
        byte[] temp = new byte[0];
        int r; 
        TSBInteger.assign(0).fpcDeepCopy(sz);
        temp = new byte[0];
        saveToBufferPFX(temp, sz, Password, EncAlgorithm, MacAlgorithm);
        temp = new byte[TSBInteger.assign(sz)];
        // Success is the code 0, as in the other PFX savers, and nothing is written otherwise.
        r = saveToBufferPFX(temp, sz, Password, EncAlgorithm, MacAlgorithm);
        if (r == 0) {
        	try {
        		lpStream.write(SBUtils.byteArrayToJByteArray(temp), 0, TSBInteger.assign(sz));
        	} catch (IOException e) {
        		throw rethrow(e);
        	}
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    public final boolean loadFromStreamPkiPath (InputStream lpStream, int SizeHint) {
        // The result is the buffer loader's; an empty stream gives whatever it returns for an
        // empty array.
        byte[] buf = SBUtils.streamToBuffer(lpStream, SizeHint);
        boolean mResult = loadFromBufferPkiPath(buf);
        return mResult;
    }

    
    public final boolean saveToStreamPkiPath (OutputStream lpStream) throws IOException {
        TSBInteger sz = new TSBInteger();
        byte[] temp = new byte[0];
        boolean r;

        TSBInteger.assign(0).fpcDeepCopy(sz);
        temp = new byte[0];
        // Size query, then a save at offset 0; the stream gets exactly the reported number of
        // bytes.
        saveToBufferPkiPath(temp, 0, sz);
        temp = new byte[TSBInteger.assign(sz)];
        r = saveToBufferPkiPath(temp, 0, sz);
        if (r) {
        	lpStream.write(SBUtils.byteArrayToJByteArray(temp), 0, TSBInteger.assign(sz));
        }

		byte[][] holder = new byte[1][];
		system.fpc_initialize_array_dynarr(holder, 0);
		holder[0] = temp;
        SBUtils.releaseArray(holder);
        temp = holder[0];
        return r;
    }

    
    protected final void buildAllChains() {
        boolean[] Visited = new boolean[0];
        int idx;

        FSharedResource.waitToRead();
        try {
            // A new array's elements already start false; the loop below sets them to false once
            // more.
            Visited = new boolean[getCount()];
            for (idx = 0; idx <= getCount() - 1; idx++) {
                Visited[idx] = false;
            }

            // certificates that issue another certificate are not chain ends
            for (idx = 0; idx <= getCount() - 1; idx++) {
                int pidx;
				// A certificate that another stored certificate names as its issuer is marked;
				// self-signed certificates find no issuer, so they mark nothing.
				pidx = getIssuerCertificate(getCertificate(idx));
                if (pidx >= 0) {
                    Visited[pidx] = true;
                }
            }

            FChains = new int[0];
            for (idx = 0; idx <= getCount() - 1; idx++) {
                if (!Visited[idx]) {
                    {
                        int length = FChains != null ? FChains.length : 0;
                        // The array grows by one per chain end, keeping earlier entries.
                        FChains = (int[]) system.fpc_setlength_dynarr_generic(FChains, new int[length + 1], false, true);
                        FChains[length] = idx;
                    }
                }
            }

            // Clearing the flag here means later calls reuse FChains until clear sets the flag
            // again.
            FRebuildChains = false;
        } finally {
            FSharedResource.done();
        }
    }

    
    public final int getChainCount() {
        // Building on demand means the cache is only rebuilt while FRebuildChains is true, not on
        // every call.
        if (FRebuildChains) {
            buildAllChains();
        }

        return FChains != null ? FChains.length : 0;
    }

    
    public final int getChain (int Index) {
        if (FRebuildChains) {
            buildAllChains();
        }

        // An index outside FChains returns -1, never an exception.
        if (Index < 0 || (FChains != null ? FChains.length : 0) <= Index) {
            return -1;
        } else {
            return FChains[Index];
        }

    }

    
    public final int findFirst (TElCertificateLookup Lookup) {
        // Resetting the lookup's last index makes the search start from the first certificate.
        Lookup.FLastIndex = -1;
        return findNext(Lookup);
    }

    
    public final int findNext (TElCertificateLookup Lookup) {
        // The lookup keeps its own position, so repeated findNext calls go on from the last match.
        return Lookup.findNext(this);
    }

    
    /**
     * Starts a chain with the given certificate and walks upward: each step looks up a stored
     * certificate whose subject equals the current issuer name and appends it. UsedCerts stops the
     * walk on any repeat, so a self-signed top, which finds itself, ends it. Example: leaf L,
     * intermediate I, root R give the chain L, I, R. When several certificates share a subject,
     * findFirst picks the lowest index.
     */
    public final TElX509CertificateChain buildChain (TElX509Certificate RootCert) {
        TElX509CertificateChain Chain = new TElX509CertificateChain(null);
        TElCertificateLookup Lookup;
        int tidx; 
        TElX509Certificate IssuerCert;
        TElX509Certificate CurrentCert;
        ArrayList UsedCerts;

        if (RootCert != null) {
            UsedCerts = new ArrayList();
            try {
                addToChain(Chain, RootCert);
                UsedCerts.add_2(RootCert);
                CurrentCert = RootCert;
                Lookup = new TElCertificateLookup(null);
                try {
                    Lookup.getSubjectRDN().assign(CurrentCert.getIssuerRDN());
                    // Criteria 2 and options 3 set what the lookup compares; the subject name is
                    // the only value set before each search.
                    Lookup.setCriteria(2);
                    Lookup.setOptions((short) 3);
                    tidx = findFirst(Lookup);
                    while (tidx != -1) {
                        IssuerCert = getCertificate(tidx);
                        // Identity comparison: a certificate already in the chain ends the walk,
                        // which also prevents loops between cross-issued certificates.
                        if (!(UsedCerts.indexOf(IssuerCert) >= 0)) {
                            // Skips appending when the lookup returned the current certificate
                            // itself, then continues from it.
                            if (CurrentCert != IssuerCert) {
                                addToChain(Chain, IssuerCert);
                                UsedCerts.add_2(IssuerCert);
                            }

                            Lookup.getSubjectRDN().assign(IssuerCert.getIssuerRDN());
                            tidx = findFirst(Lookup);
                            CurrentCert = IssuerCert;
                        } else {
                            break;
                        }

                    }
                } finally {
                    Object[] holder = new Object[]{Lookup};
                    SBUtils.freeAndNil(holder);
                    Lookup = (TElCertificateLookup) (holder[0]);
                }
            } finally {
                Object[] holder = new Object[]{UsedCerts};
                SBUtils.freeAndNil(holder);
                UsedCerts = (ArrayList) (holder[0]);
            }
        }

        return Chain;
    }

    
    public final TElX509CertificateChain buildChain (int RootCertIndex) {
        // The index is a chain number from getChain, turned into that chain-end certificate before
        // the walk; an index past the last chain returns null.
        if (getChainCount() - 1 >= RootCertIndex) {
            return buildChain(getCertificate(getChain(RootCertIndex)));
        } else {
            return null;
        }

    }

    
    public final TElX509CertificateChain buildChain (TElX509Certificate RootCert, boolean cloneCertificates) {
        TElX509CertificateChain Chain = new TElX509CertificateChain(null);
        TElCertificateLookup Lookup;
        int tidx; 
        TElX509Certificate IssuerCert;
        TElX509Certificate CurrentCert;
        ArrayList UsedCerts;

        // The clone flag is set before any certificate is added, so it applies to the whole chain.
        Chain.setCloneCertificates(cloneCertificates);
        if (RootCert != null) {
            UsedCerts = new ArrayList();
            try {
                addToChain(Chain, RootCert);
                UsedCerts.add_2(RootCert);
                CurrentCert = RootCert;
                Lookup = new TElCertificateLookup(null);
                try {
                    Lookup.getSubjectRDN().assign(CurrentCert.getIssuerRDN());
                    Lookup.setCriteria(2);
                    Lookup.setOptions((short) 3);
                    tidx = findFirst(Lookup);
                    while (tidx != -1) {
                        IssuerCert = getCertificate(tidx);
                        if (!(UsedCerts.indexOf(IssuerCert) >= 0)) {
                            if (CurrentCert != IssuerCert) {
                                addToChain(Chain, IssuerCert);
                                UsedCerts.add_2(IssuerCert);
                            }

                            Lookup.getSubjectRDN().assign(IssuerCert.getIssuerRDN());
                            tidx = findFirst(Lookup);
                            CurrentCert = IssuerCert;
                        } else {
                            break;
                        }

                    }
                } finally {
                    Object[] holder = new Object[]{Lookup};
                    SBUtils.freeAndNil(holder);
                    Lookup = (TElCertificateLookup) (holder[0]);
                }
            } finally {
                Object[] holder = new Object[]{UsedCerts};
                SBUtils.freeAndNil(holder);
                UsedCerts = (ArrayList) (holder[0]);
            }
        }

        return Chain;
    }

    
    public final TElX509CertificateChain buildChain (int RootCertIndex, boolean cloneCertificates) {
        // Same mapping from chain number to chain-end certificate as the single-argument overload.
        if (getChainCount() - 1 >= RootCertIndex) {
            return buildChain(getCertificate(getChain(RootCertIndex)), cloneCertificates);
        } else {
            return null;
        }

    }

    
    public void importFrom (TElX509CertificateChain Chain) {
        // Calls the two-argument form with SkipRoot true.
        importFrom(Chain, true);
    }

    
    public void importFrom (TElX509CertificateChain Chain, boolean SkipRoot) {
        int idx;
        int startidx;
		// With SkipRoot true copying starts at index 0; with false it starts at index 1.
		startidx = !SkipRoot ? 1 : 0;

		for (idx = startidx; idx <= Chain.getCount() - 1; idx++) {
			// Certificates that contains already finds are not added again.
			if (!contains(Chain.getCertificate(idx))) {
				add(Chain.getCertificate(idx), true);
			}
		}
    }

    
    public final void beginRead() {
        // Must be paired with endRead; holding it keeps indexes stable while a caller walks
        // getCertificate.
        FSharedResource.waitToRead();
    }

    
    public final boolean contains(TElX509Certificate Cert) {
		 int idx;
        boolean result = false;

		// The SHA-1 lookup narrows the search to the first stored certificate with the same hash,
		// which equals then confirms.
		TMessageDigest160 thatHash = Cert.getHashSHA1();
		idx = findByHashSHA1(thatHash);

		if (idx == -1) {
			result = false;
		} else {
			// Only the first hash match is compared, so a second stored copy with the same hash is
			// never checked.
			result = Cert.equals(getCertificate(idx));
		}

        return result;
    }

    
    public final void endRead() {
        FSharedResource.done();
    }

    
    /**
     * Both constructors leave setup to the field initializers: options 3, a new guard, and chains
     * marked for rebuild.
     */
    public TElCustomCertStorage (TSBBaseObject c) {
    }

    public TElCustomCertStorage() {
    }

    
    public TElAbstractCRL getCRL() {
        return FCRL;
    }

    
    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    
    public short getOptions() {
        return FOptions;
    }

    
    public final void setCRL(TElAbstractCRL Value) {
        // Only the reference is stored; the storage does not take ownership, and Destroy drops it
        // without freeing.
        if (FCRL != Value) {
            FCRL = Value;
        }
    }

    
    public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        if (FCryptoProviderManager != Value) {
            FCryptoProviderManager = Value;
        }
    }

    
    public void  setOptions(short Value) {
        // Bit 1 controls parameter comparison in issuer matching and bit 2 relaxed PEM loading;
        // other bits are stored unchanged.
        FOptions = Value;
    }

    /**
     * Every call in this class passes true for the duplicate flag.
     */
    public abstract void add(TElX509Certificate value, boolean duplicate);
    
    public TElX509Certificate getCertificate(int index) {
    	return null;
    }
    
    public int getCount() {
    	return 0;
    }
    
	public abstract void remove(int index);

	/**
	 * Issuer search without the signature check or the self-signed retry.
	 */
	public int getIssuerCertificate(TElX509Certificate lpCertificate) {
			return getIssuerCertificate(lpCertificate, false);
	}

	/**
	 * Returns the lowest index of a stored issuer that is not the certificate itself, or -1.
	 * Self-signed certificates are skipped, except when CheckBackward is on and their
	 * self-signature fails; CheckBackward also requires the candidate to verify the signature.
	 */
	public final int getIssuerCertificate(TElX509Certificate lpCertificate,
			boolean CheckBackward) {
		int result = -1;

		// A null certificate returns -1 without scanning.
		if ((lpCertificate != null)
				&& (!lpCertificate.getSelfSigned() || (CheckBackward && !lpCertificate
						.validate()))) {
			int i;
			for (i = 0; i <= getCount() - 1; i++) {
				TElX509Certificate TempCert = getCertificate(i);
				short opt = (short) (getOptions() & 1);
				boolean compareParams = opt == 1;

				if (SBCustomCertStorage.isIssuerCertificate(lpCertificate,
						TempCert, compareParams)) {
					// Excludes the certificate itself, so a stored copy of a certificate is never
					// reported as its own issuer.
					if (!lpCertificate.sameCertificate(TempCert)) {
						if (!CheckBackward
								|| lpCertificate.validateWithCA(TempCert)) {
							result = i;
							break;
						}
					}
				}

			}
		}

		return result;
	}

    
    /**
     * Collects issuers without the signature check.
     */
    public void  getIssuerCertificates(TElX509Certificate lpCertificate, ArrayList certificates, boolean duplicate) {
            getIssuerCertificates(lpCertificate, certificates, duplicate, false);
    }

    
    /**
     * Like getIssuerCertificate but gathers every match into certificates instead of stopping at
     * the first. With duplicate true, a candidate already in the list by sameCertificate is
     * skipped; with false it is appended again. A null list throws EElCertStorageError.
     */
    public final void getIssuerCertificates(TElX509Certificate lpCertificate, ArrayList certificates,
                                             boolean duplicate, boolean CheckBackward) {
                int i;
                boolean Found;
                TElX509Certificate TempCert;

                if (certificates == null ) {
                    throw new EElCertStorageError("Invalid parameter");
                }

                if ( lpCertificate != null &&
                     (!lpCertificate.getSelfSigned() || (CheckBackward && !lpCertificate.validate())) ) {
                    for (i = 0; i <= (getCount() - 1); i++) {
                        TempCert = getCertificate(i);
                        short opt = (short) (getOptions() & 1);
                        boolean compareParams = opt == 1;

                        if ( SBCustomCertStorage.isIssuerCertificate(lpCertificate, TempCert, compareParams) &&
                             !lpCertificate.sameCertificate(TempCert) )  {
                            if (duplicate) {
                                Found = false;
                                for (int j = 0; j < certificates.getCount(); j++) {
                                    if (((TElX509Certificate) certificates.getItem(j)).sameCertificate(TempCert)) {
                                        Found = true;
                                        break;
                                    }
                                }

                                if (Found )
                                    continue;

                            }

                            // With CheckBackward, only candidates that verify the certificate's
                            // signature are collected.
                            if ( !CheckBackward || lpCertificate.validateWithCA(TempCert) ) {
                                certificates.add_2(TempCert);
                            }
                        }

                    }
                }

            }

	/**
	 * Accepts the signed data as Unicode Base64, plain Base64, PEM with the certificate header and
	 * footer lines, or raw DER, tested in that order, and normalises it into temp before parsing.
	 * A parsed message must have content type ordinal 1, or EElCertStorageError is thrown. Its
	 * certificates are added under the write lock, and the parse code is returned.
	 */
	public final int loadFromBufferPKCS7(byte[] lpBuf) {
        int sz;
        int i; 
        int result;
        TElPKCS7Message msg;
        byte[] temp = new byte[0];

        sz = (lpBuf != null ? lpBuf.length : 0) ;
        // temp is sized to the input, which is at least as long as any Base64 decoding of it.
        temp = new byte[sz]; 

        if (SBPEM.isBase64UnicodeSequence(lpBuf, 0,  (lpBuf != null ? lpBuf.length : 0))) {
        	byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = temp;
			// The size is passed in a fresh one-slot array that is not read back, so temp keeps
			// its full allocated length.
			SBEncoding.base64UnicodeDecode(lpBuf, holder, new int[]{sz});
			temp = holder[0];
        } else if (SBPEM.isBase64Sequence(lpBuf, 0,  (lpBuf != null ? lpBuf.length : 0))) {
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = temp;
			SBEncoding.base64Decode(lpBuf, holder, new int[]{sz});
			temp = holder[0];
        } else if (SBPEM.isPEMSequence(lpBuf)) {
            SBBufferUtils.sbMove(lpBuf, 0, temp, 0, sz);
            int beginLen = SBUtils.constLength(SBPEM.PEM_BEGIN_CERTIFICATE_LINE);
            int endLen = SBUtils.constLength(SBPEM.PEM_END_CERTIFICATE_LINE);
            // Removes the header and footer by their constant lengths, so the PEM text is taken to
            // start with the begin line and end with the end line, with nothing around them.
            byte[] lpBuf_pvt = SBStrUtils.sbCopy(temp, beginLen, sz - SBUtils.constLength(SBPEM.PEM_BEGIN_CERTIFICATE_LINE) - endLen);
            
			byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = temp;
			SBEncoding.base64Decode(lpBuf_pvt, holder, new int[]{sz});
		    temp = holder[0];
                } else {
                    // Anything else is taken as binary and copied unchanged.
                    SBBufferUtils.sbMove(lpBuf, 0, temp, 0, sz);
                }
        
        try {
            msg = new TElPKCS7Message();
            try {
                result = msg.loadFromBuffer(temp);
                if (result == 0) {
                    if (msg.getContentType().fpcOrdinal() != 1) {
                        throw new EElCertStorageError("No signed data found");
                    }

                    // Adds happen under the write lock, so readers using beginRead do not see a
                    // half-filled list.
                    FSharedResource.waitToWrite();
                    try {
                        for (i = 0; i <= msg.getSignedData().getCertificates().getCount() - 1; i++) {
                            add(msg.getSignedData().getCertificates().getCertificate(i), true);
                        }
                    }
                    finally {
                        FSharedResource.done();
                    }
                }
            }
            finally {
                {
                    Object[] holder = new Object[]{msg};
                    SBUtils.freeAndNil(holder);
                    msg = (TElPKCS7Message) (holder[0]);
                }
            }
        } finally {
        	byte[][] holder = new byte[1][];
			system.fpc_initialize_array_dynarr(holder, 0);
			holder[0] = temp;
            SBUtils.releaseArray(holder);
            temp = holder[0];
        }

        return result;
    }

    
    public final boolean saveToBufferPKCS7(byte[] lpBuf, TSBInteger lpdwBufSize) {
        // The read lock is taken before the message is built and released in the finally, after
        // export and save.
        FSharedResource.waitToRead();
        TElPKCS7Message msg = new TElPKCS7Message();
        // Writes a SignedData message with version 1 that carries only certificates, via exportTo.
        msg.setContentType(TSBPKCS7ContentType.ctSignedData);
        try {
            msg.getSignedData().setVersion(1);
            exportTo(msg.getSignedData().getCertificates());
            // Size rules come from the message's saveToBuffer, which lets the stream savers use an
            // empty array and a zero size for the size query.
            return msg.saveToBuffer(lpBuf, lpdwBufSize);
        } finally {
            FSharedResource.done();
            {
                Object[] holder = new Object[]{msg};
                SBUtils.freeAndNil(holder);
                msg = (TElPKCS7Message) (holder[0]);
            }
        }
    }

    
    /**
     * Alias handler for the JKS size pass: gives every entry a 64-character alias and returns
     * true, so getSubsequentAlias appends nothing and the computed size allows aliases up to that
     * length.
     */
    protected final boolean aliasNeededInt(TElX509Certificate cert, TSBString entryAlias) {
        boolean result = true;
        String[] holder = new String[1];
		system.fpc_initialize_array_unicodestring(holder, 0);
		holder[0] = "";
        system.fpc_unicodestr_setlength(holder, 64);
        entryAlias.value = holder[0];
        return result;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is inferred as RuntimeException at call sites, callers can write throw
        // rethrow(e) for an IOException without declaring it.
        throw (T) thrown;
    }

}
