/*
 * Record of two byte arrays: fpcInitializeRec makes both empty, and fpcDeepCopy writes them into
 * another record.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBPGPSignatureMaterial extends FpcBaseRecordType
  {
    public byte[] Value0;
    public byte[] Value1;
@Override
public final void fpcDeepCopy(FpcBaseRecordType result)
  {
    TSBPGPSignatureMaterial dst = ((TSBPGPSignatureMaterial) result);
    // Only the array references are copied, so both records share the same arrays.
    dst.Value0 = this.Value0;
    dst.Value1 = this.Value1;
  }
public final void fpcInitializeRec()
  {
    this.Value0 = new byte[0];
    this.Value1 = new byte[0];
  }
static
  {
    fpc_init_typed_consts_helper();
  }
public static void fpc_init_typed_consts_helper()
  {
  }
  }
