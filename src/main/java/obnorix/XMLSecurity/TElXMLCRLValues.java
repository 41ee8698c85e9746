package obnorix.XMLSecurity;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCRLError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.XML.EElXMLAdESError;

/**
 * Keeps decoded CRLs in FCRLs, parallel by index to the encapsulated entries of the base list and
 * filled on first access.
 */
public class TElXMLCRLValues extends TElXMLEncapsulatedPKIDataList
{
	/**
	 * Slots may hold null until getCRL decodes that index, and the list may be shorter than
	 * getCount().
	 */
	protected ArrayList FCRLs = new ArrayList();

	/**
	 * Adds the encoding of crl as an EncapsulatedCRLValue of the given XAdES version and returns
	 * its index; the CRL object itself is not kept.
	 */
	public final int addCRL(TElAbstractCRL crl, short version)
	{
		TElXMLEncapsulatedPKIData pki_data;
		pki_data = new TElXMLEncapsulatedCRLValue(version);
		pki_data.setData(crl.saveToBuffer());
		// Version 1 has no Encoding attribute; later versions state DER.
		if (version != 1)
			pki_data.setEncoding((short) 1);
		return add(pki_data);
	}

	@Override
	public void clear()
	{
		int i;
		super.clear();
		if (FCRLs != null)
		{
			for (i = 0; i <= FCRLs.getCount() - 1; i++)
			{
				// Null slots are entries that were never decoded.
				if (FCRLs.getItem(i) != null)
				{
					((TElAbstractCRL) FCRLs.getItem(i)).Free();
					FCRLs.setItem(i, null);
				}
			}
			FCRLs.clear();
		}
	}

	@Override
	public void Destroy()
	{
		// The CRLs are freed through clear() before the list holding them is released.
		clear();
		Object[] crlsHolder = {FCRLs};
		SBUtils.freeAndNil(crlsHolder);
		FCRLs = (ArrayList) crlsHolder[0];
		super.Destroy();
	}

	@Override
	protected ArrayList getDecodedCache()
	{
		return FCRLs;
	}

	/**
	 * Decodes the CRL at index on first access and keeps it; a value that is no CRL raises
	 * EElCRLError and leaves the slot empty.
	 */
	public final TElAbstractCRL getCRL(int index)
	{
		TElAbstractCRL result;
		byte[] data;
		// The index is checked against getCount() of the encapsulated entries, not FCRLs, because
		// FCRLs may still be shorter.
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		// Pads FCRLs with null slots up to index so setItem can store there; with 2 slots and
		// index 4, three nulls are added.
		while (FCRLs.getCount() <= index)
			FCRLs.add_2(null);
		result = (TElAbstractCRL) FCRLs.getItem(index);
		if (result == null)
		{
			data = getPKIData(index).getData();
			result = new TElCertificateRevocationList(null);
			// A null value is passed with length 0.
			if (result.loadFromBuffer(data, 0, (data != null ? data.length : 0)) != 0)
			{
				// The failed object is freed before the throw, and the slot stays null, so a later
				// call tries decoding again.
				Object[] crlHolder = {result};
				SBUtils.freeAndNil(crlHolder);
				throw new EElCRLError("Invalid CRL");
			}
			FCRLs.setItem(index, result);
		}
		return result;
	}
}
