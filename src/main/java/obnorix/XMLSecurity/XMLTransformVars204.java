package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLTransform routine that its nested routines share
final class XMLTransformVars204 extends FpcBaseRecordType
{
	/**
	 * Only the transform is shared with the nested routines.
	 */
	public TElXMLEnvelopedSignatureTransform self;

	public XMLTransformVars204()
	{}
}
