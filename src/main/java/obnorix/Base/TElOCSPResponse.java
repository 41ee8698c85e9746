/*
 * Parses a DER-encoded OCSP response, either the full OCSPResponse wrapper or a bare
 * BasicOCSPResponse, and checks its signature. load clears earlier state, keeps the raw bytes in
 * FData and the basic structure in FDataBasic, stores the signed ResponseData encoding in FTBS,
 * the signature in FSig and the algorithm in FSigAlg and FSigAlgOID, and fills FResponses and
 * FCertificates. validate uses those fields and a signer certificate, found through
 * isSignerCertificate and getSignerCertificate, which may in turn call the OnCertificateNeeded
 * handler. The save methods write FData or FDataBasic back out, using a two-call pattern where the
 * first call reports the size needed.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOCSPResponse extends org.freepascal.rtl.TObject 
{

    /**
     * Handler that getSignerCertificate calls only when no embedded certificate matches the
     * responder ID; the getter and setter deep-copy it in and out.
     */
    TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
    
    /**
     * Certificates embedded in the response's optional certs field, filled by load and scanned by
     * getSignerCertificate as signer candidates.
     */
    TElMemoryCertStorage FCertificates = new TElMemoryCertStorage(null);
    
    /**
     * Identifies the signer by a key hash or by a name; load sets one of the two and clears the
     * other, and isSignerCertificate checks the hash first.
     */
    TElOCSPResponderID FResponderID = new TElOCSPResponderID();
    
    /**
     * Single responses owned by this object; clear frees each entry before emptying the list.
     */
    ArrayList/*<TElOCSPSingleResponse>*/ FResponses = new ArrayList/*<TElOCSPSingleResponse>*/();
    
    Date FProducedAt;
    
    /**
     * Numeric algorithm derived from FSigAlgOID in load; validate derives the hash algorithm from
     * it.
     */
    int /*SBConstants.ALGORITHM_ID*/ FSigAlg;
    
    /**
     * Set to the same value as FSigAlg in load and exposed through getSignatureAlgorithm.
     */
    int FSignatureAlgorithm;
    
    /**
     * Raw OID bytes from the signatureAlgorithm field; validate passes them to the crypto factory
     * to pick a verifier.
     */
    byte[] FSigAlgOID;
    
    /**
     * DER encoding of the ResponseData element, which is exactly the byte range the signature
     * covers.
     */
    byte FTBS [];
    
    /**
     * Content of the signature BIT STRING, checked against FTBS in validate.
     */
    byte FSig [];
    
    /**
     * BasicOCSPResponse DER: the unwrapped OCTET STRING content for a full response, or a copy of
     * FData when the input was already a bare basic response.
     */
    byte FDataBasic [];
    
    /**
     * Input bytes as loaded, trimmed to the length of the first top-level ASN.1 element.
     */
    byte FData [];

// to make sure, the response certificate is indeed the signer's one, use this function
// calling getSignerCertificate(), and then isSignerCertificate() is *not* the way to go,
// as getSignerCertificate() *may* fire an event asking for a certificate even if there's 
// a certificate in storage that matches the responder ID, but the certificate's key doesn't
// match its hash, i.e. the certificate is compromised.
    public final boolean isSignerCertificate(TElX509Certificate certificate)
    {
        // Tries the key-hash form of the responder ID first and falls back to name comparison.
        boolean Result;
        
        // Receives the SHA-1 digest of the certificate's public key blob.
        TMessageDigest160 digest = new TMessageDigest160();
        byte temp_buf [] = new byte [0];

        Result = false;
        // Only a stored hash of exactly 20 bytes, the SHA-1 digest size, selects the key-hash
        // check; a hash of any other length, including none, falls through to the name comparison.
        if (((FResponderID.FSHA1KeyHash != null) ? FResponderID.FSHA1KeyHash.length : 0) == 20)
        {
            // Shared in/out size cell for both getPublicKeyBlob calls.
            int [] i = new int [] { 0 } ;
            {
                byte[][] b = new byte [1][];
                b[0] = temp_buf;
                // The first call receives an empty buffer, so i[0] gets the blob size; the array
                // is then resized to that size before the second call fills it.
                certificate.getPublicKeyBlob(b, i);
                temp_buf = b[0];
            }
            temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[i[0]], false, true);
            {
                byte[][] b = new byte [1][];
                b[0] = temp_buf;
                certificate.getPublicKeyBlob(b, i);
                temp_buf = b[0];
            }
            // The array is trimmed to the size the second call reported, so the hash covers only
            // the key blob bytes.
            temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[i[0]], false, true);
            SBSHA.hashSHA1(temp_buf, i[0]).fpcDeepCopy(digest);
            // The 20-byte digest is compared over the full stored hash length, which the guard
            // above fixes at 20.
            Result = SBBufferUtils.compareMem(SBBufferUtils.digestToByteArray160(digest), 0, FResponderID.FSHA1KeyHash, 0, ((FResponderID.FSHA1KeyHash != null) ? FResponderID.FSHA1KeyHash.length : 0));
        }
        else
        {
            // Name form: the certificate matches when its subject RDN equals the responder name.
            Result = SBRDN.compareRDN(FResponderID.getName(), certificate.getSubjectRDN());
        }
        ;
        return Result;
    }
    
    public final void clear()
    {
        TElOCSPSingleResponse FResponse;
        
        

        // Each single response is freed first, because the list only drops its references when
        // cleared below.
        int /*Integer*/ last = FResponses.getCount() - 1;
        int /*Integer*/ first = 0;
        if (last >= first)
        {
            int /*Integer*/ i = first - 1;
            do
            {
                ++i;
                FResponse = ((TElOCSPSingleResponse) ((FResponses.getItem(i))));
                {
                    Object[] o = new Object[] { FResponse };
                    SBUtils.freeAndNil(o);
                    FResponse = (TElOCSPSingleResponse) o[0];
                }
            }
            while(!(last <= i));
        };
        // FData and FDataBasic are not reset here; load overwrites them right after calling clear.
        FResponses.clear();
        FCertificates.clear();
        // Reset to the same value given to FSigAlg below.
        FSignatureAlgorithm = 32767;
        FResponderID.clear();
        // producedAt reverts to the library's empty date until the next load.
        FProducedAt = SBDateUtils.emptyDateTime();
        FTBS = SBUtils.emptyArray();
        FSig = SBUtils.emptyArray();
        FSigAlg = 32767;
    }

