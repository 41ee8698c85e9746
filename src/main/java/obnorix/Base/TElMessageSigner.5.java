package obnorix.Base;

import org.freepascal.rtl.system;

import obnorix.DC.TElDCParameters;

public class TElMessageSigner extends TElMessageProcessor {
  protected TElDCParameters FAsyncPars;
  protected TElCustomCertStorage FCertStorage;
  protected TElCustomTSPClient FTSPClient;
  protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
  protected boolean FIncludeChain = false;
  protected TSBMessageSignatureType FSignatureType;
  protected TSBSignOperationType FOperationType;
  protected TElDCAsyncState FAsyncState;
  protected byte[] FAsyncData;
  protected TSBDCAsyncSignMethod FAsyncSignMethod;
  protected int FExtraSpace;

  // Checks the 10-byte pre-signed blob header and, if the content it announces is fully present,
  // stores its offset and size in data.
  public static final boolean processPreSignedBlob(SignBufferState data) {
    long available = 0;
    long currPos = 0;
    byte[] hdrBuf;
    hdrBuf = new byte[0];
    data.DataOffset = 0;
    data.DataSize = 0;
    boolean result = false;
    if (data.InStream != null) {
      if (data.InCount != 0) {
        // A non-zero InCount caps how much of the stream is considered; zero means the rest of the
        // stream.
        available = SBUtils.min(data.InCount, SBStreams.streamBytesRemaining(data.InStream));
      } else {
        available = SBStreams.streamBytesRemaining(data.InStream);
      }
      currPos = data.InStream.getPosition();
      try {
        if (available >= 10) {
          hdrBuf = (byte[]) system.fpc_setlength_dynarr_generic(hdrBuf, new byte[10], false, true);
          byte[][] bufHolder = new byte[1][];
          system.fpc_initialize_array_dynarr(bufHolder, 0);
          bufHolder[0] = hdrBuf;
          SBStreams.streamRead(data.InStream, bufHolder);
          hdrBuf = bufHolder[0];
        }
      } finally {
        // The header is only peeked; the stream position is restored even if reading throws, so
        // later processing starts at the same place.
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
        data.DataSize = SBBufferUtils.getInt64FromByteArrayBE(hdrBuf, 2);
        data.DataOffset = 10;
        // With a 30-byte input and a size field of 20, 30 - 10 >= 20 holds and the blob is
        // accepted.
        if (data.InStream != null ? available - 10 >= data.DataSize : data.InSize - 10 >= data.DataSize) {
          result = true;
        }
      }
    }
    return result;
  }
  protected final int internalCompleteAsyncSignPKCS7(byte[] inBuffer, int inIndex, int inCount, byte[] outBuffer, int outIndex, TSBInteger outCount,
                                                     TElStream inStream, TElStream outStream, long inSize, TElDCAsyncState state) {
    SignBufferState data = new SignBufferState();
    int errorCode = 0;
    data.hiddenDataOffset = 0;
    data.hiddenDataSize = 0;
    data.InCount = inSize;
    data.InStartIndex = inIndex;
    data.InBuffer = inBuffer;
    data.InSize = inCount;
    data.InStream = inStream;
    int i = 0;
    // Scan the state's messages in order; the first matching response or the first error message
    // decides the outcome.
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
    // Fails with 8224 when no response with operation ordinal 2 was found or it has no originating
    // request.
    if (response == null || response.getOriginalMessage() == null
        || !(response.getOriginalMessage() instanceof TElDCOperationRequestMessage)) {
      return 8224;
    }

    byte[] buffer = response.getOperationResult();
    // Result of the remote operation, parsed below as a PKCS#7 message.
    TElPKCS7Message output = new TElPKCS7Message();
    try {
      errorCode = output.loadFromBuffer(buffer);
      if (!(errorCode == 0)) {
        return errorCode;

      }
      // Only content type ordinal 1 is accepted; any other parsed message yields 8203.
      if (!(output.getContentType().fpcOrdinal() == 1)) {
        return 8203;
      }

      boolean preSigHelper;
      preSigHelper = processPreSignedBlob(data);
      if (data.InStream == null) {
        // estimate the size of the output buffer
        int outSize = 0;
        if (buffer != null) {
          outSize = buffer.length;
        }
        if (preSigHelper) {
          // Room for the pre-signed content plus 16 bytes of slack for its encoding.
          outSize += (int) (data.DataSize + 16);
        }
        if (FTSPClient != null) {
          // A timestamp adds FExtraSpace plus a fixed 6 KB allowance for the token.
          outSize += FExtraSpace + 6 * 1024;
        }
        if (getIncludeCertificates() && (FCertStorage != null)) {
          i = -1;
          j = FCertStorage.getCount() - 1;
          if (j >= 0) {
            do {
              i++;
              // Each certificate costs its own size plus 20 bytes, e.g. a 1200-byte certificate
              // adds 1220.
              outSize += 16 + 4 + FCertStorage.getCertificate(i).getCertificateSize();
            } while (!(i == j));
          }
          if (FIncludeChain && FCertStorage.getCount() == 1 && FCertStorage.getCertificate(0).getChain() != null) {
            i = -1;
            j = FCertStorage.getCertificate(0).getChain().getCount() - 1;
            if (j >= 0) {
              do {
                i++;
                // The chain is only counted for a single signing certificate, and the certificate
                // itself is skipped because the loop above already counted it.
                if (!FCertStorage.getCertificate(0).getChain().getCertificate(i).equals(FCertStorage.getCertificate(0)))
                  outSize += 16 + 4 + FCertStorage.getCertificate(0).getChain().getCertificate(i).getCertificateSize();
              } while (!(i == j));
            }
          }
        }
        i = -1;
        j = FUAttributes.getCount() - 1;
        if (j >= 0) {
          do {
            i++;
            // Fixed 32-byte allowance per unauthenticated attribute, before its type and values
            // are added.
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

        // Buffer output only: when the caller's outCount is smaller than the estimate, the
        // estimate is written back into outCount and 8196 is returned, so the caller can retry
        // with a larger buffer.
        if (TSBInteger.lower(outCount, outSize)) {
          TSBInteger.assign(outSize).fpcDeepCopy(outCount);
          return 8196;
        }
      }
      // gName records whether the parsed message was changed; while it stays 0 the remote result
      // is copied out unchanged.
      int gName = 0;
      if (!preSigHelper) {
        gName = 0;
      } else {
        if (data.InStream != null) {
          // Attach the detached content announced by the pre-signed header so the message carries
          // it when saved.
          output.getSignedData().getDataSource().init(data.InStream, data.DataOffset, data.DataSize);
        } else {
          output.getSignedData().getDataSource().init(data.InBuffer, (int) (data.InStartIndex + data.DataOffset), (int) data.DataSize);
        }
        gName = 1;
      }
      if (FCertStorage != null && FCertStorage.getCount() > 0) {
        gName = 1;
        FCertStorage.exportTo(output.getSignedData().getCertificates());
      }
      if (FUAttributes.getCount() > 0) {
        gName = 1;
        FUAttributes.copy(output.getSignedData().getSigner(0).getUnauthenticatedAttributes());
      }
      if (FTSPClient != null) {
        gName = 1;
        errorCode = timestampMessage(output);
      } else {
        errorCode = 0;
      }
      if (errorCode != 0) {
        // Timestamping failure is fatal unless bit 2 of the signing options is set; with that bit
        // the message is still written without the timestamp.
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
        if (inStream != null) {
          SBStreams.streamWrite(outStream, buffer);
          errorCode = 0;
        } else {
          // Unmodified path: the raw result is copied only when it fits; outCount is set to its
          // length first so exactly that many bytes are moved.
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
      // Runs on every exit path, including early returns, so the signer is back in generic mode
      // and the parsed message is freed.
      FOperationType = TSBSignOperationType.sotGeneric;
      Object[] freeHolder = {output};

      SBUtils.freeAndNil(freeHolder);
      output = (TElPKCS7Message) (freeHolder[0]);
    }
    return errorCode;
  }

  protected final int internalCompleteAsyncSign(byte[] inBuffer, int inIndex, int inCount, byte[] outBuffer,
                                                int outIndex, TSBInteger outCount, TElStream inStream, TElStream outStream, long inSize,
                                                TElDCAsyncState state) {
    int errorCode = 8224;
    byte[] data = new byte[0];
    // Only states of type "standard" (case-insensitive) are handled; others yield 8224.
    if (SBStrUtils.compareStr(SBStrUtils.lowerCase(state.getStateType()), SBStrUtils.lowerCase("standard")) != 0) {
      return 8224;
    }

    // The response's integrity check must pass before any result is used; otherwise 8233.
    if (!(SBDCDef.defaultDCRequestFactory().verifyResponseMDC(state).fpcOrdinal() == 0)) {
      return 8233;
    }

    // A non-null outStream selects stream mode for both input and output.
    boolean internalInput = !(outStream == null);
    // False only when neither an input stream nor input bytes were given; the input is then taken
    // from the state storage.
    boolean allInData = !(inStream == null && inCount == 0);
    // The stored stream may be deleted only when there is somewhere to write the result: an output
    // stream or a positive outCount.
    boolean storageDelete = !(outStream == null && !TSBInteger.greater(outCount, 0));
    TElStream ps = null;
    String id;
    id = "";
    if (!allInData) {
      // no input was passed: take it from the pre-signed stream kept in the state storage
      if (SBDCDef.defaultDCRequestFactory().getStateStorage() == null) {
        return 8234;
      }

      int j = 0;
      int k = state.getMessages().getCount() - 1;
      if (k >= 0) {
        j = -1;
        do {
          j++;
          if (state.getMessages().getMessage(j) instanceof TElDCOperationResponseMessage
              && ((TElDCOperationResponseMessage) state.getMessages().getMessage(j)).getOriginalMessage() instanceof TElDCOperationRequestMessage) {
            // The transaction ID of the originating request names the stored pre-signed stream.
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

      if (internalInput) {
        inBuffer = SBUtils.emptyArray();
        inStream = ps;
        inCount = 0;
      } else {
        // Buffer mode reads the whole stored stream into memory, so its size must fit in an int.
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
      if (internalInput) {
        inBuffer = SBUtils.emptyArray();
        inIndex = 0;
        inCount = 0;
        // The cast keeps only the low 32 bits of inSize.
        inSize = (int) inSize;
      } else {
        // Buffer mode ignores any stream argument so the helpers use only inBuffer.
        inStream = null;
        inSize = 0;
      }
      id = "";
    }
    boolean completed = false;
    try {
      // "pkcs1sig" is checked first; when neither subtype is present errorCode stays 8224.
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
        SBDCDef.defaultDCRequestFactory().getStateStorage().deletePreSignedStream(id);
      }
    }
    return errorCode;
  }

  public final int completeAsyncSign(byte[] inBuffer, int inIndex, int inCount, byte[] outBuffer, int outIndex,
                                     TSBInteger outCount, TElDCAsyncState state) {
    return internalCompleteAsyncSign(inBuffer, inIndex, inCount, outBuffer, outIndex, outCount, null, null, 0, state);
  }

  public final int completeAsyncSign(TElStream outStream, TElDCAsyncState state) {
    TSBInteger outCount = new TSBInteger();
    byte[] outBuffer = new byte[0];
    TSBInteger.assign(0).fpcDeepCopy(outCount);
    // Zero outCount with an output stream still allows deletion of the stored stream since
    // storageDelete depends on outStream.
    return internalCompleteAsyncSign(SBUtils.emptyArray(), 0, 0, outBuffer, 0, outCount, null, outStream, 0, state);
  }

  public final int completeAsyncSign(byte[] outBuffer, int outIndex, TSBInteger outCount, TElDCAsyncState state) {
    return internalCompleteAsyncSign(null, 0, 0, outBuffer, outIndex, outCount, null, null, 0, state);
  }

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

  protected final int internalInitiateAsyncSign(TElStream inStream, TElStream outStream, boolean detachedSignature,
                                                TElDCParameters data, TSBDCAsyncSignMethod asyncMethod, byte[] asyncData,
                                                TSBObject asyncState, long addData) {
    int result;
    // Asynchronous signing only works with signature type ordinal 0; otherwise 8209.
    if (FSignatureType.fpcOrdinal() != 0) {
      return 8209;
    }

    // sign() reads FOperationType and the FAsync* fields to run the preparation phase instead of a
    // normal signature.
    FOperationType = TSBSignOperationType.sotAsyncPrepare;
    try {
      FAsyncPars = data;
      // The async data is cloned so later changes by the caller do not affect the signing run.
      FAsyncData = SBBufferUtils.cloneArray(asyncData);
      if (data == null) {
        FAsyncSignMethod = asyncMethod;
      } else {
        // Parameters, when given, override the asyncMethod argument.
        FAsyncSignMethod = data.getAsyncSignMethod();
      }

      result = sign(inStream, outStream, detachedSignature, addData);
      if (!(result == 0)) {
        return result;
      }

      // The state produced during sign() is passed out only on success.
      TSBObject.assign((Object) FAsyncState).fpcDeepCopy(asyncState);
    } finally {
      // Always reset, even on failure, so a later normal sign() is not treated as async
      // preparation; the cloned data is released.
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

}
