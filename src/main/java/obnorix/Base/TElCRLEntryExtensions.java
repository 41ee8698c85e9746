/*
 * Holds the extensions of a single CRL entry: four recognised kinds (reason code, hold instruction
 * code, invalidity date, certificate issuer) in their own fields and any other kind in a list.
 * loadFromTag walks an ASN.1 SEQUENCE of extension records and passes each to addExtension, which
 * picks the target by OID and sets a bit in FIncluded. saveToTag writes back only the flagged
 * fields, then the list. assign copies another instance by saving it to a temporary tag and
 * loading that tag here.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElCRLEntryExtensions extends TObject
{
	/**
	 * Bit set of the recognised extensions that are present: 1 reason code, 2 hold instruction
	 * code, 4 invalidity date, 8 certificate issuer; saveToTag writes only flagged fields.
	 */
	int FIncluded;

	/**
	 * Extensions whose OID matches none of the recognised kinds, kept in load or add order.
	 */
	ArrayList FOtherExtensions = new ArrayList();
	TElReasonCodeCRLExtension FReasonCode = new TElReasonCodeCRLExtension();
	TElHoldInstructionCodeCRLExtension FHoldInstructionCode = new TElHoldInstructionCodeCRLExtension();
	TElInvalidityDateCRLExtension FInvalidityDate = new TElInvalidityDateCRLExtension();
	TElCertificateIssuerCRLExtension FCertificateIssuer = new TElCertificateIssuerCRLExtension();
	/**
	 * Pushed into every extension just before it is saved.
	 */
	boolean FSaveDefaultASN1Tags = false;
	/**
	 * Becomes true only when loadFromTag reaches the end of the sequence without a structural
	 * error.
	 */
	boolean FLoaded = false;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		// Frees each element of the other-extensions list before the base destructor runs.
		this.clearList();
		super.Destroy();
	}

	public final void assign(TElCRLEntryExtensions ext)
	{
		if (null != ext)
		{
			TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
			try
			{
				// The source is serialised before this object's list is emptied and FIncluded is
				// zeroed, so the tag holds the source's data and the reload sets only the bits
				// present in the source.
				ext.saveToTag(tag);
				this.clearList();
				FIncluded = 0;
				this.loadFromTag(tag);
			}
			finally
			{
				// freeAndNil takes a one-element array so it can clear the slot; the cleared value
				// is read back into the local.
				Object[] refTag = {tag};
				SBUtils.freeAndNil(refTag);
				tag = (TElASN1ConstrainedTag)refTag[0];
			}
		}
	}

	public final TElCustomExtension getOtherExtension(int Index)
	{
		return (TElCustomExtension)FOtherExtensions.getItem(Index);
	}

	public final int getOtherCount()
	{
		return FOtherExtensions.getCount();
	}

	public final void setOtherCount(int value)
	{
		while (FOtherExtensions.getCount() < value) FOtherExtensions.add_2((new TElCustomExtension()));
		if (FOtherExtensions.getCount() > value)
		{
			for (int i = value; i <= FOtherExtensions.getCount() - 1; i++)
			{
				Object[] refItem = {FOtherExtensions.getItem(i)};
				SBUtils.freeAndNil(refItem);
			}

			FOtherExtensions.removeRange(value, FOtherExtensions.getCount() - value);
		}
	}

	final void clearList()
	{
		// Frees every item and then empties the list; the list object itself is kept for reuse.
		for (int i = 0; i <= FOtherExtensions.getCount() - 1; i++)
		{
			Object[] refItem = {FOtherExtensions.getItem(i)};
			SBUtils.freeAndNil(refItem);
		}

		FOtherExtensions.clear();
	}

	final int loadFromTag(TElASN1ConstrainedTag tag)
	{
		// Returns 8705 on any structural mismatch and 0 on success; the outer tag must be a
		// SEQUENCE.
		if ((tag.getTagId() & 0xff) != 0x30)
			return 8705;

		int i = 0;
		for (int stop = tag.getCount() - 1; i <= stop; ++i)
		{	
			// Each element must be a constructed SEQUENCE of OID, optional BOOLEAN and OCTET
			// STRING value. On the first bad element the method returns at once, and elements
			// before it have already been added.
			if (!tag.getField(i).getIsConstrained() || ((tag.getField(i).getTagId() & 0xff) != 0x30))
				return 8705;

			TElASN1ConstrainedTag constrainedTag =
				(TElASN1ConstrainedTag)tag.getField(i);

			if ((constrainedTag.getCount() < 2) || (constrainedTag.getField(0).getIsConstrained()) ||
				((constrainedTag.getField(0).getTagId() & 0xff) != 6))
				return 8705;
			
			byte[] oid = ((TElASN1SimpleTag)constrainedTag.getField(0)).getContent();
			boolean critical;
			int id;
			// Exactly three children means field 1 is the critical flag and field 2 the value; any
			// other count takes field 1 as the value and leaves critical false.
			if (constrainedTag.getCount() == 3)
			{
				if (constrainedTag.getField(1).getIsConstrained() || ((constrainedTag.getField(1).getTagId() & 0xff) != 1))
					return 8705;
				byte[] criticalContent = (( TElASN1SimpleTag )constrainedTag.getField(1)).getContent();
				// Critical only if the BOOLEAN content is non-empty and its first byte is
				// non-zero, e.g. {0xFF} gives true, {0x00} or an empty content gives false.
				critical = (criticalContent != null && criticalContent.length != 0) && ((( TElASN1SimpleTag )constrainedTag.getField(1)).getContent()[0] & 0xff) != 0;
				id = 2;
			}
			else
			{
				critical = false;
				id = 1;
			}
			if ((constrainedTag.getField(id).getIsConstrained()) ||
				((constrainedTag.getField(id).getTagId() & 0xff) != 4))
				return 8705;
			this.addExtension(oid, critical, ((TElASN1SimpleTag)constrainedTag.getField(id)).getContent());
		}

		FLoaded = true;
		return 0;
	}

	final void saveToTag(TElASN1ConstrainedTag tag)
	{
		tag.setTagId((byte)0x30);
		// Output order is fixed by bit order (reason code, hold instruction, invalidity date,
		// certificate issuer), then the other extensions in list order; e.g. FIncluded = 5 writes
		// reason code, then invalidity date.
		if ((FIncluded & 1) == 1)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FReasonCode.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FReasonCode.saveToTag(atag);
		}

		if ((FIncluded & 2) == 2)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FHoldInstructionCode.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FHoldInstructionCode.saveToTag(atag);
		}
		if ((FIncluded & 4) == 4)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FInvalidityDate.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FInvalidityDate.saveToTag(atag);
		}
		if ((FIncluded & 8) == 8)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FCertificateIssuer.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FCertificateIssuer.saveToTag(atag);
		}
		for (int i = 0; i <= getOtherCount() - 1; i++)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			getOtherExtension(i).setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			getOtherExtension(i).saveToTag(atag);
		}
	}

	final int addExtension(byte[] oid, boolean critical, byte[] value)
	{
		// A null array is passed with length 0 instead of reading its length.
		return addExtension(oid, 0, oid == null ? 0 : oid.length, critical, value, 0,
			value == null ? 0 : value.length);
	}

	final int addExtension(byte[] oid, int oid_off, int oid_len, boolean critical,
		byte[] value, int value_off, int value_len)
	{
		TElCustomExtension ext;
		// The OID slice is compared with each recognised OID in turn. A recognised OID replaces
		// the existing field object with a fresh one, so a repeated OID keeps only the last value.
		if (SBBufferUtils.compareContent(oid, oid_off, oid_len,
			TByteArrayConst.assign(SBCRL.SB_OID_EXT_REASONCODE)))
		{
			Object[] refExt = {FReasonCode};
			SBUtils.freeAndNil(refExt);
			FReasonCode = new TElReasonCodeCRLExtension();
			FIncluded |= 1;
			ext = FReasonCode;
		}
		else if (SBBufferUtils.compareContent(oid, oid_off, oid_len,
			TByteArrayConst.assign(SBCRL.SB_OID_EXT_HOLDINSTRUCTIONCODE)))
		{
			Object[] refExt = {FHoldInstructionCode};
			SBUtils.freeAndNil(refExt);
			FHoldInstructionCode = new TElHoldInstructionCodeCRLExtension();
			FIncluded |= 2;
			ext = FHoldInstructionCode;
		}
		else if (SBBufferUtils.compareContent(oid, oid_off, oid_len,
			TByteArrayConst.assign(SBCRL.SB_OID_EXT_INVALIDITYDATE)))
		{
			// Unlike the other recognised kinds, the existing invalidity-date object is reused and
			// only overwritten below.
			FIncluded |= 4;
			ext = FInvalidityDate;
		}
		else if (SBBufferUtils.compareContent(oid, oid_off, oid_len,
			TByteArrayConst.assign(SBCRL.SB_OID_EXT_CERTIFICATEISSUER)))
		{
			Object[] refExt = {FCertificateIssuer};
			SBUtils.freeAndNil(refExt);
			FCertificateIssuer = new TElCertificateIssuerCRLExtension();
			FIncluded |= 8;
			ext = FCertificateIssuer;
		}
		else
		{
			// Unrecognised OIDs are always appended, so repeats of the same unknown OID each get
			// their own list entry.
			ext = new TElCustomExtension();
			FOtherExtensions.add_2(ext);
		}

		// Value, OID and critical flag are set from the given slices on whichever object was
		// chosen above; the method always returns 0.
		ext.setValue(SBBufferUtils.cloneArray(value, value_off, value_len));
		ext.setOID2(oid, oid_off, oid_len);
		ext.setCritical(critical);
		return 0;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	public TElCertificateIssuerCRLExtension getCertificateIssuer() {
		return FCertificateIssuer;
	}

	public TElHoldInstructionCodeCRLExtension getHoldInstructionCode() {
		return FHoldInstructionCode;
	}

	public int getIncluded() {
		return FIncluded;
	}

	public TElInvalidityDateCRLExtension getInvalidityDate() {
		return FInvalidityDate;
	}

	public TElReasonCodeCRLExtension getReasonCode() {
		return FReasonCode;
	}

	public boolean getSaveDefaultASN1Tags() {
		return FSaveDefaultASN1Tags;
	}

	public void setIncluded(int value) {
		FIncluded = value;
	}

	public void setSaveDefaultASN1Tags(boolean value) {
		FSaveDefaultASN1Tags = value;
	}
}
