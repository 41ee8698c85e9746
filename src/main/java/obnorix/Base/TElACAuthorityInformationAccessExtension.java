/*
 * Extension that puts a new TElAuthorityInformationAccessExtension into FPKIXExtension at
 * construction; Destroy only defers to TElACExtension.
 */
package obnorix.Base;

public class TElACAuthorityInformationAccessExtension extends TElACExtension {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElACAuthorityInformationAccessExtension() {
		super();
		FPKIXExtension = new TElAuthorityInformationAccessExtension();
	}

	public void Destroy() {
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {

	}

};
