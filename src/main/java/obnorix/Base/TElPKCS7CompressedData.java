/*
 * Holds PKCS#7 compressed-data fields (content type, fragment size, version) and the compressed
 * content as an ordered list of TElASN1DataSource parts that this object owns. The content can be
 * replaced as one array, appended part by part, read back joined, or reached as individual parts.
 * getDataSource makes sure at least one part exists before returning the first.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7CompressedData extends TObject 
{
	/**
	 * setContentType stores a copy; the constructor starts it as an empty array.
	 */
	byte[] FContentType;
	ArrayList FCompressedContentParts;
	/**
	 * Defaults to 65536 in the constructor and can be changed through setFragmentSize.
	 */
	int FFragmentSize;
	int FVersion;
	TElPKCS7Message FOwner;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		// Parts are freed before the list that holds them.
		clearContentParts();
		Object[] tempRef_FCompressedContentParts = new Object[]{FCompressedContentParts};
		SBUtils.freeAndNil(tempRef_FCompressedContentParts);
		FCompressedContentParts = (ArrayList)tempRef_FCompressedContentParts[0];
		super.Destroy();
	}
	
	/**
	 * A clone of Source is stored, so the caller keeps ownership of Source.
	 */
	final int addContentPart(TElASN1DataSource Source)
	{
		int result = 0;

		TElASN1DataSource NewDS = new TElASN1DataSource();
		Source.clone(NewDS);
		result = FCompressedContentParts.add_2(NewDS);
		return result;
	}
	
	final int addContentPart(byte[] Content)
	{
		int result = 0;

		TElASN1DataSource NewDS;
		NewDS = new TElASN1DataSource();
		NewDS.init(Content);
		result = FCompressedContentParts.add_2(NewDS);
		return result;
	}
	
	final void clearContentParts()
	{
		int i;
		TElASN1DataSource DS;
		// The guard skips the loop for an empty list; each part is freed, then the list is
		// cleared.
		if (FCompressedContentParts.getCount() - 1 >= 0)
			for (int __0 = 0, __1 = (FCompressedContentParts.getCount() - 1); __0 <= __1; __0++)
			{
				i = __0;
				Object[] tempRef_DS = new Object[]{(TElASN1DataSource)FCompressedContentParts.getItem(i)};
				SBUtils.freeAndNil(tempRef_DS);
				DS = (TElASN1DataSource)tempRef_DS[0];
			}
			
		FCompressedContentParts.clear();
	}
	
	public final int getCompressedContentPartCount()
	{
		int result = 0;

		result = FCompressedContentParts.getCount();
		return result;
	}

	public final byte[] getCompressedContent()
	{
		byte[] result = null;

		int i;
		result = SBUtils.emptyArray();

		// Parts are joined in order; parts of 4 and 6 bytes give a 10-byte array, and no parts
		// give an empty one.
		if (FCompressedContentParts.getCount() - 1 >= 0)
			for (int __2 = 0, __3 = (FCompressedContentParts.getCount() - 1); __2 <= __3; __2++)
			{
				i = __2;
				result = SBBufferUtils.sbConcatArrays(result, ((TElASN1DataSource)FCompressedContentParts.getItem(i)).toBuffer());
			}

		return result;
	}	
	
	public final void setCompressedContent(byte[] Value)
	{
		// Replaces all parts with one part holding Value.
		clearContentParts();
		addContentPart(Value);
	}
	
	public final TElASN1DataSource getDataSource()
	{
		TElASN1DataSource result = null;

		// Adds an empty part if none exist, so there is always a part 0 to return.
		if (getCompressedContentPartCount() == 0)
			FCompressedContentParts.add_2(new TElASN1DataSource());

		result = getCompressedContentPart(0);
		return result;
	}
	
	public final TElASN1DataSource getCompressedContentPart(int PartIndex)
	{
		TElASN1DataSource result = null;

		// Out-of-range indexes return null instead of reaching the list.
		if (PartIndex < 0 || FCompressedContentParts.getCount() <= PartIndex)
			result = null;
		else
			result = (TElASN1DataSource)FCompressedContentParts.getItem(PartIndex);

		return result;
	}
	
	public final void setContentType(byte[] Value)
	{
		FContentType = SBBufferUtils.cloneArray(Value);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
  
  public byte[] getContentType() {
    return FContentType;
  }
  public int getFragmentSize()
  {
    return FFragmentSize;
  }
  public final boolean saveToBuffer(byte[][] Buffer, int BufferOffset, int[] /* TSBInteger */ Size) {
    return false;
  }
  
  public void setFragmentSize(int value) {
    FFragmentSize = value;
  }
  
  public int getVersion() {
    return this.FVersion;
  }
  
  public void setVersion(int value) {
    this.FVersion = value;
  }

	// *============================================================================
	// *               TElPKCS7CompressedData
	// *============================================================================
	public TElPKCS7CompressedData() { 
		super();
    FFragmentSize = 65536;
    FVersion = 0;
    FContentType = SBUtils.emptyArray();
    FCompressedContentParts = new ArrayList();
    FOwner = null;
  }	    

}
