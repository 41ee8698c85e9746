/*
 * Links to an AcroFormFrame through parent, which gives access to that frame's fields.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

final class NestedFrame extends FpcBaseRecordType
{
	public AcroFormFrame parent;

	public NestedFrame ()
	{
	}

}
