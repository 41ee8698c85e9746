package obnorix.PKI;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPKCS7IssuerType;

/** 
 <summary>
 Represents a Full PKI Data request.
 </summary>
 <remarks>
 <p>The PKI data is wrapped into a signed CMS message, which is encrypted 
 when encryption certificates are set. The result is stored either in binary 
 form or as base64 text, according to the <b>StoreFormat</b> setting.</p>
 </remarks>
 */
public class TElFullPKIRequest extends TSBBaseObject
{
    TSBFullPKISignatureEvent FOnSignature;
    TElPKIData FPKIData;
    ArrayList FControlAttributes;
    TElCustomCertStorage FEncryptionCertificates;
    int FMainRequestIndex;
    TSBFullPKIFormat FStoreFormat;
    TElCustomCertStorage FSigningCertificates;

    public TElFullPKIRequest()
    {
        super();
        
        FOnSignature = new TSBFullPKISignatureEvent();
        FPKIData = new TElPKIData();
        FMainRequestIndex = -1;
        FStoreFormat = TSBFullPKIFormat.fpfBinary;
        FControlAttributes = new ArrayList();
    }
      
    @Override
    public void Destroy()
    {
        int i;

        for (i = 0; i <= FControlAttributes.getCount() - 1; i++)
            SBUtils.freeAndNil(new Object[]{(TElControlAttribute) FControlAttributes.getItem(i)});
        
        Object[] FreedControlAttributes = {FControlAttributes};
        SBUtils.freeAndNil(FreedControlAttributes);
        FControlAttributes = (ArrayList) FreedControlAttributes[0];
        Object[] FreedPKIData = {FPKIData};
        SBUtils.freeAndNil(FreedPKIData);
        FPKIData = (TElPKIData) FreedPKIData[0];
        super.Destroy();
    }

    public static TElFullPKIRequest createSimpleRequest(Class<? extends TElFullPKIRequest> cls, TElCertificateRequest request)
    {
        TElFullPKIRequest result;
        result = null;
        if (request != null)
        {
            result = new TElFullPKIRequest();
            result.setMainRequestIndex(result.addRequest(request));
        }

        return result;
    }

    public static TElFullPKIRequest createSimpleRequest(Class<? extends TElFullPKIRequest> cls, TElCertificateRequest request, TElCustomCertStorage encCertStorage)
    {
        TElFullPKIRequest result;
        result = TElFullPKIRequest.createSimpleRequest(TElFullPKIRequest.class, request);
        if (result != null)
            result.setEncryptionCertificates(encCertStorage);
        return result;
    }


