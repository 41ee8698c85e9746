package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElXMLDOMDocument.internalSaveToStream: the document being saved.
 */
final class $SBXMLCore$$_fpc_nestedvars$806 extends FpcBaseRecordType
{
	public TElXMLDOMDocument $self;

	public $SBXMLCore$$_fpc_nestedvars$806()
	{
	}
}
