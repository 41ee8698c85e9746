package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLSOAPSecurity routine that its nested routines share
final class $SBXMLSOAPSecurity$$_fpc_nestedvars$100 extends FpcBaseRecordType
{
	/**
	 * Only the signature handler is shared with the nested routines.
	 */
	public TElXMLWSSSignatureHandler $self;

	/**
	 * Nothing is created here; $self stays null until the owning routine assigns it.
	 */
	public $SBXMLSOAPSecurity$$_fpc_nestedvars$100()
	{}
}
