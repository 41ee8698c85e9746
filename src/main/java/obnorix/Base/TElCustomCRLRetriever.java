package obnorix.Base;

/**
 * Subclasses implement getCRL and supports; this class keeps no state of its own.
 */
public abstract class TElCustomCRLRetriever extends TSBBaseObject {

	static {
		fpc_init_typed_consts_helper();
	}


	/**
	 * Retrieves CRL.
	 * 
	 * If neither issuer, nor generalName is specified, should throw Exception.
	 * 
	 * If issuer is present, but the generalName is not, the CRL should be
	 * retrieved using default algorithm or policy.
   *
	 * If the generalName parameter is specified, the CRL should be retrieved
	 * using the provided location.
	 */
	public abstract TElAbstractCRL getCRL(TElX509Certificate requester, TElX509Certificate issuer,
    TSBGeneralName usedName, String usedCAName);

	/**
	 * Checks that the certificate retriever supports provided general name
	 * and location.
	 */
	public abstract boolean supports(TSBGeneralName name, String location);


	public static void fpc_init_typed_consts_helper() {}
}
