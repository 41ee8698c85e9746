/*
 * Holds the content type, the encryption algorithm and its parameters, and the encrypted content
 * as an ordered list of ASN.1 data sources that this object owns. Parts are added one at a time,
 * replaced all at once by setEncryptedContent, or reached through getDataSource, which creates an
 * empty first part when there is none. getEncryptedContent joins the buffers of all parts in list
 * order. Byte-array setters store copies, while getters return the stored arrays themselves.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7EncryptedContent extends TObject
{
	
	// fields
	/**
	 * ContentType field of the structure.
	 */
	byte []FContentType;
	/**
	 * ContentEncryptionAlgorithm field of the structure.
	 */
	byte []FContentEncryptionAlgorithm;
	/**
	 * ContentEncryptionAlgorithmParams field of the structure.
	 */
	byte []FContentEncryptionAlgorithmParams;
	
	/**
	 * Holds the owned parts of the encrypted content; each entry is a TElASN1DataSource created in
	 * this class and freed by clearContentParts.
	 */
	ArrayList FEncryptedContentParts = new ArrayList();

	
	/**
	 * UseImplicitContentEncoding field of the structure.
	 */
	boolean FUseImplicitContentEncoding = false;

	/**
	 * Copies ASource into a new source via clone, so the caller keeps ASource and the list owns
	 * the copy; returns what add_2 gives for the new entry.
	 */
	final int addContentPart(TElASN1DataSource ASource)
	{
		int  result;
		TElASN1DataSource Source;
		
		Source = new TElASN1DataSource();
		
		ASource.clone(Source);
		
		result = FEncryptedContentParts.add_2(Source);
		return result;
	}

	/**
	 * Wraps the bytes in a new source through init and appends it.
	 */
	final int addContentPart(byte []ASource)
	{
		int  result;
		TElASN1DataSource Source;
		
		Source = new TElASN1DataSource();
		
		Source.init(ASource);
		
		result = FEncryptedContentParts.add_2(Source);
		return result;
	}

	public final int addContentPart()
	{
		return FEncryptedContentParts.add_2(new TElASN1DataSource());
	}

	/**
	 * Frees every part first and only then empties the list, so no part is dropped from the list
	 * without being freed; with no parts the loop does nothing.
	 */
	public final void clearContentParts()
	{
		int i;
		TElASN1DataSource Source;
		
		for (i = 0; i <= FEncryptedContentParts.getCount() - 1; i++)
		{
			Source = (TElASN1DataSource)FEncryptedContentParts.getItem(i);
			Object []SourceObj_ = new Object [] { Source };
			SBUtils.freeAndNil(SourceObj_);
		}
		
		FEncryptedContentParts.clear();
	}

	public void Destroy()
	{
		// Parts must be freed while the list still exists, so this runs before the list itself is
		// freed.
		clearContentParts();
		Object []PartsObj_ = new Object [] { FEncryptedContentParts };
		SBUtils.freeAndNil(PartsObj_);
		FEncryptedContentParts = (ArrayList)PartsObj_[0];
		
		byte [][]ContentType_ = new byte [][] { FContentType };
		byte [][]ContentEncryptionAlgorithm_ = new byte [][] { FContentEncryptionAlgorithm };
		byte [][]ContentEncryptionAlgorithmParams_ = new byte [][] { FContentEncryptionAlgorithmParams };
		SBUtils.releaseArrays(ContentType_, ContentEncryptionAlgorithm_, ContentEncryptionAlgorithmParams_);
		FContentType = ContentType_[0];
		FContentEncryptionAlgorithm = ContentEncryptionAlgorithm_[0];
		FContentEncryptionAlgorithmParams = ContentEncryptionAlgorithmParams_[0];
		super.Destroy();
	}



	/**
	 * UseImplicitContentEncoding field of the structure.
	 */
	public boolean getUseImplicitContentEncoding()
	{
		return FUseImplicitContentEncoding;
	}

	/**
	 * UseImplicitContentEncoding field of the structure.
	 */
	public void setUseImplicitContentEncoding(boolean Value)
	{
		FUseImplicitContentEncoding = Value;
	}



	/**
	 * ContentType field of the structure.
	 */
	public byte [] getContentType()
	{
		return FContentType;
	}



	/**
	 * ContentEncryptionAlgorithm field of the structure.
	 */
	public byte [] getContentEncryptionAlgorithm()
	{
		return FContentEncryptionAlgorithm;
	}



	/**
	 * ContentEncryptionAlgorithmParams field of the structure.
	 */
	public byte [] getContentEncryptionAlgorithmParams()
	{
		return FContentEncryptionAlgorithmParams;
	}

	public final byte []getEncryptedContent()
	{
		byte []result = SBUtils.emptyArray();
		int i;
		
		// Parts are joined in list order, so parts of 3 and 5 bytes give 8 bytes with the first
		// part's bytes first; with no parts the empty array is returned.
		for (i = 0; i <= FEncryptedContentParts.getCount() - 1; i++)
			result = SBBufferUtils.sbConcatArrays(result, ((TElASN1DataSource)FEncryptedContentParts.getItem(i)).toBuffer());
		
		return result;
	}

	public final void setEncryptedContent(byte []Value)
	{
		// Drops all existing parts so the value becomes the single part.
		clearContentParts();
		addContentPart(Value);
	}

	public final TElASN1DataSource getEncryptedContentPart(int Index)
	{
		return (TElASN1DataSource)FEncryptedContentParts.getItem(Index);
	}

	public final int getEncryptedContentPartCount()
	{
		return FEncryptedContentParts.getCount();
	}

	/**
	 * Makes sure at least one part exists and always returns part 0; any further parts are left
	 * untouched.
	 */
	public final TElASN1DataSource getDataSource()
	{
		TElASN1DataSource result;
		
		if (getEncryptedContentPartCount() == 0)
			FEncryptedContentParts.add_2(new TElASN1DataSource());
		
		result = getEncryptedContentPart(0);
		return result;
	}

	/**
	 * Allows to set ContentType field.
	 * 
	 * @param Value ContentType.
	 */
	public final void setContentType(byte []Value)
	{
		FContentType = SBBufferUtils.cloneArray( Value);
	}
	
	/**
	 * Allows to set ContentEncryptionAlgorithm field.
	 * 
	 * @param Value ContentEncryptionAlgorithm.
	 */
	public final void setContentEncryptionAlgorithm(byte []Value)
	{
		FContentEncryptionAlgorithm = SBBufferUtils.cloneArray( Value);
	}
	
	/**
	 * Allows to set ContentEncryptionAlgorithmParams field.
	 * 
	 * @param Value ContentEncryptionAlgorithmParams.
	 */
	public final void setContentEncryptionAlgorithmParams(byte []Value)
	{
		FContentEncryptionAlgorithmParams = SBBufferUtils.cloneArray( Value);
	}
	
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
