/*
 * Holds three provider settings: a public key size limit, whether keys are stored, and whether key
 * IDs are generated automatically. The constructor fills them with defaults through init, and
 * assign copies all three from another options object.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCryptoProviderOptions extends TObject
{
	protected int FMaxPublicKeySize;
	protected boolean FStoreKeys;
	protected boolean FAutoGenerateKeyIDs;
	/**
	 * Defaults are 8192 for the size limit, no key storage, and automatic key ID generation.
	 * Subclass overrides run from the base constructor.
	 */
	protected void init()
	{
		FMaxPublicKeySize = 8192;
		FStoreKeys = false;
		FAutoGenerateKeyIDs = true;
	}

	public TElCustomCryptoProviderOptions()
	{
		super();
		init();
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getAutoGenerateKeyIDs()
	{
		return FAutoGenerateKeyIDs;
	}

	public int getMaxPublicKeySize()
	{
		return FMaxPublicKeySize;
	}

	public boolean getStoreKeys()
	{
		return FStoreKeys;
	}

	public void setAutoGenerateKeyIDs(boolean Value)
	{
		FAutoGenerateKeyIDs = Value;
	}

	public void setMaxPublicKeySize(int Value)
	{
		FMaxPublicKeySize = Value;
	}

	public void setStoreKeys(boolean Value)
	{
		FStoreKeys = Value;
	}

	/**
	 * Source must be non-null. The fields are read directly, so subclass fields are not copied.
	 */
	public void assign(TElCustomCryptoProviderOptions Source)
	{
		FMaxPublicKeySize = Source.FMaxPublicKeySize;
		FStoreKeys = Source.FStoreKeys;
		FAutoGenerateKeyIDs = Source.FAutoGenerateKeyIDs;
	}
}
