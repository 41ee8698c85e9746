/*
 * Carries one public TElStream field, Stream, with no behaviour of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElVFSOutputFileStream extends TObject
{
  public TElStream Stream;

  static
  {
    fpc_init_typed_consts_helper();
  }

  
  public static void fpc_init_typed_consts_helper()
  {
  }

}
