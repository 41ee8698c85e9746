/*
 * Serves as the base type for SAML identifier elements, with a factory that turns an element name
 * into a new instance of the matching identifier class.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

public class TElSAMLID extends TElSAMLElement {

	static {
		fpc_init_typed_consts_helper();
	}

	public boolean compareTo(TElSAMLID ID) {
		throw new EElSAMLError("Not implemented");
	}
	/**
	 * Maps BaseID, NameID and EncryptedID to new objects of their element classes by exact string
	 * comparison; any other name returns null.
	 */
	public static TElSAMLID createByName(Class<? extends TElSAMLID> c, String Name) {
		TElSAMLID result;
		result = null;
		if (system.fpc_unicodestr_compare_equal(Name, "BaseID")==0) {
			return new TElSAMLBaseIDElement();
		}
		if (system.fpc_unicodestr_compare_equal(Name, "NameID")==0) {
			return new TElSAMLNameIDElement();
		}
		if (system.fpc_unicodestr_compare_equal(Name, "EncryptedID")==0) {
			return new TElSAMLEncryptedIDElement();
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
		
	}

}
