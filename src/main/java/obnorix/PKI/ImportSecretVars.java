package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Hidden fields keep the enclosing routine's attribute list and sensitivity flag apart from the
 * nested copies.
 */
final class ImportSecretVars  extends  FpcBaseRecordType
{
	public  TElPKCS11AttributeList hiddenAttrs;
	public  boolean hiddenSensitive;
	public  TElPKCS11CryptoKey key;
	public  TElPKCS11AttributeList Attrs;
	public  boolean Sensitive;
	
	public  ImportSecretVars()
	{
		super();
	}
}
