/*
 * Builds PKCS#7 signed-data and authenticated-data messages from a byte range or a stream. It also
 * countersigns and timestamps existing signed messages, and splits public-key signing into an
 * initiate step and a complete step through the DC request factory. The sign overloads dispatch on
 * FSignatureType to signPublicKey or signMAC. Both digest the content, build signed attributes in
 * the shared FAAttributes list, and hand each signer to fillSigner, which picks a
 * per-key-algorithm helper such as signRSAPSS, signDSA, signEC or signGOST2001. FOperationType is
 * shared state: the initiate methods switch it to a prepare mode for one call, the PKCS#1
 * completion switches it to a complete mode, and finally blocks restore plain mode. Methods that
 * write to a buffer follow one contract: the TSBInteger carries the capacity in and the length
 * out, and a buffer that is too small makes the method return 8196, in most paths after storing
 * the needed size in that TSBInteger.
 */
package obnorix.Base;

import java.util.Date;

import obnorix.DC.TElDCParameters;
import org.freepascal.rtl.system;

/**
 * Every operation reads and changes the fields below during a call. This includes the attribute
 * lists, FDataHash, FOperationType and the async fields, so the settings in force when a method
 * starts decide its whole run.
 */
public class TElMessageSigner extends TElMessageProcessor
{
  /**
   * Certificates used for public-key signing and countersigning. Each certificate holding a
   * private key becomes a signer, and all of them are exported into the output when
   * FIncludeCertificates is set. Destroy drops this reference without freeing it.
   */
  protected TElCustomCertStorage FCertStorage;

  /**
   * Passed to the request factory when a PKCS#1 or PKCS#7 request is created. After that it is the
   * key under which the pre-signed stream is closed in state storage.
   */
  protected TSBString FDCTransactionID = new TSBString();
  /**
   * Signed (authenticated) attributes, copied into every signer that fillSigner fills and into the
   * MAC message. Signing changes this list in place: signing-time, message-digest and content-type
   * entries are appended or rewritten, and countersigning removes content-type entries. The
   * changes stay after the call.
   */
  protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
  /**
   * Unsigned attributes, copied into each signer. The completion paths add them to the finished
   * message, and their sizes enter the buffer estimates there.
   */
  protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
  /**
   * Digest of the content from the latest sign call. When FInputIsHash is set it is the input
   * bytes themselves. It becomes the value of the message-digest attribute and is what getDataHash
   * returns.
   */
  protected byte[] FDataHash;
  protected boolean FIncludeCertificates = true;
  /**
   * Chain certificates are added only when the storage holds exactly one certificate and that
   * certificate has a chain; entries equal to the certificate itself are skipped.
   */
  protected boolean FIncludeChain = false;
  /**
   * Hash algorithm identifier used for the content digest, the digest of the encoded attributes,
   * the signer's digest algorithm OID and the PSS parameters. It is also sent in the async
   * requests.
   */
  protected int FAlgorithm = 28932;

  /**
   * MAC algorithm used by signMAC for the MAC itself; the two constructors give it different
   * defaults.
   */
  protected int FMacAlgorithm;
  /**
   * Handed to every PKCS#7 message and async request this class builds.
   */
  protected boolean FUseUndefSize;

  /**
   * Ordinal 0 sends sign to signPublicKey and ordinal 1 sends it to signMAC; any other value makes
   * sign return 8209. The initiate methods and internalCountersign accept only ordinal 0.
   */
  protected TSBMessageSignatureType FSignatureType;
  /**
   * Forces RSA-PSS for key algorithm 0 in fillSigner and in the size estimate; key algorithm 11
   * uses PSS whatever this says.
   */
  protected boolean FUsePSS;

  /**
   * Bit mask. Bit 1 inserts or refreshes the message-digest attribute, 2 lets timestamp failures
   * pass, 4 writes only the signed-data part, 8 selects sign-only countersigning, 16 adds a
   * signing-time attribute, 32 writes that time as GeneralizedTime, 64 ignores countersignatures
   * that fail to parse, and 128 turns on implicit content.
   */
  protected short FSigningOptions;
  /**
   * Content type OID set on the signed-data or authenticated-data structure and sent in PKCS#7
   * requests.
   */
  protected byte[] FContentType;
  /**
   * Overrides the digest-encryption OID that fillSigner writes. When empty, the OID follows the
   * certificate's key algorithm.
   */
  protected byte[] FDigestEncryptionAlgorithm;
  /**
   * Recipient certificates for MAC signing. Each one that can encrypt receives the random MAC key
   * through fillRecipient, and at least one must succeed.
   */
  protected TElCustomCertStorage FRecipientCerts;
  /**
   * An empty date means the current UTC time is read at the moment the signing-time attribute is
   * built.
   */
  protected Date FSigningTime;

  /**
   * When set, plain signing adds a timestamp token to every signer and the completion paths
   * timestamp the finished message. In a PKCS#7 request only a flag and the client's hash
   * algorithm are sent.
   */
  protected TElCustomTSPClient FTSPClient;

  /**
   * Request state the factory returns during an initiate call. On success it is copied into the
   * caller's state object, and a finally block sets it back to null.
   */
  protected TElDCAsyncState FAsyncState;
  /**
   * Extra data sent along with a request. It is held only for the length of one initiate call and
   * released in the finally block.
   */
  protected byte[] FAsyncData;
  /**
   * PKCS#1 or PKCS#7 request choice for the current initiate call. signPublicKey uses FAsyncPars'
   * method instead when FAsyncPars is set.
   */
  protected TSBDCAsyncSignMethod FAsyncSignMethod;
  /**
   * Ordinal 0 is plain signing. The initiate methods set sotAsyncPrepare and the PKCS#1 completion
   * sets sotAsyncComplete, each for the duration of one call. fillSigner and
   * calculateEstimatedSize branch on the ordinal.
   */
  protected TSBSignOperationType FOperationType;

  /**
   * Bytes added to every size estimate, and to the timestamp allowance in the PKCS#7 completion;
   * e.g. 500 raises each estimate by 500.
   */
  protected int FExtraSpace;

  /**
   * Marks the input of a public-key sign as the finished digest, which is then used without
   * hashing.
   */
  protected boolean FInputIsHash;

  /**
   * DC parameters for the current initiate call; they are not cleared by the finally blocks that
   * clear FAsyncState.
   */
  protected TElDCParameters FAsyncPars;

  static
  {
    // initializes the unit's typed constants
    fpc_init_typed_consts_helper();
  }

  /**
   * Sets the same defaults as the parameterless constructor except FMacAlgorithm. The field
   * initializers above run first in both, so certificates are included, the chain is not, and
   * FAlgorithm starts at 28932.
   */
  public TElMessageSigner(TSBBaseObject OwnerObj)
  {
    FMacAlgorithm = 29443;
    FUseUndefSize = true;
    FSignatureType = TSBMessageSignatureType.mstPublicKey;
    FUsePSS = false;
    // Option bit 1 starts on, so the message-digest attribute is kept current unless the caller
    // clears it.
    FSigningOptions = 0x0001;
    FContentType = TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
    FDigestEncryptionAlgorithm = new byte[0];

    // An empty signing time makes the signing-time attribute use the clock at signing.
    FSigningTime = SBDateUtils.emptyDateTime();
    FErrorInfo = "";

    FOperationType = TSBSignOperationType.sotGeneric;
    FAsyncState = null;
    // The async fields start empty; only an initiate call fills them, and it empties them again
    // before returning.
    FAsyncData = SBUtils.emptyArray();

    FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
    FExtraSpace = 0;
    FInputIsHash = false;
  }

  /**
   * Frees only the two attribute lists that the field initializers created. The certificate
   * storages, the TSP client and the async state come from outside and are just dropped.
   */
  @Override
  public void Destroy()
  {
    // freeAndNil needs a one-element holder so it can clear the slot; the field is read back from
    // the holder afterwards.
    Object[] attributesRef = {FAAttributes};
    SBUtils.freeAndNil(attributesRef);
    FAAttributes = (TElPKCS7Attributes) attributesRef[0];
    Object[] unsignedAttributesRef = {FUAttributes};
    SBUtils.freeAndNil(unsignedAttributesRef);
    FUAttributes = (TElPKCS7Attributes) unsignedAttributesRef[0];

    FCertStorage = null;
    FRecipientCerts = null;
    FAsyncState = null;
    FTSPClient = null;

    // The base class is torn down last, after this class's own references are gone.
    super.Destroy();
  }

  /**
   * Same defaults as the owner-taking constructor, but FMacAlgorithm starts at 29441.
   */
  public TElMessageSigner()
  {
    FMacAlgorithm = 29441;
    FUseUndefSize = true;
    FSignatureType = TSBMessageSignatureType.mstPublicKey;
    FUsePSS = false;
    FSigningOptions = 0x0001;
    FContentType = TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
    FDigestEncryptionAlgorithm = new byte[0];

    FSigningTime = SBDateUtils.emptyDateTime();
    FErrorInfo = "";

    FOperationType = TSBSignOperationType.sotGeneric;
    FAsyncState = null;
    FAsyncData = SBUtils.emptyArray();

    FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
    FExtraSpace = 0;
    FInputIsHash = false;
  }

  public final void setContentType(byte[] value)
  {
    FContentType = SBBufferUtils.cloneArray(value);
  }

  public final void setDigestEncryptionAlgorithm(byte[] value)
  {
    FDigestEncryptionAlgorithm = SBBufferUtils.cloneArray(value);
  }

