package obnorix.Base;

/**
 * Key container of the built-in provider: keys, objects and container attributes held in a
 * TElBuiltInCryptoKeyContainerFile, kept in memory and, for a persistent container, written to
 * the file named by its ID (through the file system adapter) on commit.
 *
 * A key entry carries the key's algorithm (4 bytes, big-endian) followed by its exported blob:
 * the secret blob for a key with a secret part (key type 2), the public blob for a public key
 * (type 1), the value for a symmetric key (type 4). Entries and objects are named by the hex
 * form of their ID attribute.
 */
public class TElBuiltInCryptoKeyContainer extends TElCustomCryptoKeyContainer
{
	protected TElBuiltInCryptoKeyContainerFile FFile;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected String FID = "";
	protected boolean FPersistent;
	protected TSBKeyContainerAccessMode FAccessMode = TSBKeyContainerAccessMode.kcamDefault;
	protected TElCPParameters FContainerProps = new TElCPParameters();
	protected long FLastHandle;
	protected final java.util.concurrent.locks.ReentrantLock FLock = new java.util.concurrent.locks.ReentrantLock();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElBuiltInCryptoKeyContainer(TElCustomCryptoProvider Provider)
	{
		super();
		FCryptoProvider = Provider;
		FFile = new TElBuiltInCryptoKeyContainerFile(Provider);
	}

	@Override
	public void Destroy()
	{
		SBUtils.freeAndNil(new Object[] { FFile });
		SBUtils.freeAndNil(new Object[] { FContainerProps });
		super.Destroy();
	}

	public final TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	public final void setFileSystemAdapter(TElCustomFileSystemAdapter Value)
	{
		FFileSystemAdapter = Value;
		// The file object uses the same adapter for its loads and saves.
		FFile.setFileSystemAdapter(Value);
	}

	@Override
	public boolean getIsReadOnly()
	{
		return false;
	}

	@Override
	public boolean getIsPersistent()
	{
		return FPersistent;
	}

	@Override
	public String getID()
	{
		return FID;
	}

	@Override
	public TSBKeyContainerAccessMode getAccessMode()
	{
		return FAccessMode;
	}

	@Override
	public boolean supportsAccessMode(TSBKeyContainerAccessMode value)
	{
		return true;
	}

	@Override
	public void lock()
	{
		// ReentrantLock: each lock must be matched by an unlock on the same thread.
		FLock.lock();
	}

	@Override
	public void unlock()
	{
		FLock.unlock();
	}

	/**
	 * Opens the container file Id (a persistent container).
	 */
	@Override
	protected void open(String id, TSBKeyContainerAccessMode accessMode, boolean userInteractionAllowed, TElCPParameters parameters)
	{
		// A null ID becomes empty. In that case nothing is loaded, but the container is still
		// marked persistent.
		FID = id != null ? id : "";
		FAccessMode = accessMode;
		FPersistent = true;
		// Reset before loading so entries from a previous file do not carry over.
		FFile.reset();
		if (FID.length() > 0)
			FFile.loadFromFile(FID);
	}

	@Override
	protected void close(TElCPParameters parameters)
	{
		FFile.reset();
	}

	/**
	 * Starts an empty container; a persistent one is written at once to the file Id.
	 */
	@Override
	protected void createNew(boolean persistent, String id, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters)
	{
		FID = id != null ? id : "";
		FAccessMode = accessMode;
		FPersistent = persistent;
		FFile.reset();
		// A non-persistent container, or one with no ID, never touches the file.
		if (FPersistent && (FID.length() > 0))
			FFile.saveToFile(FID);
	}

	@Override
	protected void delete(TElCPParameters parameters)
	{
		// The file is deleted only when an adapter is set and the file exists. The in-memory
		// content is always cleared.
		if (FPersistent && (FID.length() > 0) && (FFileSystemAdapter != null) && FFileSystemAdapter.fileExists(FID))
			FFileSystemAdapter.fileDelete(FID);
		FFile.reset();
	}

