/*
 * Declares a record type with no fields and only an empty constructor.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class EmptyFrame extends FpcBaseRecordType
{
	public EmptyFrame ()
	{
	}

}
