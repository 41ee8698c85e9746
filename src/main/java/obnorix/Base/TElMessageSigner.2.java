package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.DC.TElDCParameters;

public class TElMessageSigner extends TElMessageProcessor
{
  protected TSBString FDCTransactionID = new TSBString();
  protected TSBSignOperationType FOperationType;
  protected TElCustomCertStorage FCertStorage;
  protected TElCustomTSPClient FTSPClient;
  protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
  protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
  protected byte[] FDataHash;
  protected short FSigningOptions;
  protected boolean FIncludeCertificates = true;
  protected boolean FIncludeChain = false;
  protected boolean FUseUndefSize = false;
  protected int FAlgorithm = 28932;
  protected byte[] FContentType;
  protected TElDCParameters FAsyncPars;
  protected TElDCAsyncState FAsyncState;
  protected byte[] FAsyncData;
  protected TSBDCAsyncSignMethod FAsyncSignMethod;
  protected boolean FInputIsHash;
  protected boolean FUsePSS;
  protected Date FSigningTime; 

  /**
   * Signs either in place with stored certificates or by building an asynchronous request. It
   * returns 0 on success and an error code otherwise. When outstream is null the result goes to
   * outData at outOffset, and outSize ends up holding the size that was needed or written.
   */
  protected final int signPublicKey(byte[] data, int offset, int size, byte[] outData, int outOffset, TSBInteger outSize,
  	TElStream instream, TElStream outstream, long inSize, boolean clearTag)
  {
  	TSBDCAsyncSignMethod Method = TSBDCAsyncSignMethod.asmPKCS1;
  	byte[] hashOid;
  	int result = 0;

    try
    {
      byte[] emptybuff = new byte[0];
  
      // operation type ordinal 0 signs with the stored certificates, ordinal 1 signs asynchronously
      // check operation parameters
      if ((FOperationType.fpcOrdinal() == 0)
            && ((FCertStorage == null) || (FCertStorage.getCount() == 0)))
      {
  	    result = 8194;
  		  return result;
      }
  
      // signing with the stored certificates needs at least one with a private key
      if (FOperationType.fpcOrdinal() == 0)
      {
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
          // The 128 bytes are headroom on top of the estimate. When the buffer is too small,
          // outSize is set to the needed size so the caller can retry.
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
      // With FInputIsHash, data already holds the digest. That only makes sense for a detached
      // signature, so a non-detached request is rejected.
      if (FInputIsHash)
      {
        if (!clearTag)
        {
          result = 8232;
          return result;
        }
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
            stpos = instream.getPosition();
  
            TElHashFunction hctx = new TElHashFunction(FAlgorithm, (TElCPParameters) null, this.FCryptoProviderManager,
                (TElCustomCryptoProvider) null);
            try
            {
              ArrayList digests = new ArrayList();
              TElByteArrayList hashes = new TElByteArrayList();

              try
              {
                digests.add_2(hctx);

                TElASN1DataSource ds = new TElASN1DataSource();
                try
                {
                    // Hashing starts at the current stream position and covers inSize bytes. The
                    // same start, stpos, is reused later to embed or copy the content.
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
          // Exceptions the default handler does not claim are turned into error code 8215, and the
          // message is kept in FErrorInfo.
          if (SBBaseClasses.defaultExceptionHandler(stub, getInternalObjectID()))
            throw stub;
          FErrorInfo = stub.getMessage();
          result = 8215;
          return result;
        }
      }
  
  
      if (FAsyncPars != null)
        Method = FAsyncPars.getAsyncSignMethod();
      else
        Method = FAsyncSignMethod;
  
      // async sign method ordinal 0 is a PKCS#1 request, ordinal 1 a PKCS#7 request
      if ((FOperationType.fpcOrdinal() == 0) || (Method.fpcOrdinal() == 0))
      {
        // build the signed PKCS#7 message
        TElPKCS7Message pkcs7 = new TElPKCS7Message();
  
        try
        {
          pkcs7.setUseUndefSize(FUseUndefSize);
          pkcs7.setContentType(TSBPKCS7ContentType.ctSignedData);
          TElPKCS7SignedData sdata = pkcs7.getSignedData();
          sdata.setVersion(1);
          if ((FIncludeCertificates) && (FCertStorage != null))
          {
            FCertStorage.exportTo(sdata.getCertificates());
            // The chain is added only when exactly one certificate is stored. The signer itself is
            // skipped so that it is not listed twice.
            if (FIncludeChain && (FCertStorage.getCount() == 1) && (FCertStorage.getCertificate(0).getChain() != null))
            {
              for (int i = 0; i <= FCertStorage.getCertificate(0).getChain().getCount() - 1; i++)
                if (!(FCertStorage.getCertificate(0).getChain().getCertificate(i).equals(FCertStorage.getCertificate(0))))
                  sdata.getCertificates().add(FCertStorage.getCertificate(0).getChain().getCertificate(i), false);
            }
          }
  
          sdata.setContentType(FContentType);
          // Detached mode (clearTag) leaves the content empty. Otherwise the content comes from
          // the buffer, or from the stream starting at the position recorded before hashing.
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
  
          // Option bit 16 adds a signing-time attribute. An unset FSigningTime falls back to the
          // current UTC time. This step appends to FAAttributes, so a second call on the same
          // object adds another entry.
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
          if (FAAttributes.getCount() > 0)
          {
            // With option bit 1 the message-digest attribute always holds the current data hash.
            // An existing entry is cleared and refilled, so a stale value is replaced and never
            // duplicated.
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
            // Sorting must come after every attribute is added, because the hash below is taken
            // over the saved buffer and has to match the encoded set order.
            FAAttributes.sortLexicographically();
  
            // the first call only reports the needed buffer size
            byte[] autributesBuffer = (byte[]) system.fpc_setlength_dynarr_generic(
            		emptybuff, new byte[0],false,
                           true);
            int[] attrSize1 = {0};
            FAAttributes.saveToBuffer(autributesBuffer, attrSize1);
            autributesBuffer = (byte[]) system.fpc_setlength_dynarr_generic(
            						autributesBuffer, new byte[attrSize1[0]],false,
                                    true);
            // The first saveToBuffer call ran with an empty buffer only to learn the size. This
            // second call writes into a buffer of exactly that size, and a false result means the
            // attributes could not be encoded.
            boolean success1 = FAAttributes.saveToBuffer(autributesBuffer, attrSize1);
            if (!success1)
            {
              result = 8207;
              return result;
            }
  
            attributesHash = calculateDigest(autributesBuffer, 0, autributesBuffer != null ? autributesBuffer.length : 0, FAlgorithm, null, null, false, false);
          }
          else
          {
            // Without signed attributes the signature covers the data hash directly.
            attributesHash = getDataHash();
          }

          // An empty hash means the digest could not be computed for FAlgorithm.
          if ((attributesHash != null ? attributesHash.length : 0) == 0)
          {
            result = 8200;
            return result;
          }
  
          hashOid = SBConstants.getOIDByHashAlgorithm(FAlgorithm);
          if (FOperationType.fpcOrdinal() == 0)
          {
            if (FCertStorage != null)
            {
              // Every stored certificate that has a private key gets its own signer. The first
              // failure aborts the whole operation.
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
            fillSigner(sdata.getSigner(sdata.addSigner()), null, hashOid, attributesHash);
            {
            	TElDCX509SignParameters parameters = new TElDCX509SignParameters();
              try
              {
                parameters.setUsePSS(getUsePSS());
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
  
          // Timestamping happens only for local signing. Asynchronous requests are completed
          // elsewhere.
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
              // Option bit 4 writes only the SignedData without the outer ContentInfo. Bit 128
              // applies only to the full message and sets implicit content encoding.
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
          FAAttributes.copy(parameters.getCustomSignedAttributes());
          FUAttributes.copy(parameters.getCustomUnsignedAttributes());

          FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS7SignRequest("MainOperation",
              FDataHash, FAlgorithm, parameters, FAsyncData, FAsyncPars, FDCTransactionID);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] {parameters});
        }
  
        // For non-detached asynchronous signing the content is written as a presigned blob: a
        // version byte, a data-type byte, the size as 8 big-endian bytes, then the data. For
        // example, 100 bytes of data give 1+1+8+100 = 110 bytes.
        if (!clearTag)
        {
          // prepare the data to be passed
          if (outstream != null)
          {
            // An inSize of 0 means the stream is read to its end.
            if (inSize == 0)
              inSize = SBStreams.streamSize(instream) - stpos;
            // write the blob header: version, data type and size
            SBStreams.streamWrite(outstream, SBBufferUtils.sbConcatArrays((byte) (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER & 0xFF),
                (byte) (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT & 0xFF), SBBufferUtils.getByteArrayFromInt64BE(inSize)));
  
            SBStreams.copyStream(instream, outstream, stpos, inSize, true);
          }
          else
          {
            // version | data type | size | data
            byte[] buf = SBBufferUtils.sbConcatArrays((byte) (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER & 0xFF),
                (byte) (SBMessages.SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT & 0xFF), SBBufferUtils.getByteArrayFromInt64BE(size));
            int resultSize = (buf != null ? buf.length : 0) + size;
  
            if (TSBInteger.lower(outSize, resultSize))
            {
              result = 8196;
              return result;
            }
  
            SBBufferUtils.sbMove(buf, 0, outData, outOffset, buf != null ? buf.length : 0);
            SBBufferUtils.sbMove(data, offset, outData, outOffset + (buf != null ? buf.length : 0), size);
  
            // On success outSize reports the number of bytes written.
            TSBInteger.assign(resultSize).fpcDeepCopy(outSize);
          }
        }
      }
  
      else
      {
        // No other combination of operation type and sign method is supported.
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

}
