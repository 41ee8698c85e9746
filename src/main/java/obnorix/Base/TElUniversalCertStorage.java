/*
 * Keeps an in-memory list of certificate contexts that mirrors the X.509 certificate objects held
 * in the inherited container FContainer, on top of the key storage it extends. Contexts are
 * created when refreshContent discovers objects or when add writes new ones. They leave the list
 * through remove, or are moved to an orphanage list when the container no longer reports their
 * objects. The index accessors, the find overloads and buildChain all work on positions in
 * FCertContexts, so removals and refreshes shift the indices callers hold. Closing frees the
 * contexts in both lists, and Destroy closes first if a container is still set.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElUniversalCertStorage extends TElUniversalKeyStorage 
{
    
	/**
	 * One TElUniversalCertStorageContext per certificate object the container currently lists; its
	 * positions are the indices used by every public accessor.
	 */
	protected ArrayList FCertContexts;
	
	/**
	 * Contexts whose objects vanished from the container during a refresh; they are invalidated
	 * and held here until internalClose frees them.
	 */
	protected ArrayList FCertOrphanage;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		try
		{
			// Closing only while a container is set lets internalClose free every context before
			// the lists themselves are freed below.
			if (FContainer != null)
				close();
			Object[] tempObject_ = {FCertContexts};
			// freeAndNil receives the field through a one-element array, and the field is
			// reassigned from that slot, so it ends up null.
			SBUtils.freeAndNil(tempObject_);
			FCertContexts = (ArrayList)tempObject_[0];
			Object[] tempObject__ = {FCertOrphanage};
			SBUtils.freeAndNil(tempObject__);
			FCertOrphanage = (ArrayList)tempObject__[0];
		}
		finally
		{
			// Runs in finally so the base key storage is released even if closing throws.
			super.Destroy();
		}
	}
	
	@Override
	protected void internalOpen(String password)
	{
		super.internalOpen(password);
	}
	
	@Override
	protected void internalClose()
	{
		try
		{
			try
			{
				// Counted loop: tempVar_ holds the last index and tempVar__ starts at -1 and is
				// incremented before use, so items 0..count-1 are freed; an empty list skips the
				// loop.
				int tempVar_ = FCertContexts.getCount() - 1;
				int tempVar__ = -1;
				if (tempVar_ >= 0)
				{
					do
					{
						++tempVar__;
						((TElUniversalCertStorageContext)FCertContexts.getItem(tempVar__)).Free();
					}
					while (!(tempVar_ <= tempVar__));
				}
				tempVar_ = FCertOrphanage.getCount() - 1;
				tempVar__ = -1;
				if (tempVar_ >= 0)
				{
					do
					{
						++tempVar__;
						((TElUniversalCertStorageContext)FCertOrphanage.getItem(tempVar__)).Free();
					}
					while (!(tempVar_ <= tempVar__));
				}
			}
			finally
			{
				// Clearing in finally keeps freed contexts out of the lists even when one Free
				// call throws partway.
				FCertContexts.clear();
				FCertOrphanage.clear();
			}
		}
		finally
		{
			// The base close runs last, after the certificate contexts that refer to FContainer
			// have been released.
			super.internalClose();
		}
	}
	
	@Override
	protected void refreshContent()
	{
		// The base refresh (keys) runs before certificates are reconciled.
		super.refreshContent();
		TElStringList objList = new TElStringList();
		try
		{
			// Lists the IDs of all certificate-type objects, with no property filter.
			FContainer.listObjects(objList, TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), "", null);
			int i = 0;
			// A context whose ID is still listed keeps its place and its ID is struck from
			// objList; otherwise the context is invalidated and moved to the orphanage. i only
			// advances on a keep because removeAt shifts the next context into slot i. Example:
			// contexts [A,B,C] and listed [A,C,D] leave contexts [A,C], orphan B, and leave
			// objList as [D].
			while (FCertContexts.getCount() > i)
			{
				TElUniversalCertStorageContext ctx = (TElUniversalCertStorageContext)FCertContexts.getItem(i);
				int idx = objList.indexOf(ctx.getObjectID());
				if (idx >= 0)
				{
					objList.removeAt(idx);
					++i;
				}
				else
				{
					ctx.invalidate();
					FCertOrphanage.add_2(ctx);
					FCertContexts.removeAt(i);
				}
			}
			// IDs still left in objList are objects with no context yet, so each gets a new
			// context appended at the end.
			int tempVar_ = objList.getCount() - 1;
			int tempVar__ = -1;
			if (tempVar_ >= 0)
			{
				do
				{
					++tempVar__;
					TElUniversalCertStorageContext ctx = new TElUniversalCertStorageContext(this, FContainer, objList.getString(tempVar__));
					FCertContexts.add_2(ctx);
				}
				while (!(tempVar_ <= tempVar__));
			}
		}
		finally
		{
			Object[] tempObject_ = {objList};
			SBUtils.freeAndNil(tempObject_);
			objList = (TElStringList)tempObject_[0];
		}
	}
	
	protected final TElX509Certificate getCertificate(int index)
	{
        // Reads the certificate through the context stored at index.
        return ((TElUniversalCertStorageContext)FCertContexts.getItem(index)).getCertificate();
	}
	
	protected final int getCertificateCount()
	{
        return FCertContexts.getCount();
	}
	
	protected final byte[] getCertificateID(int index)
	{
        // Returns the key ID the context reports for its certificate.
        return ((TElUniversalCertStorageContext)FCertContexts.getItem(index)).getCertificateKeyID();
    }
	
	// Adds certificate and corresponding key to the storage, with default key id, and a flag indicating that the key should be added as well.
	public final int add(TElX509Certificate Cert)
	{
		// An empty KeyID together with AddKey true means the ID comes from the key added by
		// addKey.
		return add(Cert, true, SBUtils.emptyArray());
	}
	
	// Adds certificate and corresponding key to the storage.
	public final int add(TElX509Certificate Cert, boolean AddKey)
	{
		return add(Cert, AddKey, SBUtils.emptyArray());
	}
	
	// Adds certificate and corresponding key to the storage.
	public final int add(TElX509Certificate Cert, boolean AddKey, byte[] KeyID)
	{
		// OverwriteKey defaults to false.
		return add(Cert, AddKey, false, KeyID);
	}
	
	// Adds certificate and corresponding key to the storage.
	public final int add(TElX509Certificate Cert, boolean AddKey, boolean OverwriteKey, byte[] KeyID)
	{
		byte[] PubKeyHash;
		PubKeyHash = new byte[0];
		// The key material goes through addKey, and KeyID is replaced by the ID the key storage
		// reports, so the certificate's ID property matches its stored key.
		if (AddKey)
		{
			int keyIdx = addKey(Cert.getKeyMaterial(), OverwriteKey, KeyID);
			// A negative index is failure: error 152067 is raised before any certificate object is
			// written.
			if (keyIdx < 0)
				throw new EElUniversalCertStorageError(152067, "Failed to add key");
			KeyID = getKeys(keyIdx).getKeyID();
		}
		TElCPParameters param = new TElCPParameters();
		try
		{
			// The ID property is set only for a non-empty KeyID, which happens when AddKey is
			// false and no ID was given.
			if ((KeyID != null ? (long)KeyID.length : (long)0) > 0)
				param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), KeyID, (byte)0);
			// first call obtains the required size, second call fills the buffer
			byte[][] tempRef_PubKeyHash = new byte[1][];
			system.fpc_initialize_array_dynarr(tempRef_PubKeyHash,0);
			tempRef_PubKeyHash[0] = PubKeyHash;
			int[] tempRef_KeyIdLen = new int[1];
			int KeyIdLen;
			KeyIdLen = 0;
			Cert.saveToBuffer(tempRef_PubKeyHash, tempRef_KeyIdLen);
			PubKeyHash = tempRef_PubKeyHash[0];
			KeyIdLen = tempRef_KeyIdLen[0];
			// Sizes the buffer to the length the first saveToBuffer call reported.
			PubKeyHash = (byte[])system.fpc_setlength_dynarr_generic(PubKeyHash, new byte[KeyIdLen], false, true);
			tempRef_PubKeyHash = new byte[1][];
			system.fpc_initialize_array_dynarr(tempRef_PubKeyHash,0);
			tempRef_PubKeyHash[0] = PubKeyHash;
			tempRef_KeyIdLen[0] = KeyIdLen;
			Cert.saveToBuffer(tempRef_PubKeyHash, tempRef_KeyIdLen);
			PubKeyHash = tempRef_PubKeyHash[0];
			KeyIdLen = tempRef_KeyIdLen[0];
			// Trims the buffer to the length the second call actually wrote.
			PubKeyHash = (byte[])system.fpc_setlength_dynarr_generic(PubKeyHash, new byte[KeyIdLen], false, true);
			byte[] utf8Label;
			java.lang.String Label;
			java.lang.String[] tempRef_Label = new java.lang.String[1];
			system.fpc_initialize_array_unicodestring(tempRef_Label,0);
			tempRef_Label[0] = "";
			// Label is issuer CN, " | ", subject CN; e.g. issuer "Root CA" and subject "web" give
			// "Root CA | web", which is stored as UTF-8.
			java.lang.String[] tempVar_ = new java.lang.String[3];
			system.fpc_initialize_array_unicodestring(tempVar_,0);
			TName tempVar__ = new TName();
			Cert.getIssuerName().fpcDeepCopy(tempVar__);
			tempVar_[0] = tempVar__.CommonName;
			tempVar_[1] = " | ";
			TName tempVar___ = new TName();
			Cert.getSubjectName().fpcDeepCopy(tempVar___);
			tempVar_[2] = tempVar___.CommonName;
			system.fpc_unicodestr_concat_multi(tempRef_Label,tempVar_);
			Label = tempRef_Label[0];
			utf8Label = SBStrUtils.strToUTF8(Label);
			param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_LABEL), utf8Label, (byte)0);
			// The encoded subject, issuer and serial are stored as properties;
			// find(TElRelativeDistinguishedName) filters on the subject one.
			param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), Cert.writeSubject(), (byte)0);
			param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ISSUER), Cert.writeIssuer(), (byte)0);
			param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SERIAL_NUMBER), Cert.writeSerialNumber(), (byte)0);
			// The container stores the encoded certificate and returns its object ID; a null or
			// empty ID raises error 152068.
			java.lang.String ID = FContainer.addObject(TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), PubKeyHash, 0, (PubKeyHash != null ? PubKeyHash.length : 0), param);
			if ((ID == null ? 0 : ID.length()) <= 0)
				throw new EElUniversalCertStorageError(152068, "Failed to add certificate");
			TElUniversalCertStorageContext tempVar____ = new TElUniversalCertStorageContext(this, FContainer, ID);
			// The returned index is the new context's position, as reported by add_2.
			return FCertContexts.add_2(tempVar____);
        }
		finally
		{
			Object[] tempObject_ = {param};
			SBUtils.freeAndNil(tempObject_);
			param = (TElCPParameters)tempObject_[0];
		}
	}
	
	public final void remove(int index)
	{
		// The container object is deleted first. removeAt sits in finally so the entry leaves the
		// list even if Free throws, and later entries shift down by one.
		FContainer.removeObject((((TElUniversalCertStorageContext)FCertContexts.getItem(index)).FObjectID), null);
		try
		{
		((TElUniversalCertStorageContext)FCertContexts.getItem(index)).Free();
		}
		finally
		{
			FCertContexts.removeAt(index);
		}
	}
	
	public final void clear()
	{
		// Always removes index 0 because each removal shifts the rest down.
		while (FCertContexts.getCount() > 0)
			remove(0);
	}
	
	/**
	 * Asks the container for certificate objects whose ID property equals KeyID. It then scans
	 * contexts from StartPos to getCount()-1 and returns the first index whose object ID is in
	 * that list, or -1 if none is found. A StartPos past the last index skips the scan. Example:
	 * context IDs [a,b,c], listed [c], StartPos 0 gives 2.
	 */
	public final int find(byte[] KeyID, int StartPos)
	{
        int result = 0;
		TElStringList objs = new TElStringList();
		try
		{
			TElCPParameters param = new TElCPParameters();
			try
			{
				param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), KeyID, (byte)0);
				FContainer.listObjects(objs, TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), "", param);
				result = -1;
				int tempVar_ = getCount() - 1;
				int tempVar__ = StartPos - 1;
				if (tempVar_ >= StartPos)
				{
					do
					{
						++tempVar__;
						int tempVar___ = objs.getCount() - 1;
						int tempVar____ = -1;
						if (tempVar___ >= 0)
						{
							do
							{
								++tempVar____;
								// break leaves only the inner loop; the outer loop's result < 0
								// condition then stops the scan.
								if ((SBStrUtils.stringEquals((((TElUniversalCertStorageContext)FCertContexts.getItem(tempVar__)).FObjectID), objs.getString(tempVar____))))
								{
									result = tempVar__;
									break;
								}
							}
							while (!(tempVar___ <= tempVar____));
						}
					}
					while (result < 0 && tempVar_ > tempVar__);
				}
            }
			finally
			{
				Object[] tempObject_ = {param};
				SBUtils.freeAndNil(tempObject_);
				param = (TElCPParameters)tempObject_[0];
			}
        }
		finally
		{
			Object[] tempObject__ = {objs};
			SBUtils.freeAndNil(tempObject__);
			objs = (TElStringList)tempObject__[0];
		}
        
        return result;
	}
	
	public final int find(byte[] KeyID)
	{
		return find(KeyID, 0);
	}
	
	/**
	 * Works like find(byte[], int), but the container filter is the subject encoded by
	 * SubjectRDN.saveToBuffer, matching the subject property that add stores.
	 */
	public final int find(TElRelativeDistinguishedName SubjectRDN, int StartPos)
	{
        int result = 0;
		byte[] rdn = SubjectRDN.saveToBuffer();
		TElStringList objs = new TElStringList();
		try
		{
			TElCPParameters param = new TElCPParameters();
			try
			{
				param.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), rdn, (byte)0);
				FContainer.listObjects(objs, TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE), "", param);
				result = -1;
				int tempVar_ = getCount() - 1;
				int tempVar__ = StartPos - 1;
				if (tempVar_ >= StartPos)
				{
					do
					{
						++tempVar__;
						int tempVar___ = objs.getCount() - 1;
						int tempVar____ = -1;
						if (tempVar___ >= 0)
						{
							do
							{
								++tempVar____;
								if ((SBStrUtils.stringEquals((((TElUniversalCertStorageContext)FCertContexts.getItem(tempVar__)).FObjectID), objs.getString(tempVar____))))
								{
									result = tempVar__;
									break;
								}
							}
							while (!(tempVar___ <= tempVar____));
						}
					}
					while (result < 0 && tempVar_ > tempVar__);
				}
			}
			finally
			{
				Object[] tempObject_ = {param};
				SBUtils.freeAndNil(tempObject_);
				param = (TElCPParameters)tempObject_[0];
			}
        }
		finally
		{
			Object[] tempObject__ = {objs};
			SBUtils.freeAndNil(tempObject__);
			objs = (TElStringList)tempObject__[0];
		}
        return result;
	}
	
	public final int find(TElRelativeDistinguishedName SubjectRDN)
	{
		return find(SubjectRDN, 0);
	}
	
	/**
	 * Reads the attribute from each context from StartIndex onward, with an empty default, and
	 * returns the first index whose content equals AttributeValue, else -1; the critical flag
	 * written into tempVar_ is not used.
	 */
	public final int findCertByAttribute(byte[] AttributeOID, byte[] AttributeValue, int StartIndex)
	{
        int result = 0;
		TSBBoolean tempVar_ = new TSBBoolean();
		int tempVar__ = getCount() - 1;
		int tempVar____ = StartIndex - 1;
		if (tempVar__ >= StartIndex)
		{
			do
			{
				++tempVar____;
				if (SBBufferUtils.compareContent(((TElUniversalCertStorageContext)FCertContexts.getItem(tempVar____)).getAttribute(AttributeOID, tempVar_, SBUtils.emptyArray()), AttributeValue))
				{
					result = tempVar____;
					return result;
				}
			}
			while (!(tempVar__ <= tempVar____));
		}
		
        result = -1;
		return result;
	}
	
	public final int findFirst(TElUniversalCertificateLookup Lookup)
	{
        // Resetting FLastIndex to -1 makes the lookup start from the first certificate; findNext
        // then continues from the lookup's saved position.
        Lookup.FLastIndex = -1;
		return findNext(Lookup);
	}
	
	public final int findNext(TElUniversalCertificateLookup Lookup)
	{
		return Lookup.findNext(this);
	}
	
	/**
	 * A null Cert yields an empty chain. Otherwise the chain starts with Cert and repeatedly
	 * appends the certificate whose subject equals the current issuer RDN. Each round restarts the
	 * search with findFirst. The loop stops when no match is found or when a match is already in
	 * the chain, e.g. a root returned as its own issuer.
	 */
	public final TElX509CertificateChain buildChain(TElX509Certificate Cert)
	{
		TElX509CertificateChain result = new TElX509CertificateChain(null);
		if (Cert != null)
		{
			ArrayList visitedCerts = new ArrayList();
			try
			{
				result.add(Cert, true);
				visitedCerts.add_2(Cert);
				TElUniversalCertificateLookup lookup = new TElUniversalCertificateLookup(null);
				try
				{
					lookup.getSubjectRDN().assign(Cert.getIssuerRDN());
					lookup.setCriteria(2);
					lookup.setOptions((short) (1 | 2));
					int idx = findFirst(lookup);
					while (idx != -1)
					{
						TElX509Certificate issCert = getCertificates(idx);
						if (visitedCerts.indexOf(issCert) >= 0)
							break;
						if (Cert != issCert)
						{
							result.add(issCert, true);
							visitedCerts.add_2(issCert);
						}
						// The next round searches for the issuer of the certificate just appended.
						lookup.getSubjectRDN().assign(issCert.getIssuerRDN());
						Cert = issCert;
						idx = findFirst(lookup);
					}
				}
				finally
				{
					Object[] tempObject_ = {lookup};
					SBUtils.freeAndNil(tempObject_);
					lookup = (TElUniversalCertificateLookup)tempObject_[0];
				}
			}
			finally
			{
				Object[] tempObject__ = {visitedCerts};
				SBUtils.freeAndNil(tempObject__);
				visitedCerts = (ArrayList)tempObject__[0];
			}
		}
		return result;
	}
	
	public final byte[] getCertAttribute(int index, byte[] ID, TSBBoolean Critical, byte[] Default)
	{
		// Delegates to the context at index, passing Critical and Default through unchanged.
		return ((TElUniversalCertStorageContext)FCertContexts.getItem(index)).getAttribute(ID, Critical, Default);
	}
	
	public final void setCertAttribute(int index, byte[] ID, byte[] Value, boolean Critical)
	{
        ((TElUniversalCertStorageContext)FCertContexts.getItem(index)).setAttribute(ID, Value, Critical);
	}
	
	/**
	 * Wraps an object already in the container in a new context without writing anything, and
	 * returns the context's index.
	 */
	protected final int createAndAddCertificateContext(String objectID)
	{
        TElUniversalCertStorageContext ctx = new TElUniversalCertStorageContext(this, FContainer, objectID);
        return FCertContexts.add_2(ctx);
	}
	
	/**
	 * Binds a procvar by name to selfClass's create__fpcvirtualclassmethod__, copies it into the
	 * typed holder and returns what its invoke call yields.
	 */
	public static TElUniversalCertStorage create(Class<? extends TElUniversalCertStorage> selfClass)
	{
		class __fpc_virtualclassmethod_pv_t44 extends FpcBaseProcVarType
		{
			public __fpc_virtualclassmethod_pv_t44() { }
			public __fpc_virtualclassmethod_pv_t44(java.lang.Object obj, java.lang.String name, java.lang.Class<?>[] paramTypes)  { super(obj, name, paramTypes);}
			public __fpc_virtualclassmethod_pv_t44(TMethod method)  { super(method);}

			public TElUniversalCertStorage invoke()
			{
				return (TElUniversalCertStorage)invokeObjectFunc(new java.lang.Object[0]);
			}

		}
		__fpc_virtualclassmethod_pv_t44 tmpvar = new __fpc_virtualclassmethod_pv_t44(); 
		FpcBaseProcVarType procvar_hlp = new __fpc_virtualclassmethod_pv_t44(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[] {java.lang.Class.class});
		procvar_hlp.fpcDeepCopy(tmpvar);
		return tmpvar.invoke();
	}
	
	/**
	 * This implementation ignores selfClass and returns a plain TElUniversalCertStorage.
	 */
	public static TElUniversalCertStorage create__fpcvirtualclassmethod__(Class<? extends TElUniversalCertStorage> selfClass)
	{
		return (new TElUniversalCertStorage());
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElUniversalCertStorage()
	{
        super();
		// Both lists must exist before internalClose, refreshContent or Destroy touch them.
		FCertContexts = new ArrayList();
		FCertOrphanage = new ArrayList();
	}
		
	public final byte[] getCertificateIDs(int index)
	{
		return getCertificateID(index);
	}
	
	public final TElX509Certificate getCertificates(int index)
	{
		return getCertificate(index);
	}
	
	/**
	 * Counts only FCertContexts; orphaned contexts are not included.
	 */
	public final int getCount()
	{
		return getCertificateCount();
	}
}
