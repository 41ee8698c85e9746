/*
 * Lazily loads an X.509 certificate kept as an object in a crypto key container under an object
 * ID, caching the certificate and its key ID. Each access to the container acquires the object by
 * ID, throws EElUniversalCertStorageError 152065 when it is absent, and releases it in a finally
 * block. getCertificate matches the container's key IDs linked to the certificate against the
 * owner storage's keys to attach key material. invalidate resets the cached key ID and invalidates
 * the cached certificate; Destroy frees the certificate.
 */
package obnorix.Base;

class TElUniversalCertStorageContext extends TSBBaseObject
{
	/**
	 * Storage whose key list supplies the key material attached to the loaded certificate.
	 */
	protected TElUniversalCertStorage FOwner;
	protected TElCustomCryptoKeyContainer FContainer;
	protected String FObjectID;
	protected byte[] FCertKeyID;
	/**
	 * Tells "not yet read" apart from an ID that was read and is empty.
	 */
	protected boolean FCertKeyIDRetrieved;
	/**
	 * Null until the first getCertificate call; owned here and freed by Destroy.
	 */
	protected TElX509Certificate FCert;
	public TElUniversalCertStorageContext(TElUniversalCertStorage AOwner, TElCustomCryptoKeyContainer AContainer, String AObjectID)
	{
		super();
		FOwner = AOwner;
		FContainer = AContainer;
		FObjectID = AObjectID;
		FCertKeyID = SBUtils.emptyArray();
		FCertKeyIDRetrieved = false;
		FCert = null;
	}

	@Override
	public void Destroy()
	{
		Object[] os = {FCert};
		SBUtils.freeAndNil(/* out */ os);
		FCert = (TElX509Certificate) os[0];
		super.Destroy();
	}