  /**
   * Signs data[offset, offset+size), or inSize bytes of instream from its position, with clearTag
   * making the signature detached; output goes to outstream or to outData. Plain mode builds and
   * signs a complete message. Prepare mode with the PKCS#1 method builds the same message with
   * unsigned signers and creates a PKCS#1 request. With the PKCS#7 method it only writes the
   * content behind a 10-byte header and creates a PKCS#7 request.
   */
  protected final int signPublicKey(byte[] data, int offset, int size, byte[] outData, int outOffset, TSBInteger outSize,
  	TElStream instream, TElStream outstream, long inSize, boolean clearTag)
  {
  	// Starts as PKCS#1 and is replaced after hashing by the method from FAsyncPars or
  	// FAsyncSignMethod.
  	TSBDCAsyncSignMethod Method = TSBDCAsyncSignMethod.asmPKCS1;
  	byte[] hashOid;
  	int result = 0;

    try
    {
      // Empty start buffer for the size-probe save of the signed attributes.
      byte[] emptybuff = new byte[0];
  
      // operation type ordinal 0 signs with the stored certificates, ordinal 1 signs asynchronously
      // check operation parameters
      if ((FOperationType.fpcOrdinal() == 0)
            && ((FCertStorage == null) || (FCertStorage.getCount() == 0)))
      {
  	    // Only plain mode needs local certificates; prepare mode runs with an empty or null
  	    // storage, because the signature is made elsewhere.
  	    result = 8194;
  		  return result;
      }
  
      // signing with the stored certificates needs at least one with a private key
      if (FOperationType.fpcOrdinal() == 0)
      {
        // A storage that has certificates but no private key fails with the same 8194 as an empty
        // one.
        boolean keyFound = false;
        for (int i = 0; i <= FCertStorage.getCount() - 1; i++)
        {
          if (FCertStorage.getCertificate(i).getPrivateKeyExists())
          {
            keyFound = true;
            break;
          }
        }
        if (!keyFound)
        {
          result = 8194;
          return result;
        }
      }
  
      SBRandom.sbRndSeed(SBUtils.emptyArray());
  
      // when not writing to a stream, check the dest buffer size first
      if (outstream == null)
      {
          // The estimate uses data.length, the whole array, plus 128 bytes of margin. E.g. an
          // estimate of 3000 needs outSize of at least 3128; a smaller outSize is raised to 3128
          // and 8196 is returned before any hashing.
          int estimatedSize = calculateEstimatedSize((data != null) ? data.length : 0, clearTag)
              + 128;
  		if (TSBInteger.lower(outSize, estimatedSize))
  		{
    		TSBInteger.assign(estimatedSize).fpcDeepCopy(outSize);
    		result = 8196;
    		return result;
  		}
      }
  
      long stpos;
      // With FInputIsHash the input slice is used as the digest unchanged, and stpos stays 0
      // because no stream is read.
      if (FInputIsHash)
      {
        if (!clearTag)
        {
          // A hash input is accepted only with clearTag set; an attached signature asked for with
          // a hash input returns 8232.
          result = 8232;
          return result;
        }
        // The slice is stored as FDataHash, so the message-digest attribute and the signature both
        // use the caller's bytes.
        FDataHash = SBBufferUtils.cloneArray(data, offset, size);
        stpos = 0L;
      }
      else
      {
        // calculate hash on input data reader
        try
        {
          if (instream != null)
          {
            // stpos is taken before the digest pass reads the stream. The message data source and
            // the pre-signed copy later start again from this position.
            stpos = instream.getPosition();
  
            TElHashFunction hctx = new TElHashFunction(FAlgorithm, (TElCPParameters) null, this.FCryptoProviderManager,
                (TElCustomCryptoProvider) null);
            try
            {
              // calculateDigests fills one digest per hash function in the list, so with the
              // single function added here the digest is item 0.
              ArrayList digests = new ArrayList();
              TElByteArrayList hashes = new TElByteArrayList();

              try
              {
                digests.add_2(hctx);

                TElASN1DataSource ds = new TElASN1DataSource();
                try
                {
                    long pos = instream.getPosition();
                    ds.init(instream, pos, inSize);
                    calculateDigests(null, 0, 0, digests , hashes, null, ds, true, false);
                    FDataHash = SBBufferUtils.cloneArray(hashes.getItem(0));
                }
                finally
                {
                	SBUtils.freeAndNil(new Object[] {ds});
                }
              }
              finally
              {
            	  SBUtils.freeAndNil(new Object[] {digests});
            	  SBUtils.freeAndNil(new Object[] {hashes});
              }
            }
            finally
            {
              SBUtils.freeAndNil(new Object[] {hctx});
            }
          }
          else
          {
            // An empty digest from calculateDigest means the algorithm could not be used. The
            // exception is caught just below and becomes 8215 unless the default handler wants it
            // rethrown.
            FDataHash = calculateDigest(data, offset, size, FAlgorithm, null, null, true, false);
            byte[] dataHash = getDataHash();
            if ((dataHash != null ? dataHash.length : 0) == 0)
            {
              throw new EElMessageError(8200, FAlgorithm, "Unsupported algorithm: %d" , FAlgorithm);
            }
            stpos = 0L;
          }
        }
        catch (java.lang.Exception stub)
        {
          // defaultExceptionHandler decides whether the exception leaves the method; if not, its
          // message goes to FErrorInfo and 8215 is returned.
          if (SBBaseClasses.defaultExceptionHandler(stub, getInternalObjectID()))
            throw stub;
          FErrorInfo = stub.getMessage();
          result = 8215;
          return result;
        }
      }
  
  
      // Parameters win over the stored method. Plain signing and the PKCS#1 method share the next
      // branch; prepare mode with the PKCS#7 method takes the one after it.
      if (FAsyncPars != null)
        Method = FAsyncPars.getAsyncSignMethod();
      else
        Method = FAsyncSignMethod;
  
      // async sign method ordinal 0 is a PKCS#1 request, ordinal 1 a PKCS#7 request
      if ((FOperationType.fpcOrdinal() == 0) || (Method.fpcOrdinal() == 0))
      {
        // build the signed PKCS#7 message
        TElPKCS7Message pkcs7 = new TElPKCS7Message();
  
        // The message is freed in the finally below even when a step returns early, so nothing
        // built here leaks on an error code.
        try
        {
          // Version 1 signed-data is written; certificates are exported only when
          // FIncludeCertificates is set and a storage exists.
          pkcs7.setUseUndefSize(FUseUndefSize);
          pkcs7.setContentType(TSBPKCS7ContentType.ctSignedData);
          TElPKCS7SignedData sdata = pkcs7.getSignedData();
          sdata.setVersion(1);
          if ((FIncludeCertificates) && (FCertStorage != null))
          {
            FCertStorage.exportTo(sdata.getCertificates());
            // The chain is taken only for a one-certificate storage, and the entry equal to that
            // certificate is skipped so it is not listed twice.
            if (FIncludeChain && (FCertStorage.getCount() == 1) && (FCertStorage.getCertificate(0).getChain() != null))
            {
              for (int i = 0; i <= FCertStorage.getCertificate(0).getChain().getCount() - 1; i++)
                if (!(FCertStorage.getCertificate(0).getChain().getCertificate(i).equals(FCertStorage.getCertificate(0))))
                  sdata.getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(i), false);
            }
          }
  
          sdata.setContentType(FContentType);
          // Detached: the message carries no content. Attached: the content comes from the buffer
          // slice, or from the stream at stpos with inSize bytes.
          if (clearTag)
          {
            sdata.getDataSource().init(SBUtils.emptyArray());
          }
          else if (instream == null)
          {
            sdata.getDataSource().init(data, offset, size);
          }
          else
          {
            sdata.getDataSource().init(instream, stpos, inSize);
          }
  
          // Option 16 appends the signing-time attribute to FAAttributes itself, so each call that
          // has this option set adds it to the shared list.
          if ((short) (FSigningOptions & 16) == (short) 16)
          {
            Date str;
            if (!SBDateUtils.isEmptyDateTime(FSigningTime))
              str = FSigningTime;
            else
              str = SBDateUtils.dateTimeUtcNow();
            FAAttributes.setCount(FAAttributes.getCount() + 1);
            FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME));
            // 23: UTCTime, 24: GeneralizedTime
            if ((short) (FSigningOptions & 32) != (short) 32)
            {
              FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(23,
                  SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(str, false))));
            }
            else
            {
              FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(str))));
            }
          }
  
          byte[] attributesHash;
          // With any signed attributes, the signature covers the digest of their encoding and the
          // content digest sits inside the message-digest attribute. With none, the content digest
          // is signed directly.
          if (FAAttributes.getCount() > 0)
          {
            // Option 1: the first message-digest attribute gets its values cleared and replaced by
            // the current digest, or a new attribute is appended when none exists.
            if ((short) (FSigningOptions & 1) == (short) 1)
            {
              boolean attributeExists = false;
              for (int i = 0; i <= FAAttributes.getCount() - 1; i++)
              {
                if (SBBufferUtils.compareContent(FAAttributes.getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST ))
                {
                  attributeExists = true;
                  FAAttributes.getValue(i).clear();
                  // 4: OCTET STRING
                  FAAttributes.getValue(i).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
                  break;

                }
              }
              if (attributeExists == false)
              {
                int attributeIndex = FAAttributes.getCount();
                FAAttributes.setCount(attributeIndex + 1);
                FAAttributes.setAttribute(attributeIndex, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
                FAAttributes.getValue(attributeIndex).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
              }
            }
            // Sorting comes before encoding, so the bytes hashed here have the same order as the
            // attributes fillSigner later copies into each signer.
            FAAttributes.sortLexicographically();
  
            // the first call only reports the needed buffer size
            byte[] autributesBuffer = (byte[]) system.fpc_setlength_dynarr_generic(
            		emptybuff, new byte[0],false,
                           true);
            int[] attrSize1 = {0};
            // The first save, into an empty buffer, only fills attrSize1 with the needed length.
            // The buffer is then resized to exactly that and saved again.
            FAAttributes.saveToBuffer(autributesBuffer, attrSize1);
            autributesBuffer = (byte[]) system.fpc_setlength_dynarr_generic(
            						autributesBuffer, new byte[attrSize1[0]],false,
                                    true);
            // Only the second save is checked; a failure returns 8207 before any signer is added.
            boolean success1 = FAAttributes.saveToBuffer(autributesBuffer, attrSize1);
            if (!success1)
            {
              result = 8207;
              return result;
            }
  
            // The encoded attributes are hashed with the same FAlgorithm as the content, so one
            // algorithm OID describes both.
            attributesHash = calculateDigest(autributesBuffer, 0, autributesBuffer != null ? autributesBuffer.length : 0, FAlgorithm, null, null, false, false);
          }
          else
          {
            attributesHash = getDataHash();
          }

          // An empty digest from either source gives 8200.
          if ((attributesHash != null ? attributesHash.length : 0) == 0)
          {
            result = 8200;
            return result;
          }
  
          hashOid = SBConstants.getOIDByHashAlgorithm(FAlgorithm);
          // Plain mode adds one signer per certificate holding a private key, in storage order.
          // The first non-zero result from fillSigner is returned at once and the message is not
          // saved.
          if (FOperationType.fpcOrdinal() == 0)
          {
            if (FCertStorage != null)
            {
              for (int i = 0; i <= FCertStorage.getCount() - 1; i++)
              {
                if (FCertStorage.getCertificate(i).getPrivateKeyExists())
                {
                  result = fillSigner(sdata.getSigner(sdata.addSigner()), FCertStorage.getCertificate(i), hashOid, attributesHash);
                  if (result != 0)
                  {
                    return result;
                  }
                }
              }
            }
  
          }
          else
          {
            // Prepare mode adds a single signer with a null certificate. fillSigner returns before
            // reading the certificate in this mode, so only the attribute lists are copied into
            // it.
            fillSigner(sdata.getSigner(sdata.addSigner()), null, hashOid, attributesHash);
            {
            	TElDCX509SignParameters parameters = new TElDCX509SignParameters();
              try
              {
                parameters.setUsePSS(getUsePSS());
                // The PKCS#1 request is built from attributesHash, the value fillSigner would sign
                // locally. The factory also fills FDCTransactionID and returns the state kept in
                // FAsyncState.
                FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation",
                    attributesHash, FAlgorithm, parameters, getIncludeCertificates(), FAsyncData,
                    FAsyncPars, FDCTransactionID);
              }
              finally
              {
                SBUtils.freeAndNil(new Object[] {parameters});
              }
            }
          }
  
          // Timestamps are added only in plain mode, since in prepare mode the signers have no
          // signature to timestamp yet.
          if ((FOperationType.fpcOrdinal() == 0) && (FTSPClient != null))
          {
            result = timestampMessage(pkcs7);
          }
          else
          {
            result = 0;
          }
  
          if (result == 0)
          {
            if (outstream == null)
            {
              // Option 4 saves only the signed-data structure; otherwise the full message is saved
              // and option 128 chooses implicit content.
              if ((short) (getSigningOptions() & 4) != 0)
              {
                if (pkcs7.getSignedData().saveToBuffer(outData, outOffset, outSize))
                {
                  result = 0;
                }
                else
                {
                  result = 8196;
                }
              }
              else
              {
                pkcs7.setUseImplicitContent((short) (getSigningOptions() & 128) == 128);
  
                // A false return from saveToBuffer means outData was too small for the encoding;
                // it gives 8196.
                if (pkcs7.saveToBuffer(outData, outSize))
                {
                  result = 0;
                }
                else
                {
                  result = 8196;
                }
              }
            }
            else
            {
              // Stream output has no size limit to check, so it always ends with 0.
              if ((short) (getSigningOptions() & 4) != 0)
                pkcs7.getSignedData().saveToStream(outstream);
              else
                pkcs7.saveToStream(outstream);
              result = 0;
            }
          }
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] {pkcs7});
        }
        return result;
      }
      else if ((FOperationType.fpcOrdinal() == 1) && (Method.fpcOrdinal() == 1))
      {
        // prepare sign request
        TElDCPKCS7SignParameters parameters = new TElDCPKCS7SignParameters();
        try
        {
          // PKCS#7 request path: the remote side builds the whole signed-data, so only the
          // settings, FDataHash and the attribute lists go into the request. Signing-option bits
          // map one by one: 1 message digest, 2 ignore timestamp failure, 16 signing time, 32
          // GeneralizedTime.
          parameters.setInsertMessageDigests((short) (FSigningOptions & 1) == 1);
          parameters.setIgnoreTimestampFailure((short) (FSigningOptions & 2) == 2);
          parameters.setInsertSigningTime((short) (FSigningOptions & 16) == 16);
          parameters.setSgnDataVersion(0);
          parameters.setSigningTime(FSigningTime);
          parameters.setContentType(SBBufferUtils.cloneArray(FContentType));
          parameters.setTimestamp(FTSPClient != null);
          if (FTSPClient != null)
            parameters.setTimestampHashAlgorithm(FTSPClient.getHashAlgorithm());
          parameters.setInsertContentType(true);
          parameters.setInsertSigningCertificateAttr(true);
          parameters.setIncludeCertsToSgnData(FIncludeCertificates);
          parameters.setIncludeCertChain(FIncludeChain);
          parameters.setUseGeneralizedTimeFormat((short) (FSigningOptions & 32) == 32);
          parameters.setForceSigningCertificateV2Usage(true);
          parameters.setUseUndefSize(FUseUndefSize);
          parameters.setUsePSS(FUsePSS);
          // The caller's signed and unsigned attributes travel as custom attributes in the request
          // parameters.
          FAAttributes.copy(parameters.getCustomSignedAttributes());
          FUAttributes.copy(parameters.getCustomUnsignedAttributes());

          // Like the PKCS#1 path, the factory returns the request state in FAsyncState and fills
          // FDCTransactionID.
          FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS7SignRequest("MainOperation",
              FDataHash, FAlgorithm, parameters, FAsyncData, FAsyncPars, FDCTransactionID);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] {parameters});
        }
  
        // For an attached signature the content is kept for completion, behind a 10-byte header:
        // one version byte, one data-type byte and the length as a big-endian 64-bit value.
        // processPreSignedBlob reads that header back. A detached signature writes nothing.
        if (!clearTag)
        {
          // prepare the data to be passed
          if (outstream != null)
          {
            // inSize 0 takes everything from stpos to the end; e.g. a 5000-byte stream with stpos
            // 200 gives 4800 bytes behind the header.
            if (inSize == 0)
              inSize = SBStreams.streamSize(instream) - stpos;
            // write the blob header: version, data type and size
            SBStreams.streamWrite(outstream, SBBufferUtils.sbConcatArrays((byte) (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER & 0xFF),
                (byte) (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT & 0xFF), SBBufferUtils.getByteArrayFromInt64BE(inSize)));
  
            // The content is copied from stpos, so the header's length and the copied bytes
            // describe the same range.
            SBStreams.copyStream(instream, outstream, stpos, inSize, true);
          }
          else
          {
            // version | data type | size | data
            byte[] buf = SBBufferUtils.sbConcatArrays((byte) (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER & 0xFF),
                (byte) (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT & 0xFF), SBBufferUtils.getByteArrayFromInt64BE(size));
            // E.g. 1000 content bytes need 10 + 1000 = 1010 bytes. A smaller outSize returns 8196
            // without storing the needed size; on success outSize is set to 1010.
            int resultSize = (buf != null ? buf.length : 0) + size;
  
            if (TSBInteger.lower(outSize, resultSize))
            {
              result = 8196;
              return result;
            }
  
            SBBufferUtils.sbMove(buf, 0, outData, outOffset, buf != null ? buf.length : 0);
            SBBufferUtils.sbMove(data, offset, outData, outOffset + (buf != null ? buf.length : 0), size);
  
            TSBInteger.assign(resultSize).fpcDeepCopy(outSize);
          }
        }
      }
  
      else
      {
        // Reached in prepare mode when the method is neither ordinal 0 nor ordinal 1.
        result = 8207;
        return result;
      }
  
      result = 0;
      return result;
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }

	/**
	 * Builds an authenticated-data message. A random MAC key is generated, wrapped for every
	 * recipient that can encrypt, and used with FMacAlgorithm to MAC either the content or the
	 * encoded authenticated attributes. The parameters mean the same as in signPublicKey, with
	 * detached leaving the content out. Returns 8194 without recipients and 8199 when no recipient
	 * could be filled.
	 */
	protected final int signMAC(byte[] streamBuffer, int startpos, int size, byte[] outBuffer, int outOffset, TSBInteger outSize, TElStream inStream, TElStream outStream, long inStreamSize, boolean detached) {
		try {
			int _result = 0;
			byte[] key;
			TElASN1DataSource dataSrc;
			TElPKCS7AuthenticatedData data;
			TElPKCS7Message msg;
			byte[] bts;
			int Index, recipientIndex, keyLength, c, sz;
			boolean success, id;
			ArrayList algs;
			TElByteArrayList digests;
			TElHashFunction hash;
			java.util.Date signingTime;
			// single-element holder for the MAC output parameter
			byte[][] o;
			key = new byte[0];
			bts = new byte[0];
			// FDataHash is reset, so after a MAC without authenticated attributes getDataHash
			// returns an empty array.
			FDataHash = new byte[0];
			if ((FRecipientCerts == null) || (FRecipientCerts.getCount() == 0)) {
				return 8194;
			}

			SBRandom.sbRndSeed(SBUtils.emptyArray());
			// 8196 is preset and stays the result when the final buffer save fails.
			_result = 8196;
			if (outStream == null) {
				c = (streamBuffer != null) ? streamBuffer.length : 0;
				// The estimate plus 128 must fit. E.g. an estimate of 2500 needs 2628; a smaller
				// outSize is raised to 2628 and 8196 is returned before any key is made.
				sz = calculateEstimatedSize(c, detached);
				if (TSBInteger.lower(outSize, sz + 128)) {
					TSBInteger.assign(sz + 128).fpcDeepCopy(outSize);
					return _result;
				}

			}

			msg = new TElPKCS7Message();
			try {
				msg.setUseUndefSize(FUseUndefSize);
				msg.setContentType(TSBPKCS7ContentType.ctAuthenticatedData);
				data = msg.getAuthenticatedData();
				data.setVersion(0);
				data.setContentType(FContentType);
				// The key starts at 64 bytes and is cut for small recipient keys: each recipient
				// that can encrypt allows (getPublicKeySize() >>> 3) - 16. E.g. 1024 allows 112
				// and leaves 64, while 512 allows 48, making the key 48 bytes.
				keyLength = 64;
				for (Index = 0; Index <= FRecipientCerts.getCount() - 1; Index++) {
					if (FRecipientCerts.getCertificate(Index).getCanEncrypt()) {
						keyLength = SBUtils.min(keyLength, (FRecipientCerts.getCertificate(Index).getPublicKeySize() >>> 3) - 16);
					}
				}

				// The key buffer is sized after the minimum over all recipients is known, then
				// filled from the random generator seeded above.
				key = (byte[])system.fpc_setlength_dynarr_generic(key, new byte[keyLength], false, true);
				SBRandom.sbRndGenerate(key,0, (key != null) ? key.length : 0);
				success = true;
				// success stays true only while no recipient has been filled. A recipient whose
				// fillRecipient fails is removed again and one that succeeds clears the flag, so
				// 8199 means every attempt failed or none could encrypt.
				if (FRecipientCerts != null) {
					for (recipientIndex = 0; recipientIndex <= FRecipientCerts.getCount() - 1; recipientIndex++) {
						if (FRecipientCerts.getCertificate(recipientIndex).getCanEncrypt()) {
							Index = data.addRecipient();
							if (!fillRecipient(data.getRecipient(Index), FRecipientCerts.getCertificate(recipientIndex), key)) {
								data.removeRecipient(Index);
							}
							else {
								success = false;
							}

						}

					}

				}

				if (success) {
					return 8199;
				}

				// The stream position is taken once and reused for the content source and the MAC
				// pass, so both start at the same byte.
				long streamStart = 0;
				if (inStream != null) {
					streamStart = inStream.getPosition();
				}

				// add data
				if (!detached) {
					if (inStream == null) {
						data.getDataSource().init(streamBuffer, startpos, size);
					}
					else {
						data.getDataSource().init(inStream, streamStart, inStreamSize);
					}

				}
				else {
					data.getDataSource().init(SBUtils.emptyArray());
				}

				// Same signing-time rule as the public-key path: option 16 appends to FAAttributes
				// itself, and option 32 picks GeneralizedTime.
				if ((FSigningOptions & 0x10) == 0x10) {
					if (!SBDateUtils.isEmptyDateTime(FSigningTime)) {
						signingTime = FSigningTime;
					}
					else {
						signingTime = SBDateUtils.dateTimeUtcNow();
					}

					FAAttributes.setCount(FAAttributes.getCount() + 1);
					FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME));
					if ((FSigningOptions & 0x20) != 0x20) {
						// ASN.1 UTCTime
						FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(23, SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(signingTime, false))));
					}
					else {
						// ASN.1 GeneralizedTime
						FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(signingTime))));
					}

				}

				// With no authenticated attributes at all, option 1 has nothing to add to, and the
				// MAC is taken over the raw content.
				if (FAAttributes.getCount() <= 0) {
					// no authenticated attributes: the MAC covers the content itself
					success = false;
					if (inStream == null) {
						try {
							o = new byte[1][];
							system.fpc_initialize_array_dynarr(o, 0);
							o[0] = bts;
							success = calculateMAC(streamBuffer, startpos, size, key, o, FMacAlgorithm, null, null, true);
							bts = o[0];
						}
						catch (Exception __e) {
							if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID())) {
								throw __e;
							}

							FErrorInfo = __e.getMessage();
							_result = 8216;
							return _result;
						}

					}
					else {
						try {
							dataSrc = new TElASN1DataSource();
							try {
								dataSrc.init(inStream, streamStart, inStreamSize);
								o = new byte[1][];
								system.fpc_initialize_array_dynarr(o, 0);
								o[0] = bts;
								success = calculateMAC(null, 0, 0, key, o, FMacAlgorithm, null, dataSrc, true);
								bts = o[0];
							}
							finally {
								{
									Object[] tempObj = {dataSrc};
									SBUtils.freeAndNil(tempObj);
									dataSrc = (TElASN1DataSource)tempObj[0];
								}
							}
						}
						catch (Exception __e) {
							if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID())) {
								throw __e;
							}

							FErrorInfo = __e.getMessage();
							_result = 8216;
							return _result;
						}

					}

					// A false return from calculateMAC gives 8200. In this path the message
					// records an empty digest algorithm, since no digest was taken.
					if (!success) {
						_result = 8200;
						return _result;
					}

					data.setMacAlgorithm(SBConstants.getOIDByAlgorithm(FMacAlgorithm));
					data.setDigestAlgorithm(SBUtils.emptyArray());
					data.setMac(bts);
				}
				else { // generate message-digest attribute if necessary
					// success and id now track whether a message-digest and a content-type
					// attribute already exist. The content digest is computed first because the
					// message-digest attribute must hold it; failures here give 8215.
					success = false;
					id = false;
					try {
						if (inStream == null) {
							// Buffer input is hashed in one call; an empty digest throws and is
							// turned into 8215 by the handler below.
							FDataHash = calculateDigest(streamBuffer, startpos, size, FAlgorithm, null, null, true, false);
							byte[] dataHash = getDataHash();
							if (((dataHash != null) ? dataHash.length : 0) == 0) {
								throw new EElMessageError(8200, FAlgorithm, "Unsupported algorithm: %d", FAlgorithm);
							}
						}
						else {
							hash = new TElHashFunction(FAlgorithm, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
							try {
								algs = new ArrayList();
								digests = new TElByteArrayList();
								try {
									algs.add_2(hash);
									dataSrc = new TElASN1DataSource();
									try {
										dataSrc.init(inStream, inStream.getPosition(), inStreamSize);
										calculateDigests(null, 0, 0, algs, digests, null, dataSrc, true, false);
										FDataHash = SBBufferUtils.cloneArray(digests.getItem(0));
									}
									finally {
										{
											Object[] tempObj2 = {dataSrc};
											SBUtils.freeAndNil(tempObj2);
											dataSrc = (TElASN1DataSource)tempObj2[0];
										}
									}

								}
								finally {
									{
										Object[] tempObj3 = {algs};
										SBUtils.freeAndNil(tempObj3);
										algs = (ArrayList)tempObj3[0];
									}
									{
										Object[] tempObj4 = {digests};
										SBUtils.freeAndNil(tempObj4);
										digests = (TElByteArrayList)tempObj4[0];
									}
								}

							}
							finally {
								{
									Object[] tempObj5 = {hash};
									SBUtils.freeAndNil(tempObj5);
									hash = (TElHashFunction)tempObj5[0];
								}
							}

						}

					}
					catch (Exception __e) {
						if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID())) {
							throw __e;
						}

						FErrorInfo = __e.getMessage();
						_result = 8215;
						return _result;
					}

					// Finds the first message-digest attribute. Its value is refreshed only under
					// option 1, but finding it at all stops a second one being appended.
					for (Index = 0; Index <= FAAttributes.getCount() - 1; Index++) {
						if (!success) {
							if (SBBufferUtils.compareContent(FAAttributes.getAttribute(Index), SBConstants.SB_OID_MESSAGE_DIGEST)) {
								if ((FSigningOptions & 1) == 1) {
									FAAttributes.getValue(Index).clear();
									// ASN.1 OCTET STRING
									FAAttributes.getValue(Index).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
								}

								success = true;
							}

						}

						if (success) {
							break;
						}

					}
					// Only checks whether a content-type attribute exists; an existing one is left
					// as it is.
					for (Index = 0; Index <= FAAttributes.getCount() - 1; Index++) {
						if (!id) {
							if (SBBufferUtils.compareContent(FAAttributes.getAttribute(Index), SBConstants.SB_OID_CONTENT_TYPE)) {
								id = true;
							}

						}

						if (id) {
							break;
						}

					}
					// A missing message-digest attribute is appended only under option 1, so with
					// option 1 clear the MAC covers attributes without one.
					if (!success) {
						if ((FSigningOptions & 1) == 1) {
							FAAttributes.setCount(FAAttributes.getCount() + 1);
							FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
							FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(4, getDataHash()));
						}

					}

					// A missing content-type attribute is always appended, holding the PKCS#7 data
					// OID as an OBJECT IDENTIFIER value.
					if (!id) {
						FAAttributes.setCount(FAAttributes.getCount() + 1);
						FAAttributes.setAttribute(FAAttributes.getCount() - 1, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE));
						// ASN.1 OBJECT IDENTIFIER
						FAAttributes.getValue(FAAttributes.getCount() - 1).add(SBASN1Tree.formatAttributeValue(6, TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA)));
					}

					// The lists are copied into the message and re-encoded there. The MAC is then
					// taken over the message's own encoding of the attributes, the bytes that are
					// written.
					FAAttributes.copy(data.getAuthenticatedAttributes());
					FUAttributes.copy(data.getUnauthenticatedAttributes());
					data.recalculateAuthenticatedAttributes();
					bts = data.getAuthenticatedAttributesPlain();
					o = new byte[1][];
					system.fpc_initialize_array_dynarr(o, 0);
					o[0] = new byte[0];
					// A MAC failure over the attributes gives 8200.
					if (!calculateMAC(bts, 0, (bts != null) ? bts.length : 0, key, o, FMacAlgorithm, null, null, false)) {
						_result = 8200;
						return _result;
					}

					bts = o[0];
					// The digest algorithm is recorded here because the message-digest attribute
					// used it.
					data.setMacAlgorithm(SBConstants.getOIDByAlgorithm(FMacAlgorithm));
					data.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(FAlgorithm));
					data.setMac(bts);
				}

				// timestampMessage acts only on signed-data messages, so for this
				// authenticated-data message it returns 0 without calling the TSP client.
				if (FTSPClient != null) {
					int tspResult = timestampMessage(msg);
					if (tspResult != 0) {
						return tspResult;
					}

				}

				// Buffer output is chosen when outBuffer is non-empty and outSize non-zero.
				// Otherwise the stream is written when set and the result is 0.
				if (((outBuffer != null) ? outBuffer.length : 0) != 0 && TSBInteger.not_equal(outSize, 0)) {
					if (msg.saveToBuffer(outBuffer, outSize)) {
						_result = 0;
					}

				}
				else {
					if (outStream != null) {
						msg.saveToStream(outStream);
					}

					_result = 0;
				}

			}
			finally {
				{
					Object[] tempObj6 = {msg};
					SBUtils.freeAndNil(tempObj6);
					msg = (TElPKCS7Message)tempObj6[0];
				}
			}

			return _result;
		}
		catch (Throwable ex) {
			throw rethrow$(ex);
		}
	
	}

    /**
     * Signs a whole array: the parameter named hash is the input data and is hashed unless
     * FInputIsHash is set. signedMessageLen gives the capacity of signedMessage and receives the
     * length.
     */
    public int sign(byte[] hash, byte[] signedMessage, TSBInteger signedMessageLen, boolean detached) {
        SBUtils.checkLicenseKey();
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBMessages.tickCounter();
        }
        // Cleared so FErrorInfo reports only errors from this call.
        FErrorInfo = "";
        switch (FSignatureType.fpcOrdinal()) {
            case 0:
                return signPublicKey(hash, 0, hash != null ? hash.length : 0, signedMessage, 0, signedMessageLen, null, null, 0, detached);
            case 1:
                return signMAC(hash, 0, hash != null ? hash.length : 0, signedMessage, 0, signedMessageLen, null, null, 0, detached);
            default:
                return 8209;
        }
    }

    /**
     * Copies the input slice into its own array and signs into a scratch buffer sized to
     * signedMessageLen. On success signedMessageLen bytes are moved to signedMessage at
     * signedMessageOffset; on 8196 nothing is copied and signedMessageLen may hold the needed
     * size.
     */
    public final int sign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached) {
        int result = 0;
        byte[] r = new byte[0];
        byte[] tmp1 = SBBufferUtils.cloneArray(buffer, bufferOffset, bufferSize);
        try {
            // The scratch buffer lets the inner sign write from offset 0, since the whole-array
            // overload has no output offset.
            r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[TSBInteger.assign(signedMessageLen)], false, true);
            result = sign(tmp1, r, signedMessageLen, detached);
            if (result == 0) {
                SBBufferUtils.sbMove(r, 0, signedMessage, signedMessageOffset, TSBInteger.assign(signedMessageLen));
            }
        } finally {
            byte[][] bufferReleaseHelp = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferReleaseHelp, 0);
            bufferReleaseHelp[0] = tmp1;
            byte[][] rReleaseHelp = new byte[1][];
            system.fpc_initialize_array_dynarr(rReleaseHelp, 0);
            rReleaseHelp[0] = r;
            SBUtils.releaseArrays(bufferReleaseHelp, rReleaseHelp);
            byte[] releasedBuffer = bufferReleaseHelp[0];
            byte[] releasedR = rReleaseHelp[0];
        }
        return result;
    }

    /**
     * Stream form: output goes to outStream, so the buffer is empty and its length starts at 0.
     * count is passed on as the number of input bytes to use.
     */
    public int sign(TElStream inStream, TElStream outStream, boolean detached, long count) {
        int result = 0;
        TSBInteger signedMessageLen = new TSBInteger();
        byte[] signedMessage = new byte[0];
        SBUtils.checkLicenseKey();
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBMessages.tickCounter();
        }
        FErrorInfo = "";
        TSBInteger.assign(0).fpcDeepCopy(signedMessageLen);
        switch (FSignatureType.fpcOrdinal()) {
            case 0:
                result = signPublicKey(null, 0, 0, signedMessage, 0, signedMessageLen, inStream, outStream, count, detached);
                break;
            case 1:
                result = signMAC(null, 0, 0, signedMessage, 0, signedMessageLen, inStream, outStream, count, detached);
                break;
            default:
                result = 8209;
                break;
        }
        return result;
    }

    /**
     * Buffer overloads that need no state storage: each fills in defaults (no parameters, PKCS#1,
     * empty async data) and forwards to internalInitiateAsyncSign.
     */
    public final int initiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TSBObject state) {
        return internalInitiateAsyncSign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached, null, TSBDCAsyncSignMethod.asmPKCS1, SBUtils.emptyArray(), state);
    }

    public final int initiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TElDCParameters params, byte[] asyncData, TSBObject state) {
        return internalInitiateAsyncSign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached, params, TSBDCAsyncSignMethod.asmPKCS1, asyncData, state);
    }

    public final int initiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TSBDCAsyncSignMethod asyncSignMethod, TSBObject state) {
        return internalInitiateAsyncSign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached, null, asyncSignMethod, SBUtils.emptyArray(), state);
    }

    /**
     * Runs an ordinary buffer sign in prepare mode. The operation type and async fields are set
     * before sign so signPublicKey reads them, and the state it leaves in FAsyncState is copied to
     * state on success. The finally block puts back plain mode and clears the async fields even if
     * sign throws, so later calls start from plain signing. Only public-key signing is allowed;
     * otherwise 8209.
     */
    protected final int internalInitiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TElDCParameters params, TSBDCAsyncSignMethod asyncSignMethod, byte[] asyncData, TSBObject state) {
        int result = 0;
        if (FSignatureType.fpcOrdinal() == 0) {
            FOperationType = TSBSignOperationType.sotAsyncPrepare;
            try {
                // Parameters, when given, also decide the method, overriding asyncSignMethod.
                FAsyncPars = params;
                FAsyncData = SBBufferUtils.cloneArray(asyncData);
                if (params == null) {
                    FAsyncSignMethod = asyncSignMethod;
                } else {
                    FAsyncSignMethod = params.getAsyncSignMethod();
                }
                result = sign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached);
                if (result == 0) {
                    // The state is handed out only on success; on an error code state is left as
                    // it was.
                    TSBObject.assign((Object) FAsyncState).fpcDeepCopy(state);
                }
            } finally {
                FOperationType = TSBSignOperationType.sotGeneric;
                FAsyncState = null;
                byte[][] FAsyncDataReleaseHelp = new byte[1][];
                system.fpc_initialize_array_dynarr(FAsyncDataReleaseHelp, 0);
                FAsyncDataReleaseHelp[0] = FAsyncData;
                SBUtils.releaseArray(FAsyncDataReleaseHelp);
                FAsyncData = FAsyncDataReleaseHelp[0];
            }
        } else {
            result = 8209;
        }
        return result;
    }

    /**
     * Hash-array overloads without an output buffer: the prepared output is kept in the request
     * factory's state storage instead of being returned.
     */
    public final int initiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TSBObject state) {
        return initiateAsyncSign(hash, hashOffset, hashSize, detached, TSBDCAsyncSignMethod.asmPKCS1, state);
    }

    public final int initiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TElDCParameters params, byte[] asyncData, TSBObject state) {
        return internalInitiateAsyncSign(hash, hashOffset, hashSize, detached, params, TSBDCAsyncSignMethod.asmPKCS1, asyncData, state);
    }

    public final int initiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TSBDCAsyncSignMethod asyncSignMethod, TSBObject state) {
        return internalInitiateAsyncSign(hash, hashOffset, hashSize, detached, null, asyncSignMethod, SBUtils.emptyArray(), state);
    }

    public final int initiateAsyncSign(byte[] buffer, int bufferOffset, int bufferSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, boolean detached, TElDCParameters params, TSBDCAsyncSignMethod asyncSignMethod, byte[] asyncData, TSBObject state) {
        return internalInitiateAsyncSign(buffer, bufferOffset, bufferSize, signedMessage, signedMessageOffset, signedMessageLen, detached, params, asyncSignMethod, asyncData, state);
    }

    public final int initiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TElDCParameters params, TSBDCAsyncSignMethod asyncSignMethod, byte[] asyncData, TSBObject state) {
        return internalInitiateAsyncSign(hash, hashOffset, hashSize, detached, params, asyncSignMethod, asyncData, state);
    }

    /**
     * Opens a stream in the factory's state storage, returning 8235 when that throws and is not
     * rethrown, or 8234 without storage. It then runs the buffer overload twice, first with
     * capacity 0 to learn the size and then into a buffer of that size. On success the bytes go
     * into the stream, which is closed under FDCTransactionID; on failure the stream is discarded.
     */
    protected final int internalInitiateAsyncSign(byte[] hash, int hashOffset, int hashSize, boolean detached, TElDCParameters params, TSBDCAsyncSignMethod asyncSignMethod, byte[] asyncData, TSBObject state) {
        int result = 0;
        TSBInteger signedSize = new TSBInteger();
        byte[] tmp2 = new byte[0];
        if (SBDCDef.defaultDCRequestFactory().getStateStorage() != null) {
            TElStream stream = null;
            try {
                stream = SBDCDef.defaultDCRequestFactory().getStateStorage().createStreamForPreSignedData();
            } catch (java.lang.Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw e;
                return 8235;
            }
            // The first call only reports the required size of the pre-signed data
            TSBInteger.assign(0).fpcDeepCopy(signedSize);
            if (params != null) {
                // The return value of this probe call is ignored; only the size it stores in
                // signedSize is used.
                initiateAsyncSign(hash, hashOffset, hashSize, tmp2, 0, signedSize, detached, params, asyncData, state);
            } else {
                initiateAsyncSign(hash, hashOffset, hashSize, tmp2, 0, signedSize, detached, asyncSignMethod, state);
            }
            // The buffer is sized from the probe, so the second call gets exactly the capacity the
            // probe reported.
            tmp2 = (byte[]) system.fpc_setlength_dynarr_generic(tmp2, new byte[TSBInteger.assign(signedSize)], false, true);
            if (params != null) {
                result = initiateAsyncSign(hash, hashOffset, hashSize, tmp2, 0, signedSize, detached, params, asyncData, state);
            } else {
                result = initiateAsyncSign(hash, hashOffset, hashSize, tmp2, 0, signedSize, detached, asyncSignMethod, state);
            }
            if (result != 0) {
                SBDCDef.defaultDCRequestFactory().getStateStorage().discardPreSignedStream(stream);
            } else {
                // The pre-signed output is written only after a successful second call, so the
                // storage never holds a partial result under the transaction ID.
                SBStreams.streamWrite(stream, tmp2);
                SBDCDef.defaultDCRequestFactory().getStateStorage().closePreSignedStream(stream, TSBString.assign(FDCTransactionID));
            }
        } else {
            result = 8234;
        }
        return result;
    }

    /**
     * Finishes a PKCS#1 request. The response carries the raw signature and certificates, and the
     * input, from hash/hashOffset/hashSize or inStream, is the unsigned message written at prepare
     * time. The signature goes into the last signer of that message, certificates and timestamps
     * are added, and the message is saved.
     */
    protected final int internalCompleteAsyncSignPKCS1(byte[] hash, int hashOffset, int hashSize, byte[] signedMessage, int signedMessageOffset, TSBInteger signedMessageLen, TElStream inStream, TElStream outStream, long count, TElDCAsyncState asyncState) {
        int result = 0;
        TElDCOperationResponseMessage msg = null;
        // Messages are read in order. The first response whose operation ordinal is 1 is used, but
        // an error message met before it ends the call with its code, or with 8225 when that code
        // is 0.
        int lastMsg = asyncState.getMessages().getCount() - 1;
        if (lastMsg >= 0) {
            int msgIdx = -1;
            do {
                msgIdx++;
                if ((asyncState.getMessages().getMessage(msgIdx) instanceof TElDCOperationResponseMessage) && (((TElDCOperationResponseMessage) asyncState.getMessages().getMessage(msgIdx)).getOperation().fpcOrdinal() == 1)) {
                    msg = (TElDCOperationResponseMessage) asyncState.getMessages().getMessage(msgIdx);
                    break;
                }
                if ((asyncState.getMessages().getMessage(msgIdx) instanceof TElDCErrorMessage)) {
                    FErrorInfo = ((TElDCErrorMessage) asyncState.getMessages().getMessage(msgIdx)).getErrorMessage();
                    result = ((TElDCErrorMessage) asyncState.getMessages().getMessage(msgIdx)).getCode();
                    if (result != 0) {
                        return result;
                    } else {
                        return 8225;
                    }
                }
            } while (!(lastMsg <= msgIdx));
        }
        // Without a matching response, or when the response does not point back to a request, the
        // result is 8224.
        if (msg == null) {
            return 8224;
        }
        if ((msg.getOriginalMessage() == null) || !(msg.getOriginalMessage() instanceof TElDCOperationRequestMessage)) {
            return 8224;
        }
        // Buffer output checks an estimate first. E.g. hashSize 3000, certificates off, a 256-byte
        // result, no TSP client and no unsigned attributes give 3000 + 1024 + 272 + 2048 = 6344.
        if (inStream == null) {
            // Estimate the buffer size needed for the signed message
            int reqsize = 0;
            if (!getIncludeCertificates()) {
                reqsize = hashSize;
            } else {
                // Each KeysRDN value counts its length + 32, each stored certificate its size +
                // 20, and chain certificates the same way under the one-certificate rule.
                int lastKey = msg.getKeysRDN().getCount() - 1;
                reqsize = hashSize;
                if (lastKey >= 0) {
                    int keyIdx = -1;
                    do {
                        keyIdx++;
                        byte[] b = msg.getKeysRDN().getValue(keyIdx);
                        reqsize += (b != null ? b.length : 0) + 32;
                    } while (lastKey > keyIdx);
                }
                if (FCertStorage != null) {
                    int lastCert = FCertStorage.getCount() - 1;
                    if (lastCert >= 0) {
                        int certIdx = -1;
                        do {
                            certIdx++;
                            reqsize += FCertStorage.getCertificate(certIdx).getCertificateSize() + 20;
                        } while (lastCert > certIdx);
                    }
                    if (FIncludeChain && (FCertStorage.getCount() == 1)) {
                        if (FCertStorage.getCertificate(0).getChain() != null) {
                            int lastChain = FCertStorage.getCertificate(0).getChain().getCount() - 1;
                            if (lastChain >= 0) {
                                int chainIdx = -1;
                                do {
                                    chainIdx++;
                                    if (!FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx).equals(FCertStorage.getCertificate(0))) {
                                        reqsize += FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx).getCertificateSize() + 20;
                                    }
                                } while (lastChain > chainIdx);
                            }
                        }
                    }
                }
            }
            reqsize += 1024;
            byte[] res = msg.getOperationResult();
            reqsize += (res != null ? res.length : 0) + 16;
            if (FTSPClient != null) {
                reqsize += 8192;
            } else {
                reqsize += 2048;
            }
            // Each unsigned attribute adds 32 plus its OID length, and each of its values adds its
            // length + 8.
            int lastAttr = FUAttributes.getCount() - 1;
            if (lastAttr >= 0) {
                int attrIdx = -1;
                do {
                    attrIdx++;
                    reqsize += 32;
                    byte[] attr = FUAttributes.getAttribute(attrIdx);
                    reqsize += attr != null ? attr.length : 0;
                    int lastValue = FUAttributes.getValue(attrIdx).getCount() - 1;
                    if (lastValue >= 0) {
                        int valueIdx = -1;
                        do {
                            valueIdx++;
                            byte[] value = FUAttributes.getValue(attrIdx).getItem(valueIdx);
                            reqsize += (value != null ? value.length : 0) + 8;
                        } while (lastValue > valueIdx);
                    }
                } while (lastAttr > attrIdx);
            }
            // Too little room stores the estimate in signedMessageLen and returns 8196 before the
            // message is parsed.
            if (TSBInteger.lower(signedMessageLen, reqsize)) {
                TSBInteger.assign(reqsize).fpcDeepCopy(signedMessageLen);
                return 8196;
            }
        }
        // The hash algorithm OID comes from the original request, so the signer names the
        // algorithm the remote side signed with.
        byte[] hashAttr = ((TElDCOperationRequestMessage) msg.getOriginalMessage()).getHashAlgorithm();
        byte[] sigData = msg.getOperationResult();
        // fillSigner branches on FOperationType, so this mode is set before it is called below;
        // the outer finally restores plain mode.
        FOperationType = TSBSignOperationType.sotAsyncComplete;
        try {
            TElPKCS7SignedData sd = null;
            TElX509Certificate x = null;
            TElX509Certificate xx = null;
            TElPKCS7Message m = new TElPKCS7Message();

            try {
                if (inStream != null) {
                    result = m.loadFromStream(inStream, (int) count);
                } else {
                    result = m.loadFromBuffer(SBBufferUtils.cloneArray(hash, hashOffset, hashSize));
                }
                if (result != 0) {
                    return result;
                }
                // The saved input must be signed-data; anything else gives 8203.
                if (m.getContentType().fpcOrdinal() != 1) {
                    return 8203;
                }
                sd = m.getSignedData();
                if (FIncludeCertificates) {
                    if (FCertStorage != null) {
                        FCertStorage.exportTo(sd.getCertificates());
                        if (FIncludeChain && (FCertStorage.getCount() == 1)) {
                            if (FCertStorage.getCertificate(0).getChain() != null) {
                                int lastChain = FCertStorage.getCertificate(0).getChain().getCount() - 1;
                                if (lastChain >= 0) {
                                    int chainIdx = -1;
                                    do {
                                        chainIdx++;
                                        if (!FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx).equals(FCertStorage.getCertificate(0))) {
                                            sd.getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx), false);
                                        }
                                    } while (lastChain > chainIdx);
                                }
                            }
                        }
                    }
                }
                // xx is one certificate object reloaded with each DC certificate value in turn. x
                // is created only for the first signing-certificate entry, and without
                // FIncludeCertificates the loop stops once x is found.
                xx = new TElX509Certificate(null);
                try {
                    int lastKey = msg.getKeysRDN().getCount() - 1;
                    if (lastKey >= 0) {
                        int keyIdx = -1;
                        do {
                            keyIdx++;
                            byte[] value = msg.getKeysRDN().getValue(keyIdx);
                            if ((x == null) && SBBufferUtils.compareContent(msg.getKeysRDN().getOID(keyIdx), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE)) {
                                x = new TElX509Certificate(null);
                                x.loadFromBuffer(value);
                                if (getIncludeCertificates()) {
                                    sd.getCertificates().add(x, false);
                                } else {
                                    break;
                                }
                            } else if (getIncludeCertificates() && SBBufferUtils.compareContent(msg.getKeysRDN().getOID(keyIdx), SBDCPKIConstants.SB_OID_DC_CERTIFICATE)) {
                                xx.loadFromBuffer(value);
                                sd.getCertificates().add(xx, false);
                            }
                        } while (lastKey > keyIdx);
                    }
                    // The last signer of the loaded message gets x's issuer and serial with
                    // sigData as its signature; without a signing certificate in the response the
                    // result is 8194.
                    if (x != null) {
                        sd.getCertificates().purify();
                        result = fillSigner(sd.getSigner(sd.getSignerCount() - 1), x, hashAttr, sigData);
                    } else {
                        result = 8194;
                    }
                } finally {
                    {
                        Object[] releaseTmp2 = new Object[]{xx};
                        SBUtils.freeAndNil(releaseTmp2);
                        xx = (TElX509Certificate) releaseTmp2[0];
                    }
                    if (x != null) {
                        {
                            Object[] releaseTmp3 = new Object[]{x};
                            SBUtils.freeAndNil(releaseTmp3);
                            x = (TElX509Certificate) releaseTmp3[0];
                        }
                    }
                }
                if (result != 0) {
                    return result;
                }
                if (FTSPClient == null) {
                    result = 0;
                } else {
                    result = timestampMessage(m);
                }
                // A timestamp error is returned only when option 2 is clear; with it set the
                // message is still saved.
                if ((result != 0) && (((short) (2 & getSigningOptions())) == 0)) {
                    return result;
                }
                // The output side follows the input side: stream input writes outStream, buffer
                // input writes signedMessage with signedMessageLen as capacity.
                if (inStream != null) {
                    m.saveToStream(outStream);
                } else {
                    if (!m.saveToBuffer(signedMessage, signedMessageLen)) {
                        return 8196;
                    }
                }
                result = 0;
            } finally {
                {
                    Object[] releaseTmp = new Object[]{m};
                    SBUtils.freeAndNil(releaseTmp);
                    m = (TElPKCS7Message) releaseTmp[0];
                }
            }
        } finally {
            FOperationType = TSBSignOperationType.sotGeneric;
        }
        return result;
    }

  // Checks the 10-byte pre-signed blob header and, if the content it announces is fully present,
  // stores its offset and size in data.
  public static final boolean processPreSignedBlob(MessagesFrame364 data) {
    long available = 0;
    long currPos = 0;
    byte[] hdrBuf;
    hdrBuf = new byte[0];
    // Offset and size are zeroed first, so a false result always leaves them at 0.
    data.DataOffset = 0;
    data.DataSize = 0;
    boolean result = false;
    if (data.InStream != null) {
      // InCount 0 means the rest of the stream; otherwise the smaller of InCount and the bytes
      // left.
      if (data.InCount != 0) {
        available = SBUtils.min(data.InCount, SBStreams.streamBytesRemaining(data.InStream));
      } else {
        available = SBStreams.streamBytesRemaining(data.InStream);
      }
      // The position is restored in finally, so reading the header consumes none of the input.
      currPos = data.InStream.getPosition();
      try {
        // With fewer than 10 bytes available hdrBuf stays empty and the result is false.
        if (available >= 10) {
          hdrBuf = (byte[]) system.fpc_setlength_dynarr_generic(hdrBuf, new byte[10], false, true);
          byte[][] bufHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(bufHolder, 0);
          bufHolder[0] = hdrBuf;
          SBStreams.streamRead(data.InStream, bufHolder);
          hdrBuf = bufHolder[0];
        }
      } finally {
        data.InStream.setPosition(currPos);
      }
    } else {
      if (data.InSize >= 10) {
        hdrBuf = (byte[]) system.fpc_setlength_dynarr_generic(hdrBuf, new byte[10], false, true);
        SBBufferUtils.sbMove(data.InBuffer, data.InStartIndex, hdrBuf, 0, hdrBuf != null ? hdrBuf.length : 0);
      }
    }
    if (hdrBuf != null && hdrBuf.length >= 10) {
      if ((hdrBuf[0] & 0xff) == (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER)
        && (hdrBuf[1] & 0xff) == (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT)) {
        // Bytes 2 to 9 hold the content length. E.g. 1010 bytes available with a header length of
        // 1000 passes, since 1010 - 10 >= 1000, and DataOffset is 10.
        data.DataSize = SBBufferUtils.getInt64FromByteArrayBE(hdrBuf, 2);
        data.DataOffset = 10;
        if (data.InStream != null ? available - 10 >= data.DataSize : data.InSize - 10 >= data.DataSize) {
          result = true;
        }
      }
    }
    return result;
  }
  /**
   * Finishes a PKCS#7 request. The response result is a complete signed-data message built
   * remotely. Content from the pre-signed blob, stored certificates, unsigned attributes and a
   * timestamp are added to it when present; if none is added, the response bytes are copied out
   * unchanged.
   */
  protected final int internalCompleteAsyncSignPKCS7(byte[] inBuffer, int inIndex, int inCount, byte[] outBuffer, int outIndex, TSBInteger outCount,
                                                     TElStream inStream, TElStream outStream, long inSize, TElDCAsyncState state) {
    MessagesFrame364 data = new MessagesFrame364();
    int errorCode = 0;
    data.outerDataOffset = 0;
    data.outerDataSize = 0;
    data.InCount = inSize;
    data.InStartIndex = inIndex;
    data.InBuffer = inBuffer;
    data.InSize = inCount;
    data.InStream = inStream;
    int i = 0;
    // Same scan as the PKCS#1 completion, but the wanted operation ordinal is 2; an earlier error
    // message ends the call with its code, or 8225 when that is 0.
    int j = state.getMessages().getCount() - 1;
    TElDCOperationResponseMessage response;
    response = null;
    if (j >= 0) {
      i = -1;
      do {
        i++;
        if (state.getMessages().getMessage(i) instanceof TElDCOperationResponseMessage
            && ((TElDCOperationResponseMessage) state.getMessages().getMessage(i)).getOperation().fpcOrdinal() == 2) {
          response = (TElDCOperationResponseMessage) state.getMessages().getMessage(i);
          break;
        }
        if (state.getMessages().getMessage(i) instanceof TElDCErrorMessage) {
          FErrorInfo = ((TElDCErrorMessage) state.getMessages().getMessage(i)).getErrorMessage();
          errorCode = ((TElDCErrorMessage) state.getMessages().getMessage(i)).getCode();
          if (errorCode == 0)
            errorCode = 8225;
          return errorCode;
        }
      } while (!(j == i));
    }
    if (response == null || response.getOriginalMessage() == null
        || !(response.getOriginalMessage() instanceof TElDCOperationRequestMessage)) {
      return 8224;
    }

    // The operation result must load as a signed-data message, otherwise its load error or 8203 is
    // returned.
    byte[] buffer = response.getOperationResult();
    TElPKCS7Message output = new TElPKCS7Message();
    try {
      errorCode = output.loadFromBuffer(buffer);
      if (!(errorCode == 0)) {
        return errorCode;

      }
      if (!(output.getContentType().fpcOrdinal() == 1)) {
        return 8203;
      }

      boolean preSigHelper;
      // Looks for the 10-byte header in the caller's input; when found, the content behind it is
      // attached to the message below.
      preSigHelper = processPreSignedBlob(data);
      // Buffer output checks an estimate first. E.g. a 2000-byte response, a 500-byte blob, a TSP
      // client with FExtraSpace 0, one 1200-byte certificate and no attributes give 2000 + 516 +
      // 6144 + 1220 = 9880.
      if (data.InStream == null) {
        // estimate the size of the output buffer
        int outSize = 0;
        if (buffer != null) {
          outSize = buffer.length;
        }
        if (preSigHelper) {
          outSize += (int) (data.DataSize + 16);
        }
        if (FTSPClient != null) {
          outSize += FExtraSpace + 6 * 1024;
        }
        if (getIncludeCertificates() && (FCertStorage != null)) {
          i = -1;
          j = FCertStorage.getCount() - 1;
          if (j >= 0) {
            do {
              i++;
              outSize += 16 + 4 + FCertStorage.getCertificate(i).getCertificateSize();
            } while (!(i == j));
          }
          if (FIncludeChain && FCertStorage.getCount() == 1 && FCertStorage.getCertificate(0).getChain() != null) {
            i = -1;
            j = FCertStorage.getCertificate(0).getChain().getCount() - 1;
            if (j >= 0) {
              do {
                i++;
                if (!FCertStorage.getCertificate(0).getChain().getCertificate(i).equals(FCertStorage.getCertificate(0)))
                  outSize += 16 + 4 + FCertStorage.getCertificate(0).getChain().getCertificate(i).getCertificateSize();
              } while (!(i == j));
            }
          }
        }
        i = -1;
        // Each unsigned attribute counts 32 bytes of overhead plus its OID, and each value its
        // length + 8.
        j = FUAttributes.getCount() - 1;
        if (j >= 0) {
          do {
            i++;
            outSize += 4 + 8 + 8 + 4 + 8;
            outSize += FUAttributes.getAttribute(i) != null ? FUAttributes.getAttribute(i).length : 0;
            int k = -1;
            int l = FUAttributes.getValue(i).getCount() - 1;
            if (l >= 0) {
              do {
                k++;
                outSize += FUAttributes.getValue(i).getItem(k) != null ? FUAttributes.getValue(i).getItem(k).length : 0;
                outSize += 8;
              } while (!(k == l));
            }
          } while (!(i == j));
        }

        if (TSBInteger.lower(outCount, outSize)) {
          TSBInteger.assign(outSize).fpcDeepCopy(outCount);
          return 8196;
        }
      }
      // gName becomes 1 as soon as anything is added to the response message, which forces it to
      // be re-encoded. With 0 the response bytes are passed through as they are.
      int gName = 0;
      if (!preSigHelper) {
        gName = 0;
      } else {
        if (data.InStream != null) {
          output.getSignedData().getDataSource().init(data.InStream, data.DataOffset, data.DataSize);
        } else {
          output.getSignedData().getDataSource().init(data.InBuffer, (int) (data.InStartIndex + data.DataOffset), (int) data.DataSize);
        }
        gName = 1;
      }
      // Stored certificates are exported whenever the storage is not empty.
      if (FCertStorage != null && FCertStorage.getCount() > 0) {
        gName = 1;
        FCertStorage.exportTo(output.getSignedData().getCertificates());
      }
      if (FUAttributes.getCount() > 0) {
        gName = 1;
        // Unsigned attributes go only to signer 0 of the response message.
        FUAttributes.copy(output.getSignedData().getSigner(0).getUnauthenticatedAttributes());
      }
      if (FTSPClient != null) {
        gName = 1;
        errorCode = timestampMessage(output);
      } else {
        errorCode = 0;
      }
      // A timestamp error ends the call only when option 2 is clear.
      if (errorCode != 0) {
        if ((short) (getSigningOptions() & 2) == 0) {
          return errorCode;
        }
      }

      if (!(gName == 0)) {
        if (inStream != null) {
          output.saveToStream(outStream);
          return 0;
        } else {
          if (output.saveToBuffer(outBuffer, outCount)) {
            errorCode = 0;
          } else {
            errorCode = 8196;
          }
        }
      } else {
        // Pass-through: stream output writes the response as is; buffer output copies it when
        // outCount is large enough and sets outCount to its length.
        if (inStream != null) {
          SBStreams.streamWrite(outStream, buffer);
          errorCode = 0;
        } else {
          if (!TSBInteger.lower(outCount, buffer != null ? buffer.length : 0)) {
            TSBInteger.assign(buffer != null ? buffer.length : 0).fpcDeepCopy(outCount);
            SBBufferUtils.sbMove(buffer, 0, outBuffer, outIndex, TSBInteger.assign(outCount));
            errorCode = 0;
          } else {
            return 8196;
          }
        }
      }
    } finally {
      // Plain mode is restored here too, whichever way the method leaves.
      FOperationType = TSBSignOperationType.sotGeneric;
      Object[] freeHolder = {output};

      SBUtils.freeAndNil(freeHolder);
      output = (TElPKCS7Message) (freeHolder[0]);
    }
    return errorCode;
  }

  /**
   * Entry point for all completion calls. It checks the state type and verifyResponseMDC, works
   * out where the input comes from, then dispatches on the state's subtype. An unknown type or
   * subtype gives 8224, and a failed verify gives 8233.
   */
  protected final int internalCompleteAsyncSign(byte[] inBuffer, int inIndex, int inCount, byte[] outBuffer,
                                                int outIndex, TSBInteger outCount, TElStream inStream, TElStream outStream, long inSize,
                                                TElDCAsyncState state) {
    int errorCode = 8224;
    byte[] data = new byte[0];
    // The state type must be "standard", compared without regard to case.
    if (SBStrUtils.compareStr(SBStrUtils.lowerCase(state.getStateType()), SBStrUtils.lowerCase("standard")) != 0) {
      return 8224;
    }

    if (!(SBDCDef.defaultDCRequestFactory().verifyResponseMDC(state).fpcOrdinal() == 0)) {
      return 8233;
    }

    // internalInput is true for stream output. allInData is false when no input was given, so the
    // pre-signed data must come from state storage. storageDelete is false for a buffer call with
    // outCount 0 or less, a size probe, so the stored data is kept for the real call.
    boolean internalInput = !(outStream == null);
    boolean allInData = !(inStream == null && inCount == 0);
    boolean storageDelete = !(outStream == null && !TSBInteger.greater(outCount, 0));
    TElStream ps = null;
    String id;
    id = "";
    if (!allInData) {
      // no input was passed: take it from the pre-signed stream kept in the state storage
      if (SBDCDef.defaultDCRequestFactory().getStateStorage() == null) {
        return 8234;
      }

      // The transaction ID comes from the first response whose original message is a request; a
      // missing ID or a stream that cannot be opened gives 8236.
      int j = 0;
      int k = state.getMessages().getCount() - 1;
      if (k >= 0) {
        j = -1;
        do {
          j++;
          if (state.getMessages().getMessage(j) instanceof TElDCOperationResponseMessage
              && ((TElDCOperationResponseMessage) state.getMessages().getMessage(j)).getOriginalMessage() instanceof TElDCOperationRequestMessage) {
            id = ((TElDCOperationRequestMessage) ((TElDCOperationResponseMessage) state.getMessages().getMessage(j)).getOriginalMessage()).getTransactionID();
            break;
          }
        } while (!(k == j));
      }

      if ((id == null ? 0 : id.length()) == 0) {
        return 8236;
      }

      ps = SBDCDef.defaultDCRequestFactory().getStateStorage().openPreSignedStream(id);
      if (ps == null) {
        return 8236;
      }

      // For stream output the stored stream becomes the input directly; for buffer output it is
      // read whole into a new inBuffer.
      if (internalInput) {
        inBuffer = SBUtils.emptyArray();
        inStream = ps;
        inCount = 0;
      } else {
        byte[] buf = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[(int) SBStreams.streamSize(ps)], false, true);
        byte[][] bufHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bufHolder, 0);
        bufHolder[0] = buf;
        SBStreams.streamRead(ps, bufHolder);
        buf = bufHolder[0];
        inBuffer = buf;
        inCount = buf != null ? buf.length : 0;
      }
      inIndex = 0;
      inSize = 0;
    } else {
      // With caller input, stream output uses only the stream and buffer output only the buffer,
      // so the other side is reset.
      if (internalInput) {
        inBuffer = SBUtils.emptyArray();
        inIndex = 0;
        inCount = 0;
        inSize = (int) inSize;
      } else {
        inStream = null;
        inSize = 0;
      }
      id = "";
    }
    // completed stays false only when the dispatched completion throws.
    boolean completed = false;
    try {
      // With neither subtype present nothing runs and the preset 8224 is returned.
      if (state.subtypePresent("pkcs1sig")) {
        errorCode = internalCompleteAsyncSignPKCS1(inBuffer, inIndex, inCount, outBuffer, outIndex, outCount,
          inStream, outStream, inSize, state);

      } else if (state.subtypePresent("pkcs7sig")) {
        errorCode = internalCompleteAsyncSignPKCS7(inBuffer, inIndex, inCount, outBuffer, outIndex, outCount,
          inStream, outStream, inSize, state);
      }
      completed = true;
    } finally {
      if (ps != null) {
        Object[] freeHolder = {ps};
        SBUtils.freeAndNil(freeHolder);
        ps = (TElStream) (freeHolder[0]);
      }

      // the stored pre-signed stream is removed after success or on an exception
      if (!allInData && storageDelete && (!completed || errorCode == 0)) {
        // Not reached on a size probe or when the completion returned an error code, so the stored
        // data stays for another completion call.
        SBDCDef.defaultDCRequestFactory().getStateStorage().deletePreSignedStream(id);
      }
    }
    return errorCode;
  }

  /**
   * Buffer in, buffer out. With inCount 0 the input is taken from state storage.
   */
  public final int completeAsyncSign(byte[] inBuffer, int inIndex, int inCount, byte[] outBuffer, int outIndex,
                                     TSBInteger outCount, TElDCAsyncState state) {
    return internalCompleteAsyncSign(inBuffer, inIndex, inCount, outBuffer, outIndex, outCount, null, null, 0, state);
  }

  /**
   * Stream output with no caller input: the pre-signed data is read from state storage, and
   * storageDelete is true because an output stream is given.
   */
  public final int completeAsyncSign(TElStream outStream, TElDCAsyncState state) {
    TSBInteger outCount = new TSBInteger();
    byte[] outBuffer = new byte[0];
    TSBInteger.assign(0).fpcDeepCopy(outCount);
    return internalCompleteAsyncSign(SBUtils.emptyArray(), 0, 0, outBuffer, 0, outCount, null, outStream, 0, state);
  }

  /**
   * Buffer output with no caller input, taken from state storage. Calling with outCount 0 probes
   * the size without deleting the stored data.
   */
  public final int completeAsyncSign(byte[] outBuffer, int outIndex, TSBInteger outCount, TElDCAsyncState state) {
    return internalCompleteAsyncSign(null, 0, 0, outBuffer, outIndex, outCount, null, null, 0, state);
  }

  /**
   * Stream overloads with an output stream: each fills in defaults and forwards to the stream form
   * of internalInitiateAsyncSign.
   */
  public final int initiateAsyncSign(TElStream inStream, TElStream outStream, boolean detachedSignature,
                                     TSBObject asyncState, long addData) {
    return internalInitiateAsyncSign(inStream, outStream, detachedSignature, null, TSBDCAsyncSignMethod.asmPKCS1,
      SBUtils.emptyArray(), asyncState, addData);
  }

  public final int initiateAsyncSign(TElStream inStream, TElStream outStream, boolean detachedSignature,
                                     TElDCParameters data, byte[] asyncData, TSBObject asyncState, long addData) {
    return internalInitiateAsyncSign(inStream, outStream, detachedSignature, data, TSBDCAsyncSignMethod.asmPKCS1,
      asyncData, asyncState, addData);
  }

  public final int initiateAsyncSign(TElStream inStream, TElStream outStream, boolean detachedSignature,
                                     TSBDCAsyncSignMethod asyncMethod, TSBObject asyncState, long addData) {
    return internalInitiateAsyncSign(inStream, outStream, detachedSignature, null, asyncMethod,
      SBUtils.emptyArray(), asyncState, addData);
  }

  public final int initiateAsyncSign(TElStream inStream, TElStream outStream, boolean detachedSignature,
                                     TElDCParameters data, TSBDCAsyncSignMethod asyncMethod, byte[] asyncData,
                                     TSBObject asyncState, long addData) {
    return internalInitiateAsyncSign(inStream, outStream, detachedSignature, data, asyncMethod, asyncData,
      asyncState, addData);
  }

  /**
   * Stream counterpart of the buffer prepare call: same mode switch, same copying of FAsyncState
   * on success, same restore and clearing in finally. addData is passed to sign as the input byte
   * count.
   */
  protected final int internalInitiateAsyncSign(TElStream inStream, TElStream outStream, boolean detachedSignature,
                                                TElDCParameters data, TSBDCAsyncSignMethod asyncMethod, byte[] asyncData,
                                                TSBObject asyncState, long addData) {
    int result;
    if (FSignatureType.fpcOrdinal() != 0) {
      return 8209;
    }

    FOperationType = TSBSignOperationType.sotAsyncPrepare;
    try {
      FAsyncPars = data;
      FAsyncData = SBBufferUtils.cloneArray(asyncData);
      if (data == null) {
        FAsyncSignMethod = asyncMethod;
      } else {
        FAsyncSignMethod = data.getAsyncSignMethod();
      }

      result = sign(inStream, outStream, detachedSignature, addData);
      if (!(result == 0)) {
        return result;
      }

      TSBObject.assign((Object) FAsyncState).fpcDeepCopy(asyncState);
    } finally {
      FOperationType = TSBSignOperationType.sotGeneric;
      FAsyncState = null;
      byte[][] bufHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(bufHolder, 0);
      bufHolder[0] = FAsyncData;
      SBUtils.releaseArray(bufHolder);
      FAsyncData = bufHolder[0];
    }
    return result;
  }

  /**
   * Stream overloads without an output stream: the prepared output goes into a state-storage
   * stream.
   */
  public final int initiateAsyncSign(TElStream inStream, boolean detachedSignature, TSBObject asyncState,
                                     long addData) {
    return internalInitiateAsyncSign(inStream, detachedSignature, null, TSBDCAsyncSignMethod.asmPKCS1,
      SBUtils.emptyArray(), asyncState, addData);
  }

  public final int initiateAsyncSign(TElStream inStream, boolean detachedSignature, TSBDCAsyncSignMethod asyncMethod,
                                     TSBObject asyncState, long addData) {
    return internalInitiateAsyncSign(inStream, detachedSignature, null, asyncMethod, SBUtils.emptyArray(),
      asyncState, addData);
  }

  public final int initiateAsyncSign(TElStream inStream, boolean detachedSignature, TElDCParameters data,
                                     byte[] asyncData, TSBObject asyncState, long addData) {
    return internalInitiateAsyncSign(inStream, detachedSignature, data, TSBDCAsyncSignMethod.asmPKCS1, asyncData,
      asyncState, addData);
  }

  public final int initiateAsyncSign(TElStream inStream, boolean detachedSignature, TElDCParameters data,
                                     TSBDCAsyncSignMethod asyncMethod, byte[] asyncData, TSBObject asyncState,
                                     long addData) {
    return internalInitiateAsyncSign(inStream, detachedSignature, data, asyncMethod, asyncData, asyncState, addData);
  }

  /**
   * The TElMessageSigner class is a basic class for a signing component.
   */
  protected final int internalInitiateAsyncSign(TElStream Input, boolean Detached, TElDCParameters Parameters, TSBDCAsyncSignMethod SignMethod, byte[] CertEnc, TSBObject Settings, long Timeout) {
    // Creates a state-storage stream and runs the stream prepare call into it. CertEnc is
    // forwarded as the async data, Settings receives the state and Timeout is passed as the input
    // byte count. Returns 8234 without storage and 8235 when creating the stream throws and is not
    // rethrown.
    int ret = 0;
    TElStream ps = null;
    if (SBDCDef.defaultDCRequestFactory().getStateStorage() == null) {
      ret = 8234;
      return ret;
    }
    try {
      ps = SBDCDef.defaultDCRequestFactory().getStateStorage().createStreamForPreSignedData();
    }
    catch (Exception e) {
      boolean handleExcept = SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID());
      if (handleExcept)
        throw e;
      ret = 8235;
      return ret;
    }
    // With Parameters the method comes from them; without, SignMethod is used.
    if (Parameters != null) {
      ret = initiateAsyncSign(Input, ps, Detached, Parameters, CertEnc, Settings, Timeout);
    }
    else {
      ret = initiateAsyncSign(Input, ps, Detached, SignMethod, Settings, Timeout);
    }
    // The stream is discarded on failure and closed under FDCTransactionID on success, so only
    // complete prepared data is kept.
    if (ret != 0) {
      SBDCDef.defaultDCRequestFactory().getStateStorage().discardPreSignedStream(ps);
    }
    else {
      SBDCDef.defaultDCRequestFactory().getStateStorage().closePreSignedStream(ps, TSBString.assign(FDCTransactionID));
    }
    return ret;
  }

  /**
   * Completes an asynchronous sign operation.
   * @return 0 if successful, non-zero error code otherwise.
   */
  public final int completeAsyncSign(TElStream DataHash, TElStream SignatureDest, final TElDCAsyncState Async_state, long Receipt) {
    // DataHash is used as the input stream and SignatureDest as the output stream, with Receipt as
    // the input size. The empty hashAlgorithm array only fills the buffer slot, which stream
    // output does not use.
    int result = 0;
    TSBInteger lenEncrypted = new TSBInteger();
    byte[] hashAlgorithm = new byte[]{};
    TSBInteger.assign(0).fpcDeepCopy(lenEncrypted);
    result = internalCompleteAsyncSign(SBUtils.emptyArray(), 0, 0, hashAlgorithm, 0, lenEncrypted, DataHash, SignatureDest, Receipt, Async_state);
    return result;
  }

  public static byte[] extractAdditionalDataFromAsyncState(Class<? extends TElMessageSigner> clazz, TElDCAsyncState Async_state) {
    byte[] result;
    // Delegates to the request factory; the class argument is not passed on.
    result = SBDCDef.defaultDCRequestFactory().extractAdditionalData(Async_state);
    return result;
  }

  /**
   * Fills the signer structure from the certificate and, depending on the operation type,
   * signs the digest, copies a precomputed signature or leaves the signature empty.
   * @param Signer The signer structure to fill.
   * @param Cert A certificate to be used to generate the signature.
   * @param Alg The digest algorithm OID.
   * @param CertID The digest to sign, or the precomputed signature.
   * @return 0 if successful, non-zero error code otherwise.
   */
  protected final int fillSigner(TElPKCS7Signer Signer, TElX509Certificate Cert, byte[] Alg, byte[] CertID) {
    int result = 0;
    int saltSize;
    int mgfHash;
    int trailerField;
    byte[] sig;
    byte[] Buffer;
    Buffer = new byte[]{};
    // Version 1 is set in every mode, before the mode check.
    Signer.setVersion(1);
    // Prepare mode copies only the attribute lists and never reads Cert, which is why
    // signPublicKey may pass null here.
    if (FOperationType.fpcOrdinal() == 1)
    {
      FAAttributes.copy(Signer.getAuthenticatedAttributes());
      FUAttributes.copy(Signer.getUnauthenticatedAttributes());
      return result;
    }
    // The issuer serial and issuer name are taken from the certificate so verifiers can find it.
    byte[] serialNumber = SBX509.getOriginalSerialNumber(Cert);
    Signer.getIssuer().setSerialNumber(serialNumber);
    // The issuer RDN is copied entry by entry with value, OID, tag and group, sized to the
    // certificate's count first.
    Signer.getIssuer().getIssuer().setCount(Cert.getIssuerRDN().getCount());
    {
      int index = -1;
      int lastIndex = Cert.getIssuerRDN().getCount() - 1;
      if (lastIndex >= 0) {
        while (true) {
          index++;
          Signer.getIssuer().getIssuer().setValue(index, SBBufferUtils.cloneArray(Cert.getIssuerRDN().getValue(index)));
          Signer.getIssuer().getIssuer().setOID(index, SBBufferUtils.cloneArray(Cert.getIssuerRDN().getOID(index)));
          Signer.getIssuer().getIssuer().setTag(index, (byte) (Cert.getIssuerRDN().getTag(index) & 0xFF));
          Signer.getIssuer().getIssuer().setGroup(index, Cert.getIssuerRDN().getGroup(index));
          if (!(lastIndex > index)) {
            break;
          }
        }
      }
    }
    // Digest parameters are always empty.
    Signer.setDigestAlgorithm(SBBufferUtils.cloneArray(Alg));
    Signer.setDigestAlgorithmParams(SBUtils.emptyArray());
    // Key algorithm 0 or 11 takes the RSA branch, where 11 always uses PSS and 0 only when UsePSS
    // is set. 4 goes to signDSA, 21 to signEC and 24 to signGOST2001; anything else gives 8200
    // without copying attributes.
    switch (Cert.getPublicKeyAlgorithm()) {
      case 0: case 11:
      {
        if (Cert.getPublicKeyAlgorithm() == 11 || (this.getUsePSS())) {
          if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
            Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
          }
          else {
            Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
          }
          // Without PSS parameters in the certificate, the salt length is the digest size in
          // bytes, e.g. a 256-bit digest gives 32. Otherwise salt, MGF and trailer come from the
          // certificate.
          if (!(Cert.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier)) {
            saltSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, Alg, null) >>> 3;
            mgfHash = 513;
            trailerField = 1;
          }
          else {
            saltSize = ((TElRSAPSSAlgorithmIdentifier) Cert.getPublicKeyAlgorithmIdentifier()).getSaltSize();
            mgfHash = ((TElRSAPSSAlgorithmIdentifier) Cert.getPublicKeyAlgorithmIdentifier()).getMGF();
            trailerField = ((TElRSAPSSAlgorithmIdentifier) Cert.getPublicKeyAlgorithmIdentifier()).getTrailerField();
          }
          // Outside plain mode no key is used: ordinal 2 stores CertID as the finished signature,
          // and other ordinals store an empty one.
          if (FOperationType.fpcOrdinal() != 0) {
            sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
          }
          else {
            TElAlgorithmIdentifier pssalg = new TElRSAPSSAlgorithmIdentifier();
            try {
              pssalg.assign(Cert.getPublicKeyAlgorithmIdentifier());
              Signer.setDigestEncryptionAlgorithmParams(pssalg.writeParameters());
            } finally {
              Object[] objRef = {pssalg};
              SBUtils.freeAndNil(objRef);
              pssalg = (TElAlgorithmIdentifier) objRef[0];
            }
            Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, FAlgorithm, saltSize, mgfHash, trailerField));
            // single-element array receives the signature from the callee
            byte[][] sigRef = new byte[1][];
            system.fpc_initialize_array_dynarr(sigRef, 0);
            sigRef[0] = Buffer;
            // The PSS helper signs CertID as an already-computed digest; failure gives 8221.
            boolean signed = signRSAPSS(Cert, CertID, saltSize, mgfHash, trailerField, sigRef);
            sig = sigRef[0];
            if (!signed) {
              result = 8221;
              return result;
            }
          }
          Signer.setEncryptedDigest(sig);
          FAAttributes.copy(Signer.getAuthenticatedAttributes());
          FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        }
        else {
          // Plain RSA: the OID override or the RSA encryption OID, with empty parameters; a
          // signing failure gives 8219.
          if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
            Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
          }
          else {
            Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
          }
          Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
          if (FOperationType.fpcOrdinal() != 0) {
            sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
          }
          else {
            byte[][] sigRef = new byte[1][];
            system.fpc_initialize_array_dynarr(sigRef, 0);
            sigRef[0] = Buffer;
            boolean signed = signRSA(Cert, CertID, Alg, sigRef);
            sig = sigRef[0];
            if (!signed) {
              result = 8219;
              return result;
            }
          }
          Signer.setEncryptedDigest(sig);
          FAAttributes.copy(Signer.getAuthenticatedAttributes());
          FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        }
        break;
      }
      case 4:
      {
        // DSA: the OID override or the DSA OID; a signing failure gives 8220.
        if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
          Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
        }
        else {
          Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
        }
        Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
        if (FOperationType.fpcOrdinal() != 0) {
          sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
        }
        else {
          byte[][] sigRef = new byte[1][];
          system.fpc_initialize_array_dynarr(sigRef, 0);
          sigRef[0] = Buffer;
          boolean signed = signDSA(Cert, CertID, sigRef);
          sig = sigRef[0];
          if (!signed) {
            result = 8220;
            return result;
          }
        }
        Signer.setEncryptedDigest(sig);
        FAAttributes.copy(Signer.getAuthenticatedAttributes());
        FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        break;
      }
      case 21:
      {
        // The EC signature OID is looked up from the key type and the digest algorithm. When the
        // lookup returns 32767 the ECDSA-with-SHA1 OID is used.
        int secAlgorithm = SBConstants.getSigAlgorithmByHashAlgorithm(21, SBConstants.getAlgorithmByOID(Alg, false));
        if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
          Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
        }
        else if (secAlgorithm == 32767) {
          Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1));
        }
        else {
          Signer.setDigestEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(secAlgorithm));
        }
        Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
        if (FOperationType.fpcOrdinal() != 0) {
          sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
        }
        else {
          byte[][] sigRef = new byte[1][];
          system.fpc_initialize_array_dynarr(sigRef, 0);
          sigRef[0] = Buffer;
          // The digest-encryption OID is set just above, before signEC reads it from the signer to
          // create the EC object.
          boolean signed = signEC(Signer, Cert, CertID, sigRef);
          sig = sigRef[0];
          if (!signed) {
            result = 8223;
            return result;
          }
        }
        Signer.setEncryptedDigest(sig);
        FAAttributes.copy(Signer.getAuthenticatedAttributes());
        FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        break;
      }
      case 24:
      {
        if ((FDigestEncryptionAlgorithm != null ? FDigestEncryptionAlgorithm.length : 0) != 0) {
          Signer.setDigestEncryptionAlgorithm(FDigestEncryptionAlgorithm);
        }
        else {
          Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_2001));
        }
        Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
        if (FOperationType.fpcOrdinal() != 0) {
          sig = FOperationType.fpcOrdinal() != 2 ? SBUtils.emptyArray() : SBBufferUtils.cloneArray(CertID);
        }
        else {
          byte[][] sigRef = new byte[1][];
          system.fpc_initialize_array_dynarr(sigRef, 0);
          sigRef[0] = Buffer;
          // As with EC, the GOST object is created from the OID set just above; a signing failure
          // gives 8227.
          boolean signed = signGOST2001(Signer, Cert, CertID, sigRef);
          sig = sigRef[0];
          if (!signed) {
            result = 8227;
            return result;
          }
        }
        Signer.setEncryptedDigest(sig);
        FAAttributes.copy(Signer.getAuthenticatedAttributes());
        FUAttributes.copy(Signer.getUnauthenticatedAttributes());
        break;
      }
      // An unsupported key algorithm leaves the signer without a signature or attributes.
      default:
      {
        result = 8200;
        break;
      }
    }

    return result;
  }

  // Adds a countersignature to every signer of a PKCS#7 signed message; in sign-only mode
  // (signing option bit 8) signs the input data and outputs the bare signer info instead
