/*
 * Records a position in an Argon2 fill (pass, lane, slice and block index), with a field-by-field
 * copy into another record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class TSBArgon2Position extends FpcBaseRecordType
{
  public int Pass;
  public int Lane;
  public byte Slice;
  public int Index;

  static { fpc_init_typed_consts_helper(); }
  public static void fpc_init_typed_consts_helper() {}

  public TSBArgon2Position() {}

  // copies this record into the given one
  @Override
  public void fpcDeepCopy(FpcBaseRecordType dstObj)
  {
    TSBArgon2Position dst = (TSBArgon2Position)dstObj;
    TSBArgon2Position src = this;
    // All four fields are primitives, so the copy shares nothing with the source.
    dst.Pass = src.Pass;
    dst.Lane = src.Lane;
    dst.Slice = src.Slice;
    dst.Index = src.Index;
  }
}
