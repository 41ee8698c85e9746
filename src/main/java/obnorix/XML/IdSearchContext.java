package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of SBXMLUtils.findElementById shared with searchElementById: the ID looked for.
 */
final class IdSearchContext extends FpcBaseRecordType
{
	public String ID;

	public IdSearchContext()
	{
	}
}
