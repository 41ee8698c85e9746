package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record holding one password security handler reference; handler stays null until assigned.
 */
final class PasswordFrame extends FpcBaseRecordType
{
	public TElPDFPasswordSecurityHandler /* obnorix.PDF.TElPDFPasswordSecurityHandler */ handler;

	public PasswordFrame ()
	{
	}

}
