/*
 * Holds the outcome of a synchronous public key verification: an output size and a verification
 * result that defaults to pkvrSuccess.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElPublicKeySyncVerificationResult extends FpcBaseRecordType
{
	
public int OutSize;
public TSBPublicKeyVerificationResult Value;

static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}


public TElPublicKeySyncVerificationResult()
{
	super();
	Value = TSBPublicKeyVerificationResult.pkvrSuccess;
}

// Copies this record's fields into the given record
@Override
public final void fpcDeepCopy(FpcBaseRecordType dest)
{
	// The cast is unchecked, so dest must be this record type.
	TElPublicKeySyncVerificationResult target = (TElPublicKeySyncVerificationResult)dest;
	target.OutSize = OutSize;
	target.Value = Value;
}

}
