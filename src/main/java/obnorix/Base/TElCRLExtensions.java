/*
 * Holds the extensions of a whole CRL: five recognised kinds (authority key identifier, issuer
 * alternative name, CRL number, delta CRL indicator, issuing distribution point) in dedicated
 * fields, and any other kind in a list. loadFromTag expects an explicit [0] wrapper around a
 * SEQUENCE of extension records and routes each record through addExtension. That method picks the
 * target by OID and records its presence in the FIncluded bit set. saveToTag emits a bare SEQUENCE
 * of the flagged fields and then the list, so assign wraps it before reloading.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElCRLExtensions extends TObject
{
	/**
	 * Presence bits: 1 authority key identifier, 2 issuer alternative name, 4 CRL number, 8 delta
	 * CRL indicator, 0x10 issuing distribution point.
	 */
	int FIncluded;

	ArrayList FOtherExtensions = new ArrayList();
	TElAlternativeNameExtension FIssuerAlternativeName = new TElAlternativeNameExtension(true);
	TElAuthorityKeyIdentifierCRLExtension FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierCRLExtension();
	TElCRLNumberCRLExtension FCRLNumber = new TElCRLNumberCRLExtension();
	TElDeltaCRLIndicatorCRLExtension FDeltaCRLIndicator = new TElDeltaCRLIndicatorCRLExtension();
	TElIssuingDistributionPointCRLExtension FDistributionPoint = new TElIssuingDistributionPointCRLExtension();
	
	/**
	 * Copied into each extension right before it is saved.
	 */
	boolean FSaveDefaultASN1Tags = false;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCRLExtensions()
	{

	}

	@Override
	public void Destroy()
	{
		// Frees the listed extensions, then every dedicated extension and finally the list itself,
		// storing back the cleared references.
		this.clearList();

		Object[] refIssuerAltName = {FIssuerAlternativeName};
		SBUtils.freeAndNil(refIssuerAltName);
		FIssuerAlternativeName = (TElAlternativeNameExtension)refIssuerAltName[0];
		Object[] refAuthKeyId = {FAuthorityKeyIdentifier};
		SBUtils.freeAndNil(refAuthKeyId);
		FAuthorityKeyIdentifier = (TElAuthorityKeyIdentifierCRLExtension)refAuthKeyId[0];
		Object[] refCRLNumber = {FCRLNumber};
		SBUtils.freeAndNil(refCRLNumber);
		FCRLNumber = (TElCRLNumberCRLExtension)refCRLNumber[0];
		Object[] refDistributionPoint = {FDistributionPoint};
		SBUtils.freeAndNil(refDistributionPoint);
		FDistributionPoint = (TElIssuingDistributionPointCRLExtension)refDistributionPoint[0];
		Object[] refDeltaCRLIndicator = {FDeltaCRLIndicator};
		SBUtils.freeAndNil(refDeltaCRLIndicator);
		FDeltaCRLIndicator = (TElDeltaCRLIndicatorCRLExtension)refDeltaCRLIndicator[0];
		Object[] refOtherExtensions = {FOtherExtensions};
		SBUtils.freeAndNil(refOtherExtensions);
		FOtherExtensions = (ArrayList)refOtherExtensions[0];
		super.Destroy();
	}

	final int loadFromTag(TElASN1ConstrainedTag tag)
	{
		// Returns 8705 on a structural mismatch and 0 otherwise; the outer tag must be [0] with
		// exactly one child.
		if ((tag.getTagId() & 0xFF) != 0xA0 || tag.getCount() != 1)
			return 8705;

		// Only this child's children are examined; its own tag id is not checked.
		TElASN1ConstrainedTag extensions = (TElASN1ConstrainedTag)tag.getField(0);

		for (int i = 0; i <= extensions.getCount() - 1; i++)
		{

			// Each record must be a constructed SEQUENCE; the loop returns on the first bad
			// record, leaving earlier records already added.
			if (
				(!extensions.getField(i).getIsConstrained()) || 
				((extensions.getField(i).getTagId() & 0xff) != 0x30))
				return 8705;

			TElASN1ConstrainedTag ext =
				(TElASN1ConstrainedTag)extensions.getField(i);

			// A record needs at least two children, and the first must be a primitive OID.
			if (
				(ext.getCount() < 2) ||
				(ext.getField(0).getIsConstrained()) ||
				((ext.getField(0).getTagId() & 0xff) != 6))
				return 8705;

			byte[] oid = ((TElASN1SimpleTag)ext.getField(0)).getContent();

			boolean critical;
			int id;

			// Three children means a BOOLEAN critical flag at index 1 and the value at 2; any
			// other count puts the value at 1 with critical false.
			if (ext.getCount() == 3)
			{
				if ((ext.getField(1).getIsConstrained()) ||
					((ext.getField(1).getTagId() & 0xff) != 1))
					return 8705;

				byte[] criticalContent = ((TElASN1SimpleTag)ext.getField(1)).getContent();
				// True only for non-empty content whose first byte is non-zero, e.g. {0x01} gives
				// true and {} gives false.
				critical = (criticalContent != null && criticalContent.length != 0) &&
					(((((TElASN1SimpleTag)ext.getField(1)).getContent()[0]) & 0xFF) != 0);
				id = 2;
			}
			else
			{
				critical = false;
				id = 1;
			}

			// The value must be a primitive OCTET STRING; its content is passed on as the
			// extension value.
			if ((ext.getField(id).getIsConstrained()) ||
				((ext.getField(id).getTagId() & 0xff) != 4))
				return 8705;

			addExtension(oid, critical, ((TElASN1SimpleTag)ext.getField(id)).getContent());
		}
		// An empty sequence also yields 0 with nothing added.
		return 0;
	}

	final void saveToTag(TElASN1ConstrainedTag tag)
	{
		// The result is a bare SEQUENCE without the [0] wrapper that loadFromTag checks for.
		// Fields are written in bit order, then the other extensions in list order.
		tag.setTagId((byte)0x30);
		if ((FIncluded & 1) == 1)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FAuthorityKeyIdentifier.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FAuthorityKeyIdentifier.saveToTag(atag);
		}
		if ((FIncluded & 2) == 2)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			// The issuer alternative name gets its OID assigned on every save, so the written OID
			// does not depend on what was loaded.
			FIssuerAlternativeName.setOID(TByteArrayConst.assign(SBCRL.SB_OID_EXT_ISSUERALTERNATIVENAME));
			FIssuerAlternativeName.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FIssuerAlternativeName.saveToTag(atag);
		}
		if ((FIncluded & 4) == 4)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FCRLNumber.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FCRLNumber.saveToTag(atag);
		}
		if ((FIncluded & 8) == 8)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FDeltaCRLIndicator.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FDeltaCRLIndicator.saveToTag(atag);
		}
		if ((FIncluded & 0x10) == 16)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FDistributionPoint.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FDistributionPoint.saveToTag(atag);
		}
		for (int i = 0; i <= getOtherCount() - 1; i++)
		{
			TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			getOtherExtension(i).setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			getOtherExtension(i).saveToTag(atag);
		}
	}

	public final void assign(TElCRLExtensions ext)
	{
		if (null != ext)
		{
			TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
			try
			{
				// loadFromTag expects the extensions sequence wrapped in an explicit [0] tag
				tag.setTagId((byte)0xA0);
				ext.saveToTag((TElASN1ConstrainedTag)tag.getField(tag.addField(true)));
				// The bit set and the list are reset after the source is serialised, so only the
				// source's extensions end up flagged.
				FIncluded = 0;
				this.clearList();
				this.loadFromTag(tag);
			}
			finally
			{
				Object[] refTag = {tag};
				SBUtils.freeAndNil(refTag);
				tag = (TElASN1ConstrainedTag)refTag[0];
			}
		}
	}

	final void clearList()
	{
		// Frees each listed extension and empties the list but keeps the list object.
		for (int i = 0; i <= FOtherExtensions.getCount() - 1; i++)
		{
			Object[] refItem = {FOtherExtensions.getItem(i)};
			SBUtils.freeAndNil(refItem);
		}

		FOtherExtensions.clear();
	}


	final int addExtension(byte[] oid, boolean critical, byte[] value)
	{
		TElCustomExtension ext;
		// Each recognised OID replaces the matching field with a fresh object and sets its bit; a
		// repeated OID keeps only the last occurrence.
		if (SBBufferUtils.compareContent(oid, SBCRL.SB_OID_EXT_AUTHORITYKEYIDENTIFIER))
		{
			Object[] refExt = {FAuthorityKeyIdentifier};
			SBUtils.freeAndNil(refExt);
			FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierCRLExtension();

			FIncluded |= 1;
			ext = FAuthorityKeyIdentifier;
		}
		else if (SBBufferUtils.compareContent(oid, SBCRL.SB_OID_EXT_ISSUERALTERNATIVENAME))
		{
			Object[] refExt = {FIssuerAlternativeName};
			SBUtils.freeAndNil(refExt);
			FIssuerAlternativeName = new TElAlternativeNameExtension(true);

			FIncluded |= 2;

			ext = FIssuerAlternativeName;
		}
		else if (SBBufferUtils.compareContent(oid, SBCRL.SB_OID_EXT_CRLNUMBER))
		{
			Object[] refExt = {FCRLNumber};
			SBUtils.freeAndNil(refExt);
			FCRLNumber = new TElCRLNumberCRLExtension();

			FIncluded |= 4;

			ext = FCRLNumber;
		}
		else if (SBBufferUtils.compareContent(oid, SBCRL.SB_OID_EXT_DELTACRLINDICATOR))
		{
			Object[] refExt = {FDeltaCRLIndicator};
			SBUtils.freeAndNil(refExt);
			FDeltaCRLIndicator = new TElDeltaCRLIndicatorCRLExtension();

			FIncluded |= 8;

			ext = FDeltaCRLIndicator;
		}
		else if (SBBufferUtils.compareContent(oid, SBCRL.SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT))
		{
			Object[] refExt = {FDistributionPoint};
			SBUtils.freeAndNil(refExt);
			FDistributionPoint = new TElIssuingDistributionPointCRLExtension();

			FIncluded |= 0x10;

			ext = FDistributionPoint;
		}
		else
		{
			// Unknown OIDs are always appended, so duplicates produce separate entries.
			ext = new TElCustomExtension();
			FOtherExtensions.add_2(ext);
		}
		ext.setCritical(critical);
		// Value and OID are stored through cloneArray; the method always returns 0.
		ext.setValue(SBBufferUtils.cloneArray(value));
		ext.setOID(SBBufferUtils.cloneArray(oid));
		return 0;
	}
	public final int getOtherCount()
	{
		return FOtherExtensions.getCount();
	}

	public final void setOtherCount(int count) 
	{
		// Pads with empty custom extensions up to count, or frees and removes the tail; e.g. 4
		// items with count 1 frees indices 1..3 and calls removeRange(1, 3).
		while (FOtherExtensions.getCount() < count)
			FOtherExtensions.add_2(new TElCustomExtension());

		if (FOtherExtensions.getCount() > count)
		{
			for (int i = count; i <= FOtherExtensions.getCount() - 1; i++)
			{
				Object[] refItem = {FOtherExtensions.getItem(i)};
				SBUtils.freeAndNil(refItem);
			}

			FOtherExtensions.removeRange(count, FOtherExtensions.getCount() - count);
		}
	}

	public final TElCustomExtension getOtherExtension(int index)
	{
		return (TElCustomExtension)FOtherExtensions.getItem(index);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}


	public TElAuthorityKeyIdentifierCRLExtension getAuthorityKeyIdentifier() {
		return FAuthorityKeyIdentifier;
	}


	public TElCRLNumberCRLExtension getCRLNumber() {
		return FCRLNumber;
	}


	public TElDeltaCRLIndicatorCRLExtension getDeltaCRLIndicator() {
		return FDeltaCRLIndicator;
	}


	public int getIncluded() {
		return FIncluded;
	}


	public TElAlternativeNameExtension getIssuerAlternativeName() {
		return FIssuerAlternativeName;
	}


	public TElIssuingDistributionPointCRLExtension getIssuingDistributionPoint() {
		return FDistributionPoint;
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
