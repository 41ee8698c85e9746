/*
 * Holds two public string fields, hiddenInfo and Info, as a record.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBPOP3ClientVars extends FpcBaseRecordType
{
	public String hiddenInfo;
	public String Info;

	public SBPOP3ClientVars ()
	{
	}
}