	public final TElX509Certificate getCertificate()
	{
		TElX509Certificate result = null;
		TElCustomCryptoObject Obj = null;
		TElStringList Ids = null;
		TElKeyMaterial Key = null;
		int I = 0;
		int J = 0;
		int FoundPrivate = 0;
		int FoundPublic1 = 0;
		int FoundPublic2 = 0;
		// Only the first call reads the container; later calls return the same cached object.
		if (FCert == null)
		{
			Obj = FContainer.acquireObject(FObjectID, null);
			if (Obj == null)
				throw new EElUniversalCertStorageError(152065, "Certificate with the provided ID not found in the storage");
			try
			{
				if (!SBBufferUtils.compareContent(Obj.getObjectType(), SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
					throw new EElUniversalCertStorageError(152066, "Object is not a certificate");
				byte[] vbCert = Obj.getData();
				TElX509Certificate Cert = new TElX509Certificate(null);
				try
				{
					Cert.setCryptoProvider(FContainer.getCryptoProvider());
					// A null data buffer is passed with length 0.
					Cert.loadFromBuffer(vbCert, 0, vbCert != null ? (vbCert.length - 0) : 0);
					Ids = new TElStringList();
					try
					{
						// Fills Ids with the IDs of keys linked to this certificate object's
						// handle.
						FContainer.listKeys(Ids, Obj.getObjectHandle(), null);
						FoundPrivate = -1;
						FoundPublic1 = -1;
						FoundPublic2 = -1;
						// Records the first owner-key index in each of three categories. Example:
						// owner key 0 is public-only, key 1 has public and secret parts, both
						// linked: FoundPrivate=1, FoundPublic1=0, FoundPublic2=0, so key 1 is
						// attached.
						for (I = 0; I <= Ids.getCount() - 1; I++)
						{
							for (J = 0; J <= FOwner.getKeyCount() - 1; J++)
								if (SBStrUtils.stringEquals(FOwner.getKeyID(J), Ids.getString(I)))
								{
									Key = FOwner.getKey(J);
									if (Key instanceof TElPublicKeyMaterial)
									{
										if (FoundPrivate < 0)
											if (((TElPublicKeyMaterial)(Key)).getSecretKey())
												FoundPrivate = J;
										if (FoundPublic1 < 0)
											if (((TElPublicKeyMaterial)(Key)).getPublicKey() && !((TElPublicKeyMaterial)(Key)).getSecretKey())
												FoundPublic1 = J;
										if (FoundPublic2 < 0)
											if (((TElPublicKeyMaterial)(Key)).getPublicKey())
												FoundPublic2 = J;
										// This break ends only the scan over the owner's keys for
										// the current ID.
										if ((FoundPrivate >= 0) && (FoundPublic1 >= 0) && (FoundPublic2 >= 0))
											break;
									}
								}
						}
						// Prefer a key with a secret part, then a public-only key, then any public key
						if (FoundPrivate < 0)
						{
							if (FoundPublic1 < 0)
							{
								if (FoundPublic2 >= 0)
									Cert.setKeyMaterial((TElPublicKeyMaterial)(FOwner.getKeys(FoundPublic2)));
							}
							else
								Cert.setKeyMaterial((TElPublicKeyMaterial)(FOwner.getKeys(FoundPublic1)));
						}
						else
							Cert.setKeyMaterial((TElPublicKeyMaterial)(FOwner.getKeys(FoundPrivate)));
					}
					finally
					{
						Object[] os = {Ids};
						SBUtils.freeAndNil(/* out */ os);
						Ids = (TElStringList) os[0];
					}
				}
				catch (Throwable __globalException)
				{
					Object[] os = {Cert};
					SBUtils.freeAndNil(/* out */ os);
					Cert = (TElX509Certificate) os[0];
					throw __globalException;
				}
				// Cached only after loading and key matching have both succeeded.
				FCert = Cert;
			}
			finally
			{
				TElCustomCryptoObject[] objects = {Obj};
				FContainer.releaseObject(/* out */ objects);
				Obj = objects[0];
			}
		}
		result = FCert;
		return result;
	}

	public final byte[] getCertificateKeyID()
	{
		byte[] result = null;
		TElCustomCryptoObject Obj = null;
		if (!FCertKeyIDRetrieved)
		{
			Obj = FContainer.acquireObject(FObjectID, null);
			if (Obj == null)
				throw new EElUniversalCertStorageError(152065, "Certificate with the provided ID not found in the storage");
			try
			{
				// An object without the ID property yields an empty array.
				FCertKeyID = Obj.getObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
			}
			finally
			{
				// Set in finally, so after a failed read later calls return the previous
				// FCertKeyID without reading again.
				FCertKeyIDRetrieved = true;
				TElCustomCryptoObject[] objects = {Obj};
				FContainer.releaseObject(/* out */ objects);
				Obj = objects[0];
			}
		}
		result = FCertKeyID;
		return result;
	}

	protected final void invalidate()
	{
		// The certificate object itself stays cached, so getCertificate keeps returning the same
		// instance.
		if (FCert != null)
			FCert.invalidate();
		FCertKeyID = SBUtils.emptyArray();
		FCertKeyIDRetrieved = false;
	}

	/**
	 * Read from the container on every call, not cached; Critical and Default go straight to the
	 * object.
	 */
	public final byte[] getAttribute(byte[] AOID, TSBBoolean Critical, byte[] Default)
	{
		byte[] result = null;
		TElCustomCryptoObject Obj = null;
		Obj = FContainer.acquireObject(FObjectID, null);
		if (Obj == null)
			throw new EElUniversalCertStorageError(152065, "Certificate with the provided ID not found in the storage");
		try
		{
			result = Obj.getObjectAttribute(AOID, Critical, Default);
		}
		finally
		{
			TElCustomCryptoObject[] objects = {Obj};
			FContainer.releaseObject(/* out */ objects);
			Obj = objects[0];
		}
		return result;
	}

	/**
	 * Writes to the container object only; the cached certificate is not updated.
	 */
	public final void setAttribute(byte[] AOID, byte[] Value, boolean Critical)
	{
		TElCustomCryptoObject Obj = null;
		Obj = FContainer.acquireObject(FObjectID, null);
		if (Obj == null)
			throw new EElUniversalCertStorageError(152065, "Certificate with the provided ID not found in the storage");
		try
		{
			Obj.setObjectAttribute(AOID, Value, Critical);
		}
		finally
		{
			TElCustomCryptoObject[] objects = {Obj};
			FContainer.releaseObject(/* out */ objects);
			Obj = objects[0];
		}
	}

	/**
	 * Leaves FCertKeyID null rather than an empty array, and FOwner, FContainer and FObjectID
	 * unset.
	 */
	public TElUniversalCertStorageContext()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public String getObjectID()
	{
		return FObjectID;
	}

}
