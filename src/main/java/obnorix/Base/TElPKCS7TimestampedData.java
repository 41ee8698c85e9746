/*
 * Holds content bytes, split into a list of data-source parts, together with a list of owned
 * timestamp-and-CRL entries and some descriptive metadata, and encodes the metadata and each
 * timestamp entry as ASN.1. Content parts are added, cleared or replaced through the
 * addContentPart overloads, setContent and clearContentParts, and getContent joins them in list
 * order. Both lists own their elements: removing, clearing and Destroy free each element as it
 * leaves. writeMetadata and writeTimestampAndCRL each build a temporary tag tree and serialize it
 * in two passes, one to learn the encoded size and one to fill a buffer of that size.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7TimestampedData  extends TObject 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Stores a clone of the given source, not the source itself, so the caller keeps and frees its
	 * own object while the list owns the copy.
	 */
	final int addContentPart(TElASN1DataSource dataSource)
	{
		int result = 0;
		TElASN1DataSource ps  = null;
		ps = new obnorix.Base.TElASN1DataSource();
		dataSource.clone(ps);
		result = FContentParts.add_2(ps);
		return result;
	}
	
	final int addContentPart(byte[] content)
	{
		int result = 0;
		TElASN1DataSource ds  = null;
		ds = new obnorix.Base.TElASN1DataSource();
		ds.init(content);
		result = FContentParts.add_2(ds);
		return result;
	}
	
	final int addContentPart(byte[] data, int offset, int len)
	{
		int result = 0;
		TElASN1DataSource ds  = null;
		ds = new obnorix.Base.TElASN1DataSource();
		ds.init(data, offset, len);
		result = FContentParts.add_2(ds);
		return result;
	}
	
	/**
	 * Frees every part by index from 0 to count-1 and only then empties the list, so no freed part
	 * stays reachable through it; with an empty list the loop is skipped and only clear runs.
	 */
	final void clearContentParts()
	{
		int last = 0;
		last = FContentParts.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				SBUtils.freeAndNil(new Object[] {(TElASN1DataSource)FContentParts.getItem(i)});
			}
			while(!(last <= i));
		}
		FContentParts.clear();
	}
	
	/**
	 * When no part exists an empty source is appended first, so index 0 is always valid; calling
	 * this getter can therefore grow the part list from 0 to 1.
	 */
	public final TElASN1DataSource getDataSource() 
	{
		TElASN1DataSource result;
		if (getContentPartCount() == 0)
		{
			FContentParts.add_2(new obnorix.Base.TElASN1DataSource());
		}
		result = getContentPart(0);
		return result;
	}
	
	public final TElPKCS7TimestampAndCRL getTimestamp(int idx) 
	{
		TElPKCS7TimestampAndCRL result;
		// An index below 0 or at or past the count yields null instead of reaching into the list,
		// e.g. with 2 timestamps, idx 2 gives null.
		result = (!(idx < 0 || FTimestamps.getCount() <= idx)) ? (TElPKCS7TimestampAndCRL)(FTimestamps.getItem(idx)) : (TElPKCS7TimestampAndCRL) null;
		return result;
	}
	
	public final int getTimestampCount() 
	{
		int result;
		
		result = FTimestamps.getCount();
		return result;
	}
	
	public final int getContentPartCount() 
	{
		int result;
		
		result = FContentParts.getCount();
		return result;
	}
	
	public final TElASN1DataSource getContentPart(int idx) 
	{
		TElASN1DataSource result;
		
		result = (TElASN1DataSource)(FContentParts.getItem(idx));
		return result;
	}
	
	/**
	 * Starts from an empty array and appends each part's buffer in list order, so parts [1,2] and
	 * [3] give [1,2,3]; with no parts the empty array is returned unchanged.
	 */
	public final byte[] getContent() 
	{
		byte[] result;
		int idx = 0;
		result = SBUtils.emptyArray();
		{
			int stop = getContentPartCount() - 1;
			if (stop >= 0)
			{
				idx = 0;
				while (true)
				{
					result = SBBufferUtils.sbConcatArrays(result, getContentParts(idx).toBuffer());
					if (stop <= idx) break;
					idx++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Frees and drops all existing parts before adding one part built from value, so afterwards
	 * the content consists of exactly that one part.
	 */
	public final void setContent(byte[] value) 
	{
		
		clearContentParts();
		addContentPart(value);
	}
	
	public final void setDataURI(byte[] value) 
	{
		FDataURI = SBBufferUtils.cloneArray(value);
	}
	
	public final void setFileName(byte[] value) 
	{
		FFileName = SBBufferUtils.cloneArray(value);
	}
	
	public final void setMediaType(byte[] value) 
	{
		FMediaType = SBBufferUtils.cloneArray(value);
	}
	
	byte[] FContentType;
	
	byte[] FDataURI;
	
	/**
	 * Written first into the metadata by writeMetadata; starts false.
	 */
	boolean FHashProtected;
	
	byte[] FFileName;
	
	byte[] FMediaType;
	
	boolean FMetaDataAvailable;
	
	public final TElPKCS7TimestampAndCRL getTimestamps(int Index) 
	{
		TElPKCS7TimestampAndCRL result;
		result = getTimestamp(Index);
		return result;
	}
	
	public final TElASN1DataSource getContentParts(int Index) 
	{
		TElASN1DataSource result;
		result = getContentPart(Index);
		return result;
	}
	
	public byte[] getDataURI() 
	{
		byte[] result;
		result = FDataURI;
		return result;
	}
	
	public byte[] getFileName() 
	{
		byte[] result;
		result = FFileName;
		return result;
	}
	
	public byte[] getMediaType() 
	{
		byte[] result;
		result = FMediaType;
		return result;
	}
	
	public boolean getHashProtected() 
	{
		boolean result;
		result = FHashProtected;
		return result;
	}
	
	public boolean getMetaDataAvailable() 
	{
		boolean result;
		result = FMetaDataAvailable;
		return result;
	}
	
	ArrayList FContentParts;
	
	ArrayList FTimestamps;
	
	/**
	 * Builds a tag-48 node whose first child is always the hash-protected boolean; the file name
	 * (tag 12) and media type (tag 22) are added only when non-empty, with null counted as empty,
	 * so default metadata encodes just the boolean.
	 */
	public final byte[] writeMetadata()
	{
		byte[] result = new byte[0];
		int length = 0;
		TElASN1ConstrainedTag metaData = null;
		TElASN1SimpleTag fld = null;
		byte[] temp  = null;
		byte[][] bufRef = new byte[1][];
		int[] sizeRef = new int[1];
		int[] writtenRef = new int[1];
		metaData = TElASN1ConstrainedTag.createInstance();
		try
		{
			metaData.setTagId((byte)(48));
			SBASN1Tree.asn1WriteBoolean((obnorix.Base.TElASN1SimpleTag)(metaData.getField(metaData.addField(false))), getHashProtected());
			if ((getFileName() != null ? getFileName().length : 0) > 0)
			{
				fld = (obnorix.Base.TElASN1SimpleTag)(metaData.getField(metaData.addField(false)));
				fld.setTagId((byte)(12));
				fld.setContent(getFileName());
			}
			if ((getMediaType() != null ? getMediaType().length : 0) > 0)
			{
				fld = (obnorix.Base.TElASN1SimpleTag)(metaData.getField(metaData.addField(false)));
				fld.setTagId((byte)(22));
				fld.setContent(getMediaType());
			}
			// The first pass only measures the encoded size
			temp = result;
			bufRef[0] = temp;
			sizeRef[0] = 0;
			metaData.saveToBuffer(bufRef, 0, sizeRef);
			temp = bufRef[0];
			length = sizeRef[0];
			// The second pass needs a buffer of exactly the measured length, which is passed in as
			// the available space; the result is then cut to the byte count that pass reports.
			temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[length], false, true);
			
			bufRef[0] = temp;
			writtenRef[0] = length;
			metaData.saveToBuffer(bufRef, 0, writtenRef);
			temp = bufRef[0];
			result = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[writtenRef[0]], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {metaData});
		}
		return result;
	}
	
	/**
	 * Encodes one entry as a tag-48 node; its first child is a constructed tag 48 filled from the
	 * encoded timestamp, and a second child is parsed from the encoded CRL only when those bytes
	 * are non-empty.
	 */
	public final byte[] writeTimestampAndCRL(TElPKCS7TimestampAndCRL timestampAndCRL)
	{
		byte[] result = new byte[0];
		int length = 0;
		TElASN1ConstrainedTag content = null;
		TElASN1ConstrainedTag conTag = null;
		byte[] encodedTSA  = null;
		byte[] temp  = null;
		byte[][] bufRef = new byte[1][];
		int[] sizeRef = new int[1];
		content = TElASN1ConstrainedTag.createInstance();
		try
		{
			content.setTagId((byte)(48));
			conTag = (obnorix.Base.TElASN1ConstrainedTag)(content.getField(content.addField(true)));
			conTag.setTagId((byte)(48));
			encodedTSA = timestampAndCRL.getEncodedTimestamp();
			// A null encoded timestamp is passed on with length 0 rather than dereferenced here.
			conTag.loadFromBufferSingle(encodedTSA, 0, ((encodedTSA != null) ? encodedTSA.length : 0));
			if ((timestampAndCRL.getEncodedCRL() != null ? timestampAndCRL.getEncodedCRL().length : 0) > 0)
			{
				encodedTSA = timestampAndCRL.getEncodedCRL();
				conTag = (obnorix.Base.TElASN1ConstrainedTag)(content.getField(content.addField(true)));
				conTag.loadFromBuffer(encodedTSA, 0, ((encodedTSA != null) ? encodedTSA.length : 0));
			}
			// The first pass only measures the encoded size
			temp = result;
			bufRef[0] = temp;
			sizeRef[0] = 0;
			content.saveToBuffer(bufRef, 0, sizeRef);
			temp = bufRef[0];
			length = sizeRef[0];
			temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[length], false, true);
			bufRef[0] = temp;
			sizeRef[0] = length;
			content.saveToBuffer(bufRef, 0, sizeRef);
			temp = bufRef[0];
			result = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[sizeRef[0]], false, true);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {content});
		}
		return result;
	}
	
	
	/**
	 * Timestamps are removed one at a time from index 0, each removal freeing its entry and
	 * shifting the rest down, until the count reaches 0; content parts and both lists are freed
	 * before the byte-array fields are released.
	 */
	@Override
	public void Destroy()
	{
		while (getTimestampCount() > 0)
		{
			removeTimestamp(0);
		}
		clearContentParts();
		Object[] contentPartsRef = {FContentParts};
		SBUtils.freeAndNil(contentPartsRef);
		FContentParts = (ArrayList) contentPartsRef[0];
		Object[] timestampsRef = {FTimestamps};
		SBUtils.freeAndNil(timestampsRef);
		FTimestamps = (ArrayList) timestampsRef[0];
		byte[][] contentTypeRef = new byte[1][];
		system.fpc_initialize_array_dynarr(contentTypeRef, 0);
		contentTypeRef[0] = FContentType;
		byte[][] dataURIRef = new byte[1][];
		system.fpc_initialize_array_dynarr(dataURIRef, 0);
		dataURIRef[0] = FDataURI;
		byte[][] fileNameRef = new byte[1][];
		system.fpc_initialize_array_dynarr(fileNameRef, 0);
		fileNameRef[0] = FFileName;
		byte[][] mediaTypeRef = new byte[1][];
		system.fpc_initialize_array_dynarr(mediaTypeRef, 0);
		mediaTypeRef[0] = FMediaType;
		byte[][] contentTypeRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(contentTypeRef2, 0);
		contentTypeRef2[0] = FContentType;
		SBUtils.releaseArrays(contentTypeRef, dataURIRef, fileNameRef, mediaTypeRef, contentTypeRef2);
		FDataURI = dataURIRef[0];
		FFileName = fileNameRef[0];
		FMediaType = mediaTypeRef[0];
		FContentType = contentTypeRef2[0];
		super.Destroy();
	}
	
	public final int addTimestamp()
	{
		int result = 0;
		result = FTimestamps.add_2(new obnorix.Base.TElPKCS7TimestampAndCRL());
		return result;
	}
	
	/**
	 * Takes the entry out of the list before freeing it; for an index below 0 or at or past the
	 * count nothing changes and false is returned.
	 */
	public final boolean removeTimestamp(int index)
	{
		boolean result = false;
		TElPKCS7TimestampAndCRL stamp = null;
		if (FTimestamps.getCount() > index && index >= 0)
		{
			stamp = (TElPKCS7TimestampAndCRL)(FTimestamps.getItem(index));
			FTimestamps.removeAt(index);
			SBUtils.freeAndNil(new Object[] {stamp});
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Same pattern as clearContentParts: every entry is freed first, then the list is emptied.
	 */
	public final void clearTimestamps()
	{
		int last = 0;
		last = FTimestamps.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				SBUtils.freeAndNil(new Object[] {(TElPKCS7TimestampAndCRL)FTimestamps.getItem(i)});
			}
			while(!(last <= i));
		}
		FTimestamps.clear();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void setHashProtected(boolean value) 
	{
		this.FHashProtected = value;
	}
	
	
	/**
	 * Both lists start empty and every byte-array field starts as an empty array, so getters
	 * return non-null arrays until a setter stores something else.
	 */
	public TElPKCS7TimestampedData()
	{
		super();
		FTimestamps = new ArrayList();
		FContentParts = new ArrayList();
		FContentType = SBUtils.emptyArray();
		FDataURI = SBUtils.emptyArray();
		FHashProtected = false;
		FFileName = SBUtils.emptyArray();
		FMediaType = SBUtils.emptyArray();
		
		FMetaDataAvailable = false;
	}
	
	public void setMetaDataAvailable(boolean value) 
	{
		this.FMetaDataAvailable = value;
	}
	
	
}