    public final boolean saveToBuffer(byte[] FullPKIRequest, int buf_offset, TSBInteger FullPKIRequestLength)
        throws Exception
    {
        boolean Result = false;
        TElMemoryCertStorage StorageOfCertificatess;

        TName SubjectDN;
        TSBInteger DataSize;
        byte[] KeyIdentifier;
        byte[] EncryptedDataBuffer;
        byte[] DataBuffer;

        // encrypted data stream, signed data stream
        TElMemoryStream EncryptedData, SignedData;

        int Error;

        TElMessageEncryptor MessageEncryptor;

        TElSignedCMSMessage SignedCMSMessage;
        DataBuffer = new byte[0];

        SubjectDN = new TName();
        KeyIdentifier = new byte[0];
        DataSize = new TSBInteger();
        EncryptedDataBuffer = new byte[0];

        // query the size of the encoded PKI data, then encode it
        int[] PKIDataSize = new int[]{0};
        byte[][] PKIDataBuffer = new byte[][]{EncryptedDataBuffer};
        FPKIData.saveToBuffer(PKIDataBuffer, 0, PKIDataSize);
        // The first saveToBuffer call is a size query: an empty buffer makes it report the needed
        // length in PKIDataSize, the buffer is grown to that length and the call repeated to fill
        // it.
        EncryptedDataBuffer = (byte[]) system.fpc_setlength_dynarr_generic(PKIDataBuffer[0], new byte[PKIDataSize[0]], false, true);
        PKIDataBuffer[0] = EncryptedDataBuffer;
        FPKIData.saveToBuffer(PKIDataBuffer, 0, PKIDataSize);
        // The second call may report a smaller final length than the first, so the buffer is
        // trimmed to the size the encoding actually wrote.
        EncryptedDataBuffer = (byte[]) system.fpc_setlength_dynarr_generic(PKIDataBuffer[0], new byte[PKIDataSize[0]], false, true);

        // first let's create signed cms message object
        SignedCMSMessage = new TElSignedCMSMessage();
        try
        {
            // Holds the certificates used to sign the message; it is freed with its contents in
            // the finally block below, so any self-signed certificate added here lives only as
            // long as the save.
            StorageOfCertificatess = new TElMemoryCertStorage(null);
            try
            {
                // without a main request the message is signed with the signing certificates,
                // otherwise a self-signed certificate is made for the key of the main request
                if (FMainRequestIndex < 0)
                {
                    if (getSigningCertificates() != null)
                        FSigningCertificates.exportTo(StorageOfCertificatess);
                }
                else
                {
                    // The self-signed certificate is built from the main request's key, so the
                    // request itself proves possession of that key without needing a prior
                    // certificate.
                    TElX509CertificateEx SelfSignedCertificate = new TElX509CertificateEx(null);
                    try
                    {
                        TElCertificateRequest RequestObject = getRequest(FMainRequestIndex);
                        // getRequest returns null when the tagged request at this index is not a
                        // certification request, so signing cannot proceed with that index.
                        if (RequestObject == null)
                            throw new EElCertificateRequestError("Wrong certificate request index (possibly non-PKCS#10 request referenced)");

                        // now we'll try to issue self-signed certificate
                        SubjectDN.CommonName = "Dummy Signer";
                        SelfSignedCertificate.setIssuer(SubjectDN);
                        SelfSignedCertificate.setSubject(SubjectDN);
                        // Key material must be kept in the certificate so it can later sign the
                        // message with the request's private key.
                        SelfSignedCertificate.setPreserveKeyMaterial(true);
                        SelfSignedCertificate.setKeyMaterial(RequestObject.getKeyMaterial());
                        SelfSignedCertificate.caGenerate(RequestObject.getSignatureAlgorithm(), 0);
                        // The storage receives a copy of the certificate, which is what lets the
                        // original be freed in the finally block while signing still uses the
                        // stored one.
                        StorageOfCertificatess.add(SelfSignedCertificate, true);

                        // add SubjectKeyIdentifier extension to the certificate request if it is not yet present
                        if ((RequestObject.getExtensions().getIncluded() & 2) != 2)
                        {
                            // the key identifier is the hash of the public key
                            TElHashFunction HashFunction = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                            try
                            {
                                DataBuffer = new byte[0];
                                TSBInteger.assign(0).fpcDeepCopy(DataSize);
                                // Same two-pass pattern as above: the first savePublic call
                                // reports the size of the public key, the second fills the buffer,
                                // then the buffer is trimmed to the final length.
                                RequestObject.getKeyMaterial().savePublic(DataBuffer, 0, DataSize);
                                DataBuffer = (byte[]) system.fpc_setlength_dynarr_generic(DataBuffer, new byte[TSBInteger.assign(DataSize)], false, true);
                                RequestObject.getKeyMaterial().savePublic(DataBuffer, 0, DataSize);
                                DataBuffer = (byte[]) system.fpc_setlength_dynarr_generic(DataBuffer, new byte[TSBInteger.assign(DataSize)], false, true);
                                HashFunction.update(DataBuffer, 0, TSBInteger.assign(DataSize));
                                KeyIdentifier = HashFunction.finish();
                                SBUtils.releaseArray(new byte[][]{DataBuffer});
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[]{HashFunction});
                            }

                            // The request now carries the same key identifier that the signer info
                            // will reference, so a receiver can match the signature to this
                            // request.
                            RequestObject.getExtensions().setIncluded(RequestObject.getExtensions().getIncluded() | 2);
                            RequestObject.getExtensions().getSubjectKeyIdentifier().setCritical(false);
                            RequestObject.getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(KeyIdentifier);
                        }
                        else
                            KeyIdentifier = RequestObject.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier();
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{SelfSignedCertificate});
                    }
                }

                // now we perform signing of the message
                // so let's pass the content to signed message object
                SignedCMSMessage.createNew(EncryptedDataBuffer, 0, EncryptedDataBuffer != null ? EncryptedDataBuffer.length : 0);

                // set the main content type
                SignedCMSMessage.setContentType(TByteArrayConst.assign(SBConstants.SB_CMC_OID_PKI_DATA));

                // Definite-length encoding is requested for the signed message.
                SignedCMSMessage.setUseUndefSize(false);
                // One signature is added per certificate in the storage; with a main request there
                // is exactly one, the self-signed certificate, and with no signing certificates
                // the message carries no signatures.
                for (int i = 0; i <= StorageOfCertificatess.getCount() - 1; i++)
                {
                    // Error holds the index of the new signature here, not an error code.
                    Error = SignedCMSMessage.addSignature();
                    SignedCMSMessage.getSignature(Error).sign((TElX509Certificate) StorageOfCertificatess.getCertificateList().getItem(i), null);

                    // with a main request the signer is referenced by its subject key identifier
                    if (FMainRequestIndex >= 0)
                    {
                        SignedCMSMessage.getSignature(Error).getSigner().setIssuerType(TSBPKCS7IssuerType.itSubjectKeyIdentifier);
                        SignedCMSMessage.getSignature(Error).getSigner().setSubjectKeyIdentifier(KeyIdentifier);
                    }
                }
                byte[][] ReleasedKeyIdentifier = new byte[][]{KeyIdentifier};
                // The key identifier is released only after it has been handed to the
                // extension and to the signing loop that also reads KeyIdentifier.
                SBUtils.releaseArray(ReleasedKeyIdentifier);
                KeyIdentifier = ReleasedKeyIdentifier[0];

                SignedData = new TElMemoryStream();
                try
                {
                    SignedCMSMessage.save(SignedData);
                    SignedData.setPosition(0);

                    // encrypt the signed data if encryption certificates are set
                    if (FEncryptionCertificates != null && FEncryptionCertificates.getCount() > 0)
                    {
                        MessageEncryptor = new TElMessageEncryptor(null);
                        try
                        {
                            EncryptedData = new TElMemoryStream();
                            try
                            {
                                MessageEncryptor.setCertStorage(FEncryptionCertificates);
                                // A nonzero result is an error code from the encryptor and aborts
                                // the save with an exception naming that code.
                                Error = MessageEncryptor.encrypt(SignedData, EncryptedData, 0);

                                if (Error != 0)
                                    throw new EElCertificateRequestError(SBStrUtils.format("Encryption error %d", new Object[]{Error}));

                                EncryptedData.setPosition(0);
                                long EncryptedLength = EncryptedData.getLength();
                                // The encrypted bytes are copied back over SignedData so the read
                                // below takes its data from one stream whether or not encryption
                                // ran.
                                SignedData.setPosition(0);
                                SBStreams.copyStream(EncryptedData, SignedData, 0, EncryptedLength, true);
                                SignedData.setPosition(0);
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[]{EncryptedData});
                            }
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[]{MessageEncryptor});
                        }
                    }


