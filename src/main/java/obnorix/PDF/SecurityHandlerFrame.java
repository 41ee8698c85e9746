/*
 * Holds one TElPDFSecurityHandler in owner, which stays null until a caller assigns it.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class SecurityHandlerFrame extends FpcBaseRecordType
{
	public TElPDFSecurityHandler /* obnorix.PDF.TElPDFSecurityHandler */ owner;

	public SecurityHandlerFrame ()
	{
	}

}
