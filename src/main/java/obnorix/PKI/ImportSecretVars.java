package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Outer fields keep the enclosing routine's attribute list and sensitivity flag apart from the
 * nested copies.
 */
final class ImportSecretVars  extends  FpcBaseRecordType
{
	public  TElPKCS11AttributeList outerAttrs;
	public  boolean outerSensitive;
	public  TElPKCS11CryptoKey owner;
	public  TElPKCS11AttributeList Attrs;
	public  boolean Sensitive;
	
	public  ImportSecretVars()
	{
		super();
	}
}
