/*
 * Models enveloped data: an owned list of recipients, an owned encrypted-content object, stores
 * for originator certificates and CRLs, and unprotected attributes. Recipients are added and
 * removed by index; indexes at or past the count give null or false and never reach the list.
 * saveToBuffer asks the owner message to encode this object into an ASN.1 tag and writes the tag's
 * first field into the caller's buffer. Destroy calls clear before freeing the stores, because
 * clear still uses them.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7EnvelopedData extends TObject
{
	TElMemoryCertStorage FOriginatorCertificates;
	TElMemoryCRLStorage FOriginatorCRLs;
	TElPKCS7Attributes FUnprotectedAttributes;
	
	// fields
	/**
	 * Owner field of the structure.
	 */
	TElPKCS7Message FOwner;
	/**
	 * Version field of the structure.
	 */
	int FVersion;

	/**
	 * Holds TElPKCS7Recipient objects owned by this object; each entry is freed when it is
	 * removed.
	 */
	ArrayList FRecipientList = new ArrayList();
	TElPKCS7EncryptedContent FEncryptedContent;

	public final TElPKCS7Recipient getRecipient(int Index)
	{
		// Only indexes at or beyond the count return null; a negative index is passed on to
		// getItem.
		if (FRecipientList.getCount() <= Index)
			return null;
		else
			return (TElPKCS7Recipient)FRecipientList.getItem(Index);
	}

	public final int getRecipientCount()
	{
		int result;
		result = FRecipientList.getCount();
		return result;
	}

	final void clear()
	{
		// Takes entry 0 off the list before freeing it and repeats until the list is empty, so the
		// list never holds a freed recipient.
		while (FRecipientList.getCount() > 0)
		{
			TElPKCS7Recipient temp = (TElPKCS7Recipient)FRecipientList.getItem(0);
			FRecipientList.removeAt(0);
			Object []TempObj_ = new Object [] { temp };
			SBUtils.freeAndNil(TempObj_);
		}

		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		
		// Empties the attributes by setting their count to zero rather than by freeing the
		// attribute object.
		FUnprotectedAttributes.setCount(0);
	}

	public final int addRecipient()
	{
		int  result;
		TElPKCS7Recipient Item;
		
		Item = new TElPKCS7Recipient();
		
		result = FRecipientList.add_2(Item);
		return result;
	}

	public final boolean removeRecipient(int Index)
	{
		boolean  result;
		TElPKCS7Recipient Item;
		
		result = false;
		// Returns false and frees nothing when Index is not below the count.
		if (FRecipientList.getCount() <= Index)
			return result;
		
		Item = (TElPKCS7Recipient)FRecipientList.getItem(Index);
		FRecipientList.removeAt(Index);
		Object []ItemObj_ = new Object [] { Item };
		SBUtils.freeAndNil(ItemObj_);
		result = true;
		return result;
	}

	public TElPKCS7EnvelopedData()
	{
		super();
		
		FEncryptedContent = new TElPKCS7EncryptedContent();
		
		FOriginatorCertificates = new TElMemoryCertStorage(null);
		FOriginatorCRLs = new TElMemoryCRLStorage();
		FUnprotectedAttributes = new TElPKCS7Attributes();
	}
	
	/*
	 *Frees the object. Must be called instead of Free.
	*/
	public void Destroy()
	{
		clear();
		Object []RecipientListObj_ = new Object [] { FRecipientList };
		SBUtils.freeAndNil(RecipientListObj_);
		FRecipientList = (ArrayList)RecipientListObj_[0];
		Object []EncryptedContentObj_ = new Object [] { FEncryptedContent };
		SBUtils.freeAndNil(EncryptedContentObj_);
		FEncryptedContent = (TElPKCS7EncryptedContent)EncryptedContentObj_[0];
		
		Object []CertificatesObj_ = new Object [] { FOriginatorCertificates };
		SBUtils.freeAndNil(CertificatesObj_);
		FOriginatorCertificates = (TElMemoryCertStorage)CertificatesObj_[0];
		Object []CRLsObj_ = new Object [] { FOriginatorCRLs };
		SBUtils.freeAndNil(CRLsObj_);
		FOriginatorCRLs = (TElMemoryCRLStorage)CRLsObj_[0];
		Object []AttributesObj_ = new Object [] { FUnprotectedAttributes };
		SBUtils.freeAndNil(AttributesObj_);
		FUnprotectedAttributes = (TElPKCS7Attributes)AttributesObj_[0];
		super.Destroy();
	}

	/**
	 * Follows the same steps as the encrypted-data save: Length[0] is the scratch size on entry
	 * and the reported length on exit, bytes go to Buffer[0] at FromPos only on success, and
	 * FOwner must be set. An empty tag yields false.
	 */
	public final boolean saveToBuffer(byte [][]Buffer, int FromPos, int []Length)
	{
		boolean  result;
		TElASN1ConstrainedTag Tag;
		
		result = false;
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			FOwner.saveEnvelopedData(Tag);
			if (Tag.getCount() <= 0)
				return result;
			
			byte [] Bts = new byte[0];
			Bts = (byte [])(system.fpc_setlength_dynarr_generic(Bts, new byte [Length[0]], false, true));
			
			byte [][]BtsObj_ = new byte [][] { Bts };
			int []LengthObj_ = new int [] { Length[0] };
			result = Tag.getField(0).saveToBuffer(BtsObj_, LengthObj_);
			Bts = BtsObj_[0];
			Length[0] = LengthObj_[0];
			if (result)
				SBBufferUtils.sbMove(Bts, 0, Buffer[0], FromPos, Length[0]);
			
			BtsObj_ = new byte [][] { Bts };
			SBUtils.releaseArray(BtsObj_);
		}
		finally
		{
			// Frees the tag on every path, including the early return.
			Object []TagObj_ = new Object [] { Tag };
			SBUtils.freeAndNil(TagObj_);
		}
		
		return result;
	}

	/**
	 * Adapts a plain array and a TSBInteger to the array-wrapped overload; LengthIO receives the
	 * updated length, and the caller sees the bytes written into the array it passed in.
	 */
	public final boolean saveToBuffer(byte []Buffer, int FromPos, final TSBInteger LengthIO)
	{
		boolean  result;
		
		int[] LengthIO_ = new int[] { LengthIO.value };
		byte[][] BufferObj_ = new byte [][] { Buffer };		
		result = saveToBuffer(BufferObj_, FromPos, LengthIO_);
		LengthIO.value = LengthIO_[0];
		Buffer = BufferObj_[0];
		
		return result;
	}



	/**
	 * Version field of the structure.
	 */
	public void setVersion(int Value)
	{
		FVersion = Value;
	}


	/**
	 * Version field of the structure.
	 */
	public int getVersion()
	{
		return FVersion;
	}



	/**
	 * OriginatorCertificates field of the structure.
	 */
	public TElMemoryCertStorage getOriginatorCertificates()
	{
		return FOriginatorCertificates;
	}



	/**
	 * OriginatorCRLs field of the structure.
	 */
	public TElMemoryCRLStorage getOriginatorCRLs()
	{
		return FOriginatorCRLs;
	}



	/**
	 * UnprotectedAttributes field of the structure.
	 */
	public TElPKCS7Attributes getUnprotectedAttributes()
	{
		return FUnprotectedAttributes;
	}



	/**
	 * EncryptedContent field of the structure.
	 */
	public TElPKCS7EncryptedContent getEncryptedContent()
	{
		return FEncryptedContent;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
