/*
 * Declares the signed-assertions list, adding nothing to TElXMLAnyTypeList.
 */
package obnorix.XMLSecurity;

public class TElXMLSignedAssertionsList extends TElXMLAnyTypeList {
  // initialization / finalization
  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
