package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLClient extends TElSSLClass
{
	/**
	 * Input key material.
	 */
	protected TElSymmetricKeyMaterial FInputKeyMaterial;

	/**
	 * Input cipher.
	 */
	protected TElSymmetricCrypto FInputCrypto;

	/**
	 * Output key material.
	 */
	protected TElSymmetricKeyMaterial FOutputKeyMaterial;

	/**
	 * Output cipher.
	 */
	protected TElSymmetricCrypto FOutputCrypto;

	/**
	 * Current cipher suite for SSL 2.
	 */
	protected TSSL2CipherSuite FSSL2CurrentCipherSuite = new TSSL2CipherSuite();

	/**
	 * Master key (for SSL2).
	 */
	protected byte[] FSSL2MasterKey;

	/**
	 * Client write key (for SSL2).
	 */
	protected byte[] FSSL2ClientWriteKey;

	/**
	 * Client read key (for SSL2).
	 */
	protected byte[] FSSL2ClientReadKey;

	/**
	 * Record padding length (for SSL2).
	 */
	protected byte FSSL2PaddingLength;

	/**
	 * Client Record Sequence Number (for SSL2).
	 */
	protected int FSSL2ClientSequenceNumber;

	/**
	 * Server Record Sequence Number (for SSL2).
	 */
	protected int FSSL2ServerSequenceNumber;

	/**
	 * SSL2 connection ID.
	 */
	protected byte[] FSSL2ConnectionID;

	/**
	 * SSL2 challenge.
	 */
	protected byte[] FSSL2Challenge;

	/**
	 * SSL2 connection state.
	 */
	protected TSSL2State FSSL2State;

	/**
	 * Decrypts an SSL2 record in place, checks its MAC and passes the payload on.
	 */
	protected final void ssl2DecryptRecord(byte[][] rec)
	{
    byte[] mac1 = new byte[0];
    byte[] mac2 = new byte[0];
    int dec_len = 0;
    int data_len = 0;

    {boolean tempvar = false;
    try 
    {
    data_len = rec[0] != null ? rec[0].length : 0;

    (mac2)= (byte[])(system.fpc_setlength_dynarr_generic((mac2), new byte[16], false, true));
    (mac1)= (byte[])(system.fpc_setlength_dynarr_generic((mac1), new byte[data_len], false, true));
    byte[][] decHolder = new byte[][]{ mac1 };
    dec_len = FInputCrypto.decryptUpdate(rec[0], 0, data_len, decHolder, 0, data_len);
    mac1 = decHolder[0];
    SBBufferUtils.sbMove(mac1, 0, rec[0], 0, dec_len);
    if ((FSSL2CurrentCipherSuite.HashSize & 0xff) != 16)
    {
      ssl2Error(TSBAlertDescription.adBadRecordMac, false);
      doCloseConnection(TSBCloseReason.crError);
    }
    else if ((FSSL2PaddingLength & 0xff) + (FSSL2CurrentCipherSuite.HashSize & 0xff) > dec_len)
    {
      ssl2Error(TSBAlertDescription.adBadRecordMac, false);
      doCloseConnection(TSBCloseReason.crError);
    }
    else
    {
	      byte[][] macHolder = new byte[][]{ mac2 };
	      ssl2CalcMACData(rec[0], (FSSL2CurrentCipherSuite.HashSize & 0xff), data_len - (FSSL2CurrentCipherSuite.HashSize & 0xff), 
	      TSSL2SequenceNumberOwner.snServer, macHolder);
	      mac2 = macHolder[0];
	      if (!SBBufferUtils.compareMem(rec[0], 0, mac2, 0, 16))
	      {
	        ssl2Error(TSBAlertDescription.adBadRecordMac, false);
	        doCloseConnection(TSBCloseReason.crError);
	      }
	      else if (FSSL2State.fpcOrdinal() == 7)
	      {
          doData(rec[0], (FSSL2CurrentCipherSuite.HashSize & 0xff), data_len - (FSSL2PaddingLength & 0xff) - (FSSL2CurrentCipherSuite.HashSize & 0xff));
	      }
    }
    tempvar = true;
	} finally {
	    if (!tempvar) {
	      byte[][] holder1 = new byte[][]{ mac1 };
	      SBUtils.releaseArray(holder1);
	      mac1 = holder1[0];
	      byte[][] holder2 = new byte[][]{ mac2 };
	      SBUtils.releaseArray(holder2);
	      mac2 = holder2[0];
	    }
	}}

    byte[][] holder1 = new byte[][]{ mac1 };
    SBUtils.releaseArray(holder1);
    mac1 = holder1[0];
    byte[][] holder2 = new byte[][]{ mac2 };
    SBUtils.releaseArray(holder2);
    mac2 = holder2[0];
	}

	/**
	 * Derives the SSL2 client read and write keys and sets up the record ciphers.
	 * Each key block is hashed from the master key, a '0'/'1'/'2' counter byte,
	 * the challenge and the connection ID.
	 */
	protected final void ssl2GenerateKeys()
	{
	    byte[] hash = new byte[0];
	    byte[] hash2 = new byte[0];
	    byte[] iv = new byte[0];

	{boolean tempvar2 = false;
	try 
	{
	  if (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 1)
	  {
	    iv = SBUtils.emptyArray();
	  }
	  else
	  {
	    (iv)= (byte[])(system.fpc_setlength_dynarr_generic((iv), new byte[8], false, true));
	    system.fillchar(iv, iv != null ? iv.length : 0, (byte) 0);
	  }

    TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
    try 
    {

    fact.setCryptoProviderManager(FCryptoProviderManager);

    {
    	switch (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal())
	    	{
    	case 4:   // 24-byte keys from three hash blocks
            {
          (FSSL2ClientReadKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientReadKey), new byte[24], false, true));
          (FSSL2ClientWriteKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientWriteKey), new byte[24], false, true));
          {
            TElHashFunction argHashFunc = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
	            {
            	  argHashFunc.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
            	  argHashFunc.update(SBBufferUtils.getByteArrayFromByte((byte) 48), 0, 1);
            	  argHashFunc.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
            	  argHashFunc.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
            	  hash = argHashFunc.finish();
	            }
	          finally
	          	{
	          	SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc) });
	          	}
          }
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientReadKey, 0, 16);
          {
            TElHashFunction argHashFunc2 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
	            {
            	argHashFunc2.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
		        argHashFunc2.update(SBBufferUtils.getByteArrayFromByte((byte) 49), 0, 1);
		        argHashFunc2.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
		        argHashFunc2.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
                hash = argHashFunc2.finish();
          	}
          finally
        	{
              SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc2) });
        	}
        }
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientReadKey, 16, 8);
          SBBufferUtils.sbMove(hash, 8, FSSL2ClientWriteKey, 0, 8);
          {
            TElHashFunction argHashFunc3 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
            	{
                argHashFunc3.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
                argHashFunc3.update(SBBufferUtils.getByteArrayFromByte((byte) 50), 0, 1);
                argHashFunc3.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
                argHashFunc3.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
                hash = argHashFunc3.finish();
            	}
            finally
            	{
                SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc3) });
            	}
          }
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientWriteKey, 8, 16);
	      FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FOutputKeyMaterial.setKey(FSSL2ClientWriteKey);
	      FOutputKeyMaterial.setIV(iv);
	      FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FInputKeyMaterial.setKey(FSSL2ClientReadKey);
	      FInputKeyMaterial.setIV(iv);
          FOutputCrypto = fact.createInstance(28675, TSBSymmetricCryptoMode.cmCBC);
	      FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
          FInputCrypto = fact.createInstance(28675, TSBSymmetricCryptoMode.cmCBC);
	      FInputCrypto.setKeyMaterial(FInputKeyMaterial);
          break;
        }
      case 3:  // 8-byte keys from one hash block
        {
          (FSSL2ClientReadKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientReadKey), new byte[8], false, true));
          (FSSL2ClientWriteKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientWriteKey), new byte[8], false, true));
          {
            TElHashFunction argHashFunc4 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
            	{
                argHashFunc4.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
                argHashFunc4.update(SBBufferUtils.getByteArrayFromByte((byte) 48), 0, 1);
                argHashFunc4.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
                argHashFunc4.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
                hash = argHashFunc4.finish();
            	}
            finally
            	{
                SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc4) });
            	}
          }
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientReadKey, 0, 8);
          SBBufferUtils.sbMove(hash, 8, FSSL2ClientWriteKey, 0, 8);
	      FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FOutputKeyMaterial.setKey(FSSL2ClientWriteKey);
	      FOutputKeyMaterial.setIV(iv);
	      FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FInputKeyMaterial.setKey(FSSL2ClientReadKey);
	      FInputKeyMaterial.setIV(iv);
          FOutputCrypto = fact.createInstance(28674, TSBSymmetricCryptoMode.cmCBC);
	      FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
          FInputCrypto = fact.createInstance(28674, TSBSymmetricCryptoMode.cmCBC);
	      FInputCrypto.setKeyMaterial(FInputKeyMaterial);
          break;
        }
      case 1:
      case 2:
      case 5:  // keys of full hash length
        {
          {
            TElHashFunction argHashFunc6 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
            	{
                argHashFunc6.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
                argHashFunc6.update(SBBufferUtils.getByteArrayFromByte((byte) 48), 0, 1);
                argHashFunc6.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
                argHashFunc6.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
                hash = argHashFunc6.finish();
            	}
            finally
            	{
                SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc6) });
            	}
          }
          (FSSL2ClientReadKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientReadKey), new byte[hash != null ? hash.length : 0], false, true));
          SBBufferUtils.sbMove(hash, 0, FSSL2ClientReadKey, 0, hash != null ? hash.length : 0);
          {
            TElHashFunction argHashFunc7 = new TElHashFunction(28930, (TElCustomCryptoProvider)(null));
            try
            	{
                argHashFunc7.update(FSSL2MasterKey, 0, FSSL2MasterKey != null ? FSSL2MasterKey.length : 0);
                argHashFunc7.update(SBBufferUtils.getByteArrayFromByte((byte) 49), 0, 1);
                argHashFunc7.update(FSSL2Challenge, 0, FSSL2Challenge != null ? FSSL2Challenge.length : 0);
                argHashFunc7.update(FSSL2ConnectionID, 0, FSSL2ConnectionID != null ? FSSL2ConnectionID.length : 0);
	            hash = argHashFunc7.finish();
            	}
            finally
            	{
                SBUtils.freeAndNil(new Object[] { (Object)(argHashFunc7) });
            	}
          }
	      (FSSL2ClientWriteKey)= (byte[])(system.fpc_setlength_dynarr_generic((FSSL2ClientWriteKey), new byte[hash != null ? hash.length : 0], false, true));
	      SBBufferUtils.sbMove(hash, 0, FSSL2ClientWriteKey, 0, hash != null ? hash.length : 0);
	      FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FOutputKeyMaterial.setKey(FSSL2ClientWriteKey);
	      FOutputKeyMaterial.setIV(iv);
	      FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
	      FInputKeyMaterial.setKey(FSSL2ClientReadKey);
	      FInputKeyMaterial.setIV(iv);
          switch (FSSL2CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal())
          {
            case 1:
            {
              FOutputCrypto = fact.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
	          FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
              FInputCrypto = fact.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
	          FInputCrypto.setKeyMaterial(FInputKeyMaterial);
              break; 
            }
            case 2:
            {
              FOutputCrypto = fact.createInstance(28676, TSBSymmetricCryptoMode.cmCBC);
	          FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
              FInputCrypto = fact.createInstance(28676, TSBSymmetricCryptoMode.cmCBC);
	          FInputCrypto.setKeyMaterial(FInputKeyMaterial);
              break; 
            }
            case 5:
            {
              FOutputCrypto = fact.createInstance(28692, TSBSymmetricCryptoMode.cmCBC);
	          FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
              FInputCrypto = fact.createInstance(28692, TSBSymmetricCryptoMode.cmCBC);
	          FInputCrypto.setKeyMaterial(FInputKeyMaterial);
              break; 
            }
          }
          break;
        }
      }
    }
	}
	finally {
	     SBUtils.freeAndNil(new Object[] { (Object)(fact) });
	}

      if (FOutputCrypto != null)
      {
        FOutputCrypto.initializeEncryption();
        FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
      }
      if (FInputCrypto != null)
      {
        FInputCrypto.initializeDecryption();
        FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
      }

        FSSL2ServerSequenceNumber = 0;
        FSSL2ClientSequenceNumber = 1;
    tempvar2 = true;
	} finally {
	    if (!tempvar2) {
	    byte[][] hashHolder = new byte[][]{hash};
	    SBUtils.releaseArray(hashHolder);
	    hash = hashHolder[0];
	    byte[][] hash2Holder = new byte[][]{hash2};
	    SBUtils.releaseArray(hash2Holder);
	    hash2 = hash2Holder[0];
	    byte[][] ivHolder = new byte[][]{iv};
	    SBUtils.releaseArray(ivHolder);
	    iv = ivHolder[0];
	    }
	}}
	    byte[][] hashHolder = new byte[][]{hash};
	    SBUtils.releaseArray(hashHolder);
	    hash = hashHolder[0];
	    byte[][] hash2Holder = new byte[][]{hash2};
	    SBUtils.releaseArray(hash2Holder);
	    hash2 = hash2Holder[0];
	    byte[][] ivHolder = new byte[][]{iv};
	    SBUtils.releaseArray(ivHolder);
	    iv = ivHolder[0];
	}

}