// returns the signer certificate from the internal storage; if none matches, asks the
// CertificateNeeded event for it (if assigned). Returns null if no certificate is found.
    public final TElX509Certificate getSignerCertificate()
    {
        TElX509Certificate Result;
        
        TElCertificateLookup lookup = null;
        

        // attempt to locate valid certificate in internal storage
        Result = null;
        // Linear scan of the embedded certificates; the first one that passes isSignerCertificate
        // wins.
        int /*Integer*/ last = FCertificates.getCount() - 1;
        int /*Integer*/ first = 0;
        if (last >= first)
        {
            int /*Integer*/ i = first - 1;
            do
            {
                ++i;
                TElX509Certificate candidate = FCertificates.getCertificate(i);
                if (isSignerCertificate(candidate))
                {
                    Result = candidate;
                    break;
                }
            }
            while(!(last <= i));
        }
        // The handler is asked only when the scan found nothing and a handler method is assigned.
        if ((Result == null) && (FOnCertificateNeeded.method.code != null))
        {
            lookup = new TElCertificateLookup(null);
            try
            {
                // Starts with no criteria and then adds one criterion for each part of the
                // responder ID that is present.
                lookup.setCriteria(0);
                lookup.setOptions((short) 2);
                // A key hash of any nonzero length adds the public-key-hash criterion, unlike
                // isSignerCertificate, which requires exactly 20 bytes.
                if ((((FResponderID.FSHA1KeyHash != null) ? FResponderID.FSHA1KeyHash.length : 0)) > 0)
                {
                    lookup.setCriteria(lookup.getCriteria() | 0x800);
                    lookup.setPublicKeyHash(FResponderID.FSHA1KeyHash);
                    lookup.setPublicKeyHashAlgorithm(28929);
                }
                // A non-empty responder name adds the subject RDN criterion; when both parts are
                // set, both criteria are ORed into the mask.
                if (FResponderID.getName().getCount() > 0)
                {
                    lookup.setCriteria(2 | lookup.getCriteria());
                    lookup.getSubjectRDN().assign(FResponderID.getName());
                }
                // The handler's certificate is returned as is, without being passed through
                // isSignerCertificate.
                Result = FOnCertificateNeeded.invoke(this, lookup);
            }
            finally {
                // The lookup object is freed even if the handler throws.
                Object[] o = new Object[] { lookup };
                SBUtils.freeAndNil(o);
                lookup = (TElCertificateLookup) o[0];
            };
        };
        return Result;
    }

// this function is used to validate the signature of the response, but *without* checking
// for status, expiry, etc.
    public final TSBCMSSignatureValidity validate()
    {
        TSBCMSSignatureValidity Result;
        
        Result = TSBCMSSignatureValidity.csvValid;
        // Delegates with no certificate, so the signer comes from getSignerCertificate.
        Result = validate(null);
        return Result;
    }

