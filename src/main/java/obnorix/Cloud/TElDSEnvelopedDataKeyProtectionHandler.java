/*
 * Keeps a symmetric key inside a PKCS7 enveloped-data blob addressed to certificates, and returns
 * the plain key when asked. setKey encrypts the key with a message encryptor built from the
 * algorithm, key size, OAEP flag and certificate storage, then stores both the envelope and the
 * plain key. load takes an existing envelope, clears all state and records the recipient IDs it
 * names. getKey and keyAvailable decrypt the stored envelope lazily through decryptKey and cache
 * the result in FCachedKey until reset or clearCache. The certificate storage must be set before
 * setKey or the first decryption, and reset keeps it.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

// Description: PKCS7-compliant key storage handler
public class TElDSEnvelopedDataKeyProtectionHandler extends TElDSCustomKeyProtectionHandler
{
  /**
   * Algorithm passed to the encryptor in setKey; reset puts this same default back.
   */
  protected int FAlgorithm = 28679;
  protected int FBitsInKey = 256;
  /**
   * Plain key; an empty array means it has not been decrypted yet, which makes getKey call
   * decryptKey.
   */
  protected byte[] FCachedKey = SBUtils.emptyArray();
  /**
   * Recipient issuer IDs read by load; the handler owns these objects and frees them in reset.
   */
  protected ArrayList FCertIDs = new ArrayList();
  /**
   * Not owned: Destroy only drops the reference, and reset leaves it in place.
   */
  protected obnorix.Base.TElCustomCertStorage FCertStorage;
  /**
   * Envelope exactly as loaded or produced by setKey; decryptKey reads it and save returns it.
   */
  protected byte[] FEnvelopedData = SBUtils.emptyArray();
  protected boolean FUseOAEP;
  
  @Override
  public void Destroy()
  {
    // reset runs first so the ID objects are freed while the list that holds them still exists.
    reset();
    {
      Object[] _ar = new Object[1];
      _ar[0] = FCertIDs;
      SBUtils.freeAndNil(_ar);
      FCertIDs = (obnorix.Base.ArrayList)_ar[0];
    }
    FCertStorage = null;
    {
      byte[][] _ar = new byte[1][];
      system.fpc_initialize_array_dynarr(_ar, 0);
      _ar[0] = FCachedKey;
      SBUtils.releaseArray(_ar);
      FCachedKey = _ar[0];
    }
    {
      byte[][] _ar = new byte[1][];
      system.fpc_initialize_array_dynarr(_ar, 0);
      _ar[0] = FEnvelopedData;
      SBUtils.releaseArray(_ar);
      FEnvelopedData = _ar[0];
    }
    super.Destroy();
    
  }
  
  @Override
  public byte[] getOID()
  {
    return TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_ENVELOPED_DATA);
    
  }
  
  @Override
  public obnorix.Cloud.TElDSCustomKeyProtectionHandler createInstance()
  {
    return new TElDSEnvelopedDataKeyProtectionHandler();
    
  }
  
  @Override
  public void load(byte[] buffer)
  {
    TSBInteger size = new TSBInteger();
    byte[] decrypted = new byte[0];
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEnvelopedDataKeyProtectionHandler", "Load", "Buffer:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEnvelopedDataKeyProtectionHandler", "Load", buffer, 0, (buffer != null) ? buffer.length : 0);
    }
    // Clears IDs, cache and algorithm, key size and OAEP settings, so a new envelope never mixes
    // with old state.
    reset();
    // Cloned so later changes to the caller's buffer don't alter the stored envelope.
    FEnvelopedData = SBBufferUtils.cloneArray(buffer);
    {
      obnorix.Base.TElMessageDecryptor decryptor = new TElMessageDecryptor();
      Object[] _ar = new Object[1];
      _ar[0] = decryptor;
      try 
      {
        decryptor.setDecryptionOptions((short)1);
        // Output buffer gets the envelope's length, e.g. a 600-byte envelope gets a 600-byte
        // buffer.
        TSBInteger.assign(((buffer != null) ? buffer.length : 0)).fpcDeepCopy(size);
        decrypted = (byte[])system.fpc_setlength_dynarr_generic(decrypted, new byte[TSBInteger.assign(size)], false, true);
        int res = decryptor.decrypt(buffer, 0, ((buffer != null) ? buffer.length : 0), decrypted, 0, size);
        // Only these two codes reject the envelope; any other result, nonzero ones included, still
        // goes on to collect the recipient IDs.
        if (res == 8193 || res == 8198)
        {
          throw new EElKeyProtectionHandlerError("Bad enveloped data");
        }
        {
          // With no recipients stop is -1, so the loop body never runs.
          int i = -1;
          int stop = decryptor.getCertIDCount() - 1;
          if (i < stop)
          {
            do 
            {
              i++;
              // Each ID is copied into a new object, because the decryptor that owns the original
              // is freed in the finally block.
              obnorix.Base.TElPKCS7Issuer id = new TElPKCS7Issuer();
              id.assign(decryptor.getCertID(i));
              FCertIDs.add_2(id);
            }
            while (!(i >= stop));
          }
        }
      }
      finally
      {
        {
          // Runs on success and on a throw, so the scratch buffer and the decryptor are released
          // either way.
          byte[][] _ar0 = new byte[1][];
          system.fpc_initialize_array_dynarr(_ar0, 0);
          _ar0[0] = decrypted;
          SBUtils.releaseArray(_ar0);
          decrypted = _ar0[0];
        }
        SBUtils.freeAndNil(_ar);
        decryptor = (obnorix.Base.TElMessageDecryptor)_ar[0];
      }
    }
    
  }
  
  /**
   * Decrypts FEnvelopedData with the certificate storage; any nonzero result throws with the code,
   * and FCachedKey is then left unchanged.
   */
  protected final void decryptKey()
  {
    TSBInteger size = new TSBInteger();
    byte[] decrypted = new byte[0];
    {
      obnorix.Base.TElMessageDecryptor decryptor = new TElMessageDecryptor();
      Object[] _ar = new Object[1];
      _ar[0] = decryptor;
      try 
      {
        decryptor.setDecryptionOptions((short)1);
        decryptor.setCertStorage(FCertStorage);
        TSBInteger.assign(((FEnvelopedData != null) ? FEnvelopedData.length : 0)).fpcDeepCopy(size);
        decrypted = (byte[])system.fpc_setlength_dynarr_generic(decrypted, new byte[TSBInteger.assign(size)], false, true);
        int res = decryptor.decrypt(FEnvelopedData, 0, ((FEnvelopedData != null) ? FEnvelopedData.length : 0), decrypted, 0, size);
        if (res != 0)
        {
          throw new EElKeyProtectionHandlerError("Decryption error (%d)", new Object[]{ Integer.valueOf(res) });
        }
        // Only the first size bytes are kept, as set by decrypt, so unused space at the end of the
        // buffer is dropped.
        FCachedKey = SBBufferUtils.cloneArray(decrypted, 0, TSBInteger.assign(size));
      }
      finally
      {
        {
          byte[][] _ar0 = new byte[1][];
          system.fpc_initialize_array_dynarr(_ar0, 0);
          _ar0[0] = decrypted;
          SBUtils.releaseArray(_ar0);
          decrypted = _ar0[0];
        }
        SBUtils.freeAndNil(_ar);
        decryptor = (obnorix.Base.TElMessageDecryptor)_ar[0];
      }
    }
    
  }
  
  /**
   * An empty cache triggers decryptKey, whose errors reach the caller; the returned array is the
   * cached one itself.
   */
  @Override
  public byte[] getKey()
  {
    byte[] result = new byte[0];
    if (((FCachedKey != null) ? FCachedKey.length : 0) == 0)
    {
      decryptKey();
    }
    result = FCachedKey;
    return result;
  }
  
  /**
   * Sizing is done in two passes: a first encrypt call with size 0 gets the needed length, then
   * the buffer is allocated and encrypt runs again.
   */
  @Override
  public void setKey(byte[] key)
  {
    TSBInteger size = new TSBInteger();
    byte[] encrypted = new byte[0];
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSEnvelopedDataKeyProtectionHandler", "SetKey", "Key:");
    }
    {
      obnorix.Base.TElMessageEncryptor encryptor = new TElMessageEncryptor();
      Object[] _ar = new Object[1];
      _ar[0] = encryptor;
      try 
      {
        encryptor.setEncryptionOptions((short)2);
        encryptor.setCertStorage(FCertStorage);
        encryptor.setAlgorithm(FAlgorithm);
        encryptor.setBitsInKey(FBitsInKey);
        encryptor.setUseUndefSize(false);
        encryptor.setUseOAEP(FUseOAEP);
        TSBInteger.assign(0).fpcDeepCopy(size);
        // The result of this first pass is overwritten; the call only fills in size.
        int res = encryptor.encrypt(key, 0, ((key != null) ? key.length : 0), encrypted, 0, size);
        encrypted = (byte[])system.fpc_setlength_dynarr_generic(encrypted, new byte[TSBInteger.assign(size)], false, true);
        res = encryptor.encrypt(key, 0, ((key != null) ? key.length : 0), encrypted, 0, size);
        if (res != 0)
        {
          throw new EElKeyProtectionHandlerError("Encryption error (%d)", new Object[]{ Integer.valueOf(res) });
        }
        // Trimmed to the size reported by the second pass.
        FEnvelopedData = SBBufferUtils.cloneArray(encrypted, 0, TSBInteger.assign(size));
        // Caching the key means getKey after setKey needs no decryption.
        FCachedKey = key;
      }
      finally
      {
        {
          byte[][] _ar0 = new byte[1][];
          system.fpc_initialize_array_dynarr(_ar0, 0);
          _ar0[0] = encrypted;
          SBUtils.releaseArray(_ar0);
          encrypted = _ar0[0];
        }
        SBUtils.freeAndNil(_ar);
        encryptor = (obnorix.Base.TElMessageEncryptor)_ar[0];
      }
    }
    
  }
  
  /**
   * Each ID slot is set to null before its object is freed, so the list never holds a freed
   * object.
   */
  @Override
  public void reset()
  {
    {
      int i = -1;
      int stop = FCertIDs.getCount() - 1;
      if (i < stop)
      {
        do 
        {
          i++;
          {
            Object[] _ar = new Object[1];
            _ar[0] = FCertIDs.getItem(i);
            FCertIDs.setItem(i, null);
            try 
            {
              }
            finally
            {
              SBUtils.freeAndNil(_ar);
            }
          }
        }
        while (!(i >= stop));
      }
    }
    FCertIDs.clear();
    // reset also drops the cached plain key, as the envelope it came from is cleared.
    FCachedKey = new byte[0];
    // Encryption settings go back to their defaults; FCertStorage is left untouched.
    FAlgorithm = 28679;
    FBitsInKey = 256;
    FEnvelopedData = new byte[0];
    FUseOAEP = false;
    
  }
  
  /**
   * Returns true at once when a key is cached; otherwise tries decryptKey and reports whether it
   * produced bytes.
   */
  @Override
  public boolean keyAvailable()
  {
    boolean result = false;
    if (((FCachedKey != null) ? FCachedKey.length : 0) > 0)
    {
      result = true;
      return result;
    }
    
    try 
    {
      decryptKey();
      result = ((FCachedKey != null) ? FCachedKey.length : 0) > 0;
    }
    catch (Exception e)
    {
      // The exception is rethrown only when the default handler returns true; otherwise result
      // stays false.
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
      {
        throw e;
      }
    }
    return result;
  }
  
  /**
   * Returns an ID collected by the last load; the handler still owns it.
   */
  public final obnorix.Base.TElPKCS7Issuer getCertID(int Index)
  {
    obnorix.Base.TElPKCS7Issuer result = null;
    result = (TElPKCS7Issuer)FCertIDs.getItem(Index);
    return result;
  }
  
  public final int getCertIDCount()
  {
    int result = 0;
    result = FCertIDs.getCount();
    return result;
    
  }
  
  /**
   * Goes through CreateProc, which calls create__fpcvirtualclassmethod__ by name; this version
   * builds this class whatever t is.
   */
  public static TElDSEnvelopedDataKeyProtectionHandler create(Class<? extends TElDSCustomKeyProtectionHandler> t)
  {
    return new CreateProc(t, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).invoke();
  }
  public static TElDSEnvelopedDataKeyProtectionHandler create__fpcvirtualclassmethod__(Class<? extends TElDSCustomKeyProtectionHandler> t)
  {
    return new TElDSEnvelopedDataKeyProtectionHandler();
  }
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Calls a named method through FpcBaseProcVarType and casts the returned object to this handler
   * type.
   */
  private static final class CreateProc extends FpcBaseProcVarType
  {
    public CreateProc()
    {
      super();
    }
    public CreateProc(Object self, String name, Class[] params)
    {
      super(self, name, params);
    }
    public CreateProc(TMethod address)
    {
      super(address);
    }
    public TElDSEnvelopedDataKeyProtectionHandler invoke()
    {
      return (TElDSEnvelopedDataKeyProtectionHandler)invokeObjectFunc(new Object[]{});
    }
  };
  
  /**
   * Keeps the envelope, so the next getKey or keyAvailable decrypts again.
   */
  @Override
  public void clearCache()
  {
    FCachedKey = new byte[0];
    
  }
  
  public int getAlgorithm()
  {
    int result = 0;
    result = FAlgorithm;
    return result;
  }
  
  public int getBitsInKey()
  {
    int result = 0;
    result = FBitsInKey;
    return result;
  }
  
  public TElCustomCertStorage getCertStorage()
  {
    TElCustomCertStorage result = null;
    result = FCertStorage;
    return result;
  }
  
  @Override
  public String getDescription()
  {
    String result = "";
    result = "PKCS7-compliant envelopedData key container handler";
    return result;
  }
  
  public boolean getUseOAEP()
  {
    boolean result = false;
    result = FUseOAEP;
    return result;
  }
  
  /**
   * Returns the stored array itself, not a copy.
   */
  @Override
  public byte[] save()
  {
    byte[] result = new byte[0];
    result = FEnvelopedData;
    return result;
  }
  
  /**
   * Applies only to the next setKey; an envelope that is already stored is not re-encrypted.
   */
  public void setAlgorithm(int Value)
  {
    FAlgorithm = Value;
    
  }
  
  public void setBitsInKey(int Value)
  {
    FBitsInKey = Value;
    
  }
  
  public void setCertStorage(TElCustomCertStorage Storage)
  {
    FCertStorage = Storage;
    
  }
  
  public void setUseOAEP(boolean Value)
  {
    FUseOAEP = Value;
    
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  
}
