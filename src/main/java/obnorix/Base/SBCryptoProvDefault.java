package obnorix.Base;

/**
 * Chooses the provider type that the process-wide crypto provider manager uses by default.
 */
public final class SBCryptoProvDefault
{
	/**
	 * The default manager makes a registered provider of the type its default, or registers the
	 * type's shared instance when none is registered.
	 */
	public static final void setDefaultCryptoProviderType(Class<? extends TElCustomCryptoProvider> providerType)
	{
		// Creates the shared manager first if no earlier call has done so.
		SBCryptoProvManager.defaultCryptoProviderManager().setDefaultCryptoProviderType(providerType);
	}
}