// if SignerCert is null, will use GetSignerCertificate() to get the responder's cert.
//
// WARNING: This function checks ONLY signature validity. The rest of the checks
// still need to be made by the application itself.
//
    public final TSBCMSSignatureValidity validate(TElX509Certificate SignerCert)
    {
        TSBCMSSignatureValidity Result;
        
        TElPublicKeyCrypto crypto = null;
        

        // Stays at general failure when no verifier exists for FSigAlgOID or the verifier returns
        // an unmapped result.
        Result = TSBCMSSignatureValidity.csvGeneralFailure;
        // A supplied certificate that does not match the responder ID is discarded, and the lookup
        // path is used instead.
        if ((SignerCert != null) && !isSignerCertificate(SignerCert))
        {
            SignerCert = null;
        };
        if (SignerCert == null)
        {
            SignerCert = this.getSignerCertificate();
        };
        if (SignerCert == null)
        {
            // Neither the caller, the embedded certificates nor the handler supplied a signer.
            Result = TSBCMSSignatureValidity.csvSignerNotFound;
            return Result;
        };
        {
            
            TElPublicKeyCryptoFactory Factory;
        	Factory = new TElPublicKeyCryptoFactory(null);
            try
            {
                // The verifier type is chosen from the raw signature algorithm OID taken from the
                // response.
                crypto = Factory.createInstance(FSigAlgOID);
                if (crypto != null)
                {
                    try
                    {
                        crypto.setKeyMaterial(SignerCert.getKeyMaterial());
                        // FTBS is passed unhashed, so the verifier hashes it with the algorithm
                        // derived from FSigAlg.
                        crypto.setInputIsHash(false);
                        crypto.setHashAlgorithm(SBConstants.getHashAlgorithmBySigAlgorithm(FSigAlg));
                        // RSA verifiers are told to use the algorithm prefix when checking the
                        // signature.
                        if (crypto instanceof TElRSAPublicKeyCrypto)
                        {
                            ((TElRSAPublicKeyCrypto) crypto).setUseAlgorithmPrefix(true);
                        };
                        {
                            // The signed bytes are FTBS in full and the signature is FSig in full;
                            // a null array is passed with length 0.
                            byte[] b = FTBS;
                            int s = ((b != null) ? b.length : 0);
                            byte[] b2 = FSig;
                            int s2 = ((b2 != null) ? b2.length : 0);
                            // Maps the verify result by ordinal: 0 valid, 1 invalid, 2 signer not
                            // found, 3 general failure; any other ordinal keeps the initial
                            // general failure.
                            switch (crypto.verifyDetached(b, 0, s, b2, 0, s2).fpcOrdinal() - 0)
                            {
                                case 0:
                                    Result = TSBCMSSignatureValidity.csvValid;
                                    break;
                                case 1:
                                    Result = TSBCMSSignatureValidity.csvInvalid;
                                    break;
                                case 2:
                                    Result = TSBCMSSignatureValidity.csvSignerNotFound;
                                    break;
                                case 3:
                                    Result = TSBCMSSignatureValidity.csvGeneralFailure;
                                    break;
                            }
                            ;
                        }
                    }
                    finally {
                        // The verifier is freed even if verification throws; the factory is freed
                        // in the outer finally.
                        Object[] o = new Object[] { crypto };
                        SBUtils.freeAndNil(o);
                        crypto = (TElPublicKeyCrypto) o[0];
                    }
                };
            }
            finally {
                Object[] o = new Object[] { Factory };
                SBUtils.freeAndNil(o);
                Factory = (TElPublicKeyCryptoFactory) o[0];
            };
        };
        return Result;
    }

