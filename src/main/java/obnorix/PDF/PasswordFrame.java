package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding one password security handler reference; owner stays null until assigned.
 */
final class PasswordFrame extends FpcBaseRecordType
{
	public TElPDFPasswordSecurityHandler /* obnorix.PDF.TElPDFPasswordSecurityHandler */ owner;

	public PasswordFrame ()
	{
	}

}
