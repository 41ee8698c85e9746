/*
 * Extends the built-in symmetric factory so that, after the default classes are registered, IDEA
 * is added only when SBIDEA.IdeaEnabled is set.
 */
package obnorix.Base;

public class TElBuiltInExtendedSymmetricCryptoFactory extends TElBuiltInSymmetricCryptoFactory {

	protected void registerDefaultClasses() {
		// The base registrations run first, so IDEA is appended after the default algorithms.
		super.registerDefaultClasses();
		if (SBIDEA.IdeaEnabled)
			registerClass(TElBuiltInIDEASymmetricCrypto.class);
	}

	public TElBuiltInExtendedSymmetricCryptoFactory() {

	}

	public TElBuiltInExtendedSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy UsePolicy) {
		super(UsePolicy);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
