/*
 * Attribute whose type is set at construction to the authentication-info OID; everything else
 * comes from its base class.
 */
package obnorix.Base;

public class TElACAuthenticationInfoAttribute extends TElACSvceAuthInfoBasedAttribute {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElACAuthenticationInfoAttribute() {
		super();
		FType = TByteArrayConst.assign(SBAttrCert.SB_OID_AC_AUTHENTICATION_INFO);
	}

	public static void fpc_init_typed_consts_helper() {

	}

};
