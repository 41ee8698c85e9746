/*
 * Holds a single bz_stream. fpcDeepCopy copies the reference, so the source and the copy share one
 * stream object.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TBzip2Context extends FpcBaseRecordType
{
  public bz_stream strm;

  public static void fpc_init_typed_consts_helper()
  {
  }


  @Override
  public final void fpcDeepCopy(FpcBaseRecordType __dest)
  {
    TBzip2Context __dst = (TBzip2Context)__dest;
    __dst.strm = this.strm;
  }


  static {
    fpc_init_typed_consts_helper();
  }
}