// parses the given buffer as OCSP response.
    public final void load(byte[] Buffer, int offset, int Size)
    {
        // Scratch buffers for re-encoded certificates, the unwrapped basic response and the
        // algorithm identifier parts.
        byte CertBuf[] = new byte [0];
        byte BasicBuf[] = new byte [0];
        byte AlgOID [] = new byte [0];
        byte Params[] = new byte [0];
        
        TElASN1SimpleTag ST = null;
        TElASN1ConstrainedTag Data = null;
        TElASN1ConstrainedTag RespID = null;
        TElASN1ConstrainedTag Singles = null;
        TElASN1ConstrainedTag X509Data = null;
        TElASN1ConstrainedTag X509Single = null;

        // Clearing first stops responses and certificates from an earlier load from piling up.
        this.clear();
        // Copies Size bytes from Buffer at offset into FData before any parsing.
        FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[Size], false, true);
        SBBufferUtils.sbMove(Buffer, offset, FData, 0, ((FData != null) ? FData.length : 0));
        
        TElASN1ConstrainedTag Main;
        Main = TElASN1ConstrainedTag.createInstance();
        try
        {
            // get the outermost tag, which contains the response status
            int AbsSize = Main.loadFromBufferSingle(Buffer, offset, Size);
            // loadFromBufferSingle returns the encoded length of the one top-level element it
            // parsed, or -1 on failure.
            if (AbsSize == -1)
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            // Trims FData to that element, so trailing bytes are dropped; for example, Size 1200
            // with an 1100-byte element leaves FData at 1100 bytes.
            FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[AbsSize], false, true);
            // minimum sequence contains just the status tag
            if ((Main.getCount() != 1) || !Main.getField(0).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            Data = ((TElASN1ConstrainedTag) (Main.getField(0)));
            // try to get the response data
            if (Data.getCount() == 2)
            {
                ST = ((TElASN1SimpleTag) (Data.getField(0)));
                // With empty status content nothing is unwrapped, and Data, still holding two
                // fields, fails the field-count check further down.
                if ((ST != null) && (((ST.getContent() != null) ? ST.getContent().length : 0) != 0))
                {
                    // The second child is the explicit tag that holds the responseBytes SEQUENCE.
                    RespID = ((TElASN1ConstrainedTag) (Data.getField(1)));
                    if ((RespID == null) || (RespID.getCount() < 1))
                    {
                        throw new EElOCSPError("Invalid OCSP response");
                    };
                    Data = ((TElASN1ConstrainedTag) (RespID.getField(0)));
                    if ((Data == null) || (Data.getCount() < 1))
                    {
                        throw new EElOCSPError("Invalid OCSP response");
                    };
                    ST = ((TElASN1SimpleTag) (Data.getField(0)));
                    if ((ST == null) || (((ST.getContent() != null) ? ST.getContent().length : 0) == 0))
                    {
                        throw new EElOCSPError("Invalid OCSP response");
                    };
                    // The responseType OID must equal the basic-response OID; no other response
                    // type is accepted.
                    if (!SBBufferUtils.compareMem(ST.getContent(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE.Data))
                    {
                        throw new EElOCSPError("Invalid OCSP response");
                    };
                    // The OCTET STRING content is the DER of the BasicOCSPResponse.
                    ST = ((TElASN1SimpleTag) (Data.getField(1)));
                    if ((ST == null) || (((ST.getContent() != null) ? ST.getContent().length : 0) == 0))
                    {
                        throw new EElOCSPError("Invalid OCSP response");
                    };
                    {
                        // Copies that content into BasicBuf so it can be parsed after the outer
                        // tree is freed.
                        byte b[] = ST.getContent();
                        int s = ((b != null) ? b.length : 0);
                        BasicBuf = (byte[]) system.fpc_setlength_dynarr_generic(BasicBuf, new byte[s], false, true);
                        b = ST.getContent();
                        s = ((b != null) ? b.length : 0);
                        SBBufferUtils.sbMove(ST.getContent(), 0, BasicBuf, 0, s);
                    }
                    {
                        // Frees the outer tree and parses the inner bytes into a new one; Main is
                        // reassigned so the finally block frees the tree that is current.
                        Object[] o = new Object[] { Main };
                        SBUtils.freeAndNil(o);
                        Main = (TElASN1ConstrainedTag) o[0];
                    }
                    Main = TElASN1ConstrainedTag.createInstance();
                    // Unlike the first parse, here the whole buffer must decode, not just its
                    // first element.
                    if (!Main.loadFromBuffer(BasicBuf, 0, ((BasicBuf != null) ? BasicBuf.length : 0)))
                    {
                        throw new EElOCSPError("Invalid OCSP response");
                    };
                    if ((Main.getCount() != 1) || !Main.getField(0).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
                    {
                        throw new EElOCSPError("Invalid OCSP response");
                    };
                    // FDataBasic holds its own copy of the unwrapped bytes.
                    this.FDataBasic = SBBufferUtils.cloneArray(BasicBuf);
                    Data = ((TElASN1ConstrainedTag) (Main.getField(0)));
                }
            } 
            else
            {
                // Bare input: the basic structure is FData itself, so FDataBasic equals FData byte
                // for byte, which saveFull relies on.
                this.FDataBasic = SBBufferUtils.cloneArray(this.FData);
            };
            // now Data contains the basic OCSP response
            // data must contain at least 3 fields and at most 4 fields
            if ((Data.getCount() < 3) || (Data.getCount() > 4))
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            if (!Data.getField(0).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true) || !Data.getField(1).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true) || !Data.getField(2).checkType(SBASN1Tree.SB_ASN1_BITSTRING, false))
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            {
                int s;
                // The variable named RespID now holds the ResponseData SEQUENCE, and later code
                // indexes into its fields.
                RespID = ((TElASN1ConstrainedTag) (Data.getField(0)));
                {
                    byte[][] b2 = new byte [1][];
                    b2[0] = FTBS;
                    int [] i = new int [] { 0 } ;
                    // First pass with FTBS's current contents reports the encoded size in i[0];
                    // FTBS is resized to it before the second pass writes the bytes.
                    RespID.saveToBuffer(b2, i);
                    FTBS = b2[0];
                    s = i[0];
                }
                FTBS = (byte[]) system.fpc_setlength_dynarr_generic(FTBS, new byte[s], false, true);
                {
                    byte[][] b2 = new byte [1][];
                    b2[0] = FTBS;
                    int [] i = new int [] { ((b2[0] != null) ? b2[0].length : 0) } ;
                    RespID.saveToBuffer(b2, i);
                    FTBS = b2[0];
                    s = i[0];
                }
                // FTBS ends up as exactly the DER of ResponseData, the input that validate
                // verifies.
                FTBS = (byte[]) system.fpc_setlength_dynarr_generic(FTBS, new byte[s], false, true);
            }


            int i = 0;
            if (RespID.getCount() <= 0)
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            // An optional version field, tag 0xA0 ([0] constructed), moves all later fields along
            // by one.
            if (RespID.getField(0).checkType((byte) 160, true))
            {
                i = 1;
            };
            if (RespID.getCount() <= i)
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            // Both parts of the responder ID are reset so that only the form parsed below stays
            // set.
            FResponderID.FName.clear();
            FResponderID.FSHA1KeyHash = SBUtils.emptyArray();
            // Tag 161 ([1]) is byName and tag 162 ([2]) is byKey; any other tag throws.
            if (!RespID.getField(i).checkType((byte) 161, true))
            {
                if (RespID.getField(i).checkType((byte) 162, true))
                {
                    X509Data = ((TElASN1ConstrainedTag) (RespID.getField(i)));
                    // byKey must wrap exactly one OCTET STRING, whose content becomes the key
                    // hash.
                    if ((X509Data.getCount() != 1) || !X509Data.getField(0).checkType(SBASN1Tree.SB_ASN1_OCTETSTRING, false))
                    {
                        throw new EElOCSPError("Invalid OCSP response");
                    };
                    FResponderID.FSHA1KeyHash = ((TElASN1SimpleTag) (X509Data.getField(0))).getContent();
                }
                else
                {
                    throw new EElOCSPError("Invalid OCSP response");
                };
            }
            else
            {
                X509Data = ((TElASN1ConstrainedTag) (RespID.getField(i)));
                // byName must wrap exactly one SEQUENCE, loaded as the responder's distinguished
                // name.
                if ((X509Data.getCount() != 1) || !X509Data.getField(0).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
                {
                    throw new EElOCSPError("Invalid OCSP response");
                };
                FResponderID.FName.loadFromTag(((TElASN1ConstrainedTag) (X509Data.getField(0))), false);
            };
            i++;
            // producedAt must follow
            if (RespID.getCount() <= i)
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            // producedAt must be a GeneralizedTime, converted from its text bytes.
            if (!RespID.getField(i).checkType(SBASN1Tree.SB_ASN1_GENERALIZEDTIME, false))
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            this.FProducedAt = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) (RespID.getField(i))).getContent()));
            i++;
            // responses must follow
            if (RespID.getCount() <= i)
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            // The responses field must be a SEQUENCE of SingleResponse entries.
            if (!RespID.getField(i).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
            {
                throw new EElOCSPError("Invalid OCSP response");
            };
            Singles = ((TElASN1ConstrainedTag) (RespID.getField(i)));
            int /*Integer*/ last = Singles.getCount() - 1;
            int /*Integer*/ first = 0;
            if (last >= first)
            {
                int /*Integer*/ j = first - 1;
                do
                {
                    ++j;
                    // Entries that are not SEQUENCEs are skipped silently instead of failing the
                    // load.
                    if (!Singles.getField(j).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
                    {
                        continue;
                    };
                    // A response that fails to parse is freed and the exception rethrown, ending
                    // the load; responses added before it stay in FResponses until the next clear.
                    TElOCSPSingleResponse r = new TElOCSPSingleResponse();
                    try
                    {
                        r.loadFromTag(((TElASN1ConstrainedTag) (Singles.getField(j))));
                        FResponses.add_2(r);
                    }
                    catch (Throwable e)
                    {
                        Object[] o = new Object[] { r };
                        SBUtils.freeAndNil(o);
                        r = (TElOCSPSingleResponse) o[0];
                        throw e;
                    };
                }
                while(!(last <= j));
            };
            i++;
            // extensions may follow
            if (RespID.getCount() > i)
            {
                if (RespID.getField(i).checkType((byte) 161, true))
                {
                }
            };
            // process main sig alg
            X509Data = ((TElASN1ConstrainedTag) (Data.getField(1)));
            byte[][] b = new byte [1][];
            b[0] = AlgOID;
            byte [][] b2 = new byte [1][];
            b2[0] = Params;
            int AlgorithmResult = SBPKCS7Utils.processAlgorithmIdentifier(X509Data, b, b2, false);
            AlgOID = b[0];
            Params = b2[0];
            // Any nonzero result from processAlgorithmIdentifier rejects the response as an
            // unsupported algorithm.
            if (AlgorithmResult != 0)
            {
                throw new EElOCSPError("Unsupported signature algorithm");
            };
            this.FSigAlg = SBConstants.getAlgorithmByOID(AlgOID, false);
            FSignatureAlgorithm = this.FSigAlg;
            FSigAlgOID = AlgOID;
            // Field 2 was checked above to be a BIT STRING; its content is kept as the signature.
            FSig = ((TElASN1SimpleTag) (Data.getField(2))).getContent();
            i = 3;
            // The optional fourth field, tagged [0], wraps a SEQUENCE of certificates.
            if (Data.getCount() > i)
            {
                if (Data.getField(i).checkType((byte) (160), true))
                {
                    X509Data = ((TElASN1ConstrainedTag) (Data.getField(i)));
                    if ((X509Data.getCount() != 1) || !X509Data.getField(0).checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true))
                    {
                        // A malformed certs wrapper ends the load early with no error; the fields
                        // parsed so far stay set and no certificates are added.
                        return;
                    };
                    X509Single = ((TElASN1ConstrainedTag) (X509Data.getField(0)));
                    int /*Integer*/ lastCert = X509Single.getCount() - 1;
                    int /*Integer*/ firstCert = 0;
                    if (lastCert >= firstCert)
                    {
                        int /*Integer*/ j = firstCert - 1;
                        do
                        {
                            ++j;
                            // Each certificate is re-encoded with the size-query pattern: the
                            // first saveToBuffer reports the size and the buffer is resized before
                            // the second call fills it.
                            int [] certSize = new int [] { 0 };
                            {
                                byte[][] certRef = new byte [1][];
                                certRef[0] = CertBuf;
                            	X509Single.getField(j).saveToBuffer(certRef, certSize);
                                CertBuf = certRef[0];
                                CertBuf = (byte[]) system.fpc_setlength_dynarr_generic(CertBuf, new byte[certSize[0]], false, true);
                            }
                            {
                                byte[][] certRef = new byte [1][];
                                certRef[0] = CertBuf;
                            	X509Single.getField(j).saveToBuffer(certRef, certSize);
                                CertBuf = certRef[0];

                            }
                            TElX509Certificate FC = null;
                            try
                            {
                                FC = new TElX509Certificate(null);
                                try
                                {
                                    // Only certSize[0] bytes are parsed, because CertBuf may keep
                                    // a larger length from an earlier certificate.
                                    FC.loadFromBuffer(CertBuf, 0, certSize[0]);
                                    FCertificates.add(FC, true);
                                }
                                finally {
                                    // The temporary certificate object is freed whether or not
                                    // adding it succeeded.
                                    Object[] o = new Object[] { FC };
                                    SBUtils.freeAndNil(o);
                                    FC = (TElX509Certificate) o[0];
                                }
                            }
                            catch (Exception e)
                            {
                                // A bad certificate is passed to the default handler; it is
                                // rethrown only when the handler returns true, otherwise it is
                                // skipped and the loop goes on.
                                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                {
                                    throw e;
                                }
                            };
                        }
                        while(!(lastCert <= j));
                    };
                }
            }
        }
        finally {
            // Frees whichever tree Main points to at this point, the outer one or the reparsed
            // basic one.
            Object[] o = new Object[] { Main };
            SBUtils.freeAndNil(o);
            Main = (TElASN1ConstrainedTag) o[0];
        };
    }

    /**
     * Wraps the raw response bytes in a [1] constructed tag together with an OID, encodes that and
     * hashes the encoding with the given algorithm.
     */
    public final byte[] getOCSPResponseHash(int Algorithm)
    {
        byte[] Result;
        
        

        Result = new byte[0];

        TSBInteger sz = new TSBInteger();
        byte temp_buf [] = new byte [0];       
        TElASN1ConstrainedTag Tag = new TElASN1ConstrainedTag();
        try
        {
            // 0xA1 is the [1] context-specific constructed tag.
            Tag.setTagId((byte) 0xA1);
            TElASN1SimpleTag StringTag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
            StringTag.setTagId(SBASN1Tree.SB_ASN1_OBJECT);
            StringTag.setContent(TByteArrayConst.assign(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
            StringTag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
            // The second child has no header, so its content, the raw FData, is written into the
            // encoding as is.
            StringTag.setWriteHeader(false);
            // Size query: save with sz set to 0 returns false and puts the FData length into sz;
            // the array is resized, then the second call copies the bytes.
            TSBInteger.assign(0).fpcDeepCopy(sz);
            this.save(temp_buf, 0, sz);
            temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[TSBInteger.assign(sz)], false, true);
            this.save(temp_buf, 0, sz);
            temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[TSBInteger.assign(sz)], false, true);
            StringTag.setContent(temp_buf);
            {
                byte[][] b = new byte [1][];
                b[0] = temp_buf;
                SBUtils.releaseArray(b);
                temp_buf = b[0];
            }
            // The same two-pass pattern measures and then serializes the wrapper tag.
            TSBInteger.assign(0).fpcDeepCopy(sz);
            Tag.saveToBuffer(temp_buf, sz);
            temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[TSBInteger.assign(sz)], false, true);
            Tag.saveToBuffer(temp_buf, sz);
            temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[TSBInteger.assign(sz)], false, true);
            // Only the first sz bytes are hashed, the exact encoded length of the wrapper.
            Result = TElHashFunction.hash(TElHashFunction.class, Algorithm, temp_buf, 0, TSBInteger.assign(sz));
            {
                byte[][] b2 = new byte [1][];
                b2[0] = temp_buf;
                SBUtils.releaseArray(b2);
                temp_buf = b2[0];
            }

        }
        finally {
            Object[] o = new Object[] { Tag };
            SBUtils.freeAndNil(o);
            Tag = (TElASN1ConstrainedTag) o[0];

        };
        return Result;
    }

