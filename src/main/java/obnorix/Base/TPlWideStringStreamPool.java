/*
 * Specializes the string stream pool so that every stream it creates is a TPlWideStringStream, and
 * gives typed acquire and release calls over the base pool's internal ones.
 */
package obnorix.Base;

public class TPlWideStringStreamPool extends TPlCustomStringStreamPool
 {
  @Override
  protected TPlCustomStringStream createUnderlyingStream()
  {
    TPlCustomStringStream result = null;
    
    result = new TPlWideStringStream();
    return result;
  }
  
  public final TPlWideStringStream acquireStream()
  {
    TPlWideStringStream result = null;
    
    // The cast depends on the base pool handing out streams made by createUnderlyingStream.
    result = (TPlWideStringStream)internalAcquireStream();
    return result;
  }
  
  public final void releaseStream(TPlWideStringStream stream)
  {
    internalReleaseStream(stream);
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
 }
