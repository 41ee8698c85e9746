/*
 * Extension preset as critical with the audit-identity OID; encoding and cleanup come from
 * TElACExtension, since Destroy only calls the base.
 */
package obnorix.Base;

public class TElACAuditIdentityExtension extends TElACExtension {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElACAuditIdentityExtension() {
		super();
		FCritical = true;
		FOID = TByteArrayConst.assign(SBAttrCert.SB_OID_AC_AUDIT_IDENTITY);
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {

	}

};
