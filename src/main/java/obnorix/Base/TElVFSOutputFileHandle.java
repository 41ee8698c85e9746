/*
 * Carries one public object field, Handle, with no behaviour of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElVFSOutputFileHandle extends TObject
{
  public TObject Handle;

  static
  {
    fpc_init_typed_consts_helper();
  }

  
  public static void fpc_init_typed_consts_helper()
  {
  }

}