// saves the raw response data as it was loaded.
    public final byte[] save()
    {
        byte[] Result;
        
        TSBInteger sz = new TSBInteger();
        byte temp_buf [] = new byte [0];

        // With an empty FData, the first call reports size 0 and the result is an empty array.
        Result = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(sz);
        // First call, with size 0, reports the length needed; the second copies FData into the
        // resized array.
        this.save(temp_buf, 0, sz);
        temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[TSBInteger.assign(sz)], false, true);
        this.save(temp_buf, 0, sz);
        Result = temp_buf;
        return Result;
    }

// saves the BasicOCSPResponse structure of the response in DER format.
    public final byte[] saveBasic()
    {
        byte[] Result;
        
        TSBInteger sz = new TSBInteger();
        byte temp_buf [] = new byte [0];

        Result = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(sz);
        // Same two-pass pattern over FDataBasic.
        this.saveBasic(temp_buf, 0, sz);
        temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[TSBInteger.assign(sz)], false, true);
        this.saveBasic(temp_buf, 0, sz);
        Result = temp_buf;
        return Result;
    }

// saves the OCSPResponse structure of the response in DER format
    public final byte[] saveFull()
    {
        byte[] Result;
        
        TSBInteger sz = new TSBInteger();
        byte temp_buf [] = new byte [0];

        Result = new byte[0];
        TSBInteger.assign(0).fpcDeepCopy(sz);
        // First pass reports the space to reserve, the second builds the wrapper; the final resize
        // cuts the array to the length that sz holds after the second pass.
        this.saveFull(temp_buf, 0, sz);
        temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[TSBInteger.assign(sz)], false, true);
        this.saveFull(temp_buf, 0, sz);
        temp_buf = (byte[]) system.fpc_setlength_dynarr_generic(temp_buf, new byte[TSBInteger.assign(sz)], false, true);
        Result = temp_buf;
        return Result;
    }

