/*
 * Holds one TElPDFXRefs reference in owner, which is null until assigned.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class XRefsFrame extends FpcBaseRecordType
{
	public TElPDFXRefs /* obnorix.PDF.TElPDFXRefs */ owner;

	public XRefsFrame ()
	{
	}

}
