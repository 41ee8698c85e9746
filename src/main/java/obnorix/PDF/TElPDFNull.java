/*
 * Represents the PDF null object, which has no state of its own. A copy is a new null bound to the
 * same file, carrying only what copyBaseProps sets.
 */
package obnorix.PDF;

public class TElPDFNull extends TElPDFObject
{;
  
  public TElPDFObject createCopy() {
    TElPDFObject Result = new TElPDFNull(FFile);
    copyBaseProps(Result);
    return Result;
  }
  
  public TElPDFNull() {
    super();
  }
  
  public TElPDFNull(TElPDFFile aFile) {
    super(aFile);
  }
  
  public static void fpc_init_typed_consts_helper() {}
  static {
    fpc_init_typed_consts_helper();
  }
}
