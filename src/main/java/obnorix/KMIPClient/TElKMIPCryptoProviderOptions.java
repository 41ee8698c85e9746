package obnorix.KMIPClient;

import obnorix.Base.TElCustomCryptoProviderOptions;

// Cryptographic provider options.
public class TElKMIPCryptoProviderOptions extends TElCustomCryptoProviderOptions
{
    protected boolean FUseForPublicKeyOperations;
    protected boolean FUseForSymmetricKeyOperations;
    protected boolean FUseForHashingOperations;
    protected boolean FUseForNonPrivateOperations;
    protected boolean FAlwaysCheckServer;
    protected boolean FCreatePublicKeyObjects;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * By default the provider is used for every kind of operation, creates public key objects on
     * the server, and does not consult the server on every lookup.
     */
    protected void init()
    {
        super.init();
        this.FUseForPublicKeyOperations = true;
        this.FUseForSymmetricKeyOperations = true;
        this.FUseForHashingOperations = true;
        this.FUseForNonPrivateOperations = true;
        this.FAlwaysCheckServer = false;
        this.FCreatePublicKeyObjects = true;
    }

    // Indicates whether the cryptographic provider can be used for public key operations.
    public boolean getUseForPublicKeyOperations()
    {
        return FUseForPublicKeyOperations;
    }

    public void setUseForPublicKeyOperations(boolean value)
    {
        FUseForPublicKeyOperations = value;
    }

    // Indicates whether the cryptographic provider can be used for symmetric key operations.
    public boolean getUseForSymmetricKeyOperations()
    {
        return FUseForSymmetricKeyOperations;
    }

    public void setUseForSymmetricKeyOperations(boolean  value)
    {
        FUseForSymmetricKeyOperations = value;
    }

    // Indicates whether the cryptographic provider can be used for hashing operations.
    public boolean getUseForHashingOperations()
    {
        return FUseForHashingOperations;
    }

    public void setUseForHashingOperations(boolean  value)
    {
        FUseForHashingOperations = value;
    }

    // Specifies whether operations using non-private keys can be offloaded to KMIP provider.
    public boolean getUseForNonPrivateOperations()
    {
        return FUseForNonPrivateOperations;
    }

    public void setUseForNonPrivateOperations(boolean value)
    {
        FUseForNonPrivateOperations = value;
    }

    // Specifies whether the server should always be checked for the objects of interest.
    public boolean getAlwaysCheckServer()
    {
        return FAlwaysCheckServer;
    }

    public void setAlwaysCheckServer(boolean value)
    {
        FAlwaysCheckServer = value;
    }

    // Specifies whether public keys should be created on the server as objects when created
    // locally.
    public boolean getCreatePublicKeyObjects()
    {
        return FCreatePublicKeyObjects;
    }

    public void setCreatePublicKeyObjects(boolean value)
    {
        FCreatePublicKeyObjects = value;
    }

    /**
     * Only the base options are copied unless the source is also a KMIP options object; in that
     * case all six KMIP flags are copied as well.
     */
    public void assign(TElCustomCryptoProviderOptions Options)
    {
        super.assign(Options);
        if (Options instanceof TElKMIPCryptoProviderOptions)
        {
            FUseForPublicKeyOperations = ((TElKMIPCryptoProviderOptions)Options).FUseForPublicKeyOperations;
            FUseForSymmetricKeyOperations = ((TElKMIPCryptoProviderOptions)Options).FUseForSymmetricKeyOperations;
            FUseForHashingOperations = ((TElKMIPCryptoProviderOptions)Options).FUseForHashingOperations;
            FUseForNonPrivateOperations = ((TElKMIPCryptoProviderOptions)Options).FUseForNonPrivateOperations;
            FAlwaysCheckServer = ((TElKMIPCryptoProviderOptions)Options).FAlwaysCheckServer;
            FCreatePublicKeyObjects = ((TElKMIPCryptoProviderOptions)Options).FCreatePublicKeyObjects;
        }

    }
	
	public static void fpc_init_typed_consts_helper()
	{
		 
	}
}
