/*
 * Record type holding two byte arrays. Initialization sets both arrays to empty instead of null,
 * and copying assigns the same array references, so the source and destination records share their
 * arrays.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBPGPEncryptedSymmetricKey extends org.freepascal.rtl.FpcBaseRecordType
{
static 
{
fpc_init_typed_consts_helper();
}

public byte[] Value0;

public byte[] Value1;
public final void fpcDeepCopy(FpcBaseRecordType dest)
{
TSBPGPEncryptedSymmetricKey destRec=(TSBPGPEncryptedSymmetricKey)dest;
   destRec.Value0 = this.Value0;
   destRec.Value1 = this.Value1;
}
public final void fpcInitializeRec()
{
   this.Value0 =  new byte[]{};
   this.Value1 =  new byte[]{};
}
public static void fpc_init_typed_consts_helper(){}
}
