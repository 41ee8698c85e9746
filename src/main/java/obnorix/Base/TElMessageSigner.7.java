package obnorix.Base;

import org.freepascal.rtl.system;

public class TElMessageSigner extends TElMessageProcessor
{
  protected TElCustomCertStorage FCertStorage;
  protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
  protected boolean FIncludeChain = false;
  protected int FAlgorithm = 28932;
  protected TSBMessageSignatureType FSignatureType;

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

  streampos = (DataStream == null) ? 0 : DataStream.getPosition();
  // dataLen is used only for progress reporting. A Count of 0 means the rest of the stream from
  // its current position.
  dataLen = (DataStream == null) ? sz :
    (Count != 0) ? Count : SBStreams.streamBytesRemaining(DataStream);

  if (!doProgress(dataLen, 0))
    raiseCancelledByUserError();

  try
  {
    SM = null;
    EncryptedStr = null;
    // 8206 is the result left when an exception escapes before a real result is set. The catch
    // block resets it to this value as well.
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

        if (getIncludeCertificates())
        {
          for (int certNo = 0, lastCert = (FCertStorage.getCount() - 1); certNo <= lastCert; certNo++ )
          {
            int i = certNo;
            signedData.getCertificates().add(FCertStorage.getCertificate(i), false);
          };

          // The chain is added only when a single certificate is in storage. The certificate
          // itself is skipped because it was already added just above.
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
      // Countersignature signed attributes must not carry a content-type attribute, so every such
      // entry is stripped here. The index advances only when nothing was removed, because removal
      // shifts the later entries down.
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
          // In sign-only mode this loop runs exactly once and signedData is never touched, because
          // no message was loaded.
          for (int signerNo = 0; signerNo <= lastSigner; signerNo++)
          {
            int signerIdx = 0;
			if ((short)(getSigningOptions() & 8) == 8)
              signerIdx = 0;
            else
              signerIdx = signerNo;
            fpcDeepCopyStatus = 0;
            if ((short)(getSigningOptions() & 8) == 8)
            {
              if (DataStream == null)
              {
                // In sign-only mode with a buffer, the whole Buffer is cloned and digested. pos
                // and sz are not applied here.
                DataStr = SBBufferUtils.cloneArray(Buffer);
                fpcDeepCopyStatus = 1;
              } else {
                src = new TElASN1DataSource();
                src.init(DataStream, streampos, Count);
              }
            } else {
              // A countersignature covers the existing signer's encrypted digest, which is its
              // signature value, not the original content.
              DataStr = signedData.getSigner(signerIdx).getEncryptedDigest();
              fpcDeepCopyStatus = 1;
            }
            if (fpcDeepCopyStatus == 1)
            {
              EncryptedStr = calculateDigest(DataStr, 0, DataStr  != null ? DataStr  .length : 0, FAlgorithm, null, null, false, false);
            } else {
              EncryptedStr = calculateDigest(null, 0, 0, FAlgorithm, null, src, false, false);
              // Digesting from the data source consumes the stream, so it is rewound to where the
              // input started.
              DataStream.setPosition(streampos);
            }

            EncryptedStrLen =EncryptedStr  != null ? EncryptedStr  .length : 0 ;
            // An empty digest aborts with 8200 before any signer is built.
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

                // When no message-digest attribute exists, one is appended to FAAttributes itself.
                // It stays in the field after this call, and later signers and certificates
                // overwrite its value.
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
                // This is a two-pass save. The call with an empty buffer only reports the needed
                // size in n, and the second call fills the resized buffer.
                FAAttributes.saveToBuffer(AttrBuf, n);
                AttrLen = n[0];
                AttrBuf = (byte[]) system.fpc_setlength_dynarr_generic(AttrBuf, new byte[AttrLen], false, true);
                FAAttributes.saveToBuffer(AttrBuf, n);
                AttrLen = n[0];
                EncryptedStr = calculateDigest(AttrBuf, 0, AttrLen, FAlgorithm, null, null, false, false);
              }

              Signer = new TElPKCS7Signer();
              try
              {
                // fillSigner signs EncryptedStr, which is either the raw digest or, with signed
                // attributes, the digest of the encoded attributes.
                Result = fillSigner(Signer, FCertStorage.getCertificate(certIdx), HashOID, EncryptedStr);
                if (Result == 0)
                {
                  t = TElASN1ConstrainedTag.createInstance();
                  try
                  {
                    SBPKCS7.saveSignerInfo(t, Signer);
                    byte[][] bufRef = {AttrBuf};
                    n = new int[] {0};
                    // This uses the same two-pass sizing as the attributes above. The final resize
                    // trims AttrBuf to the length actually written, so AttrBuf holds exactly one
                    // encoded SignerInfo.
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
                  // In sign-only mode only the bare SignerInfo is written out. The loaded message
                  // is never saved.
                  if ((short)(getSigningOptions() & 8) != 0)
                  {
                    if (OutStream != null)
                    {
                      SBStreams.streamWrite(OutStream, AttrBuf, 0,AttrLen);
                      Result = 0;
                    } else {
                      // OutCount is set to the required length whether or not it fit. On 8196 the
                      // caller can reallocate with that size and retry.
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
                    // The countersignature is appended as a new unauthenticated attribute after
                    // any existing ones. Earlier countersignatures are kept.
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
              if (Result != 0)
              {
                // The first failing signer stops the whole operation. Countersignatures already
                // added to SM are discarded, because SM is freed without being saved.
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
      if ((short)(getSigningOptions() & 8) == 0)
      {
        if (OutStream != null)
        {
          SM.saveToStream(OutStream);
          Result = 0;
          return Result;
        };
        // A false return means OutBuffer is too small. Presumably OutCount then reports the needed
        // size.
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
	  // src exists only when sign-only mode read from a stream, so it is freed here alongside SM.
	  if (src != null)
      { Object[] temp = {src}; SBUtils.freeAndNil(temp); src = (TElASN1DataSource)temp[0]; };
	  // Progress
	  if (!doProgress(dataLen, dataLen))
	  	raiseCancelledByUserError();
    }
  }
  catch (Exception E)
  {
    // The default handler decides whether the exception propagates. Otherwise only its message is
    // kept in FErrorInfo.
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
}
