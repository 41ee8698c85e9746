package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElKeyVault's opening: the vault itself.
 */
final class OpenState extends FpcBaseRecordType
{
	public TElKeyVault vault;

	public OpenState()
	{
	}
}
