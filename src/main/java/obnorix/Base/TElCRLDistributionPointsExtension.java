package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * CRL distribution points certificate extension (RFC 5280, 4.2.1.13):
 * SEQUENCE OF DistributionPoint { distributionPoint [0] { fullName [0] GeneralNames } OPTIONAL,
 * reasons [1] BIT STRING OPTIONAL, cRLIssuer [2] GeneralNames OPTIONAL }. The included parts of a
 * point are flagged in its Included value: 1 the name, 2 the reasons, 4 the CRL issuer. Reason
 * flags use the same values as the issuing distribution point CRL extension.
 */
public class TElCRLDistributionPointsExtension extends TElCustomExtension
{
	protected ArrayList FPoints = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElCRLDistributionPointsExtension()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		clearPoints();
		Object[] ref = {FPoints};
		SBUtils.freeAndNil(ref);
		FPoints = (ArrayList)ref[0];
		super.Destroy();
	}

	final void clearPoints()
	{
		for (int i = 0; i < FPoints.getCount(); i++)
		{
			Object[] ref = {FPoints.getItem(i)};
			SBUtils.freeAndNil(ref);
		}
		FPoints.clear();
	}

	@Override
	protected void clear()
	{
		clearPoints();
		// Unlike the base clear, this leaves Critical as it is.
		FValue = new byte[0];
	}

	@Override
	public byte[] getOID()
	{
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS);
	}

	/**
	 * The OID of this extension is fixed, so assignments are ignored.
	 */
	@Override
	public void setOID(byte[] Value)
	{
	}

	public final int getCount()
	{
		return FPoints.getCount();
	}

	/**
	 * Grows the list with new empty points or drops the points past Value.
	 */
	public final void setCount(int Value)
	{
		while (FPoints.getCount() < Value)
			FPoints.add_2(new TElDistributionPoint());
		while (FPoints.getCount() > Value)
		{
			// Each point is freed before it is removed from the list.
			Object[] ref = {FPoints.getItem(FPoints.getCount() - 1)};
			SBUtils.freeAndNil(ref);
			FPoints.removeAt(FPoints.getCount() - 1);
		}
	}

	public final TElDistributionPoint getDistributionPoint(int Index)
	{
		return (TElDistributionPoint)FPoints.getItem(Index);
	}

	@Override
	public void setValue(byte[] Value)
	{
		// The raw bytes are kept as FValue, but getValue below ignores them and encodes the points
		// again.
		super.setValue(Value);
		// The old points go before decoding. A value rejected part-way leaves the points decoded
		// before the bad entry.
		clearPoints();
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The value must be exactly one top-level SEQUENCE, so data after it is rejected.
			if (!tag.loadFromBuffer(Value) || (tag.getCount() != 1) || !tag.getField(0).checkType((byte)0x30, true))
			{
				raiseInvalidExtensionError();
				// raiseInvalidExtensionError throws in the base class; this return only matters
				// for an override that does not.
				return;
			}
			TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag)tag.getField(0);
			for (int i = 0; i < seq.getCount(); i++)
			{
				if (!seq.getField(i).checkType((byte)0x30, true))
					raiseInvalidExtensionError();
				TElDistributionPoint point = new TElDistributionPoint();
				// The point joins the list before it is loaded, so clearPoints or Destroy frees it
				// even if loadPoint throws.
				FPoints.add_2(point);
				loadPoint((TElASN1ConstrainedTag)seq.getField(i), point);
			}
		}
		finally
		{
			Object[] ref = {tag};
			SBUtils.freeAndNil(ref);
		}
	}

	final void loadPoint(TElASN1ConstrainedTag Tag, TElDistributionPoint Point)
	{
		short included = 0;
		// A point without a [1] reasons field reports 0.
		Point.setReasonFlags(0);
		for (int i = 0; i < Tag.getCount(); i++)
		{
			TElASN1CustomTag field = Tag.getField(i);
			if (field.checkType((byte)0xA0, true))
			{
				TElASN1ConstrainedTag dpName = (TElASN1ConstrainedTag)field;
				// only the fullName choice is kept; a name relative to the CRL issuer is skipped
				if ((dpName.getCount() > 0) && dpName.getField(0).checkType((byte)0xA0, true))
				{
					Point.getName().loadFromTag((TElASN1ConstrainedTag)dpName.getField(0), false);
					included |= 1;
				}
			}
			else if (field.checkType((byte)0x81, false))
			{
				byte[] content = ((TElASN1SimpleTag)field).getContent();
				// content[0] is the BIT STRING unused-bits count; content[1] gives bits 0-7 and
				// content[2] bits 8-15, and later octets are ignored. Example: {0x01, 0x60} gives
				// 0x60. Content of length 0 or 1 gives 0.
				int bits = ((content != null) && (content.length > 2)) ? ((content[1] & 0xFF) | ((content[2] & 0xFF) << 8)) & 0xFFFF
					: ((content != null) && (content.length == 2)) ? (content[1] & 0xFF) : 0;
				Point.setReasonFlags(bitsToReasons(bits));
				included |= 2;
			}
			else if (field.checkType((byte)0xA2, true))
			{
				Point.getCRLIssuer().loadFromTag((TElASN1ConstrainedTag)field, true);
				included |= 4;
			}
		}
		Point.setIncluded(included);
	}

	/**
	 * Bit k of the first octet (most significant first) is 0x80 >> k and bit k of the second
	 * 0x8000 >> k: 0x400 .. 0x80 keep their value, 0x40 .. 0x2 map in reverse to 0x2 .. 0x40.
	 */
	static final int bitsToReasons(int Bits)
	{
		// Example: 0x60 (the first-octet bits 0x40 and 0x20) gives 0x2 | 0x4 = 0x6.
		int r = Bits & 0x780;
		for (int k = 1; k <= 6; k++)
			if ((Bits & (0x80 >> k)) != 0)
				r |= 1 << k;
		return r;
	}

	static final int reasonsToBits(int Reasons)
	{
		// Example: reasons 0x6 give 0x40 | 0x20 = 0x60.
		int b = Reasons & 0x781;
		for (int k = 1; k <= 6; k++)
			if ((Reasons & (1 << k)) != 0)
				b |= 0x80 >> k;
		return b;
	}

	@Override
	public byte[] getValue()
	{
		byte[] result = new byte[0];
		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		try
		{
			seq.setTagId((byte)0x30);
			for (int i = 0; i < FPoints.getCount(); i++)
			{
				TElDistributionPoint point = getDistributionPoint(i);
				TElASN1ConstrainedTag pt = (TElASN1ConstrainedTag)seq.getField(seq.addField(true));
				pt.setTagId((byte)0x30);
				// A name is written only when it is flagged and non-empty. distributionPoint [0]
				// wraps fullName [0].
				if (((point.getIncluded() & 1) != 0) && (point.getName().getCount() > 0))
				{
					TElASN1ConstrainedTag dpName = (TElASN1ConstrainedTag)pt.getField(pt.addField(true));
					dpName.setTagId((byte)0xA0);
					TElASN1ConstrainedTag fullName = (TElASN1ConstrainedTag)dpName.getField(dpName.addField(true));
					point.getName().saveToTag(fullName);
					// Set after saveToTag, so saveToTag cannot overwrite the [0] tag.
					fullName.setTagId((byte)0xA0);
				}
				if ((point.getIncluded() & 2) != 0)
				{
					int bn = reasonsToBits(point.getReasonFlags());
					TElASN1SimpleTag reasons = (TElASN1SimpleTag)pt.getField(pt.addField(false));
					// Up to 0xFF fits one octet. A larger value takes two, low byte first,
					// matching how loadPoint reads content[1] as the low byte.
					byte[] bitString = bn <= 0xFF ? SBASN1.writeBitString(SBBufferUtils.getByteArrayFromByte((byte)bn))
						: SBASN1.writeBitString(SBBufferUtils.getByteArrayFromWordLE((short)bn));
					// The universal BIT STRING tag is replaced by the implicit [1] primitive tag.
					// The header is off because bitString already carries tag and length.
					bitString[0] = (byte)0x81;
					reasons.setWriteHeader(false);
					reasons.setContent(bitString);
				}
				if (((point.getIncluded() & 4) != 0) && (point.getCRLIssuer().getCount() > 0))
				{
					TElASN1ConstrainedTag issuer = (TElASN1ConstrainedTag)pt.getField(pt.addField(true));
					point.getCRLIssuer().saveToTag(issuer);
					issuer.setTagId((byte)0xA2);
				}
			}
			byte[][] resultRef = new byte[][] { result };
			int[] size = { 0 };
			// The first call only measures into an empty buffer. The buffer is then sized, the
			// second call writes it, and the result is cut to the written size.
			seq.saveToBuffer(resultRef, size);
			resultRef[0] = (byte[])system.fpc_setlength_dynarr_generic(resultRef[0], new byte[size[0]], false, true);
			seq.saveToBuffer(resultRef, size);
			result = (byte[])system.fpc_setlength_dynarr_generic(resultRef[0], new byte[size[0]], false, true);
		}
		finally
		{
			Object[] ref = {seq};
			SBUtils.freeAndNil(ref);
		}
		return result;
	}
}
