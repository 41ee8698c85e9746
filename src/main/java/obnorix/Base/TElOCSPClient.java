/*
 * Builds OCSP requests for the certificates held in a caller-supplied cert storage and turns the
 * server's reply into per-certificate status, time and reason arrays. createRequest assembles the
 * DER TBSRequest from an optional version or requestor name, the request list from
 * writeRequestList and the extensions from writeExtensions, then may append a signature made by
 * doSignRequest. processReply accepts raw or Base64 input, unwraps OCSPResponse down to
 * BasicOCSPResponse, gathers embedded certificates and hands the ResponseData to
 * parseResponseData. It then verifies the responder's signature with validateResponseSignature.
 * The cert storage and issuer storage must be set before either call, and the status arrays are
 * indexed in the same order as the cert storage.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

/**
 * Holds request settings and the parsed state of the last reply. Arrays filled by processReply
 * stay valid until the next processReply call or Destroy.
 */
public class TElOCSPClient extends TElOCSPClass 
{
    /**
     * Certificates whose status is asked for. Index i here is the same index i in FCertStatus,
     * FThisUpdate, FNextUpdate, FRevocationTime and FRevocationReason after a reply is parsed.
     */
    protected TElCustomCertStorage FCertStorage;

    /**
     * Searched for a subject name equal to each target certificate's issuer name when building
     * CertIDs. It is also the second place searched for the responder certificate.
     */
    protected TElCustomCertStorage FIssuerCertStorage;

    /**
     * Hash used for the CertID issuer name hash and issuer key hash in writeRequestList. When it
     * differs from the constructor default, adjustSignatureAlgorithm also uses it to pick an RSA
     * signature algorithm.
     */
    protected int FHashAlgorithm;

    /**
     * Code 32767 means the signature algorithm is picked from the signing key's type in
     * adjustSignatureAlgorithm. Any other value is used as given.
     */
    protected int FSignatureAlgorithm;

    /**
     * Owned by this object and freed in Destroy. processReply clears it first, then refills it
     * from the reply's certificates once ResponseData parses.
     */
    protected TElCustomCertStorage FReplyCertificates;

    /**
     * When non-empty, this is written as the nonce request extension, and createRequest gives the
     * TBSRequest a third slot for the extensions.
     */
    protected byte[] FNonce;

    /**
     * Set only when a nonce extension is found in responseExtensions. processReply does not clear
     * it, so a reply without a nonce leaves the previous value in place.
     */
    protected byte[] FReplyNonce;

    protected Date FReplyProducedAt;

    /**
     * Per-certificate status as set in parseResponseData: 0 for good, 1 for revoked and 2 for
     * unknown. The value 2 is also the starting value for every entry and the result of
     * getCertStatus for an out-of-range index.
     */
    protected short[] FCertStatus;

    protected Date[] FThisUpdate;

    protected Date[] FNextUpdate;

    protected Date[] FRevocationTime;

    /**
     * Filled only for revoked entries that carry a reason, using SBOCSPCommon.enumToReasonFlag.
     * Otherwise each matched entry holds 0.
     */
    protected int[] FRevocationReason;

    /**
     * Set to the first content byte of responseStatus. processReply resets it to 2 before it
     * parses anything.
     */
    protected short FRespStatus;

    /**
     * Bit set checked against ocoIncludeVersion and ocoIncludeSupportedResponseTypes. A flag
     * counts as set only when all of its bits are present in the value.
     */
    protected int FOptions;

    /**
     * Loaded with the whole decoded reply once the inner basic response loads as ASN.1. It is
     * freed in Destroy.
     */
    protected TElOCSPResponse FResponse;

    protected String FURL;

    /**
     * Filled from a ByName responder ID. It is copied into the certificate lookup's subject name.
     */
    protected TElRelativeDistinguishedName FServerName;

    /**
     * Holds the ByKey responder ID content, or an empty array when the responder is identified by
     * name.
     */
    protected byte[] FServerCertKeyHash;

    /**
     * Called by parseResponseData only when neither the reply's certificates nor the issuer
     * storage holds the responder certificate. It receives the lookup that was used.
     */
    protected TSBCMSCertificateNeededEvent FOnCertificateNeededEx;

    protected boolean FIncludeSignature;

    protected int FParseState, FParseState2;

    protected int FParseCert, FNesting;

    /**
     * The Owner argument is not used. Both constructors set the same defaults and differ only in
     * that parameter.
     */
    public TElOCSPClient(TSBBaseObject Owner)
    {
        FOnCertificateNeededEx = new TSBCMSCertificateNeededEvent();
        FServerName = new TElRelativeDistinguishedName();
        FReplyCertificates = new TElMemoryCertStorage(null);
        FIncludeSignature = false;
        FResponse = new TElOCSPResponse();
        FOptions = 0;
        // 32767 is the "unknown algorithm" value
        FSignatureAlgorithm = 32767;
        // The global default hash is used only when it is a known hash algorithm. If it is the
        // unknown code 32767, or fails SBConstants.isHashAlgorithm, the constructor falls back to
        // SHA-1.
        if (SBOCSPClient.G_OCSPHashAlgorithm == 32767 || (!SBConstants.isHashAlgorithm(SBOCSPClient.G_OCSPHashAlgorithm)))
            FHashAlgorithm = 28929; // SHA-1
        else
            FHashAlgorithm = SBOCSPClient.G_OCSPHashAlgorithm;
        // Signed requests embed every certificate from the signing storage by default, as the loop
        // in doSignRequest shows.
        FIncludeCertificates = true;
    }

    /**
     * Same defaults as the other constructor, without an owner argument.
     */
    public TElOCSPClient()
    {
        FOnCertificateNeededEx = new TSBCMSCertificateNeededEvent();
        FServerName = new TElRelativeDistinguishedName();
        FReplyCertificates = new TElMemoryCertStorage(null);
        FIncludeSignature = false;
        FResponse = new TElOCSPResponse();
        FOptions = 0;
        FSignatureAlgorithm = 32767;
        if (SBOCSPClient.G_OCSPHashAlgorithm == 32767 || (!SBConstants.isHashAlgorithm(SBOCSPClient.G_OCSPHashAlgorithm)))
            FHashAlgorithm = 28929; // SHA-1
        else
            FHashAlgorithm = SBOCSPClient.G_OCSPHashAlgorithm;
        FIncludeCertificates = true;
    }

    /**
     * Frees the three objects this class owns and only drops its references to the two
     * caller-supplied storages. It releases the byte buffers, then hands off to the base class.
     */
    @Override
    public void Destroy() 
    {
        Object[] tempObject;

        // Each helper takes a one-element array so it can replace the reference. Copying
        // tempObject[0] back keeps the field in step with what freeAndNil left there.
        tempObject = new Object[]{FReplyCertificates};
        SBUtils.freeAndNil(tempObject);
        FReplyCertificates = (TElCustomCertStorage)tempObject[0];
        tempObject = new Object[]{FServerName};
        SBUtils.freeAndNil(tempObject);
        FServerName = (TElRelativeDistinguishedName)tempObject[0];
        tempObject = new Object[]{FResponse};
        SBUtils.freeAndNil(tempObject);
        FResponse = (TElOCSPResponse)tempObject[0];
        // These storages come from setCertStorage and setIssuerCertStorage and belong to the
        // caller, so they are only unlinked here, not freed.
        FCertStorage = null;
        FIssuerCertStorage = null;
        // The same one-element array pattern lets releaseArrays return the released values, which
        // are written back to the three fields.
        byte[][] nonceRef = new byte[][]{FNonce};
        byte[][] replyNonceRef = new byte[][]{FReplyNonce};
        byte[][] keyHashRef = new byte[][]{FServerCertKeyHash};
        SBUtils.releaseArrays(nonceRef, replyNonceRef, keyHashRef);
        FNonce = nonceRef[0];
        FReplyNonce = replyNonceRef[0];
        FServerCertKeyHash = keyHashRef[0];
        super.Destroy();
    }

