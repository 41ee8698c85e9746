/*
 * Holds a bit count, a name and a byte array in protected fields, and has no behaviour beyond
 * construction.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

class TElPKCS11KnownECCurveInfo
  extends TObject
{
  protected int FBits;
  protected String FName;
  protected byte[] FOID;
  
  protected static void fpc_init_typed_consts_helper()
  {
  }
  
  public TElPKCS11KnownECCurveInfo()
  {
    super();
  }

 static
  {
    fpc_init_typed_consts_helper();
  }
}