// saves the raw response data as it was loaded.
    public final boolean save(byte[] Buffer, int offset, TSBInteger Size)
    {
        boolean Result;
        
        Result = false;
        // Too small a Size gets the needed length written back and false returned, with nothing
        // copied; for example, Size 50 with 120 bytes of data sets Size to 120.
        if (TSBInteger.lower(Size, ((FData != null) ? FData.length : 0)))
        {
            TSBInteger.assign(((FData != null) ? FData.length : 0)).fpcDeepCopy(Size);
            return Result;
        };
        // On success Size is set to the exact number of bytes copied, even when the caller passed
        // a larger value.
        TSBInteger.assign(((FData != null) ? FData.length : 0)).fpcDeepCopy(Size);
        SBBufferUtils.sbMove(FData, 0, Buffer, offset, TSBInteger.assign(Size));
        Result = true;
        return Result;
    }

// saves the BasicOCSPResponse structure of the response in DER format.
    public final boolean saveBasic(byte[] Buffer, int offset, TSBInteger Size)
    {
        boolean Result;
        
        Result = false;
        // Same size negotiation as save, but for FDataBasic.
        if (TSBInteger.lower(Size, ((FDataBasic != null) ? FDataBasic.length : 0)))
        {
            TSBInteger.assign(((FDataBasic != null) ? FDataBasic.length : 0)).fpcDeepCopy(Size);
            return Result;
        };
        TSBInteger.assign(((FDataBasic != null) ? FDataBasic.length : 0)).fpcDeepCopy(Size);
        SBBufferUtils.sbMove(FDataBasic, 0, Buffer, offset, TSBInteger.assign(Size));
        Result = true;
        return Result;
    }

