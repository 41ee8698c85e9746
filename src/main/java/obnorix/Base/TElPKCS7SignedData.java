/*
 * Holds a PKCS#7 signed-data structure: its content type, its content as an ordered list of data
 * sources, its signers, and its certificate, CRL and OCSP storages, plus cached DER fragments
 * built from them. Signers and content parts are owned by this object and freed when removed,
 * cleared or destroyed. Saving and pre-serializing hand the ASN.1 encoding to the owning message
 * through FOwner, so FOwner must be set before those methods run. preSerialize fills the cached
 * encoded certificates and CRLs and the bytes that surround the content inside the ContentInfo
 * SEQUENCE.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7SignedData extends TObject implements IElPKCS7SignedDataCommon 
{
	/**
	 * Owning message that does the real encoding of signed data, certificates and CRLs; it is
	 * dereferenced without a null check.
	 */
	TElPKCS7Message FOwner;
	byte[] FContentType;
	/**
	 * Scratch stream that exists only while serializeEnvelopedContent runs; the two content-write
	 * handlers read its position into the offsets below.
	 */
	TElMemoryStream FCurrContentSerializationStream;
	long FCurrContentSerializationStartOffset;
	long FCurrContentSerializationEndOffset;
	/**
	 * DER of the [0] certificates set and the [1] CRL set, filled by serializeCertsAndCRLs and
	 * possibly kept across calls when FPreserveCachedElements is true.
	 */
	byte[] FEncodedCertificates;
	byte[] FEncodedCRLs;
	/**
	 * Bytes written before and after the content in the encoded ContentInfo, so the content can be
	 * streamed between them.
	 */
	byte[] FEnvelopedContentPrefix;
	byte[] FEnvelopedContentPostfix;
	byte[] FEnvelopedContentPrefixDER;
	int FVersion;
	TElMemoryCertStorage FCertStorage;
	TElMemoryCRLStorage FCRLStorage;
	TElOCSPResponseStorage FOCSPStorage;
	/**
	 * TElPKCS7Signer instances owned by this object; removeSigner and Destroy free them.
	 */
	ArrayList FSignerList;
	/**
	 * TElASN1DataSource instances owned by this object; getContent concatenates them in list
	 * order.
	 */
	ArrayList FContentParts;
	boolean FIsMultipart;
	byte[] FRawMultipartContent;
	/**
	 * When true, serializeCertsAndCRLs keeps non-empty cached encodings instead of re-encoding the
	 * storages.
	 */
	boolean FPreserveCachedContent;
	boolean FPreserveCachedElements;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final TElMemoryCRLStorage getCRLs() 
	{
		return FCRLStorage;
	}
	
	public final TElMemoryCertStorage getCertificates() 
	{
		return FCertStorage;
	}
	
	public final byte[] getContentType() 
	{
		return FContentType;
	}
	
	public final byte[] getEncodedCRLs() 
	{
		return FEncodedCRLs;
	}
	
	public final byte[] getEncodedCertificates() 
	{
		return FEncodedCertificates;
	}
	
	public final byte[] getEnvelopedContentPostfix() 
	{
		return FEnvelopedContentPostfix;
	}
	
	public final byte[] getEnvelopedContentPrefix() 
	{
		return FEnvelopedContentPrefix;
	}
	
	public final byte[] getEnvelopedContentPrefixDER() 
	{
		return FEnvelopedContentPrefixDER;
	}
	
	public boolean getIsMultipart() 
	{
		return FIsMultipart;
	}
	
	public final TElOCSPResponseStorage getOCSPs() 
	{
		return FOCSPStorage;
	}
	
	public boolean getPreserveCachedContent() 
	{
		return FPreserveCachedContent;
	}
	
	public boolean getPreserveCachedElements() 
	{
		return FPreserveCachedElements;
	}
	
	public byte[] getRawMultipartContent() 
	{
		return FRawMultipartContent;
	}
	
	public int getVersion() 
	{
		return FVersion;
	}
	
	public void setPreserveCachedContent(boolean value)
	{
		FPreserveCachedContent = value;
	}
	
	public void setPreserveCachedElements(boolean value)
	{
		FPreserveCachedElements = value;
	}
	
	public void setVersion(int value)
	{
		FVersion = value;
	}
	
	public TElPKCS7SignedData()
	{
		super();
		FCertStorage = new TElMemoryCertStorage(null);
		FCRLStorage = new TElMemoryCRLStorage();
		FOCSPStorage = new TElOCSPResponseStorage();
		FSignerList = new ArrayList();
		FContentParts = new ArrayList();
		FIsMultipart = false;
		// An empty array rather than null, so callers can read the length without a null check.
		FRawMultipartContent = new byte[0];
		FPreserveCachedContent = false;
		FPreserveCachedElements = false;
	}
	
	public void Destroy()
	{
		Object[] dummySBObj = new Object[1];
		// Parts are freed before the list that holds them, because freeing the list alone would
		// not free its items.
		clearContentParts();
		dummySBObj[0] = FContentParts;
		SBUtils.freeAndNil(dummySBObj);
		FContentParts = (ArrayList)dummySBObj[0];
		dummySBObj[0] = FCertStorage;
		SBUtils.freeAndNil(dummySBObj);
		FCertStorage = (TElMemoryCertStorage)dummySBObj[0];
		dummySBObj[0] = FCRLStorage;
		SBUtils.freeAndNil(dummySBObj);
		FCRLStorage = (TElMemoryCRLStorage)dummySBObj[0];
		dummySBObj[0] = FOCSPStorage;
		SBUtils.freeAndNil(dummySBObj);
		FOCSPStorage = (TElOCSPResponseStorage)dummySBObj[0];
		// Always removes index 0, because removeAt shifts the remaining signers down.
		while(FSignerList.getCount() > 0)
		{
			dummySBObj[0] = FSignerList.getItem(0);
			SBUtils.freeAndNil(dummySBObj);
			FSignerList.removeAt(0);
		}
		
		dummySBObj[0] = FSignerList;
		SBUtils.freeAndNil(dummySBObj);
		FSignerList = (ArrayList)dummySBObj[0];
		// Each field goes through a one-element array so releaseArrays can reset it and the result
		// can be written back, since Java cannot pass a field by reference.
		byte[][] tempByteArray = new byte[1][];
		tempByteArray[0] = FEncodedCertificates;
		byte[][] tempByteArray_1 = new byte[1][];
		tempByteArray_1[0] = FEncodedCRLs;
		byte[][] tempByteArray_2 = new byte[1][];
		tempByteArray_2[0] = FEnvelopedContentPrefix;
		byte[][] tempByteArray_3 = new byte[1][];
		tempByteArray_3[0] = FEnvelopedContentPostfix;
		byte[][] tempByteArray_4 = new byte[1][];
		tempByteArray_4[0] = FContentType;
		byte[][] tempByteArray_5 = new byte[1][];
		tempByteArray_5[0] = FRawMultipartContent;
		SBUtils.releaseArrays(tempByteArray, tempByteArray_1, tempByteArray_2, tempByteArray_3, tempByteArray_4, tempByteArray_5);
		FEncodedCertificates = tempByteArray[0];
		FEncodedCRLs = tempByteArray_1[0];
		FEnvelopedContentPrefix = tempByteArray_2[0];
		FEnvelopedContentPostfix = tempByteArray_3[0];
		FContentType = tempByteArray_4[0];
		FRawMultipartContent = tempByteArray_5[0];
		super.Destroy();
	}
	
	public final TElPKCS7Signer getSigner(int index)
	{
		return (TElPKCS7Signer)FSignerList.getItem(index);
	}
	
	public final int getSignerCount()
	{
		return FSignerList.getCount();
	}
	
	/**
	 * Returns the index of the new, empty signer, which getSigner then reaches.
	 */
	public final int addSigner()
	{
		return FSignerList.add_2(new TElPKCS7Signer());
	}
	
	/**
	 * Returns false and changes nothing when index is at or past the signer count; otherwise the
	 * signer is freed before it is removed.
	 */
	public final boolean removeSigner(int index)
	{
		boolean result = false;
		Object[] dummySBObj = new Object[1];
		if(FSignerList.getCount() > index)
		{
			dummySBObj[0] = FSignerList.getItem(index);
			SBUtils.freeAndNil(dummySBObj);
			FSignerList.removeAt(index);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The source is cloned into a new object, so the caller keeps ownership of the one passed in.
	 */
	final int addContentPart(TElASN1DataSource dataSource)
	{
		TElASN1DataSource dataSourceCopy = new TElASN1DataSource();
		dataSource.clone(dataSourceCopy);
		return FContentParts.add_2(dataSourceCopy);
	}
	
	public final int addContentPart()
	{
		return FContentParts.add_2(new TElASN1DataSource());
	}
	
	final int addContentPart(byte[] content)
	{
		TElASN1DataSource newPart = new TElASN1DataSource();
		newPart.init(content);
		return FContentParts.add_2(newPart);
	}
	
	final int addContentPart(byte[] content, int offset, int count)
	{
		TElASN1DataSource newPart = new TElASN1DataSource();
		newPart.init(content, offset, count);
		return FContentParts.add_2(newPart);
	}
	
	/**
	 * Frees every part, then empties the list; the count is zero afterwards.
	 */
	public final void clearContentParts()
	{
		Object[] dummySBObj = new Object[1];
		int i;
		for (i = 0;
		i < FContentParts.getCount(); i++)
		{
			dummySBObj[0] = FContentParts.getItem(i);
			SBUtils.freeAndNil(dummySBObj);
		}
		
		FContentParts.clear();
	}
	
	public final TElASN1DataSource getContentPart(int value)
	{
		return (TElASN1DataSource)FContentParts.getItem(value);
	}
	
	public final int getContentPartCount()
	{
		return FContentParts.getCount();
	}
	
	/**
	 * Builds the content by appending each part's buffer in turn and releasing the previous
	 * result; parts of 3 and 5 bytes give 8 bytes, and no parts give an empty array.
	 */
	public final byte[] getContent()
	{
		byte[] result = SBUtils.emptyArray();
		int i;
		byte[] part =  new byte[]{};
		byte[][] tempByteArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempByteArray,0);
		for (i = 0;
		i < getContentPartCount(); i++)
		{
			part = SBBufferUtils.sbConcatArrays(result, getContentPart(i).toBuffer());
			tempByteArray[0] = result;
			SBUtils.releaseArray(tempByteArray);
			result = part;
		}
		
		return result;
	}
	
	/**
	 * Replaces every existing part with a single part made from value.
	 */
	public final void setContent(byte[] value)
	{
		clearContentParts();
		addContentPart(value);
	}
	
	public final void setContentType(byte[] value)
	{
		// Stores a copy, so later changes to the caller's array do not alter the content type.
		FContentType = SBBufferUtils.cloneArray(value);
	}
	
	/**
	 * Creates an empty part when none exist, so a part is always returned; only part 0 is returned
	 * and any further parts are ignored.
	 */
	public final TElASN1DataSource getDataSource()
	{
		TElASN1DataSource result = null;
		if (getContentPartCount() == 0)
		{
			FContentParts.add_2(new TElASN1DataSource());
		}
		result = getContentPart(0);
		return result;
	}
	
	/**
	 * size[0] gives the capacity on entry and holds the byte count from the field's saveToBuffer
	 * on return; the owner encodes the whole structure into tag, and only its first field is
	 * written.
	 */
	public final boolean saveToBuffer(byte[][] buffer, int offset, int[] size)
	{
		boolean result = false;
		byte[] buffer1 = new byte[0];
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			FOwner.saveSignedData(tag);
			// No fields means the owner produced nothing, so the call fails without touching size.
			if (tag.getCount() <= 0)
			{
				result = false;
				return result;
			}
			
			// The encoding goes to a scratch buffer of size[0] bytes and is copied to buffer[0] at
			// offset only if it succeeded.
			buffer1 = (byte[])system.fpc_setlength_dynarr_generic(buffer1,new byte[size[0]],false,true);
			byte[][] tempByteArray = new byte[][]{buffer1};
			int[] localSize = new int[]{size[0]};
			result = tag.getField(0).saveToBuffer(tempByteArray, localSize);
			buffer1 = tempByteArray[0];
			size[0] = localSize[0];
			if (result)
				SBBufferUtils.sbMove(buffer1, 0, buffer[0], offset, size[0]);
			tempByteArray[0] = buffer1;
			SBUtils.releaseArray(tempByteArray);
		}
		finally
		{
			Object[] dummySBObj = new Object[]{tag};
			SBUtils.freeAndNil(dummySBObj);
		}
		
		return result;
	}
	
	/**
	 * Adapter that passes the size through a TSBInteger instead of an int array.
	 */
	public final boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size)
	{
		int[] localSize = new int[]{size.value};
		byte[][] tempByteArray = new byte[1][];
		tempByteArray[0] = buffer;
		boolean result = saveToBuffer(tempByteArray, offset, localSize);
		size.value = localSize[0];
		return result;
	}
	
	public final void saveToStream(TElStream stream)
	{
		Object[] dummySBObj = new Object[1];
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			FOwner.saveSignedData(tag);
			// An empty tag writes nothing to the stream and raises no error.
			if (tag.getCount() > 0)
			{
				tag.getField(0).saveToStream(stream);
			}
		}
		finally
		{
			dummySBObj[0] = tag;
			SBUtils.freeAndNil(dummySBObj);
		}
		
	}
	
	/**
	 * Certificates and CRLs are encoded before the enveloped content whenever both flags are set.
	 */
	public final void preSerialize(boolean serializeEnvelopedContent, boolean serializeCertsAndCRLs)
	{
		// Serialize all Certificates and CRLs
		if (serializeCertsAndCRLs)
			serializeCertsAndCRLs();
		// Serialize the rest of enveloped data
		if (serializeEnvelopedContent)
			serializeEnvelopedContent();
	}
	
	final void serializeCertsAndCRLs()
	{
		Object[] dummySBObj = new Object[1];
		byte[] buffer =  new byte[]{};
		byte[] buf = new byte[0];
		byte[][] tempByteArray = new byte[1][];
		int[] size = new int[1];
		TElASN1ConstrainedTag tag;
		// If persisting, check the previously stored encoded strings 
		// for nil-ness
		if (((FEncodedCertificates != null) ? FEncodedCertificates.length : 0) > 0 || ((FEncodedCRLs != null) ? FEncodedCRLs.length : 0) > 0)
		{
			// If preserving persisted strings, leave 'em
			if (FPreserveCachedElements)
				return;
		}
		
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Encode certs
			if (FCertStorage.getCount() <= 0)
				FEncodedCertificates = SBUtils.emptyArray();
			else
			{
				// Two passes: a call with size 0 yields the needed length, the buffer is grown to
				// that length, the second call fills it, and the result is cut to the reported
				// size; needing 120 bytes gives a 120-byte array.
				FOwner.saveCertificates(FCertStorage, tag);
				// Context-specific constructed tag [0], which marks the certificates set.
				tag.setTagId((byte)0xA0);
				size[0] = 0;
				// this call is needed to estimate the necessary buffer size. 
				tempByteArray[0] = buffer;
				tag.saveToBuffer(tempByteArray, 0, size);
				buffer = tempByteArray[0];
				buf =  new byte[size[0]];
				buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer,buf,false,true);
				tempByteArray[0] = buffer;
				tag.saveToBuffer(tempByteArray, 0, size);
				buffer = (byte[])system.fpc_setlength_dynarr_generic(tempByteArray[0],new byte[size[0]],false,true);
				FEncodedCertificates = SBBufferUtils.cloneArray(buffer);
			}
			
			// The same tag object is reused for the CRL pass, so its certificate fields must be
			// cleared first.
			tag.clear();
			// Encode CRLs
			if (FCRLStorage.getCount() <= 0 && FOCSPStorage.getCount() <= 0)
				FEncodedCRLs = SBUtils.emptyArray();
			else
			{
				FOwner.saveCRLs(FCRLStorage, FOCSPStorage, tag);
				tag.setTagId((byte)0xA1);
				size[0] = 0;
				tempByteArray[0] = buffer;
				tag.saveToBuffer(tempByteArray, 0, size);
				buffer = tempByteArray[0];
				buf =  new byte[size[0]];
				buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer,buf,false,true);
				tempByteArray[0] = buffer;
				tag.saveToBuffer(tempByteArray, 0, size);
				FEncodedCRLs = SBBufferUtils.cloneArray((byte[])system.fpc_setlength_dynarr_generic(tempByteArray[0],new byte[size[0]],false,true));
			}
			
		}
		finally
		{
			dummySBObj[0] = tag;
			SBUtils.freeAndNil(dummySBObj);
		}
		
	}
	
	/**
	 * Position where the content bytes begin, which becomes the prefix length.
	 */
	final void handleContentTagContentWriteBegin(TObject Sender)
	{
		FCurrContentSerializationStartOffset = FCurrContentSerializationStream.getPosition();
	}
	
	/**
	 * Position just after the content bytes, where the postfix begins.
	 */
	final void handleContentTagContentWriteEnd(TObject Sender)
	{
		FCurrContentSerializationEndOffset = FCurrContentSerializationStream.getPosition();
	}
	
	/**
	 * Builds a SEQUENCE holding the content-type OID and, when there is content, a [0] holding it,
	 * then splits the encoding around the content into prefix and postfix.
	 */
	final void serializeEnvelopedContent()
	{
		Object[] dummySBObj = new Object[1];
		byte[] buffer = new byte[0];
		byte[] postfixBuffer = new byte[0];
		byte[][] tempByteArray = new byte[1][];
		int[] size = new int[1];
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag tag1;
		TElASN1SimpleTag tag2;
		TElASN1SimpleTag tag3;
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			tag.setTagId((byte)0x30);
			tag2 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			// OBJECT IDENTIFIER
			tag2.setTagId((byte)6);
			// An empty or null content type falls back to the PKCS#7 data OID.
			if (((FContentType != null) ? FContentType.length : 0) <= 0)
				tag2.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
			else
				tag2.setContent(SBBufferUtils.cloneArray(FContentType));
			// With no content, the whole encoded SEQUENCE becomes the prefix and the postfix is
			// empty.
			if (getDataSource().getSize() <= 0)
			{
				tag.setUndefSize(FOwner.getUseUndefSize());
				size[0] = 0;
				tempByteArray[0] = buffer;
				tag.saveToBuffer(tempByteArray, 0, size);
				buffer = tempByteArray[0];
				buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer,new byte[size[0]],false,true);
				tempByteArray[0] = buffer;
				tag.saveToBuffer(tempByteArray, 0, size);
				FEnvelopedContentPrefix = SBBufferUtils.cloneArray((byte[])system.fpc_setlength_dynarr_generic(tempByteArray[0],new byte[size[0]],false,true));
				FEnvelopedContentPostfix = SBUtils.emptyArray();
			}
			else
			{
				// Explicit form wraps the content in [0] holding an OCTET STRING; implicit form
				// places the content directly under a [0] simple tag.
				if (!FOwner.getUseImplicitContent())
				{
					tag1 = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
					tag1.setTagId((byte)0xA0);
					tag1.setUndefSize(FOwner.getUseUndefSize());
					tag3 = (TElASN1SimpleTag)tag1.getField(tag1.addField(false));
					// OCTET STRING
					tag3.setTagId((byte)4);
					getDataSource().cloneVirtual(tag3.getDataSource());
				}
				else
				{
					tag3 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
					tag3.setTagId((byte)0xA0);
					getDataSource().cloneVirtual(tag3.getDataSource());
				}
				
				// The handlers record the stream positions at which tag3's content starts and ends
				// while the tag is saved.
				tag3.setOnContentWriteBegin(new TNotifyEvent(this, "handleContentTagContentWriteBegin",new Class[]{TObject.class}));
				tag3.setOnContentWriteEnd(new TNotifyEvent(this, "handleContentTagContentWriteEnd",new Class[]{TObject.class}));
				tag3.getDataSource().setSkipVirtualData(true);
				tag.setUndefSize(FOwner.getUseUndefSize());
				// We'll need to serialize stuff into the memory to get the 
				// prefix to the largest content
				FCurrContentSerializationStartOffset = 0;
				FCurrContentSerializationEndOffset = 0;
				FCurrContentSerializationStream = new TElMemoryStream();
				try
				{
					tag.saveToStream(FCurrContentSerializationStream);
					// Prefix length equals the start offset; with a 40-byte stream, start 20 and
					// end 25, the prefix is bytes 0 to 19.
					buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer,new byte[(int)FCurrContentSerializationStartOffset],false,true);
					FCurrContentSerializationStream.setPosition(0);
					tempByteArray[0] = buffer;
					SBStreams.streamRead(FCurrContentSerializationStream, tempByteArray, 0, (buffer != null) ? buffer.length : 0);
					buffer = tempByteArray[0];
					// Postfix length is the stream size minus the end offset; in that example it
					// is 15 bytes, from 25 to 39, and bytes 20 to 24 are dropped.
					postfixBuffer = (byte[])system.fpc_setlength_dynarr_generic(postfixBuffer,new byte[(int)(SBStreams.streamSize(FCurrContentSerializationStream) - FCurrContentSerializationEndOffset)],false,true);
					FCurrContentSerializationStream.setPosition(FCurrContentSerializationEndOffset);
					tempByteArray[0] = postfixBuffer;
					SBStreams.streamRead(FCurrContentSerializationStream, tempByteArray, 0, (postfixBuffer != null) ? postfixBuffer.length : 0);
					postfixBuffer = tempByteArray[0];
					FEnvelopedContentPrefix = SBBufferUtils.cloneArray(buffer);
					FEnvelopedContentPostfix = SBBufferUtils.cloneArray(postfixBuffer);
				}
				finally
				{
					// The stream is freed and the field reset, so the handlers only work during
					// this method.
					dummySBObj[0] = FCurrContentSerializationStream;
					SBUtils.freeAndNil(dummySBObj);
					FCurrContentSerializationStream = (TElMemoryStream)dummySBObj[0];
				}
				
			}
			
		}
		finally
		{
			dummySBObj[0] = tag;
			SBUtils.freeAndNil(dummySBObj);
		}
		
	}
}