                    // DataBuffer is sized to the full stream so the whole signed or encrypted
                    // message is read in one call.
                    DataBuffer = (byte[]) system.fpc_setlength_dynarr_generic(EncryptedDataBuffer, new byte[(int) SBStreams.streamSize(SignedData)], false, true);
                    SignedData.read(DataBuffer, 0, DataBuffer != null ? DataBuffer.length : 0);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{SignedData});
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{StorageOfCertificatess});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{SignedCMSMessage});
        }

        // the encoded message is now in DataBuffer
        // let's perform encoding if this is required
        if (FStoreFormat.fpcOrdinal() == 1)
        {
            DataBuffer = SBStrUtils.strToUTF8("-----BEGIN NEW CERTIFICATE REQUEST-----\r\n" + SBEncoding.base64EncodeArray(DataBuffer, true) + "\r\n" + "-----END NEW CERTIFICATE REQUEST-----" + "\r\n");
        }

        // and finally let's move it to the supplied buffer, if it is large enough
        int DataLength = DataBuffer != null ? DataBuffer.length : 0;
        // When the caller's buffer is too small nothing is copied: the needed length goes into
        // FullPKIRequestLength and the method returns false, so callers can query the size by
        // passing length 0.
        if (TSBInteger.greater(TSBInteger.assign(DataLength), FullPKIRequestLength))
        {
            TSBInteger.assign(DataLength).fpcDeepCopy(FullPKIRequestLength);
        }
        else
        {
            // Only on success is the data copied at buf_offset; the length then holds the number
            // of bytes written and the result is true.
            SBBufferUtils.sbMove(DataBuffer, 0, FullPKIRequest, buf_offset, DataLength);
            TSBInteger.assign(DataLength).fpcDeepCopy(FullPKIRequestLength);
            Result = true;
        }
        SBUtils.releaseArray(new byte[][]{DataBuffer});
        return Result;
    }


    public final void loadFromBuffer(byte[] FullPKIRequest, int buf_offset, int FullPKIRequestLength)
    {
        boolean EncryptionSpecified;

        TSBInteger DataSize;
        int Error;
        byte[] ResponseData;

        TElMemoryStream CMSMessageStream;
        ResponseData = new byte[0];

        int i;

        DataSize = new TSBInteger();

        TElMessageDecryptor MessageDecryptor;

        MessageDecryptor = new TElMessageDecryptor(null);
        try
        {
            // try to decrypt the message; if this succeeds,
            // the decrypted data replaces the incoming data
            MessageDecryptor.setCertStorage(FEncryptionCertificates);

            EncryptionSpecified = true;
            ResponseData = new byte[0];

            TSBInteger.assign(0).fpcDeepCopy(DataSize);
            // First decrypt call only asks for the output size in DataSize; no output buffer is
            // given.
            MessageDecryptor.decrypt(FullPKIRequest, buf_offset, FullPKIRequestLength, null, 0, DataSize);

            // now let's get out the decrypted data
            ResponseData = (byte[]) system.fpc_setlength_dynarr_generic(ResponseData, new byte[TSBInteger.assign(DataSize)], false, true);

            Error = MessageDecryptor.decrypt(FullPKIRequest, buf_offset, FullPKIRequestLength, ResponseData, 0, DataSize);
            // 8193 is accepted: the data is then taken as not encrypted
            if (Error != 0 && Error != 8193)
                throw new EElCertificateRequestError(SBStrUtils.format("Decryption error %d", new Object[]{Error}));
            ResponseData = (byte[]) system.fpc_setlength_dynarr_generic(ResponseData, new byte[TSBInteger.assign(DataSize)], false, true);

            // Any nonzero error reaching here is 8193, so the decrypted buffer is dropped and the
            // raw input replaces it below.
            if (Error != 0)
                EncryptionSpecified = false;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{MessageDecryptor});
        }

        // the data is not encrypted, so it is used as is
        if (!EncryptionSpecified)
        {
            // The unencrypted input is copied in full from buf_offset, so the signed message is
            // parsed from the caller's bytes unchanged.
            ResponseData = (byte[]) system.fpc_setlength_dynarr_generic(ResponseData, new byte[FullPKIRequestLength], false, true);
            SBBufferUtils.sbMove(FullPKIRequest, buf_offset, ResponseData, 0, FullPKIRequestLength);
        }

        // get the content out of the signed cms message
        CMSMessageStream = new TElMemoryStream();
        try
        {
            CMSMessageStream.write(ResponseData, 0, ResponseData != null ? ResponseData.length : 0);
            CMSMessageStream.setPosition(0);

            TElSignedCMSMessage SignedCMSMessage = new TElSignedCMSMessage();
            try
            {
                // The signing certificates are given to the signed message so its signatures can
                // be checked against them.
                SignedCMSMessage.setCertStorage(FSigningCertificates);

                // load the signed cms message
                SignedCMSMessage.open(CMSMessageStream, null, 0, 0);

                // report each signature until the handler returns false
                if (FOnSignature.method.code != null)
                    for (i = 0; i <= SignedCMSMessage.getSignatureCount() - 1; i++)
                        if (!FOnSignature.invoke(this, SignedCMSMessage.getSignature(i)))
                            break;

                // The signed content is the encoded PKI data, read whole into ResponseData for
                // parsing.
                ResponseData = (byte[]) system.fpc_setlength_dynarr_generic(ResponseData, new byte[(int) SignedCMSMessage.getContent().getSize()], false, true);
                SignedCMSMessage.getContent().read(ResponseData, 0, ResponseData != null ? ResponseData.length : 0, 0);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{SignedCMSMessage});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{CMSMessageStream});
        }

        // now we're to load the content, replacing that of an earlier load
        SBUtils.freeAndNil(new Object[]{FPKIData});
        FPKIData = new TElPKIData();
        FPKIData.loadFromBuffer(ResponseData, 0, ResponseData != null ? ResponseData.length : 0);
        // and we're to also load the control attributes, replacing those of an earlier load
        for (i = 0; i <= FControlAttributes.getCount() - 1; i++)
            SBUtils.freeAndNil(new Object[]{(TElControlAttribute) FControlAttributes.getItem(i)});
        FControlAttributes.clear();
        for (i = 0; i <= FPKIData.getControlSequence().getCount() - 1; i++)
        {
            TElTaggedAttribute TaggedAttribute = (TElTaggedAttribute) FPKIData.getControlSequence().getItem(i);
            // Each tagged attribute gets its own control attribute object, so index i in
            // FControlAttributes matches index i in the control sequence.
            TElControlAttribute ControlAttribute = TElControlAttribute.createInstance(TElControlAttribute.class, TaggedAttribute);
            ControlAttribute.loadFromTagged(TaggedAttribute);
            FControlAttributes.add_2(ControlAttribute);
        }

        SBUtils.releaseArray(new byte[][]{ResponseData});
    }

    /** 
     <summary>
     Loads the Fully PKI Request object from a stream.
     </summary>
     <param name = "Stream">The stream to load the request from.
     </param>
     */
    public final void loadFromStream(TElStream Stream)
    {
        byte[] DataBuffer;

        // The whole remaining stream is read in one buffer; the load then works on it as if it
        // came from a buffer.
        DataBuffer = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(int) SBStreams.streamSize(Stream)], false, true);
        Stream.read(DataBuffer, 0, DataBuffer != null ? DataBuffer.length : 0);

        loadFromBuffer(DataBuffer, 0, DataBuffer != null ? DataBuffer.length : 0);
        SBUtils.releaseArray(new byte[][]{DataBuffer});
    }

    /** 
     <summary>
     Saves the Fully PKI Request object to a stream.
     </summary>
     <param name = "Stream">The stream to save the request to.
     </param>
     <remarks>The data is written in the format given by the <b>StoreFormat</b> setting.
     </remarks>
     */
    public final void saveToStream(TElStream Stream)
        throws Exception
    {
        TSBInteger FullPKIRequestLength;
        byte[] FullPKIRequest;

        FullPKIRequest = new byte[0];
        FullPKIRequestLength = new TSBInteger();
        // A zero length makes the first saveToBuffer a size query that returns false and reports
        // the needed size.
        TSBInteger.assign(0).fpcDeepCopy(FullPKIRequestLength);
        // first query the size of the buffer
        saveToBuffer(FullPKIRequest, 0, FullPKIRequestLength);

        // then allocate the buffer of specified size
        FullPKIRequest = (byte[]) system.fpc_setlength_dynarr_generic(FullPKIRequest, new byte[TSBInteger.assign(FullPKIRequestLength)], false, true);
        // and attempt to save again with filled buffer
        saveToBuffer(FullPKIRequest, 0, FullPKIRequestLength);

        // The buffer is trimmed to the length actually written, since it may be shorter than the
        // size reported in the first pass.
        FullPKIRequest = (byte[]) system.fpc_setlength_dynarr_generic(FullPKIRequest, new byte[TSBInteger.assign(FullPKIRequestLength)], false, true);
        Stream.write(FullPKIRequest, 0, FullPKIRequest != null ? FullPKIRequest.length : 0);
        SBUtils.releaseArray(new byte[][]{FullPKIRequest});
    }

    /** 
     <summary>
     Loads the Fully PKI Request object from a stream.
     </summary>
     <param name = "Stream">The stream to load the request from.
     </param>
     */
    public final void loadFromStream(InputStream Stream)
    {
        byte[] DataBuffer;

        DataBuffer = SBUtils.streamToBuffer(Stream, 0);
        loadFromBuffer(DataBuffer, 0, DataBuffer != null ? DataBuffer.length : 0);
        SBUtils.releaseArray(new byte[][]{DataBuffer});
    }

    /** 
     <summary>
     Saves the Fully PKI Request object to a stream.
     </summary>
     <param name = "Stream">The stream to save the request to.
     </param>
     <remarks>The data is written in the format given by the <b>StoreFormat</b> setting.
     </remarks>
     */
    public final void saveToStream(OutputStream Stream)
        throws Exception
    {
        TSBInteger FullPKIRequestLength;
        byte[] FullPKIRequest;

        FullPKIRequest = new byte[0];
        FullPKIRequestLength = new TSBInteger();
        TSBInteger.assign(0).fpcDeepCopy(FullPKIRequestLength);
        // first query the size of the buffer
        saveToBuffer(FullPKIRequest, 0, FullPKIRequestLength);

        // then allocate the buffer of specified size
        FullPKIRequest = (byte[]) system.fpc_setlength_dynarr_generic(FullPKIRequest, new byte[TSBInteger.assign(FullPKIRequestLength)], false, true);
        // and attempt to save again with filled buffer
        saveToBuffer(FullPKIRequest, 0, FullPKIRequestLength);

        FullPKIRequest = (byte[]) system.fpc_setlength_dynarr_generic(FullPKIRequest, new byte[TSBInteger.assign(FullPKIRequestLength)], false, true);
        Stream.write(SBUtils.byteArrayToJByteArray(FullPKIRequest), 0, FullPKIRequest != null ? FullPKIRequest.length : 0);
        SBUtils.releaseArray(new byte[][]{FullPKIRequest});
    }

    /** 
     <summary>
     Saves the Fully PKI Request object to a file.
     </summary>
     <param name = "FileName">The name of the file to save the request to.
     </param>
     <remarks>The data is written in the format given by the <b>StoreFormat</b> setting.
     </remarks>
     */
    public final void saveToFile(String FileName)
        throws Exception
    {
        TElFileStream fileStream;

        fileStream  = new TElFileStream(FileName, 1);
        try
        {
            saveToStream(fileStream);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{fileStream});
        }
    }

    /** 
     <summary>
     Loads the Fully PKI Request object from a file.
     </summary>
     <param name = "FileName">The name of the file to load the request from.
     </param>
     */
    public final void loadFromFile(String FileName)
    {
        TElFileStream fileStream;

        // The mode value 66 is the file-open mode used for reading; 1 is used in saveToFile for
        // writing.
        fileStream  = new TElFileStream(FileName, 66);
        try
        {
            loadFromStream(fileStream);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{fileStream});
        }
    }

    /** 
     <summary>
     Provides indexed access to the requests inside the PKI Data message.
     </summary>
     <param name = "Index">Index of the request to access.
     </param>
     <returns>The certification request, or null if the item is not a certification request.
     </returns>
     <exception cref="Exception">The index is out of range.
     </exception>
     */
    public final TElCertificateRequest getRequest(int Index)
        throws Exception
    {
        TElCertificateRequest Result;

        if (Index < 0 || FPKIData.getReqSequence().getCount() <= Index)
            throw new Exception("Index out of range");


        // Only tagged requests with request type ordinal 1 hold a certification request; for other
        // request types null is returned instead of an exception.
        if (((TElTaggedRequest) FPKIData.getReqSequence().getItem(Index)).getRequestType().fpcOrdinal() != 1)
            Result = null;
        else
            Result = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(Index)).getTaggedCertificationRequest().getCertificationRequest();

        return Result;
    }

    /** 
     <summary>
     Returns the number of requests stored inside the PKI Data message.
     </summary>
     */
    public final int getRequestCount()
    {
        int Result;

        Result = FPKIData.getReqSequence().getCount();
        return Result;
    }

    /** 
     <summary>
     Provides indexed access to the control attributes stored inside the PKI Data message.
     </summary>
     <param name = "Index">Index of the control attribute to access.
     </param>
     <exception cref="Exception">The index is out of range.
     </exception>
     */
    public final TElControlAttribute getControlAttribute(int Index)
        throws Exception
    {
        TElControlAttribute Result;

        if (Index < 0 || FControlAttributes.getCount() <= Index)
            throw new Exception("Index out of range");


        Result = (TElControlAttribute) FControlAttributes.getItem(Index);
        return Result;
    }

    /** 
     <summary>
     Returns the number of control attributes stored inside the PKI Data message.
     </summary>
     */
    public final int getControlAttributeCount()
    {
        int Result;

        Result = FControlAttributes.getCount();
        return Result;
    }

    /** 
     <summary>
     Provides indexed access to the CMS messages stored inside the PKI Data message.
     </summary>
     <param name = "Index">Index of the CMS message to access.
     </param>
     <exception cref="Exception">The index is out of range.
     </exception>
     */
    public final TElContentInfo getCMS(int Index)
        throws Exception
    {
        TElContentInfo Result;

        if (Index < 0 || FPKIData.getCMSSequence().getCount() <= Index)
            throw new Exception("Index out of range");


        Result = ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(Index)).getContentInfo();
        return Result;
    }

    /** 
     <summary>
     Returns the number of CMS messages stored inside the PKI Data message.
     </summary>
     */
    public final int getCMSCount()
    {
        int Result;

        Result = FPKIData.getCMSSequence().getCount();
        return Result;
    }

    /**
     * <summary>
     Provides indexed access to the other messages stored inside the PKI Data message.
     </summary>
     <param name = "Index">The index of the other message.</param>
     <exception cref="Exception">The index is out of range.
     </exception>
     */
    public final TElOtherMsg getOtherMessage(int Index)
        throws Exception
    {
        TElOtherMsg Result;

        if (Index < 0 || FPKIData.getOtherMsgSequence().getCount() <= Index)
            throw new Exception("Index out of range");


        Result = (TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(Index);
        return Result;
    }

    /**
     * <summary>
     Returns the number of other messages stored inside the PKI Data message.
     </summary>
     */
    public final int getOtherMessageCount()
    {
        int Result;

        Result = FPKIData.getOtherMsgSequence().getCount();
        return Result;
    }

    /** 
     <summary>
     Adds the specified certification request to the PKI Data message.
     </summary>
     <param name = "Value">Request to add.
     </param>
     <returns>Index of the newly added request.
     </returns>
     */
    public final int addRequest(TElCertificateRequest Value)
    {
        int Result;
        TElTaggedRequest NewRequest;

        NewRequest = new TElTaggedRequest();
        // The new request's index in the sequence is returned, and its body part id is the index
        // plus 1, so the first request has id 1.
        Result = FPKIData.getReqSequence().add_2(NewRequest);

        NewRequest.setTaggedCertificationRequest(new TElTaggedCertificationRequest());
        // Body part ids start at 1, the index starting at 0; after a removal the ids of later
        // items are not renumbered.
        NewRequest.getTaggedCertificationRequest().setBodyPartId(Result + 1);
        NewRequest.getTaggedCertificationRequest().setCertificationRequest(Value);

        return Result;
    }
    
    /** 
     <summary>
     Removes the specified request from the PKI Data message.
     </summary>
     <param name = "Index">Index of the request to remove.
     </param>
     <exception cref="Exception">The index is out of range.
     </exception>
     */
    public final void removeRequest(int Index)
        throws Exception
    {
        TElTaggedRequest TaggedRequest;

        if (Index < 0 || FPKIData.getReqSequence().getCount() <= Index)
            throw new Exception("Index out of range");


        TaggedRequest = (TElTaggedRequest) FPKIData.getReqSequence().getItem(Index);
        // Only the tagged wrapper is freed here; if the main request index pointed at this or a
        // later item it is not adjusted.
        FPKIData.getReqSequence().removeAt(Index);

        SBUtils.freeAndNil(new Object[]{TaggedRequest});
    }

    /** 
     <summary>
     Adds a control attribute to the PKI data control sequence.
     </summary>
     <param name = "Value">The control attribute to add.
     </param>
     <returns>Index of the newly added control attribute.
     </returns>
     */
    public final int addControlAttribute(TElControlAttribute Value)
    {
        int Result;
        TSBInteger DataSize;
        byte[] EncodedAttribute;
        TElTaggedAttribute TaggedAttribute;
        TElControlAttribute NewControlAttribute;

        EncodedAttribute = new byte[0];
        DataSize = new TSBInteger();
        TSBInteger.assign(0).fpcDeepCopy(DataSize);
        // Size query: with an empty buffer the attribute reports its encoded size in DataSize; the
        // second call below fills the buffer and it is trimmed to the final size.
        Value.saveToBuffer(EncodedAttribute, 0, DataSize);
        // allocate the data buffer
        EncodedAttribute = (byte[]) system.fpc_setlength_dynarr_generic(EncodedAttribute, new byte[TSBInteger.assign(DataSize)], false, true);
        // make the actual call to the method
        Value.saveToBuffer(EncodedAttribute, 0, DataSize);
        EncodedAttribute = (byte[]) system.fpc_setlength_dynarr_generic(EncodedAttribute, new byte[TSBInteger.assign(DataSize)], false, true);

        TaggedAttribute = new TElTaggedAttribute();
        // The tagged attribute's body part id is its index plus 1, matching the numbering used for
        // requests.
        Result = FPKIData.getControlSequence().add_2(TaggedAttribute);

        TaggedAttribute.setBodyPartId(Result + 1);
        TaggedAttribute.setAttrType(Value.getOID());
        TaggedAttribute.getAttrValues().add_2(new TElAttributeValue(EncodedAttribute));
        // A separate control attribute is rebuilt from the tagged form, so the list holds an
        // object decoded from the stored encoding rather than the caller's Value.
        NewControlAttribute = TElControlAttribute.createInstance(TElControlAttribute.class, TaggedAttribute);
        NewControlAttribute.loadFromTagged(TaggedAttribute);

        FControlAttributes.add_2(NewControlAttribute);
        SBUtils.releaseArray(new byte[][]{EncodedAttribute});
        return Result;
    }

    /** 
     <summary>
     Removes a control attribute from the PKI data control sequence.
     </summary>
     <param name = "Index">Index of the control attribute to remove.
     </param>
     <exception cref="Exception">The index is out of range.
     </exception>
     */
    public final void removeControlAttribute(int Index)
        throws Exception
    {

        TElTaggedAttribute tTaggedAttribute;
        TElControlAttribute tElControlAttribute;

        if (Index < 0 || FPKIData.getControlSequence().getCount() <= Index)
            throw new Exception("Index out of range");


        tTaggedAttribute = (TElTaggedAttribute) FPKIData.getControlSequence().getItem(Index);
        // Both the control sequence and FControlAttributes are removed at the same index, so the
        // two must stay in step for this to remove matching entries.
        FPKIData.getControlSequence().removeAt(Index);
        SBUtils.freeAndNil(new Object[]{tTaggedAttribute});

        tElControlAttribute  = (TElControlAttribute) FControlAttributes.getItem(Index);
        FControlAttributes.removeAt(Index);
        SBUtils.freeAndNil(new Object[]{tElControlAttribute});

    }

    /** 
     <summary>
     Adds a CMS message to the PKI data CMS sequence.
     </summary>
     <param name = "Value">The encoded CMS message content.
     </param>
     <param name = "ContentType">The OID of the CMS message content type.
     </param>
     <returns>Index of the newly added CMS message.
     </returns>
     */
    public final int addCMS(byte[] Value, byte[] ContentType)
    {
        int Result;
        TElTaggedContentInfo NewCMSMessage;
        NewCMSMessage = new TElTaggedContentInfo();
        Result = FPKIData.getCMSSequence().add_2(NewCMSMessage);
        NewCMSMessage.setBodyPartId(Result + 1);
        NewCMSMessage.getContentInfo().setContentType(ContentType);
        NewCMSMessage.getContentInfo().setContent(Value);

        return Result;
    }
    
    /** 
     <summary>
     Adds another PKI Data message as a CMS message to the PKI data CMS sequence.
     </summary>
     <param name = "FullPKIRequest">The request to add.
     </param>
     <returns>Index of the newly added CMS message.
     </returns>
     */
    public final int addCMS(TElFullPKIRequest FullPKIRequest)
        throws Exception
    {
        int Result;
        TSBInteger DataSize;
        byte[] EncodedMessage;
        EncodedMessage = new byte[0];
        DataSize = new TSBInteger();
        TSBInteger.assign(0).fpcDeepCopy(DataSize);
        // Size query on the nested request: with length 0 it returns false and reports the needed
        // size; the second call fills the buffer.
        FullPKIRequest.saveToBuffer(EncodedMessage, 0, DataSize);

        EncodedMessage = (byte[]) system.fpc_setlength_dynarr_generic(EncodedMessage, new byte[TSBInteger.assign(DataSize)], false, true);

        FullPKIRequest.saveToBuffer(EncodedMessage, 0, DataSize);
        // The buffer is trimmed only when the written length differs from the allocated length.
        if (TSBInteger.not_equal(TSBInteger.assign(EncodedMessage != null ? EncodedMessage.length : 0), DataSize))
            EncodedMessage = (byte[]) system.fpc_setlength_dynarr_generic(EncodedMessage, new byte[TSBInteger.assign(DataSize)], false, true);

        // The nested request is stored as CMS content of type PKI data, which is how getBodyPartID
        // finds it again by comparing its encoded bytes.
        Result = addCMS(EncodedMessage, TByteArrayConst.assign(SBConstants.SB_CMC_OID_PKI_DATA));
        SBUtils.releaseArray(new byte[][]{EncodedMessage});
        return Result;
    }
    
    /** 
     <summary>
     Removes a CMS message from the PKI data CMS sequence.
     </summary>
     <param name = "Index">Index of the CMS message to remove.
     </param>
     <exception cref="Exception">The index is out of range.
     </exception>
     */
    public final void removeCMS(int Index)
        throws Exception
    {
        TElTaggedContentInfo TaggedContentInfo;

        if (Index < 0 || FPKIData.getCMSSequence().getCount() <= Index)
            throw new Exception("Index out of range");


        TaggedContentInfo = (TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(Index);
        FPKIData.getCMSSequence().removeAt(Index);
        SBUtils.freeAndNil(new Object[]{TaggedContentInfo});
    }

    /** 
     <summary>
     Adds an other message to the PKI data <b>OtherMsgSequence</b> sequence.
     </summary>
     <param name = "Value">The message value.
     </param>
     <param name = "MsgType">The OID of the message type.
     </param>
     <returns>Index of the newly added message.
     </returns>
     */
    public final int addOtherMsg(byte[] Value, byte[] MsgType)
    {
        int Result;
        TElOtherMsg NewOtherMessage;

        NewOtherMessage = new TElOtherMsg();
        Result = FPKIData.getOtherMsgSequence().add_2(NewOtherMessage);
        NewOtherMessage.setBodyPartId(Result + 1);
        NewOtherMessage.setMsgType(MsgType);
        NewOtherMessage.setMsgValue(Value);

        // The caller's Value array is released after being stored as the message value.
        SBUtils.releaseArray(new byte[][]{Value});

        return Result;
    }
    
    /** 
     <summary>
     Removes an other message from the PKI data <b>OtherMsgSequence</b> sequence.
     </summary>
     <param name = "Index">Index of the message to remove.
     </param>
     <exception cref="Exception">The index is out of range.
     </exception>
     */
    public final void removeOtherMsg(int Index)
        throws Exception
    {
        TElOtherMsg OtherMessage;

        if (Index < 0 || FPKIData.getOtherMsgSequence().getCount() <= Index)
            throw new Exception("Index out of range");


        OtherMessage = (TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(Index);
        FPKIData.getOtherMsgSequence().removeAt(Index);
        SBUtils.freeAndNil(new Object[]{OtherMessage});
    }

    /** 
     <summary>
     Returns the body part identifier of the stored item equal to the specified object.
     </summary>
     <param name = "Value">A certificate request, control attribute, Full PKI request or other message.
     </param>
     <returns>The body part identifier, or -1 if no matching item is found.
     </returns>
     */
    public final int getBodyPartID(TObject Value)
        throws Exception
    {
        int Result;
        TSBInteger DataSize;
        byte[] BodyPart;
        byte[] Item;
        int i;
        TElControlAttribute TempControlAttribute;

        Result = -1;
        DataSize = new TSBInteger();
        BodyPart = SBUtils.emptyArray();
        Item = SBUtils.emptyArray();
        try
        {
            // Items are matched by comparing encodings, not object identity, so two equal requests
            // return the body part id of the first one found.
            if ((Value instanceof TElCertificateRequest))
            {

                BodyPart = new byte[0];
                TSBInteger.assign(0).fpcDeepCopy(DataSize);
                ((TElCertificateRequest) Value).saveToBuffer(BodyPart, DataSize);
                BodyPart = (byte[]) system.fpc_setlength_dynarr_generic(BodyPart, new byte[TSBInteger.assign(DataSize)], false, true);
                ((TElCertificateRequest) Value).saveToBuffer(BodyPart, DataSize);
                BodyPart = (byte[]) system.fpc_setlength_dynarr_generic(BodyPart, new byte[TSBInteger.assign(DataSize)], false, true);
                for (i = 0; i <= FPKIData.getReqSequence().getCount() - 1; i++)
                {
                    // Only entries of request type ordinal 1 carry a certification request; other
                    // request types are skipped.
                    if (((TElTaggedRequest) FPKIData.getReqSequence().getItem(i)).getRequestType().fpcOrdinal() == 1)
                    {
                        TElCertificateRequest CertificationRequest = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(i)).getTaggedCertificationRequest().getCertificationRequest();
                        Item = new byte[0];
                        TSBInteger.assign(0).fpcDeepCopy(DataSize);
                        CertificationRequest.saveToBuffer(Item, DataSize);
                        Item = (byte[]) system.fpc_setlength_dynarr_generic(Item, new byte[TSBInteger.assign(DataSize)], false, true);
                        CertificationRequest.saveToBuffer(Item, DataSize);
                        Item = (byte[]) system.fpc_setlength_dynarr_generic(Item, new byte[TSBInteger.assign(DataSize)], false, true);
                        if (SBBufferUtils.compareContent(BodyPart, Item))
                        {
                            Result = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(i)).getTaggedCertificationRequest().getBodyPartId();
                            break;
                        }
                    }
                }
            }
            else
            if ((Value instanceof TElControlAttribute))
            {

                BodyPart = new byte[0];
                TSBInteger.assign(0).fpcDeepCopy(DataSize);
                ((TElControlAttribute) Value).saveToBuffer(BodyPart, 0, DataSize);
                BodyPart = (byte[]) system.fpc_setlength_dynarr_generic(BodyPart, new byte[TSBInteger.assign(DataSize)], false, true);
                ((TElControlAttribute) Value).saveToBuffer(BodyPart, 0, DataSize);
                BodyPart = (byte[]) system.fpc_setlength_dynarr_generic(BodyPart, new byte[TSBInteger.assign(DataSize)], false, true);
                for (i = 0; i <= FPKIData.getControlSequence().getCount() - 1; i++)
                {

                    // A temporary control attribute is rebuilt from each tagged entry so both
                    // sides are encoded the same way before comparing; entries with no matching
                    // attribute type are skipped.
                    TempControlAttribute = TElControlAttribute.createInstance(TElControlAttribute.class, (TElTaggedAttribute) FPKIData.getControlSequence().getItem(i));
                    if (TempControlAttribute == null)
                        continue;
                    try
                    {
                        TempControlAttribute.loadFromTagged((TElTaggedAttribute) FPKIData.getControlSequence().getItem(i));

                        Item = new byte[0];
                        TSBInteger.assign(0).fpcDeepCopy(DataSize);
                        TempControlAttribute.saveToBuffer(Item, 0, DataSize);
                        Item = (byte[]) system.fpc_setlength_dynarr_generic(Item, new byte[TSBInteger.assign(DataSize)], false, true);
                        TempControlAttribute.saveToBuffer(Item, 0, DataSize);
                        Item = (byte[]) system.fpc_setlength_dynarr_generic(Item, new byte[TSBInteger.assign(DataSize)], false, true);
                        if (SBBufferUtils.compareContent(BodyPart, Item))
                        {
                            Result = ((TElTaggedAttribute) FPKIData.getControlSequence().getItem(i)).getBodyPartId();
                            break;
                        }
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{TempControlAttribute});
                    }
                }
            }
            else
            if ((Value instanceof TElFullPKIRequest))
            {

                BodyPart = new byte[0];
                TSBInteger.assign(0).fpcDeepCopy(DataSize);
                ((TElFullPKIRequest) Value).saveToBuffer(BodyPart, 0, DataSize);
                BodyPart = (byte[]) system.fpc_setlength_dynarr_generic(BodyPart, new byte[TSBInteger.assign(DataSize)], false, true);
                ((TElFullPKIRequest) Value).saveToBuffer(BodyPart, 0, DataSize);
                BodyPart = (byte[]) system.fpc_setlength_dynarr_generic(BodyPart, new byte[TSBInteger.assign(DataSize)], false, true);
                for (i = 0; i <= FPKIData.getCMSSequence().getCount() - 1; i++)
                {
                    // The stored CMS content is compared with the freshly encoded request, so a
                    // request whose settings or signature change between saves will not match its
                    // earlier copy.
                    if (FPKIData.getCMSSequence().getItem(i) != null)
                    {
                        Item = ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(i)).getContentInfo().getContent();
                        if (SBBufferUtils.compareContent(BodyPart, Item))
                        {
                            Result = ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(i)).getBodyPartId();
                            break;
                        }
                    }
                }
            }
            else
            if ((Value instanceof TElOtherMsg))
            {

                // For other messages the stored values are compared directly, with no encoding
                // step.
                BodyPart = ((TElOtherMsg) Value).getMsgValue();
                for (i = 0; i <= FPKIData.getOtherMsgSequence().getCount() - 1; i++)
                {
                    if (FPKIData.getOtherMsgSequence().getItem(i) == null)
                        continue;

                    Item = ((TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(i)).getMsgValue();
                    if (SBBufferUtils.compareContent(BodyPart, Item))
                    {
                        Result = ((TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(i)).getBodyPartId();
                        break;
                    }
                }
            }
        }
        finally
        {
            // Both buffers are released even when an encoding call throws.
            SBUtils.releaseArray(new byte[][]{BodyPart});
            SBUtils.releaseArray(new byte[][]{Item});
        }

        return Result;
    }

    /**
     * <summary>
     The format used for storing the request.
     </summary>
     <remarks>The request is stored either in binary form or as base64 text.</remarks>
     */
    public TSBFullPKIFormat getStoreFormat()
    {
        return FStoreFormat;
    }

    public void setStoreFormat(TSBFullPKIFormat Value)
    {
        FStoreFormat = Value;
    }

    /** 
     <summary>
     Certificates used to encrypt the message on saving and to decrypt it on loading.
     </summary>
     <remarks>The message is left unencrypted when no encryption certificates are set.
     </remarks>
     */
    public TElCustomCertStorage getEncryptionCertificates()
    {
        return FEncryptionCertificates;
    }

    public void setEncryptionCertificates(TElCustomCertStorage Value)
    {
        FEncryptionCertificates = Value;
    }

    /** 
     <summary>
     The index of the main certificate request.
     </summary>
     <remarks>When set, the message is signed with the key of this request through a 
     self-signed certificate; -1 makes the message be signed with the signing certificates.
     </remarks>
     */
    public int getMainRequestIndex()
    {
        return FMainRequestIndex;
    }

    public void setMainRequestIndex(int Value)
    {
        FMainRequestIndex = Value;
    }

    /** 
     <summary>
     Certificates used for signing the message.
     </summary>
     <remarks>They are used for signing when no main request is set, and are passed to 
     the signed message on loading.
     </remarks>
     */
    public TElCustomCertStorage getSigningCertificates()
    {
        return FSigningCertificates;
    }

    public void setSigningCertificates(TElCustomCertStorage Value)
    {
        FSigningCertificates = Value;
    }

    /** 
     <summary>
     A handler for the OnSignature event.
     </summary>
     <remarks>This event is fired for each signature of a loaded message; returning 
     false stops the enumeration of the remaining signatures.
     </remarks>
     */
    public TSBFullPKISignatureEvent getOnSignature()
    {
        // The handler is copied out, so changing the returned event does not change the one stored
        // here.
        TSBFullPKISignatureEvent result = new TSBFullPKISignatureEvent();
        FOnSignature.fpcDeepCopy(result);
        return result;
    }

    public void setOnSignature(TSBFullPKISignatureEvent Value)
    {
        // The handler is copied in, so later changes to Value do not affect this request.
        Value.fpcDeepCopy(FOnSignature);
    }


    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
