/*
 * Holds key material as a crypto key object created by a provider, with the key bytes kept in its
 * value and the nonce in its IV. Each constructor either has a provider create a new key, picking
 * one from the given or default manager when no provider is passed, or adopts a key from the
 * caller. Destroy releases the key through the provider that owns it.
 */
package obnorix.Base;

public class TElHMACKeyMaterial  extends  TElKeyMaterial
{
	
	TElCustomCryptoKey FKey;
	TElCustomCryptoProvider FCryptoProvider;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElHMACKeyMaterial(TElCustomCryptoProvider ACryptoProvider)
	{
		TElCustomCryptoProvider provider = null;
		provider = ACryptoProvider;
		if (provider == null)
			provider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(11, 29448, 0, null, null);
		FKey = provider.createKey(29448, 0, null);
		FCryptoProvider = provider;
	}
	
	public TElHMACKeyMaterial(TElCustomCryptoKey AKey, TElCustomCryptoProvider ACryptoProvider)
	{
		TElCustomCryptoProvider cprov = null;
		cprov = ACryptoProvider;
		if (cprov == null)
			cprov = AKey.getCryptoProvider();
		FKey = AKey;
		FCryptoProvider = cprov;
	}
	
	public TElHMACKeyMaterial(TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
	{
		TElCustomCryptoProvider provider = null;
		provider = ACryptoProvider;
		if (provider == null)
		{
			if (ACryptoProviderManager == null)
				ACryptoProviderManager = SBCryptoProvManager.defaultCryptoProviderManager();
			provider = ACryptoProviderManager.getSuitableProvider(11, 29448, 0, null, null);
		}
		FKey = provider.createKey(29448, 0, null);
		FCryptoProvider = provider;
		FCryptoProviderManager = ACryptoProviderManager;
	}
	
	public TElHMACKeyMaterial(TElCustomCryptoKey AKey, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
	{
		TElCustomCryptoProvider cprov = null;
		cprov = ACryptoProvider;
		if (cprov == null)
			cprov = AKey.getCryptoProvider();
		FKey = AKey;
		FCryptoProvider = cprov;
		FCryptoProviderManager = ACryptoProviderManager;
	}
	
	public void Destroy()
	{
		super.Destroy();
		if (FKey != null)
		{
			// The release goes through the key's own provider, which can differ from
			// FCryptoProvider when both a key and a provider were passed in.
			TElCustomCryptoProvider keyProvider = FKey.getCryptoProvider();
			TElCustomCryptoKey[] keyRef = {FKey};
			keyProvider.releaseKey(keyRef);
			FKey = keyRef[0];
		}
		FKey = null;
		FCryptoProvider = null;
		FCryptoProviderManager = null;
	}
	
	public final byte[] getKey()
	{
		return FKey.getValue();
	}
	
	public final void setKey(byte[] AKey)
	{
		// The setters store a clone, so later changes to the caller's array do not reach the key.
		FKey.setValue(SBBufferUtils.cloneArray(AKey));
	}
	
	public final byte[] getNonce()
	{
		return FKey.getIV();
	}
	
	public final void setNonce(byte[] ANonce)
	{
		FKey.setIV(SBBufferUtils.cloneArray(ANonce));
	}
	
	/**
	 * The copy holds a clone of the key, made by the key's own provider.
	 */
	@Override
	public Object clone()
	{
		// Only the key is cloned; the copy shares the same provider and manager references.
		return new TElHMACKeyMaterial(FKey.getCryptoProvider().cloneKey(FKey), FCryptoProviderManager, FCryptoProvider);
	}
	
	public TElHMACKeyMaterial()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}	
}
