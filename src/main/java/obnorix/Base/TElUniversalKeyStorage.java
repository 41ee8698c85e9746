package obnorix.Base;

/**
 * Keys kept in a key container of a crypto provider (the built-in one unless another is set):
 * open or create the container, then list, add and remove its keys through one context per key.
 * The certificate storage built on it (TElUniversalCertStorage) adds the certificates; this class
 * holds no certificates itself.
 */
public class TElUniversalKeyStorage extends TSBBaseObject
{
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElCustomCryptoKeyContainer FContainer;
	/**
	 * One context per key of the open container. removeKey frees its context at once.
	 */
	protected ArrayList FKeyContexts = new ArrayList();
	/**
	 * Contexts whose keys vanished from the container on a refresh. They are invalidated but freed
	 * only when the storage closes.
	 */
	protected ArrayList FKeyOrphanage = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElUniversalKeyStorage()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		if (FContainer != null)
			close();
		SBUtils.freeAndNil(new Object[] { FKeyContexts });
		SBUtils.freeAndNil(new Object[] { FKeyOrphanage });
		super.Destroy();
	}

	public final TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public final void setCryptoProvider(TElCustomCryptoProvider Value)
	{
		// The provider may not change while open, because close hands the container back through
		// provider(), which must be the provider that opened it.
		if (FContainer != null)
			throw new EElUniversalKeyStorageError(SBUniversalKeyStorage.ERROR_FACILITY_KEYSTORAGE, SBUniversalKeyStorage.SCannotChangeCPContainerOpen);
		FCryptoProvider = Value;
	}

	final TElCustomCryptoProvider provider()
	{
		return FCryptoProvider != null ? FCryptoProvider : SBCryptoProvBuiltInEx.builtInCryptoProviderEx();
	}

	public final boolean getIsOpen()
	{
		return FContainer != null;
	}

	final void checkOpen()
	{
		if (FContainer == null)
			throw new EElUniversalKeyStorageError(SBUniversalKeyStorage.ERROR_FACILITY_KEYSTORAGE, SBUniversalKeyStorage.SStorageNotOpen);
	}

	public final void open()
	{
		open("");
	}

	/**
	 * Opens the provider's key container at Location (the provider's default when empty).
	 */
	public final void open(String Location)
	{
		if (FContainer != null)
			throw new EElUniversalKeyStorageError(SBUniversalKeyStorage.ERROR_FACILITY_KEYSTORAGE, SBUniversalKeyStorage.SStorageAlreadyOpen);
		// A null Location is passed on as the empty string.
		FContainer = provider().openKeyContainer(Location != null ? Location : "", TSBKeyContainerAccessMode.kcamDefault, false, null);
		internalOpen("");
	}

	public final void createNew(boolean Persistent)
	{
		createNew(Persistent, "");
	}

	public final void createNew(boolean Persistent, String Location)
	{
		if (FContainer != null)
			throw new EElUniversalKeyStorageError(SBUniversalKeyStorage.ERROR_FACILITY_KEYSTORAGE, SBUniversalKeyStorage.SStorageAlreadyOpen);
		FContainer = provider().createKeyContainer(Persistent, Location != null ? Location : "", TSBKeyContainerAccessMode.kcamDefault, null);
		internalOpen("");
	}

	public final void close()
	{
		if (FContainer == null)
			return;
		internalClose();
	}

	public final void commit()
	{
		checkOpen();
		FContainer.commit(null);
	}

	protected void internalOpen(String password)
	{
		refreshContent();
	}

	/**
	 * Frees the key contexts, then hands the container back to its provider.
	 */
	protected void internalClose()
	{
		try
		{
			// The finally block runs even if freeing a context throws, so the lists are always
			// emptied and the container always released.
			for (int i = 0; i < FKeyContexts.getCount(); i++)
				((TElUniversalKeyStorageContext)FKeyContexts.getItem(i)).Free();
			for (int i = 0; i < FKeyOrphanage.getCount(); i++)
				((TElUniversalKeyStorageContext)FKeyOrphanage.getItem(i)).Free();
		}
		finally
		{
			FKeyContexts.clear();
			FKeyOrphanage.clear();
			TElCustomCryptoKeyContainer[] ref = new TElCustomCryptoKeyContainer[] { FContainer };
			// Cleared before the release call, so the storage reads as closed even if
			// releaseKeyContainer throws.
			FContainer = null;
			provider().releaseKeyContainer(ref);
		}
	}

	/**
	 * Brings the key contexts in line with the keys of the container: contexts of keys that are
	 * gone are invalidated (kept until close), new keys get contexts.
	 */
	protected void refreshContent()
	{
		checkOpen();
		TElStringList ids = new TElStringList();
		try
		{
			FContainer.listKeys(ids, "", null);
			int i = 0;
			// i advances only on a match, because removeAt moves the next context into slot i.
			// Matched IDs are taken out of ids, so only new keys remain afterwards. Example:
			// contexts A, B, C and container keys A, C, D leave contexts A, C, D, with B orphaned.
			while (FKeyContexts.getCount() > i)
			{
				TElUniversalKeyStorageContext ctx = (TElUniversalKeyStorageContext)FKeyContexts.getItem(i);
				int idx = ids.indexOf(ctx.getKeyID());
				if (idx >= 0)
				{
					ids.removeAt(idx);
					i++;
				}
				else
				{
					ctx.invalidate();
					FKeyOrphanage.add_2(ctx);
					FKeyContexts.removeAt(i);
				}
			}
			for (int j = 0; j < ids.getCount(); j++)
				FKeyContexts.add_2(new TElUniversalKeyStorageContext(FContainer, ids.getString(j)));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { ids });
		}
	}

	public final int getKeyCount()
	{
		return FKeyContexts.getCount();
	}

	public final TElKeyMaterial getKeys(int Index)
	{
		return ((TElUniversalKeyStorageContext)FKeyContexts.getItem(Index)).getKeyMaterial();
	}

	public final TElKeyMaterial getKey(int Index)
	{
		return getKeys(Index);
	}

	public final String getKeyID(int Index)
	{
		return ((TElUniversalKeyStorageContext)FKeyContexts.getItem(Index)).getKeyID();
	}

	/**
	 * Index of the key whose key ID (the ID property) is KeyID, or -1.
	 */
	public final int indexOfKey(byte[] KeyID)
	{
		// Matches on the key's ID property, not on the container's key ID that getKeyID returns.
		for (int i = 0; i < FKeyContexts.getCount(); i++)
			if (SBBufferUtils.compareContent(((TElUniversalKeyStorageContext)FKeyContexts.getItem(i)).getKeyKeyID(), KeyID))
				return i;
		return -1;
	}

	/**
	 * Puts the key in the container under KeyID and returns its index. A key with the same ID is
	 * replaced when Overwrite is set; otherwise its index is returned and nothing is added.
	 */
	public final int addKey(TElKeyMaterial KeyMaterial, boolean Overwrite, byte[] KeyID)
	{
		checkOpen();
		// A null or empty KeyID skips the duplicate check and adds the key without an ID property,
		// so such keys can repeat.
		if ((KeyID != null) && (KeyID.length > 0))
		{
			int existing = indexOfKey(KeyID);
			if (existing >= 0)
			{
				if (!Overwrite)
					return existing;
				// The replacement is appended after this removal, so its index is the last one,
				// not the index of the key it replaces.
				removeKey(existing);
			}
		}
		TElCPParameters params = new TElCPParameters();
		try
		{
			if ((KeyID != null) && (KeyID.length > 0))
				params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBBufferUtils.cloneArray(KeyID), (byte)0);
			String id = FContainer.addKey(KeyMaterial.FCryptoKey, params);
			// An empty ID from the container is an error here, whereas createKey returns -1 for
			// it.
			if ((id == null) || (id.length() == 0))
				throw new EElUniversalKeyStorageError(SBUniversalKeyStorage.ERROR_KS_FAILED_TO_ADD_OBJECT, SBUniversalKeyStorage.SFailedToAddObject);
			return FKeyContexts.add_2(new TElUniversalKeyStorageContext(FContainer, id));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { params });
		}
	}

	/**
	 * Creates a key of Algorithm through the provider, generates it with KeyClass as the key size
	 * (0 for the algorithm's default) and KeyParams, when given, as the curve (EC), puts it in the
	 * container and returns its index; -1 when the provider has no such key or the container does
	 * not take it.
	 */
	public final int createKey(int Algorithm, int KeyClass, byte[] KeyParams)
	{
		checkOpen();
		// The key comes from the chosen provider and is released in finally on every path,
		// including when generate or addKey throws. Such exceptions propagate instead of giving
		// -1.
		TElCustomCryptoKey[] key = new TElCustomCryptoKey[] { provider().createKey(Algorithm, 0, null) };
		if (key[0] == null)
			return -1;
		TElCPParameters params = new TElCPParameters();
		try
		{
			if ((KeyParams != null) && (KeyParams.length > 0))
				params.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), SBBufferUtils.cloneArray(KeyParams), (byte)0);
			key[0].generate(KeyClass, params, new TSBProgressFunc(), null);
			String id = FContainer.addKey(key[0], null);
			if ((id == null) || (id.length() == 0))
				return -1;
			return FKeyContexts.add_2(new TElUniversalKeyStorageContext(FContainer, id));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { params });
			key[0].getCryptoProvider().releaseKey(key);
		}
	}

	public final void removeKey(int Index)
	{
		checkOpen();
		TElUniversalKeyStorageContext ctx = (TElUniversalKeyStorageContext)FKeyContexts.getItem(Index);
		// The container removal comes first; if it throws, the context stays in the list.
		FContainer.removeKey(ctx.getKeyID(), null);
		FKeyContexts.removeAt(Index);
		ctx.Free();
	}

	public final void clearKeys()
	{
		checkOpen();
		// Runs backwards, so each removeAt leaves the indexes still to visit unchanged.
		for (int i = FKeyContexts.getCount() - 1; i >= 0; i--)
			removeKey(i);
	}
}
