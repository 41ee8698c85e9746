/*
 * Pairs a PDF string key with a PDF object value. The constructor stores both references as given,
 * and Destroy clears them before the base teardown.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

class TElPDFNameValuePair extends TObject
{
  protected TElPDFString FName;
  
  protected TElPDFObject FValue;
  
  public TElPDFNameValuePair(TElPDFString AName, TElPDFObject AValue) {
    super();
    FName = AName;
    FValue = AValue;
  }
  
  public void Destroy() {
    FName = null;
    FValue = null;
    super.Destroy();
  }
  
  public TElPDFNameValuePair() {
    super();
  }
  
  public static void fpc_init_typed_consts_helper() {}
  static {
    fpc_init_typed_consts_helper();
  }
}
