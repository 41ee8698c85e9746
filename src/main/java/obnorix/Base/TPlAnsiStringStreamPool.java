/*
 * Pool of TPlAnsiStringStream objects. The base pool creates streams through
 * createUnderlyingStream, and the typed acquire and release methods cast to and from that type.
 */
package obnorix.Base;

public class TPlAnsiStringStreamPool extends TPlCustomStringStreamPool
{
  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  protected TPlCustomStringStream createUnderlyingStream() { return new TPlAnsiStringStream(); }
  public final TPlAnsiStringStream acquireStream() { return (TPlAnsiStringStream)internalAcquireStream(); }
  public final void releaseStream(TPlAnsiStringStream value) { internalReleaseStream(value); }


  public static void fpc_init_typed_consts_helper(){
  }


}