protected final int internalCountersign(byte[] Buffer, int pos, int sz, byte[] OutBuffer, int opos, TSBInteger OutCount, TElStream DataStream, TElStream OutStream, long Count) {
 try
 {
	int Result;
  int dwPos;
  byte[] DataStr;
  byte[] EncryptedStr;
  byte[] AttrBuf;
  int AttrLen;
  int EncryptedStrLen;
  TElPKCS7Message SM;
  TElPKCS7Signer Signer;
  TElASN1ConstrainedTag t;
  int attrIndex;
  int[] n;
  TElASN1DataSource src = null;
  long streampos;
  long dataLen;

  DataStr = new byte[0];
  AttrBuf = new byte[0];

  // Only public-key signing can countersign (8209 otherwise), and the storage must not be empty
  // (8194).
  if (FSignatureType.fpcOrdinal() != 0)
  {
    // bad signature type
    Result = 8209;
    return Result;
  }
  if ((FCertStorage == null) || (FCertStorage.getCount() == 0))
  {
    // no certificates
    Result = 8194;
    return Result;
  }

  // dataLen is used only for progress: sz for buffers, Count or the bytes remaining for streams.
  streampos = (DataStream == null) ? 0 : DataStream.getPosition();
  dataLen = (DataStream == null) ? sz :
    (Count != 0) ? Count : SBStreams.streamBytesRemaining(DataStream);

  // Progress is reported before any work; a false return raises the cancellation error.
  if (!doProgress(dataLen, 0))
    raiseCancelledByUserError();

  try
  {
    SM = null;
    EncryptedStr = null;
    // 8206 is preset and is also the result when an exception is caught and not rethrown.
    Result = 8206;
    SM = new TElPKCS7Message();
    try
    {
      TElPKCS7SignedData signedData = null;
      int fpcDeepCopyStatus = 0;
      // in sign-only mode the input is the data to sign, not a signed message
      if ((short)(getSigningOptions() & 8) == 0)
      {
        if (DataStream != null)
        {
          // The input must load as a message and be signed-data, otherwise the load error or 8203
          // is returned.
          Result = SM.loadFromStream(DataStream, (int)Count );
        } else {
          Result = SM.loadFromBuffer(SBBufferUtils.cloneArray(Buffer, pos, sz));
        }

        if (Result != 0)
          return Result;

        // content type 1 is signed data
        if (SM.getContentType().fpcOrdinal() != 1)
        {
          Result = 8203;
          return Result;
        }

        signedData = SM.getSignedData();

        // All stored certificates are added to the message, whether or not they hold a private
        // key, plus the chain under the one-certificate rule.
        if (getIncludeCertificates())
        {
          for (int certNo = 0, lastCert = (FCertStorage.getCount() - 1); certNo <= lastCert; certNo++ )
          {
            int i = certNo;
            signedData.getCertificates().add(FCertStorage.getCertificate(i), false);
          };

          if (FIncludeChain && (FCertStorage.getCount() == 1) && FCertStorage.getCertificate(0).getChain() != null)
          {
            for (int chainNo = 0, lastChain = (FCertStorage.getCertificate(0).getChain().getCount() - 1); chainNo <= lastChain; chainNo++ )
            {
              int chainIdx = chainNo;
              if ((FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx).equals( FCertStorage.getCertificate(0))) == false)
                signedData.getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(chainIdx), false);
            };
          };
        };
      }
      // Every content-type attribute is removed from FAAttributes, as CMS does not allow one in a
      // countersignature. The index advances only when nothing was removed, so adjacent matches
      // are not skipped.
      int cs = 0;
      while (cs < FAAttributes.getCount())
      {
        if (SBBufferUtils.compareContent(FAAttributes.getAttribute(cs), SBConstants.SB_OID_CONTENT_TYPE))
        {
          FAAttributes.remove(cs);
        } else {
          cs++;
        }
      };
      // Each certificate with a private key countersigns every signer of the message. In sign-only
      // mode lastSigner is 0, so one pass is made, and the loop ends after the first such
      // certificate.
      for (int certNo = 0, lastCert = (FCertStorage.getCount() - 1); certNo <= lastCert; certNo++ )
      {
        int certIdx = certNo;
        if (FCertStorage.getCertificate(certIdx).getPrivateKeyExists())
        {
          int lastSigner;
          if ((short)(getSigningOptions() & 8) != 8)
          {
            lastSigner = signedData.getSignerCount() - 1;
          } else {
            lastSigner = 0;
          };
          for (int signerNo = 0; signerNo <= lastSigner; signerNo++)
          {
            int signerIdx = 0;
			if ((short)(getSigningOptions() & 8) == 8)
              signerIdx = 0;
            else
              signerIdx = signerNo;
            fpcDeepCopyStatus = 0;
            // Sign-only mode digests the input itself. Otherwise the digest is taken over the
            // existing signer's encrypted digest, the value a countersignature covers.
            if ((short)(getSigningOptions() & 8) == 8)
            {
              if (DataStream == null)
              {
                DataStr = SBBufferUtils.cloneArray(Buffer);
                fpcDeepCopyStatus = 1;
              } else {
                src = new TElASN1DataSource();
                src.init(DataStream, streampos, Count);
              }
            } else {
              DataStr = signedData.getSigner(signerIdx).getEncryptedDigest();
              fpcDeepCopyStatus = 1;
            }
            if (fpcDeepCopyStatus == 1)
            {
              EncryptedStr = calculateDigest(DataStr, 0, DataStr  != null ? DataStr  .length : 0, FAlgorithm, null, null, false, false);
            } else {
              EncryptedStr = calculateDigest(null, 0, 0, FAlgorithm, null, src, false, false);
              // The stream position is put back after the digest, so the next certificate reads
              // the same data.
              DataStream.setPosition(streampos);
            }

            EncryptedStrLen =EncryptedStr  != null ? EncryptedStr  .length : 0 ;
            if (EncryptedStrLen != 0)
            {
              byte[] HashOID = SBConstants.getOIDByHashAlgorithm(FAlgorithm);
              // with signed attributes, the digest is stored in them and the attributes are digested instead
              if (FAAttributes.getCount() > 0)
              {
                attrIndex = -1;
                for (int attrNo = 0, lastAttr = (FAAttributes.getCount() - 1); attrNo <= lastAttr; attrNo++ )
                {
                  if (SBBufferUtils.compareContent(FAAttributes.getAttribute(attrNo), SBConstants.SB_OID_MESSAGE_DIGEST))
                  {
                    attrIndex = attrNo;
                    break;
                  }
                };

                // A missing message-digest attribute is appended; in both cases its value becomes
                // the digest just computed.
                if (!(attrIndex != -1))
                {
                  attrIndex = FAAttributes.getCount();
                  FAAttributes.setCount(FAAttributes.getCount() + 1);
                  FAAttributes.setAttribute(attrIndex, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
                };
                FAAttributes.getValue(attrIndex).clear();
                FAAttributes.getValue(attrIndex).add(SBASN1Tree.formatAttributeValue(4, EncryptedStr));
                // first call only reports the required size
                n = new int[] {0};
                FAAttributes.saveToBuffer(AttrBuf, n);
                AttrLen = n[0];
                AttrBuf = (byte[]) system.fpc_setlength_dynarr_generic(AttrBuf, new byte[AttrLen], false, true);
                FAAttributes.saveToBuffer(AttrBuf, n);
                AttrLen = n[0];
                // The signer then signs the digest of the encoded attributes instead of the raw
                // digest.
                EncryptedStr = calculateDigest(AttrBuf, 0, AttrLen, FAlgorithm, null, null, false, false);
              }

              Signer = new TElPKCS7Signer();
              try
              {
                // fillSigner builds the countersigner's SignerInfo from the certificate and signs
                // EncryptedStr.
                Result = fillSigner(Signer, FCertStorage.getCertificate(certIdx), HashOID, EncryptedStr);
                if (Result == 0)
                {
                  t = TElASN1ConstrainedTag.createInstance();
                  try
                  {
                    // The SignerInfo is encoded with the usual size probe; AttrBuf is reused and
                    // ends up holding exactly AttrLen bytes.
                    SBPKCS7.saveSignerInfo(t, Signer);
                    byte[][] bufRef = {AttrBuf};
                    n = new int[] {0};
                    t.saveToBuffer(bufRef, n);
                    AttrLen = n[0];
                    AttrBuf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[AttrLen], false, true);
                    bufRef = new byte[][] {AttrBuf};
                    t.saveToBuffer(bufRef, n);
                    AttrLen = n[0];
                    AttrBuf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[AttrLen], false, true);
                  }
                  finally
                  {
                    { Object[] temp = {t}; SBUtils.freeAndNil(temp); t = (TElASN1ConstrainedTag)temp[0]; };
                  };
                  // Sign-only mode outputs the encoded SignerInfo itself. Buffer output copies it
                  // to OutBuffer from offset 0 and sets OutCount to its length even when the
                  // buffer was too small.
                  if ((short)(getSigningOptions() & 8) != 0)
                  {
                    if (OutStream != null)
                    {
                      SBStreams.streamWrite(OutStream, AttrBuf, 0,AttrLen);
                      Result = 0;
                    } else {
                      if (!TSBInteger.greater(TSBInteger.assign(AttrLen), OutCount))
                      {
                        SBBufferUtils.sbMove(AttrBuf, 0, OutBuffer, 0, AttrLen);
                        Result = 0;
                      } else {
                        // buffer too small
                        Result = 8196;
                      };
                      TSBInteger.assign(AttrLen).fpcDeepCopy(OutCount);
                    };
                  } else {
                    // Otherwise it is appended as a new countersignature attribute, with one
                    // value, on the signer being countersigned.
                    dwPos = signedData.getSigner(signerIdx).getUnauthenticatedAttributes().getCount();
					TElPKCS7Attributes unauthAttrs = signedData.getSigner(signerIdx).getUnauthenticatedAttributes();
					unauthAttrs.setCount(dwPos + 1);
                    signedData.getSigner(signerIdx).getUnauthenticatedAttributes().setAttribute(dwPos, TByteArrayConst.assign(SBConstants.SB_OID_COUNTER_SIGNATURE));
                    signedData.getSigner(signerIdx).getUnauthenticatedAttributes().getValue(dwPos).add(AttrBuf);
                    Result = 0;
                  };
                }
              }
              finally
              {
                { Object[] temp = {Signer}; SBUtils.freeAndNil(temp); Signer = (TElPKCS7Signer)temp[0]; };
              }
              // A non-zero result from fillSigner stops all remaining countersigning and the
              // message is not saved.
              if (Result != 0)
              {
                return Result;
              }
            } else {
              // zero-length digest
              Result = 8200;
              return Result;
            }
          };
          // sign-only mode uses the first certificate with a private key
          if ((short)(getSigningOptions() & 8) == 8)
            break;
        }
      };
      // Outside sign-only mode the modified message is saved to OutStream when set, else to
      // OutBuffer, where too little room gives 8196.
      if ((short)(getSigningOptions() & 8) == 0)
      {
        if (OutStream != null)
        {
          SM.saveToStream(OutStream);
          Result = 0;
          return Result;
        };
        if (!SM.saveToBuffer(OutBuffer, OutCount))
        {
          // buffer too small
          Result = 8196;
          return Result;
        };
        Result = 0;
      };
    }
    finally
    {
      { Object[] temp = {SM}; SBUtils.freeAndNil(temp); SM = (TElPKCS7Message)temp[0]; };
	  // The data source is freed, and the end of progress is reported in finally, so a cancel can
	  // raise even after success.
	  if (src != null)
      { Object[] temp = {src}; SBUtils.freeAndNil(temp); src = (TElASN1DataSource)temp[0]; };
	  // Progress
	  if (!doProgress(dataLen, dataLen))
	  	raiseCancelledByUserError();
    }
  }
  catch (Exception E)
  {
    // A caught exception either leaves the method or is turned into FErrorInfo and 8206.
    if ( SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()) )
      throw (E);
    else
      FErrorInfo = E.getMessage();
    Result = 8206;
  }

  return Result;
 }
 catch (Throwable ex)
 {
   throw rethrow$(ex);
 }
}

    /**
     * Buffer form: countersigns the message in inputData, or in sign-only mode signs inputData
     * itself. bufferSize is capacity in and length out.
     */
    public int countersign(byte[] inputData, byte[] ASignature, TSBInteger bufferSize)
    {
        int result;

        FErrorInfo = "";
        result = internalCountersign(inputData, 0, (inputData != null) ? inputData.length : (0), ASignature, 0, bufferSize, null, 
            null, 0);
        return result;

    }

    /**
     * Stream form: output goes only to signatureStream, so the buffer is empty and its length
     * starts at 0.
     */
    public int countersign(TElStream inputStream, TElStream signatureStream, long inputSize)
    {
        int result;

        TSBInteger bufLen = new TSBInteger();

        FErrorInfo = "";
        TSBInteger.assign(0).fpcDeepCopy(bufLen);
        result = internalCountersign(null, 0, 0, new byte[0], 0, bufLen, inputStream, signatureStream, 
            inputSize);
        return result;

    }

    /**
     * Signs input, already a digest, with RSA-PSS. The certificate's key material is assigned into
     * a separate TElRSAKeyMaterial, and the hash algorithm, salt, trailer and MGF are set on that
     * object. Returns false when an exception is not rethrown.
     */
    protected final boolean signRSAPSS(TElX509Certificate rsaCert, byte[] input, int saltSize, int mgfAlgorithm, int trailerField, 
        byte[][] output)
    {
        boolean result = false;
        TElRSAPublicKeyCrypto rsa = null;
        TElRSAKeyMaterial keyMaterial = null;
        Exception e;

        try
        {
            rsa = new TElRSAPublicKeyCrypto(FCryptoProviderManager,null);
            try
            {
                keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,null);
                try
                {
                    keyMaterial.assign(rsaCert.getKeyMaterial());
                    keyMaterial.setHashAlgorithm(FAlgorithm);
                    rsa.setKeyMaterial(keyMaterial);
                    rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                    keyMaterial.setSaltSize(saltSize);
                    keyMaterial.setTrailerField(trailerField);
                    keyMaterial.setMGFAlgorithm(mgfAlgorithm);
                    rsa.setInputIsHash(true);
                    // the first call only reports the required signature size
                    int signatureLen = rsa.signDetached(input,0,(input != null?input.length:0),output[0],0,0);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen],  false, true);
                    signatureLen = rsa.signDetached(input,0,(input != null?input.length:0),output[0],0,signatureLen);
                    // The second call returns the bytes written, and the buffer is cut to that
                    // length.
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen],  false, true);
                }
                finally
                {
                    Object[] keyMaterialHolder = {keyMaterial};
                    SBUtils.freeAndNil(keyMaterialHolder);

                    keyMaterial = (TElRSAKeyMaterial)keyMaterialHolder[0];
                }
            }
            finally
            {
                Object[] rsaHolder = {rsa};
                SBUtils.freeAndNil(rsaHolder);

                rsa = (TElRSAPublicKeyCrypto)rsaHolder[0];
            }
            // true is reached only after both signing calls finished without an exception.
            result = true;
        }
        catch (Exception ex)
        {
            e = (ex);

            // An exception is either rethrown, as the default handler decides, or swallowed,
            // leaving false so fillSigner reports 8221.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            { throw rethrow$(e); }

        }

        return result;
    }

    /**
     * Same two-call pattern for DSA. A swallowed exception returns false, which fillSigner turns
     * into 8220.
     */
    protected final boolean signDSA(TElX509Certificate dsaCert, byte[] input, byte[][] output)
    {
        boolean result = false;
        TElDSAPublicKeyCrypto dsa = null;
        TElDSAKeyMaterial keyMaterial = null;
        Exception e;

        try
        {
            dsa = new TElDSAPublicKeyCrypto(FCryptoProviderManager,null);
            try
            {
                keyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager,null);
                try
                {
                    // The key material is assigned into a fresh object, and only that object is
                    // handed to the signer.
                    keyMaterial.assign(dsaCert.getKeyMaterial());
                    dsa.setKeyMaterial(keyMaterial);
                    dsa.setInputIsHash(true);
                    // the first call only reports the required signature size
                    int signatureLen = dsa.signDetached(input,0,(input != null?input.length:0),output[0],0,0);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                    signatureLen = dsa.signDetached(input,0,(input != null?input.length:0),output[0],0,signatureLen);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                }
                finally
                {
                    Object[] keyMaterialHolder = {keyMaterial};
                    SBUtils.freeAndNil(keyMaterialHolder);

                    keyMaterial = (TElDSAKeyMaterial)keyMaterialHolder[0];
                }
            }
            finally
            {
                Object[] dsaHolder = {dsa};
                SBUtils.freeAndNil(dsaHolder);

                dsa = (TElDSAPublicKeyCrypto)dsaHolder[0];
            }
            result = true;
        }
        catch (Exception ex)
        {
            e = (ex);

            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            { throw rethrow$(e); }

        }

        return result;
    }

    /**
     * Same pattern for EC. The algorithm comes from localSigner's digest-encryption OID, so
     * fillSigner sets that OID before calling.
     */
    protected final boolean signEC(TElPKCS7Signer localSigner, TElX509Certificate ecCert, byte[] input, byte[][] output)
    {
        boolean result = false;
        TElECDSAPublicKeyCrypto ec = null;
        TElECKeyMaterial keyMaterial = null;
        Exception e;

        try
        {
            ec = new TElECDSAPublicKeyCrypto(localSigner.getDigestEncryptionAlgorithm(),FCryptoProviderManager,null);
            try
            {
                keyMaterial = new TElECKeyMaterial(FCryptoProviderManager,null);
                try
                {
                    keyMaterial.assign(ecCert.getKeyMaterial());
                    ec.setKeyMaterial(keyMaterial);
                    ec.setInputIsHash(true);
                    // the first call only reports the required signature size
                    int signatureLen = ec.signDetached(input,0,(input != null?input.length:0),output[0],0,0);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                    signatureLen = ec.signDetached(input,0,(input != null?input.length:0),output[0],0,signatureLen);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                }
                finally
                {
                    Object[] keyMaterialHolder = {keyMaterial};
                    SBUtils.freeAndNil(keyMaterialHolder);

                    keyMaterial = (TElECKeyMaterial)keyMaterialHolder[0];
                }
            }
            finally
            {
                Object[] ecHolder = {ec};
                SBUtils.freeAndNil(ecHolder);

                ec = (TElECDSAPublicKeyCrypto)ecHolder[0];
            }
            result = true;
        }
        catch (Exception ex)
        {
            e = (ex);

            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            { throw rethrow$(e); }

        }

        return result;
    }

    /**
     * Same pattern for GOST 2001, also created from localSigner's digest-encryption OID; a false
     * return becomes 8227 in fillSigner.
     */
    protected final boolean signGOST2001(TElPKCS7Signer localSigner, TElX509Certificate gostCert, byte[] input, byte[][] output)
    {
        boolean result = false;
        TElGOST2001PublicKeyCrypto gost = null;
        TElGOST2001KeyMaterial keyMaterial = null;
        Exception e;

        try
        {
            gost = new TElGOST2001PublicKeyCrypto(localSigner.getDigestEncryptionAlgorithm(),FCryptoProviderManager,null);
            try
            {
                keyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager,null);
                try
                {
                    keyMaterial.assign(gostCert.getKeyMaterial());
                    gost.setKeyMaterial(keyMaterial);
                    gost.setInputIsHash(true);
                    // the first call only reports the required signature size
                    int signatureLen = gost.signDetached(input,0,(input != null?input.length:0),output[0],0,0);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                    signatureLen = gost.signDetached(input,0,(input != null?input.length:0),output[0],0,signatureLen);
                    output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[signatureLen], false, true);
                }
                finally
                {
                    Object[] keyMaterialHolder = {keyMaterial};
                    SBUtils.freeAndNil(keyMaterialHolder);

                    keyMaterial = (TElGOST2001KeyMaterial)keyMaterialHolder[0];
                }
            }
            finally
            {
                Object[] gostHolder = {gost};
                SBUtils.freeAndNil(gostHolder);

                gost = (TElGOST2001PublicKeyCrypto)gostHolder[0];
            }
            result = true;
        }
        catch (Exception ex)
        {
            e = (ex);

            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            { throw rethrow$(e); }

        }

        return result;
    }

  // Estimates the size of a signed or authenticated message and adds timestamps
  // to the signers of a message or to a single signer info.
  protected final int  calculateEstimatedSize(int size, boolean detached)
  {
    int  result = 0;
    byte[]  content = new byte[0];
    // Plain mode with no storage for the chosen signature type returns 0; callers still add their
    // 128-byte margin.
    if ((FOperationType.fpcOrdinal() == 0) && (((FCertStorage == null) && 
      (getSignatureType().fpcOrdinal() == 0)) || ((FRecipientCerts == null) && 
      (getSignatureType().fpcOrdinal() == 1))))
      return result;
    // The size comes from encoding a message whose fields are zero-filled arrays of the expected
    // lengths. These are the content of the given size (none when detached), each wrapped key at
    // public key size >>> 3 plus 4, a 64-byte MAC, and per signer a signature as long as the RSA
    // modulus or public key size >>> 3 for DSA.
    TElPKCS7Message  message = new TElPKCS7Message();
    int size1 = 0;
    try
    {
      int cnt = 0;
      int sz = 0;
      if (getSignatureType().fpcOrdinal() == 1)
      {
        message.setContentType(TSBPKCS7ContentType.ctAuthenticatedData);
        if (FRecipientCerts != null)
          FRecipientCerts.exportTo(message.getAuthenticatedData().getOriginatorCertificates());
        if (!detached)
        {
          content =
            (byte[])system.fpc_setlength_dynarr_generic(content,
            new byte[size], false, true);
        }
        else
          content = new byte[0];
        message.getAuthenticatedData().setContent(
          SBBufferUtils.cloneArray(content));
        message.getAuthenticatedData().setContentType(FContentType);
        if (FRecipientCerts != null)
        {
          cnt = FRecipientCerts.getCount() - 1;
          int i = -1;
          if (cnt >= 0)
          {
            do
            {
              i++;
              sz = message.getAuthenticatedData().addRecipient();
              message.getAuthenticatedData().getRecipient(sz).getIssuer().setSerialNumber(FRecipientCerts.getCertificate(i).getSerialNumber());
              message.getAuthenticatedData().getRecipient(sz).getIssuer().getIssuer().setCount(FRecipientCerts.getCertificate(i).getIssuerRDN().getCount());
              int u = FRecipientCerts.getCertificate(i).getIssuerRDN().getCount() - 1;
              int j = -1;
              if (u >= 0)
              {
                do
                {
                  j++;
                  message.getAuthenticatedData().getRecipient(sz).getIssuer().getIssuer().setValue(j, (FRecipientCerts.getCertificate(i).getIssuerRDN().getValue(j)));
                  message.getAuthenticatedData().getRecipient(sz).getIssuer().getIssuer().setOID(j, (FRecipientCerts.getCertificate(i).getIssuerRDN().getOID(j)));
                }
                while (!(u <= j));
              }
              message.getAuthenticatedData().getRecipient(sz).setKeyEncryptionAlgorithm(SBUtils.bytesOfString(""));
              message.getAuthenticatedData().getRecipient(sz).setKeyEncryptionAlgorithmParams(SBUtils.emptyArray());
              // E.g. a recipient key size of 2048 gives 2048 >>> 3 = 256, plus 4, so 260 bytes for
              // its wrapped key.
              content =
                (byte[])system.fpc_setlength_dynarr_generic(content,
                new byte[(FRecipientCerts.getCertificate(i).getPublicKeySize() >>> 3) + 4], false, true);
              message.getAuthenticatedData().getRecipient(sz).setEncryptedKey(SBBufferUtils.cloneArray(content));
            }
            while (!(cnt <= i));
          }
        }
        message.getAuthenticatedData().setMacAlgorithm(SBUtils.bytesOfString(""));
        message.getAuthenticatedData().setDigestAlgorithm(SBUtils.bytesOfString(""));
        content =
          (byte[])system.fpc_setlength_dynarr_generic(content,
          new byte[64], false, true);
        message.getAuthenticatedData().setMac(SBBufferUtils.cloneArray(content));
        FAAttributes.copy(message.getAuthenticatedData().getAuthenticatedAttributes());
        FUAttributes.copy(message.getAuthenticatedData().getUnauthenticatedAttributes());
      }
      else if (getSignatureType().fpcOrdinal() == 0)
      {
        message.setContentType(TSBPKCS7ContentType.ctSignedData);
        if (FCertStorage != null)
        {
          FCertStorage.exportTo(message.getSignedData().getCertificates());
          if (FIncludeChain && (FCertStorage.getCount() == 1) && (FCertStorage.getCertificate(0).getChain() != null))
          {
            cnt = FCertStorage.getCertificate(0).getChain().getCount() - 1;
            int i = -1;
            if (cnt >= 0)
            {
              do
              {
                i++;
                if (FCertStorage.getCertificate(0).getChain().getCertificate(i).equals((FCertStorage.getCertificate(0))))
                  continue;
                message.getSignedData().getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(i), true);
              }
              while (!(cnt <= i));
            }
          }
        }
        if (detached)
          content = new byte[0];
        else
        {
          content =
            (byte[])system.fpc_setlength_dynarr_generic(content,
            new byte[size], false, true);
        }
        message.getSignedData().setContent(SBBufferUtils.cloneArray(content));
        message.getSignedData().setContentType(FContentType);
        if (FCertStorage != null)
        {
          cnt = FCertStorage.getCount() - 1;
          int i = -1;
          if (cnt >= 0)
          {
            do
            {
              i++;
              // A signer is sized for each certificate with a private key, and in prepare mode
              // also for the first certificate, which needs no key there.
              if (!FCertStorage.getCertificate(i).getPrivateKeyExists() && !((i == 0) && (FOperationType.fpcOrdinal() == 1)))
                continue;
              sz = message.getSignedData().addSigner();
              message.getSignedData().getSigner(sz).getIssuer().
                setSerialNumber(FCertStorage.getCertificate(i).getSerialNumber());
              message.getSignedData().getSigner(sz).getIssuer().getIssuer().setCount(FCertStorage.getCertificate(i).getIssuerRDN().getCount());
              int u = FCertStorage.getCertificate(i).getIssuerRDN().getCount() - 1;
              int j = -1;
              if (u >= 0)
              {
                do
                {
                  j++;
                  message.getSignedData().getSigner(sz).getIssuer().getIssuer().
                    setValue(j, (FCertStorage.getCertificate(i).getIssuerRDN().getValue(j)));
                  message.getSignedData().getSigner(sz).getIssuer().getIssuer().
                    setOID(j, (FCertStorage.getCertificate(i).getIssuerRDN().getOID(j)));
                }
                while (!(u <= j));
              }
              message.getSignedData().getSigner(sz).setDigestAlgorithm(SBUtils.bytesOfString(""));
              message.getSignedData().getSigner(sz).setDigestAlgorithmParams(SBUtils.emptyArray());
              FAAttributes.copy(message.getSignedData().getSigner(sz).getAuthenticatedAttributes());
              FUAttributes.copy(message.getSignedData().getSigner(sz).getUnauthenticatedAttributes());
              {
                int algorithm = FCertStorage.getCertificate(i).getPublicKeyAlgorithm();
                // RSA without PSS, RSA with PSS (key 0 with UsePSS, or key 11) and DSA get a
                // signature of estimated length; other key algorithms get a signer with no
                // signature.
                if ((algorithm == 0) && !getUsePSS())
                {
                  message.getSignedData().getSigner(sz).setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
                  message.getSignedData().getSigner(sz).setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
                  content =
                    (byte[])system.fpc_setlength_dynarr_generic(content,
                    new byte[0], false, true);
                  byte[][] modulus = new byte[][]{content};
                  int[] modulusSize = new int[]{0};
                  byte[][] exponent = new byte[][]{content};
                  int[] exponentSize = new int[]{0};
                  // getRSAParams reports the modulus size, and a zero-filled array of that length
                  // stands in the signature's place.
                  FCertStorage.getCertificate(i).
                    getRSAParams(modulus, modulusSize, exponent, exponentSize);
                  content =
                    (byte[])system.fpc_setlength_dynarr_generic(exponent[0],
                    new byte[modulusSize[0]], false, true);
                  message.getSignedData().getSigner(sz).setEncryptedDigest(SBBufferUtils.cloneArray(content));
                }
                else if ((algorithm == 0) || (algorithm == 11))
                {
                  message.getSignedData().getSigner(sz).setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
                  message.getSignedData().getSigner(sz).setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, 28929, 20, 0x201, 1));
                  content =
                    (byte[])system.fpc_setlength_dynarr_generic(content,
                    new byte[0], false, true);
                  byte[][] modulus = new byte[][]{content};
                  int[] modulusSize = new int[]{0};
                  byte[][] exponent = new byte[][]{content};
                  int[] exponentSize = new int[]{0};
                  FCertStorage.getCertificate(i).
                    getRSAParams(modulus, modulusSize, exponent, exponentSize);
                  content =
                    (byte[])system.fpc_setlength_dynarr_generic(exponent[0],
                    new byte[modulusSize[0]], false, true);
                  message.getSignedData().getSigner(sz).setEncryptedDigest(SBBufferUtils.cloneArray(content));
                }
                else if (algorithm == 4)
                {
                  message.getSignedData().getSigner(sz).setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
                  message.getSignedData().getSigner(sz).setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
                  content =
                    (byte[])system.fpc_setlength_dynarr_generic(content,
                    new byte[FCertStorage.getCertificate(i).getPublicKeySize() >>> 3], false, true);
                  message.getSignedData().getSigner(sz).setEncryptedDigest(SBBufferUtils.cloneArray(content));
                }
              }
            }
            while (!(cnt <= i));
          }
        }
      }
      content =
        (byte[])system.fpc_setlength_dynarr_generic(content,
        new byte[0], false, true);
      byte[][] buffer = new byte[][]{content};
      int[] bufferSize = new int[]{0};
      // Saving into an empty buffer only reports the encoded size in bufferSize.
      message.saveToBuffer(buffer, bufferSize);
      size1 = bufferSize[0];
      // With a TSP client each signer adds 4096 bytes and the message 2048 more; e.g. 2 signers
      // add 2 * 4096 + 2048 = 10240.
      if (FTSPClient != null)
      {
        if (message.getContentType().fpcOrdinal() == 1)
        {
          size1 = size1 + (message.getSignedData().getSignerCount() * (0x400 * 4) + 2048);
        }
      }
    }
    finally
    {
      SBUtils.freeAndNil(new Object[]{message});
    }
    // Prepare and complete modes add 2048 bytes, plus 4096 more with no certificates. E.g. a
    // 1500-byte encoding in prepare mode with an empty storage gives 1500 + 4096 + 2048 = 7644,
    // before FExtraSpace.
    if ((FOperationType.fpcOrdinal() == 1) || (FOperationType.fpcOrdinal() == 2))
    {
      if ((FCertStorage == null) || (FCertStorage.getCount() == 0))
        size1 = size1 + 0x400 * 4;
      size1 = size1 + 0x400 * 2;
    }
    size1 = size1 + FExtraSpace;
    return size1;
  }

  /**
   * For signed-data, hashes each signer's encrypted digest with the TSP client's hash algorithm,
   * asks the client for a timestamp and appends the token as an unsigned attribute. Other content
   * types and a null client leave the message unchanged and return 0.
   */
  protected final int  timestampMessage(TElPKCS7Message message)
  {
    int  result = 0;
    TElTSPReply  reply = null;
    byte[]  hash = new byte[0];
    reply = new TElTSPReply();
    if (FTSPClient != null)
    {
      if (message.getContentType().fpcOrdinal() == 1)
      {
        {
          int last = message.getSignedData().getSignerCount() - 1;
          if (last >= 0)
          {
            int i = -1;
            do
            {
              i++;
              try
              {
                // An unsupported hash algorithm ends the call at once with 0x2014, even if earlier
                // signers were already timestamped.
                TElHashFunction hf = new TElHashFunction(FTSPClient.getHashAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
                try
                {
                  hf.update(SBBufferUtils.cloneArray(message.getSignedData().getSigner(i).getEncryptedDigest()));
                  hash = hf.finish();
                }
                finally
                {
                  SBUtils.freeAndNil(new Object[]{hf});
                }
              }
              catch (EElHashFunctionUnsupportedError e)
              {
                return 0x2014;
              }
              result = FTSPClient.timestamp(hash, reply);
              // The first failing signer stops the loop. With option 2 the failure becomes 0, but
              // later signers stay without a timestamp.
              if (result != 0)
              {
                if ((short)(getSigningOptions() & 2) == 2)
                  result = 0;
                break;
              }
              // An empty reply adds nothing, and the loop goes on to the next signer.
              if ((reply.ReplyCMS != null?reply.ReplyCMS.length:0) > 0)
              {
                int count = message.getSignedData().getSigner(i).getUnauthenticatedAttributes().getCount();
                message.getSignedData().getSigner(i).getUnauthenticatedAttributes().setCount(count + 1);
                message.getSignedData().getSigner(i).getUnauthenticatedAttributes().setAttribute(count, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN));
                message.getSignedData().getSigner(i).getUnauthenticatedAttributes().getValue(count).add(reply.ReplyCMS);
              }
            }
            while (!(last <= i));
          }
        }
      }
    }
    return result;
  }

  /**
   * Timestamps one signer the same way, appending the token to its unsigned attributes. FTSPClient
   * must not be null; timestampCountersignatures checks this before calling.
   */
  protected final int  timestampSignerInfo(TElPKCS7Signer signerInfo)
  {
    int  result = 0;
    TElTSPReply  reply = null;
    byte[]  hash = new byte[0];
    reply = new TElTSPReply();
    try
    {
      TElHashFunction hf = new TElHashFunction(FTSPClient.getHashAlgorithm(), (TElCustomCryptoProvider)null);
      try
      {
        hf.update(SBBufferUtils.
          cloneArray(signerInfo.getEncryptedDigest()));
        hash = hf.finish();
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{hf});
      }
    }
    catch (EElHashFunctionUnsupportedError e)
    {
      return 0x2014;
    }
    // A failure becomes 0 under option 2; on success an empty reply adds nothing.
    result = FTSPClient.timestamp(hash, reply);
    if (result == 0)
    {
	  int rl=0;
	  if(reply.ReplyCMS!=null)
	  {
		rl=reply.ReplyCMS.length;
	  } 
      if (rl > 0)
      {
        {
          int count = signerInfo.getUnauthenticatedAttributes().getCount();
          signerInfo.getUnauthenticatedAttributes().setCount(count + 1);
          signerInfo.getUnauthenticatedAttributes().setAttribute(count, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN));
          signerInfo.getUnauthenticatedAttributes().getValue(count).add(reply.ReplyCMS);
        }
      }
    }
    else
    {
      if ((short)(getSigningOptions() & 2) == 2)
        result = 0;
    }
    return result;
  }

  /**
   * Timestamps selected countersignatures in place. SignerIndices holds positions in a count that
   * runs over every countersignature value of every signer in order. Each chosen value is parsed
   * into a SignerInfo, timestamped, re-encoded and written back into the same slot.
   */
  protected final int timestampCountersignatures(TElPKCS7Message Msg, int[] SignerIndices)
  {
    int result = 0;
    int FuncResult = 0;
    int I = 0;
    TElPKCS7Signer Signer = null;
    int J = 0;
    int K = 0;
    int L = 0;
    int CounterIndex = 0;
    boolean Found = false;
    boolean Stop = false;
    byte[] ASN1Signature = new byte[0];
    TElASN1ConstrainedTag ASN1Tag = null;
    TElPKCS7Signer NewSigner = null;
    TElASN1ConstrainedTag TagTmp = null;
    byte[][] BTmp = null;
    int[] STmp = null;
    int Count = SignerIndices != null ? SignerIndices.length : 0;
    int[] ITimestamped = new int[Count];
    
    system.fpc_copy_shallow_array(SignerIndices, ITimestamped, -1, -1);
    
    // Without a TSP client, or for a message that is not signed-data, nothing is changed and 0 is
    // returned.
    if (FTSPClient == null) 
      return 0;
      
    // only signed data messages here.
    if (Msg.getContentType().fpcOrdinal() != 1) 
      return 0;
    
    // countersignatures are numbered through all signers and attributes
    for (I = 0; I <= Msg.getSignedData().getSignerCount() - 1; I++) 
    {
      Signer = Msg.getSignedData().getSigner(I);
      for (J = 0; J <= Signer.getUnauthenticatedAttributes().getCount() - 1; J++) 
      {
        if (!SBBufferUtils.compareContent(Signer.getUnauthenticatedAttributes().getAttribute(J), SBConstants.SB_OID_COUNTER_SIGNATURE)) 
          continue;
        for (K = 0; K <= Signer.getUnauthenticatedAttributes().getValue(J).getCount() - 1; K++) 
        {
          Found = false;
          for (L = 0; L <= Count - 1; L++) 
          {
            // E.g. signer 0 has two countersignatures (positions 0 and 1) and signer 1 has one
            // (position 2), so [2] timestamps only signer 1's value. The counter moves on before
            // the skip, so unchosen values still take a position.
            if (ITimestamped[L] == CounterIndex)
            {
              Found = true;
              break;
            }
          }
          CounterIndex++;
            
          if (!Found) 
            continue;
          
          ASN1Signature = Signer.getUnauthenticatedAttributes().getValue(J).getItem(K);
          // Stop is cleared only after the value parsed into a SignerInfo; a value that fails to
          // parse ends the loop over this attribute's values.
          Stop = true;
          
          ASN1Tag = TElASN1ConstrainedTag.createInstance();
          try 
          {
            if (ASN1Tag.loadFromBuffer(ASN1Signature)) 
            {
              // a single SEQUENCE is expected
              if ((ASN1Tag.getCount() == 1) && (ASN1Tag.getField(0).checkType((byte) 48, true))) 
              {
                NewSigner = new TElPKCS7Signer();
                try 
                {
                  // A parse failure at any level gives 8210 unless option 64 is set, in which case
                  // the value is passed over.
                  if (SBPKCS7.processSignerInfo(ASN1Tag.getField(0), NewSigner) == 0) 
                  {
                    FuncResult = timestampSignerInfo(NewSigner);
                    if (result == 0) 
                    {
                      TagTmp = TElASN1ConstrainedTag.createInstance();
                      try 
                      {
                        SBPKCS7.saveSignerInfo(TagTmp, NewSigner);
                        // the first call reports the needed size
                        BTmp = new byte[][]{ASN1Signature};
                        STmp = new int[]{0};
                        TagTmp.saveToBuffer(BTmp, STmp);
                        
                        ASN1Signature = (byte[]) system.fpc_setlength_dynarr_generic(BTmp[0], new byte[STmp[0]], false, true);
                        
                        BTmp = new byte[][]{ASN1Signature};
                        TagTmp.saveToBuffer(BTmp, STmp);

                        ASN1Signature = (byte[]) system.fpc_setlength_dynarr_generic(BTmp[0], new byte[STmp[0]], false, true);

                        // The re-encoded SignerInfo with its new timestamp replaces the old value
                        // at the same index.
                        Signer.getUnauthenticatedAttributes().getValue(J).setItem(K, ASN1Signature);
                      } 
                      finally 
                      {
                        SBUtils.freeAndNil(new Object[]{TagTmp});
                      }
                      result = FuncResult;
                    }
                    Stop = false;
                  }
                  else if ((getSigningOptions() & 64) == 0) 
                    result = 8210;
                } 
                finally 
                {
                  SBUtils.freeAndNil(new Object[]{NewSigner});
                }
              }
              else if ((getSigningOptions() & 64) == 0) 
                result = 8210;
            }
            else if ((getSigningOptions() & 64) == 0) 
              result = 8210;
          }
          finally 
          {
            SBUtils.freeAndNil(new Object[]{ASN1Tag});
          }
          
          // a countersignature that could not be processed ends this attribute
          if (Stop) 
            break;
        }
      }
    }
          
    return result;
  }

  /**
   * Timestamps every signer of a signed-data message held in a buffer. countersigned must hold
   * messageSize + 8192 bytes. The message is saved through a scratch buffer of that capacity and
   * then copied to countersignedOffset.
   */
  public final int timestamp(byte[] message, int messageOffset, int messageSize, byte[] countersigned, int countersignedOffset, TSBInteger countersignedSize)
  {
    int result = 0;
    int FuncResult = 0;
    TElPKCS7Message Msg = null;
    byte[] TmpBuf = new byte[0];
    int MsgSize = 0;
    
    if (FTSPClient == null) 
    {
      FuncResult = 8217;
      return FuncResult;
    }
    
    // we predict some more size    
    MsgSize = messageSize + 8192;
    // E.g. a 3000-byte message needs 11192; a smaller countersignedSize is raised to 11192 and
    // 8196 is returned before anything is parsed.
    if (TSBInteger.lower(countersignedSize, MsgSize)) 
    {
      FuncResult = 8196;
      TSBInteger.assign(MsgSize).fpcDeepCopy(countersignedSize);
      return FuncResult;
    }
    
    Msg = new TElPKCS7Message();
    try 
    {
      if ((FuncResult = Msg.loadFromBuffer(SBBufferUtils.cloneArray(message, messageOffset, messageSize))) != 0) 
        return FuncResult;
      
      // Only signed-data can be timestamped; other content gives 8203.
      if (Msg.getContentType().fpcOrdinal() != 1) 
      {
        FuncResult = 8203;
        return FuncResult;
      }
      
      // Any timestamp failure that option 2 did not turn into 0 is returned before the save.
      if ((FuncResult = timestampMessage(Msg)) != 0) 
        return FuncResult;            
      
      TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TSBInteger.assign(countersignedSize)], false, true);
      if (!Msg.saveToBuffer(TmpBuf, countersignedSize)) 
        return 8196;
      
      // countersignedSize now holds the saved length, so exactly the encoded bytes are copied.
      SBBufferUtils.sbMove(TmpBuf, 0, countersigned, countersignedOffset, TSBInteger.assign(countersignedSize));
    } 
    finally 
    {
      SBUtils.freeAndNil(new Object[]{Msg});
    }
    
    return result;
  }

  /**
   * Stream form of timestamp: no size check, the message is read from message and written to
   * countersigned.
   */
  public final int timestamp(TElStream message, TElStream countersigned, long messageSize)
  {
    int result = 0;
    TElPKCS7Message Msg = null;
    int FuncResult = 0;
    
    if (FTSPClient == null) 
      return 8217;
    
    Msg = new TElPKCS7Message();
    try 
    {
      if ((FuncResult = Msg.loadFromStream(message, (int) messageSize)) != 0) 
        return FuncResult;
      
      if (Msg.getContentType().fpcOrdinal() != 1) 
        return 8203;
      
      if ((FuncResult = timestampMessage(Msg)) != 0) 
        return FuncResult;
      
      Msg.saveToStream(countersigned);
    } 
    finally 
    {
      SBUtils.freeAndNil(new Object[]{Msg});
    }
    
    return result;
  }

  /**
   * Timestamps one countersignature, picked by its position signerIndex in
   * timestampCountersignatures' count. The same messageSize + 8192 capacity rule applies.
   */
  public final int timestampCountersignature(byte[] message, int messageOffset, int messageSize, byte[] countersigned, int countersignedOffset, TSBInteger countersignedSize, int signerIndex)
  {
    int result = 0;
    TElPKCS7Message Msg = null;
    byte[] TmpBuf = new byte[0];
    int FuncResult = 0;
    int[] IMsg = new int[0];
    int MsgSize = 0;
    
    if (FTSPClient == null) 
    {
      result = 8217;
      return result;
    }
    
    MsgSize = messageSize + 8192;
    if (TSBInteger.lower(countersignedSize, MsgSize)) 
    {
      result = 8196;
      TSBInteger.assign(MsgSize).fpcDeepCopy(countersignedSize);
      return result;
    }
    
    Msg = new TElPKCS7Message();
    try 
    {
      if ((FuncResult = Msg.loadFromBuffer(SBBufferUtils.cloneArray(message, messageOffset, messageSize))) != 0) 
      {
        result = FuncResult;
        return result;
      }
      
      if (Msg.getContentType().fpcOrdinal() != 1) 
      {
        result = 8203;
        return result;
      }
      
      // A one-element list turns the single position into the form timestampCountersignatures
      // expects.
      IMsg = (int[]) system.fpc_setlength_dynarr_generic(IMsg, new int[1], false, true);
      IMsg[0] = signerIndex;
      if ((FuncResult = timestampCountersignatures(Msg, IMsg)) != 0) 
      {
        result = FuncResult;
        return result;
      }
      
      TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TSBInteger.assign(countersignedSize)], false, true);
      if (!Msg.saveToBuffer(TmpBuf, countersignedSize)) 
      {
        result = 8196;
        return result;
      }
      
      SBBufferUtils.sbMove(TmpBuf, 0, countersigned, countersignedOffset, TSBInteger.assign(countersignedSize));
    } 
    finally 
    {
      SBUtils.freeAndNil(new Object[]{Msg});
    }
    
    return result;
  }

  /**
   * Stream form of the single-countersignature timestamp, with no size check.
   */
  public final int timestampCountersignature(TElStream message, TElStream countersigned, int signerIndex, long messageSize)
  {
    int result = 0;
    TElPKCS7Message Msg = null;
    int FuncResult = 0;
    int[] IMsg = new int[0];
    
    if (FTSPClient == null) 
    {
      result = 8217;
      return result;
    }
    
    Msg = new TElPKCS7Message();
    try 
    {
      if ((result = Msg.loadFromStream(message, (int) messageSize)) != 0) 
        return result;
      
      if (Msg.getContentType().fpcOrdinal() != 1) 
      {
        result = 8203;
        return result;
      }
      
      IMsg = (int[]) system.fpc_setlength_dynarr_generic(IMsg, new int[1], false, true);      
      IMsg[0] = signerIndex;
      if ((FuncResult = timestampCountersignatures(Msg, IMsg)) != 0) 
      {
        result = FuncResult;
        return result;
      }
      
      Msg.saveToStream(countersigned);
    } 
    finally 
    {
      SBUtils.freeAndNil(new Object[]{Msg});
    }
    
    return result;
  }

  /**
   * Returns the shared list itself: entries added here go into every signer, and signing also adds
   * entries to it.
   */
  public TElPKCS7Attributes getAuthenticatedAttributes()
  {
    return FAAttributes;
  }

  /**
   * Kept by reference; Destroy drops the reference without freeing the storage.
   */
  public final void setCertStorage(TElCustomCertStorage Value)
  {
    FCertStorage = Value;
  }

  public TElCustomCertStorage getCertStorage()
  {
    return FCertStorage;
  }

  public byte[] getContentType()
  {
    return FContentType;
  }

  /**
   * Holds the digest from the latest sign call; it is empty after a MAC made without authenticated
   * attributes.
   */
  public byte[] getDataHash()
  {
    return FDataHash;
  }

  public byte[] getDigestEncryptionAlgorithm()
  {
    return FDigestEncryptionAlgorithm;
  }

  public int getExtraSpace()
  {
    return FExtraSpace;
  }

  /**
   * The value is added to every size estimate; e.g. 1000 makes each estimate, and so each needed
   * buffer size, 1000 bytes larger.
   */
  public void setExtraSpace(int Value)
  {
    FExtraSpace = Value;
  }

  public int getHashAlgorithm()
  {
    return FAlgorithm;
  }

  /**
   * Changes the content digest, the attribute digest, the PSS parameters and the algorithm sent in
   * async requests at once.
   */
  public void setHashAlgorithm(int Value)
  {
    FAlgorithm = Value;
  }

  public boolean getIncludeCertificates()
  {
    return FIncludeCertificates;
  }

  public void setIncludeCertificates(boolean Value)
  {
    FIncludeCertificates = Value;
  }

  public boolean getInputIsHash()
  {
    return FInputIsHash;
  }

  /**
   * Only signPublicKey reads this, and there it requires a detached signature.
   */
  public void setInputIsHash(boolean Value)
  {
    FInputIsHash = Value;
  }

  public int getMacAlgorithm()
  {
    return FMacAlgorithm;
  }

  /**
   * Used only by signMAC, for both the MAC and the MAC algorithm OID.
   */
  public void setMacAlgorithm(int Value)
  {
    FMacAlgorithm = Value;
  }

  /**
   * Kept by reference and not freed by Destroy; signMAC needs at least one recipient that can
   * encrypt.
   */
  public final void setRecipientCerts(TElCustomCertStorage Value)
  {
    FRecipientCerts = Value;
  }

  public TElCustomCertStorage getRecipientCerts()
  {
    return FRecipientCerts;
  }

  public TSBMessageSignatureType getSignatureType()
  {
    return FSignatureType;
  }

  /**
   * Read at the start of every sign, countersign and initiate call.
   */
  public void setSignatureType(TSBMessageSignatureType Value)
  {
    FSignatureType = Value;
  }

  public short getSigningOptions()
  {
    return FSigningOptions;
  }

  /**
   * The bit meanings are listed at FSigningOptions.
   */
  public void setSigningOptions(short Value)
  {
    FSigningOptions = Value;
  }

  public Date getSigningTime()
  {
    return FSigningTime;
  }

  /**
   * An empty date makes the signing-time attribute use the current UTC time.
   */
  public void setSigningTime(Date Value)
  {
    FSigningTime = Value;
  }

  /**
   * When set, signing and completion add timestamps, and timestamp calls stop returning 8217.
   */
  public final void setTSPClient(TElCustomTSPClient Value)
  {
    FTSPClient = Value;
  }

  public TElCustomTSPClient getTSPClient()
  {
    return FTSPClient;
  }

  public TElPKCS7Attributes getUnauthenticatedAttributes()
  {
    return FUAttributes;
  }

  public boolean getUsePSS()
  {
    return FUsePSS;
  }

  /**
   * Affects only key algorithm 0 in fillSigner and the size estimate, and is sent in PKCS#1 and
   * PKCS#7 requests.
   */
  public void setUsePSS(boolean Value)
  {
    FUsePSS = Value;
  }

  public boolean getUseUndefSize()
  {
    return FUseUndefSize;
  }

  /**
   * Read by every message and request built after this call.
   */
  public void setUseUndefSize(boolean Value)
  {
    FUseUndefSize = Value;
  }

  public boolean getIncludeChain()
  {
    return FIncludeChain;
  }

  /**
   * Takes effect only when the certificate storage holds exactly one certificate.
   */
  public void setIncludeChain(boolean Value) {
    FIncludeChain = Value;
  }

  /**
   * Called once from the static initializer; its body is empty, so class loading sets nothing
   * here.
   */
  public static void fpc_init_typed_consts_helper() 
  {
    
  }

}