    /**
     * Returns 0 and puts the DER OCSPRequest in Request.Value, or returns an error code. Error
     * 79873 means a required storage is missing or empty; error 79874 comes from writeRequestList
     * when an issuer certificate is not found.
     */
    public final int createRequest(TElOCSPClientRequest Request)
    {
        int Result = 0;
        byte[][] tbsRequest;
        byte[] signRequest;
        byte[][] requestList;
        byte[] tmpArr;

        // The signing storage is needed only when IncludeSignature is on. With it off, an empty or
        // null signing storage does not block the request.
        if (getCertStorage() == null || getCertStorage().getCount() == 0 || getIssuerCertStorage() == null || getIssuerCertStorage().getCount() == 0 || (getIncludeSignature() && (getSigningCertStorage() == null || getSigningCertStorage().getCount() == 0)))
        {
            // On this early exit the caller always gets an empty array rather than a stale value.
            Request.Value = new byte[0];
            Result = 79873; // no certificates
            return Result;
        }
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        // the third slot holds the extensions, written for a nonce or for the supported response types
        tbsRequest = new byte[((((FNonce != null) ? FNonce.length : 0) <= 0) && (SBOCSPClient.ocoIncludeSupportedResponseTypes != (FOptions & SBOCSPClient.ocoIncludeSupportedResponseTypes))) ? 2 : 3][];
        // The version is written as [0] EXPLICIT INTEGER 0, which is the default v1. It is emitted
        // only when the option is requested.
        if (SBOCSPClient.ocoIncludeVersion == (FOptions & SBOCSPClient.ocoIncludeVersion))
        {
            //this is TBSRequest Version tag (optional, def. v1 (0)).
            tbsRequest[0] = SBASN1.writeExplicit(SBASN1.writeInteger(0, (byte)2));
        }
        // A non-empty requestor name is written into slot 0 as the [1] element built by
        // writeRequestorName.
        if (!FRequestorName.getIsEmpty())
            tbsRequest[0] = writeRequestorName();
        // A one-element array acts as the out parameter, so writeRequestList can return the
        // encoded list and a status code together.
        requestList = new byte[1][];
        requestList[0] = new byte[0];
        // Any non-zero code, such as a missing issuer certificate, stops request building. In that
        // case Request.Value is not assigned by this method.
        Result = writeRequestList(requestList);
        if (Result != 0)
        {
            return Result;
        }
        tmpArr = requestList[0];
        //second tag is requestList
        tbsRequest[1] = tmpArr;
        //third optional tag is requestExtensions
        tmpArr = writeExtensions();
        // writeExtensions returns an empty array when there is neither a nonce nor the
        // supported-response-types flag. Slot 2 is only filled when there is something to wrap in
        // the [2] context tag 0xa2.
        if (((tmpArr != null) ? tmpArr.length : 0) > 0)
        {
            tbsRequest[2] = SBASN1.writePrimitive((byte)0xa2, tmpArr);
        }
        // The finished TBSRequest is encoded here, and the slots array is reused for the outer
        // OCSPRequest sequence.
        tmpArr = SBASN1.writeArraySequence(tbsRequest);
        // Two slots are used when signing: the TBSRequest and the optional signature. Without
        // signing, the outer sequence holds only the TBSRequest.
        tbsRequest = new byte[((getIncludeSignature() && getSigningCertStorage() != null) ? 2 : 1)][];
        tbsRequest[0] = tmpArr;
        if (getIncludeSignature() && getSigningCertStorage() != null)
        {
            // The signature covers exactly the DER bytes of the TBSRequest just built. An empty
            // result, when no signing certificate has a private key, leaves slot 1 unset.
            signRequest = doSignRequest(tmpArr);
            if (((signRequest != null) ? signRequest.length : 0) > 0)
            {
                tbsRequest[1] = signRequest;
            }
        }
        Request.Value = SBASN1.writeArraySequence(tbsRequest);
        return Result;
    }

    /**
     * Produces the [0] EXPLICIT Signature element: a SEQUENCE of the algorithm identifier, a BIT
     * STRING signature and, optionally, [0] with the signing certificates. It returns an empty
     * array when no certificate in the signing storage has a private key.
     */
    protected final byte [] doSignRequest(byte[] tbsRequest)
    {
        OCSPClientFrame105 ctx;
        byte [] DER;
        byte [] certBuf = new byte[0];

        // The frame carries this client and the chosen certificate into the static
        // adjustSignatureAlgorithm.
        ctx = new OCSPClientFrame105();
        ctx.self = this;
        ctx.Cert = null;

        // The first certificate with a private key, in storage order, becomes the signer. Later
        // ones are ignored for signing.
        for (int i = 0, stop = ctx.self.getSigningCertStorage().getCount(); i < stop; i++)
            if (ctx.self.getSigningCertStorage().getCertificate(i).getPrivateKeyExists())
            {
                ctx.Cert = ctx.self.getSigningCertStorage().getCertificate(i);
                break;
            }
        if (ctx.Cert != null)
        {
            byte [] sig0;

            TElASN1ConstrainedTag request = TElASN1ConstrainedTag.createInstance();
            try  
            {
                request.setTagId((byte)0xA0);
                TElASN1ConstrainedTag szChMain = (TElASN1ConstrainedTag)request.getField(request.addField(true));
                szChMain.setTagId((byte)0x30);
                TElASN1ConstrainedTag algorithmTag = (TElASN1ConstrainedTag)szChMain.getField(szChMain.addField(true));

                // The chosen algorithm code drives both the algorithm identifier and
                // calculateSignature, so the two always agree.
                int G_SignAlgArray = adjustSignatureAlgorithm(ctx);
                byte[][] DSAArray;
                byte [] tempParams;

                // For non-DSA keys, parameters are written only for RSA-PSS, taken from the key's
                // own hash, salt size, MGF and trailer settings. Every other algorithm gets empty
                // parameters.
                if (!(ctx.Cert.getKeyMaterial() instanceof TElDSAKeyMaterial))
                {
                    if (G_SignAlgArray == 11) // RSA-PSS
                        tempParams = TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, ((TElRSAKeyMaterial)ctx.Cert.getKeyMaterial()).getHashAlgorithm(), ((TElRSAKeyMaterial)ctx.Cert.getKeyMaterial()).getSaltSize(), ((TElRSAKeyMaterial)ctx.Cert.getKeyMaterial()).getMGFAlgorithm(), ((TElRSAKeyMaterial)ctx.Cert.getKeyMaterial()).getTrailerField());
                    else
                        tempParams = SBUtils.emptyArray();
                }
                else
                {
                    // For DSA keys, the parameters are the SEQUENCE of the key's P, Q and G
                    // integers.
                    DSAArray = new byte[3][];
                    DSAArray[0] = SBASN1.writeInteger(((TElDSAKeyMaterial)ctx.Cert.getKeyMaterial()).getP(), (byte)2);
                    DSAArray[1] = SBASN1.writeInteger(((TElDSAKeyMaterial)ctx.Cert.getKeyMaterial()).getQ(), (byte)2);
                    DSAArray[2] = SBASN1.writeInteger(((TElDSAKeyMaterial)ctx.Cert.getKeyMaterial()).getG(), (byte)2);
                    tempParams =  SBASN1.writeArraySequence(DSAArray);
                    // Each component is wrapped in a one-element array so releaseArrays can clear
                    // it once the sequence has been encoded.
                    byte[][] pRef = new byte[][]{DSAArray[0]};
                    byte[][] qRef = new byte[][]{DSAArray[1]};
                    byte[][] gRef = new byte[][]{DSAArray[2]};
                    SBUtils.releaseArrays(pRef, qRef, gRef);
                    DSAArray[0] = pRef[0];
                    DSAArray[1] = qRef[0];
                    DSAArray[2] = gRef[0];
                }
                SBPKCS7Utils.saveAlgorithmIdentifier(algorithmTag, SBConstants.getOIDByAlgorithm(G_SignAlgArray), tempParams, (byte)0, true);
                sig0 = SBOCSPClient.calculateSignature(tbsRequest, G_SignAlgArray, ctx.Cert);
                // A leading zero byte is prepended because the first content byte of a BIT STRING
                // is the unused-bits count. processReply strips the same byte when it reads a
                // signature.
                sig0 = SBBufferUtils.sbConcatArrays((byte) 0, sig0);
                TElASN1SimpleTag signatureTag = (TElASN1SimpleTag)szChMain.getField(szChMain.addField(false));
                signatureTag.setTagId((byte)0x03);
                signatureTag.setContent(sig0);
                // Every certificate in the signing storage is embedded, not only the signer.
                // ctx.Cert is reused as the loop variable because signing has already finished.
                if (ctx.self.getIncludeCertificates())
                {
                    TElASN1ConstrainedTag certsTag = (TElASN1ConstrainedTag)szChMain.getField(szChMain.addField(true));
                    certsTag.setTagId((byte)0xA0);
                    TElASN1ConstrainedTag certsSeq = (TElASN1ConstrainedTag)certsTag.getField(certsTag.addField(true));
                    certsSeq.setTagId((byte)0x30);
                    for (int i = 0, stop = ctx.self.getSigningCertStorage().getCount(); i < stop; i++)
                    {
                        ctx.Cert = ctx.self.getSigningCertStorage().getCertificate(i);

                        TElASN1SimpleTag szChSub = (TElASN1SimpleTag)certsSeq.getField(certsSeq.addField(false));
                        // The content is already a complete DER certificate with its own header,
                        // so this tag writes no header of its own.
                        szChSub.setWriteHeader(false);

                        // first call gets the size, second one writes the data
                        byte[][] buf = new byte[][]{certBuf};
                        int[] size = new int[]{0};
                        ctx.Cert.saveToBuffer(buf, size);
                        // The first saveToBuffer call only reports the needed size. The buffer is
                        // resized to that size, then the second call fills it, and the result is
                        // trimmed to the final size.
                        buf[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
                        ctx.Cert.saveToBuffer(buf, size);
                        certBuf = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);

                        // The tag is given its own copy, so the next iteration's buffer cannot
                        // change an entry already added.
                        szChSub.setContent(SBBufferUtils.cloneArray(certBuf));
                    }
                }
                // The whole [0] element is serialized with the same size-then-write pattern.
                byte[][] buf = new byte[][]{new byte[0]};
                int[] size = new int[]{0};
                request.saveToBuffer(buf, size);
                buf[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
                request.saveToBuffer(buf, size);
                DER = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
            }
            finally
            {
                // Runs in a finally block, so the ASN.1 tree is freed even when signing or
                // encoding throws.
                SBUtils.freeAndNil(new Object[]{request});
            }
        }
        else
        {
            DER = SBUtils.emptyArray();
        }
        return DER;
    }

