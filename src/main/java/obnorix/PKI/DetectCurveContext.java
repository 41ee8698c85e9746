package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of the curve detection of TElKeyVaultCryptoKey: the key itself.
 */
final class DetectCurveContext extends FpcBaseRecordType
{
	public TElKeyVaultCryptoKey owner;

	public DetectCurveContext()
	{
	}
}
