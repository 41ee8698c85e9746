/*
 * Provides TElWebDAVTimeRangeBase unchanged under this class name.
 */
package obnorix.DAVServer;

public class TElWebDAVTimeRange extends TElWebDAVTimeRangeBase{

  public static void fpc_init_typed_consts_helper() {}

  static {
    fpc_init_typed_consts_helper();
  }

  
}