    /**
     * Return codes: 0 for success, 79875 for unparseable data, 79873 for an empty or missing cert
     * storage, 79881 for a malformed basic response and 79879 for a bad signature. ErrorParam
     * receives the server's responseStatus; for example, a reply with status 1 and no
     * responseBytes returns 0 with ErrorParam 1.
     */
    public final int processReply(byte[] Reply, TElOCSPServerErrorParam ErrorParam)
    {
        int Result;
        byte[] resp;
        boolean Success;
        int tmpInt;
        byte[] tBSResponseData;
        byte [] oidAlgIdentifierValue;
        byte[] signature;
        byte[] algorithmIdentifierParameters;
        TElMemoryCertStorage certs;

        resp = Reply;
        tBSResponseData = new byte[0];
        oidAlgIdentifierValue = new byte[0];
        signature = new byte[0];
        algorithmIdentifierParameters = new byte[0];

        //decode Base64 data
        int tmpBufSize = (Reply != null) ? Reply.length : 0;

        // The Unicode Base64 form is checked before plain Base64, and anything else is treated as
        // raw DER. The decode buffer is sized to the input length because decoding only shrinks
        // data, then it is trimmed to the decoded size.
        if (SBPEM.isBase64UnicodeSequence(Reply, 0, ((Reply != null) ? Reply.length : 0)))
        {
            byte[][] tmpBuf = new byte[][]{new byte[((Reply != null) ? Reply.length : 0)]};
            int[] decodedSize = new int[]{tmpBufSize};
            SBEncoding.base64UnicodeDecode(Reply, tmpBuf, decodedSize);
            resp = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf[0], new byte[decodedSize[0]], false, true);
        }
        else
            if (SBPEM.isBase64Sequence(Reply, 0, ((Reply != null) ? Reply.length : 0)))
            {
                byte[][] tmpBuf = new byte[][]{new byte[((Reply != null) ? Reply.length : 0)]};
                int[] decodedSize = new int[]{tmpBufSize};
                SBEncoding.base64Decode(Reply, tmpBuf, decodedSize);
                resp = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf[0], new byte[decodedSize[0]], false, true);
            }
        // This is the default result for every parse failure below, until a later step replaces
        // it.
        Result = 79875; // unparseable data
        if (((resp != null) ? resp.length : 0) == 0)
        {
            return Result;
        }
        // The status arrays get one slot per certificate in the storage, so index i always refers
        // to the i-th certificate. With an empty storage they get zero slots and the code becomes
        // 79873.
        if (getCertStorage() != null && getCertStorage().getCount() != 0)
        {
            tmpInt = getCertStorage().getCount();
        }
        else
        {
            Result = 79873; // no certificates
            tmpInt = 0;
        }
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        // Cleared before any parsing, so a failed reply never leaves certificates from an earlier
        // reply visible.
        FReplyCertificates.clear();
        FThisUpdate = (Date[]) system.fpc_setlength_dynarr_generic(FThisUpdate, new Date[tmpInt], false, true);
        FNextUpdate = (Date[]) system.fpc_setlength_dynarr_generic(FNextUpdate, new Date[tmpInt], false, true);
        FRevocationTime = (Date[]) system.fpc_setlength_dynarr_generic(FRevocationTime, new Date[tmpInt], false, true);
        FRevocationReason = (int[]) system.fpc_setlength_dynarr_generic(FRevocationReason, new int[tmpInt], false, true);
        FCertStatus = (short[]) system.fpc_setlength_dynarr_generic(FCertStatus, new short[tmpInt], false, true);
        // Reset before parsing, so a reply too damaged to yield a status byte leaves 2 here.
        FRespStatus = 2;
        Success = false;
        TElASN1ConstrainedTag ASNOCSPResponse = TElASN1ConstrainedTag.createInstance();
        try  
        {
            int loaded;
            try  
            {
                // A load exception is turned into -1 unless the default handler asks for it to be
                // rethrown. Both paths then share the failure check below.
                loaded = ASNOCSPResponse.loadFromBufferSingle(resp);
            }
            catch(Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e,getInternalObjectID()))
                    throw e;
                loaded = -1;
            }
            //first ASN1 tag is OcspResponse
            if (loaded != -1 && ASNOCSPResponse.getCount() != 0)
            {
                // Walks OCSPResponse: a SEQUENCE whose first field is the responseStatus
                // ENUMERATED and whose second is [0] holding responseBytes, a SEQUENCE of a
                // responseType OID and a response OCTET STRING.
                TElASN1ConstrainedTag childTag = (TElASN1ConstrainedTag)ASNOCSPResponse.getField(0);
                if (childTag != null && childTag.getCount() >= 1)
                {
                    //responseStatus is required
                    TElASN1SimpleTag respStatusTag = (TElASN1SimpleTag)childTag.getField(0);
                    if (respStatusTag != null && (respStatusTag.getContent() != null ? respStatusTag.getContent().length : 0) != 0)
                    {
                        // Only the first content byte is read, which is enough for the small
                        // enumerated status values.
                        FRespStatus = (short)(respStatusTag.getContent()[0] & 0xFF);
                        //the second tag is responseBytes
                        TElASN1ConstrainedTag responseBytesTag = (TElASN1ConstrainedTag)childTag.getField(1);
                        if (responseBytesTag != null && responseBytesTag.getCount() >= 1)
                        {
                            TElASN1ConstrainedTag responseBytes = (TElASN1ConstrainedTag)responseBytesTag.getField(0);
                            if (responseBytes != null && responseBytes.getCount() >= 1)
                            {
                                //responseType is required
                                TElASN1SimpleTag responseTypeTag = (TElASN1SimpleTag)responseBytes.getField(0);
                                // Only the basic response type is accepted. Any other responseType
                                // leaves Success false and the result at 79875.
                                if (responseTypeTag != null && (responseTypeTag.getContent() != null ? responseTypeTag.getContent().length : 0) != 0 && SBBufferUtils.compareMem(responseTypeTag.getContent(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE.Data))
                                {
                                    //response is required
                                    TElASN1SimpleTag responseTag = (TElASN1SimpleTag)responseBytes.getField(1);
                                    if (responseTag != null && (responseTag.getContent() != null ? responseTag.getContent().length : 0) != 0)
                                    {
                                        // The OCTET STRING content is the DER BasicOCSPResponse.
                                        // It is copied so it no longer depends on the tree freed
                                        // below.
                                        byte[] content = responseTag.getContent();
                                        tBSResponseData = new byte[content.length];
                                        SBBufferUtils.sbMove(content, 0, tBSResponseData, 0, content.length);
                                        Success = true;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // An error reply carries no responseBytes. When the status is
                            // non-zero, processReply reports it through ErrorParam and returns 0,
                            // so callers must check ErrorParam as well as the return code.
                            if (FRespStatus != 0)
                            {
                                ErrorParam.Value = FRespStatus;
                                Result = 0;
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{ASNOCSPResponse});
        }

        // Every path that did not reach the basic response returns here, with the code set above.
        if (!Success)
        {
            return Result;
        }
        Success = false;
        certs = new TElMemoryCertStorage(null);
        try  
        {
            //let's parse basic response.
            TElASN1ConstrainedTag basicResponse = TElASN1ConstrainedTag.createInstance();
            try
            {
                boolean loaded;
                try
                {
                    // As with the outer load, an exception counts as a failed load unless the
                    // default handler rethrows it.
                    loaded = basicResponse.loadFromBuffer(tBSResponseData);
                }
                catch(Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e,getInternalObjectID()))
                        throw e;
                    loaded = false;
                }
                if (loaded)
                {
                    // FResponse receives the whole decoded reply, not just the basic response,
                    // before the fields are checked.
                    FResponse.load(resp, 0, ((resp != null) ? resp.length : 0));
                    if (basicResponse.getCount() != 0)
                    {
                        // From here on, any missing or mistyped field yields the invalid-response
                        // code rather than unparseable data.
                        Result = 79881; // invalid response
                        TElASN1ConstrainedTag basicOCSPResponse = (TElASN1ConstrainedTag)basicResponse.getField(0);
                        // BasicOCSPResponse is a SEQUENCE of tbsResponseData, signatureAlgorithm,
                        // signature BIT STRING and an optional [0] with certificates. Each field
                        // is type-checked before it is cast.
                        if (basicOCSPResponse != null && basicOCSPResponse.getCount() >= 1 && basicOCSPResponse.getField(0).checkType((byte)0x30, true))
                        {
                            TElASN1CustomTag responseData = (TElASN1ConstrainedTag)basicOCSPResponse.getField(0);
                            if (responseData != null)
                            {
                                //the DER of 'ResponseData' is the input data for the signature check
                                byte[][] buf = new byte[][]{new byte[0]};
                                int[] size = new int[]{0};
                                responseData.saveToBuffer(buf, size);
                                buf[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
                                responseData.saveToBuffer(buf, size);
                                tBSResponseData = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
                                //signatureAlgorithm
                                if (basicOCSPResponse.getField(1).checkType((byte)0x30, true))
                                {
                                    TElASN1ConstrainedTag sigAlgTag = (TElASN1ConstrainedTag)basicOCSPResponse.getField(1);
                                    if (sigAlgTag != null && sigAlgTag.getCount() >= 1 && !sigAlgTag.getField(0).getIsConstrained())
                                    {
                                        TElASN1SimpleTag oidTag = (TElASN1SimpleTag)sigAlgTag.getField(0);
                                        if (oidTag != null && (oidTag.getContent() != null ? oidTag.getContent().length : 0) != 0)
                                        {
                                            byte[] content = oidTag.getContent();
                                            oidAlgIdentifierValue = new byte[content.length];
                                            SBBufferUtils.sbMove(content, 0, oidAlgIdentifierValue, 0, content.length);
                                            algorithmIdentifierParameters = new byte[0];
                                            // Primitive parameters keep only their content; for
                                            // example, a NULL has no content and leaves the
                                            // parameters empty. Constructed parameters, such as
                                            // PSS or DSA ones, are saved with their full encoding
                                            // so they can be parsed again.
                                            if (sigAlgTag.getCount() > 1)
                                            {
                                                if (!sigAlgTag.getField(1).getIsConstrained())
                                                {
                                                    TElASN1SimpleTag paramsTag = (TElASN1SimpleTag)sigAlgTag.getField(1);
                                                    if (paramsTag != null && (paramsTag.getContent() != null ? paramsTag.getContent().length : 0) != 0)
                                                    {
                                                        content = paramsTag.getContent();
                                                        algorithmIdentifierParameters = new byte[content.length];
                                                        SBBufferUtils.sbMove(content, 0, algorithmIdentifierParameters, 0, content.length);
                                                    }
                                                }
                                                else
                                                {
                                                    TElASN1ConstrainedTag paramsTag = (TElASN1ConstrainedTag)sigAlgTag.getField(1);
                                                    if (paramsTag != null && paramsTag.getCount() != 0)
                                                    {
                                                        byte[][] paramsBuf = new byte[][]{algorithmIdentifierParameters};
                                                        int[] paramsSize = new int[]{0};
                                                        paramsTag.saveToBuffer(paramsBuf, paramsSize);
                                                        paramsBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(paramsBuf[0], new byte[paramsSize[0]], false, true);
                                                        paramsTag.saveToBuffer(paramsBuf, paramsSize);
                                                        algorithmIdentifierParameters = paramsBuf[0];
                                                    }
                                                }
                                            }
                                            //signature
                                            if (basicOCSPResponse.getField(2).checkType((byte)0x03, false))
                                            {
                                                TElASN1SimpleTag signatureTag = (TElASN1SimpleTag)basicOCSPResponse.getField(2);
                                                if (signatureTag != null && (signatureTag.getContent() != null ? signatureTag.getContent().length : 0) != 0)
                                                {
                                                    // skip the unused-bits byte of the BIT STRING
                                                    content = signatureTag.getContent();
                                                    // The unused-bits count byte is dropped, so the
                                                    // signature holds only the raw signature value.
                                                    signature = new byte[content.length - 1];
                                                    SBBufferUtils.sbMove(content, 1, signature, 0, content.length - 1);
                                                    // With no certificates field the reply is complete.
                                                    // A fourth field that is primitive leaves Success
                                                    // false and keeps the 79881 code.
                                                    if (basicOCSPResponse.getCount() <= 3)
                                                    {
                                                        Success = true;
                                                    }
                                                    else if (basicOCSPResponse.getField(3).getIsConstrained())
                                                    {
                                                        //optional certificates
                                                        TElASN1ConstrainedTag certsTag = (TElASN1ConstrainedTag)basicOCSPResponse.getField(3);
                                                        if (certsTag != null && certsTag.getCount() >= 1 && ((TElASN1ConstrainedTag)certsTag.getField(0)).checkType((byte)0x30, true))
                                                        {
                                                            TElASN1ConstrainedTag certsSeq = (TElASN1ConstrainedTag)certsTag.getField(0);
                                                            if (certsSeq != null && certsSeq.getCount() >= 1)
                                                            {
                                                                // One certificate object is reloaded for each entry
                                                                // and added to certs, then freed once all entries
                                                                // have been added.
                                                                TElX509Certificate certificate = new TElX509Certificate(null);
                                                                try
                                                                {
                                                                    for (int i = 0, stop = certsSeq.getCount(); i < stop; i++)
                                                                    {
                                                                        TElASN1CustomTag certTag = certsSeq.getField(i);
                                                                        byte[][] certBuf = new byte[][]{new byte[0]};
                                                                        int[] certSize = new int[]{0};
                                                                        // Each certificate element is saved back to DER with
                                                                        // the two-pass size-then-write pattern, then parsed
                                                                        // as a certificate.
                                                                        certTag.saveToBuffer(certBuf, certSize);
                                                                        certBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(certBuf[0], new byte[certSize[0]], false, true);
                                                                        certTag.saveToBuffer(certBuf, certSize);
                                                                        certificate.loadFromBuffer(certBuf[0], 0, certSize[0]);
                                                                        certs.add(certificate, true);
                                                                    }
                                                                }
                                                                finally
                                                                {
                                                                    SBUtils.freeAndNil(new Object[]{certificate});
                                                                }
                                                                Success = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{basicResponse});
            }
            if (Success)
            {
                TElX509Certificate[] tempArrayOfReference = new TElX509Certificate[]{null};
                // parseResponseData fills the status arrays and looks up the responder
                // certificate, returning it through the one-element array. If parsing fails, the
                // result stays 79881.
                Success = parseResponseData(tBSResponseData, certs, tempArrayOfReference);
                TElX509Certificate cert = tempArrayOfReference[0];
                if (Success)
                {
                    // The reply certificates and ErrorParam are published before the signature is
                    // checked, so they are available even when the result is 79879.
                    certs.exportTo(FReplyCertificates);
                    ErrorParam.Value = FRespStatus;
                    if (!validateResponseSignature(tBSResponseData, oidAlgIdentifierValue, algorithmIdentifierParameters, signature, cert))
                        Result = 79879; // invalid signature
                    else
                        Result = 0;
                }
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{certs});
        }
        return Result;
    }

    /**
     * Uses FSignatureAlgorithm unless it holds the unknown code 32767; in that case the code is
     * picked from the signing key's type. RSA keys with key format ordinal 2 get PSS (11); other
     * RSA keys get 3 under the default hash, or an algorithm derived from FHashAlgorithm. DSA
     * gives 5, ElGamal 14 and EC 15; any other key type leaves 32767.
     */
    public static final int adjustSignatureAlgorithm(OCSPClientFrame105 ctx)
    {
        int signAlg = ctx.self.FSignatureAlgorithm;
        int Result = 32767;
        if (signAlg == 32767)
        {
            if (ctx.Cert.getKeyMaterial() instanceof TElRSAKeyMaterial)
            {
                if (((TElRSAKeyMaterial)ctx.Cert.getKeyMaterial()).getKeyFormat().fpcOrdinal() == 2)
                    Result = 11; // RSA-PSS
                else
                    Result = (ctx.self.FHashAlgorithm != 28929) ? SBConstants.getCertAlgorithmFromNormalizedAlgorithms(29697, ctx.self.FHashAlgorithm) : 3;
            }
            else if (ctx.Cert.getKeyMaterial() instanceof TElDSAKeyMaterial)
                Result = 5;
            else if (ctx.Cert.getKeyMaterial() instanceof TElElGamalKeyMaterial)
                Result = 14;
            else if (ctx.Cert.getKeyMaterial() instanceof TElECKeyMaterial)
                Result = 15;
        }
        else
        {
            Result = ctx.self.FSignatureAlgorithm;
        }
        return Result;
    }

    protected final void setReplyNonce(byte[] Value)
    {
        // The array is cloned, so later changes to the caller's array do not affect the stored
        // value.
        FReplyNonce = SBBufferUtils.cloneArray(Value);
    }

    public final void setServerCertKeyHash(byte[] Value)
    {
        // Cloned in the same way as the reply nonce.
        FServerCertKeyHash = SBBufferUtils.cloneArray(Value);
    }

    /**
     * An index outside the array returns 2, the same value as an unknown status. For example,
     * before any reply has been parsed, FCertStatus is null and every index reports 2.
     */
    public final short getCertStatus(int Index)
    {
        if (Index < 0 || ((FCertStatus != null) ? FCertStatus.length : 0) <= Index)
            return 2;
        return FCertStatus[Index];
    }

    /**
     * Out-of-range indexes return SBDateUtils.emptyDateTime() instead of throwing. The same
     * applies to nextUpdate and revocation time.
     */
    public final Date getThisUpdate(int Index)
    {
        if (Index < 0 || ((FThisUpdate != null) ? FThisUpdate.length : 0) <= Index)
            return SBDateUtils.emptyDateTime();
        return FThisUpdate[Index];
    }

    public final Date getNextUpdate(int Index)
    {
        if (Index < 0 || ((FNextUpdate != null) ? FNextUpdate.length : 0) <= Index)
            return SBDateUtils.emptyDateTime();
        return FNextUpdate[Index];
    }

    public final Date getRevocationTime(int Index)
    {
        if (Index < 0 || ((FRevocationTime != null) ? FRevocationTime.length : 0) <= Index)
            return SBDateUtils.emptyDateTime();
        return FRevocationTime[Index];
    }

    /**
     * The bounds check happens inside getCertStatus, so the array is read only for a valid index
     * whose status is revoked. Every other case returns 1.
     */
    public final int getRevocationReason(int Index)
    {
        if (getCertStatus(Index) == 1)
            return FRevocationReason[Index];
        else
            return 1;
    }

    /**
     * Returns true only after walking all of ResponseData. On an early false, entries already
     * processed keep their new values. The responder certificate, if found, is returned in
     * Cert[0]. FCertStatus and the date arrays must already be as long as FCertStorage, as
     * processReply ensures.
     */
    protected final boolean parseResponseData(byte[] ASNIn, TElCustomCertStorage tmpCertStorage, TElX509Certificate[] Cert)
    {
        boolean Result = false;
        int tmpInt;
        TElASN1ConstrainedTag CurrentItem;
        TElASN1ConstrainedTag szTemplate;
        byte[] nonceID;
        byte[] nonceValue;

        nonceID = new byte[0];
        nonceValue = new byte[0];

        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try  
        {
            boolean loaded;
            try  
            {
                loaded = tag.loadFromBuffer(ASNIn);
            }
            catch(Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e,getInternalObjectID()))
                    throw e;
                // A load exception returns false unless the default handler rethrows it.
                return Result;
            }
            if (!loaded || tag.getCount() == 0)
            {
                return Result;
            }

            //first ASN1 tag is ResponseData
            CurrentItem = (TElASN1ConstrainedTag)tag.getField(0);
            if (CurrentItem.getCount() < 1)
            {
                return Result;
            }
            //optional field - version (if specified - must be v1 (0))
            tmpInt = 0;
            // A present version must hold exactly one INTEGER equal to 0. Anything else rejects
            // the whole response.
            if (CurrentItem.getField(0).checkType((byte)0xA0, true))
            {
                szTemplate = (TElASN1ConstrainedTag)CurrentItem.getField(0);
                if (szTemplate.getCount() != 1 || (!szTemplate.getField(0).checkType((byte)0x02, false)) || SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)szTemplate.getField(0)) != 0)
                {
                    return Result;
                }
                tmpInt = 1;
            }
            if (CurrentItem.getCount() <= tmpInt)
            {
                return Result;
            }
            // This is the responder ID wrapper. Its first child is either a primitive key hash or
            // a constructed name.
            szTemplate = (TElASN1ConstrainedTag)CurrentItem.getField(tmpInt);
            if (szTemplate.getCount() < 1)
            {
                return Result;
            }
            TElCertificateLookup lookup = new TElCertificateLookup(null);
            try  
            {
                TElASN1CustomTag responderID = szTemplate.getField(0);
                int index;
                // A primitive child is the ByKey form, an OCTET STRING key hash. A constructed
                // child is the ByName form.
                if (!responderID.getIsConstrained())
                {
                    //option 2: ByKey
                    FServerCertKeyHash = SBBufferUtils.cloneArray(((TElASN1SimpleTag)responderID).getContent());
                    lookup.setPublicKeyHash(FServerCertKeyHash);
                    lookup.setPublicKeyHashAlgorithm(28929); // SHA-1
                    lookup.setCriteria(2048);
                    lookup.setOptions((short)3);
                    // Certificates embedded in the reply are searched first. The issuer storage is
                    // tried only when none of them matches.
                    index = tmpCertStorage.findFirst(lookup);
                    if (index == -1)
                    {
                        index = getIssuerCertStorage().findFirst(lookup);
                        if (index != -1)
                            Cert[0] = getIssuerCertStorage().getCertificate(index);
                    }
                    else
                    {
                        Cert[0] = tmpCertStorage.getCertificate(index);
                    }
                }
                else
                {
                    //option 1: ByName
                    FServerCertKeyHash = SBUtils.emptyArray();
                    TElASN1ConstrainedTag nameTag = (TElASN1ConstrainedTag)responderID;
                    if (nameTag == null || !nameTag.getIsConstrained())
                    {
                        return Result;
                    }
                    FServerName.loadFromTag(nameTag, false);
                    lookup.getSubjectRDN().assign(FServerName);
                    lookup.setCriteria(2);
                    lookup.setOptions((short)3);
                    // The ByName lookup uses the same order: reply certificates first, then the
                    // issuer storage.
                    index = tmpCertStorage.findFirst(lookup);
                    if (index == -1)
                    {
                        index = getIssuerCertStorage().findFirst(lookup);
                        if (index != -1)
                            Cert[0] = getIssuerCertStorage().getCertificate(index);
                    }
                    else
                    {
                        Cert[0] = tmpCertStorage.getCertificate(index);
                    }
                }
                // The extended handler runs only when no storage produced a certificate and a
                // handler is assigned. It receives the lookup, so it can see the hash or name
                // being sought.
                if (Cert[0] == null && FOnCertificateNeededEx.method.code != null)
                {
                    //handler is assigned
                    Cert[0] = FOnCertificateNeededEx.invoke(this, lookup);
                }
            }
            finally
            {
                // The lookup is freed only after the handler has returned.
                SBUtils.freeAndNil(new Object[]{lookup});
            }
            //producedAt
            tmpInt++;
            // producedAt must be a GeneralizedTime, tag 24. Without it the parse fails before any
            // status is changed.
            if (CurrentItem.getCount() <= tmpInt || !CurrentItem.getField(tmpInt).checkType((byte)24, false))
            {
                return Result;
            }
            FReplyProducedAt = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)CurrentItem.getField(tmpInt)).getContent()));
            //responses
            tmpInt++;
            if (CurrentItem.getCount() <= tmpInt || !CurrentItem.getField(tmpInt).checkType((byte)0x30, true))
            {
                return Result;
            }
            TElASN1ConstrainedTag responses = (TElASN1ConstrainedTag)CurrentItem.getField(tmpInt);
            // Every entry is reset to unknown first, so certificates that get no SingleResponse in
            // this reply read as 2.
            for (int i = 0, stop = FCertStorage.getCount(); i < stop; i++)
            {
                FCertStatus[i] = 2;
            }
            //checking certificate's status
            for (int i = 0, stop = responses.getCount(); i < stop; i++)
            {
                //for first, let's define to which certificate it corresponds to
                TElASN1ConstrainedTag singleResp = (TElASN1ConstrainedTag)responses.getField(i);
                if (singleResp == null || (!singleResp.getIsConstrained()))
                {
                    return Result;
                }
                //a special first tag: CertId;
                if (singleResp.getCount() < 3)
                {
                    return Result;
                }
                TElASN1ConstrainedTag CertId = (TElASN1ConstrainedTag)singleResp.getField(0);
                // CertID is hashAlgorithm, issuerNameHash, issuerKeyHash and serialNumber, so four
                // children are required.
                if (CertId == null || (!CertId.getIsConstrained()) || CertId.getCount() < 4)
                {
                    return Result;
                }
                TElASN1ConstrainedTag hashAlg = (TElASN1ConstrainedTag)CertId.getField(0);
                if (hashAlg == null || (!hashAlg.getIsConstrained()) || hashAlg.getCount() < 1)
                {
                    return Result;
                }
                byte[] oidAlgIdentifierValue = ((TElASN1SimpleTag)hashAlg.getField(0)).getContent();
                int matchIndex = -1;
                // A match needs the same serial number and an issuer name hash recomputed with the
                // response's own hash OID. This lets a response that uses a different hash from
                // the request still match. The issuer key hash is not compared.
                for (int j = 0, stop2 = FCertStorage.getCount(); j < stop2; j++)
                {
                    if (SBX509.serialNumberCorresponds(FCertStorage.getCertificate(j), ((TElASN1SimpleTag)CertId.getField(3)).getContent()) && (SBBufferUtils.compareMem(((TElASN1SimpleTag)CertId.getField(1)).getContent(), SBOCSPClient.issuerNameHash(FCertStorage.getCertificate(j), oidAlgIdentifierValue))))
                    {
                        matchIndex = j;
                        break;
                    }
                }
                //responses for certificates not in FCertStorage are skipped
                if (matchIndex == -1)
                {
                    // Responses for certificates not in FCertStorage are skipped. They do not end
                    // the loop or fail the parse.
                    continue;
                }
                // The matched entry is reset before filling, so fields this response leaves out do
                // not keep values from an earlier reply.
                FThisUpdate[matchIndex] = new Date(0L);
                FNextUpdate[matchIndex] = new Date(0L);
                FRevocationTime[matchIndex] = new Date(0L);
                FRevocationReason[matchIndex] = 0;
                FCertStatus[matchIndex] = 2;
                TElASN1CustomTag certStatus = singleResp.getField(1);
                // certStatus is identified by its context tag: 128 is [0] good, 129 and 161 are
                // the primitive and constructed forms of [1] revoked, and 130 and 162 are the two
                // forms of [2] unknown. Any other tag leaves the entry at 2.
                switch (certStatus.getTagId() & 0xFF)
                {
                case 128:
                {
                    //good
                    FCertStatus[matchIndex] = 0;
                    break;
                }
                case 129:
                case 161:
                {
                    //revoked
                    FCertStatus[matchIndex] = 1;
                    // Only the constructed form carries RevokedInfo, a revocationTime
                    // GeneralizedTime followed by an optional [0] with the ENUMERATED reason (tag
                    // 10). In the primitive form the status is revoked with epoch times and reason
                    // 0.
                    if (certStatus.getIsConstrained())
                    {
                        TElASN1ConstrainedTag revInfo = (TElASN1ConstrainedTag)certStatus;
                        TElASN1SimpleTag RevocationTime = (TElASN1SimpleTag)revInfo.getField(0);
                        if (RevocationTime != null && (RevocationTime.getTagId() & 0xFF) == 24)
                        {
                            FRevocationTime[matchIndex] = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(RevocationTime.getContent()));
                        }
                        if (revInfo.getCount() >= 2 && revInfo.getField(1).checkType((byte)0xa0, true) && ((TElASN1ConstrainedTag)revInfo.getField(1)).getCount() == 1 && ((TElASN1ConstrainedTag)revInfo.getField(1)).getField(0).checkType((byte)10, false))
                        {
                            TElASN1SimpleTag reasonTag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)revInfo.getField(1)).getField(0);
                            if (reasonTag != null && (reasonTag.getContent() != null ? reasonTag.getContent().length : 0) > 0)
                            {
                                // The ENUMERATED value from the wire is converted to the library's
                                // reason-flag representation before it is stored.
                                FRevocationReason[matchIndex] = SBOCSPCommon.enumToReasonFlag(SBASN1Tree.asn1ReadInteger(reasonTag));
                            }
                        }
                    }
                    break;
                }
                case 130:
                case 162:
                {
                    //unknown
                    FCertStatus[matchIndex] = 2;
                    break;
                }
                default:
                    break;
                }
                TElASN1SimpleTag thisUpdate = (TElASN1SimpleTag)singleResp.getField(2);
                // thisUpdate is required. If it is missing, the whole parse returns false even
                // though earlier responses were already stored.
                if (thisUpdate == null || (thisUpdate.getTagId() & 0xFF) != 24)
                {
                    return Result;
                }
                FThisUpdate[matchIndex] = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(thisUpdate.getContent()));
                // nextUpdate is stored only when the fourth field is [0] wrapping exactly one
                // GeneralizedTime. Otherwise it stays at the epoch value set above.
                if (singleResp.getCount() > 3)
                {
                    TElASN1CustomTag nextUpdate = singleResp.getField(3);
                    if (nextUpdate.checkType((byte)0xa0, true) && (((TElASN1ConstrainedTag)nextUpdate).getCount() == 1))
                    {
                        nextUpdate = ((TElASN1ConstrainedTag)nextUpdate).getField(0);
                        if (nextUpdate.checkType((byte)24, false))
                        {
                            FNextUpdate[matchIndex] = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)nextUpdate).getContent()));
                        }
                    }
                }
            }
            //responseExtensions
            tmpInt++;
            // The optional [1] must hold exactly one SEQUENCE of extensions. A malformed wrapper
            // fails the whole parse at this late stage.
            if (CurrentItem.getCount() > tmpInt && CurrentItem.getField(tmpInt).checkType((byte)0xa1, true))
            {
                TElASN1ConstrainedTag extensionsTag = (TElASN1ConstrainedTag)CurrentItem.getField(tmpInt);
                if (extensionsTag.getCount() != 1 || (!extensionsTag.getField(0).checkType((byte)0x30, true)))
                {
                    return Result;
                }
                //parsing extensions
                TElASN1ConstrainedTag extensions = (TElASN1ConstrainedTag)extensionsTag.getField(0);
                for (int i = 0, stop = extensions.getCount(); i < stop; i++)
                {
                    if (extensions.getField(i).checkType((byte)0x30, true))
                    {
                        TElASN1ConstrainedTag extension = (TElASN1ConstrainedTag)extensions.getField(i);
                        // Each extension is OID, an optional BOOLEAN critical flag and an OCTET
                        // STRING value. j steps past the critical flag only when it is present.
                        int j = 0;
                        if (extension.getCount() > j && extension.getField(j).checkType((byte)0x06, false))
                        {
                            nonceID = ((TElASN1SimpleTag)extension.getField(j)).getContent();
                            j++;
                        }
                        if (extension.getCount() > j && extension.getField(j).checkType((byte)0x01, false))
                            j++;
                        if (extension.getCount() > j && extension.getField(j).checkType((byte)0x04, false))
                            nonceValue = ((TElASN1SimpleTag)extension.getField(j)).getContent();
                        // Only the nonce extension is kept. Its raw OCTET STRING content is stored
                        // as the reply nonce for callers to compare with FNonce.
                        if (SBBufferUtils.compareContent(nonceID, SBOCSPCommon.SB_OCSP_OID_NONCE))
                            setReplyNonce(nonceValue);
                    }
                }
            }
            // Reaching this point means every required field was present and well formed.
            Result = true;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{tag});
        }
        return Result;
    }

    /**
     * Sends nothing here; it always returns 0 with an empty reply.
     */
    public int performRequest(TElOCSPServerResultWithReply ResultWithReply)
    {
        ResultWithReply.Reply = new byte[0];
        return 0;
    }

    /**
     * Returns true only when verifyDetached reports ordinal 0 for the ResponseData DER against the
     * given signature. With no responder certificate, it asks the base class's certificate-needed
     * handler; if there is still no certificate, or no crypto object exists for the OID, it
     * returns false.
     */
    protected final boolean validateResponseSignature(byte[] tBSResponseData, byte[] oidAlgIdentifierValue, byte[] algorithmIdentifierParameters, byte[] signature, TElX509Certificate cert)
    {
        boolean Result;
        TSBInteger HashAlgorithm = new TSBInteger();
        TSBInteger SaltSize = new TSBInteger();
        TSBInteger mgfAlgorithm = new TSBInteger();
        TSBInteger mgfHash = new TSBInteger();
        TSBInteger trailerField = new TSBInteger();
        TSBInteger keySize = new TSBInteger();
        byte[] DSA_p = new byte[0];
        byte[] DSA_q = new byte[0];
        byte[] DSA_g = new byte[0];
        byte[] DSA_y = new byte[0];

        // Each PSS holder starts at 0, so values that readPSSParams does not set are defined.
        TSBInteger.assign(0).fpcDeepCopy(HashAlgorithm);
        TSBInteger.assign(0).fpcDeepCopy(SaltSize);
        TSBInteger.assign(0).fpcDeepCopy(mgfAlgorithm);
        TSBInteger.assign(0).fpcDeepCopy(mgfHash);
        TSBInteger.assign(0).fpcDeepCopy(trailerField);
        Result = false;
        if (cert == null)
        {
            if (FOnCertificateNeeded.method.code != null)
                cert = FOnCertificateNeeded.invoke(this);
        }
        if (cert != null)
        {
            TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(null);
            TElPublicKeyCrypto pkCr;
            try  
            {
                // The factory is needed only to create the crypto object for the signature
                // algorithm OID, so it is freed at once.
                pkCr = factory.createInstance(oidAlgIdentifierValue);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{factory});
            }
            if (pkCr != null)
            {
                try  
                {
                    pkCr.setInputIsHash(false);
                    // The hash comes from the signature OID. If that gives the unknown code 32767,
                    // the hash implied by the signature algorithm is used instead.
                    pkCr.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(oidAlgIdentifierValue));
                    int algorithm = SBConstants.getAlgorithmByOID(oidAlgIdentifierValue, false);
                    if (pkCr.getHashAlgorithm() == 32767)
                    {
                        pkCr.setHashAlgorithm(SBConstants.getHashAlgorithmBySigAlgorithm(algorithm));
                    }
                    algorithm = SBConstants.getAlgorithmByOID(oidAlgIdentifierValue, false);
                    if (pkCr instanceof TElRSAPublicKeyCrypto)
                    {
                        ((TElRSAPublicKeyCrypto)pkCr).setKeyMaterial((TElRSAKeyMaterial)cert.getKeyMaterial());
                        ((TElRSAPublicKeyCrypto)pkCr).setUseAlgorithmPrefix(true);
                        // For RSA-PSS, the parameters must parse. Hash, salt size, trailer and MGF
                        // are then copied into the key material used for verification. A parse
                        // failure returns false, and the finally block still frees the crypto
                        // object.
                        if (algorithm == 11) // RSA-PSS
                        {
                            if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, algorithmIdentifierParameters, 0, (algorithmIdentifierParameters != null) ? algorithmIdentifierParameters.length : 0, HashAlgorithm, SaltSize, mgfAlgorithm, mgfHash, trailerField))
                                return Result;
                            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)pkCr).getKeyMaterial()).setSaltSize(TSBInteger.assign(SaltSize));
                            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)pkCr).getKeyMaterial()).setHashAlgorithm(TSBInteger.assign(HashAlgorithm));
                            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)pkCr).getKeyMaterial()).setTrailerField(TSBInteger.assign(trailerField));
                            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)pkCr).getKeyMaterial()).setMGFAlgorithm(TSBInteger.assign(mgfAlgorithm));
                        }
                    }
                    else
                        if (pkCr instanceof TElDSAPublicKeyCrypto)
                        {
                            ((TElDSAPublicKeyCrypto)pkCr).setKeyMaterial((TElDSAKeyMaterial)cert.getKeyMaterial());
                            boolean imported = false;
                            TElASN1ConstrainedTag Key = TElASN1ConstrainedTag.createInstance();
                            try  
                            {
                                // DSA domain parameters come from the signature algorithm parameters
                                if (Key.loadFromBuffer(algorithmIdentifierParameters) && Key.getField(0).checkType((byte)0x30, true) && ((TElASN1ConstrainedTag)Key.getField(0)).getCount() == 3 && ((TElASN1ConstrainedTag)Key.getField(0)).getField(0).checkType((byte)0x02, false) && ((TElASN1ConstrainedTag)Key.getField(0)).getField(1).checkType((byte)0x02, false) && ((TElASN1ConstrainedTag)Key.getField(0)).getField(2).checkType((byte)0x02, false))
                                {
                                    DSA_p = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Key.getField(0)).getField(0)).getContent());
                                    DSA_q = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Key.getField(0)).getField(1)).getContent());
                                    DSA_g = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Key.getField(0)).getField(2)).getContent());
                                    // the public value y is taken from the certificate
                                    TSBInteger.assign(0).fpcDeepCopy(keySize);
                                    // savePublic is called first with an empty buffer to learn the
                                    // size, and then again to fill the resized buffer.
                                    cert.getKeyMaterial().savePublic(DSA_y, 0, keySize);
                                    DSA_y = (byte[]) system.fpc_setlength_dynarr_generic(DSA_y, new byte[TSBInteger.assign(keySize)], false, true);
                                    cert.getKeyMaterial().savePublic(DSA_y, 0, keySize);
                                    // The tree is reused to parse the saved public value, which
                                    // must be a single INTEGER. Its content becomes y.
                                    Key.clear();
                                    if (Key.loadFromBuffer(DSA_y) && Key.getField(0).checkType((byte)0x02, false))
                                    {
                                        DSA_y = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)Key.getField(0)).getContent());
                                        try  
                                        {
                                            ((TElDSAKeyMaterial)((TElDSAPublicKeyCrypto)pkCr).getKeyMaterial()).importPublicKey(DSA_p, 0, (DSA_p != null) ? DSA_p.length : 0, DSA_q, 0, (DSA_q != null) ? DSA_q.length : 0, DSA_g, 0, (DSA_g != null) ? DSA_g.length : 0, DSA_y, 0, (DSA_y != null) ? DSA_y.length : 0);
                                            imported = true;
                                        }
                                        catch (Exception tmpExc)
                                        {
                                            // An import failure leaves imported false unless the
                                            // default handler rethrows. The check after the
                                            // finally block then returns false.
                                            if (SBBaseClasses.defaultExceptionHandler(tmpExc,getInternalObjectID())) throw tmpExc;
                                        }
                                    }
                                }
                            }
                            finally
                            {
                                // The four DSA buffers and the tree are released on every exit
                                // path from the block above.
                                SBUtils.releaseArray(new byte[][]{DSA_p});
                                SBUtils.releaseArray(new byte[][]{DSA_q});
                                SBUtils.releaseArray(new byte[][]{DSA_g});
                                SBUtils.releaseArray(new byte[][]{DSA_y});
                                SBUtils.freeAndNil(new Object[]{Key});
                            }
                            if (!imported)
                                return Result;
                        }
                        else
                            if (pkCr instanceof TElDHPublicKeyCrypto)
                            {
                                ((TElDHPublicKeyCrypto)pkCr).setKeyMaterial((TElDHKeyMaterial)cert.getKeyMaterial());
                            }
                            else
                                if (pkCr instanceof TElECDSAPublicKeyCrypto)
                                {
                                    ((TElECDSAPublicKeyCrypto)pkCr).setKeyMaterial((TElECKeyMaterial)cert.getKeyMaterial());
                                }
                                else
                                    if (pkCr instanceof TElSRPPublicKeyCrypto)
                                    {
                                        ((TElSRPPublicKeyCrypto)pkCr).setKeyMaterial((TElSRPKeyMaterial)cert.getKeyMaterial());
                                    }
                                    else
                                        if (pkCr instanceof TElElGamalPublicKeyCrypto)
                                        {
                                            ((TElElGamalPublicKeyCrypto)pkCr).setKeyMaterial((TElElGamalKeyMaterial)cert.getKeyMaterial());
                                        }
                                        else
                                        {
                                            // Key types without a dedicated branch get the
                                            // certificate's key material through the generic
                                            // setter.
                                            pkCr.setKeyMaterial(cert.getKeyMaterial());
                                        }
                    // The check covers the re-encoded ResponseData bytes. The reply's original
                    // encoding is not used.
                    Result = (pkCr.verifyDetached(tBSResponseData, 0, (tBSResponseData != null) ? tBSResponseData.length : 0, signature, 0, (signature != null) ? signature.length : 0).fpcOrdinal() == 0);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{pkCr});
                }
            }
        }
        return Result;
    }

    /**
     * Writes the SEQUENCE of Requests into result[0] and returns 0. It returns 79874, leaving
     * result[0] as it was, as soon as one certificate has no issuer in FIssuerCertStorage.
     */
    protected final int writeRequestList(byte[][] result)
    {
        int Result;
        TElCertificateLookup lookup;
        byte[][] requests; 
        byte[][] request;
        byte[] hashAlgID;

        requests = new byte[FCertStorage.getCount()][];
        lookup = new TElCertificateLookup(null);
        try  
        {
            // The lookup matches issuers by subject name. The first issuer certificate whose
            // subject equals the target's issuer name is used.
            lookup.setCriteria(2);
            lookup.setOptions((short)3);
            for (int i = 0, stop = FCertStorage.getCount(); i < stop; i++)
            {
                hashAlgID = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
                request = new byte[4][];
                // CertID slots are hashAlgorithm, issuerNameHash, issuerKeyHash and serialNumber,
                // all built with the same FHashAlgorithm.
                request[0] = SBOCSPClient.writeHashAlgorithm(hashAlgID);
                request[1] = SBASN1.writeOctetString(SBOCSPClient.issuerNameHash(FCertStorage.getCertificate(i), hashAlgID));
                lookup.getSubjectRDN().assign(FCertStorage.getCertificate(i).getIssuerRDN());
                int j = FIssuerCertStorage.findFirst(lookup);
                if (j == -1)
                {
                    Result = 79874; // no issuer certificate
                    return Result;
                }
                request[2] = SBASN1.writeOctetString(SBOCSPClient.publicKeyHash(FIssuerCertStorage.getCertificate(j), hashAlgID));
                byte[] serialNumber = FCertStorage.getCertificate(i).getSerialNumber();
                // The serial number slot is filled only when the certificate has a non-empty
                // serial.
                if (((serialNumber != null) ? serialNumber.length : 0) > 0)
                {
                    request[3] = FCertStorage.getCertificate(i).writeSerialNumber();
                }
                // Request ::= SEQUENCE { reqCert CertID }
                byte[] certID = SBASN1.writeArraySequence(request);
                // Each Request wraps its CertID in one more SEQUENCE and carries no
                // singleRequestExtensions.
                requests[i] = SBASN1.writeArraySequence(new byte[][]{certID});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{lookup});
        }
        result[0] = SBASN1.writeArraySequence(requests);
        Result = 0;
        return Result;
    }

    /**
     * Encodes FRequestorName into a standalone tag with the two-pass size-then-write pattern, then
     * wraps it in the [1] context tag 0xA1.
     */
    protected final byte[] writeRequestorName()
    {
        byte[] tmpBuf;
        TElASN1SimpleTag requestorName = TElASN1SimpleTag.createInstance();
        try 
        {
            FRequestorName.saveToTag(requestorName);
            byte[][] buf = new byte[][]{new byte[0]};
            int[] size = new int[]{0};
            requestorName.saveToBuffer(buf, size);
            buf[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
            requestorName.saveToBuffer(buf, size);
            tmpBuf = buf[0];
            // The buffer is trimmed only when saveToBuffer reported fewer bytes than the array
            // holds.
            if (((tmpBuf != null) ? tmpBuf.length : 0) != size[0])
            {
                tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[size[0]], false, true);
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{requestorName});
        }
        return SBASN1.writePrimitive((byte)0xA1, tmpBuf);
    }

    /**
     * Returns the DER SEQUENCE of request extensions, or an empty array when there are none.
     * Example: with a nonce and the supported-response-types flag both set, the result holds two
     * extensions, the nonce first.
     */
    protected final byte[] writeExtensions()
    {
        byte[][] extensions;
        byte[] tmpBuf;
        byte[] tmpBuf2;

        extensions = new byte[0][];
        if (((FNonce != null) ? FNonce.length : 0) > 0)
        {
            tmpBuf = SBOCSPClient.writeExtension(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_NONCE), FNonce, 4);
            extensions = new byte[1][];
            extensions[0] = tmpBuf;
        }
        if ((SBOCSPClient.ocoIncludeSupportedResponseTypes == (FOptions & SBOCSPClient.ocoIncludeSupportedResponseTypes)))
        {
            // The supported-response-types value is a SEQUENCE holding only the basic-response
            // OID, the one type processReply accepts.
            tmpBuf = SBASN1.writePrimitive((byte)0x30, SBASN1.writeOID(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE)));
            tmpBuf2 = SBOCSPClient.writeExtension(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_OCSP_RESPONSE), tmpBuf, 0);
            int count = (extensions != null) ? extensions.length : 0;
            // The array grows by one slot, so this extension lands after the nonce when both are
            // present.
            extensions = (byte[][]) system.fpc_setlength_dynarr_generic(extensions, new byte[count + 1][], false, true);
            extensions[count] = tmpBuf2;
        }
        if (((extensions != null) ? extensions.length : 0) <= 0)
        {
            return SBUtils.emptyArray();
        }
        return SBASN1.writeArraySequence(extensions);
    }

    public TElCustomCertStorage getCertStorage()
    {
        return FCertStorage;
    }

    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    public boolean getIncludeSignature()
    {
        return FIncludeSignature;
    }

    public TElCustomCertStorage getIssuerCertStorage()
    {
        return FIssuerCertStorage;
    }

    public byte[] getNonce()
    {
        return FNonce;
    }

    /**
     * Returns a copy of the base class event. Changing the returned object does not change the
     * stored handler; use setOnCertificateNeeded instead.
     */
    @Override
    public TSBOCSPCertificateNeededEvent getOnCertificateNeeded()
    {
        TSBOCSPCertificateNeededEvent event = new TSBOCSPCertificateNeededEvent();
        super.getOnCertificateNeeded().fpcDeepCopy(event);
        return event;
    }

    /**
     * Returns a copy in the same way. setOnCertificateNeededEx is the only way to change the
     * stored handler.
     */
    public TSBCMSCertificateNeededEvent getOnCertificateNeededEx()
    {
        TSBCMSCertificateNeededEvent event = new TSBCMSCertificateNeededEvent();
        FOnCertificateNeededEx.fpcDeepCopy(event);
        return event;
    }

    public int getOptions()
    {
        return FOptions;
    }

    /**
     * The returned storage is owned by this client. processReply replaces its contents and Destroy
     * frees it.
     */
    public TElCustomCertStorage getReplyCertificates()
    {
        return FReplyCertificates;
    }

    public byte[] getReplyNonce()
    {
        return FReplyNonce;
    }

    public Date getReplyProducedAt()
    {
        return FReplyProducedAt;
    }

    /**
     * The returned object is owned by this client and is freed in Destroy.
     */
    public TElOCSPResponse getResponse()
    {
        return FResponse;
    }

    public byte[] getServerCertKeyHash()
    {
        return FServerCertKeyHash;
    }

    public TElRelativeDistinguishedName getServerName()
    {
        return FServerName;
    }

    public int getSignatureAlgorithm()
    {
        return FSignatureAlgorithm;
    }

    public String getURL()
    {
        return FURL;
    }

    /**
     * Only the reference is stored. The storage stays the caller's, and Destroy does not free it.
     */
    public final void setCertStorage(TElCustomCertStorage newCertStorage)
    {
        FCertStorage = newCertStorage;
    }

    /**
     * Stored without the check the constructors apply to the global default.
     */
    public void setHashAlgorithm(int Value)
    {
        FHashAlgorithm = Value;
    }

    public void setIncludeSignature(boolean Value)
    {
        FIncludeSignature = Value;
    }

    public final void setIssuerCertStorage(TElCustomCertStorage newIssuerCertStorage)
    {
        FIssuerCertStorage = newIssuerCertStorage;
    }

    /**
     * The array is kept by reference, unlike the reply nonce and server key hash setters. Changes
     * the caller makes to it later show up in the next request.
     */
    public void setNonce(byte[] newNonce)
    {
        FNonce = newNonce;
    }

    @Override
    public void setOnCertificateNeeded(TSBOCSPCertificateNeededEvent Value)
    {
        super.setOnCertificateNeeded(Value);
    }

    /**
     * The given event is deep-copied into the existing field, so the caller keeps its own object.
     */
    public void setOnCertificateNeededEx(TSBCMSCertificateNeededEvent Value)
    {
        Value.fpcDeepCopy(FOnCertificateNeededEx);
    }

    public void setOptions(int Value)
    {
        FOptions = Value;
    }

    /**
     * Setting 32767 restores the automatic choice based on the signing key.
     */
    public void setSignatureAlgorithm(int Value)
    {
        FSignatureAlgorithm = Value;
    }

    public void setURL(String newURL)
    {
        FURL = newURL;
    }

    /**
     * Returns false for every location.
     */
    public boolean supportsLocation(String Value)
    {
        return false;
    }

    static {
        // The static initializer calls the typed-constant helper, which has an empty body.
        fpc_init_typed_consts_helper();
    } 
    public static void fpc_init_typed_consts_helper()
    {
    }
}
