package obnorix.Base;

import org.freepascal.rtl.system;

// Estimates the size of a signed or authenticated message and adds timestamps
// to the signers of a message or to a single signer info.
public class TElMessageSigner extends TElMessageProcessor
{
  protected TElCustomCertStorage FCertStorage;
  protected TElCustomCertStorage FRecipientCerts;
  protected TElCustomTSPClient FTSPClient;

  protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
  protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
  protected boolean FIncludeChain = false;
  protected byte[] FContentType;
  protected TSBSignOperationType FOperationType;
  protected int FExtraSpace;

  protected final int  calculateEstimatedSize(int size, boolean detached)
  {
    int  result = 0;
    byte[]  content = new byte[0];
    if ((FOperationType.fpcOrdinal() == 0) && (((FCertStorage == null) && 
      (getSignatureType().fpcOrdinal() == 0)) || ((FRecipientCerts == null) && 
      (getSignatureType().fpcOrdinal() == 1))))
      return result;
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
          SBBufferUtils.cloneArray((byte[]) content));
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
              content =
                (byte[])system.fpc_setlength_dynarr_generic(content,
                new byte[(FRecipientCerts.getCertificate(i).getPublicKeySize() >>> 3) + 4], false, true);
              message.getAuthenticatedData().getRecipient(sz).setEncryptedKey(SBBufferUtils.cloneArray((byte[]) content));
            }
            while (!(cnt <= i));
          }
        }
        message.getAuthenticatedData().setMacAlgorithm(SBUtils.bytesOfString(""));
        message.getAuthenticatedData().setDigestAlgorithm(SBUtils.bytesOfString(""));
        content =
          (byte[])system.fpc_setlength_dynarr_generic(content,
          new byte[64], false, true);
        message.getAuthenticatedData().setMac(SBBufferUtils.cloneArray((byte[]) content));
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
        message.getSignedData().setContent(SBBufferUtils.cloneArray((byte[]) content));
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
                  FCertStorage.getCertificate(i).
                    getRSAParams(modulus, modulusSize, exponent, exponentSize);
                  content =
                    (byte[])system.fpc_setlength_dynarr_generic(exponent[0],
                    new byte[modulusSize[0]], false, true);
                  message.getSignedData().getSigner(sz).setEncryptedDigest(SBBufferUtils.cloneArray((byte[]) content));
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
                  message.getSignedData().getSigner(sz).setEncryptedDigest(SBBufferUtils.cloneArray((byte[]) content));
                }
                else if (algorithm == 4)
                {
                  message.getSignedData().getSigner(sz).setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
                  message.getSignedData().getSigner(sz).setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
                  content =
                    (byte[])system.fpc_setlength_dynarr_generic(content,
                    new byte[FCertStorage.getCertificate(i).getPublicKeySize() >>> 3], false, true);
                  message.getSignedData().getSigner(sz).setEncryptedDigest(SBBufferUtils.cloneArray((byte[]) content));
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
      message.saveToBuffer(buffer, bufferSize);
      size1 = bufferSize[0];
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
    if ((FOperationType.fpcOrdinal() == 1) || (FOperationType.fpcOrdinal() == 2))
    {
      if ((FCertStorage == null) || (FCertStorage.getCount() == 0))
        size1 = size1 + 0x400 * 4;
      size1 = size1 + 0x400 * 2;
    }
    size1 = size1 + FExtraSpace;
    return size1;
  }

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
                TElHashFunction hf = new TElHashFunction(FTSPClient.getHashAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
                try
                {
                  hf.update(SBBufferUtils.cloneArray((byte[])message.getSignedData().getSigner(i).getEncryptedDigest()));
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
              if (result != 0)
              {
                if ((short)(getSigningOptions() & 2) == 2)
                  result = 0;
                break;
              }
              if ((reply.ReplyCMS != null?reply.ReplyCMS.length:0) > 0)
              {
                int count = message.getSignedData().getSigner(i).getUnauthenticatedAttributes().getCount();
                message.getSignedData().getSigner(i).getUnauthenticatedAttributes().setCount(count + 1);
                message.getSignedData().getSigner(i).getUnauthenticatedAttributes().setAttribute(count, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN));
                message.getSignedData().getSigner(i).getUnauthenticatedAttributes().getValue(count).add((byte[])reply.ReplyCMS);
              }
            }
            while (!(last <= i));
          }
        }
      }
    }
    return result;
  }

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
          cloneArray((byte[])signerInfo.getEncryptedDigest()));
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
          signerInfo.getUnauthenticatedAttributes().getValue(count).add((byte[])reply.ReplyCMS);
        }
      }
    }
    else
    {
      if ((short)(getSigningOptions() & 2) == 0)
        result = 0;
    }
    return result;
  }

}
