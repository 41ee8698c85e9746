/*
 * Builds and parses the DER value of a CMS signer attributes property, whose layout and object
 * identifier both depend on FVersion. In the first layout the SEQUENCE holds exactly one choice:
 * claimed attributes under [0] or certified attributes under [1]. In the ordinal-1 layout it holds
 * optional claimed attributes [0], certified attributes [1] and signed assertions [2], in that
 * order. getValue encodes the fields while FRecalculateValue is set, and setValue clears the
 * fields and decodes the bytes by the current FVersion, so the version must be set before a value
 * is loaded. The two attribute lists are created with the object and freed by Destroy.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElPKCS7Attributes;

/*
 * Encapsulates the CMS SignerAttributes attribute: claimed attributes,
 * certified attributes and signed assertions.
 */
public class TElCMSSignerAttributes extends TElCMSProperty
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Holds the complete encoding of one element, header included, as captured by setValue;
	 * getValue writes it back as the content of a context tag.
	 */
	protected byte[]  FCertifiedAttributesBinary;
	protected TElPKCS7Attributes FClaimedAttributes  = new TElPKCS7Attributes();
	protected TElPKCS7Attributes FSignedAssertions  = new TElPKCS7Attributes();
	/**
	 * Selects both the object identifier and the layout: ordinal 1 uses SB_OID_SIGNER_ATTRIBUTESV2
	 * and the three-part layout, and any other value uses the first identifier and the
	 * single-choice layout.
	 */
	protected TSBCMSSignerAttributesVersion FVersion  = TSBCMSSignerAttributesVersion.saVersion1;
	/**
	 * Used only in the ordinal-1 layout; when non-empty, the certified attributes are written as
	 * this OID followed by the raw element instead of under a [0] tag.
	 */
	protected byte[]  FAttributeCertificateType  = SBUtils.emptyArray();

	@Override
	protected byte[]  getObjectID()
	{
		byte[]  result;
		switch (FVersion.fpcOrdinal())
		{
			case 1:
				result = TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_ATTRIBUTESV2);
				break;
			case 0:
			default:
				result = TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_ATTRIBUTES);
				break;
		}
		return result;
	}

	@Override
	protected byte[]  getValue()
	{
		final byte[] result;
		if (!(FRecalculateValue))
		{
			result = SBBufferUtils.cloneArray(FValue);
		}
		else
		{
			TElASN1ConstrainedTag tmpVal;
			TElASN1ConstrainedTag tmpRef, tmpCon;

			TElASN1SimpleTag tmpSim;

			byte[]  buf;
			byte[][] bufRef;
			int[] buflenRef;

			tmpVal = TElASN1ConstrainedTag.createInstance();
			try
			{
				tmpVal.setTagId((byte) 48); // SEQUENCE

				// In the first layout only one choice is written: claimed attributes under [0]
				// whenever the binary is empty, even if the list has no entries; otherwise the
				// binary under [1].
				if (FVersion.fpcOrdinal() != 1)
				{
					if (((FCertifiedAttributesBinary != null) ? FCertifiedAttributesBinary.length : 0) <= 0)
					{
						tmpRef = (TElASN1ConstrainedTag)tmpVal.getField(tmpVal.addField(true));
						// Byte -96 is 0xA0, a context-specific constructed [0]; -95 and -94 below
						// are [1] and [2] in the same form.
						tmpRef.setTagId((byte) -96); // [0]

						tmpCon = (TElASN1ConstrainedTag)tmpRef.getField(tmpRef.addField(true));
						SBPKCS7Utils.saveAttributes(tmpCon, FClaimedAttributes, (byte) 48);
					}
					else
					{
						tmpSim = (TElASN1SimpleTag)tmpVal.getField(tmpVal.addField(false));
						// Tag byte 0xA1 carries the constructed bit, so writing the stored element
						// encoding as content reproduces the [1] wrapper that setValue removed.
						tmpSim.setTagId((byte) -95); // [1]
						tmpSim.setContent(FCertifiedAttributesBinary);
					}
				}
				else
				{
					// In the ordinal-1 layout each part is written only when it is non-empty, in
					// the [0], [1], [2] order that setValue walks.
					if (FClaimedAttributes.getCount() > 0)
					{
						tmpRef = (TElASN1ConstrainedTag)tmpVal.getField(tmpVal.addField(true));
						tmpRef.setTagId((byte) -96); // [0]

						tmpCon = (TElASN1ConstrainedTag)tmpRef.getField(tmpRef.addField(true));
						SBPKCS7Utils.saveAttributes(tmpCon, FClaimedAttributes, (byte) 48);
					}

					if (((FCertifiedAttributesBinary != null) ? FCertifiedAttributesBinary.length : 0) > 0)
					{						
						// attrsV2.certifiedAttributes
						tmpRef = (TElASN1ConstrainedTag)tmpVal.getField(tmpVal.addField(true));
						tmpRef.setTagId((byte) -95);	// [1]
						tmpCon = (TElASN1ConstrainedTag)tmpRef.getField(tmpRef.addField(true)); 
						tmpCon.setTagId((byte) 48);

						if (((FAttributeCertificateType != null) ? FAttributeCertificateType.length : 0) != 0) 
						{
							// certificate with an explicit type identifier
							tmpCon = (TElASN1ConstrainedTag)tmpCon.getField(tmpCon.addField(true));
							tmpCon.setTagId((byte) -95);  // [1]
							
							tmpCon = (TElASN1ConstrainedTag)tmpCon.getField(tmpCon.addField(true));
							tmpCon.setTagId((byte) 48);
							
							tmpSim = (TElASN1SimpleTag) tmpCon.getField(tmpCon.addField(false));
							tmpSim.setTagId((byte) 6);
							tmpSim.setContent(FAttributeCertificateType);
							
							tmpSim = (TElASN1SimpleTag) tmpCon.getField(tmpCon.addField(false));
							// The binary already contains its own tag and length, so the header is
							// suppressed and the bytes follow the OID exactly as stored.
							tmpSim.setWriteHeader(false);
							tmpSim.setContent(FCertifiedAttributesBinary);
						}
						else
						{
							tmpSim = (TElASN1SimpleTag)tmpCon.getField(tmpCon.addField(false));  
							// Example: with no certificate type the result is [1] { SEQUENCE { A0
							// len binary } }, which setValue maps back to the same binary.
							tmpSim.setTagId((byte) -96);   // [0]
							tmpSim.setContent(FCertifiedAttributesBinary);
						}
					}

					if (FSignedAssertions.getCount() > 0)
					{
						tmpRef = (TElASN1ConstrainedTag)tmpVal.getField(tmpVal.addField(true));
						tmpRef.setTagId((byte) -94); // [2]

						tmpCon = (TElASN1ConstrainedTag)tmpRef.getField(tmpRef.addField(true));
						SBPKCS7Utils.saveAttributes(tmpCon, FSignedAssertions, (byte) 48);
					}
				}

				// first call obtains the required size, second one writes the data
				buf = new byte[0];
				bufRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufRef, 0);
				bufRef[0] = buf;
				buflenRef = new int[] {0};
				tmpVal.saveToBuffer(bufRef, buflenRef);
				buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[buflenRef[0]], false, true);
				bufRef[0] = buf;
				tmpVal.saveToBuffer(bufRef, buflenRef);
				// The second resize trims the array to the length the writing pass reported, as in
				// the sizing step just above.
				buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[buflenRef[0]], false, true);
				result = buf;
			}
			finally
			{
				Object[] refparam = {tmpVal};
				SBUtils.freeAndNil(refparam);
				tmpVal = (TElASN1ConstrainedTag) refparam[0];
			}
			// The flag stays set after encoding, so each call rebuilds the bytes until setValue
			// clears it.
			FValue = SBBufferUtils.cloneArray(result);
		}

		return result;
	}

	@Override
	protected void setValue(byte[]  Value)
	{
		TElASN1ConstrainedTag tmpVal;
		TElASN1ConstrainedTag stSeq, stReg, stNext;

		TElASN1CustomTag tmpTag;
		byte[][] bufRef;
		int[] sizeRef;

		int idx;
		// clear empties the lists and arrays but keeps FVersion, which decides below how the bytes
		// are read.
		clear();

		super.setValue(Value);

		tmpVal = TElASN1ConstrainedTag.createInstance();
		try
		{
			// A buffer that fails to load, or whose top level is not a single SEQUENCE, raises the
			// same error.
			if (!(tmpVal.loadFromBuffer(Value)))
			{
				throw new EElCMSError(9240, "Invalid signer attributes");
			}

			if ((tmpVal.getCount() != 1) || !(tmpVal.getField(0).checkType((byte) 48, true)))
			{
				throw new EElCMSError(9240, "Invalid signer attributes");
			}

			stSeq = (TElASN1ConstrainedTag)tmpVal.getField(0);

			if (FVersion.fpcOrdinal() != 1)
			{
				// The first layout must hold exactly one element, either [0] with a single
				// attribute SEQUENCE or [1] with a single child; anything else throws.
				if (stSeq.getCount() != 1)
				{
					throw new EElCMSError(9240, "Invalid signer attributes");
				}

				if (stSeq.getField(0).checkType((byte) -96, true) && 
					(((TElASN1ConstrainedTag)stSeq.getField(0)).getCount() == 1)&& ((TElASN1ConstrainedTag)stSeq.getField(0)).getField(0).checkType(
					(byte) 48, true))
				{
					// A non-zero result from processAttributes is treated as a parse failure.
					if (SBPKCS7Utils.processAttributes((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)stSeq.getField(0)).getField(0), FClaimedAttributes) != 0)
					{
						throw new EElCMSError(9240, "Invalid signer attributes");
					}
				}
				else if (stSeq.getField(0).checkType((byte) -95, true) 
					&& (((TElASN1ConstrainedTag)stSeq.getField(0)).getCount() == 1))
				{
					tmpTag = ((TElASN1ConstrainedTag)stSeq.getField(0)).getField(0);
					bufRef = new byte[1][];
					system.fpc_initialize_array_dynarr(bufRef, 0);
					bufRef[0] = FCertifiedAttributesBinary;
					sizeRef = new int[] {0};
					// Two-pass save of the child under [1]: the first call sizes the array, the
					// second fills it, and the final resize trims it, so the field holds the
					// child's full encoding.
					tmpTag.saveToBuffer(bufRef, sizeRef);
					FCertifiedAttributesBinary = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
					bufRef[0] = FCertifiedAttributesBinary;
					tmpTag.saveToBuffer(bufRef, sizeRef);
					FCertifiedAttributesBinary = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
				}
				else
				{
					throw new EElCMSError(9240, "Invalid signer attributes");
				}
			}
			else
			{				
				// idx counts the optional elements consumed so far, so each later part is looked
				// for right after the parts already found.
				idx = 0;

				// attrsV2.claimedAttributes (tag 0)
				if ((stSeq.getCount() > idx) && stSeq.getField(0).checkType((byte) -96, true))
				{
					// A [0] whose content is not one SEQUENCE is skipped without error but is
					// still consumed by idx.
					if ((((TElASN1ConstrainedTag)stSeq.getField(0)).getCount() == 1)&& ((TElASN1ConstrainedTag)stSeq.getField(0)).getField(0).checkType((byte) 48, true))
					{
						if (SBPKCS7Utils.processAttributes((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)stSeq.getField(0)).getField(0), FClaimedAttributes) != 0)
						{
							throw new EElCMSError(9240, "Invalid signer attributes");
						}
					}

					idx++;
				}

				// attrsV2.certifiedAttributes (tag 1)
				if ((stSeq.getCount() > idx) && stSeq.getField(idx).checkType((byte) -95, true))
				{
					if (((TElASN1ConstrainedTag)stSeq.getField(idx)).getCount() == 1 && 
						((TElASN1ConstrainedTag)stSeq.getField(idx)).getField(0).checkType((byte) 48, true))
					{
						stReg = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)stSeq.getField(idx)).getField(0);   // certifiedAttributes
						if (stReg.getCount() > 0)
						{
							// Inside the certified SEQUENCE, [0] holds the attribute element
							// directly, while [1] holds a SEQUENCE of a certificate type OID and
							// the element; any other content leaves the binary empty.
							if (stReg.getField(0).checkType((byte) -96, true) && ((TElASN1ConstrainedTag)stReg.getField(0)).getCount()>0)
							{
								tmpTag = ((TElASN1ConstrainedTag)stReg.getField(0)).getField(0);
								bufRef = new byte[1][];
								system.fpc_initialize_array_dynarr(bufRef, 0);
								bufRef[0] = FCertifiedAttributesBinary;
								sizeRef = new int[] {0};
								tmpTag.saveToBuffer(bufRef, sizeRef);
								FCertifiedAttributesBinary = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
								bufRef[0] = FCertifiedAttributesBinary;
								tmpTag.saveToBuffer(bufRef, sizeRef);
								FCertifiedAttributesBinary = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
							}
							else if (stReg.getField(0).checkType((byte) -95, true) && ((TElASN1ConstrainedTag)stReg.getField(0)).getCount() > 0)
							{								
								if(((TElASN1ConstrainedTag)stReg.getField(0)).getField(0).checkType((byte) 48, true))
								{
									stNext = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)stReg.getField(0)).getField(0);
									if(stNext.getCount() > 0 && stNext.getField(0).checkType((byte) 6, false))
									{
										FAttributeCertificateType = SBBufferUtils.cloneArray(((TElASN1SimpleTag)stNext.getField(0)).getContent());
										
										// The type OID is kept even when no element follows it, in
										// which case the binary stays empty.
										if(stNext.getCount() > 1) 
										{
											tmpTag = stNext.getField(1);
											bufRef = new byte[1][];
											system.fpc_initialize_array_dynarr(bufRef, 0);
											bufRef[0] = FCertifiedAttributesBinary;
											sizeRef = new int[] {0};
											tmpTag.saveToBuffer(bufRef, sizeRef);
											FCertifiedAttributesBinary = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
											bufRef[0] = FCertifiedAttributesBinary;
											tmpTag.saveToBuffer(bufRef, sizeRef);
											FCertifiedAttributesBinary = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[sizeRef[0]], false, true);
										}											
									}
								}																
							}
						}
					}

					idx++;
				}
				
				// attrsV2.assertions (tag 2)
				if ((stSeq.getCount() > idx) && stSeq.getField(idx).checkType((byte) -94, true)
					&& ((TElASN1ConstrainedTag)stSeq.getField(idx)).getCount() == 1 && 
					((TElASN1ConstrainedTag)stSeq.getField(idx)).getField(0).checkType((byte) 48, true))
				{
					if (SBPKCS7Utils.processAttributes((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)stSeq.getField(idx)).getField(0), FSignedAssertions) != 0)
					{
						throw new EElCMSError(9240, "Invalid signer attributes");
					}
				}
			}
		}
		finally
		{
			Object[] refparam = {tmpVal};
			SBUtils.freeAndNil(refparam);
			tmpVal = (TElASN1ConstrainedTag) refparam[0];
		}

		// Clearing the flag makes getValue return the loaded bytes rather than a re-encoding of
		// the parsed fields.
		FRecalculateValue = false;
	}

	/**
	 * Only the field changes here; the next getValue rebuilds the encoding from it only if
	 * FRecalculateValue is already set.
	 */
	public final void setCertifiedAttributesBinary(byte[]  value)
	{
		FCertifiedAttributesBinary = SBBufferUtils.cloneArray(value);
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Both attribute lists are freed through a one-element by-reference slot, and the binary
		// is released before the base class is destroyed.
		Object[] refparam0 = new Object[1];
		refparam0[0] = FClaimedAttributes;
		SBUtils.freeAndNil(refparam0);
		FClaimedAttributes = (obnorix.Base.TElPKCS7Attributes)refparam0[0];
		Object[] refparam1 = new Object[1];
		refparam1[0] = FSignedAssertions;
		SBUtils.freeAndNil(refparam1);
		FSignedAssertions = (obnorix.Base.TElPKCS7Attributes)refparam1[0];
		byte[][] refparam2 = new byte[1][];
		system.fpc_initialize_array_dynarr(refparam2, 0);
		refparam2[0] = FCertifiedAttributesBinary;
		SBUtils.releaseArray(refparam2);
		FCertifiedAttributesBinary = refparam2[0];
		super.Destroy();
	}

	/** Clears all fields.
	 * 
	 */
	public final void clear()
	{
		FCertifiedAttributesBinary = SBUtils.emptyArray();
		// The same list objects are kept and only their count is set to zero, so references handed
		// out by the getters still point at them.
		FClaimedAttributes.setCount(0);
		FSignedAssertions.setCount(0);
		FAttributeCertificateType = SBUtils.emptyArray();
		
	}

	
	public byte[]  getAttributeCertificateType(){
		return FAttributeCertificateType;
	}
	
	
	
	public byte[]  getCertifiedAttributesBinary(){
		return FCertifiedAttributesBinary;
	}
	
	public TElPKCS7Attributes getClaimedAttributes(){
		return FClaimedAttributes;
	}
	
	public TElPKCS7Attributes getSignedAssertions(){
		return FSignedAssertions;
	}
	
	public TSBCMSSignerAttributesVersion getVersion(){
		return FVersion;
	}


	public void setAttributeCertificateType(byte[] Value){
		this.FAttributeCertificateType = Value;
	}
	
	/**
	 * Changing the version switches both the identifier and the layout used by the next getValue
	 * or setValue.
	 */
	public void  setVersion(TSBCMSSignerAttributesVersion Value){
		this.FVersion = Value;
	}
	
}