	/**
	 * Reloads a persistent container from its file.
	 */
	@Override
	public void update(TElCPParameters parameters)
	{
		if (FPersistent && (FID.length() > 0))
		{
			// Reloading discards any in-memory changes that were not committed.
			FFile.reset();
			FFile.loadFromFile(FID);
		}
	}

	@Override
	public void persistentiate(TElCPParameters parameters)
	{
		// With an empty ID the flag is still set, but nothing is written.
		FPersistent = true;
		commit(parameters);
	}

	@Override
	public void commit(TElCPParameters parameters)
	{
		if (FPersistent && (FID.length() > 0))
			FFile.saveToFile(FID);
	}

	static final String idToString(byte[] id)
	{
		return SBBufferUtils.binaryToString(id != null ? id : new byte[0]);
	}

	final byte[] newID(TElCPParameters parameters)
	{
		if (parameters != null)
		{
			// An ID given in parameters is used as is, even if an entry already has it; findKey
			// then returns the first match. Without one, 16 random bytes are used.
			byte[] id = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID));
			if ((id != null) && (id.length > 0))
				return SBBufferUtils.cloneArray(id);
		}
		byte[] id = new byte[16];
		SBRandom.sbRndGenerate(id, 0, id.length);
		return id;
	}

	static final byte[] withAlgorithm(int algorithm, byte[] blob)
	{
		// Big-endian algorithm prefix. For example, 0x01020304 gives the bytes 01 02 03 04
		// followed by the blob. A null blob gives just the 4 bytes.
		byte[] r = new byte[4 + (blob != null ? blob.length : 0)];
		r[0] = (byte)(algorithm >>> 24);
		r[1] = (byte)(algorithm >>> 16);
		r[2] = (byte)(algorithm >>> 8);
		r[3] = (byte)algorithm;
		if (blob != null)
			System.arraycopy(blob, 0, r, 4, blob.length);
		return r;
	}

	static final byte[] exportBlob(TElCustomCryptoKey key, boolean secret)
	{
		byte[][] buf = new byte[][] { new byte[0] };
		int[] size = new int[] { 0 };
		if (secret)
			key.exportSecret(buf, 0, size, null);
		else
			key.exportPublic(buf, 0, size, null);
		// The first export, into an empty buffer, is used only for the length it leaves in
		// size[0]. The buffer is then sized to that length, the export is repeated, and the result
		// is trimmed to the size the second call reports.
		buf[0] = new byte[size[0]];
		if (secret)
			key.exportSecret(buf, 0, size, null);
		else
			key.exportPublic(buf, 0, size, null);
		return SBBufferUtils.cloneArray(buf[0], 0, size[0]);
	}

	final TElBuiltInCryptoKeyContainerFileEncapsulatedKey keyElement(int index)
	{
		TElBuiltInCryptoKeyContainerFileKeyInfo info = FFile.getKey(index);
		FFile.unprotectElementChain(info.getEncapsulatedElement());
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement e = info.getInnermostElement();
		// Null when the entry has no innermost element or it cannot be unprotected. Callers skip
		// such entries, so they never match an ID.
		return ((e != null) && e.getIsUnprotected()) ? (TElBuiltInCryptoKeyContainerFileEncapsulatedKey)e : null;
	}

	final TElBuiltInCryptoKeyContainerFileEncapsulatedObject objectElement(int index)
	{
		TElBuiltInCryptoKeyContainerFileObjectInfo info = FFile.getObject(index);
		FFile.unprotectElementChain(info.getEncapsulatedElement());
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement e = info.getInnermostElement();
		return ((e != null) && e.getIsUnprotected()) ? (TElBuiltInCryptoKeyContainerFileEncapsulatedObject)e : null;
	}

	final int findKey(String id)
	{
		// Linear scan that unprotects each entry in turn. Returns -1 when no entry matches.
		for (int i = 0; i < FFile.getKeyCount(); i++)
		{
			TElBuiltInCryptoKeyContainerFileEncapsulatedKey k = keyElement(i);
			if ((k != null) && idToString(k.getID()).equals(id))
				return i;
		}
		return -1;
	}

	final int findObject(String id)
	{
		for (int i = 0; i < FFile.getObjectCount(); i++)
		{
			TElBuiltInCryptoKeyContainerFileEncapsulatedObject o = objectElement(i);
			if ((o != null) && idToString(o.getID()).equals(id))
				return i;
		}
		return -1;
	}

	/**
	 * Stores the key (a copy of its material) and returns the entry's ID.
	 */
	@Override
	public String addKey(TElCustomCryptoKey key, TElCPParameters parameters)
	{
		int type;
		byte[] blob;
		// The symmetric test comes first, so a symmetric key is stored as type 4 (its value)
		// whatever getIsSecret says.
		if (SBConstants.isSymmetricKeyAlgorithm(key.getAlgorithm()))
		{
			type = 4;
			blob = exportBlob(key, true);
		}
		else if (key.getIsSecret())
		{
			type = 2;
			blob = exportBlob(key, true);
		}
		else
		{
			type = 1;
			blob = exportBlob(key, false);
		}
		int idx = FFile.addKey();
		TElBuiltInCryptoKeyContainerFileEncapsulatedKey k = keyElement(idx);
		byte[] id = newID(parameters);
		k.setKeyType(type);
		k.setKeyData(withAlgorithm(key.getAlgorithm(), blob));
		k.setID(id);
		if (parameters != null)
		{
			byte[] label = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL));
			// Label and subject are stored only when non-empty.
			if ((label != null) && (label.length > 0))
				k.setObjLabel(label);
			byte[] subject = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT));
			if ((subject != null) && (subject.length > 0))
				k.setSubject(subject);
		}
		return idToString(id);
	}

	@Override
	public void addKeyPair(TElCustomCryptoKey publicKey, TElCustomCryptoKey privateKey, TSBString publicKeyID, TSBString privateKeyID, TElCPParameters parameters)
	{
		// Parameters are not passed on, so the two entries get separate random IDs instead of
		// sharing one from parameters.
		TSBString.assign(addKey(publicKey, null)).fpcDeepCopy(publicKeyID);
		TSBString.assign(addKey(privateKey, null)).fpcDeepCopy(privateKeyID);
	}

	@Override
	public String generateKey(int algorithm, int flags, TElCPParameters parameters)
	{
		TElCustomCryptoKey[] key = new TElCustomCryptoKey[] { FCryptoProvider.createKey(algorithm, 0, null) };
		try
		{
			key[0].generate(flags, parameters, new TSBProgressFunc(), null);
			return addKey(key[0], parameters);
		}
		finally
		{
			// The generated key is released even if addKey throws. The container keeps only the
			// exported copy.
			FCryptoProvider.releaseKey(key);
		}
	}

	/**
	 * A generated pair is stored twice: the secret key, and its public part.
	 */
	@Override
	public void generateKeyPair(int algorithm, int flags, TSBString publicKeyID, TSBString privateKeyID, TElCPParameters parameters)
	{
		TElCustomCryptoKey[] key = new TElCustomCryptoKey[] { FCryptoProvider.createKey(algorithm, 0, null) };
		try
		{
			key[0].generate(flags, parameters, new TSBProgressFunc(), null);
			// Stored without parameters, so both entries get random IDs and no label or subject.
			// The secret entry is added before the public one.
			TSBString.assign(addKey(key[0], null)).fpcDeepCopy(privateKeyID);
			TElCustomCryptoKey[] pub = new TElCustomCryptoKey[] { key[0].clonePublic(null) };
			try
			{
				TSBString.assign(addKey(pub[0], null)).fpcDeepCopy(publicKeyID);
			}
			finally
			{
				FCryptoProvider.releaseKey(pub);
			}
		}
		finally
		{
			FCryptoProvider.releaseKey(key);
		}
	}

	@Override
	public int listKeys(TElStringList keys, String keyFilter, TElCPParameters parameters)
	{
		return listKeys(keys, keyFilter, 0, 0, parameters);
	}

	/**
	 * Adds the IDs of the keys (starting at entry Handle, at most MaxKeys when positive, and only
	 * IDs containing KeyFilter when it is given) to Keys; returns the next handle, or -1 at the end.
	 */
	@Override
	public int listKeys(TElStringList keys, String keyFilter, int maxKeys, int handle, TElCPParameters parameters)
	{
		int added = 0;
		// A negative handle starts at 0. When MaxKeys is reached, the index of the next entry is
		// returned so the next call resumes there. Example: 5 keys, MaxKeys 2. Handle 0 adds
		// entries 0 and 1 and returns 2; handle 4 adds entry 4 and returns -1.
		int i = Math.max(handle, 0);
		for (; i < FFile.getKeyCount(); i++)
		{
			if ((maxKeys > 0) && (added >= maxKeys))
				return i;
			TElBuiltInCryptoKeyContainerFileEncapsulatedKey k = keyElement(i);
			if (k == null)
				continue;
			String id = idToString(k.getID());
			// The filter is a substring match on the hex ID.
			if ((keyFilter == null) || (keyFilter.length() == 0) || id.contains(keyFilter))
			{
				keys.add(id);
				added++;
			}
		}
		return -1;
	}

	/**
	 * A new key object of the provider loaded from the entry; null when there is no such entry or
	 * it cannot be unprotected.
	 */
	@Override
	public TElCustomCryptoKey acquireKey(String id, TElCPParameters parameters)
	{
		int idx = findKey(id);
		if (idx < 0)
			return null;
		TElBuiltInCryptoKeyContainerFileEncapsulatedKey k = keyElement(idx);
		byte[] data = k.getKeyData();
		if ((data == null) || (data.length < 4))
			return null;
		// The first 4 bytes are the big-endian algorithm written by withAlgorithm; the blob
		// follows.
		int algorithm = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
		TElCustomCryptoKey key = FCryptoProvider.createKey(algorithm, 0, null);
		// Type 1 is imported as a public key. Types 2 and 4 go through importSecret.
		if (k.getKeyType() == 1)
			key.importPublic(data, 4, data.length - 4, null);
		else
			key.importSecret(data, 4, data.length - 4, null);
		// Only built-in keys get the container link and the SB_KEYPROP_ID property that
		// removeKey(key) reads back.
		if (key instanceof TElBuiltInCryptoKey)
		{
			((TElBuiltInCryptoKey)key).FKeyContainer = this;
			key.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), k.getID());
		}
		return key;
	}

	@Override
	public void releaseKey(TElCustomCryptoKey[] key)
	{
		if (key[0] != null)
			FCryptoProvider.releaseKey(key);
		// A null slot is allowed; the slot is always cleared.
		key[0] = null;
	}

	@Override
	public void removeKey(TElCustomCryptoKey key, TElCPParameters parameters)
	{
		byte[] id = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
		removeKey(idToString(id), parameters);
	}

	@Override
	public void removeKey(String id, TElCPParameters parameters)
	{
		int idx = findKey(id);
		if (idx >= 0)
			FFile.removeKey(idx);
	}

	@Override
	public void clearKeys()
	{
		FFile.clearKeys();
	}

	final String newObject(byte[] objectType, byte[] data, TElCPParameters parameters)
	{
		int idx = FFile.addObject();
		TElBuiltInCryptoKeyContainerFileEncapsulatedObject o = objectElement(idx);
		byte[] id = newID(parameters);
		o.setObjectType(objectType);
		o.setObjectData(data);
		o.setID(id);
		// Every parameter except SB_KEYPROP_ID, which became the entry ID, is copied into the
		// object's attributes, replacing any existing value with the same OID.
		if (parameters != null)
			for (int i = 0; i < parameters.getCount(); i++)
				if (!SBBufferUtils.compareContent(parameters.getOID(i), SBCryptoProv.SB_KEYPROP_ID))
				{
					int p = o.getAttributes().indexOf(parameters.getOID(i));
					if (p < 0)
						o.getAttributes().add(parameters.getOID(i), parameters.getValue(i), (byte)0);
					else
						o.getAttributes().setValue(p, parameters.getValue(i));
				}
		o.touch();
		return idToString(id);
	}

	@Override
	public String addObject(TElCustomCryptoObject customCryptoObject, TElCPParameters parameters)
	{
		return newObject(customCryptoObject.getObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_OBJECT_TYPE), SBUtils.emptyArray()),
			customCryptoObject.getData(), parameters);
	}

	@Override
	public String addObject(byte[] objectType, byte[] buffer, int offset, int count, TElCPParameters parameters)
	{
		return newObject(objectType, SBBufferUtils.cloneArray(buffer, offset, count), parameters);
	}

	/**
	 * Reads the object data from the file named by InputFileName through the file system adapter;
	 * the object type is SB_OBJTYPE_DATA. OutputStream receives nothing.
	 */
	@Override
	public String addObject(byte[] inputFileName, TElStream outputStream, long objectType, TElCPParameters parameters)
	{
		TElCustomFileSystemAdapter fs = FFile.currentFSAdapter();
		TElVFSOutputFileStream vfs = new TElVFSOutputFileStream();
		vfs.Stream = null;
		String fileName = SBUtils.stringOfBytes(inputFileName);
		// Any non-zero adapter result raises an error before an object is created. Both stream
		// objects are freed whether or not newObject succeeds.
		int error = fs.getFileStream(fileName, 1, TSBFileShareMode.ssmDenyWrite, vfs);
		if (error != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(error, fileName);
		try
		{
			return newObject(TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_DATA), SBStreams.streamReadAll(vfs.Stream), parameters);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { vfs.Stream });
			SBUtils.freeAndNil(new Object[] { vfs });
		}
	}

	@Override
	public String addObject(byte[] data, TElCPParameters parameters)
	{
		return newObject(TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_DATA), SBBufferUtils.cloneArray(data), parameters);
	}

	@Override
	public int listObjects(TElStringList keys, byte[] objectType, String objectFilter, TElCPParameters parameters)
	{
		return listObjects(keys, objectType, objectFilter, 0, 0, parameters);
	}

	/**
	 * As listKeys, for the objects of the given type (all types when ObjectType is empty).
	 */
	@Override
	public int listObjects(TElStringList keys, byte[] objectType, String objectFilter, int maxObjects, int handle, TElCPParameters parameters)
	{
		int added = 0;
		int i = Math.max(handle, 0);
		for (; i < FFile.getObjectCount(); i++)
		{
			if ((maxObjects > 0) && (added >= maxObjects))
				return i;
			TElBuiltInCryptoKeyContainerFileEncapsulatedObject o = objectElement(i);
			if (o == null)
				continue;
			// A null or empty ObjectType matches objects of every type.
			if ((objectType != null) && (objectType.length > 0) && !SBBufferUtils.compareContent(objectType, o.getObjectType()))
				continue;
			String id = idToString(o.getID());
			if ((objectFilter == null) || (objectFilter.length() == 0) || id.contains(objectFilter))
			{
				keys.add(id);
				added++;
			}
		}
		return -1;
	}

	@Override
	public TElCustomCryptoObject acquireObject(String id, TElCPParameters parameters)
	{
		int idx = findObject(id);
		if (idx < 0)
			return null;
		TElBuiltInCryptoObject obj = new TElBuiltInCryptoObject(FCryptoProvider);
		// Each acquired object gets a new handle, distinct within this container instance.
		FLastHandle++;
		obj.FContext = new TElBuiltInCryptoKeyContainerObjectContext(FLastHandle, FFile.getObject(idx), false);
		obj.FHandle = FLastHandle;
		obj.setKeyContainer(this);
		return obj;
	}

	@Override
	public void releaseObject(TElCustomCryptoObject[] customCryptoObject)
	{
		if (customCryptoObject[0] != null)
		{
			// The context is detached before the object is freed.
			if (customCryptoObject[0] instanceof TElBuiltInCryptoObject)
				((TElBuiltInCryptoObject)customCryptoObject[0]).FContext = null;
			SBUtils.freeAndNil(new Object[] { customCryptoObject[0] });
		}
		customCryptoObject[0] = null;
	}

	@Override
	public void removeObject(TElCustomCryptoObject customCryptoObject, TElCPParameters parameters)
	{
		// The object is found through its SB_OBJPROP_ID property.
		removeObject(idToString(customCryptoObject.getObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray())), parameters);
	}

	@Override
	public void removeObject(String id, TElCPParameters parameters)
	{
		int idx = findObject(id);
		if (idx >= 0)
			FFile.removeObject(idx);
	}

	@Override
	public void clearObjects()
	{
		FFile.clearObjects();
	}

	@Override
	public byte[] getContainerProp(byte[] id, byte[] defValue)
	{
		// Container properties are kept only in memory. They are never written to the file, and
		// clone does not copy them.
		int i = FContainerProps.indexOf(id);
		return i >= 0 ? SBBufferUtils.cloneArray(FContainerProps.getValue(i)) : defValue;
	}

	@Override
	public void setContainerProp(byte[] id, byte[] value)
	{
		int i = FContainerProps.indexOf(id);
		if (i >= 0)
			FContainerProps.setValue(i, SBBufferUtils.cloneArray(value));
		else
			FContainerProps.add(SBBufferUtils.cloneArray(id), SBBufferUtils.cloneArray(value), (byte)0);
	}

	/**
	 * Container attributes live in the file's first attribute entry.
	 */
	final TElRelativeDistinguishedName attributes(boolean create)
	{
		// With create false, returns null when the file has no attribute entry. With create true,
		// that entry is added first. Null is also returned when the entry cannot be unprotected.
		if (FFile.getAttributeCount() == 0)
		{
			if (!create)
				return null;
			FFile.addAttribute();
		}
		TElBuiltInCryptoKeyContainerFileAttributeInfo info = FFile.getAttribute(0);
		FFile.unprotectElementChain(info.getEncapsulatedElement());
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement e = info.getInnermostElement();
		return ((e != null) && e.getIsUnprotected()) ? e.getAttributes() : null;
	}

	@Override
	public byte[] getContainerAttribute(byte[] oid, TSBBoolean critical, byte[] defValue)
	{
		TElRelativeDistinguishedName attrs = attributes(false);
		int i = attrs != null ? attrs.indexOf(oid) : -1;
		if (i < 0)
			return defValue;
		// Critical is left unchanged when the attribute is absent.
		if (critical != null)
			TSBBoolean.assign(attrs.getTag(i) != 0).fpcDeepCopy(critical);
		return SBBufferUtils.cloneArray(attrs.getValue(i));
	}

	@Override
	public void setContainerAttribute(byte[] oid, byte[] value, boolean critical)
	{
		TElRelativeDistinguishedName attrs = attributes(true);
		if (attrs == null)
			throw new EElBuiltInCryptoProviderError(88124, "Cannot change object");
		int i = attrs.indexOf(oid);
		if (i >= 0)
		{
			attrs.setValue(i, SBBufferUtils.cloneArray(value));
			attrs.setTag(i, (byte)(critical ? 1 : 0));
		}
		else
			attrs.add(SBBufferUtils.cloneArray(oid), SBBufferUtils.cloneArray(value), (byte)(critical ? 1 : 0));
		// The element is touched after every change, as newObject does for new objects.
		FFile.getAttribute(0).getInnermostElement().touch();
	}

	/**
	 * An in-memory copy of the container (not bound to its file).
	 */
	@Override
	public TElCustomCryptoKeyContainer clone(TElCPParameters parameters)
	{
		// The copy goes through a serialised stream. The result has an empty ID, is not
		// persistent, and shares this container's file system adapter.
		TElBuiltInCryptoKeyContainer result = new TElBuiltInCryptoKeyContainer(FCryptoProvider);
		result.setFileSystemAdapter(FFileSystemAdapter);
		TElMemoryStream ms = new TElMemoryStream();
		try
		{
			FFile.saveToStream(ms);
			// Rewinds the stream so loading starts at the first byte written.
			ms.setPosition(0);
			result.FFile.loadFromStream(ms);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { ms });
		}
		return result;
	}
}