// saves the OCSPResponse structure of the response in DER format
    public final boolean saveFull(byte[] Buffer, int offset, TSBInteger Size)
    {
        boolean Result;
        
        Result = false;
        // A basic part no shorter than FData means the input was already a full response, or was
        // bare with FData equal to FDataBasic, so the raw bytes are returned as they are.
        if (((FDataBasic != null) ? FDataBasic.length : 0) >= ((FData != null) ? FData.length : 0))
        {
            Result = save(Buffer, offset, Size);
            return Result;
        };
        // Space is reserved for FDataBasic plus saveFullEnvAddup bytes of wrapper overhead; for
        // example, a 900-byte basic response needs at least 1028 bytes.
        if (TSBInteger.lower(Size, (((FDataBasic != null) ? FDataBasic.length : 0) + saveFullEnvAddup)))
        {
            TSBInteger.assign((((FDataBasic != null) ? FDataBasic.length : 0) + saveFullEnvAddup)).fpcDeepCopy(Size);
            return Result;
        };
        {
            
            TElASN1ConstrainedTag FTag;
        	FTag = new TElASN1ConstrainedTag();
            try
            {
                // Builds SEQUENCE { ENUMERATED 0, [0] { SEQUENCE { basic-response OID, OCTET
                // STRING } } } around the basic response.
                FTag.setTagId(SBASN1Tree.SB_ASN1_SEQUENCE);
                TElASN1SimpleTag OIDTag;
                { OIDTag = ((TElASN1SimpleTag) (FTag.getField(FTag.addField(false)))); };
                OIDTag.setTagId(SBASN1Tree.SB_ASN1_ENUMERATED);
                // The status written is 0 whatever the loaded response's status was.
                OIDTag.setContent(SBBufferUtils.getByteArrayFromByte((byte) (0)));
                TElASN1ConstrainedTag CT;
                { CT = ((TElASN1ConstrainedTag) (FTag.getField(FTag.addField(true)))); };
                CT.setTagId((byte) 0xA0);
                TElASN1ConstrainedTag ST;
                { ST = ((TElASN1ConstrainedTag) (CT.getField(CT.addField(true)))); };
                ST.setTagId(SBASN1Tree.SB_ASN1_SEQUENCE);
                TElASN1SimpleTag SST;
                { SST = ((TElASN1SimpleTag) (ST.getField(ST.addField(false)))); };
                SST.setTagId(SBASN1Tree.SB_ASN1_OBJECT);
                SST.setContent(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE));
                TElASN1SimpleTag ContTag;
                { ContTag = ((TElASN1SimpleTag) (ST.getField(ST.addField(false)))); };
                ContTag.setTagId(SBASN1Tree.SB_ASN1_OCTETSTRING);
                // The OCTET STRING gets a copy of FDataBasic, so freeing FTag does not touch the
                // stored data.
                ContTag.setContent(SBBufferUtils.cloneArray(FDataBasic));
                // The final byte count is left to FTag.saveToBuffer through the same Size object;
                // a false return is treated as an internal error.
                if (!FTag.saveToBuffer(Buffer, offset, Size))
                {
                    throw new EElOCSPError("Internal OCSP serialization error");
                };
            }
            finally {
                Object[] o = new Object[] { FTag };
                SBUtils.freeAndNil(o);
                FTag = (TElASN1ConstrainedTag) o[0];
            }
        };
        Result = true;
        return Result;
    }

    /**
     * Reloads from a copy of src's raw bytes, so the parsed objects are rebuilt, not shared; the
     * certificate-needed handler is not copied.
     */
    public final void assign(TElOCSPResponse src)
    {
        byte temp_buf [] = new byte[0];

        temp_buf = SBBufferUtils.cloneArray(src.FData);
        // load calls clear first, so this object's earlier responses and certificates are
        // released.
        load(temp_buf, 0, ((temp_buf != null) ? temp_buf.length : 0));
        {
            byte[][] b = new byte [1][];
            b[0] = temp_buf;
            SBUtils.releaseArray(b);
            temp_buf = b[0];
        }
    }

    public final TElOCSPSingleResponse getResponse(int index)
    {
        TElOCSPSingleResponse Result;


        // Returns the stored object itself, which stays owned by this response and is freed by
        // clear or by the next load.
        Result = ((TElOCSPSingleResponse) ((FResponses.getItem(index))));
        return Result;
    }

    public final int getResponseCount()
    {
        int Result;


        Result = FResponses.getCount();
        return Result;
    }

    public final boolean equalsTo(TElOCSPResponse AResponse)
    {
        boolean Result;


        // Compares only the raw loaded bytes: the lengths must match first, then every byte of
        // FData.
        Result = ((((AResponse.FData != null) ? AResponse.FData.length : 0)) == (((FData != null) ? FData.length : 0))) && SBBufferUtils.compareMem(FData, 0, AResponse.FData, 0, ((FData != null) ? FData.length : 0));
        return Result;
    }

    public final boolean equalsToBytes(byte[] ABytes)
    {
        boolean Result;


        // Same byte-wise test against a plain array; a null array counts as length 0.
        Result = ((((ABytes != null) ? ABytes.length : 0)) == (((FData != null) ? FData.length : 0))) && SBBufferUtils.compareMem(FData, 0, ABytes, 0, ((FData != null) ? FData.length : 0));
        return Result;
    }

    /**
     * Returns the index of the first single response whose certMatches accepts the certificate and
     * issuer pair, or -1.
     */
    public final int findResponse(TElX509Certificate ACert, TElX509Certificate AIssuer)
    {
        int Result;


        Result = -1;
        try
        {
            // The count is read once before the loop starts.
            for (int /*Integer*/ index = 0, /*Integer*/ count = getResponseCount(); index < count; index++)
            {
                if (getResponse(index).certMatches(ACert, AIssuer))
                {
                    Result = index;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // An exception is rethrown only when the default handler returns true; otherwise the
            // search stops and returns -1, since Result changes only on a match.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
            {
                throw e;
            }
        }

        return Result;
    }

    /**
     * Same search, matched through signerMatches, with the issuer and certificate passed in that
     * order.
     */
    public final int findResponse(TElPKCS7Issuer AIssuer, TElX509Certificate ACert)
    {
        int Result;


        Result = -1;
        try
        {
            int /*Integer*/ last = getResponseCount() - 1;
            int /*Integer*/ first = 0;
            if (last >= first)
            {
                int /*Integer*/ i = first - 1;
                do
                {
                    ++i;
                    if (getResponse(i).signerMatches(AIssuer, ACert))
                    {
                        Result = i;
                        break;
                    }
                }
                while(!(last <= i));
            };
        }
        catch (Exception e)
        {
            // As in the other overload, a swallowed exception leaves the result at -1.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
            {
                throw e;
            }
        }
        return Result;
    }
    
    @Override
    public void Destroy()
    {
        // clear runs first to free the single responses, which the containers freed below do not.
        this.clear();
        {
            Object[] o = new Object[] { FCertificates };
            SBUtils.freeAndNil(o);
            FCertificates = (TElMemoryCertStorage) o[0];
        }
        {
            Object[] o = new Object[] { FResponderID };
            SBUtils.freeAndNil(o);
            FResponderID = (TElOCSPResponderID) o[0];
        }
        {
            Object[] o = new Object[] { FResponses };
            SBUtils.freeAndNil(o);
            FResponses = (ArrayList) o[0];
        }
        // Base class teardown runs last, after all owned objects are freed.
        super.Destroy();
    }
        public static void fpc_init_typed_consts_helper()
    {
    }


static { fpc_init_typed_consts_helper(); }
/**
 * Extra bytes reserved beyond FDataBasic's length for the wrapper that saveFull writes.
 */
static int saveFullEnvAddup = 128;
public TElMemoryCertStorage getCertificates()
{
    // Returns the internal storage, so changes to it affect the candidates getSignerCertificate
    // scans.
    return FCertificates;
}



public TSBCMSCertificateNeededEvent getOnCertificateNeeded()
{
    // Returns a deep copy, so changing the returned value does not alter the stored handler.
    TSBCMSCertificateNeededEvent result = new TSBCMSCertificateNeededEvent();
    FOnCertificateNeeded.fpcDeepCopy(result);
    return result;
}

// returns the time at which the response was produced.
public Date getProducedAt()
{
    // Holds the library's empty date until a load sets it.
    return FProducedAt;
}
public TElOCSPResponderID getResponderID()
{
    // Returns the internal object, which the next load resets and refills.
    return FResponderID;
}
// returns the identifier of the signature algorithm used in the response.
public int getSignatureAlgorithm()
{
    return FSignatureAlgorithm;
}


public void setOnCertificateNeeded(TSBCMSCertificateNeededEvent AValue)
{
    // Copies the given handler into the field instead of keeping a reference to AValue.
    AValue.fpcDeepCopy(FOnCertificateNeeded);
}
}
