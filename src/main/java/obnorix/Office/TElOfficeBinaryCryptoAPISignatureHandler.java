/*
 * Produces and checks a signature over a binary compound-file document. The storage tree is walked
 * and its entries are fed into a hash in a fixed, sorted order. That digest is hashed again
 * together with the signing time, and the result is RSA PKCS#1 signed or verified with an X.509
 * certificate's key. sign() signs locally, or, after an initiateAsyncSign overload switches on
 * request mode, builds a signing request and leaves completeAsyncSign to store the returned
 * signature. validate() recomputes the same digest, and the certificate-info methods move the
 * signature, certificate and times to and from a record.
 */
package obnorix.Office;

import java.util.Collections;
import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCDefaultRequestFactory;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;

/**
 * The fields at the end of the class hold the signing state; reset() restores them, and sign()
 * sets FCalculated once a signature or a request exists.
 */
public class TElOfficeBinaryCryptoAPISignatureHandler  extends TElOfficeBinaryCustomSignatureHandler
{
    static  {
        // Runs the typed-constant initializer, which is empty for this class.
        fpc_init_typed_consts_helper();
    }

    /**
     * Wraps a method looked up by name on an object or class; invoke() calls it and casts the
     * result to this handler type.
     */
    private static final class CreateMethodProcVar extends FpcBaseProcVarType
    {
		public CreateMethodProcVar() { }
		public CreateMethodProcVar(Object obj, String methodName, Class[] param) { super(obj, methodName, param); }
		public CreateMethodProcVar(TMethod method) { super(method); }
		public final TElOfficeBinaryCryptoAPISignatureHandler invoke() { return (TElOfficeBinaryCryptoAPISignatureHandler)invokeObjectFunc(new Object[0]);}
    }    


    /**
     * Signs first when nothing is calculated yet, so the record gets a signature and times; the
     * certificate bytes are cloned, so the record has its own copy of them.
     */
    @Override
    protected TElOfficeCertificateInfo createCertificateInfo()
    {
        TElOfficeCertificateInfo result = null;
        if ( ! getIsCalculated()  )
            sign();

        result = new TElOfficeCertificateInfo();
        result.setExpireTime(FExpireTime);
        result.setSignTime(FSignTime);
        // This hash algorithm ID is the same one loadFromCertificateInfo insists on, so a record
        // built here loads back without the hash-algorithm error.
        result.setAlgIDHash(32771);
        result.setEncodedCertificate(SBBufferUtils.cloneArray(FCertificate.getCertificateBinary()));
        result.setSignature(FSignature);
        result.setSerialNumber(FCertificate.getSerialNumber());
        // The signer and issuer names that follow take only the common name, from a deep copy of
        // each certificate name.
        result.setIssuerBlob(FCertificate.writeIssuer());
        { TName tmpVar = new TName(); FCertificate.getSubjectName().fpcDeepCopy(tmpVar); result.setSignerName(tmpVar.CommonName); };
        { TName tmpVar = new TName(); FCertificate.getIssuerName().fpcDeepCopy(tmpVar); result.setIssuerName(tmpVar.CommonName); };
        return result;
    }

    public TElOfficeBinaryCryptoAPISignatureHandler(TSBBaseObject owner)
    {
        super(owner);
    }

    /**
     * Used by create__fpcvirtualclassmethod__.
     */
    public TElOfficeBinaryCryptoAPISignatureHandler()
    {
    }

    /**
     * reset() frees the certificate and clears the request state before the signature buffer is
     * released and the superclass is destroyed.
     */
    @Override
    public  void Destroy() 
    {
        reset();
        {
            byte[][] tmpObject = new byte[][] {FSignature};
            SBUtils.releaseArray(tmpObject);
            FSignature = tmpObject[0];
        }
        super.Destroy();
    }

    /**
     * Times are kept as file-time longs, so they can be stored in the record and hashed as 8
     * bytes; the getters convert them back to Date.
     */
    public final Date getExpireTime() /* property ExpireTime */
    {
        return SBDateUtils.fileTimeToDateTime(FExpireTime);
    }

    public final Date getSignTime() /* property SignTime */
    {
        return SBDateUtils.fileTimeToDateTime(FSignTime);
    }

