/*
 * Wraps a version number and an owned encrypted-content object, and serialises itself by having
 * the owner message encode it into an ASN.1 tag whose first field is then written out.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7EncryptedData extends TObject
{
	
	// fields
	/**
	 * Owner field of the structure.
	 */
	TElPKCS7Message FOwner;
	/**
	 * Version field of the structure.
	 */
	int FVersion;
	TElPKCS7EncryptedContent FEncryptedContent;

	public TElPKCS7EncryptedData()
	{
		super();
		
		FEncryptedContent = new TElPKCS7EncryptedContent();
	}
	
	/*
	 *Frees the object. Must be called instead of Free.
	*/
	public void Destroy()
	{
		Object []ContentObj_ = new Object [] { FEncryptedContent };
		SBUtils.freeAndNil(ContentObj_);
		FEncryptedContent = (TElPKCS7EncryptedContent)ContentObj_[0];
		super.Destroy();
	}

	/**
	 * Length[0] is the scratch buffer size on entry and receives the length reported by the
	 * field's save. On success that many bytes are copied into Buffer[0] from FromPos, so
	 * Buffer[0] needs room for them. FOwner must be set, as it is used unchecked. Returns false
	 * when the owner adds no field to the tag.
	 */
	public final boolean saveToBuffer(byte [][]Buffer, int FromPos, int []Length)
	{
		boolean  result;
		TElASN1ConstrainedTag Tag;
		
		result = false;
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			FOwner.saveEncryptedData(Tag);
			if (Tag.getCount() <= 0)
				return result;
			
			byte []Bts = new byte[0];
			Bts = (byte [])(system.fpc_setlength_dynarr_generic(Bts, new byte[Length[0]], false, true));
			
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
			// Runs on the early return too, so the tag is freed on every path.
			Object []TagObj_ = new Object [] { Tag };
			SBUtils.freeAndNil(TagObj_);
		}
		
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
	 * EncryptedContent field of the structure.
	 */
	public TElPKCS7EncryptedContent getEncryptedContent()
	{
		return FEncryptedContent;
	}



	/**
	 * Version field of the structure.
	 */
	public int getVersion()
	{
		return FVersion;
	}



	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
