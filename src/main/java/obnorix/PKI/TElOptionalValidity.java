/*
 * Holds an optional not-before and not-after date and converts them to and from an ASN.1 SEQUENCE
 * (tag 48) of up to two context-tagged times. A date equal to OLE Automation date 0 counts as
 * unset. The constructor sets both dates to that value, and saveToTag omits any field that still
 * holds it. Each written time is encoded as GeneralizedTime for years 2050 and later, or as
 * UTCTime otherwise. The first byte of the encoding is then replaced with 0x80 for not-before or
 * 0x81 for not-after. loadFromTag accepts one or two fields and maps them back by those same tag
 * ids.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElOptionalValidity extends TObject
{
	java.util.Date FNotBefore;
	java.util.Date FNotAfter;
	
	/**
	 * Tag 23 content is parsed as UTCTime text and tag 24 content as GeneralizedTime text. Any
	 * other tag throws.
	 */
	final java.util.Date readTime(TElASN1CustomTag tag)
	{
		java.util.Date result;
		if (tag.checkType((byte)23, false))
			result = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)tag).getContent()), false);
		else if (tag.checkType((byte)24, false))
			result = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)tag).getContent()));
		else
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		return result;
	}
	
	// Re-tags an encoded time value with the given tag id
	public static final byte[] fixTagId(byte TagId, byte[] Data)
	{
		byte[] result;
		// The result has the same length as Data, and only byte 0 changes. For example, an
		// encoding 0x17 0x0D followed by 13 content bytes becomes 0x80 0x0D followed by the same
		// 13 bytes.
		result = new byte[Data != null ? Data.length : 0];
		result[0] = TagId;
		// The copy length is the array length less the tag byte; Data must be
		// non-empty.
		SBBufferUtils.sbMove(Data, 1, result, 1, Data != null ? Data.length - 1 : 0);
		return result;
	}
	
	protected final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1SimpleTag STag;
		boolean HasValue;
		tag.setTagId((byte)48);
		HasValue = false;
		// A date equal to the OA-date-0 value is treated as absent and writes no field.
		if (!FNotBefore.equals(SBDateUtils.dateTimeFromOADate(0)))
		{
			STag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			// The content set below already carries its own tag and length bytes.
			STag.setWriteHeader(false);
			// getYear is years since 1900, so adding 1900 gives the calendar year. A date in 2049
			// is written as UTCTime and one in 2050 as GeneralizedTime, because UTCTime holds only
			// a two-digit year.
			if (FNotBefore.getYear() + 1900 >= 2050)
				STag.setContent(fixTagId((byte)0x80, SBASN1.writeGeneralizedTime(FNotBefore)));
			else
				STag.setContent(fixTagId((byte)0x80, SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(FNotBefore, false))));
			HasValue = true;
		}
		if (!FNotAfter.equals(SBDateUtils.dateTimeFromOADate(0)))
		{
			STag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			STag.setWriteHeader(false);
			if (FNotAfter.getYear() + 1900 >= 2050)
				STag.setContent(fixTagId((byte)0x81, SBASN1.writeGeneralizedTime(FNotAfter)));
			else
				STag.setContent(fixTagId((byte)0x81, SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(FNotAfter, false))));
			HasValue = true;
		}
		// With both dates unset, the tag has been given id 48 but no fields, and the call throws.
		if (!HasValue)
			throw new EElCertificateRequestError("At least one of NotBefore and NotAfter values must be present");
	}
	
	protected final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		TElASN1CustomTag Field;
		int i;
		// An empty tag, or one with more than two fields, is rejected before any field is read.
		if (tag.getCount() < 1 || tag.getCount() > 2)
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		for (i = 0; i <= tag.getCount() - 1; i++)
		{
			Field = tag.getField(i);
			// If the same tag id appears twice, the later field overwrites the earlier value. A
			// field left out keeps its current date.
			if (Field.checkType((byte)0x80, false))
				FNotBefore = readTime(Field);
			else if (Field.checkType((byte)0x81, false))
				FNotAfter = readTime(Field);
			else
				throw new EElCertificateRequestError("Control attribute values is corrupted");
		}
	}
	
	public final java.util.Date getNotAfter()
	{
		java.util.Date result;
		result = FNotAfter;
		return result;
	}
	
	public final void setNotAfter(java.util.Date value)
	{
		FNotAfter = value;
	}
	
	public final java.util.Date getNotBefore()
	{
		java.util.Date result;
		result = FNotBefore;
		return result;
	}
	
	public final void setNotBefore(java.util.Date value)
	{
		FNotBefore = value;
	}
	
    public TElOptionalValidity() {
    	super();
    	FNotBefore = SBDateUtils.dateTimeFromOADate(0);
    	FNotAfter = SBDateUtils.dateTimeFromOADate(0);
    }
}
