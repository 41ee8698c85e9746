/*
 * Holds the eight option values of the built-in crypto provider on top of the base provider
 * options. init fills them with defaults after the base init, and assign copies them between
 * instances. Each getter and setter reads or writes its field directly, with no check or side
 * effect.
 */
package obnorix.Base;

public class TElBuiltInCryptoProviderOptions extends TElCustomCryptoProviderOptions
{
	protected boolean FAlignEncryptedDataToKeyLength;
	protected boolean FAutoVerifyCreatedSignatures;
	/**
	 * The only option that is not a boolean; init sets it to hcupAuto and assign copies it with
	 * the boolean flags.
	 */
	protected TSBHardwareCryptoUsePolicy FHardwareCryptoUsePolicy;
	protected boolean FRollbackToBuiltInKeyGeneration;
	protected boolean FSaveECPrivateKeyParameters;
	protected boolean FUsePlatformKeyGeneration;
	protected boolean FUseShortenedDHKeys;
	protected boolean FUseTimingAttackProtection;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public boolean getAlignEncryptedDataToKeyLength()
	{
		return this.FAlignEncryptedDataToKeyLength;
		
	}
	
	public boolean getAutoVerifyCreatedSignatures()
	{
		return this.FAutoVerifyCreatedSignatures;
		
	}
	
	public TSBHardwareCryptoUsePolicy getHardwareCryptoUsePolicy()
	{
		return this.FHardwareCryptoUsePolicy;
		
	}
	
	public boolean getRollbackToBuiltInKeyGeneration()
	{
		return this.FRollbackToBuiltInKeyGeneration;
		
	}
	
	public boolean getSaveECPrivateKeyParameters()
	{
		return this.FSaveECPrivateKeyParameters;
		
	}
	
	public boolean getUsePlatformKeyGeneration()
	{
		return this.FUsePlatformKeyGeneration;
		
	}
	
	public boolean getUseShortenedDHKeys()
	{
		return this.FUseShortenedDHKeys;
		
	}
	
	public boolean getUseTimingAttackProtection()
	{
		return this.FUseTimingAttackProtection;
		
	}
	
	public void setAlignEncryptedDataToKeyLength(boolean value)
	{
		this.FAlignEncryptedDataToKeyLength = value;
		
	}
	
	public void setAutoVerifyCreatedSignatures(boolean value)
	{
		this.FAutoVerifyCreatedSignatures = value;
		
	}
	
	public void setHardwareCryptoUsePolicy(TSBHardwareCryptoUsePolicy value)
	{
		this.FHardwareCryptoUsePolicy = value;
		
	}
	
	public void setRollbackToBuiltInKeyGeneration(boolean value)
	{
		this.FRollbackToBuiltInKeyGeneration = value;
		
	}
	
	public void setSaveECPrivateKeyParameters(boolean value)
	{
		this.FSaveECPrivateKeyParameters = value;
		
	}
	
	public void setUsePlatformKeyGeneration(boolean value)
	{
		this.FUsePlatformKeyGeneration = value;
		
	}
	
	public void setUseShortenedDHKeys(boolean value)
	{
		this.FUseShortenedDHKeys = value;
		
	}
	
	public void setUseTimingAttackProtection(boolean value)
	{
		this.FUseTimingAttackProtection = value;
		
	}
	
	@Override
	protected void init()
	{
		super.init();
		// Defaults: platform key generation, shortened DH keys and saving EC private key
		// parameters are off. Rollback to built-in key generation, timing-attack protection,
		// automatic verification of created signatures and aligning encrypted data to key length
		// are on.
		this.FUsePlatformKeyGeneration = false;
		this.FRollbackToBuiltInKeyGeneration = true;
		this.FUseTimingAttackProtection = true;
		this.FAutoVerifyCreatedSignatures = true;
		this.FAlignEncryptedDataToKeyLength = true;
		this.FUseShortenedDHKeys = false;
		this.FHardwareCryptoUsePolicy = TSBHardwareCryptoUsePolicy.hcupAuto;
		this.FSaveECPrivateKeyParameters = false;
	}
	
	@Override
	public void assign(TElCustomCryptoProviderOptions value)
	{
		super.assign(value);
		// The instanceof test is false for null and for plain base options, so in those cases only
		// super.assign has any effect and all eight fields keep their current values.
		if (value instanceof TElBuiltInCryptoProviderOptions)
		{
			this.FUsePlatformKeyGeneration = ((TElBuiltInCryptoProviderOptions)(value)).FUsePlatformKeyGeneration;
			this.FUseTimingAttackProtection = ((TElBuiltInCryptoProviderOptions)(value)).FUseTimingAttackProtection;
			this.FRollbackToBuiltInKeyGeneration = ((TElBuiltInCryptoProviderOptions)(value)).FRollbackToBuiltInKeyGeneration;
			this.FAutoVerifyCreatedSignatures = ((TElBuiltInCryptoProviderOptions)(value)).FAutoVerifyCreatedSignatures;
			this.FAlignEncryptedDataToKeyLength = ((TElBuiltInCryptoProviderOptions)(value)).FAlignEncryptedDataToKeyLength;
			this.FUseShortenedDHKeys = ((TElBuiltInCryptoProviderOptions)(value)).FUseShortenedDHKeys;
			this.FHardwareCryptoUsePolicy = ((TElBuiltInCryptoProviderOptions)(value)).FHardwareCryptoUsePolicy;
			this.FSaveECPrivateKeyParameters = ((TElBuiltInCryptoProviderOptions)(value)).FSaveECPrivateKeyParameters;
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	}
