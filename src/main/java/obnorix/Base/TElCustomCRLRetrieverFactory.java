package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * supports lets a caller pick a factory before asking it for a retriever.
 */
public abstract class TElCustomCRLRetrieverFactory extends TObject {

	static {
		fpc_init_typed_consts_helper();
	}


	public abstract TElCustomCRLRetriever getRetrieverInstance(TObject Owner);

	/**
	 * Checks if the factory can instantiate a retriever that supports the
	 * provided general name and location.
	 */
	public abstract boolean supports(TSBGeneralName name, String location);


	public static void fpc_init_typed_consts_helper() {}
}
