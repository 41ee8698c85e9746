/*
 * Subclass of TElJWSignature with only an empty constructor and an empty static init helper.
 */
package obnorix.PKI;

import obnorix.Base.TElJWSignature;

class TElJWSignatureEx extends TElJWSignature  {
  static {
     fpc_init_typed_consts_helper();
  }

  public TElJWSignatureEx() {
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
}
