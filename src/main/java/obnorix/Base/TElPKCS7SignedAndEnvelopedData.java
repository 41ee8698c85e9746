/*
 * Holds the parts of a PKCS#7 signed-and-enveloped message: an encrypted content block, lists of
 * recipient and signer entries, and in-memory stores of certificates, CRLs and OCSP responses.
 * Recipients and signers are appended empty, then read or removed by position. When a nested
 * message is prepared, preSerialize encodes the certificate store and the CRL/OCSP stores into
 * cached byte arrays through the owning message's save routines. Destroy frees each owned object
 * and releases the cached arrays, so the instance must not be used afterwards.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7SignedAndEnvelopedData extends TObject implements IElPKCS7SignedDataCommon
{
	/**
	 * Owning message; its saveCertificates and saveCRLs build the encoded sets, so it must be set
	 * before serializeCertsAndCRLs runs on non-empty stores.
	 */
	TElPKCS7Message FOwner;
	ArrayList FRecipientList;
	ArrayList FSignerList;
	TElPKCS7EncryptedContent FEncryptedContent;
	TElMemoryCertStorage FCertStorage;
	TElMemoryCRLStorage FCRLStorage;
	TElOCSPResponseStorage FOCSPStorage;
	/**
	 * Cached encodings stay null until serializeCertsAndCRLs first runs, since the constructor
	 * leaves them unset.
	 */
	byte[] FEncodedCertificates;
	byte[] FEncodedCRLs;
	int FVersion;
	/**
	 * When true and either cache already holds bytes, serializeCertsAndCRLs keeps the old
	 * encodings instead of rebuilding them.
	 */
	boolean FPreserveCachedElements;
	
	byte[] FEnvelopedContentPrefix;
	byte[] FEnvelopedContentPostfix;
	@Override
	public void Destroy()
	{
		TElPKCS7SignedAndEnvelopedData t = this;
		// freeAndNil takes a one-element array so it can clear the reference, and the cleared
		// value is copied back into the field.
		Object[] content = {t.FEncryptedContent};
		SBUtils.freeAndNil(content);
		t.FEncryptedContent = (TElPKCS7EncryptedContent)content[0];
		
		// Entries are freed one at a time from the front before the lists themselves are freed
		// further down.
		while (t.FRecipientList.getCount() > 0)
		{
			Object[] t2 = {t.FRecipientList.getItem(0)};
			SBUtils.freeAndNil(t2);
			t.FRecipientList.removeAt(0);
		}
		while (t.FSignerList.getCount() > 0)
		{
			Object[] t3 = {((TElPKCS7Signer)t.FSignerList.getItem(0))};
			SBUtils.freeAndNil(t3);
			t.FSignerList.removeAt(0);
		}
		
		Object[] certStorage = {t.FCertStorage};
		SBUtils.freeAndNil(certStorage);
		t.FCertStorage = (TElMemoryCertStorage)certStorage[0];
		Object[] crlStorage = {t.FCRLStorage};
		SBUtils.freeAndNil(crlStorage);
		t.FCRLStorage = (TElMemoryCRLStorage)crlStorage[0];
		Object[] ocspStorage = {t.FOCSPStorage};
		SBUtils.freeAndNil(ocspStorage);
		t.FOCSPStorage = (TElOCSPResponseStorage)ocspStorage[0];
		Object[] recipientList = {t.FRecipientList};
		SBUtils.freeAndNil(recipientList);
		t.FRecipientList = (ArrayList)recipientList[0];
		Object[] signerList = {t.FSignerList};
		SBUtils.freeAndNil(signerList);
		t.FSignerList = (ArrayList)signerList[0];
		byte[][] certs = {t.FEncodedCertificates};
		byte[][] crls = {t.FEncodedCRLs};
		byte[][] prefix = {t.FEnvelopedContentPrefix};
		byte[][] postfix = {t.FEnvelopedContentPostfix};
		// The four arrays are boxed the same way so releaseArrays can replace them, and the
		// results are written back.
		SBUtils.releaseArrays(certs, crls, prefix, postfix);
		t.FEncodedCertificates = certs[0];
		t.FEncodedCRLs = crls[0];
		t.FEnvelopedContentPrefix = prefix[0];
		t.FEnvelopedContentPostfix = postfix[0];
		super.Destroy();
	}
	
	public final TElPKCS7Recipient getRecipient(int index)
	{
		// An index equal to or above the count gives null; a negative index goes on to getItem
		// unchecked.
		return (FRecipientList.getCount() <= index) ? null : (TElPKCS7Recipient)FRecipientList.getItem(index);
	}
	
	public final int getRecipientCount()
	{
		return FRecipientList.getCount();
	}
	
	@Override
	public final TElPKCS7Signer getSigner(int index)
	{
		return (FSignerList.getCount() <= index) ? null : (TElPKCS7Signer)FSignerList.getItem(index);
	}
	
	@Override
	public final byte[] getContentType()
	{
		// Returned without copying, while the setter stores a clone so later changes to the
		// caller's array do not reach the content block.
		return FEncryptedContent.FContentType;
	}
	
	@Override
	public final void setContentType(byte[] newValue)
	{
		FEncryptedContent.FContentType = SBBufferUtils.cloneArray(newValue);
	}
	
	@Override
	public final void preSerialize(boolean isReceipt, boolean isNestetPCS7)
	{
		// Only nested messages have their stores encoded here; the receipt flag plays no part.
		if (isNestetPCS7)
			serializeCertsAndCRLs();
	}
	
	final void serializeCertsAndCRLs()
	{
		TElASN1ConstrainedTag tag = null;
		byte[] s = new byte[0];
		// For example, with 300 cached certificate bytes and PreserveCachedElements true, this
		// returns at once and both caches stay as they are, even if the stores have changed.
		if (((FEncodedCertificates == null) ? 0 : FEncodedCertificates.length) > 0 || ((FEncodedCRLs== null) ? 0 : FEncodedCRLs.length) > 0)
		{
			if (FPreserveCachedElements)
			{
				return;
			}
		}
		
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
		
		// An empty store gives an empty array rather than null.
		if (FCertStorage.getCount() <= 0)
			FEncodedCertificates = SBUtils.emptyArray();
		else
		{
			FOwner.saveCertificates(FCertStorage, tag);
			// 160 is 0xA0, the constructed context-specific tag [0] used for the certificate set.
			tag.setTagId((byte)160);
			int[] length = new int[1];
			
			byte[][] tmp = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp, 0);
			byte[][] s1 = tmp;
			s1[0] = s;
			// first pass only reports the required buffer size
			tag.saveToBuffer(s1, 0, length);
			s = s1[0];
			// The buffer is sized to the reported length, the second pass writes the bytes, and
			// the array is trimmed to the length actually written before being cloned into the
			// cache.
			s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[length[0]], false, true); 
			s1[0] = s;
			tag.saveToBuffer(s1, 0, length);
			s = s1[0];
			s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[length[0]], false, true); 
			FEncodedCertificates = SBBufferUtils.cloneArray(s);
		}
		// Cleared so the CRL pass does not also write the certificate children.
		tag.clear();
		// CRLs and OCSP responses are encoded into one set, so either store holding entries
		// triggers encoding.
		if (FCRLStorage.getCount() <= 0 && FOCSPStorage.getCount() <= 0)
			FEncodedCRLs = SBUtils.emptyArray();
		else
		{
			FOwner.saveCRLs(FCRLStorage, FOCSPStorage, tag);
			// 161 is 0xA1, the constructed context-specific tag [1].
			tag.setTagId((byte)161);
			int[] length = new int[1];
			
			byte[][] tmp = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp, 0);
			byte[][] s1 = tmp;
			s1[0] = s;
			// first pass only reports the required buffer size
			tag.saveToBuffer(s1, 0, length);
			s = s1[0];
			s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[length[0]], false, true); 
			s1[0] = s;
			tag.saveToBuffer(s1, 0, length);
			s = s1[0];
			s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[length[0]], false, true); 
			FEncodedCRLs = SBBufferUtils.cloneArray(s);
		}
		}
		finally
		{
			// Runs even when a save call throws, so the tag is freed on every path.
			Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
		}
	}
	
	@Override
	public final byte[] getEnvelopedContentPrefixDER()
	{
		// Always empty here, unlike getEnvelopedContentPrefix, which returns the stored field.
		return SBUtils.emptyArray();
	}
	
	@Override
	public final int getSignerCount()
	{
		return FSignerList.getCount();
	}
	
	public final int addRecipient() 
	{
		// Appends a blank recipient for the caller to fill in through getRecipient.
		TElPKCS7Recipient RecipientInfo = new TElPKCS7Recipient();
		return FRecipientList.add_2(RecipientInfo);
	}
	
	public final int addSigner()
	{
		TElPKCS7Signer SignerInfo = new TElPKCS7Signer();
		return FSignerList.add_2(SignerInfo);
	}
	
	public final boolean removeRecipient(int index)
	{
		Object[] t = null;
		
		boolean result = false;
		// Out-of-range positions return false; the entry is freed before its slot is removed.
		if (FRecipientList.getCount() > index)
		{
			t = new Object[] {FRecipientList.getItem(index)};
			SBUtils.freeAndNil(t);
			FRecipientList.removeAt(index);
			result = true;
		};
		return result;
	}

	public final boolean removeSigner(int index)
	{
		Object[] t = null;
		
		boolean result = false;
		if (FSignerList.getCount() > index)
		{
			t = new Object[] {FSignerList.getItem(index)};
			SBUtils.freeAndNil(t);
			FSignerList.removeAt(index);
			result = true;
		};
		return result;
	}


	static 
	{
		// Runs once when the class loads; the helper below does nothing.
		fpc_init_typed_consts_helper();
	}
	
	public TElPKCS7SignedAndEnvelopedData()
	{
		// Every owned object is created here, so the store getters return live objects from the
		// start, while the cached encodings stay null and the version is 0.
		FEncryptedContent = new TElPKCS7EncryptedContent();
		FCertStorage = new TElMemoryCertStorage(null);
		FCRLStorage = new TElMemoryCRLStorage();
		FOCSPStorage = new TElOCSPResponseStorage();
		FPreserveCachedElements = false;
		FRecipientList = new ArrayList();
		FSignerList = new ArrayList();
		FEnvelopedContentPrefix = SBUtils.emptyArray();
		FEnvelopedContentPostfix = SBUtils.emptyArray();

	}
	
	@Override
	public final TElMemoryCRLStorage getCRLs() { return FCRLStorage; }
	@Override
	public final TElMemoryCertStorage getCertificates() { return FCertStorage; }
	@Override
	public final byte[] getEncodedCRLs() { return FEncodedCRLs; }
	@Override
	public final byte[] getEncodedCertificates() { return FEncodedCertificates; }
	public TElPKCS7EncryptedContent getEncryptedContent() { return FEncryptedContent; }
	@Override
	public final byte[] getEnvelopedContentPostfix() { return FEnvelopedContentPostfix; }
	@Override
	public final byte[] getEnvelopedContentPrefix() { return FEnvelopedContentPrefix; }
	@Override
	public final TElOCSPResponseStorage getOCSPs() { return FOCSPStorage; }
	public boolean getPreserveCachedElements() { return FPreserveCachedElements; }
	public int getVersion() { return FVersion; }
	public void setPreserveCachedElements(boolean newValue) { FPreserveCachedElements = newValue; }
	public void setVersion(int newValue) { FVersion = newValue; }

	public static void fpc_init_typed_consts_helper()
	{
		return;
	}
}
