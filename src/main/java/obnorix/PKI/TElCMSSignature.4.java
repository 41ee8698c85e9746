package obnorix.PKI;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCErrorMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;

/**
 * Class corresponding to a single signature of a CMS signed message.
 */
public class TElCMSSignature extends TObject {
  protected TObject FSubject; // TElSignedCMSMessage or TElCMSSignature
  protected ArrayList FTimestamps;
  protected ArrayList FContentTimestamps;
  protected TElPKCS7Signer FPKCS7Signer;
  protected TElPKCS7Attributes FCustomUnsignedAttributes;
  /**
   * Hashes one buffer span with the given algorithm; the hash object is freed even if hashing
   * fails.
   */
  public static final byte[] hashImprintBuffer(CalcNestedVars n, byte[] bufptr, int bufOffset, int buflen, int ftAlg) {
      TElHashFunction f;
      f = new TElHashFunction(ftAlg, (TElCustomCryptoProvider) null);
      try {
        f.update(bufptr, bufOffset, buflen);
        return f.finish();
      } finally {
        f.Free();
      }
  }
  /**
   * Finishes an asynchronous signing from a returned state: a raw signature value (pkcs1sig) is
   * set into this signer, while a full CMS reply (pkcs7sig) replaces the base message.
   */
  public final void completeAsyncSign(TElDCAsyncState state) {
    byte[] asyncData = new byte[]{};

    byte[] signature;
    byte[] extraData;
    boolean sig;
    boolean cms;
    TElDCOperationResponseMessage msgObj;
    byte[] rdnCertValue;
    byte[] asyncId;
    int aix;
    int oix;
    TElMemoryCertStorage certs;
    TElX509Certificate pubCert;
    TElX509Certificate bufCert;
    TElSignedCMSMessage msg;
    signature = new byte[0];
    asyncId = new byte[0];
    rdnCertValue = new byte[0];
    extraData = new byte[0];
    try {
      sig = state.subtypePresent("pkcs1sig");
      cms = state.subtypePresent("pkcs7sig");
      // The state type is compared in lower case, so any casing of "standard" is accepted; at
      // least one of the two subtypes must be present.
      if((SBStrUtils.compareStr(SBStrUtils.lowerCase(state.getStateType()), "standard") != 0) || !sig && !cms)
        throw new EElCMSError(0x00020001, "Bad asynchronous state");
      msgObj = null;
      {
        int count = state.getMessages().getCount();
        for(int i = 0; i < count; i++) {
          if(state.getMessages().getMessage(i) instanceof TElDCOperationResponseMessage) {
            // Takes the first response whose operation matches a requested subtype (ordinal 1 for
            // a raw signature, 2 for CMS); an error message met earlier in the list aborts with
            // its code.
            if(sig && (((TElDCOperationResponseMessage )state.getMessages().getMessage(i)).getOperation().fpcOrdinal() == 1) || cms && (((TElDCOperationResponseMessage )state.getMessages().getMessage(i)).getOperation().fpcOrdinal() == 2)) {
              msgObj = (TElDCOperationResponseMessage) state.getMessages().getMessage(i);
              break;
            }
          }

          else if(state.getMessages().getMessage(i) instanceof TElDCErrorMessage)
            throw new EElCMSError(0x00020003, ((TElDCErrorMessage )state.getMessages().getMessage(i)).getErrorMessage(), ((TElDCErrorMessage )state.getMessages().getMessage(i)).getCode());
        }
      }
      asyncData = SBDCDef.defaultDCRequestFactory().extractAdditionalData(state);
      {
        int asyncDataLen = asyncData!=null?asyncData.length:0;
        // Both a matching response and non-empty additional data are required before anything is
        // changed.
        if((msgObj == null) || (asyncDataLen == 0))
          throw new EElCMSError(0x00020002, "Bad asynchronous data");
      }
      if((msgObj.getOriginalMessage() == null) || !(msgObj.getOriginalMessage() instanceof TElDCOperationRequestMessage))
        throw new EElCMSError(0x00020002, "Bad asynchronous data");
      {
        byte[][] signatureHolder = new byte[][]{signature};
        byte[][] extraDataHolder = new byte[][]{extraData};
        // The decoded first field is the async id that was stored when signing began; it is
        // checked against the signer's attribute below.
        decodeAsyncData(getClass(), asyncData, signatureHolder, extraDataHolder);
        signature = signatureHolder[0];
        extraData = extraDataHolder[0];
      }
      // The raw signature path is taken whenever pkcs1sig is present, even if pkcs7sig is present
      // too.
      if(!sig) {
        if(!cms)
          return;
        {
          int loadResult = 0;
          TElPKCS7Message cmsMessage = new TElPKCS7Message();
          try {
            // A nonzero load result means the reply is not a readable CMS message.
            loadResult = cmsMessage.loadFromBuffer(msgObj.getOperationResult());
            if(loadResult != 0)
              throw new EElCMSError(0x00020002, "Bad asynchronous data");
            getMessage().switchBaseMessage(cmsMessage);

          } catch (Throwable e) {
            // the message is owned by the signed message once switched in, so it is freed only on failure
            {
              Object[] holder;
              holder = new Object[] {cmsMessage};
              SBUtils.freeAndNil(holder);
              cmsMessage = (TElPKCS7Message )holder[0];
            }
            throw e;
          }
        }
      }

      else {
        oix =  - 1;
        {
          int last = FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1;
          for(int i = 0; i <= last; i++) {
            // Finds the placeholder unsigned attribute that holds the async id; only its first
            // value is used.
            if(SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID)) {
              oix = i;
              asyncId = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
              break;
            }
          }
        }
        asyncId = SBASN1Tree.unformatAttributeValue(asyncId, new int[1]);
        // An id that is missing or differs from the decoded one means the reply belongs to another
        // signing and is rejected before any attribute is removed.
        if(((asyncId!=null?asyncId.length:0) == 0) || !SBBufferUtils.compareContent(signature, asyncId))
          throw new EElCMSError(0x00020002, "Bad asynchronous data");
        // The async id placeholder is removed so it does not remain in the final signature.
        FPKCS7Signer.getUnauthenticatedAttributes().remove(oix);
        aix = -1;
        {
          int last = FCustomUnsignedAttributes.getCount() - 1;
          for(int i = 0; i <= last; i++) {
            if(SBBufferUtils.compareContent(FCustomUnsignedAttributes.getAttribute(i), SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID)) {
              aix = i;
              break;
            }
          }

        }
        // The same placeholder may also sit among the custom unsigned attributes; it is removed
        // there when present.
        if(aix != -1)
          FCustomUnsignedAttributes.remove(aix);
        FPKCS7Signer.setEncryptedDigest(msgObj.getOperationResult());
        certs = null;
        try {
          certs = new TElMemoryCertStorage(null);
          bufCert = null;
          try {
            bufCert = new TElX509Certificate(null);
            pubCert = null;
            try {
              {
                for(int i = 0, last = msgObj.getKeysRDN().getCount() - 1; i <= last; i++) {
                  rdnCertValue = msgObj.getKeysRDN().getValue(i);
                  // Only the first signing certificate entry is loaded; when certificates are not
                  // to be included, the loop stops right after it.
                  if((pubCert == null) && SBBufferUtils.compareContent(msgObj.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE)) {
                    pubCert = new TElX509Certificate(null);
                    pubCert.loadFromBuffer(rdnCertValue);
                    if((getSigningOptions() & SBCMS.csoIncludeCertToMessage) != SBCMS.csoIncludeCertToMessage)
                      break;
                    certs.add(pubCert, false);
                  }

                  else if((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage) {
                    if(SBBufferUtils.compareContent(msgObj.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_CERTIFICATE)) {
                      // One certificate object is reused for every extra certificate, so the
                      // storage is expected to keep its own copy when adding with false.
                      bufCert.loadFromBuffer(rdnCertValue);
                      certs.add(bufCert, false);
                    }
                  }
                }
              }
              if(pubCert != null)
                adjustIssuerFields(pubCert);
              msg = getMessage();
              // Without a signing certificate in the reply, issuer fields come from the message's
              // first certificate; with none there the operation fails.
              if(pubCert == null) {
                if(msg.getCertificates().getCount() > 0)
                  adjustIssuerFields(msg.getCertificates().getCertificate(0));
                else
                  throw new EElCMSError(0x00002424, "No signing certificate available");
              }
              {
                for(int i = 0, last = certs.getCount() - 1; i <= last; i++) {
                  // Certificates already in the message are skipped so none are added twice.
                  if(msg.getCertificates().indexOf(certs.getCertificate(i)) < 0)
                    msg.getCertificates().add(certs.getCertificate(i), false);
                }
              }
            } finally {
              {
                Object[] holder;
                holder = new Object[] {bufCert};
                SBUtils.freeAndNil(holder);
                bufCert = (TElX509Certificate )holder[0];
              }
              if(pubCert != null) {
                {
                  Object[] holder;
                  holder = new Object[] {pubCert};
                  SBUtils.freeAndNil(holder);
                  pubCert = (TElX509Certificate )holder[0];
                }
              }
            }

          } finally {
            {
              Object[] holder;
              holder = new Object[] {certs};
              SBUtils.freeAndNil(holder);
              certs = (TElMemoryCertStorage )holder[0];
            }
          }

        } finally {
        }
      }
    } finally {
      byte[][] rdnCertValueHolder = new byte[][]{rdnCertValue};
      byte[][] signatureHolder = new byte[][]{signature};
      byte[][] asyncIdHolder = new byte[][]{asyncId};
      SBUtils.releaseArrays(rdnCertValueHolder, signatureHolder, asyncIdHolder);
      rdnCertValue = rdnCertValueHolder[0];
      signature = signatureHolder[0];
      asyncId = asyncIdHolder[0];
    }
  }
  // Hashes the DER encodings of the attribute's OID and of its value SET
  public static final void hashImprintAttribute(CalcNestedVars n, TElCMSProperty attr, byte[] attrOID, byte[] attrValue, String buggyOID, TElHashFunction f, boolean processBuggyOID) {
      TElASN1SimpleTag tag;
      byte[] buf = new byte[0];
      int bufLen;
      byte[][] bufHolder;
      int[] lenHolder;
      tag = TElASN1SimpleTag.createInstance();
      try {
        // A null property means the raw OID and value passed as arguments are hashed instead.
        if(attr == null)
          tag.setContent(attrOID);
        else tag.setContent(attr.getObjectID());
        // The OID content is wrapped with tag 0x06, the OBJECT IDENTIFIER tag, before it is
        // encoded.
        tag.setTagId((byte)0x06);
        bufLen = 0;
        bufHolder = new byte[][]{buf};
        lenHolder = new int[]{bufLen};
        tag.saveToBuffer(bufHolder, lenHolder);
        buf = bufHolder[0];
        bufLen = lenHolder[0];
        // saveToBuffer is called twice: the first call, with a zero length, only reports the size
        // needed; the buffer is then sized and the second call writes the encoding.
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true);
        bufHolder = new byte[][]{buf};
        lenHolder = new int[]{bufLen};
        tag.saveToBuffer(bufHolder, lenHolder);
        buf = bufHolder[0];
        bufLen = lenHolder[0];
        // Trims the buffer to the length the second save reported, so only the encoded bytes are
        // hashed.
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true);
        // With no explicit hash function given, the one held in the shared nested variables is
        // used.
        if(f == null)
          n.Func.update(buf, 0, bufLen);
        else f.update(buf, 0, bufLen);
        if(attr == null) {
          tag.setContent(SBBufferUtils.cloneArray(attrValue));
        }

