package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElXMLDOMElement.getOuterXMLCanonical shared with its nested helpers; it holds no locals.
 */
final class SBXMLCoreCanonicalNestedVars extends FpcBaseRecordType
{
	public SBXMLCoreCanonicalNestedVars()
	{
	}
}
