/*
 * Holds a single java.util.Date field, D, which is null until assigned.
 */
package obnorix.PDF;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

final class DateFrame extends FpcBaseRecordType
{
	public Date D;

	public DateFrame ()
	{
	}

}
