/*
 * Extension that puts a new TElAuthorityKeyIdentifierExtension into FPKIXExtension at
 * construction; Destroy only defers to TElACExtension.
 */
package obnorix.Base;

public class TElACAuthorityKeyIdentifierExtension extends TElACExtension {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElACAuthorityKeyIdentifierExtension() {
		super();
		FPKIXExtension = new TElAuthorityKeyIdentifierExtension();
	}

	public void Destroy() {
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {

	}

};