        else tag.setContent(attr.getValue());
        // The value is wrapped as a SET, the form attribute values take in CMS, so the hashed
        // bytes are its DER encoding.
        tag.setTagId((byte)0x31);
        bufLen = 0;
        bufHolder = new byte[][]{buf};
        lenHolder = new int[]{bufLen};
        tag.saveToBuffer(bufHolder, lenHolder);
        buf = bufHolder[0];
        bufLen = lenHolder[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true);
        bufHolder = new byte[][]{buf};
        lenHolder = new int[]{bufLen};
        tag.saveToBuffer(bufHolder, lenHolder);
        buf = bufHolder[0];
        bufLen = lenHolder[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLen], false, true);
        if(f == null)
          n.Func.update(buf, 0, bufLen);
        else f.update(buf, 0, bufLen);
        // The alternate digest covers only the raw content of the value SET, without its tag and
        // length header, and only when both the nested flag and the caller's flag are set.
        if (n.CalcBuggyValue && processBuggyOID)
            n.BuggyFunc.update(tag.getContent(), 0, tag.getContent()!=null?tag.getContent().length:0);
        
      } finally {
        {
          Object[] holder;
          holder = new Object[] {tag};
          SBUtils.freeAndNil(holder);
          tag = (TElASN1SimpleTag )holder[0];
        }
        byte[][] releaseHolder = new byte[][]{buf};
        SBUtils.releaseArray(releaseHolder);
        buf = releaseHolder[0];
      }
  }

  /**
   * Decodes the additional data in an async state and returns a copy of its second field; the id
   * part is released.
   */
  public static byte[] extractAdditionalDataFromAsyncState(Class<? extends TElCMSSignature> signatureType, TElDCAsyncState asyncState) {
      byte[] keyID = new byte[] {};

      byte[] extraData = new byte[] {};
      byte[] ad = new byte[] {};
      byte[] result;
      ad = SBDCDef.defaultDCRequestFactory().extractAdditionalData(asyncState);
      byte[][] keyIDHolder = new byte[][]{keyID};
      byte[][] extraDataHolder = new byte[][]{extraData};
      decodeAsyncData(signatureType, ad, keyIDHolder, extraDataHolder);
      keyID = keyIDHolder[0];
      extraData = extraDataHolder[0];
      result = SBBufferUtils.cloneArray(extraData);
      SBUtils.releaseArray(new byte[][]{keyID});
      SBUtils.releaseArray(new byte[][]{ extraData });
      return result;
  }
  /**
   * Timestamps the signature value: the encrypted digest is hashed with the TSP client's algorithm
   * and that hash is sent. Returns the new index, or -1 when the reply has no CMS data.
   */
  public final int addTimestamp(TElCustomTSPClient client) {
    int Result;
    TElTSPReply reply;
    TElHashFunction hashFunc;
    byte[] digest;
    byte[] digestData;
    int errorCode;
    TElCMSTimestamp ts;
    reply = new TElTSPReply();
    digest = new byte[0];
    digestData = new byte[0];
    if((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
      SBCMS.tickCounter();
    // A signature with no encrypted digest yet cannot be timestamped.
    if(getState().fpcOrdinal() != 0)
      throw new EElCMSError(0x00002423, "No signed data found");
    try {
      hashFunc = new TElHashFunction(client.getHashAlgorithm(), (TElCustomCryptoProvider) null);
      try {
        digestData = SBBufferUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
        hashFunc.update(digestData, 0, digestData !=null? digestData.length : 0);
        digest = hashFunc.finish();
      } finally {
        {
          Object[] holder;
          holder = new Object[] {hashFunc};
          SBUtils.freeAndNil(holder);
          hashFunc = (TElHashFunction )holder[0];
        }
      }
      errorCode = client.timestamp(digest, reply);
      // A nonzero client code is raised as an error carrying that code.
      if(errorCode != 0)
        throw new EElCMSError(0x00002431, errorCode, "Failed to timestamp signature (error %d)", errorCode);
      if((reply.ReplyCMS!=null?reply.ReplyCMS.length:0) > 0) {
        ts = new TElCMSTimestamp(this, reply.ReplyCMS);
        Result = FTimestamps.add_2(ts);
      }
      else Result = -1;
    } finally {
      {
        byte[][] digestDataHolder = new byte[][]{digestData};
        SBUtils.releaseArray(digestDataHolder);
        digestData = digestDataHolder[0];
      }
      {
        byte[][] digestHolder = new byte[][]{digest};
        SBUtils.releaseArray(digestHolder);
        digest = digestHolder[0];
      }
    }
    return Result;
  }
  /**
   * Adds an already obtained timestamp token without checking it against this signature.
   */
  public final int addTimestamp(byte[] tst) {
    int Result;
    TElCMSTimestamp ts;
    ts = new TElCMSTimestamp(this, tst);
    Result = FTimestamps.add_2(ts);
    return Result;
  }
  /**
   * Timestamps the signed content rather than the signature; the result goes to the content
   * timestamp list.
   */
  public final int addContentTimestamp(TElCustomTSPClient client) {
    int Result;
    TObject p;
    TElTSPReply reply;
    TElHashFunction hashFunc;
    byte[] digest;
    int errorCode;
    TElCMSTimestamp ts;
    reply = new TElTSPReply();
    digest = new byte[0];
    if((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
      SBCMS.tickCounter();
    try {
      p = FSubject;
      // Walks up through nested signatures until the owning signed message is reached; a null
      // subject ends the walk with an error.
      while(!(p instanceof TElSignedCMSMessage)) {
        if(p instanceof TElCMSSignature)
          p = ((TElCMSSignature )p).FSubject;
        if(p == null)
          break;
      }
      if(p == null)
        throw new EElCMSError(0x00002423, "No signed data found");
      hashFunc = new TElHashFunction(client.getHashAlgorithm(), (TElCustomCryptoProvider) null);
      try {
        // The options flag decides whether the plain content is hashed for the timestamp.
        addToDigest(hashFunc, ((TElSignedCMSMessage )p).FContent, (getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
        digest = hashFunc.finish();
      } finally {
        {
          Object[] holder;
          holder = new Object[] {hashFunc};
          SBUtils.freeAndNil(holder);
          hashFunc = (TElHashFunction )holder[0];
        }
      }
      errorCode = client.timestamp(digest, reply);
      if(errorCode != 0)
        throw new EElCMSError(0x00002431, errorCode, "Failed to timestamp signature (error %d)", errorCode);
      if((reply.ReplyCMS!=null?reply.ReplyCMS.length:0) > 0) {
        ts = new TElCMSTimestamp(this, reply.ReplyCMS);
        ts.FTimestampType = TSBCMSTimestampType.cvtContent;
        Result = FContentTimestamps.add_2(ts);
      }
      else Result = -1;
    } finally {
      {
        byte[][] digestHolder = new byte[][]{digest};
        SBUtils.releaseArray(digestHolder);
        digest = digestHolder[0];
      }
    }
    return Result;
  }
  /**
   * Adds an existing token and marks it as a content timestamp.
   */
  public final int addContentTimestamp(byte[] tst) {
    int Result;
    TElCMSTimestamp ts;
    ts = new TElCMSTimestamp(this, tst);
    ts.FTimestampType = TSBCMSTimestampType.cvtContent;
    Result = FContentTimestamps.add_2(ts);
    return Result;
  }
}
