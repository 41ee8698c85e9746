/*
 * Holds a SAML artifact made of a 2-byte type code, a 2-byte endpoint index, a 20-byte source ID
 * and a 20-byte message handle, and converts it to and from a base64 byte buffer. initialize fills
 * the two 20-byte parts: the source ID is a hash of the UTF-8 source string and the handle is
 * random. saveToBuffer joins the big-endian header with getRemainingArtifact and base64-encodes
 * the result. loadFromBuffer reverses this and accepts only a decoded length of 44 bytes.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElSAMLArtifact extends TSBBaseObject
{
	/**
	 * Defaults to 4; there is no setter, so only loadFromBuffer changes it.
	 */
	short FTypeCode = 4;
	short FEndPointIndex = 0;
	byte [] FSourceID = SBUtils.emptyArray();
	byte [] FMessageHandle = SBUtils.emptyArray();
	
	@Override
	public void Destroy()
    {
		// releaseArray takes a one-element array so it can replace the reference, and the field is
		// then read back from that slot.
		byte [][] sourceRef = new byte[][] { FSourceID };
		SBUtils.releaseArray(sourceRef);
		FSourceID = sourceRef[0];
		byte [][] handleRef = new byte[][] { FMessageHandle };
		SBUtils.releaseArray(handleRef);
		FMessageHandle = handleRef[0];
    }
	
	public final byte [] getRemainingArtifact()
	{
		// Source ID followed by message handle, which is 20 + 20 = 40 bytes once both parts are
		// set.
		return SBBufferUtils.sbConcatArrays(FSourceID, FMessageHandle);
	}

	public final void setSourceID(byte [] value)
	{
		// The length must be exactly 20 because loadFromBuffer reads fixed 20-byte slices at
		// offsets 4 and 24.
		if (value == null || value.length != 20)
			throw new EElSAMLError("Artifact part must be 20 bytes long");
	
	    FSourceID = SBStrUtils.sbCopy(value);
	}
	
	public final void setMessageHandle(byte [] value)
	{
		if (value == null || value.length != 20)
			throw new EElSAMLError("Artifact part must be 20 bytes long");
	
	    FMessageHandle = SBStrUtils.sbCopy(value);
	}
	
	public final void initialize(String aSourceID)
	{
		byte [] utf = SBStrUtils.strToUTF8(aSourceID);
	
		// 28929 is the digest algorithm identifier
		FSourceID = TElHashFunction.hash(TElHashFunction.class, 28929, utf, 0, (utf != null) ? utf.length : 0);
		SBUtils.releaseArray(new byte[][] { utf });
		// The handle is 20 random bytes, matching the length that setMessageHandle enforces.
		FMessageHandle = new byte[20];
		SBRandom.sbRndGenerate(FMessageHandle, 0, (FMessageHandle != null) ? FMessageHandle.length : 0);
	}
	
	 //saves artifact to base64-encoded string
	public final void saveToBuffer(byte [] Buffer, TSBInteger Size)
	{
		//saving header first
		byte [] TypeCode = SBBufferUtils.getByteArrayFromWordBE(getTypeCode());	
		byte [] relID = SBBufferUtils.getByteArrayFromWordBE(getEndPointIndex());
		byte [] remaining = getRemainingArtifact();
		byte [] artifact = SBBufferUtils.sbConcatArrays(TypeCode , relID , remaining);
	
		// The pieces are released once they have been concatenated, since only artifact is used
		// from here on.
		SBUtils.releaseArrays(new byte[][] { TypeCode }, new byte[][] { relID }, new byte[][] { remaining });
	
		String strArt = SBEncoding.base64EncodeArray(artifact, false);
		SBUtils.releaseArray(new byte[][] { artifact });
	
		byte [] buf = SBUtils.bytesOfString(strArt);
		SBUtils.releaseString(new String[] { strArt });
	
		int len = (buf != null) ? buf.length : 0;
		// Size works as both input capacity and output length: if it is smaller than needed,
		// nothing is copied and Size reports the required length. For example, 2+2+20+20 = 44
		// bytes encode to 60 base64 characters, so a caller passing 50 gets Size = 60 back.
		if (TSBInteger.lower(Size, len))
		{
			TSBInteger.assign(len).fpcDeepCopy(Size);
			SBUtils.releaseArray(new byte[][] { buf });
		}
		else
		{
			// The buffer is large enough, so the encoded bytes are copied and Size is set to the
			// length actually written.
			SBBufferUtils.sbMove(buf, 0, Buffer, 0, len);
			TSBInteger.assign(len).fpcDeepCopy(Size);
		}
	}
	
	public final void loadFromBuffer(byte [] Buffer)
	{
		String strArt = SBUtils.stringOfBytes(Buffer);
		byte [] Artifact = SBEncoding.base64DecodeArray(strArt);
		SBUtils.releaseString(new String[] { strArt });
	
		// 44 is the full layout: 2 type-code bytes, 2 index bytes, a 20-byte source ID and a
		// 20-byte handle.
		if ((Artifact == null) || (Artifact.length != 44)) 
			throw new EElSAMLError("Wrong artifact format");
	
		byte [] TypeCode = SBStrUtils.sbCopy(Artifact, 0, 2);
		byte [] relID = SBStrUtils.sbCopy(Artifact, 2, 2);
		FTypeCode = (short)(SBBufferUtils.getWordFromByteArrayBE(TypeCode, 0) & 0xffff);
		FEndPointIndex = (short)(SBBufferUtils.getWordFromByteArrayBE(relID, 0) & 0xffff);
	
		// Source ID and handle are taken from fixed offsets 4 and 24, which is the same order that
		// getRemainingArtifact concatenates them.
		FSourceID = SBStrUtils.sbCopy(Artifact, 4, 20);
		FMessageHandle = SBStrUtils.sbCopy(Artifact, 24, 20);
		SBUtils.releaseArrays(new byte[][] { Artifact }, new byte[][] { TypeCode }, new byte[][] { relID });
	}
	
	public short getEndPointIndex()
	{ return (short)(FEndPointIndex & 0xffff); }
	
	public void setEndPointIndex(short val)
	{ FEndPointIndex = (short)(val & 0xffff); }
	
	public byte [] getMessageHandle()
	{ return FMessageHandle; }
	
	public byte [] getSourceID()
	{ return FSourceID; }
	
	public short getTypeCode()
	{ return (short)(FTypeCode & 0xffff); }
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
