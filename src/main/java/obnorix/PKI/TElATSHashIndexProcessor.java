package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;

/**
 * Reads an ATSHashIndex (ETSI EN 319 122-1): the hash algorithm (SHA-256 when the
 * AlgorithmIdentifier is left out) and the three lists of hashes it covers, of the certificates,
 * of the revocation values (CRLs and OCSP responses) and of the unsigned attributes.
 */
public class TElATSHashIndexProcessor extends TObject
{
	/**
	 * The hash algorithm code from getHashAlgorithmByOID; it stays SHA-256 unless an
	 * AlgorithmIdentifier says otherwise.
	 */
	protected int FHashAlgorithm;
	protected TElByteArrayList FCertHashes = new TElByteArrayList();
	protected TElByteArrayList FRevInfoHashes = new TElByteArrayList();
	protected TElByteArrayList FAttributeHashes = new TElByteArrayList();

	public TElATSHashIndexProcessor()
	{
		super();
		FHashAlgorithm = SBConstants.getHashAlgorithmByOID(TByteArrayConst.assign(SBConstants.SB_OID_SHA256));
	}

	@Override
	public void Destroy()
	{
		Object[] os = {FCertHashes, FRevInfoHashes, FAttributeHashes};
		SBUtils.freeAndNil(os);
		super.Destroy();
	}

	/** Reads the DER encoding of an ATSHashIndex from size bytes of buffer at offset. */
	public final void load(byte[] buffer, int offset, int size)
	{
		// The lists are cleared and SHA-256 set again before parsing. When parsing throws, they
		// keep whatever was read up to that point.
		FCertHashes.clear();
		FRevInfoHashes.clear();
		FAttributeHashes.clear();
		FHashAlgorithm = SBConstants.getHashAlgorithmByOID(TByteArrayConst.assign(SBConstants.SB_OID_SHA256));
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The buffer must hold exactly one top-level element, and it must be a SEQUENCE (DER
			// tag 48, 0x30).
			if (!tag.loadFromBuffer(buffer, offset, size, false) || (tag.getCount() != 1) || !tag.getField(0).checkType((byte)48, true))
				throw new EElCMSError(9292, "Invalid ATSHashIndex");
			TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag)tag.getField(0);
			int i = 0;
			// the AlgorithmIdentifier is there when four sequences follow
			if (seq.getCount() == 4)
			{
				byte[][] oid = {SBUtils.emptyArray()};
				byte[][] params = {SBUtils.emptyArray()};
				// The parameters are read but not kept; only the OID sets the algorithm.
				SBPKCS7Utils.processAlgorithmIdentifier(seq.getField(0), oid, params, false);
				FHashAlgorithm = SBConstants.getHashAlgorithmByOID(oid[0]);
				i = 1;
			}
			// Without the AlgorithmIdentifier exactly three elements must remain, so a count of 2
			// or 5 is rejected.
			if (seq.getCount() - i != 3)
				throw new EElCMSError(9292, "Invalid ATSHashIndex");
			readHashes(seq.getField(i), FCertHashes);
			readHashes(seq.getField(i + 1), FRevInfoHashes);
			readHashes(seq.getField(i + 2), FAttributeHashes);
		}
		finally
		{
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
		}
	}

	/**
	 * Each element must be an OCTET STRING (tag 4) and is added in DER order; an empty SEQUENCE
	 * adds nothing.
	 */
	static final void readHashes(TElASN1CustomTag tag, TElByteArrayList list)
	{
		if (!tag.checkType((byte)48, true))
			throw new EElCMSError(9292, "Invalid ATSHashIndex");
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag)tag;
		for (int i = 0; i < seq.getCount(); i++)
		{
			if (!seq.getField(i).checkType((byte)4, false))
				throw new EElCMSError(9292, "Invalid ATSHashIndex");
			list.add(((TElASN1SimpleTag)seq.getField(i)).getContent());
		}
	}

	public final int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public final int getCertHashesCount()
	{
		return FCertHashes.getCount();
	}

	public final byte[] getCertHash(int index)
	{
		return FCertHashes.getItem(index);
	}

	public final int getRevInfoHashesCount()
	{
		return FRevInfoHashes.getCount();
	}

	public final byte[] getRevInfoHash(int index)
	{
		return FRevInfoHashes.getItem(index);
	}

	public final int getAttributeHashesCount()
	{
		return FAttributeHashes.getCount();
	}

	public final byte[] getAttributeHash(int index)
	{
		return FAttributeHashes.getItem(index);
	}
}
