/*
 * Extension that puts a new TElCRLDistributionPointsExtension into FPKIXExtension at construction;
 * Destroy only defers to TElACExtension.
 */
package obnorix.Base;

public class TElACCRLDistributionPointsExtension extends TElACExtension {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElACCRLDistributionPointsExtension() {
		super();
		FPKIXExtension = new TElCRLDistributionPointsExtension();
	}

	public void Destroy() {
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {

	}

};
