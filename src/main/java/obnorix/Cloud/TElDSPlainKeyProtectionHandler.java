/*
 * Stores key bytes as they are, with no encryption, under the PKCS7 data OID. load and setKey both
 * clone their input into FData, so save and getKey return the bytes last loaded or set.
 * keyAvailable always reports true, even when FData is empty. clearCache does nothing, because no
 * decrypted copy is kept apart from FData.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBDumperDetailLevel;

// Description: Key storage handler that doesn't implement any encryption
public class TElDSPlainKeyProtectionHandler extends TElDSCustomKeyProtectionHandler
{
  /**
   * Holds both the stored form and the key, since the two are the same bytes here.
   */
  protected byte[] FData = SBUtils.emptyArray();
  
  @Override
  public void Destroy()
  {
    {
      byte[][] _ar = new byte[1][];
      system.fpc_initialize_array_dynarr(_ar, 0);
      _ar[0] = FData;
      SBUtils.releaseArray(_ar);
      FData = _ar[0];
    }
    super.Destroy();
    
  }
  
  @Override
  public byte[] getOID()
  {
    return TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
    
  }
  
  @Override
  public obnorix.Cloud.TElDSCustomKeyProtectionHandler createInstance()
  {
    return new TElDSPlainKeyProtectionHandler();
    
  }
  
  @Override
  public void load(byte[] buffer)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSPlainKeyProtectionHandler", "Load", "Buffer:");
    }
    // Empties FData before it is replaced by a clone of the buffer.
    reset();
    FData = SBBufferUtils.cloneArray(buffer);
    
  }
  
  @Override
  public void setKey(byte[] key)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBDataStorage", "TElDSPlainKeyProtectionHandler", "SetKey", "Key:");
    }
    // Cloned so later changes to the caller's array don't reach the stored key.
    FData = SBBufferUtils.cloneArray(key);
    
  }
  
  /**
   * Goes through CreateProc to create__fpcvirtualclassmethod__, which always builds this class.
   */
  public static TElDSPlainKeyProtectionHandler create(Class<? extends TElDSCustomKeyProtectionHandler> t)
  {
    return new CreateProc(t, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).invoke();
  }
  public static TElDSPlainKeyProtectionHandler create__fpcvirtualclassmethod__(Class<? extends TElDSCustomKeyProtectionHandler> t)
  {
    return new TElDSPlainKeyProtectionHandler();
  }
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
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
    public TElDSPlainKeyProtectionHandler invoke()
    {
      return (TElDSPlainKeyProtectionHandler)invokeObjectFunc(new Object[]{});
    }
  };
  
  @Override
  public void clearCache()
  {
  }
  
  @Override
  public String getDescription()
  {
    String result = "";
    result = "Plain key container handler";
    return result;
  }
  
  @Override
  public byte[] getKey()
  {
    byte[] result = new byte[0];
    // Returns the internal array itself, so the caller shares it with save.
    result = FData;
    return result;
  }
  
  @Override
  public boolean keyAvailable()
  {
    boolean result = false;
    // Always true, because a plain key needs no decryption step.
    result = true;
    return result;
  }
  
  @Override
  public void reset()
  {
    FData = new byte[0];
  }
  
  @Override
  public byte[] save()
  {
    byte[] result = new byte[0];
    result = FData;
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  
}
