/*
 * Presents keys, certificates and secrets held in a remote vault as a crypto provider, where each
 * key or object handle is a vault entry name. The internal* methods look entries up by name in
 * FVault's key, certificate and secret collections. The public overrides check that keys and
 * contexts belong to this provider, build TElKeyVaultCryptoContext instances, buffer input in
 * them, and send it to the vault in a single request at the Final step. FLock guards the tracking
 * lists and FVaultLock guards vault lookups and remote calls; where both are held, FLock is taken
 * first. The vault is opened when the first key container opens and closed when the last one is
 * released or in deinit.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBProgressFunc;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElKeyVaultCryptoProvider extends TElCustomCryptoProvider
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Turns a vault key name into a new provider key. The key type is read while FVaultLock is
	 * held, and createKey runs only after that lock is released, because createKey may take FLock
	 * and FLock is never taken inside FVaultLock in this class. Key type ordinal 1 gives a key
	 * with algorithm 29697 and ordinal 2 gives one with 29701. Any other type, vaultKeyUnknown
	 * included, falls to the error after the switch.
	 */
	protected final TElCustomCryptoKey internalAcquireKey(String name) 
	{
		
		TSBKeyVaultKeyType keyType = TSBKeyVaultKeyType.vaultKeyUnknown;
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(name);
			// This throws inside the try, so the finally still releases FVaultLock when the name
			// is unknown.
			if (key == null)
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			keyType = key.getKeyType();
		}
		finally
		{
			FVaultLock.release();
		}
		
		switch (keyType.fpcOrdinal())
		{
			case 1: 
			{
				TElCustomCryptoKey result = createKey(29697, 0, null);
				// The vault name is stored as the key's ID property, so the new key carries the
				// name it was acquired by.
				result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.bytesOfString(name));
				return result;
			}
			case 2: 
			{
				TElCustomCryptoKey result = createKey(29701, 0, null);
				result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.bytesOfString(name));
				return result;
			}
			default: 
			break;
		}
		
		throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
	}
	
	/**
	 * Creates a provider object for an existing certificate. Existence is checked while FVaultLock
	 * is held, and the object is created after the lock is released, because createObject may take
	 * FLock.
	 */
	protected final TElCustomCryptoObject internalAcquireObject(String name) 
	{
		
		FVaultLock.acquire();
		try 
		{
			if (!FVault.getCertificates().exists(name))
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
		}
		finally
		{
			FVaultLock.release();
		}
		TElCustomCryptoObject obj = createObject(null);
		try 
		{
			obj.setObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.bytesOfString(name));
		}
		catch (Throwable e)
		{
			// If setting the ID fails, the half-built object is released before the exception is
			// rethrown. When StoreKeys is on, this keeps it from staying in FObjects.
			TElCustomCryptoObject[] released = new TElCustomCryptoObject[]{obj};
			releaseObject(released);
			obj = released[0];
			throw e;
		}
		
		return obj;
	}
	
	/**
	 * Removes the named certificate from the vault. deleteObject calls this after it has already
	 * released the provider object.
	 */
	protected final void internalDeleteObject(String name) 
	{
		
		FVaultLock.acquire();
		try 
		{
			FVault.getCertificates().delete(name);
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Uses the same type-to-algorithm table as internalAcquireKey: ordinal 1 maps to 29697,
	 * ordinal 2 to 29701, and anything else throws 88103. The two switches must change together
	 * when a key type is added.
	 */
	protected final int internalGetKeyAlgorithm(String name) 
	{
		
		TSBKeyVaultKeyType keyType = TSBKeyVaultKeyType.vaultKeyUnknown;
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(name);
			if (key == null)
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			keyType = key.getKeyType();
		}
		finally
		{
			FVaultLock.release();
		}
		
		switch (keyType.fpcOrdinal())
		{
			case 1: 
			return 29697;
			case 2: 
			return 29701;
			default: 
			break;
		}
		
		throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
	}
	
	/**
	 * The return inside the try still runs the finally, so FVaultLock is released on both the
	 * normal path and the missing-key path.
	 */
	protected final int internalGetKeyBits(String name) 
	{
		
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(name);
			if (key == null)
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			return key.getBits();
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Only key type ordinal 2 has a curve, and other types throw 88103. internalGetKeyX and
	 * internalGetKeyY accept the same type, while internalGetKeyE and internalGetKeyN accept only
	 * ordinal 1.
	 */
	protected final String internalGetKeyCurve(String name) 
	{
		
		String curve = SBStrUtils.EmptyString;
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(name);
			if (key == null)
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			TSBKeyVaultKeyType keyType = key.getKeyType();
			if (!(keyType.fpcOrdinal() == 2))
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			curve = key.getCurve();
			return curve;
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Returns the key's E value as a cloneArray copy, so the caller can change the returned array
	 * without affecting the array held by the vault entry.
	 */
	protected final byte[] internalGetKeyE(String name) 
	{
		
		byte[] result = SBUtils.emptyArray();
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(name);
			if (key == null)
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			TSBKeyVaultKeyType keyType = key.getKeyType();
			if (!(keyType.fpcOrdinal() == 1))
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			result = SBBufferUtils.cloneArray(key.getE());
			return result;
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Has the same type check as internalGetKeyE and returns a fresh copy of the key's N value.
	 */
	protected final byte[] internalGetKeyN(String name) 
	{
		
		byte[] result = SBUtils.emptyArray();
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(name);
			if (key == null)
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			TSBKeyVaultKeyType keyType = key.getKeyType();
			if (!(keyType.fpcOrdinal() == 1))
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			result = SBBufferUtils.cloneArray(key.getN());
			return result;
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * X and Y are available only for key type ordinal 2, the same type that internalGetKeyCurve
	 * accepts. Each call returns a new copy.
	 */
	protected final byte[] internalGetKeyX(String name) 
	{
		
		byte[] result = SBUtils.emptyArray();
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(name);
			if (key == null)
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			TSBKeyVaultKeyType keyType = key.getKeyType();
			if (!(keyType.fpcOrdinal() == 2))
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			result = SBBufferUtils.cloneArray(key.getX());
			return result;
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	protected final byte[] internalGetKeyY(String name) 
	{
		
		byte[] result = SBUtils.emptyArray();
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(name);
			if (key == null)
				throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
			TSBKeyVaultKeyType keyType = key.getKeyType();
			if (!(keyType.fpcOrdinal() == 2))
				throw new EElKeyVaultCryptoProviderError(88103, "Wrong key type");
			result = SBBufferUtils.cloneArray(key.getY());
			return result;
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Returns a copy of the certificate's getCer bytes. A missing name throws 88119 rather than
	 * returning an empty array.
	 */
	protected final byte[] internalGetObjectData(String name) 
	{
		
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultCertificate cert = FVault.getCertificates().getByName(name);
			if (cert == null)
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
			return SBBufferUtils.cloneArray(cert.getCer());
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Reports the length of getCer without copying it. A null array counts as 0, so a certificate
	 * without data reports size 0 instead of failing.
	 */
	protected final int internalGetObjectSize(String name) 
	{
		
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultCertificate cert = FVault.getCertificates().getByName(name);
			if (cert == null)
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
			byte[] cer = cert.getCer();
			return (cer != null) ? cer.length : 0;
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Fills the one-element out arrays with the secret's content type and value. Both start as the
	 * empty string, so when load returns false for an unknown name the caller gets two empty
	 * strings and no exception.
	 */
	protected final void internalGetSecret(String name, String[] contentType, String[] value) 
	{
		
		contentType[0] = null;
		value[0] = null;
		contentType[0] = SBStrUtils.EmptyString;
		value[0] = SBStrUtils.EmptyString;
		FVaultLock.acquire();
		try 
		{
			// The secret is fetched by name through load at call time, not taken from an earlier
			// listing.
			if (FVault.getSecrets().load(name))
			{
				TElKeyVaultSecret secret = FVault.getSecrets().getByName(name);
				contentType[0] = secret.getContentType();
				value[0] = secret.getValue();
			}
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Imports key data into the vault as a certificate. Algorithm 29697 goes to importRSA, which
	 * uses keySize, and 29701 goes to importEC, which uses keyCurve. Any other value throws 88081
	 * before anything is sent.
	 */
	protected final String internalImport(String name, int keyAlgorithm, int keySize, String keyCurve, byte[] keyData) 
	{
		
		String result = SBStrUtils.EmptyString;
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultObject cert = null;
			switch (keyAlgorithm)
			{
				case 29697: 
				cert = FVault.getCertificates().importRSA(name, keySize, keyData, SBStrUtils.EmptyString, false);
				break;
				case 29701: 
				cert = FVault.getCertificates().importEC(name, keyCurve, keyData, SBStrUtils.EmptyString, false);
				break;
				default: 
				throw new EElKeyVaultCryptoProviderError(88081, "Unsupported algorithm (%d)", keyAlgorithm);
			}
			
			// The key collection is loaded for the same name after the import, because the key
			// lookups in this class go through getKeys() rather than the certificate collection.
			FVault.getKeys().load(name);
			// The returned handle is the name on the imported certificate object, not the name
			// argument.
			return cert.getName();
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Exportability is read from the certificate entry with that name, not from the key
	 * collection, so a name with no matching certificate throws 88119.
	 */
	protected final boolean internalIsKeyExportable(String name) 
	{
		
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultCertificate cert = FVault.getCertificates().getByName(name);
			if (cert == null)
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
			return cert.getKeyExportable();
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * An object is reported as exportable only when its certificate has non-empty getCer data. A
	 * certificate whose getCer is null reports false.
	 */
	protected final boolean internalIsObjectExportable(String name) 
	{
		
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultCertificate cert = FVault.getCertificates().getByName(name);
			if (cert == null)
				throw new EElKeyVaultCryptoProviderError(88119, "Object with the provided handle was not found");
			byte[] cer = cert.getCer();
			return ((cer != null) ? cer.length : 0) != 0;
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Appends the names of enabled, managed vault keys to keys, with offset and count applied to
	 * that filtered list. Most exits return keys.getCount(), which also counts names the caller
	 * already had in the list. A count of -1 means no upper limit. Every call that gets past the
	 * count check lists the keys from the vault again.
	 */
	protected final int internalListKeys(String filter, TElStringList keys, int offset, int count) 
	{
		
		if (count == 0)
			return 0;
		FVaultLock.acquire();
		try 
		{
			FVault.getKeys().list();
			if (FVault.getKeys().getCount() == 0)
				return keys.getCount();
			// A non-empty filter is compared as an exact key name. With offset above 0 nothing is
			// added. If the name exists, it is the only entry added. If the name does not exist,
			// control continues to the unfiltered listing.
			if (!SBStrUtils.stringIsEmpty(filter))
			{
				if (offset > 0)
					return keys.getCount();
				if (FVault.getKeys().exists(filter))
				{
					keys.add(filter);
					return keys.getCount();
				}
			}
			// The whole filtered list fits when offset is 0 and either count is -1 or the total
			// key count is at most count. The total includes disabled and unmanaged keys, so the
			// names added here can never outnumber count.
			if ((offset == 0) && ((count == -1) || (FVault.getKeys().getCount() <= count)))
			{
				for (int i = 0, last = FVault.getKeys().getCount() - 1; i <= last; i++)
				{
					TElKeyVaultObject key = FVault.getKeys().getItem(i);
					if (key.getEnabled() && key.getManaged())
						keys.add(key.getName());
				}
			}
			else 
			{
				// Otherwise the matching names are collected first, because offset and count index
				// into the filtered list, not into the vault's full key collection.
				TElStringList temp = new TElStringList();
				try 
				{
					for (int i = 0, last = FVault.getKeys().getCount() - 1; i <= last; i++)
					{
						TElKeyVaultObject key = FVault.getKeys().getItem(i);
						if (key.getEnabled() && key.getManaged())
							temp.add(key.getName());
					}
					// Nothing is added when the filtered list is empty or offset is at or past its
					// end. For example, with 3 names and offset 3 the method returns the caller's
					// count unchanged.
					if (!((temp.getCount() == 0) || (temp.getCount() <= offset)))
					{
						int maxIndex = 0;
						// maxIndex is computed as offset + count - 1 and capped at the last name
						// index. For example, with 10 names, offset 2 and count 5, this gives
						// maxIndex 6, so indexes 2 to 6 are added.
						if ((count == -1) || (temp.getCount() < offset + count))
							maxIndex = temp.getCount() - 1;
						else 
							maxIndex = offset + count - 1;
						if (maxIndex >= offset)
						{
							for (int i = offset, last = maxIndex; i <= last; i++)
								keys.add(temp.getString(i));
						}
					}
				}
				finally
				{
					// temp is freed in the finally, so it is released even if reading a vault
					// entry throws partway through.
					Object[] o = new Object[1];
					o[0] = temp;
					SBUtils.freeAndNil(o);
					temp = (TElStringList)o[0];
				}
				
			}
			return keys.getCount();
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Uses the same paging rules as internalListKeys, applied to certificates. Only the enabled
	 * flag filters here, and the early exit for total <= offset compares against the unfiltered
	 * certificate count.
	 */
	protected final int internalListObjects(String filter, TElStringList objects, int offset, int count) 
	{
		
		if (count == 0)
			return 0;
		FVaultLock.acquire();
		try 
		{
			FVault.getCertificates().list();
			int total = FVault.getCertificates().getCount();
			if ((total == 0) || (total <= offset))
				return objects.getCount();
			if (!SBStrUtils.stringIsEmpty(filter))
			{
				if (offset > 0)
					return objects.getCount();
				if (FVault.getCertificates().exists(filter))
				{
					objects.add(filter);
					return objects.getCount();
				}
			}
			// Every enabled certificate fits when offset is 0 and count is either -1 or at least
			// the total, so there is no need for a temporary list.
			if ((offset == 0) && ((count == -1) || (count >= total)))
			{
				for (int i = 0, last = total - 1; i <= last; i++)
				{
					TElKeyVaultObject cert = FVault.getCertificates().getItem(i);
					if (cert.getEnabled())
						objects.add(cert.getName());
				}
			}
			else 
			{
				TElStringList temp = new TElStringList();
				try 
				{
					for (int i = 0, last = total - 1; i <= last; i++)
					{
						TElKeyVaultObject cert = FVault.getCertificates().getItem(i);
						if (cert.getEnabled())
							temp.add(cert.getName());
					}
					if (!((temp.getCount() == 0) || (temp.getCount() <= offset)))
					{
						int maxIndex = 0;
						// Worked case: with 3 enabled certificates, offset 1 and count 5, 3 < 6,
						// so maxIndex is 2 and indexes 1 and 2 are added.
						if ((count == -1) || (temp.getCount() < offset + count))
							maxIndex = temp.getCount() - 1;
						else 
							maxIndex = offset + count - 1;
						if (maxIndex >= offset)
						{
							for (int i = offset, last = maxIndex; i <= last; i++)
								objects.add(temp.getString(i));
						}
					}
				}
				finally
				{
					Object[] o = new Object[1];
					o[0] = temp;
					SBUtils.freeAndNil(o);
					temp = (TElStringList)o[0];
				}
				
			}
			return objects.getCount();
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * A name exists if either the key collection or the certificate collection has it. Neither
	 * collection is listed again before the check.
	 */
	protected final boolean internalObjectExists(String name) 
	{
		
		FVaultLock.acquire();
		try 
		{
			return ((FVault.getKeys().exists(name) || FVault.getCertificates().exists(name))) ? (true) : (false);
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * Lists keys and certificates again within a single locked section. Other methods of this
	 * class take the same lock, so none of them runs between the two listings.
	 */
	protected final void internalRefresh() 
	{
		
		FVaultLock.acquire();
		try 
		{
			FVault.getKeys().list();
			FVault.getCertificates().list();
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	/**
	 * This provider cannot be cloned, and callers get error 88066.
	 */
	@Override public TElCustomCryptoProvider clone_2() 
	{
		
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
		
	}
	
	/**
	 * Copies a key owned by this provider; keys from another provider throw 88070. The copy is
	 * tracked in FKeys only when StoreKeys is on, the same rule createKey follows.
	 */
	@Override public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key) 
	{
		
		if (!ownsObject(key))
			throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material");
		TElCustomCryptoKey result = key.clone(null);
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try 
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}
		return result;
	}
	
	/**
	 * Copies an owned object under the same rules as cloneKey, tracking the copy in FObjects when
	 * StoreKeys is on.
	 */
	@Override public TElCustomCryptoObject cloneObject(TElCustomCryptoObject object) 
	{
		
		if (!ownsObject(object))
			throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material");
		TElCustomCryptoObject result = object.clone(null);
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try 
			{
				FObjects.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}
		return result;
	}
	
	/**
	 * isAlgorithmSupported ignores its second argument, so only constants that normalize to 29697
	 * or 29701 pass. The new key holds just its algorithm, and internalAcquireKey then adds the ID
	 * property that names the vault entry.
	 */
	@Override public TElCustomCryptoKey createKey(int algorithm, int keyBits, TElCPParameters parameters) 
	{
		
		int normalizedAlgorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		if (!isAlgorithmSupported(normalizedAlgorithm, keyBits))
			throw new EElKeyVaultCryptoProviderError(88081, "Unsupported algorithm (%d)", normalizedAlgorithm);
		TElKeyVaultCryptoKey result = new TElKeyVaultCryptoKey(this);
		result.FAlgorithm = normalizedAlgorithm;
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try 
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}
		return result;
	}
	
	/**
	 * For the OID form, support is checked through the OID overload of isAlgorithmSupported, and
	 * the stored algorithm comes from getAlgorithmByOID with its flag set to false.
	 */
	@Override public TElCustomCryptoKey createKey(byte[] algorithm, byte[] algorithmParams, TElCPParameters parameters) 
	{
		
		if (!isAlgorithmSupported(algorithm, algorithmParams, 0))
			throw new EElKeyVaultCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algorithm));
		TElKeyVaultCryptoKey result = new TElKeyVaultCryptoKey(this);
		result.FAlgorithm = SBConstants.getAlgorithmByOID(algorithm, false);
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try 
			{
				FKeys.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}
		return result;
	}
	
	/**
	 * Containers come only from openKeyContainer, so creating one here throws 88066.
	 */
	@Override public TElCustomCryptoKeyContainer createKeyContainer(boolean cspLocalMachineStorage, String name, TSBKeyContainerAccessMode creationOptions, TElCPParameters parameters) 
	{
		
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
		
	}
	
	/**
	 * Creates an empty object that internalAcquireObject then names. With StoreKeys on it stays in
	 * FObjects until releaseObject or deinit frees it.
	 */
	@Override public TElCustomCryptoObject createObject(TElCPParameters parameters) 
	{
		
		TElKeyVaultCryptoObject result = new TElKeyVaultCryptoObject(this);
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try 
			{
				FObjects.add_2(result);
			}
			finally
			{
				FLock.release();
			}
		}
		return result;
	}
	
	/**
	 * Unwrapping keys is not offered and always throws 88066.
	 */
	@Override public TElCustomCryptoKey decryptKey(byte[] protectionAlgorithm, int protectionParams, int protectionOptions, byte[] password, byte[] salt, TElCustomCryptoKey protectionKey, byte[] wrappedKey, byte[] ownerID, TElCPParameters additionalParameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
		
	}
	
	/**
	 * Keys cannot be deleted through the provider; only certificate objects can be deleted,
	 * through deleteObject.
	 */
	@Override public void deleteKey(TElCustomCryptoKey[] key) 
	{
		
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
		
	}
	
	@Override public void deleteKeyContainer(TElCustomCryptoKeyContainer[] keyContainer) 
	{
		
		throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
		
	}
	
	/**
	 * Deletes the vault certificate behind an owned object. The name is read before releaseObject
	 * frees the object, and the vault deletion comes after, so FLock is no longer held when
	 * FVaultLock is taken. An object from another provider is ignored without an error.
	 */
	@Override public void deleteObject(TElCustomCryptoObject[] object) 
	{
		
		if (ownsObject(object[0]))
		{
			String certName = ((TElKeyVaultCryptoObject)object[0]).getName();
			{
				TElCustomCryptoObject[] released = new TElCustomCryptoObject[]{object[0]};
				releaseObject(released);
				object[0] = released[0];
			}
			internalDeleteObject(certName);
		}
	}
	
	/**
	 * Checks ownership and support, then builds a context tagged 2 that records only the key and
	 * parameters. Nothing is sent to the vault until decryptFinal.
	 */
	@Override public TElCustomCryptoContext decryptInit(int algorithm, int keyBits, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!ownsObject(key))
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		if (!isOperationSupported(1, algorithm, 0, key, parameters))
			throw new EElKeyVaultCryptoProviderError(88066, "Unsupported operation");
		TElKeyVaultCryptoContext context = new TElKeyVaultCryptoContext(2, (TElKeyVaultCryptoKey)key, parameters);
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try 
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.release();
			}
		}
		return context;
	}
	
	/**
	 * Converts the OID to an algorithm constant and delegates to the integer overload, passing
	 * along a copy of progressFunc.
	 */
	@Override public TElCustomCryptoContext decryptInit(byte[] algorithm, byte[] algorithmParams, int keyBits, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		TSBProgressFunc progressFuncCopy = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(progressFuncCopy);
		return decryptInit(SBConstants.getAlgorithmByOID(algorithm, false), keyBits, key, parameters, progressFuncCopy, progressTag);
	}
	
	/**
	 * Stores input in the context without contacting the vault. An empty or null outData[0] makes
	 * the call a size query: outSize becomes 1 and the input is not stored, so data is collected
	 * only when a non-empty output buffer is passed. On a storing call outSize is 0, because no
	 * output exists before decryptFinal.
	 */
	@Override public void decryptUpdate(TElCustomCryptoContext context, byte[] inData, int inOffset, int inSize, byte[][] outData, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!(context instanceof TElKeyVaultCryptoContext))
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		if (context.getProvider() != this)
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		if (((outData[0] != null) ? outData[0].length : 0) == 0)
			outSize[0] = 1;
		else 
		{
			outSize[0] = 0;
			byte[] data = SBStrUtils.sbCopy(inData, inOffset, inSize);
			TElKeyVaultCryptoContext cryptoContext = (TElKeyVaultCryptoContext)context;
			// A context that already holds a final result is reset first, so an update after
			// decryptFinal starts a new operation instead of adding to the old input.
			if (cryptoContext.isFinished())
				cryptoContext.resetResult();
			cryptoContext.appendData(data);
		}
	}
	
	/**
	 * Sends the buffered data to the vault key named by the context, with the context's encryption
	 * algorithm, only while the context is not finished, and stores the answer in the context.
	 * Later calls on a finished context reuse the stored result and make no new vault request.
	 */
	@Override public void decryptFinal(TElCustomCryptoContext context, byte[][] outData, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!(context instanceof TElKeyVaultCryptoContext))
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		if (context.getProvider() != this)
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		TElKeyVaultCryptoContext cryptoContext = (TElKeyVaultCryptoContext)context;
		if (!cryptoContext.isFinished())
		{
			String vaultKey = cryptoContext.getKeyName();
			byte[] result = SBUtils.emptyArray();
			// The vault request runs while FVaultLock is held, so the Final methods of different
			// threads reach the vault one at a time, as do the internal lookups.
			FVaultLock.acquire();
			try 
			{
				TElKeyVaultKey key = FVault.getKeys().getByName(vaultKey);
				if (key == null)
					throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
				result = key.decrypt(((TElKeyVaultCryptoContext)context).getEncryptionAlgorithm(), ((TElKeyVaultCryptoContext)context).getData());
			}
			finally
			{
				FVaultLock.release();
			}
			cryptoContext.storeResult(result);
		}
		int totalSize = ((cryptoContext.getResult() != null) ? cryptoContext.getResult().length : 0);
		// An empty outData[0] only reports the needed size. Otherwise outSize[0] must hold the
		// buffer capacity on entry. For example, a 256-byte result with outSize[0] of 128 throws
		// 88080, while a capacity of 512 copies 256 bytes to outOffset and sets outSize[0] to 256.
		if (((outData[0] != null) ? outData[0].length : 0) == 0)
			outSize[0] = totalSize;
		else 
		{
			if (outSize[0] < totalSize)
				throw new EElKeyVaultCryptoProviderError(88080, "Buffer too small");
			outSize[0] = totalSize;
			SBBufferUtils.sbMove(cryptoContext.getResult(), 0, outData[0], outOffset, outSize[0]);
		}
	}
	
	/**
	 * Works like decryptInit but tags the context 1. The vault encrypt call waits until
	 * encryptFinal.
	 */
	@Override public TElCustomCryptoContext encryptInit(int algorithm, int keyBits, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!ownsObject(key))
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		if (!isOperationSupported(1, algorithm, 0, key, parameters))
			throw new EElKeyVaultCryptoProviderError(88066, "Unsupported operation");
		TElKeyVaultCryptoContext context = new TElKeyVaultCryptoContext(1, (TElKeyVaultCryptoKey)key, parameters);
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try 
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.release();
			}
		}
		return context;
	}
	
	/**
	 * Converts the OID to an algorithm constant and delegates, passing along a copy of
	 * progressFunc.
	 */
	@Override public TElCustomCryptoContext encryptInit(byte[] algorithm, byte[] algorithmParams, int keyBits, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		TSBProgressFunc progressFuncCopy = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(progressFuncCopy);
		return encryptInit(SBConstants.getAlgorithmByOID(algorithm, false), keyBits, key, parameters, progressFuncCopy, progressTag);
	}
	
	/**
	 * Follows the same buffering rules as decryptUpdate: an empty output buffer only sets outSize
	 * to 1, and a finished context is reset before new data is added.
	 */
	@Override public void encryptUpdate(TElCustomCryptoContext context, byte[] inData, int inOffset, int inSize, byte[][] outData, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!(context instanceof TElKeyVaultCryptoContext))
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		if (context.getProvider() != this)
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		if (((outData[0] != null) ? outData[0].length : 0) == 0)
			outSize[0] = 1;
		else 
		{
			outSize[0] = 0;
			byte[] data = SBStrUtils.sbCopy(inData, inOffset, inSize);
			TElKeyVaultCryptoContext cryptoContext = (TElKeyVaultCryptoContext)context;
			if (cryptoContext.isFinished())
				cryptoContext.resetResult();
			cryptoContext.appendData(data);
		}
	}
	
	/**
	 * Mirrors decryptFinal but calls key.encrypt. After the capacity check the number of bytes
	 * copied is totalSize, which is also the value written to outSize[0].
	 */
	@Override public void encryptFinal(TElCustomCryptoContext context, byte[][] outData, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!(context instanceof TElKeyVaultCryptoContext))
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		if (context.getProvider() != this)
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		TElKeyVaultCryptoContext cryptoContext = (TElKeyVaultCryptoContext)context;
		if (!cryptoContext.isFinished())
		{
			String vaultKey = cryptoContext.getKeyName();
			byte[] result = SBUtils.emptyArray();
			FVaultLock.acquire();
			try 
			{
				TElKeyVaultKey key = FVault.getKeys().getByName(vaultKey);
				if (key == null)
					throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
				result = key.encrypt(((TElKeyVaultCryptoContext)context).getEncryptionAlgorithm(), ((TElKeyVaultCryptoContext)context).getData());
			}
			finally
			{
				FVaultLock.release();
			}
			cryptoContext.storeResult(result);
		}
		int totalSize = ((cryptoContext.getResult() != null) ? cryptoContext.getResult().length : 0);
		if (((outData[0] != null) ? outData[0].length : 0) == 0)
			outSize[0] = totalSize;
		else 
		{
			if (outSize[0] < totalSize)
				throw new EElKeyVaultCryptoProviderError(88080, "Buffer too small");
			outSize[0] = totalSize;
			SBBufferUtils.sbMove(cryptoContext.getResult(), 0, outData[0], outOffset, totalSize);
		}
	}
	
	/**
	 * Uses the manager set on this provider, or the default manager when none is set. The
	 * algorithm class and property queries use it for anything this provider does not answer
	 * itself.
	 */
	final TElCustomCryptoProviderManager findCryptoProviderManager() 
	{
		
		return (FCryptoProviderManager == null) ? (SBCryptoProvManager.defaultCryptoProviderManager()) : (FCryptoProviderManager);
	}
	
	/**
	 * Returns 3 for algorithms this provider supports and asks the manager about any others.
	 */
	@Override public int getAlgorithmClass(byte[] algorithm, byte[] algorithmParams) 
	{
		
		return (!isAlgorithmSupported(algorithm, algorithmParams, 0)) ? (findCryptoProviderManager().getAlgorithmClass(algorithm, algorithmParams)) : (3);
	}
	
	@Override public int getAlgorithmClass(int algorithm) 
	{
		
		return (!isAlgorithmSupported(algorithm, 0)) ? (findCryptoProviderManager().getAlgorithmClass(algorithm)) : (3);
	}
	
	/**
	 * Algorithm properties always come from the manager, including those for the two supported
	 * algorithms.
	 */
	@Override public byte[] getAlgorithmProperty(byte[] algorithm, byte[] algorithmParams, int forEncryption, byte[] propID) 
	{
		
		return findCryptoProviderManager().getAlgorithmProperty(algorithm, algorithmParams, forEncryption, propID);
	}
	
	@Override public byte[] getAlgorithmProperty(int algorithm, int keyBits, byte[] propID) 
	{
		
		return findCryptoProviderManager().getAlgorithmProperty(algorithm, keyBits, propID);
	}
	
	@Override public TElCustomCryptoProvider getDefaultInstance() 
	{
		
		return SBCryptoProvKeyVault.keyVaultCryptoProvider();
	}
	
	/**
	 * Reads provider settings back from the vault. For the host, environment ordinals 0 to 3 map
	 * to the four host names parseHost accepts, and any other ordinal gives an empty array.
	 * Transport settings are UTF-8 encoded, while the other strings go through bytesOfString. An
	 * unknown property ID throws 88082.
	 */
	@Override public byte[] getProviderProp(byte[] propID, byte[] data) 
	{
		
		byte[] result = new byte[0];
		if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_HOST))
		{
			switch (FVault.getEnvironment().fpcOrdinal())
			{
				case 0: 
				result = SBUtils.bytesOfString("vault.azure.net");
				break;
				case 1: 
				result = SBUtils.bytesOfString("vault.azure.cn");
				break;
				case 2: 
				result = SBUtils.bytesOfString("vault.usgovcloudapi.net");
				break;
				case 3: 
				result = SBUtils.bytesOfString("vault.microsoftazure.de");
				break;
				default: 
				break;
			}
			
			
		}
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_VAULT_NAME))
			result = SBUtils.bytesOfString(FVault.getVaultName());
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_VAULT_CLIENTID))
			result = SBUtils.bytesOfString(FVault.getClientID());
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_VAULT_CLIENTSECRET))
			result = SBUtils.bytesOfString(FVault.getClientSecret());
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_TRANSPORT_SETTINGS))
			result = SBStrUtils.strToUTF8(FVault.getTransportSettings());
		else 
			throw new EElKeyVaultCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propID));
		
		return result;
		
	}
	
	/**
	 * This provider does not hash; each of the four hash methods throws 88067.
	 */
	@Override public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
		
	}
	
	@Override public TElCustomCryptoContext hashInit(byte[] algorithm, byte[] algorithmParams, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
		
	}
	
	@Override public void hashUpdate(TElCustomCryptoContext context, byte[] data, int offset, int size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
		
	}
	
	@Override public byte[]  hashFinal(TElCustomCryptoContext context, TElCPParameters additionalParameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
		
	}
	
	/**
	 * Resolves the OID with getAlgorithmByOID's flag set to true and reuses the integer check.
	 * algorithmParams is not consulted.
	 */
	@Override public boolean isAlgorithmSupported(byte[] algorithm, byte[] algorithmParams, int algorithmUsage) 
	{
		
		return isAlgorithmSupported(SBConstants.getAlgorithmByOID(algorithm, true), algorithmUsage);
	}
	
	/**
	 * Accepts only the constants that normalize to 29697 or 29701 and ignores algorithmUsage.
	 * These are the two algorithms that internalImport and internalAcquireKey handle.
	 */
	@Override public boolean isAlgorithmSupported(int algorithm, int algorithmUsage) 
	{
		
		int normalizedAlgorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		return ((normalizedAlgorithm == 29697) || (normalizedAlgorithm == 29701));
	}
	
	/**
	 * Encryption and decryption are allowed only for algorithm 29697 with a key of that same
	 * algorithm. The scheme parameter may be absent, PKCS1 or OAEP. With OAEP, the hash parameter
	 * may be absent, SHA-1 or SHA-256. Anything else returns false.
	 */
	final boolean isEncryptDecryptSupported(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters) 
	{
		
		boolean result = false;
		if (algorithm == 29697)
		{
			if (((TElKeyVaultCryptoKey)key).getAlgorithm() == algorithm)
			{
				byte[] cryptoScheme = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME));
				if ((((cryptoScheme != null) ? cryptoScheme.length : 0) == 0) || SBBufferUtils.compareContent(cryptoScheme, SBCryptoProv.SB_ALGSCHEME_PKCS1) || SBBufferUtils.compareContent(cryptoScheme, SBCryptoProv.SB_ALGSCHEME_OAEP))
				{
					if (SBBufferUtils.compareContent(cryptoScheme, SBCryptoProv.SB_ALGSCHEME_OAEP))
					{
						byte[] hashAlgorithm = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
						if ((((hashAlgorithm != null) ? hashAlgorithm.length : 0) == 0) || SBBufferUtils.compareContent(hashAlgorithm, SBConstants.SB_OID_SHA1) || SBBufferUtils.compareContent(hashAlgorithm, SBConstants.SB_OID_SHA256))
							result = true;
					}
					else 
						result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Resolves the OID with getAlgorithmByOID's flag set to true and defers to the integer
	 * overload. algorithmParams is not consulted.
	 */
	@Override public boolean isOperationSupported(int operation, byte[] algorithm, byte[] algorithmParams, int algorithmUsage, TElCustomCryptoKey key, TElCPParameters additionalParameters) 
	{
		
		int normalizedAlgorithm = SBConstants.getAlgorithmByOID(algorithm, true);
		return isOperationSupported(operation, normalizedAlgorithm, algorithmUsage, key, additionalParameters);
	}
	
	/**
	 * Only keys of the TElKeyVaultCryptoKey class qualify. Operation codes 1 and 2 go to the
	 * encrypt/decrypt check and codes 4 and 6 to the sign/verify check; signInit and verifyInit
	 * pass 4 and 6. Codes 11 and 12 are always allowed, and every other code is refused.
	 */
	@Override public boolean isOperationSupported(int operation, int algorithm, int algorithmUsage, TElCustomCryptoKey key, TElCPParameters additionalParameters) 
	{
		
		boolean result = false;
		if ((key instanceof TElKeyVaultCryptoKey))
		{
			switch (operation)
			{
				case 1: 
				case 2: 
				result = isEncryptDecryptSupported(algorithm, key, additionalParameters);
				break;
				case 4: 
				case 6: 
				result = isSignVerifySupported(algorithm, key, additionalParameters);
				break;
				case 11: 
				case 12: 
				result = true;
				break;
				default: 
				break;
			}
			
		}
		return result;
	}
	
	/**
	 * Sign and verify need a matching key and algorithm, and the hash parameter must be present
	 * and resolve to 28932, 28933 or 28934. A missing or empty hash parameter returns false before
	 * any scheme is checked.
	 */
	final boolean isSignVerifySupported(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters) 
	{
		
		boolean result = false;
		TElKeyVaultCryptoKey vaultKey = (TElKeyVaultCryptoKey)key;
		int keyAlg = vaultKey.getAlgorithm();
		// A key of 29697 requires algorithm 29697. For a key of 29701, the check 29701 - 29697 ==
		// 4 holds, so algorithm must be 29702. A key algorithm below 29697 fails at once.
		if ((keyAlg >= 29697) && ((((keyAlg == 29697) ? ((algorithm == 29697)) : (((keyAlg - 29697) == 4) && (algorithm == 29702))))))
		{
			byte[] hashAlgorithm                                     = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
			if ((((hashAlgorithm != null) ? hashAlgorithm.length : 0) != 0))
			{
				int hashAlg = SBConstants.getHashAlgorithmByOID(hashAlgorithm);
				if ((((hashAlg == 28932) || (hashAlg == 28933)) || (hashAlg == 28934)))
				{
					switch (algorithm)
					{
						// For 29697, a missing scheme or PKCS1 needs no further check. With PSS,
						// the MGF parameter, if present, must resolve to 516, 517 or 518. Any
						// other scheme returns false.
						case 29697: 
						byte[] scheme                                                 = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME));
						if ((((scheme != null) ? scheme.length : 0) == 0) || SBBufferUtils.compareContent(scheme, SBCryptoProv.SB_ALGSCHEME_PKCS1))
						{
						}
						else if (SBBufferUtils.compareContent(scheme, SBCryptoProv.SB_ALGSCHEME_PSS))
						{
							byte[] mgfAlgorithm                                          = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM));
							if ((((mgfAlgorithm != null) ? mgfAlgorithm.length : 0) != 0))
							{
								int mgfAlg = SBConstants.getAlgorithmByOID(mgfAlgorithm, false);
								if (!(((mgfAlg == 516) || (mgfAlg == 517)) || (mgfAlg == 518)))
									return result;
							}
						}
						else 
							return result;
						break;
						case 29701: 
						{
							String curve               = vaultKey.getCurve();
							if ((SBStrUtils.stringEqualsIgnoreCase(curve, "P-256") || SBStrUtils.stringEqualsIgnoreCase(curve, "P-256K")) && (hashAlg != 28932))
								return result;
							if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-384") && (hashAlg != 28933))
								return result;
							if (SBStrUtils.stringEqualsIgnoreCase(curve, "P-521") && (hashAlg != 28934))
								return result;
						}
						break;
					}
					
					// Reached only when no early return above has rejected the request.
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reports a single unnamed container, and the empty name added here is the only name
	 * openKeyContainer accepts. The total is 1 even when containerNames is null.
	 */
	@Override public int listKeyContainers(TElStringList containerNames, TElCPParameters parameters) 
	{
		
		if (containerNames != null)
			containerNames.add("");
		return 1;
	}
	
	/**
	 * Paged form: the single container is reported only for offset 0 and a count above 0, so a
	 * count of -1 yields 0 here.
	 */
	@Override public int listKeyContainers(TElStringList containerNames, int offset, int count, TElCPParameters parameters) 
	{
		
		int result = 0;
		if ((offset == 0) && (count > 0))
		{
			result = 1;
			if (containerNames != null)
				containerNames.add("");
		}
		return result;
	}
	
	/**
	 * Opens the single unnamed container. A non-empty name throws 88114, and only access modes
	 * with ordinal 0 or 2 are allowed. While FLock is held, the vault is opened if no container is
	 * open yet, with FVaultLock taken inside FLock.
	 */
	@Override public TElCustomCryptoKeyContainer openKeyContainer(String containerName, TSBKeyContainerAccessMode accessMode, boolean cspLocalMachineStorage, TElCPParameters parameters) 
	{
		
		TElCustomCryptoKeyContainer result = null;
		if (!SBStrUtils.stringIsEmpty(containerName))
			throw new EElKeyVaultCryptoProviderError(88114, "Key container not found");
		if (!((accessMode.fpcOrdinal() == 0) || (accessMode.fpcOrdinal() == 2)))
			throw new EElKeyVaultCryptoProviderError(88115, "Unsupported key container access mode");
		FLock.acquire();
		try 
		{
			if (FContainers.getCount() == 0)
			{
				FVaultLock.acquire();
				try 
				{
					FVault.open();
				}
				finally
				{
					FVaultLock.release();
				}
			}
			result = new TElKeyVaultCryptoKeyContainer(this);
			try 
			{
				((TElKeyVaultCryptoKeyContainer)result).open(containerName, accessMode, cspLocalMachineStorage, parameters);
			}
			catch (java.lang.Exception e)
			{
				Object[] o = new Object[1];
				o[0] = result;
				SBUtils.freeAndNil(o);
				result = (TElCustomCryptoKeyContainer)o[0];
				throw e;
			}
			
			// Containers are tracked whatever StoreKeys says, because the vault stays open exactly
			// as long as this list is non-empty.
			FContainers.add_2(result);
		}
		finally
		{
			FLock.release();
		}
		return result;
	}
	
	/**
	 * Maps a host string to a vault environment and returns true on a match, comparing without
	 * regard to case. An empty string selects vaultCloud, so a bare name ending in a dot also gets
	 * the default environment. An unknown string returns false and leaves the environment
	 * unchanged.
	 */
	final public static boolean $parseHost$237$setEnvironment(CryptoProvKeyVaultVars35 nestedVars, String s) 
	{
		
		boolean result = false;
		if (SBStrUtils.stringIsEmpty(s) || SBStrUtils.stringEqualsIgnoreCase(s, "vault.azure.net"))
			nestedVars.$self.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultCloud);
		else if (SBStrUtils.stringEqualsIgnoreCase(s, "vault.azure.cn"))
			nestedVars.$self.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultChinaCloud);
		else if (SBStrUtils.stringEqualsIgnoreCase(s, "vault.usgovcloudapi.net"))
			nestedVars.$self.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultUSGoverment);
		else if (SBStrUtils.stringEqualsIgnoreCase(s, "vault.microsoftazure.de"))
			nestedVars.$self.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultGermanCloud);
		else 
			return result;
		
		result = true;
		return result;
	}
	
	/**
	 * Parses a host URL into vault settings. The scheme, if given, must be https or vault. A host
	 * that is itself a known environment host only selects that environment. Otherwise the host
	 * splits at its first dot into a vault name and an environment host, or is taken whole as the
	 * vault name with vaultCloud when it has no dot.
	 */
	final void parseHost(String host) 
	{
		
		CryptoProvKeyVaultVars35 nestedVars = new CryptoProvKeyVaultVars35();
		nestedVars.$self = this;
		String scheme                                      = SBStrUtils.EmptyString;
		String userInfo                                      = SBStrUtils.EmptyString;
		String password                                      = SBStrUtils.EmptyString;
		String hostName                                      = SBStrUtils.EmptyString;
		String path                                      = SBStrUtils.EmptyString;
		String query                                      = SBStrUtils.EmptyString;
		String fragment                                      = SBStrUtils.EmptyString;
		String vaultName                                      = SBStrUtils.EmptyString;
		try 
		{
			String[] schemeRef = new String[1];
			schemeRef[0] = scheme;
			String[] userInfoRef = new String[1];
			userInfoRef[0] = userInfo;
			String[] passwordRef = new String[1];
			passwordRef[0] = password;
			String[] hostNameRef = new String[1];
			hostNameRef[0] = hostName;
			short[] portRef = new short[1];
			portRef[0] = 0;
			// parseURL returns the port in a signed short, so it is masked to 0..65535. Without
			// the mask, a port above 32767 would read as negative.
			int port = portRef[0] & 0xffff;
			String[] pathRef = new String[1];
			pathRef[0] = path;
			String[] queryRef = new String[1];
			queryRef[0] = query;
			String[] fragmentRef = new String[1];
			fragmentRef[0] = fragment;
			SBStrUtils.parseURL(host, false, schemeRef, userInfoRef, passwordRef, hostNameRef, portRef, pathRef, queryRef, fragmentRef, "https");
			scheme = schemeRef[0];
			userInfo = userInfoRef[0];
			password = passwordRef[0];
			hostName = hostNameRef[0];
			port = portRef[0] & 0xffff;
			path = pathRef[0];
			query = queryRef[0];
			fragment = fragmentRef[0];
			if (!SBStrUtils.stringIsEmpty(scheme) && !SBStrUtils.stringEqualsIgnoreCase(scheme, "https") && !SBStrUtils.stringEqualsIgnoreCase(scheme, "vault"))
				throw new EElKeyVaultCryptoProviderError(88077, "Invalid protocol specified (%s)", scheme);
			// When the whole host is an environment name there is no vault name, so any
			// credentials in the URL are rejected with 88077 instead of being applied.
			if (!$parseHost$237$setEnvironment(nestedVars, hostName))
			{
				// the host is "<vault name>.<environment host>" or a bare vault name
				int dotPos = SBStrUtils.stringIndexOf(hostName, '.');
				// For a host such as myvault followed by a dot and a known environment host, the
				// part before the first dot becomes the vault name. The remainder must be a known
				// environment host, or 88077 is thrown.
				if (dotPos >= 1)
				{
					vaultName = SBStrUtils.stringSubstring(hostName, 1, dotPos - 1);
					String s = SBStrUtils.stringSubstring(hostName, dotPos + 1);
					if (!$parseHost$237$setEnvironment(nestedVars, s))
						throw new EElKeyVaultCryptoProviderError(88077, "Invalid host name specified (%s)", hostName);
					nestedVars.$self.FVault.setVaultName(vaultName);
					String[] environmentHostRef = new String[1];
					environmentHostRef[0] = s;
					SBUtils.releaseString(environmentHostRef);
					s = environmentHostRef[0];
				}
				else 
				{
					nestedVars.$self.FVault.setVaultName(hostName);
					nestedVars.$self.FVault.setEnvironment(TSBKeyVaultEnvironment.vaultCloud);
				}
				// Port and credentials are checked only in this branch, and a port other than 0 or
				// 443 throws 88077.
				if (!((port == 0) || (port == 443)))
					throw new EElKeyVaultCryptoProviderError(88077, "Invalid port number specified (%d)", port);
				// Credentials are applied only when user info or password is non-empty, so a URL
				// without them keeps any client ID and secret set earlier.
				if (!(SBStrUtils.stringIsEmpty(userInfo) && SBStrUtils.stringIsEmpty(password)))
				{
					nestedVars.$self.FVault.setClientID(userInfo);
					nestedVars.$self.FVault.setClientSecret(password);
				}
			}
			else 
				if (!(SBStrUtils.stringIsEmpty(userInfo) && SBStrUtils.stringIsEmpty(password)))
					throw new EElKeyVaultCryptoProviderError(88077, "No Key Vault name specified");
		}
		finally
		{
			// Every parsed part is released in the finally, whether parsing completes or throws
			// partway.
			String[] releasedScheme = new String[1];
			releasedScheme[0] = scheme;
			SBUtils.releaseString(releasedScheme);
			scheme = releasedScheme[0];
			String[] releasedUserInfo = new String[1];
			releasedUserInfo[0] = userInfo;
			SBUtils.releaseString(releasedUserInfo);
			userInfo = releasedUserInfo[0];
			String[] releasedPassword = new String[1];
			releasedPassword[0] = password;
			SBUtils.releaseString(releasedPassword);
			password = releasedPassword[0];
			String[] releasedHostName = new String[1];
			releasedHostName[0] = hostName;
			SBUtils.releaseString(releasedHostName);
			hostName = releasedHostName[0];
			String[] releasedPath = new String[1];
			releasedPath[0] = path;
			SBUtils.releaseString(releasedPath);
			path = releasedPath[0];
			String[] releasedQuery = new String[1];
			releasedQuery[0] = query;
			SBUtils.releaseString(releasedQuery);
			query = releasedQuery[0];
			String[] releasedFragment = new String[1];
			releasedFragment[0] = fragment;
			SBUtils.releaseString(releasedFragment);
			fragment = releasedFragment[0];
			String[] releasedVaultName = new String[1];
			releasedVaultName[0] = vaultName;
			SBUtils.releaseString(releasedVaultName);
			vaultName = releasedVaultName[0];
		}
		
	}
	
	/**
	 * Random generation and seeding are not offered; each of the four random methods throws 88067.
	 */
	@Override public void randomInit(byte[] seed, int offset, int size, TElCPParameters parameters) 
	{
		
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
		
	}
	
	@Override public void randomSeed(byte[] seedData, int offset, int size) 
	{
		
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
		
	}
	
	@Override public void randomGenerate(byte[][] outData, int offset, int size) 
	{
		
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
		
	}
	
	@Override public int randomGenerate(int max) 
	{
		
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
		
	}
	
	/**
	 * Frees a context created by this provider and updates the caller's reference. A context of
	 * another class or provider throws 88074. The context is removed from FContexts before it is
	 * freed, so clearContexts in deinit never frees it a second time.
	 */
	@Override public void releaseCryptoContext(TElCustomCryptoContext[] context) 
	{
		
		if (!((context[0] instanceof TElKeyVaultCryptoContext) && (context[0].getCryptoProvider() == this)))
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		FLock.acquire();
		try 
		{
			FContexts.remove(context[0]);
			Object[] o = new Object[1];
			o[0] = context[0];
			SBUtils.freeAndNil(o);
			context[0] = (TElCustomCryptoContext)o[0];
		}
		finally
		{
			FLock.release();
		}
	}
	
	/**
	 * Removes an owned key from FKeys, frees it, and writes back the value freeAndNil leaves in
	 * key[0]. Keys from other providers are ignored without an error.
	 */
	@Override public void releaseKey(TElCustomCryptoKey[] key) 
	{
		
		if (ownsObject(key[0]))
		{
			FLock.acquire();
			try 
			{
				FKeys.remove(key[0]);
				Object[] o = new Object[1];
				o[0] = key[0];
				SBUtils.freeAndNil(o);
				key[0] = (TElCustomCryptoKey)o[0];
			}
			finally
			{
				FLock.release();
			}
		}
	}
	
	/**
	 * Closes and frees an owned container, swallowing any close error so the container is still
	 * removed and freed. When it was the last entry in FContainers the vault is closed, mirroring
	 * the open in openKeyContainer. FVaultLock is taken inside FLock, the same order used there.
	 */
	@Override public void releaseKeyContainer(TElCustomCryptoKeyContainer[] keyContainer) 
	{
		
		if (ownsObject(keyContainer[0]))
		{
			FLock.acquire();
			try 
			{
				FContainers.remove(keyContainer[0]);
				try 
				{
					((TElKeyVaultCryptoKeyContainer)keyContainer[0]).close(null);
				}
				catch (Throwable ex)
				{
				}
				
				Object[] o = new Object[1];
				o[0] = keyContainer[0];
				SBUtils.freeAndNil(o);
				keyContainer[0] = (TElCustomCryptoKeyContainer)o[0];
				if (FContainers.getCount() == 0)
				{
					FVaultLock.acquire();
					try 
					{
						FVault.close();
					}
					finally
					{
						FVaultLock.release();
					}
				}
			}
			finally
			{
				FLock.release();
			}
		}
	}
	
	/**
	 * Follows the same pattern as releaseKey, for objects tracked in FObjects.
	 */
	@Override public void releaseObject(TElCustomCryptoObject[] object) 
	{
		
		if (ownsObject(object[0]))
		{
			FLock.acquire();
			try 
			{
				FObjects.remove(object[0]);
				Object[] o = new Object[1];
				o[0] = object[0];
				SBUtils.freeAndNil(o);
				object[0] = (TElCustomCryptoObject)o[0];
			}
			finally
			{
				FLock.release();
			}
		}
	}
	
	/**
	 * Writes provider settings into the vault configuration. The host property goes through
	 * parseHost, which may set environment, vault name and credentials together, and the host
	 * string is released afterwards. Transport settings are decoded as UTF-8 and the other strings
	 * with stringOfBytes. An unknown property throws 88082. None of these setters takes
	 * FVaultLock.
	 */
	@Override public void setProviderProp(byte[] propID, byte[] data) 
	{
		
		if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_HOST))
		{
			String[] hostRef = new String[1];
			hostRef[0] = SBUtils.stringOfBytes(data);
			parseHost(hostRef[0]);
			SBUtils.releaseString(hostRef);
		}
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_VAULT_NAME))
			FVault.setVaultName(SBUtils.stringOfBytes(data));
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_VAULT_CLIENTID))
			FVault.setClientID(SBUtils.stringOfBytes(data));
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_VAULT_CLIENTSECRET))
			FVault.setClientSecret(SBUtils.stringOfBytes(data));
		else if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_PROVPROP_TRANSPORT_SETTINGS))
			FVault.setTransportSettings(SBStrUtils.utf8ToStr(data));
		else 
			throw new EElKeyVaultCryptoProviderError(88082, "Unsupported property (%s)", SBBufferUtils.binaryToString(propID));
		
	}
	
	/**
	 * Signing requires preHashed to be true, so a request for unhashed input throws 88066 even
	 * with a supported key and algorithm. The context is tagged 4, and the vault sign call waits
	 * until signFinal.
	 */
	@Override public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean preHashed, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!ownsObject(key))
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		if (!(preHashed && isOperationSupported(4, algorithm, 0, key, parameters)))
			throw new EElKeyVaultCryptoProviderError(88066, "Unsupported operation");
		TElKeyVaultCryptoContext context = new TElKeyVaultCryptoContext(4, (TElKeyVaultCryptoKey)key, parameters);
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try 
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.release();
			}
		}
		return context;
	}
	
	@Override public TElCustomCryptoContext signInit(byte[] algorithm, byte[] algorithmParams, TElCustomCryptoKey key, boolean preHashed, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		TSBProgressFunc progressFuncCopy = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(progressFuncCopy);
		return signInit(SBConstants.getAlgorithmByOID(algorithm, false), key, preHashed, parameters, progressFuncCopy, progressTag);
	}
	
	/**
	 * Follows the same buffering and reset rules as decryptUpdate.
	 */
	@Override public void signUpdate(TElCustomCryptoContext context, byte[] inData, int inOffset, int inSize, byte[][] outData, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!(context instanceof TElKeyVaultCryptoContext))
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		if (context.getProvider() != this)
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		if (((outData[0] != null) ? outData[0].length : 0) == 0)
			outSize[0] = 1;
		else 
		{
			outSize[0] = 0;
			byte[] data = SBStrUtils.sbCopy(inData, inOffset, inSize);
			TElKeyVaultCryptoContext cryptoContext = (TElKeyVaultCryptoContext)context;
			if (cryptoContext.isFinished())
				cryptoContext.resetResult();
			cryptoContext.appendData(data);
		}
	}
	
	/**
	 * Mirrors decryptFinal but calls key.sign with the context's signature algorithm. The
	 * signature is stored in the context and copied out under the same size rules.
	 */
	@Override public void signFinal(TElCustomCryptoContext context, byte[][] outData, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!(context instanceof TElKeyVaultCryptoContext))
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		if (context.getProvider() != this)
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		TElKeyVaultCryptoContext cryptoContext = (TElKeyVaultCryptoContext)context;
		if (!cryptoContext.isFinished())
		{
			String vaultKey = cryptoContext.getKeyName();
			byte[] result = SBUtils.emptyArray();
			FVaultLock.acquire();
			try 
			{
				TElKeyVaultKey key = FVault.getKeys().getByName(vaultKey);
				if (key == null)
					throw new EElKeyVaultCryptoProviderError(88117, "No key with the provided handle found");
				result = key.sign(((TElKeyVaultCryptoContext)context).getSignatureAlgorithm(), ((TElKeyVaultCryptoContext)context).getData());
			}
			finally
			{
				FVaultLock.release();
			}
			cryptoContext.storeResult(result);
		}
		int totalSize = ((cryptoContext.getResult() != null) ? cryptoContext.getResult().length : 0);
		if (((outData[0] != null) ? outData[0].length : 0) == 0)
			outSize[0] = totalSize;
		else 
		{
			if (outSize[0] < totalSize)
				throw new EElKeyVaultCryptoProviderError(88080, "Buffer too small");
			outSize[0] = totalSize;
			SBBufferUtils.sbMove(cryptoContext.getResult(), 0, outData[0], outOffset, outSize[0]);
		}
	}
	
	/**
	 * Checks ownership and support for operation 6, rejects an empty signature array with 88150,
	 * and copies size bytes from offset. verifyFinal later sends that copy to the vault together
	 * with the buffered data.
	 */
	@Override public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte[] signature, int offset, int size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!ownsObject(key))
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		if (!isOperationSupported(6, algorithm, 0, key, parameters))
			throw new EElKeyVaultCryptoProviderError(88066, "Unsupported operation");
		if (((signature != null) ? signature.length : 0) == 0)
			throw new EElKeyVaultCryptoProviderError(88150, "Bad parameter");
		byte[] signatureCopy = SBStrUtils.sbCopy(signature, offset, size);
		TElKeyVaultCryptoContext context = new TElKeyVaultCryptoContext(6, (TElKeyVaultCryptoKey)key, parameters);
		// the signature to verify is kept as the context result
		context.storeResult(signatureCopy);
		if (FOptions.getStoreKeys())
		{
			FLock.acquire();
			try 
			{
				FContexts.add_2(context);
			}
			finally
			{
				FLock.release();
			}
		}
		return context;
	}
	
	@Override public TElCustomCryptoContext verifyInit(byte[] algorithm, byte[] algorithmParams, TElCustomCryptoKey key, byte[] signature, int offset, int size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		TSBProgressFunc progressFuncCopy = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(progressFuncCopy);
		return verifyInit(SBConstants.getAlgorithmByOID(algorithm, false), key, signature, offset, size, parameters, progressFuncCopy, progressTag);
	}
	
	/**
	 * Unlike the other update methods, this one never calls resetResult. The result slot holds the
	 * signature from verifyInit, and clearing it would lose that signature. The empty-buffer
	 * size-query rule still applies.
	 */
	@Override public void verifyUpdate(TElCustomCryptoContext context, byte[] inData, int inOffset, int inSize, byte[][] outData, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!(context instanceof TElKeyVaultCryptoContext))
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		if (context.getProvider() != this)
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		if (((outData[0] != null) ? outData[0].length : 0) == 0)
			outSize[0] = 1;
		else 
		{
			outSize[0] = 0;
			byte[] data = SBStrUtils.sbCopy(inData, inOffset, inSize);
			((TElKeyVaultCryptoContext)context).appendData(data);
		}
	}
	
	/**
	 * Sends the buffered data and stored signature to the vault and returns a code: 0 when verify
	 * returns true, 1 when it returns false, 2 when the key name is not found, and 3 when an
	 * EElKeyVaultServerError is caught. The signature and size arguments are not used.
	 */
	@Override public int verifyFinal(TElCustomCryptoContext context, byte[][] signature, int offset, int[] size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressTag) 
	{
		
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (!(context instanceof TElKeyVaultCryptoContext))
			throw new EElKeyVaultCryptoProviderError(88074, "Invalid context");
		if (context.getProvider() != this)
			throw new EElKeyVaultCryptoProviderError(88075, "Invalid cryptographic provider");
		int result = 0;
		String vaultKey                               = ((TElKeyVaultCryptoContext)context).getKeyName();
		FVaultLock.acquire();
		try 
		{
			TElKeyVaultKey key = FVault.getKeys().getByName(vaultKey);
			if (key != null)
			{
				byte[] signatureValue = ((TElKeyVaultCryptoContext)context).getResult();
				// 3 is set before the call, so a caught EElKeyVaultServerError leaves it as the
				// result. Other exceptions propagate after the finally releases the lock.
				result = 3;
				try 
				{
					result = !key.verify(((TElKeyVaultCryptoContext)context).getSignatureAlgorithm(), ((TElKeyVaultCryptoContext)context).getData(), signatureValue) ? 1 : 0;
				}
				catch (EElKeyVaultServerError e)
				{
				}
				
			}
			else 
				result = 2;
			return result;
		}
		finally
		{
			FVaultLock.release();
		}
	}
	
	public static void  fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Procedure wrapper bound to a factory method that takes no options. invoke calls the method
	 * and casts the result to this provider class.
	 */
	private static final class CreateNoArgsProc extends FpcBaseProcVarType
	{
		public CreateNoArgsProc()
		{
		}
		
		public CreateNoArgsProc(Object data, String methodName, Class[] argsList)
		{
			super(data, methodName, argsList);
		}
		
		public CreateNoArgsProc(TMethod method)
		{
			super(method);
		}
		
		public final TElKeyVaultCryptoProvider  invoke() 
		{
			return (TElKeyVaultCryptoProvider) invokeObjectFunc(new Object[0]);
		}
		
	}
	
	/**
	 * Procedure wrapper bound to a factory method that takes options. invoke passes the options
	 * through and casts the result.
	 */
	private static final class CreateWithOptionsProc extends FpcBaseProcVarType
	{
		public CreateWithOptionsProc()
		{
		}
		
		public CreateWithOptionsProc(Object data, String methodName, Class[] argsList)
		{
			super(data, methodName, argsList);
		}
		
		public CreateWithOptionsProc(TMethod method)
		{
			super(method);
		}
		
		public final TElKeyVaultCryptoProvider  invoke(TElCustomCryptoProviderOptions options) 
		{
			return (TElKeyVaultCryptoProvider) invokeObjectFunc(new Object[]{options});
		}
		
	}
	
	/**
	 * FLock guards the four tracking lists FContainers, FContexts, FKeys and FObjects.
	 */
	TElCriticalSection FLock;
	ArrayList FContainers;
	ArrayList FContexts;
	ArrayList FKeys;
	ArrayList FObjects;
	/**
	 * FVaultLock is held around vault lookups and remote operations, and around opening and
	 * closing FVault.
	 */
	TElCriticalSection FVaultLock;
	/**
	 * HTTPS client that init hands to FVault. deinit detaches it from the vault before freeing it.
	 */
	TElHTTPSClient FTransport;
	TElKeyVault FVault;

	/**
	 * Only passes options to the base class; every field is created in init.
	 */
	public TElKeyVaultCryptoProvider(TElCustomCryptoProviderOptions options) 
	{
		super(options);

	}

	/**
	 * Returns the vault itself, so calls made on it do not go through FVaultLock.
	 */
	public TElKeyVault getVault()
	{
		return FVault;
	}

	public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> classType)
	{
		TElCustomCryptoProvider.doSetAsDefault(classType, TElKeyVaultCryptoProvider.class);
	}

	public static void  setAsDefault(Class<? extends TElCustomCryptoProvider>  classType)
	{
		TElCustomCryptoProvider.setAsDefault(classType);
	}

	public TElHTTPSClient getTransport()
	{
		return FTransport;
	}

	/**
	 * Creates both locks, the four tracking lists, the transport and the vault. It then switches
	 * on auto-open and gives the vault the transport.
	 */
	@Override
	public void init() 
	{
		super.init();
		FLock = new TElCriticalSection();
		FContainers = new ArrayList();
		FContexts = new ArrayList();
		FKeys = new ArrayList();
		FObjects = new ArrayList();
		FVaultLock = new TElCriticalSection();
		FTransport = new TElHTTPSClient();
		FVault = new TElKeyVault();
		FVault.setAutoOpen(true);
		FVault.setHttpClient(FTransport);
	}

	/**
	 * Tears down in two phases. First, while FLock is held, every tracked context, object, key and
	 * container is freed along with the lists, and then FLock itself is freed. Second, while
	 * FVaultLock is held, the vault is closed, detached from the transport and freed with it, and
	 * then FVaultLock is freed.
	 */
	@Override
	public void deinit() 
	{
		{
			FLock.acquire();
			try
			{
				clearContexts();
				clearObjects();
				clearKeys();
				clearContainers();
				{
					Object[] holder = new Object[]{FContexts};
					SBUtils.freeAndNil(holder);
					FContexts = (ArrayList)holder[0];

				}
				{
					Object[] holder = new Object[]{FObjects};
					SBUtils.freeAndNil(holder);
					FObjects = (ArrayList)holder[0];

				}
				{
					Object[] holder = new Object[]{FKeys};
					SBUtils.freeAndNil(holder);
					FKeys = (ArrayList)holder[0];

				}
				{
					Object[] holder = new Object[]{FContainers};
					SBUtils.freeAndNil(holder);
					FContainers = (ArrayList)holder[0];

				}
			}
			finally
			{
				FLock.release();
			}
		}
		{
			Object[] holder = new Object[]{FLock};
			SBUtils.freeAndNil(holder);
			FLock = (TElCriticalSection)holder[0];

		}
		{
			FVaultLock.acquire();
			try
			{
				FVault.close();
				FVault.setHttpClient(null);
				{
					Object[] holder = new Object[]{FVault};
					SBUtils.freeAndNil(holder);
					FVault = (TElKeyVault)holder[0];

				}
				{
					Object[] holder = new Object[]{FTransport};
					SBUtils.freeAndNil(holder);
					FTransport = (TElHTTPSClient)holder[0];

				}
			}
			finally
			{
				FVaultLock.release();
			}
		}
		{
			Object[] holder = new Object[]{FVaultLock};
			SBUtils.freeAndNil(holder);
			FVaultLock = (TElCriticalSection)holder[0];

		}
		super.deinit();
	}

	/**
	 * Closes and frees each tracked container. Each slot is set to null before its container is
	 * freed, so the list never holds a freed container, and the list is emptied at the end.
	 */
	final void clearContainers() 
	{
		FLock.acquire();
		try
		{
			for (int i = 0, last = FContainers.getCount() - 1; i <= last; i++)
			{
				TElCustomCryptoKeyContainer o = (TElCustomCryptoKeyContainer)FContainers.getItem(i);
				((TElKeyVaultCryptoKeyContainer)o).close(null);
				FContainers.setItem(i, null);
				Object[] holder = new Object[]{o};
				SBUtils.freeAndNil(holder);
				o = (TElCustomCryptoKeyContainer)holder[0];

			}
			FContainers.clear();
		}
		finally
		{
			FLock.release();
		}
	}

	/**
	 * Frees each tracked context after setting its slot to null, then empties the list.
	 */
	final void clearContexts() 
	{
		FLock.acquire();
		try
		{
			for (int i = 0, last = FContexts.getCount() - 1; i <= last; i++)
			{
				TElCustomCryptoContext o = (TElCustomCryptoContext)FContexts.getItem(i);
				FContexts.setItem(i, null);
				Object[] holder = new Object[]{o};
				SBUtils.freeAndNil(holder);
				o = (TElCustomCryptoContext)holder[0];

			}
			FContexts.clear();
		}
		finally
		{
			FLock.release();
		}
	}

	/**
	 * Frees each tracked key after setting its slot to null, then empties the list.
	 */
	final void clearKeys() 
	{
		FLock.acquire();
		try
		{
			for (int i = 0, last = FKeys.getCount() - 1; i <= last; i++)
			{
				TElCustomCryptoKey o = (TElCustomCryptoKey)FKeys.getItem(i);
				FKeys.setItem(i, null);
				Object[] holder = new Object[]{o};
				SBUtils.freeAndNil(holder);
				o = (TElCustomCryptoKey)holder[0];

			}
			FKeys.clear();
		}
		finally
		{
			FLock.release();
		}
	}

	/**
	 * Frees each tracked object after setting its slot to null, then empties the list.
	 */
	final void clearObjects() 
	{
		FLock.acquire();
		try
		{
			for (int i = 0, last = FObjects.getCount() - 1; i <= last; i++)
			{
				TElCustomCryptoObject o = (TElCustomCryptoObject)FObjects.getItem(i);
				FObjects.setItem(i, null);
				Object[] holder = new Object[]{o};
				SBUtils.freeAndNil(holder);
				o = (TElCustomCryptoObject)holder[0];

			}
			FObjects.clear();
		}
		finally
		{
			FLock.release();
		}
	}

	/**
	 * Default constructor; the fields are set up in init.
	 */
	public TElKeyVaultCryptoProvider() 
	{
		super();

	}

	/**
	 * Builds the provider by binding a procedure object to the static method
	 * create__fpcvirtualclassmethod__ with a Class parameter, looked up by name on classType, and
	 * invoking it.
	 */
	public static TElKeyVaultCryptoProvider create(Class<? extends TElCustomCryptoProvider> classType) 
	{
		CreateNoArgsProc p = new CreateNoArgsProc();
		new CreateNoArgsProc(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(p);
		return p.invoke();
	}

	/**
	 * Target of create; it ignores classType and always returns a new TElKeyVaultCryptoProvider.
	 */
	public static TElKeyVaultCryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> classType) 
	{
		TElKeyVaultCryptoProvider result = new TElKeyVaultCryptoProvider();
		return result;
	}

	/**
	 * Same binding as the no-options create, but the target also takes the options, which invoke
	 * passes through.
	 */
	public static TElKeyVaultCryptoProvider create(Class<? extends TElCustomCryptoProvider> classType, TElCustomCryptoProviderOptions options) 
	{
		CreateWithOptionsProc p = new CreateWithOptionsProc();
		new CreateWithOptionsProc(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(p);
		return p.invoke(options);
	}

	/**
	 * Target of the options form of create; it ignores classType and passes options to the
	 * constructor.
	 */
	public static TElKeyVaultCryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> classType, TElCustomCryptoProviderOptions options) 
	{
		TElKeyVaultCryptoProvider result = new TElKeyVaultCryptoProvider(options);
		return result;
	}
}
