/*
 * A registry that keeps one prototype handler per OID and creates a fresh handler for an OID read
 * from storage. The constructor registers the enveloped-data, encrypted-data and plain handlers in
 * that order. registerHandler builds a prototype through the class's create and rejects a second
 * handler with the same OID. createInstance searches the prototypes in registration order and asks
 * the match for a new instance. The factory owns its prototypes and frees them on
 * unregisterHandler and Destroy.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDSKeyProtectionHandlersFactory extends TSBBaseObject
{
  /**
   * Prototype handlers in registration order; every item is owned by the factory.
   */
  protected ArrayList FList;
  
  public TElDSKeyProtectionHandlersFactory()
  {
    super();
    FList = new obnorix.Base.ArrayList();
    registerDefaultHandlers();
    
  }
  
  @Override
  public void Destroy()
  {
    {
      // Frees each prototype before the list that holds them.
      int i = -1;
      int stop = FList.getCount() - 1;
      if (i < stop)
      {
        do 
        {
          i++;
          ((obnorix.Cloud.TElDSCustomKeyProtectionHandler)FList.getItem(i)).Free();
        }
        while (!(i >= stop));
      }
    }
    {
      Object[] _ar = new Object[1];
      _ar[0] = FList;
      try 
      {
        }
      finally
      {
        SBUtils.freeAndNil(_ar);
        FList = (obnorix.Base.ArrayList)_ar[0];
      }
    }
    super.Destroy();
    
  }
  
  protected final void registerDefaultHandlers()
  {
    registerHandler(TElDSEnvelopedDataKeyProtectionHandler.class);
    registerHandler(TElDSEncryptedDataKeyProtectionHandler.class);
    registerHandler(TElDSPlainKeyProtectionHandler.class);
    
  }
  
  /**
   * Registering a class whose OID is already present, e.g. TElDSPlainKeyProtectionHandler twice,
   * throws; the catch block frees the new prototype and rethrows, so the list is unchanged.
   */
  public final void registerHandler(Class<? extends TElDSCustomKeyProtectionHandler> handlerClass)
  {
    TElDSCustomKeyProtectionHandler handler = null;
    handler = TElDSCustomKeyProtectionHandler.create(handlerClass);
    try 
    {
      {
        int i = -1;
        int stop = getRegisteredHandlerCount() - 1;
        if (i < stop)
        {
          do 
          {
            i++;
            if (SBBufferUtils.compareContent(getRegisteredHandler(i).getOID(), handler.getOID()))
            {
              throw new EElKeyProtectionHandlerError(SBStrUtils.format("The handler (%s) already registered", new Object[]{ SBStrUtils.oidToStr(handler.getOID()) }));
            }
          }
          while (!(i >= stop));
        }
      }
      // The handler is added only after the full duplicate scan has passed.
      FList.add_2(handler);
    }
    catch (Throwable ___tempException1)
    {
      Object[] _ar = new Object[1];
      _ar[0] = handler;
      try 
      {
        }
      finally
      {
        SBUtils.freeAndNil(_ar);
        handler = (obnorix.Cloud.TElDSCustomKeyProtectionHandler)_ar[0];
      }
      throw ___tempException1;
    }
    
  }
  
  /**
   * Frees the prototype, then removes its slot, so later indexes move down by one.
   */
  public final void unregisterHandler(int index)
  {
    ((TElDSCustomKeyProtectionHandler)FList.getItem(index)).Free();
    FList.removeAt(index);
    
  }
  
  /**
   * The caller owns the returned handler; the prototype stays in the registry.
   */
  public final obnorix.Cloud.TElDSCustomKeyProtectionHandler createInstance(byte[] oid)
  {
    obnorix.Cloud.TElDSCustomKeyProtectionHandler result = null;
    {
      int i = -1;
      int stop = getRegisteredHandlerCount() - 1;
      if (i < stop)
      {
        do 
        {
          i++;
          if (SBBufferUtils.compareContent(getRegisteredHandler(i).getOID(), oid))
          {
            result = getRegisteredHandler(i).createInstance();
            return result;
          }
        }
        while (!(i >= stop));
      }
    }
    // Reached only when no prototype's OID matches; the message shows the OID as text.
    throw new EElKeyProtectionHandlerError(SBStrUtils.format("The handler (%s) not found", new Object[]{ SBStrUtils.oidToStr(oid) }));
  }
  
  public final obnorix.Cloud.TElDSCustomKeyProtectionHandler getRegisteredHandler(int index)
  {
    obnorix.Cloud.TElDSCustomKeyProtectionHandler result = null;
    result = (TElDSCustomKeyProtectionHandler)FList.getItem(index);
    return result;
  }
  
  public final int getRegisteredHandlerCount()
  {
    int result = 0;
    result = FList.getCount();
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
