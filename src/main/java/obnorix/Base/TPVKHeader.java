/*
 * Plain record of six int header fields whose only behavior is copying every field into another
 * TPVKHeader.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TPVKHeader extends FpcBaseRecordType
{
  public int magic;
  public int reserved;
  public int keytype;
  public int encrypted;
  public int saltlen;
  public int keylen;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  // copies this record into the given one
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _dest)
  {
    // A field added to the record must also be copied here, and a destination of another type
    // throws ClassCastException.
    TPVKHeader dest = (TPVKHeader) _dest;
    dest.magic = magic;
    dest.reserved = reserved;
    dest.keytype = keytype;
    dest.encrypted = encrypted;
    dest.saltlen = saltlen;
    dest.keylen = keylen;
  }
}
