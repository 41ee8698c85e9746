package obnorix.SSLServer;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElAEADChaCha20Poly1305SymmetricCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPoly1305Mode;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TZlibContext;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;

public class TElSSLServer extends TElSSLClass 
{
  
  protected TElSymmetricCrypto FInputCrypto;
  protected TElSymmetricKeyMaterial FInputKeyMaterial;
  protected TElSymmetricCrypto FOutputCrypto;
  protected TElSymmetricKeyMaterial FOutputKeyMaterial;
  protected TElSymmetricCrypto FPrevInputCrypto;

    
  // TLS 1.0 internal variables
  protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
  protected TZlibContext FTLS1ZlibOutputCtx = new TZlibContext();
  protected TZlibContext FTLS1ZlibInputCtx = new TZlibContext();
  protected int FTLS1LastPacketEpoch;
  
  protected byte[] FDecBuffer;


  protected boolean FError = false;
  
  protected boolean FZlibInitialized;
  protected final void tls1InitializeKeys()
  {
    int algorithm = 32767;
    int macAlgorithm = 32767;
    TSBSymmetricCryptoMode kryptoMode = TSBSymmetricCryptoMode.cmDefault;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer","SBSSLServer","TElSSLServer", "TLS1InitializeKeys", "Start");
    
    // symmetric algorithm constant and crypto mode by the cipher suite's encryption algorithm
    switch (FTLS1SecureParams.CipherSuite.EncryptAlgorithm.fpcOrdinal())
    {
      case 0 : algorithm = 28682; break;
      case 1 : algorithm = 28673; break;
      case 2 : algorithm = 28676; break;
      case 3 : algorithm = 28674; break;
      case 4 : algorithm = 28675; break;
      case 5 : algorithm = 28692; break;
      case 6 : algorithm = 28677; break;
      case 7 : algorithm = 28679; break;
      case 8 :
      case 9 : algorithm = 28690; break;
      case 10 : algorithm = 28704; break;
      case 11 : algorithm = 28677; kryptoMode = TSBSymmetricCryptoMode.cmGCM; break;
      case 12 : algorithm = 28679; kryptoMode = TSBSymmetricCryptoMode.cmGCM; break;
      case 13 :
      case 14 : algorithm = 28690; kryptoMode = TSBSymmetricCryptoMode.cmGCM; break;
      case 15 : algorithm = 28708; macAlgorithm = 29462; kryptoMode = TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305; break;
      default : break;
    }
    
    
    // deflate compression
    if (FCompressionAlgorithm == 1)
    {
      // Compression contexts are finalized before being set up again, so a renegotiation does not
      // initialize them twice.
      if (FZlibInitialized)
        finalizeZlib();
      
      // Level 9 is the strongest zlib compression level.
      SBZlib.initializeCompression(FTLS1ZlibOutputCtx, 9);
      SBZlib.initializeDecompression(FTLS1ZlibInputCtx);
      
      FZlibInitialized = true;
    }
    
    
    // Without DTLS the old cryptos are dropped; with DTLS they are kept as the previous set,
    // because records of the old epoch may still arrive.
    if (!FUseDTLS)
      resetCryptos();
    else
    {
      resetPrevCryptos();
      saveCryptos();
    }
    
    try
    {
      TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
      try
      {
        FInputCrypto = factory.createInstance(algorithm, macAlgorithm, kryptoMode);
        FOutputCrypto = factory.createInstance(algorithm, macAlgorithm, kryptoMode);
      }
      finally
      {
        // The factory is released in finally, so it is freed even when createInstance throws.
        Object [] tempObject = new Object[] {factory};
        SBUtils.freeAndNil(tempObject); factory = (TElSymmetricCryptoFactory) tempObject[0];
      }
    }
    catch (Exception E)
    {
      // The exception is thrown again only when the default handler asks for it; otherwise a null
      // crypto leads to the error branch below.
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
    }
    
    
    if ((FInputCrypto != null) && (FOutputCrypto != null))
    {
      
      try
      {
        FInputKeyMaterial = new TElSymmetricKeyMaterial(null);
        FInputKeyMaterial.setKey(FTLS1SecureParams.ClientWriteKey);
        // AEAD suites set no fixed IV, because their nonces are set for each record.
        if (!FTLS1SecureParams.CipherSuite.AEADCipher)
          FInputKeyMaterial.setIV(FTLS1SecureParams.ClientWriteIV);
        FOutputKeyMaterial = new TElSymmetricKeyMaterial(null);
        FOutputKeyMaterial.setKey(FTLS1SecureParams.ServerWriteKey);
        
        if (!FTLS1SecureParams.CipherSuite.AEADCipher)
          FOutputKeyMaterial.setIV(FTLS1SecureParams.ServerWriteIV);
        
        FInputCrypto.setKeyMaterial(FInputKeyMaterial);
        FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
        FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
        
        FInputCrypto.initializeDecryption();
        FOutputCrypto.initializeEncryption();
        
        // The cipher suite is copied to PrevCipherSuite only after both cryptos are initialized.
        FTLS1SecureParams.CipherSuite.fpcDeepCopy(FTLS1SecureParams.PrevCipherSuite);
      }
      catch (Exception E)
      {
        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
          throw E;
        doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
        doCloseConnection(TSBCloseReason.crError);
        // FError stays set after the connection is closed because of an alert, so later processing
        // can tell that key setup failed.
        FError = true;
      }
    }
    else
    {
      doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
      doCloseConnection(TSBCloseReason.crError);
      FError = true;
    }
  }
  
