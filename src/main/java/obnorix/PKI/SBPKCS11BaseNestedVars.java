package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPKCS11AttributeList.toString shared with getAttributeNameByID (none of them is read through the record).
 */
final class SBPKCS11BaseNestedVars extends FpcBaseRecordType
{

	public SBPKCS11BaseNestedVars()
	{
	}
}
