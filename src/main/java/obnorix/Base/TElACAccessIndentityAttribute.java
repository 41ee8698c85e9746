/*
 * Attribute whose type is set at construction to the access-identity OID; the rest comes from its
 * base class.
 */
package obnorix.Base;

public class TElACAccessIndentityAttribute extends TElACSvceAuthInfoBasedAttribute {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElACAccessIndentityAttribute() {
		super();
		FType = TByteArrayConst.assign(SBAttrCert.SB_OID_AC_ACCESS_IDENTITY);
	}

	public static void fpc_init_typed_consts_helper() {

	}

};
