/*
 * Record holding a found public key and a Total count.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElFindPublicKeyByIDResult extends FpcBaseRecordType
{
  public TElPGPCustomPublicKey Key;
  public int Total;

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType src)
  {
    // Copies into the argument, not from it: src receives this record's Key reference and Total.
    TElFindPublicKeyByIDResult v = (TElFindPublicKeyByIDResult)src;
    v.Key = this.Key;
    v.Total = this.Total;
  }
  
  static { fpc_init_typed_consts_helper(); }
  public static void fpc_init_typed_consts_helper() {
  }


}
