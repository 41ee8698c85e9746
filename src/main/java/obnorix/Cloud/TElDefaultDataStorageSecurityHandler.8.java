package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElStream;

// Default data storage security handler.
public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler {
  protected TElCustomCertStorage FEncryptionCertificates;
  protected TElCustomCertStorage FSigningCertificates;
  protected TSBDataStorageSecHandlerSignatureFoundEvent FOnSignatureFound = new  TSBDataStorageSecHandlerSignatureFoundEvent();
  protected TSBDataStorageSecHandlerSigningPreparedEvent FOnSigningPrepared = new  TSBDataStorageSecHandlerSigningPreparedEvent();
  protected int FDataEncryptionAlgorithmInt = 28677;
  protected int FKeyEncryptionAlgorithm = 32767;
  protected ArrayList FKeyProtectionHandlers = new  ArrayList();
  protected long FDataSize;
  protected TSBDSDataAuthInfoType FAuthInfoType;
  protected TSBDSDigestLocation FAuthDigestLocation;
  protected int FAuthDigestAlgInt;
  protected long FAuthBlockSize;
  protected int FAuthHashSize;
  protected int FAuthKeyLen;
  protected boolean FCacheEncryptionKey;
  protected TElByteArrayList FGenericEncryptionKeys;
  protected TElCustomDataStorageEncodingHandler FEncodingHandler;
  protected byte [] FUnprotectedUserData;
  protected int FSignatureHashAlgorithm;
  protected int FExtraTrailerSpace;
  protected boolean FSignatureFound;
  protected TElMessageVerifier FSignatureVerifier;
  protected int FSignatureVerificationResult;
  protected boolean FObjectIntegrityRecordAvailable;
  protected boolean FMetadataIntegrityRecordAvailable;

  public static void fpc_init_typed_consts_helper()
  {  
    
  }
  
  /**
   * Verifies and strips the 4-byte trailer written by addChecksumToProtUserData. Null or input
   * shorter than 4 bytes is rejected with the same error as a checksum mismatch.
   */
  protected final byte [] checkAndTrimChecksumFromProtUserData(byte []  AUserData) {
    byte [] result = null;
    int Fcrc;
    int Fcrc2 = 0;
    int FLen; 

    if (AUserData != null) FLen =  AUserData.length; else FLen = 0;
    // check crc
    if (FLen < 4) 
      throw new EElDataStorageSecurityHandlerError("Bad user data checksum");

    // The CRC-32 covers everything except the last 4 bytes, which hold the stored checksum.
    Fcrc = SBCRC.crc32(AUserData, 0, FLen - 4);

    // The stored checksum is read big-endian, matching getByteArrayFromDWordBE on the write side;
    // for example, trailer bytes 12 34 56 78 give 0x12345678. Changing the byte order here breaks
    // every value already written.
    Fcrc2 = (AUserData[FLen - 4] & 0xFF) << 24;
    Fcrc2 |= (AUserData[FLen - 4 + 1] & 0xFF) << 16;
    Fcrc2 |= (AUserData[FLen - 4 + 2] & 0xFF) << 8;
    Fcrc2 |= (AUserData[FLen - 4 + 3] & 0xFF);

    if (Fcrc2 != Fcrc) 
      throw new EElDataStorageSecurityHandlerError("Bad user data checksum");

    // The returned array is a new copy without the trailer; for example, 10 input bytes give 6.
    result = SBBufferUtils.cloneArray(AUserData, 
    0, FLen - 4);

    return result;
  }

  /**
   * Appends the big-endian CRC-32 of the whole input, so the result is always 4 bytes longer than
   * the input; for example, 6 bytes give 10. A null input is treated as empty for the CRC.
   */
  protected final byte [] addChecksumToProtUserData(byte []  AUserData) {
    byte [] result = null;
    byte []  Fcrc;
 
    Fcrc = SBBufferUtils.getByteArrayFromDWordBE(SBCRC.crc32(AUserData, 0, AUserData!=null
    ? AUserData.length
    : 0));
    result = SBBufferUtils.sbConcatArrays(AUserData, Fcrc);
    // The temporary checksum buffer is released once it has been concatenated into the result.
    SBUtils.releaseArray(new byte[][] { Fcrc } );
    return result;
  }

  /**
   * Treats the certificate IDs of all enveloped-data key protection handlers as one flat list,
   * numbered in handler order. Other handler kinds are skipped and take no index. Returns null
   * when index is out of range, matching the total given by getCertIDCount.
   */
  public final TElPKCS7Issuer getCertID(int index) {
    TElPKCS7Issuer result;
    int i = 0; 
    int j;
    int FIresult;

    result = null;
    {
      // The running counter i is shared across handlers, so each handler's IDs continue the
      // numbering where the previous handler stopped.
      j = -1; FIresult = FKeyProtectionHandlers.getCount() - 1;
      if (j < FIresult) do {
        j += 1;
        if (getKeyProtectionHandlers( j) instanceof TElDSEnvelopedDataKeyProtectionHandler) {
          {
            int i1 = -1; int FIresult1 = ((TElDSEnvelopedDataKeyProtectionHandler) getKeyProtectionHandlers( j)).getCertIDCount() - 1;
            // The do-while runs only if the handler has at least one ID; a handler with none adds
            // nothing to i.
            if (i1 < FIresult1) do {
              i1 += 1;
              if (index == i) {
                result = ((TElDSEnvelopedDataKeyProtectionHandler) getKeyProtectionHandlers( j)).getCertID( i1);
                break;
              }
              i += 1;
            }
            while (!(i1 == FIresult1));
          }
          // The inner break leaves only the inner loop, so a found ID is returned from here.
          if (result != null) return result;
        }
       }
      while (!(j == FIresult));
    }
    return result;
  }

  /**
   * Gives the size of the flat index space used by getCertID: the sum of getCertIDCount over
   * enveloped-data handlers only.
   */
  public final int getCertIDCount() {
    int result;
    int i;
    int j;
    int FIresult;

    result = 0;
    {
      j = -1; FIresult = FKeyProtectionHandlers.getCount() - 1;
      if (j < FIresult) do {
        j += 1;
        if (getKeyProtectionHandlers( j) instanceof TElDSEnvelopedDataKeyProtectionHandler) {
          i =  ((TElDSEnvelopedDataKeyProtectionHandler) getKeyProtectionHandlers( j)).getCertIDCount();
          result = result + i;
        }
      }
      while (!(j == FIresult));
    }
    return result;
  }
  
  // Dispatches to the create__fpcvirtualclassmethod__ of the given class, so descendants can override it.
  public static TElDefaultDataStorageSecurityHandler create(Class<? extends TElDefaultDataStorageSecurityHandler> Class) {
    // The target method is looked up on the class that was passed in, so a descendant's own
    // create__fpcvirtualclassmethod__ runs instead of this one.
    VirtualClassMethodProcVar method = new VirtualClassMethodProcVar();
    FpcBaseProcVarType lookedUp = new VirtualClassMethodProcVar(Class, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class});
    lookedUp.fpcDeepCopy(method);
    return method.invoke();
  }
  public static TElDefaultDataStorageSecurityHandler create__fpcvirtualclassmethod__(Class<? extends TElDefaultDataStorageSecurityHandler> Class) {
    TElDefaultDataStorageSecurityHandler self;
    // This always builds the base type, whatever class is passed; descendants must override it to
    // get their own instances.
    self = new  TElDefaultDataStorageSecurityHandler(); 
    return self;
  }
  
  @Override
  protected void writeBlock(TElCustomDataStorage storage, TElStream source, long sourceorigin, long blockSize, long []  dataMapOrigin, TElCustomDataStorageObject storageObject, TObject protParam) {
    
  } 
  
  @Override 
  public boolean canEncrypt()
  {
    return true;
  }
  
  public long getAuthBlockSize()
  {
    return FAuthBlockSize;
  }
  
  public int getAuthDigestAlgorithm()
  {
    return FAuthDigestAlgInt;
  }
  
  public TSBDSDigestLocation getAuthDigestLocation()
  {
    TSBDSDigestLocation dlLocal = TSBDSDigestLocation.dlLocal;
    
    return FAuthDigestLocation;
  }
  
  public int getAuthHashSize()
  {
    return FAuthHashSize;
  }
  
  public TSBDSDataAuthInfoType getAuthInfoType()
  {
    TSBDSDataAuthInfoType aitNone = TSBDSDataAuthInfoType.aitNone;
    
    return FAuthInfoType;
  }
  
  public int getAuthKeyLen()
  {
    return FAuthKeyLen;
  }
  
  public boolean getCacheEncryptionKey()
  {
    return FCacheEncryptionKey;
  }
  
  public int getDataEncryptionAlgorithm()
  {
    return FDataEncryptionAlgorithmInt;
  }
  
  public long getDataSize()
  {
    return FDataSize;
  }
  
  @Override 
  public String getDescription()
  {
    return "Default data storage security handler (Example Software)";
  }
  
  public TElCustomDataStorageEncodingHandler getEncodingHandler()
  {
    return FEncodingHandler;
  }
  
  public TElCustomCertStorage getEncryptionCertificates()
  {
    return FEncryptionCertificates;
  }
  
  public int getExtraTrailerSpace()
  {
    return FExtraTrailerSpace;
  }
  
  public TElByteArrayList getGenericEncryptionKeys()
  {
    return FGenericEncryptionKeys;
  }
  
  public int getKeyEncryptionAlgorithm()
  {
    return FKeyEncryptionAlgorithm;
  }
  
  protected final TElDSCustomKeyProtectionHandler getKeyProtectionHandlers(int index)
  {
    return getKeyProtectionHandler(index);
  }
  
  public boolean getMetadataIntegrityRecordAvailable()
  {
    return FMetadataIntegrityRecordAvailable;
  }
  
  public boolean getObjectIntegrityRecordAvailable()
  {
    return FObjectIntegrityRecordAvailable;
  }
  
  /**
   * Returns a deep copy of the handler, so changing the returned value does not rebind the stored
   * event.
   */
  public TSBDataStorageSecHandlerSignatureFoundEvent getOnSignatureFound()
  {
    TSBDataStorageSecHandlerSignatureFoundEvent result = new  TSBDataStorageSecHandlerSignatureFoundEvent();
    FOnSignatureFound.fpcDeepCopy(result);
    return result;
  }
  
  /**
   * Returns a deep copy, like getOnSignatureFound.
   */
  public TSBDataStorageSecHandlerSigningPreparedEvent getOnSigningPrepared()
  {
    TSBDataStorageSecHandlerSigningPreparedEvent result = new  TSBDataStorageSecHandlerSigningPreparedEvent();
    FOnSigningPrepared.fpcDeepCopy(result);
    return result;
  }
  
  public boolean getSignatureFound()
  {
    return FSignatureFound;
  }
  
  public int getSignatureHashAlgorithm()
  {
    return FSignatureHashAlgorithm;
  }
  
  public int getSignatureVerificationResult()
  {
    return FSignatureVerificationResult;
  }
  
  public TElMessageVerifier getSignatureVerifier()
  {
    return FSignatureVerifier;
  }
  
  public TElCustomCertStorage getSigningCertificates()
  {
    return FSigningCertificates;
  }
  
  public byte [] getUnprotectedUserData()
  {
    return FUnprotectedUserData;
  }
  
  public void setAuthBlockSize(long value)
  {
    FAuthBlockSize = value;
  }
  
  public void setAuthDigestAlgorithm(int value)
  {
    FAuthDigestAlgInt = value;
  }
  
  public void setAuthDigestLocation(TSBDSDigestLocation value)
  {
    FAuthDigestLocation = value;
  }
  
  public void setAuthHashSize(int value)
  {
    FAuthHashSize = value;
  }
  
  public void setAuthInfoType(TSBDSDataAuthInfoType value)
  {
    FAuthInfoType = value;
  }
  
  public void setAuthKeyLen(int value)
  {
    FAuthKeyLen = value;
  }
  
  public void setCacheEncryptionKey(boolean value)
  {
    FCacheEncryptionKey = value;
  }
  
  public void setDataEncryptionAlgorithm(int value)
  {
    FDataEncryptionAlgorithmInt = value;
  }
  
  public final void setEncryptionCertificates(TElCustomCertStorage value)
  {
    FEncryptionCertificates = value;
  }
  
  public void setExtraTrailerSpace(int value)
  {
    FExtraTrailerSpace = value;
  }
  
  public void setKeyEncryptionAlgorithm(int value)
  {
    FKeyEncryptionAlgorithm = value;
  }
  
  /**
   * The value is copied into the existing field object rather than replacing it, so the field is
   * never null; a null argument throws.
   */
  public void setOnSignatureFound(TSBDataStorageSecHandlerSignatureFoundEvent value)
  {
    value.fpcDeepCopy(FOnSignatureFound);
  }
  
  /**
   * Same copy-in rule as setOnSignatureFound.
   */
  public void setOnSigningPrepared(TSBDataStorageSecHandlerSigningPreparedEvent value)
  {
    value.fpcDeepCopy(FOnSigningPrepared);
  }
  
  public void setSignatureHashAlgorithm(int value)
  {
    FSignatureHashAlgorithm = value;
  }
  
  public final void setSigningCertificates(TElCustomCertStorage value)
  {
    FSigningCertificates = value;
  }
  
  public void setUnprotectedUserData(byte [] value)
  {
    FUnprotectedUserData = value;
  }
  
  // Procedural type used to call the class-level create method of a given class.
  private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
    public VirtualClassMethodProcVar() {}

    public VirtualClassMethodProcVar(Object o, String s, Class[] cs) {
      super(o, s, cs);
    }

    public VirtualClassMethodProcVar(TMethod method) {
      super(method);
    }

    public final TElDefaultDataStorageSecurityHandler invoke() {
      // Takes no arguments; the result is cast to the base handler type.
      return (TElDefaultDataStorageSecurityHandler) invokeObjectFunc(new Object[0]);
    }
  }
  
}