    /**
     * Hashes one storage recursively: first its CLSID, then each non-excluded stream (name, then
     * content) in printable-name order, then each non-excluded child storage (name, then its whole
     * subtree). sign() and internalValidate() both start it at the root, so any change to the
     * order or to the exclusions changes every digest and breaks existing signatures.
     */
    protected final void generateSignatureHash(TElCompoundFileStorageEntry entry, TElHashFunction hash)
    {
        int i = 0;
        ArrayList storages = new ArrayList();
        ArrayList streams = new ArrayList();
        byte[] Buffer = new byte[0];
        try 
        {
            // Only direct children are visited here; deeper levels are reached through the
            // recursive call made for each storage.
            for ( TElCompoundFileCustomEntry curr = entry.getFirstChild(); curr != null; curr = entry.getNextEntry(curr) ) {
                if ( ! ( curr instanceof TElCompoundFileStorageEntry )  ) {
                    boolean b = false;
                    // Exclusions apply only to children of the root, so an entry with an excluded
                    // name deeper in the tree is still hashed. Only the first two names of each
                    // exclusion table are compared.
                    if ( FStorage.getRootEntry() == curr.getParent()  )
                        for ( i = 0; i <= 1; i++ )
                            if ( SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES[i], curr.getName()) == 0 ) {
                                b = true;
                                break;
                            }

                    if ( ! b  )
                        streams.add_2(curr);
                }
                else {
                    boolean b = false;
                    if ( FStorage.getRootEntry() == curr.getParent()  )
                        for ( i = 0; i <= 1; i++ )
                            if ( SBCompoundFile.compareDirectoryEntryNames(SBOfficeSecurity.EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES[i], curr.getName()) == 0 ) {
                                b = true;
                                break;
                            }

                    if ( ! b  )
                        storages.add_2(curr);
                }

            }
            // Sorting both lists makes the digest independent of directory order, so signing and
            // validation feed identical bytes.
            Collections.sort(streams, new TEntriesSortByPrintableName());
            Collections.sort(storages, new TEntriesSortByPrintableName());
            // The storage's CLSID goes in first, as the bytes returned by guidToByteArray.
            Buffer = SBUtils.guidToByteArray(entry.getCLSID());
            hash.update(Buffer, 0, (Buffer != null ? Buffer.length : 0));
            for ( i = 0; i <= (streams.getCount() - 1); i++ )
            {
                TElCompoundFileStreamEntry stream = (TElCompoundFileStreamEntry)(streams.getItem(i));
                // Each stream's name is hashed as UTF-16LE bytes before its content.
                Buffer = SBUtils.getBytesUTF16LEStr(stream.getName());
                hash.update(Buffer, 0, (Buffer != null ? Buffer.length : 0));
                // The Workbook stream directly under the root is not hashed whole; it is passed to
                // updateDigestForWorkbookStream instead.
                if ( ( FStorage.getRootEntry() == stream.getParent()  ) && (system.fpc_unicodestr_compare_equal(stream.getName(), "Workbook") == 0) )
                {
                    TElCompoundFileVirtualStream vstream = stream.getStream();
                    try 
                    {
                        // Rewinds so the digest starts at the first byte; closing in finally
                        // releases the stream even when hashing throws.
                        vstream.setPosition(0L);
                        SBOfficeSecurity.updateDigestForWorkbookStream(vstream, hash);
                    }
                    finally
                    {
                        vstream.close();
                    }
                }
                else
                {
                    // At the root, Current User's content is skipped when the root also holds the
                    // document stream named in the check. Its name has already been hashed above,
                    // so only the content is left out.
                    if ( ( FStorage.getRootEntry() == stream.getParent()  ) && (system.fpc_unicodestr_compare_equal(stream.getName(), "Current User") == 0) && FStorage.getRootEntry().streamExists("PowerPoint Document") ) 
                        continue;
                    TElCompoundFileVirtualStream vstream = stream.getStream();
                    try 
                    {
                        vstream.setPosition(0L);
                        hash.updateStream(vstream, 0L);
                    }
                    finally
                    {
                        vstream.close();
                    }
                }
            }
            // Storages come after all streams of the same level, each preceded by its UTF-16LE
            // name.
            for ( i = 0; i <= (storages.getCount() - 1); i++ )
            {
                TElCompoundFileStorageEntry storage = (TElCompoundFileStorageEntry)(storages.getItem(i));
                Buffer = SBUtils.getBytesUTF16LEStr(storage.getName());
                hash.update(Buffer, 0, (Buffer != null ? Buffer.length : 0));
                // The child's subtree is hashed right after its name, so the nesting of entries is
                // reflected in the byte sequence.
                generateSignatureHash(storage, hash);
            }
        }
        finally
        {
            {
                // The lists and the last buffer are freed even when hashing throws.
                Object[] tmpObject = new Object[] {streams};
                SBUtils.freeAndNil(tmpObject);
                streams = (ArrayList) tmpObject[0];
            }
            {
                Object[] tmpObject = new Object[] {storages};
                SBUtils.freeAndNil(tmpObject);
                storages = (ArrayList) tmpObject[0];
            }
            {
                byte[][] tmpObject = new byte[][] {Buffer};
                SBUtils.releaseArray(tmpObject);
                Buffer = tmpObject[0];
            }
        }
    }

    /**
     * Rebuilds the two-stage digest exactly as sign() does: the content digest, then that digest
     * plus the 8-byte sign time. It then verifies FSignature against this result with the given
     * certificate's key. Because FSignTime is part of the input, a record whose sign time was
     * altered fails verification.
     */
    protected final TSBOfficeBinarySignatureValidationStatus internalValidate(TElX509Certificate certificate)
    {
        TSBOfficeBinarySignatureValidationStatus result;
        byte[] Buffer2 = new byte[0];
        byte[] Buffer = new byte[0];
        result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
        TSBPublicKeyVerificationResult res = TSBPublicKeyVerificationResult.pkvrSuccess;
        // Uses the same hash algorithm ID as sign(); a different one would make every signature
        // from sign() fail here.
        TElHashFunction hash = new TElHashFunction(28930, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
        TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto(2, FCryptoProviderManager, null);
        try 
        {
            generateSignatureHash(FStorage.getRootEntry(), hash);
            Buffer2 = hash.finish();
            // finish then reset lets the same hash object compute the outer digest over the inner
            // one.
            hash.reset();
            hash.update(Buffer2, 0, (Buffer2 != null ? Buffer2.length : 0));
            // the signing time is hashed as an 8-byte value after the content digest
            Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[8], false, true);
            {
                byte[][] tmpObject = new byte[][] {Buffer};
                // FSignTime is written into the 8 bytes at offset 0 by the same helper sign()
                // uses, so both sides hash an identical byte order.
                SBOfficeBinaryCore.int64ToBuffer(tmpObject, 0, FSignTime);
                Buffer = tmpObject[0];
            }
            hash.update(Buffer, 0, (Buffer != null ? Buffer.length : 0));
            Buffer2 = hash.finish();
            crypto.setKeyMaterial(certificate.getKeyMaterial());
            crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
            crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
            // These settings mirror sign() one for one; changing any of them on only one side
            // would make valid signatures fail.
            crypto.setInputIsHash(true);
            crypto.setHashAlgorithm(28930);
            crypto.setUseAlgorithmPrefix(true);
            crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
            res = crypto.verifyDetached(Buffer2, 0, (Buffer2 != null ? Buffer2.length : 0), FSignature, 0, (FSignature != null ? FSignature.length : 0));
            // Verification result ordinal 0 maps to valid and ordinal 2 to no certificate; every
            // other outcome reports an invalid signature.
            switch ((res).fpcOrdinal())
            {
                case 0 : 
                    result = TSBOfficeBinarySignatureValidationStatus.bsvsValid;
                    break;
                case 2 : 
                    result = TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate;
                    break;
                default: 
                    result = TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
                    break;
            }
            // Returning inside try still runs the finally block, so the crypto object, the hash
            // and both buffers are freed on every path.
            return result;
        }
        finally
        {
            {
                Object[] tmpObject = new Object[] {crypto};
                SBUtils.freeAndNil(tmpObject);
                crypto = (TElRSAPublicKeyCrypto) tmpObject[0];
            }
            {
                Object[] tmpObject = new Object[] {hash};
                SBUtils.freeAndNil(tmpObject);
                hash = (TElHashFunction) tmpObject[0];
            }
            {
                byte[][] tmpObject = new byte[][] {Buffer};
                SBUtils.releaseArray(tmpObject);
                Buffer = tmpObject[0];
            }
            {
                byte[][] tmpObject = new byte[][] {Buffer2};
                SBUtils.releaseArray(tmpObject);
                Buffer2 = tmpObject[0];
            }
        }
    }

    /**
     * Switches sign() into request mode. The parameters and a copy of the initial data are kept,
     * and an earlier state is dropped, so endAsyncOperation returns only what this sign() call
     * produced.
     */
    final void beginAsyncOperation(TElDCParameters data, byte[] initialData)
    {
        FAsyncMode = true;
        FAsyncPars = data;
        FAsyncState = null;
        FAsyncData = SBBufferUtils.cloneArray(initialData);
    }

    /**
     * Clears the parameters and leaves request mode, so a later sign() on the same handler
     * signs locally.
     */
    final TElDCAsyncState endAsyncOperation()
    {
        TElDCAsyncState result = null;
        FAsyncMode = false;
        FAsyncPars = null;
        // The state is returned but not cleared, so it stays in FAsyncState until reset().
        result = FAsyncState;
        return result;
    }

    /**
     * Runs sign() in request mode and returns the state it built. endAsyncOperation runs in
     * finally, so request mode is left even when sign() throws; the exception then propagates and
     * no state is returned.
     */
    public final TElDCAsyncState initiateAsyncSign()
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, SBUtils.emptyArray());
        try 
        {
            sign();
        }
        finally
        {
            result = endAsyncOperation();
        }
        return result;
    }

    /**
     * Same as above, but sign(certificate) first installs the handler's own clone of the
     * certificate.
     */
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, SBUtils.emptyArray());
        try 
        {
            sign(certificate);
        }
        finally
        {
            result = endAsyncOperation();
        }
        return result;
    }

    /**
     * Pars are forwarded to the request factory as the request parameters.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters Pars)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(Pars, SBUtils.emptyArray());
        try 
        {
            sign();
        }
        finally
        {
            result = endAsyncOperation();
        }
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElDCParameters Pars, TElX509Certificate certificate)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(Pars, SBUtils.emptyArray());
        try 
        {
            sign(certificate);
        }
        finally
        {
            result = endAsyncOperation();
        }
        return result;
    }

    /**
     * toBeSigned is copied into FAsyncData and handed to the request factory alongside the digest;
     * the digest itself still comes from the document storage.
     */
    public final TElDCAsyncState initiateAsyncSign(byte[] toBeSigned)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, toBeSigned);
        try 
        {
            sign();
        }
        finally
        {
            result = endAsyncOperation();
        }
        return result;
    }

    /**
     * Combines a certificate clone with the extra request data.
     */
    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, byte[] toBeSigned)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, toBeSigned);
        try 
        {
            sign(certificate);
        }
        finally
        {
            result = endAsyncOperation();
        }
        return result;
    }

    /**
     * Combines request parameters with the extra request data.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters pars, byte[] toBeSigned)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(pars, toBeSigned);
        try 
        {
            sign();
        }
        finally
        {
            result = endAsyncOperation();
        }
        return result;
    }

    /**
     * Passes all three inputs: parameters, certificate clone and extra request data.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters Pars, TElX509Certificate certificate, byte[] toBeSigned)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(Pars, toBeSigned);
        try 
        {
            sign(certificate);
        }
        finally
        {
            result = endAsyncOperation();
        }
        return result;
    }

    /**
     * Takes the signature from the operation-response message in the returned state. sign()
     * already set FCalculated, so only FSignature changes here. A state without such a message is
     * rejected.
     */
    @Override
    public  void completeAsyncSign(TElDCAsyncState state)
    {
        TElDCBaseMessage message = state.findMessageByType(TElDCOperationResponseMessage.class);
        if ( message == null  )
            throw new EElOfficeSecurityError(733512, "Bad asynchronous operation state");
        FSignature = ((TElDCOperationResponseMessage)message).getOperationResult();
    }

    /**
     * Accepts only the exact URN compared here, and only the document format whose ordinal is 1.
     */
    @Override
    protected boolean isSignatureTypeSupported(String id, TSBOfficeDocumentFormat format)
    {
        boolean result = false;
        result = (format.fpcOrdinal() == 1) && (system.fpc_unicodestr_compare_equal(id, "urn:schemas-eldos-com:signatures") == 0);
        return result;
    }

    /**
     * A certificate is parsed only when encoded bytes are present; otherwise FCertificate keeps
     * its current value. The times are copied before the hash-algorithm check, so a rejected
     * record still leaves its times in the handler.
     */
    @Override
    protected void loadFromCertificateInfo(TElOfficeCertificateInfo info, TElCompoundFileStreamEntry output)
    {
        super.loadFromCertificateInfo(info, output);
        if ( (info.getEncodedCertificate() != null ? info.getEncodedCertificate().length : 0) > 0  )
        {
            FCertificate = new TElX509Certificate(null);
            FCertificate.loadFromBuffer(info.getEncodedCertificate(), 0, (info.getEncodedCertificate() != null ? info.getEncodedCertificate().length : 0));
        }
        FExpireTime = info.getExpireTime();
        FSignTime = info.getSignTime();
        if ( info.getAlgIDHash() !=  32771 ) 
            throw new EElOfficeSecurityError(733448, "Invalid hash algorithm");
        FSignature = info.getSignature();
    }

    @Override
    public  void reset() 
    {
        super.reset();
        {
            Object[] tmpObject = new Object[] {FCertificate};
            SBUtils.freeAndNil(tmpObject);
            FCertificate = (TElX509Certificate) tmpObject[0];
        }
        // Both times get the same converted OADate(0) value that the field initializer uses.
        // FSignerCertificate and FCertStorage are left untouched.
        FSignTime = FExpireTime = SBDateUtils.dateTimeToFileTime(SBDateUtils.dateTimeFromOADate(0));
        FSignature = new byte[0];
        FAsyncMode = false;
        FAsyncState = null;
        FAsyncPars = null;
        FAsyncData = SBUtils.emptyArray();
    }

    /**
     * ExpireTime is not part of the digest, but it is still frozen once the signature is
     * calculated.
     */
    public final void setExpireTime(Date value) /* property ExpireTime */
    {
        if ( getIsCalculated()  )
            throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
        FExpireTime = SBDateUtils.dateTimeToFileTime(value);
    }

    /**
     * Sign time must be set before signing, because it is hashed into the signature.
     */
    public final void setSignTime(Date value) /* property SignTime */
    {
        if ( getIsCalculated()  )
            throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
        FSignTime = SBDateUtils.dateTimeToFileTime(value);
    }

    /**
     * Keeps a clone that the handler owns and frees the previous one; passing the object already
     * held changes nothing.
     */
    public final void setCertificate(TElX509Certificate value) /* property Certificate */
    {
        if ( FCertificate != value  ) 
        {
            {
                Object[] tmpObject = new Object[] {FCertificate};
                SBUtils.freeAndNil(tmpObject);
                FCertificate = (TElX509Certificate) tmpObject[0];
            }
            FCertificate = new TElX509Certificate(null);
            value.clone(FCertificate, true);
        }
    }

    /**
     * Computes the same two-stage digest that internalValidate checks. Outside request mode it
     * signs the digest with the certificate's key. In request mode it builds a signing request
     * instead and leaves the signature empty for completeAsyncSign.
     */
    public final void sign()
    {
        TElHashFunction hash = null;
        byte[] Buffer = new byte[0];
        byte[] Buffer2 = new byte[0];
        byte[] SigBuffer = new byte[0];
        TSBString stateID = new TSBString();
        // A non-empty signature makes sign() return at once, so a signature that was loaded or
        // completed earlier is never recomputed.
        if ( (FSignature != null ? FSignature.length : 0) != 0  )
            return;
        if ( FStorage == null  )
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        if ( getIsCalculated()  )
            throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
        if ( (FCertificate == null) || ( (FCertificate.getPublicKeyAlgorithm() !=  0 ) && (FCertificate.getPublicKeyAlgorithm() !=  12 ) && (FCertificate.getPublicKeyAlgorithm() ==  11) )
         )
            throw new EElOfficeSecurityError(733471, "No certificate");
        // Documents with this root stream are refused, and so are shared workbooks on the next
        // check.
        if ( FStorage.getRootEntry().streamExists("\tDRMContent")  )
            throw new EElOfficeSecurityError(733474, "Cannot sign protected document");
        if ( SBOffice.isSharedWorkbook(FStorage) )
            throw new EElOfficeSecurityError(733208, "Cannot sign shared workbook");
        try 
        {
            // A sign time still equal to the empty date-time is replaced by the current UTC time
            // before hashing. setSignTime succeeds here because FCalculated is not yet set.
            if ( SBDateUtils.dateTimeEquals(getSignTime(), SBDateUtils.emptyDateTime()) )
                setSignTime(SBDateUtils.utcNow());
            hash = new TElHashFunction(28930, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
            try 
            {
                generateSignatureHash(FStorage.getRootEntry(), hash);
                Buffer2 = hash.finish();
                hash.reset();
                hash.update(Buffer2, 0, (Buffer2 != null ? Buffer2.length : 0));
                // the signing time is hashed as an 8-byte value after the content digest
                Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[8], false, true);
                {
                    byte[][] tmpObject = new byte[][] {Buffer};
                    SBOfficeBinaryCore.int64ToBuffer(tmpObject, 0, FSignTime);
                    Buffer = tmpObject[0];
                }
                hash.update(Buffer, 0, (Buffer != null ? Buffer.length : 0));
                Buffer2 = hash.finish();
            }
            finally
            {
                Object[] tmpObject = new Object[] {hash};
                SBUtils.freeAndNil(tmpObject);
                hash = (TElHashFunction) tmpObject[0];
            }
            // FAsyncMode is true only inside an initiateAsyncSign call.
            if ( ! FAsyncMode  ) 
            {
                TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), FCryptoProviderManager, null);
                try 
                {
                    crypto.setKeyMaterial(FCertificate.getKeyMaterial());
                    crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
                    crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
                    crypto.setInputIsHash(true);
                    crypto.setHashAlgorithm(28930);
                    crypto.setUseAlgorithmPrefix(true);
                    crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    // the first call only reports the required signature size
                    int i = crypto.signDetached(Buffer2, 0, (Buffer2 != null ? Buffer2.length : 0), SigBuffer, 0, 0);
                    // The buffer is sized to the length reported by the first call, then trimmed
                    // to the length the second call returns.
                    SigBuffer = (byte[]) system.fpc_setlength_dynarr_generic(SigBuffer, new byte[i], false, true);
                    i = crypto.signDetached(Buffer2, 0, (Buffer2 != null ? Buffer2.length : 0), SigBuffer, 0, i);
                    SigBuffer = (byte[]) system.fpc_setlength_dynarr_generic(SigBuffer, new byte[i], false, true);
                    FSignature = SigBuffer;
                }
                finally
                {
                    Object[] tmpObject = new Object[] {crypto};
                    SBUtils.freeAndNil(tmpObject);
                    crypto = (TElRSAPublicKeyCrypto) tmpObject[0];
                }
            }
            else
            {
                TElDCDefaultRequestFactory requestFactory = SBDCDef.defaultDCRequestFactory();
                // The request carries the final digest and the same hash algorithm ID as local
                // signing; stateID is not read afterwards.
                FAsyncState = requestFactory.createPKCS1SignRequest("MainOperation", Buffer2, 28930, false, FAsyncData, FAsyncPars, stateID);
                // The signature stays empty in request mode until completeAsyncSign fills it from
                // the response.
                FSignature = SBUtils.emptyArray();
            }
            // Marked calculated in both modes, which blocks the setters and a second sign() until
            // reset().
            FCalculated = true;
        }
        finally
        {
            {
                // The buffers are released whether signing succeeded or threw.
                byte[][] tmpObject = new byte[][] {Buffer2};
                SBUtils.releaseArray(tmpObject);
                Buffer2 = tmpObject[0];
            }
            {
                byte[][] tmpObject = new byte[][] {SigBuffer};
                SBUtils.releaseArray(tmpObject);
                SigBuffer = tmpObject[0];
            }
            {
                byte[][] tmpObject = new byte[][] {Buffer};
                SBUtils.releaseArray(tmpObject);
                Buffer = tmpObject[0];
            }
        }
    }

    /**
     * Repeats sign()'s first checks before replacing the certificate, so a handler that is already
     * signed or calculated keeps its current certificate.
     */
    public final void sign(TElX509Certificate certificate)
    {
        if ( (FSignature != null ? FSignature.length : 0) != 0  )
            return;
        if ( FStorage == null  )
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        if ( getIsCalculated()  )
            throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");
        {
            Object[] tmpObject = new Object[] {FCertificate};
            SBUtils.freeAndNil(tmpObject);
            FCertificate = (TElX509Certificate) tmpObject[0];
        }
        FCertificate = new TElX509Certificate(null);
        certificate.clone(FCertificate, true);
        sign();
    }

    /**
     * Requires a license package check, an attached storage and a calculated signature. It tries
     * the attached certificate first. On status ordinal 3, it tries each other certificate in
     * FCertStorage, in index order, until one gives a different status.
     */
    public final TSBOfficeBinarySignatureValidationStatus validate()
    {
        TSBOfficeBinarySignatureValidationStatus result = TSBOfficeBinarySignatureValidationStatus.bsvsUnknown;
		SBUtils.checkLicenseKey();
        if ( (SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(21)) )
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        if ( FStorage == null  )
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
        if ( ! getIsCalculated()  )
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
        // An empty signature, for example in request mode before completeAsyncSign, reports
        // invalid without hashing anything.
        if ( (FSignature != null ? FSignature.length : 0) == 0  )
            return TSBOfficeBinarySignatureValidationStatus.bsvsInvalidSignature;
        if ( FCertificate == null  )
            return TSBOfficeBinarySignatureValidationStatus.bsvsNoCertificate;
        result = internalValidate(FCertificate);
        if ( result.fpcOrdinal() == 3 )
        {
            // the attached certificate did not match; try the ones from the storage
            if ( FCertStorage != null )
                for ( int i = 0; i <= (FCertStorage.getCount() - 1); i++ )
                    if ( FCertStorage.getCertificate(i) != FCertificate  ) 
                    {
                        result = internalValidate(FCertStorage.getCertificate(i));
                        if ( result.fpcOrdinal() != 3 ) 
                        {
                            // FSignerCertificate refers to the storage's own object, not to a
                            // copy.
                            FSignerCertificate = FCertStorage.getCertificate(i);
                            return result;
                        }
                    }
        }
        else
            FSignerCertificate = FCertificate;
        // With no storage, or when every storage certificate also gives ordinal 3, that status is
        // returned and FSignerCertificate is left unchanged.
        return result;
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ on the given class by name and calls it, so the
     * class passed in decides which method builds the handler.
     */
    public static TElOfficeBinaryCryptoAPISignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> cls)
    {
		CreateMethodProcVar initProc = new CreateMethodProcVar();
		new CreateMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(initProc);
		return initProc.invoke();
    }

    /**
     * Ignores cls and builds a plain handler with no owner.
     */
    public static TElOfficeBinaryCryptoAPISignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> cls)
    {
        return new TElOfficeBinaryCryptoAPISignatureHandler();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Held by reference; neither reset() nor Destroy() frees it, and validate() reads fallback
     * certificates from it.
     */
    public TElCustomCertStorage getCertStorage() /* property CertStorage */ {
        return FCertStorage;
    }
    public void setCertStorage(TElCustomCertStorage value) /* property CertStorage */ {
        FCertStorage = value;
    }

    public TElX509Certificate getCertificate() /* property Certificate */ {
        return FCertificate;
    }

    public TElCustomCertStorage getIntermediateCertificatesStorage() /* property IntermediateCertificatesStorage */ {
        return FIntermediateCertificatesStorage;
    }

    @Override
    public String getName() /* property Name */ {
        // A fixed display name that is independent of the handler's state.
        return "Binary CryptoAPI Digital Signature";
    }

    /**
     * Set only by validate(); reset() does not clear it.
     */
    public TElX509Certificate getSignerCertificate() /* property SignerCertificate */ {
        return FSignerCertificate;
    }

    TElCustomCertStorage FCertStorage;
    /**
     * Stored as a file-time value; the Date setters convert into it.
     */
    long FExpireTime;
    /**
     * Both times start from the same converted OADate(0) value that reset() restores, and sign()
     * treats it as the empty date-time.
     */
    long FSignTime = FExpireTime = SBDateUtils.dateTimeToFileTime(SBDateUtils.dateTimeFromOADate(0));
    TElX509Certificate FCertificate = null;
    TElX509Certificate FSignerCertificate = null;
    /**
     * Empty means not yet signed; sign() treats a non-empty value as already done.
     */
    byte[] FSignature = new byte[0];
    /**
     * True only between beginAsyncOperation and endAsyncOperation.
     */
    boolean FAsyncMode = false;
    TElDCAsyncState FAsyncState = null;
    TElDCParameters FAsyncPars = null;
    /**
     * Extra data for the signing request, copied in beginAsyncOperation and cleared by reset().
     */
    byte[] FAsyncData = SBUtils.emptyArray();
}
