package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLSig routine that its nested routines share
final class XMLSigVars72 extends FpcBaseRecordType
{
	/**
	 * Only the signer is shared with the nested routines.
	 */
	public TElXMLSigner self;

	public XMLSigVars72()
	{}
}
