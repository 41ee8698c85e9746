/*
 * Provides zlib encoding for data storage. It reports its OID and description, creates compressing
 * streams at its compression level for writing and decompressing streams for reading, and reports
 * support for the first two encoding features. The level is set to 6 by both initializeHandler and
 * reset. The handler saves and loads no state of its own, so the level is not carried in saved
 * data.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;

public class TElZlibDataStorageEncodingHandler extends TElCustomDataStorageEncodingHandler 
{

  protected int FCompressionLevel;

  static
  {
    fpc_init_typed_consts_helper();
  }

  // dispatches to create__fpcvirtualclassmethod__ of the given class
  static public TElZlibDataStorageEncodingHandler create(Class<? extends TElCustomDataStorageEncodingHandler> handlerClass)
  {
    // The proc var is bound by name to create__fpcvirtualclassmethod__ on handlerClass and invoked
    // with no arguments. Its result is cast to this class, so the bound method has to return a
    // TElZlibDataStorageEncodingHandler or the cast fails.
    CreateMethodProcVar method = new CreateMethodProcVar();
    new CreateMethodProcVar(handlerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(method);
    return method.invoke();
  }

  /**
   * Ignores handlerClass and returns a new handler of this class on every call.
   */
  public static TElZlibDataStorageEncodingHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomDataStorageEncodingHandler> handlerClass)
  {
    return new TElZlibDataStorageEncodingHandler();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElZlibDataStorageEncodingHandler()
  {
    super();
  }
  protected void finalizeHandler()
  {
  }

  public int getCompressionLevel()
  {
    return FCompressionLevel;
  }
  public void setCompressionLevel(int value)
  {
    FCompressionLevel = value;
  }

  /**
   * Nothing is saved, so internalLoad has nothing to read back and FCompressionLevel does not
   * travel with the data.
   */
  protected byte[] internalSave()
  {
    return SBUtils.emptyArray();
  }

  protected void internalLoad(byte[] buffer)
  {
  }

  protected void initializeHandler()
  {
    FCompressionLevel = 6;
  }

  /**
   * The level is passed into the stream when it is created, so setting a new level affects only
   * streams created afterwards.
   */
  protected TElStream createEncodingStream(TElStream baseStream, long plannedCompSize, boolean autoFree)
  {
    return new TElZlibCompressingStream(FCompressionLevel, baseStream, plannedCompSize, autoFree);
  }

  protected TElStream createDecodingStream(TElStream baseStream, boolean autoFree)
  {
      return new TElZlibDecompressingStream(baseStream, autoFree);

  }

  public byte[] getOID()
  {
    return TByteArrayConst.assign(SBDataStorageEncodings.SB_OID_ELDOS_ENCINFO_ZLIB);
  }

  /**
   * Flipping the sign bit makes the signed comparison act as an unsigned one. Ordinal 1 becomes
   * 0x80000001, which is -2147483647 and below -2147483646, so it passes. Ordinal 2 becomes
   * exactly -2147483646 and fails.
   */
  protected boolean isFeatureSupported(TSBEncodingHandlerFeature featureId)
  {
    // unsigned comparison: only the first two features are supported
    return ((featureId.fpcOrdinal() ^ 0x80000000) < -2147483646);
  }

  protected TElCustomDataStorageEncodingHandler createInstance()
  {
    return new TElZlibDataStorageEncodingHandler();
  }

  public String getDescription()
  {
    return "ZLIB encoding";
  }

  public void reset()
  {
    FCompressionLevel = 6;
  }

  private static final class CreateMethodProcVar extends FpcBaseProcVarType
  {
    public CreateMethodProcVar()
    {
    }

    public CreateMethodProcVar(Object target, String methodName, Class[] paramTypes)
    {
      super(target, methodName, paramTypes);
    }

    public CreateMethodProcVar(TMethod method)
    {
      super(method);
    }

    public final TElZlibDataStorageEncodingHandler invoke()
    {
      return (TElZlibDataStorageEncodingHandler) invokeObjectFunc(new Object[0]);
    }
  }

}
