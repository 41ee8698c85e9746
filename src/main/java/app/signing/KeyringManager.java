/*
 * Keeps one PGP keyring open and mirrors it into two flat lists of PgpKeyInfo entries, public and
 * secret, with one entry per primary key and one per subkey. A non-null keyring field is the open
 * state: the open and create methods need it null, and most other public methods need it set.
 * Every call that changes the keyring (open, create, import, remove, commit the pinned key, clear,
 * close) ends with rebuildKeyLists. That method matches entries to keyring objects by reference,
 * through each entry key's tag. Save and export apply the armor settings that applySetting and
 * readSetting handle. The search lists are refilled by searchKeys and emptied on every rebuild.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPSecretKey;

public class KeyringManager extends BaseSigner
{
	/**
	 * Set only when the host given to the constructor implements KeyringManagerEvents; otherwise
	 * it stays null.
	 */
	protected KeyringManagerEvents host;

	/**
	 * Null means closed; isOpen and every open/closed guard test this field alone.
	 */
	protected TElPGPKeyring keyring;

	/**
	 * Mirror of the keyring's public side, rebuilt by rebuildKeyLists; an entry may stand for a
	 * subkey.
	 */
	protected NamedItemList publicKeys;

	protected NamedItemList secretKeys;

	/**
	 * Search results from searchKeys, emptied through clearSearch at the start of each
	 * rebuildKeyLists.
	 */
	protected NamedItemList searchSecret;

	protected NamedItemList searchPublic;

	/**
	 * Holds a PgpKeyInfo made by setPinnedKey, never the caller's object; commitPinnedKey adds its
	 * key to the keyring.
	 */
	protected PgpKeyInfo pinnedKey;

	protected String tempPath;

	/**
	 * Passed as the armor flag to every keyring save.
	 */
	protected boolean armor;

	/**
	 * Applied to the keyring only when non-empty, so an empty value leaves whatever headers the
	 * keyring already holds.
	 */
	protected String armorHeaders;

	protected String armorBoundary;

	/**
	 * Shared converter used to parse and format the values of this class's settings.
	 */
	public static class Defaults extends BaseSigner.ValueConverter
	{
		public static final KeyringManager.Defaults INSTANCE = new KeyringManager.Defaults();

		protected Defaults()
		{
		}
	}

	public KeyringManager(Object host, Object context)
	{
		super(host, context);
		// The host is kept as an event sink only if it has the right type; any other host is left
		// to the base class.
		if (host instanceof KeyringManagerEvents)
		{
			this.host = (KeyringManagerEvents)host;
		}
		this.keyring = null;
		this.publicKeys = new NamedItemList();
		this.secretKeys = new NamedItemList();
		this.searchPublic = new NamedItemList();
		this.searchSecret = new NamedItemList();
		this.pinnedKey = null;
		this.armor = false;
		this.armorHeaders = "";
		this.armorBoundary = "";
	}

	/**
	 * Linear scan of the mirrored public list for the entry whose key's tag is the very object
	 * pubKey; entries with no public key are skipped. Returns -1 on an empty list or no match.
	 */
	protected int findPublicKeyIndex(TElPGPCustomPublicKey pubKey)
	{
		int result = -1;
		int i = 0;
		int cnt = this.publicKeys.count();
		if (cnt - 1 < 0)
		{
			return result;
		}
		do
		{
			if (this.publicKeys.getEntry(i).getPublicKey() != null)
			{
				if (this.publicKeys.getEntry(i).getPublicKey().getTag() == pubKey)
				{
					result = i;
					return result;
				}
			}
			i++;
		}
		while (i != cnt);
		return result;
	}

	/**
	 * Searches the keyring itself. With searchSub, returns the index of the primary key that holds
	 * pubKey's tag among its subkeys and puts that subkey's position in subIndex. For example, a
	 * tag that is subkey 1 of keyring key 2 gives 2 and subIndex 1. Without searchSub, only
	 * primary keys are compared and subIndex stays -1.
	 */
	protected int findPublicKey(TElPGPCustomPublicKey pubKey, boolean searchSub, TSBInteger subIndex)
	{
		// Reset first, so a primary-key match or a miss always leaves -1 for callers such as
		// removeKey.
		subIndex.value = -1;
		int result = -1;
		int i = 0;
		int cnt = this.keyring.getPublicCount();
		if (cnt - 1 < 0)
		{
			return result;
		}
		do
		{
			if (searchSub)
			{
				boolean found = false;
				int j = 0;
				int subkeyCount = this.keyring.getPublicKeys(i).getSubkeyCount();
				if (subkeyCount - 1 >= 0)
				{
					do
					{
						if (pubKey.getTag() == this.keyring.getPublicKeys(i).getSubkey(j))
						{
							found = true;
							subIndex.value = j;
							result = i;
							break;
						}
						j++;
					}
					while (j != subkeyCount);
				}
				if (found)
				{
					// The inner break only leaves the subkey loop, so this second break stops the
					// outer scan at the first hit.
					break;
				}
			}
			else
			{
				if (pubKey.getTag() == this.keyring.getPublicKeys(i))
				{
					result = i;
					break;
				}
			}
			i++;
		}
		while (i != cnt);
		return result;
	}

	/**
	 * Secret-side twin of findPublicKeyIndex, matching entries by the identity of their secret
	 * key's tag.
	 */
	protected int findSecretKeyIndex(TElPGPCustomSecretKey secKey)
	{
		int result = -1;
		int i = 0;
		int cnt = this.secretKeys.count();
		if (cnt - 1 < 0)
		{
			return result;
		}
		do
		{
			if (this.secretKeys.getEntry(i).getSecretKey() != null)
			{
				if (this.secretKeys.getEntry(i).getSecretKey().getTag() == secKey)
				{
					result = i;
					break;
				}
			}
			i++;
		}
		while (i != cnt);
		return result;
	}

	/**
	 * Secret-side twin of findPublicKey: the same subIndex rules, run over the keyring's secret
	 * keys.
	 */
	protected int findSecretKey(TElPGPCustomSecretKey secKey, boolean searchSub, TSBInteger subIndex)
	{
		subIndex.value = -1;
		int result = -1;
		int i = 0;
		int cnt = this.keyring.getSecretCount();
		if (cnt - 1 < 0)
		{
			return result;
		}
		do
		{
			if (searchSub)
			{
				boolean found = false;
				int j = 0;
				int subkeyCount = this.keyring.getSecretKeys(i).getSubkeyCount();
				if (subkeyCount - 1 >= 0)
				{
					do
					{
						if (secKey.getTag() == this.keyring.getSecretKeys(i).getSubkey(j))
						{
							found = true;
							subIndex.value = j;
							result = i;
							break;
						}
						j++;
					}
					while (j != subkeyCount);
				}
				if (found)
				{
					break;
				}
			}
			else
			{
				if (secKey.getTag() == this.keyring.getSecretKeys(i))
				{
					result = i;
					break;
				}
			}
			i++;
		}
		while (i != cnt);
		return result;
	}

	protected void clearSearch()
	{
		this.searchPublic.clear();
		this.searchSecret.clear();
	}

	/**
	 * The index refers to the mirrored publicKeys list, not to the keyring, so it may select a
	 * subkey entry.
	 */
	public void removePublicKey(int index)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		this.removeKey(this.publicKeys.getEntry(index));
	}

	/**
	 * An entry that carries a secret key is removed from the secret side, otherwise from the
	 * public side. A subkey match removes only that subkey from its primary key. A miss (index -1)
	 * changes nothing, but the lists are still rebuilt.
	 */
	protected void removeKey(PgpKeyInfo keyInfo)
	{
		TSBInteger subIndex = new TSBInteger();
		if (keyInfo.getSecretKey() != null)
		{
			int index = this.findSecretKey(keyInfo.getSecretKey(), keyInfo.isSubkey(), subIndex);
			if (index > -1)
			{
				if (subIndex.value > -1)
				{
					this.keyring.getSecretKeys(index).removeSubkey(subIndex.value);
				}
				else
				{
					this.keyring.removeSecretKey(index);
				}
			}
		}
		else
		{
			int index = this.findPublicKey(keyInfo.getPublicKey(), keyInfo.isSubkey(), subIndex);
			if (index > -1)
			{
				if (subIndex.value > -1)
				{
					this.keyring.getPublicKeys(index).removeSubkey(subIndex.value);
				}
				else
				{
					// The false argument asks the keyring not to remove a primary public key that
					// has a matching secret key. A false return is reported as error 27262978.
					if (!this.keyring.removePublicKey(index, false))
					{
						CoreUtils.throwIntError(27262978, "Cannot remove public keys with an associated secret key");
					}
				}
			}
		}
		// Rebuilding drops the mirror entries whose keys have just left the keyring.
		this.rebuildKeyLists();
	}

	/**
	 * Loads a single stream into a temporary keyring, then merges it into the open keyring with
	 * exportTo. The open keyring is therefore never replaced, only added to.
	 */
	public void importKeyring(InputStream stream)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		TElPGPKeyring tempKeyring = new TElPGPKeyring(null);
		try
		{
			tempKeyring.load(stream, null, true);
			tempKeyring.exportTo(this.keyring);
			this.rebuildKeyLists();
		}
		finally
		{
			CoreUtils.ignore(tempKeyring);
		}
	}

	/**
	 * If loading fails, the keyring is set back to null so the manager stays closed and can be
	 * opened again; the failure is passed on through StreamUtils.throwWithMessage.
	 */
	public void openKeyring(InputStream publicStream, InputStream secretStream)
	{
		if (this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "Cannot perform this operation on an open keyring");
		}
		this.keyring = new TElPGPKeyring(null);
		try
		{
			this.keyring.load(publicStream, secretStream, true);
			this.rebuildKeyLists();
		}
		catch (final Exception e)
		{
			CoreUtils.ignore(this.keyring);
			this.keyring = null;
			StreamUtils.throwWithMessage(e, "Failed to load the keyring");
		}
	}

	/**
	 * Either stream may be null, but not both. Armor headers and boundary are pushed onto the
	 * keyring only when they are non-empty, just before saving.
	 */
	public void saveKeyring(OutputStream publicStream, OutputStream secretStream)
	{

		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		if (publicStream == null && secretStream == null)
		{
			CoreUtils.throwIntError(1048577, "No output stream provided");
		}
		if ((this.armorHeaders != null ? this.armorHeaders.length() : 0) > 0)
		{
			this.keyring.getArmorHeaders().setText(this.armorHeaders);
		}
		if ((this.armorBoundary != null ? this.armorBoundary.length() : 0) > 0)
		{
			this.keyring.setArmorBoundary(this.armorBoundary);
		}
		this.keyring.save(publicStream, secretStream, this.armor);
	}

	/**
	 * Merges one keyring file into the open keyring through a temporary keyring, as the stream
	 * overload does.
	 */
	public void importKeyring(String fileName)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		TElPGPKeyring tempKeyring = new TElPGPKeyring(null);
		try
		{
			tempKeyring.load(fileName, "", true);
			tempKeyring.exportTo(this.keyring);
			this.rebuildKeyLists();
		}
		finally
		{
			CoreUtils.ignore(tempKeyring);
		}
	}

	/**
	 * Each known name stores its parsed value in a field; any other name is passed to the base
	 * class. An unparseable Armor value becomes false.
	 */
	@Override
	protected void applySetting(String name, String value)
	{
		if (SBStrUtils.stringEquals(name, "TempPath", true))
		{
			this.tempPath = KeyringManager.Defaults.INSTANCE.parseString(value);
		}
		else
		{
			if (SBStrUtils.stringEquals(name, "Armor", true))
			{
				this.armor = KeyringManager.Defaults.INSTANCE.parseBoolean(value, false);
			}
			else
			{
				if (SBStrUtils.stringEquals(name, "ArmorHeaders", true))
				{
					this.armorHeaders = KeyringManager.Defaults.INSTANCE.parseString(value);
				}
				else
				{
					if (SBStrUtils.stringEquals(name, "ArmorBoundary", true))
					{
						this.armorBoundary = KeyringManager.Defaults.INSTANCE.parseString(value);
					}
					else
					{
						super.applySetting(name, value);
					}
				}
			}
		}
	}

	/**
	 * Replaces both search lists with fresh entries for the keys that listKeys returns for the
	 * filter. When maxKeys is positive it caps the combined count of both lists. For example, with
	 * maxKeys 3 the loop stops right after the third entry is added; zero or a negative value
	 * means no cap.
	 */
	public void searchKeys(String filter, boolean secretOnly, int maxKeys)
	{

		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		this.clearSearch();
		ArrayList list = new ArrayList();
		try
		{
			this.keyring.listKeys(false, filter, list);
			int cnt = list.getCount();
			if (cnt - 1 < 0)
			{
				// An empty result returns early, but the finally block below still runs.
				return;
			}
			int i = 0;
			do
			{
				if (list.get(i) instanceof TElPGPSecretKey)
				{
					PgpKeyInfo ski = new PgpKeyInfo();
					try
					{
						Object item = list.get(i);
						ski.setSecretKey(item instanceof TElPGPSecretKey ? (TElPGPSecretKey)item : null);
					}
					catch (Throwable e)
					{
						CoreUtils.ignore(ski);
						throw 
						e;
					}
					this.searchSecret.addAndIndex(ski);
					if (maxKeys > 0)
					{
						if (this.searchSecret.count() + this.searchPublic.count() >= maxKeys)
						{
							// This break leaves the whole list loop, so no later items are looked
							// at once the cap is reached.
							break;
						}
					}
				}
				// When secretOnly is set, public-key items are skipped and searchPublic stays
				// empty.
				if (!secretOnly)
				{
					if (list.get(i) instanceof TElPGPPublicKey)
					{
						PgpKeyInfo pki =  new PgpKeyInfo();
						try
						{
							Object item = list.get(i);
							pki.setPublicKey(item instanceof TElPGPPublicKey ? (TElPGPPublicKey)item : null);
						}
						catch (Throwable e)
						{
							CoreUtils.ignore(pki);
							throw 
							e;
						}
						this.searchPublic.addAndIndex(pki);
						if (maxKeys > 0)
						{
							if (this.searchSecret.count() + this.searchPublic.count() >= maxKeys)
							{
								break;
							}
						}
					}
				}
				i++;
			}
			while (i != cnt);
		}
		finally
		{
			CoreUtils.ignore(list);
		}
	}

	/**
	 * Copies the bytes into a memory stream and rewinds it to position 0, so load reads from the
	 * first byte. A null array writes zero bytes.
	 */
	public void importKeyring(byte[] arr)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		TElPGPKeyring tmpKeyring = new TElPGPKeyring(null);
		try
		{
			TElMemoryStream stream = new TElMemoryStream();
			try
			{
				stream.write(arr, 0, arr != null ? arr.length : 0);
				stream.setPosition(0);
				tmpKeyring.load(stream, null, true);
				tmpKeyring.exportTo(this.keyring);
				this.rebuildKeyLists();
			}
			finally
			{
				CoreUtils.ignore(stream);
			}
		}
		finally
		{
			CoreUtils.ignore(tmpKeyring);
		}
	}

	/**
	 * A null or empty array gives a null stream for that half, so load receives null in its place.
	 * Each filled stream is rewound before loading.
	 */
	public void openKeyring(byte[] publicKey, byte[] secretKey)
	{
		if (this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "Cannot perform this operation on an open keyring");
		}
		TElMemoryStream pubStream = null;
		if ((publicKey != null ? publicKey.length : 0) > 0)
		{
			pubStream = new TElMemoryStream();
			pubStream.write(publicKey, 0, publicKey != null ? publicKey.length : 0);
			pubStream.setPosition(0);
		}
		try
		{
			TElMemoryStream secretStream = null;
			if ((secretKey != null ? secretKey.length : 0) > 0)
			{
				secretStream = new TElMemoryStream();
				secretStream.write(secretKey, 0, secretKey != null ? secretKey.length : 0);
				secretStream.setPosition(0);
			}
			try
			{
				this.keyring = new TElPGPKeyring(null);
				try
				{
					this.keyring.load(pubStream, secretStream, true);
					this.rebuildKeyLists();
				}
				catch (final Exception e)
				{
					CoreUtils.ignore(this.keyring);
					this.keyring = null;
					// On failure the manager returns to the closed state, as in the stream
					// overload.
					StreamUtils.throwWithMessage(e, "Failed to load the keyring");
				}
			}
			finally
			{
				CoreUtils.ignore(secretStream);
			}
		}
		finally
		{
			CoreUtils.ignore(pubStream);
		}
	}

	/**
	 * The secret flag picks which half of the keyring is written; the other stream argument is
	 * null.
	 */
	public byte[] exportKeyring(boolean secret)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		TElMemoryStream stream = new TElMemoryStream();
		byte[] result = null;
		try
		{
			if ((this.armorHeaders != null ? this.armorHeaders.length() : 0) > 0)
			{
				this.keyring.getArmorHeaders().setText(this.armorHeaders);
			}
			if ((this.armorBoundary != null ? this.armorBoundary.length() : 0) > 0)
			{
				this.keyring.setArmorBoundary(this.armorBoundary);
			}
			if (secret)
			{
				this.keyring.save((TElStream)null, stream, this.armor);
			}
			else
			{
				this.keyring.save(stream, (TElStream)null, this.armor);
			}
			// The stream is rewound after writing, and the result array is sized to the stream
			// length, so the read copies all the saved bytes.
			stream.setPosition(0);
			result = CoreUtils.resizeBytes(result, (int)stream.getLength());
			stream.read(result, 0, result != null ? result.length : 0);
			return result;
		}
		finally
		{
			CoreUtils.ignore(stream);
		}

	}

	/**
	 * Reverse of applySetting: the same four names read back from their fields, and anything else
	 * is handed to the base class.
	 */
	@Override
	protected String readSetting(String name)
	{
		if (SBStrUtils.stringEquals(name, "TempPath", true))
		{
			return KeyringManager.Defaults.INSTANCE.asIs(this.tempPath);
		}
		else
		{
			if (SBStrUtils.stringEquals(name, "Armor", true))
			{
				return KeyringManager.Defaults.INSTANCE.formatBoolean(this.armor);
			}
			else
			{
				if (SBStrUtils.stringEquals(name, "ArmorHeaders", true))
				{
					return KeyringManager.Defaults.INSTANCE.asIs(this.armorHeaders);
				}
				else
				{
					if (SBStrUtils.stringEquals(name, "ArmorBoundary", true))
					{
						return KeyringManager.Defaults.INSTANCE.asIs(this.armorBoundary);
					}
					else
					{
						return super.readSetting(name);
					}
				}
			}
		}
	}

	/**
	 * Reconciles each mirrored list with the keyring in two passes. First it prunes entries whose
	 * key, or subkey, is no longer found in the keyring. Then, for every keyring key and each of
	 * its subkeys, it refreshes the matching entry in place or appends a new one. Because entries
	 * are refreshed in place, they keep their list position.
	 */
	protected void rebuildKeyLists()
	{
		this.clearSearch();
		// A closed manager keeps no entries.
		if (this.keyring == null)
		{
			this.secretKeys.clear();
			this.publicKeys.clear();
			return;
		}
		if (this.keyring.getSecretCount() == 0)
		{
			this.secretKeys.clear();
		}
		else
		{
			TSBInteger subIndex = new TSBInteger();
			int i = 0;
			// The index advances only when an entry is kept, because removeAndRelease moves later
			// entries down. Example: with [A,B,C] and B gone, i goes 0 to 1, B is removed, C moves
			// to slot 1 and is checked next.
			while (i < this.secretKeys.count())
			{
				PgpKeyInfo entry = this.secretKeys.getEntry(i);
				if (this.findSecretKey(entry.getSecretKey(), entry.isSubkey(), subIndex) > -1)
				{
					i++;
					continue;
				}
				else
				{
					this.secretKeys.removeAndRelease(i);
				}
			}
			int i2 = 0;
			int keyCount = this.keyring.getSecretCount();
			if (keyCount - 1 >= 0)
			{
				do
				{
					int index = this.findSecretKeyIndex(this.keyring.getSecretKeys(i2));
					if (index > -1)
					{
						this.secretKeys.getEntry(index).setSecretKey(this.keyring.getSecretKeys(i2));
					}
					else
					{
						PgpKeyInfo pki = new PgpKeyInfo();
						try
						{
							pki.setSecretKey(this.keyring.getSecretKeys(i2));
						}
						catch (Throwable e)
						{
							// If filling the new entry fails, it is passed to CoreUtils.ignore and
							// the error is thrown again, so it is never added to the list.
							CoreUtils.ignore(pki);
							throw 
							e;
						}
						this.secretKeys.addAndIndex(pki);
					}
					int subkeyCount = this.keyring.getSecretKeys(i2).getSubkeyCount();
					if (subkeyCount - 1 >= 0)
					{
						int j1 = 0;
						do
						{
							int subkeyIndex = this.findSecretKeyIndex(this.keyring.getSecretKeys(i2).getSubkey(j1));
							if (subkeyIndex > -1)
							{
								// A subkey entry is refreshed with both the subkey and the primary
								// key that owns it.
								this.secretKeys.getEntry(subkeyIndex).setSecretSubkey(this.keyring.getSecretKeys(i2).getSubkey(j1), this.keyring.getSecretKeys(i2));
							}
							else
							{
								PgpKeyInfo pki = new PgpKeyInfo();
								try
								{
									pki.setSecretSubkey(this.keyring.getSecretKeys(i2).getSubkey(j1), this.keyring.getSecretKeys(i2));
								}
								catch (Throwable e)
								{
									CoreUtils.ignore(pki);
									throw 
									e;
								}
								this.secretKeys.addAndIndex(pki);
							}
							j1++;
						}
						while (j1 != subkeyCount);
					}
					i2++;
				}
				while (i2 != keyCount);
			}
		}
		// The public side follows the same prune-then-refresh steps as the secret side above.
		if (this.keyring.getPublicCount() == 0)
		{
			this.publicKeys.clear();
		}
		else
		{
			TSBInteger subIndex = new TSBInteger();
			int j = 0;
			while (j < this.publicKeys.count())
			{
				PgpKeyInfo entry = this.publicKeys.getEntry(j);
				if (this.findPublicKey(entry.getPublicKey(), entry.isSubkey(), subIndex) > -1)
				{
					j++;
					continue;
				}
				else
				{
					// As on the secret side, j stays put after a removal so the entry that moves
					// into slot j is checked next.
					this.publicKeys.removeAndRelease(j);
				}
			}
			int i = 0;
			int keyCount = this.keyring.getPublicCount();
			if (keyCount - 1 >= 0)
			{
				do
				{
					int index = this.findPublicKeyIndex(this.keyring.getPublicKeys(i));
					if (index > -1)
					{
						this.publicKeys.getEntry(index).setPublicKey(this.keyring.getPublicKeys(i));
					}
					else
					{
						PgpKeyInfo pki = new PgpKeyInfo();
						try
						{
							pki.setPublicKey(this.keyring.getPublicKeys(i));
						}
						catch (Throwable e)
						{
							CoreUtils.ignore(pki);
							throw 
							e;
						}
						this.publicKeys.addAndIndex(pki);
					}
					int subkeyCount = this.keyring.getPublicKeys(i).getSubkeyCount();
					if (subkeyCount - 1 >= 0)
					{
						int j1 = 0;
						do
						{
							int subkeyIndex = this.findPublicKeyIndex(this.keyring.getPublicKeys(i).getSubkey(j1));
							if (subkeyIndex > -1)
							{
								// A public subkey entry records its primary key along with the
								// subkey itself.
								this.publicKeys.getEntry(subkeyIndex).setPublicSubkey(this.keyring.getPublicKeys(i).getSubkey(j1), this.keyring.getPublicKeys(i));
							}
							else
							{
								PgpKeyInfo pki = new PgpKeyInfo();
								try
								{
									pki.setPublicSubkey(this.keyring.getPublicKeys(i).getSubkey(j1), this.keyring.getPublicKeys(i));
								}
								catch (Throwable e)
								{
									CoreUtils.ignore(pki);
									throw 
									e;
								}
								this.publicKeys.addAndIndex(pki);
							}
							j1++;
						}
						while (j1 != subkeyCount);
					}
					i++;
				}
				while (i != keyCount);
			}
		}
	}

	/**
	 * The index refers to the mirrored secretKeys list, so it may select a subkey entry.
	 */
	public void removeSecretKey(int index)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		this.removeKey(this.secretKeys.getEntry(index));
	}

	/**
	 * Passing the object already pinned does nothing. Otherwise the old pinned entry is handed to
	 * CoreUtils.ignore and the field is nulled in a finally block, so it is cleared even if that
	 * call throws. A non-null value is then stored as a new PgpKeyInfo filled through copyFrom;
	 * null just unpins.
	 */
	public void setPinnedKey(PgpKeyInfo value)
	{
		if (value != this.pinnedKey)
		{
			if (this.pinnedKey != null)
			{
				try
				{
					CoreUtils.ignore(this.pinnedKey);
				}
				finally
				{
					this.pinnedKey = null;
				}
			}
			if (value != null)
			{
				this.pinnedKey = new PgpKeyInfo();
				this.pinnedKey.copyFrom(value);
			}
		}
	}

	/**
	 * Merges a public/secret stream pair into the open keyring through a temporary keyring.
	 */
	public void importKeyring(InputStream publicStream, InputStream secretStream)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		TElPGPKeyring tempKeyring = new TElPGPKeyring(null);
		try
		{
			tempKeyring.load(publicStream, secretStream, true);
			tempKeyring.exportTo(this.keyring);
			this.rebuildKeyLists();
		}
		finally
		{
			CoreUtils.ignore(tempKeyring);
		}
	}

	/**
	 * One of the two file names may be null or empty, but not both; armor settings are applied as
	 * in the stream overload.
	 */
	public void saveKeyring(String publicFile, String secretFile)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		if (CoreUtils.isNullOrEmpty(publicFile) && CoreUtils.isNullOrEmpty(secretFile))
		{
			CoreUtils.throwIntError(1048577, "The filename is not set");
		}
		if ((this.armorHeaders != null ? this.armorHeaders.length() : 0) > 0)
		{
			this.keyring.getArmorHeaders().setText(this.armorHeaders);
		}
		if ((this.armorBoundary != null ? this.armorBoundary.length() : 0) > 0)
		{
			this.keyring.setArmorBoundary(this.armorBoundary);
		}
		this.keyring.save(publicFile, secretFile, this.armor);
	}

	/**
	 * Each named file must exist before any keyring is created, so a missing file leaves the
	 * manager closed. A null or empty name skips that check.
	 */
	public void openKeyring(String publicFile, String secretFile)
	{
		if (this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "Cannot perform this operation on an open keyring");
		}
		if (!CoreUtils.isNullOrEmpty(publicFile) && !SBUtils.fileExists(publicFile))
		{
			CoreUtils.throwIntError(27262977, "The public keyring file does not exist or cannot be accessed");
		}
		if (!CoreUtils.isNullOrEmpty(secretFile) && !SBUtils.fileExists(secretFile))
		{
			CoreUtils.throwIntError(27262977, "The secret keyring file does not exist or cannot be accessed");
		}
		this.keyring = new TElPGPKeyring(null);
		try
		{
			this.keyring.load(publicFile, secretFile, true);
			this.rebuildKeyLists();
		}
		catch (final Exception e)
		{
			CoreUtils.ignore(this.keyring);
			this.keyring = null;
			StreamUtils.throwWithMessage(e, "Failed to load the keyring");
		}
	}

	/**
	 * Returns the live list object, which later rebuilds change in place.
	 */
	public NamedItemList getPublicKeys()
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		return this.publicKeys;
	}

	public NamedItemList getSecretKeys()
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		return this.secretKeys;
	}

	/**
	 * The secret list is searched first, so an id found in both lists is removed through its
	 * secret entry. An unknown id does nothing.
	 */
	public void removeKey(String id)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		PgpKeyInfo value = this.secretKeys.findByName(id);
		if (value == null)
		{
			value = this.publicKeys.findByName(id);
		}
		if (value != null)
		{
			this.removeKey(value);
		}
	}

	public void importKeyring(String publicFile, String secretFile)
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		TElPGPKeyring tempKeyring = new TElPGPKeyring(null);
		try
		{
			tempKeyring.load(publicFile, secretFile, true);
			tempKeyring.exportTo(this.keyring);
			this.rebuildKeyLists();
		}
		finally
		{
			CoreUtils.ignore(tempKeyring);
		}
	}

	/**
	 * Holds the results of the last searchKeys call, emptied by any later change to the keyring.
	 */
	public NamedItemList getSearchPublic()
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		return this.searchPublic;
	}

	public NamedItemList getSearchSecret()
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		return this.searchSecret;
	}

	public boolean isOpen()
	{
		return this.keyring != null;
	}

	public PgpKeyInfo getPinnedKey()
	{
		return this.pinnedKey;
	}

	/**
	 * Starts a new, empty keyring; the rebuild then clears both mirrored lists.
	 */
	public void createKeyring()
	{
		if (this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "Cannot perform this operation on an open keyring");
		}
		this.keyring = new TElPGPKeyring(null);
		this.rebuildKeyLists();
	}

	/**
	 * The field is nulled before the rebuild, so the rebuild empties both lists. The pinned key is
	 * left unchanged.
	 */
	public void closeKeyring()
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		CoreUtils.ignore(this.keyring);
		this.keyring = null;
		this.rebuildKeyLists();
	}

	/**
	 * Needs an open keyring and a pinned key that is not a subkey. A secret key takes precedence
	 * over the public key, and an entry holding neither is reported as error 27262978. The key is
	 * added to the keyring, and the rebuild then creates its mirror entries.
	 */
	public void commitPinnedKey()
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		if (this.pinnedKey == null)
		{
			CoreUtils.throwIntError(1048578, "This operation requires a key to be pinned");
		}
		if (this.pinnedKey.isSubkey())
		{
			CoreUtils.throwIntError(27262982, "The operation is not supported on a subkey");
		}
		if (this.pinnedKey.getSecretKey() != null)
		{
			this.keyring.addSecretKey(this.pinnedKey.getSecretKey() instanceof TElPGPSecretKey ? (TElPGPSecretKey)this.pinnedKey.getSecretKey(): null);
		}
		else
		{
			if (this.pinnedKey.getPublicKey() != null)
			{
				this.keyring.addPublicKey(this.pinnedKey.getPublicKey() instanceof TElPGPPublicKey ? (TElPGPPublicKey)this.pinnedKey.getPublicKey(): null);
			}
			else
			{
				CoreUtils.throwIntError(27262978, "Invalid locked key");
			}
		}
		this.rebuildKeyLists();
	}

	/**
	 * The keyring stays open but empty, and the rebuild empties both lists.
	 */
	public void clearKeyring()
	{
		if (!this.isOpen())
		{
			CoreUtils.throwIntError(1048579, "The keyring is not opened");
		}
		this.keyring.clear();
		this.rebuildKeyLists();
	}
}
