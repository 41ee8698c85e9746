package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElMessageSigner extends TElMessageProcessor
{
protected TElPKCS7Attributes FAAttributes = new TElPKCS7Attributes();
protected TElPKCS7Attributes FUAttributes = new TElPKCS7Attributes();
protected TElCustomTSPClient FTSPClient;
protected byte[] FDataHash;
protected TElCustomCertStorage FCertStorage;
protected TElCustomCertStorage FRecipientCerts;
protected boolean FIncludeCertificates = true;
protected int FAlgorithm = (int) 28932;
protected boolean FUseUndefSize;
protected TSBMessageSignatureType FSignatureType;
protected boolean FUsePSS;
protected short FSigningOptions;
protected byte[] FContentType;
protected byte[] FDigestEncryptionAlgorithm;
protected Date FSigningTime;
protected int FExtraSpace;
protected boolean FInputIsHash;
protected boolean FIncludeChain = false;
protected int FMacAlgorithm;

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
    // A null index array gives Count 0, so no countersignature matches and the method returns 0
    // without changes.
    int Count = SignerIndices != null ? (int) SignerIndices.length : (int) 0;
    int[] ITimestamped = new int[Count];
    
    // Works on a copy, so the caller's index array is not read again while attributes are
    // rewritten.
    system.fpc_copy_shallow_array(SignerIndices, ITimestamped, -1, -1);
    
    // Without a TSP client there is nothing to request, so 0 is returned and the message is left
    // unchanged.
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
            // CounterIndex is the running position of this countersignature over all signers and
            // all counter-signature attributes seen so far.
            if (ITimestamped[L] == CounterIndex)
            {
              Found = true;
              break;
            }
          }
          // Incremented before the skip check so that unselected countersignatures still take up
          // their number. With two signers holding two countersignatures each, the second signer's
          // first one is index 2.
          CounterIndex++;
            
          if (!Found) 
            continue;
          
          ASN1Signature = Signer.getUnauthenticatedAttributes().getValue(J).getItem(K);
          // Cleared only when the countersignature is parsed and timestamped; any failure below
          // leaves it set and ends this attribute's loop.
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
                  // A zero return means the SignerInfo parsed successfully. Otherwise error 8210
                  // is reported unless bit 64 of the signing options is set.
                  if (SBPKCS7.processSignerInfo(ASN1Tag.getField(0), NewSigner) == 0) 
                  {
                    // The timestamp is added to the parsed copy, so the attribute value has to be
                    // re-encoded from it below.
                    FuncResult = timestampSignerInfo(NewSigner);
                    // The countersignature is re-encoded and stored only while no error has been
                    // recorded in result.
                    if (result == 0) 
                    {
                      TagTmp = TElASN1ConstrainedTag.createInstance();
                      try 
                      {
                        SBPKCS7.saveSignerInfo(TagTmp, NewSigner);
                        // the first call reports the needed size
                        BTmp = new byte[][]{ASN1Signature};
                        STmp = new int[]{0};
                        // A first save with a zero size reports the length the encoding needs in
                        // STmp[0].
                        TagTmp.saveToBuffer(BTmp, STmp);
                        
                        ASN1Signature = (byte[]) system.fpc_setlength_dynarr_generic(BTmp[0], new byte[STmp[0]], false, true);
                        
                        BTmp = new byte[][]{ASN1Signature};
                        // A second save into a buffer of the reported length writes the encoding.
                        // The array is then trimmed to the length actually written.
                        TagTmp.saveToBuffer(BTmp, STmp);

                        ASN1Signature = (byte[]) system.fpc_setlength_dynarr_generic(BTmp[0], new byte[STmp[0]], false, true);

                        // The timestamped countersignature replaces the old value at the same
                        // position, so later indices keep their numbering.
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
                  // These release calls run in finally blocks so the temporary objects are freed
                  // on every path, including errors.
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
   * Timestamps every signature of a signed-data message held in a byte range. It returns 0 on
   * success or an error code.
   */
  public final int timestamp(byte[] message, int messageOffset, int messageSize, byte[] countersigned, int countersignedOffset, TSBInteger countersignedSize)
  {
    int result = 0;
    int FuncResult = 0;
    TElPKCS7Message Msg = null;
    byte[] TmpBuf = new byte[0];
    int MsgSize = 0;
    
    // Error 8217 is returned when no TSP client is set.
    if (FTSPClient == null) 
    {
      FuncResult = 8217;
      return FuncResult;
    }
    
    // we predict some more size    
    MsgSize = messageSize + 8192;
    if (TSBInteger.lower(countersignedSize, MsgSize)) 
    {
      FuncResult = 8196;
      // When the buffer is too small, the required size is written back into countersignedSize and
      // 8196 is returned, so the caller can retry.
      TSBInteger.assign(MsgSize).fpcDeepCopy(countersignedSize);
      return FuncResult;
    }
    
    Msg = new TElPKCS7Message();
    try 
    {
      if ((FuncResult = Msg.loadFromBuffer(SBBufferUtils.cloneArray(message, messageOffset, messageSize))) != 0) 
        return FuncResult;
      
      // Only signed-data messages can be timestamped; any other content type gives 8203.
      if (Msg.getContentType().fpcOrdinal() != 1) 
      {
        FuncResult = 8203;
        return FuncResult;
      }
      
      if ((FuncResult = timestampMessage(Msg)) != 0) 
        return FuncResult;            
      
      // The message is saved to a temporary buffer of the caller's size. saveToBuffer updates
      // countersignedSize to the actual length, and only that many bytes are copied out.
      TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TSBInteger.assign(countersignedSize)], false, true);
      if (!Msg.saveToBuffer(TmpBuf, countersignedSize)) 
        return 8196;
      
      SBBufferUtils.sbMove(TmpBuf, 0, countersigned, countersignedOffset, TSBInteger.assign(countersignedSize));
    } 
    finally 
    {
      // Runs on every return path, including the early error returns inside the try block.
      SBUtils.freeAndNil(new Object[]{Msg});
    }
    
    return result;
  }

  /**
   * Stream form of timestamp. It has no size precheck, and messageSize is narrowed to int before
   * loading.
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
   * Timestamps only the countersignature numbered signerIndex. The numbering runs across all
   * signers, in the order used by timestampCountersignatures.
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
    
    // Uses the same 8192-byte margin and the same size-report protocol (error 8196) as the
    // byte-array timestamp.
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
      
      // Wraps the single index in a one-element array for timestampCountersignatures.
      IMsg = (int[]) system.fpc_setlength_dynarr_generic(IMsg, new int[1], false, true);
      IMsg[0] = signerIndex;
      // A nonzero code here is 8210 when a selected countersignature could not be parsed and bit
      // 64 of the signing options is clear.
      if ((FuncResult = timestampCountersignatures(Msg, IMsg)) != 0) 
      {
        result = FuncResult;
        return result;
      }
      
      TmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(TmpBuf, new byte[TSBInteger.assign(countersignedSize)], false, true);
      // Returns 8196 when the re-encoded message does not fit in countersignedSize bytes.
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
   * Stream form of timestampCountersignature. messageSize is narrowed to int before loading.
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
      // The load result is stored directly in result, so a failed load returns its own error code.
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
      
      // Only reached when loading, the content type check and timestamping all succeeded.
      Msg.saveToStream(countersigned);
    } 
    finally 
    {
      SBUtils.freeAndNil(new Object[]{Msg});
    }
    
    return result;
  }

  public TElPKCS7Attributes getAuthenticatedAttributes()
  {
    return FAAttributes;
  }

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

  public void setExtraSpace(int Value)
  {
    FExtraSpace = Value;
  }

  public int getHashAlgorithm()
  {
    return FAlgorithm;
  }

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

  public void setInputIsHash(boolean Value)
  {
    FInputIsHash = Value;
  }

  public int getMacAlgorithm()
  {
    return FMacAlgorithm;
  }

  public void setMacAlgorithm(int Value)
  {
    FMacAlgorithm = Value;
  }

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

  public void setSignatureType(TSBMessageSignatureType Value)
  {
    FSignatureType = Value;
  }

  /**
   * Bit 64 of these options turns off error 8210 for countersignatures that cannot be parsed or
   * processed.
   */
  public short getSigningOptions()
  {
    return FSigningOptions;
  }

  public void setSigningOptions(short Value)
  {
    FSigningOptions = Value;
  }

  public Date getSigningTime()
  {
    return FSigningTime;
  }

  public void setSigningTime(Date Value)
  {
    FSigningTime = Value;
  }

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

  public void setUsePSS(boolean Value)
  {
    FUsePSS = Value;
  }

  public boolean getUseUndefSize()
  {
    return FUseUndefSize;
  }

  public void setUseUndefSize(boolean Value)
  {
    FUseUndefSize = Value;
  }

  public boolean getIncludeChain()
  {
    return FIncludeChain;
  }

  public void setIncludeChain(boolean Value) {
    FIncludeChain = Value;
  }

  public static void fpc_init_typed_consts_helper() 
  {
    
  }

}
