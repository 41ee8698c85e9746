/*
 * Holds one TElPDFDocument reference, owner, which is null until assigned.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class DocumentFrame extends FpcBaseRecordType
{
	public TElPDFDocument /* obnorix.PDF.TElPDFDocument */ owner;

	public DocumentFrame ()
	{
	}

}
