/*
 * Holds one publication entry, an integer method plus an optional general name for the location,
 * and converts it to and from an ASN.1 SEQUENCE tag. loadFromTag accepts a SEQUENCE of one or two
 * fields whose first field is an INTEGER, and saveToTag writes the same shape back, adding the
 * location field only when one is set. Destroy frees whatever location object the field holds at
 * that time, including one assigned through setPubLocation.
 */
package obnorix.PKI;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TSBBaseObject;

//--------------------------------------------------------------------------
//TElSinglePubInfo class
//--------------------------------------------------------------------------
//--------------------------------------------------------------------------
/**
* Description for single publication information is here.
*/
public class TElSinglePubInfo extends TSBBaseObject
{

	int FPubMethod;

	TElGeneralName FPubLocation;

	protected final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		// Tag 48 is the ASN.1 SEQUENCE and tag 2 is INTEGER, so any other outer type, a count of
		// zero or above two, or a non-integer first field rejects the whole entry.
		if (!tag.checkType((byte)48, true) || tag.getCount() < 1 || tag.getCount() > 2 || !tag.getField(0).checkType((byte)2, false))
		{
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		}
		// The cast to a simple tag relies on the INTEGER check above having passed for field 0.
		FPubMethod = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tag.getField(0));
		if ((tag.getCount() == 2))
		{
			FPubLocation = new TElGeneralName();
			// A second field is parsed as the location, and if it cannot be read as a general name
			// the entry is rejected with the same error.
			if (!FPubLocation.loadFromTag(tag.getField(1)))
			{
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}
		}
	}

	protected final void saveToTag(TElASN1ConstrainedTag tag)
	{
		TElASN1SimpleTag tmpTag;
		tag.setTagId((byte)48);
		// addField returns the index of the new field, which is fetched and cast so the method
		// number can be written into it as field 0.
		tmpTag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		SBASN1Tree.asn1WriteInteger(tmpTag, FPubMethod);
		// The location is written only when present, so an entry without one saves as a one-field
		// SEQUENCE, matching the count of 1 that loadFromTag accepts.
		if (FPubLocation != null)
		{
			tmpTag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			FPubLocation.saveToTag(tmpTag);
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Contains the publication method descriptor.
	 */
	public final int getPubMethod()
	{
		return FPubMethod;
	}

	public final void setPubMethod(int value)
	{
		FPubMethod = value;
	}

	/**
	 * Contains the publication location name.
	 */
	public final TElGeneralName getPubLocation()
	{
		return FPubLocation;
	}

	public final void setPubLocation(TElGeneralName value)
	{
		FPubLocation = value;
	}

	public TElSinglePubInfo()
	{
		super();
		FPubMethod = 0;
		FPubLocation = null;
	}

	@Override
	public void Destroy()
	{
		if (FPubLocation != null)
		{
			// freeAndNil works on a one-element array, and the field then takes back whatever
			// reference the call left in that slot.
			Object[] tempVar = new Object[1];
			tempVar[0] = FPubLocation;
			SBUtils.freeAndNil(tempVar);
			FPubLocation = (TElGeneralName)(tempVar[0]);
		}
		super.Destroy();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
}