  protected final boolean tls1Decrypt(byte recordType, byte[][] buffer, int offset, int[] size, boolean prevDecryption, int version, long sequenceNum)
  {
    boolean Result = true;
    final byte[] Tag = new byte[16];


    final int contentType = recordType & 0xFF;
    
    byte[] authData = new byte[0];
    byte[] nonce = new byte[0];
    try
    {
      
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer","SBSSLServer","TElSSLServer", "TLS1Decrypt", "Buffer: ");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer","SBSSLServer","TElSSLServer",  "TLS1Decrypt", buffer[0], 0, size[0]);
      }

      int processed = 0; byte[] ref0[];
      TElSymmetricCrypto crypto;
      int explicitIVSize;
      if (prevDecryption)
      {
        // prevDecryption selects the crypto and IV size of the previous cipher suite, so records
        // sent before a key change can still be read.
        crypto = FPrevInputCrypto;
        explicitIVSize = FTLS1SecureParams.PrevCipherSuite.IVSize & 0xFF;
      }
      else
      {
        crypto = FInputCrypto;
        explicitIVSize = FTLS1SecureParams.CipherSuite.IVSize & 0xFF;
      }
      if (crypto != null)
      {
        // ChaCha20-Poly1305 AEAD
        if (crypto.getMode().fpcOrdinal() == 7)
        {
          if (size[0] >= 16)
          {
            // Nonce and additional data are built from the client endpoint because this server
            // decrypts what the client wrote, keyed by the last packet epoch and the record
            // sequence number.
            nonce = tls1BuildChaChaNonce(TSBEndPoint.epClient, FTLS1LastPacketEpoch, sequenceNum);
            authData = tls1GenerateAEADAdditionalData(TSBEndPoint.epClient, (byte)contentType, size[0] - 16, version, sequenceNum);
            crypto.setTagSize(16);
            crypto.setNonce(nonce);
            ((TElAEADChaCha20Poly1305SymmetricCrypto)crypto).setAAD(authData);
            // The 16-byte Poly1305 tag is excluded from the ciphertext length, so a 40-byte record
            // yields 24 bytes of plaintext; records shorter than 16 bytes are left as they are and
            // still return true.
            int newSize = size[0] - 16;
            // the tag is the last 16 bytes of the record
            SBBufferUtils.sbMove(buffer[0], offset + newSize, Tag, 0, 16);
            
            ((TElAEADChaCha20Poly1305SymmetricCrypto)(crypto)).setTag(Tag);
            ((TElAEADChaCha20Poly1305SymmetricCrypto)(crypto)).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
            processed = newSize;
            try
            {
              ref0 = new byte[][] { FDecBuffer }; 
              processed = crypto.decryptUpdate(buffer[0], offset, newSize, ref0, 0, newSize);
              FDecBuffer = ref0[0];
              SBBufferUtils.sbMove(FDecBuffer, 0, buffer[0], offset, processed);
              size[0] = processed;  
            }
            catch (Exception E)
            {
              if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),"SSLServer", "SBSSLServer","TElSSLServer", "TLS1Decrypt", E);
              // On a failed decryption size becomes the full ciphertext length without the tag, so
              // callers must check the false result rather than the size.
              size[0] = processed;
              Result = false;
            }
          }
        }
        else if (crypto.getMode().fpcOrdinal() != 5)
        {
          ref0 = new byte[][] { FDecBuffer };
          // The output limit adds the explicit IV size to the record size, and size is not updated
          // on this path.
          processed = crypto.decryptUpdate(buffer[0], offset, size[0], ref0, 0, explicitIVSize + size[0]);
          FDecBuffer = ref0[0];
          SBBufferUtils.sbMove(FDecBuffer, 0, buffer[0], offset, processed);
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLServer","SBSSLServer","TElSSLServer",  "TLS1Decrypt", buffer[0], offset, processed);
        }
        // AEAD mode with an explicit 8-byte nonce
        else if (size[0] >= 8)
        {
          nonce = tls1BuildRemoteAEADNonce(buffer[0], offset, 8);
          // neither the explicit nonce (8) nor the tag (16) counts as plaintext
          authData = tls1GenerateAEADAdditionalData(TSBEndPoint.epClient, (byte)contentType, size[0] - 24, version, sequenceNum);
          crypto.setTagSize(16);
          crypto.setNonce(nonce);
          int aadLength = (authData != null ? authData.length : 0);
          // the first call only queries the output size
          ref0 = new byte[][] { new byte[0] };
          // The second call writes into FDecBuffer using the size returned by the first one, so
          // the order of these two calls matters.
          processed = crypto.decryptAEAD(authData, 0, aadLength, buffer[0], offset + 8, size[0] - 8, ref0, 0, 0);

          ref0 = new byte[][] { FDecBuffer };
          processed = crypto.decryptAEAD(authData, 0, aadLength, buffer[0], offset + 8, size[0] - 8, ref0, 0, processed);
          FDecBuffer = ref0[0];

          // A negative result from decryptAEAD is taken as an authentication failure; the record
          // is left untouched and size is not updated.
          if (processed < 0)
          {
            Result = false;
            return Result;
          }
          // Plaintext is copied back to the start of the record, over the explicit nonce, so
          // callers read it from offset.
          SBBufferUtils.sbMove(FDecBuffer, 0, buffer[0], offset, processed);
          
          size[0] = processed;
        }
      }
      
      return Result;
      
    }
    finally
    {
      // The additional data is released in finally, on both the normal and the early return path.
      byte[][] tempArray9 = new byte[][] {authData};
      SBUtils.releaseArray(tempArray9); authData = tempArray9[0];
    }
  }

}
