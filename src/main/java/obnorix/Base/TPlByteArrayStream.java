/*
 * Abstract TElStream subclass declaring nothing beyond an empty initialization hook.
 */
package obnorix.Base;

public abstract class TPlByteArrayStream extends TElStream 
{
  static { fpc_init_typed_consts_helper(); }
  
  public static void fpc_init_typed_consts_helper() {}
  
}
