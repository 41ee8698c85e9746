/*
 * Holds a TElPDFDocument owner, a Changed flag and two ArrayLists, Processed and Removed, and each
 * of the last three also has a hidden-prefixed twin. The flags start false and the lists start
 * null.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.ArrayList;

final class ChangeFrame extends FpcBaseRecordType
{
	public boolean hiddenChanged;
	public ArrayList /* obnorix.Base.ArrayList */ hiddenProcessed;
	public ArrayList /* obnorix.Base.ArrayList */ hiddenRemoved;
	public TElPDFDocument /* obnorix.PDF.TElPDFDocument */ owner;
	public boolean Changed;
	public ArrayList /* obnorix.Base.ArrayList */ Processed;
	public ArrayList /* obnorix.Base.ArrayList */ Removed;

	public ChangeFrame ()
	{
	}

}
