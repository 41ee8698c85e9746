/*
 * Holds one item of a DTLS flight: a content type, an epoch, a byte buffer and, for handshake
 * fragments, the message length, sequence number, fragment offset and fragment length. Each
 * constructor fills a different subset of these fields, and Destroy releases the buffer.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElDTLSFlightItem extends TObject
{
	protected int FLength;
	protected int FMessageSeq;
	protected int FFragmentOffset;
	protected int FFragmentLength;
	protected byte[] FData;
	protected int FHandshakeType;
	protected TSSL3ContentType FContentType;
	protected int FEpoch;
	public void Destroy()
	{
		byte[][] Holder = new byte[1][];
		Holder[0] = FData;
		SBUtils.releaseArray(Holder);
		FData = Holder[0];
		super.Destroy();
	}

	/**
	 * FData is the prefix followed by the payload. With a 12-byte prefix and 100 data bytes it is
	 * 112 bytes long, and the payload starts at index 12. The handshake fields stay 0.
	 */
	public TElDTLSFlightItem(TSSL3ContentType AContentType, byte[] APrefix, int APrefixOffset, int APrefixLength, byte[] AData, int ADataOffset, int ADataLength, int AEpoch)
	{
		super();
		FContentType = AContentType;
		FEpoch = AEpoch;
		SBBufferUtils.sbMove(APrefix, APrefixOffset, FData = new byte[APrefixLength + ADataLength], 0, APrefixLength);
		SBBufferUtils.sbMove(AData, ADataOffset, FData, APrefixLength, ADataLength);
	}

	/**
	 * Copies exactly AFragmentLength bytes from AOffset, so AData must hold that many; FEpoch
	 * keeps its default of 0.
	 */
	public TElDTLSFlightItem(int AHandshakeType, int ALength, int AMessageSeq, int AFragmentOffset, int AFragmentLength, byte[] AData, int AOffset)
	{
		super();
		FLength = ALength;
		FMessageSeq = AMessageSeq;
		FFragmentOffset = AFragmentOffset;
		FFragmentLength = AFragmentLength;
		SBBufferUtils.sbMove(AData, AOffset, FData = new byte[AFragmentLength], 0, FFragmentLength);
		FHandshakeType = AHandshakeType;
		FContentType = TSSL3ContentType.ctHandshake;
	}

	/**
	 * Any content type with a nonzero ordinal is rejected with an internal error, and FData stays
	 * null.
	 */
	public TElDTLSFlightItem(TSSL3ContentType AContentType)
	{
		super();
		if (AContentType.fpcOrdinal() != 0)
		{
			throw (new EObnoRixError("Internal error"));
		}
		FLength = 0;
		FMessageSeq = 0;
		FFragmentOffset = 0;
		FFragmentLength = 0;
		FContentType = TSSL3ContentType.ctChangeCipherSpec;
	}

	public TElDTLSFlightItem()
	{
		super();
	}

	public TSSL3ContentType getContentType()
	
	{
		return FContentType;
	}
	public byte[] getData()
	
	{
		return FData;
	}
	public int getEpoch()
	
	{
		return FEpoch;
	}
	public int getFragmentLength()
	
	{
		return FFragmentLength;
	}
	public int getFragmentOffset()
	
	{
		return FFragmentOffset;
	}
	public int getHandshakeType()
	
	{
		return FHandshakeType;
	}
	public int getLength()
	
	{
		return FLength;
	}
	public int getMessageSeq()
	
	{
		return FMessageSeq;
	}

}
