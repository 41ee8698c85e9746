/*
 * Carries the arguments for reading one storage object: destination stream, object, opaque data
 * and security handler. The full constructor sets all four at once, and the getters only read them
 * back. The no-argument constructor leaves every field null.
 */
package obnorix.Cloud;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

class TElDSReadObjectProps extends TSBBaseObject
{
  protected TElStream FDestStream;
  protected obnorix.Cloud.TElCustomDataStorageObject FObj;
  /**
   * Opaque value stored as given; this class never looks inside it.
   */
  protected org.freepascal.rtl.TObject FData;
  protected obnorix.Cloud.TElCustomDataStorageSecurityHandler FHandler;
  
  /**
   * Keeps references to the arguments without copying them.
   */
  public TElDSReadObjectProps(obnorix.Base.TElStream destStream, obnorix.Cloud.TElCustomDataStorageObject obj, org.freepascal.rtl.TObject data, obnorix.Cloud.TElCustomDataStorageSecurityHandler handler)
  {
    super();
    FDestStream = destStream;
    FObj = obj;
    FData = data;
    FHandler = handler;
    
  }
  public TElDSReadObjectProps()
  {
    super();
  }
  
  
  public org.freepascal.rtl.TObject getData()
  {
    org.freepascal.rtl.TObject result = null;
    result = FData;
    return result;
  }
  
  public obnorix.Base.TElStream getDestStream()
  {
    obnorix.Base.TElStream result = null;
    result = FDestStream;
    return result;
  }
  
  public obnorix.Cloud.TElCustomDataStorageSecurityHandler getHandler()
  {
    obnorix.Cloud.TElCustomDataStorageSecurityHandler result = null;
    result = FHandler;
    return result;
  }
  
  public obnorix.Cloud.TElCustomDataStorageObject getObj()
  {
    obnorix.Cloud.TElCustomDataStorageObject result = null;
    result = FObj;
    return result;
  }
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  
}
