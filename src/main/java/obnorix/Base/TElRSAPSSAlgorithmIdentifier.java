/*
 * Describes the RSA PSS signature algorithm identifier and converts its hash, mask generation,
 * salt size and trailer parameters to and from an ASN.1 tag tree. loadParameters restores
 * defaults, then reads up to four context-tagged entries in a fixed order from field 1 of the
 * given tag. saveParameters writes the short tag 5 form when all values are at their defaults.
 * Otherwise it writes a sequence holding the changed entries plus the salt size. assign copies or
 * resets the fields, and getSignatureHashAlgorithm reports the message hash through the base type.
 */
package obnorix.Base;

/**
 * TElRSAPSSAlgorithmIdentifier class
 * used for declaring algorithm that uses RSA signatures with PSS and MGF1
 *
 * @DESCRIPTION:
 * In addition to algorithm declaration, this component contain additional
 * fields, used for storing data in PSS and MGF1 parameter fields.
 */
public class TElRSAPSSAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	int FHashAlgorithm;
	/**
	 * Defaults to 20; loadParameters sets it from entry 0xA2 through setSaltSize.
	 */
	int FSaltSize;
	/**
	 * loadParameters rejects any value other than 1; saveParameters writes entry 0xA3 only when
	 * the value differs from 1.
	 */
	int FTrailerField;
	/**
	 * Must stay 513 for saveParameters to succeed; nothing in loadParameters changes it from 513.
	 */
	int FMGF;
	int FMGFHashAlgorithm;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public boolean getIsSignatureAlgorithm()
	{
		return true;
	}

	@Override
	public boolean getIsEncryptionAlgorithm()
	{
		return false;
	}

	@Override
	public boolean getIsPublicKeyAlgorithm()
	{
		return true;
	}

	@Override
	public void assign(TElAlgorithmIdentifier value)
	{
		// Base state is copied before the type check, so a rejected value has already changed it.
		super.assign(value);
		// A plain RSA identifier resets the PSS fields to the constructor's defaults; a value of
		// the same class is copied field by field.
		if (!((value instanceof TElRSAAlgorithmIdentifier)))
		{
			if (!((value instanceof TElRSAPSSAlgorithmIdentifier)))
			{
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			}
			else
			{
				FHashAlgorithm = ((TElRSAPSSAlgorithmIdentifier)value).FHashAlgorithm;
				FSaltSize = ((TElRSAPSSAlgorithmIdentifier)value).FSaltSize;
				FTrailerField = ((TElRSAPSSAlgorithmIdentifier)value).FTrailerField;
				FMGF = ((TElRSAPSSAlgorithmIdentifier)value).FMGF;
				FMGFHashAlgorithm = ((TElRSAPSSAlgorithmIdentifier)value).FMGFHashAlgorithm;
			}
		}
		else
		{
			FHashAlgorithm = 28929;
			FSaltSize = 20;
			FTrailerField = 1;
			FMGF = 513;
			FMGFHashAlgorithm = 28929;
		}
	}

	public TElRSAPSSAlgorithmIdentifier()
	{
		super();
		FHashAlgorithm = 28929;
		FSaltSize = 20;
		FTrailerField = 1;
		FMGF = 513;
		FMGFHashAlgorithm = 28929;
		FAlgorithm = 11;
		FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS);
	}

	@Override
	public int getSignatureHashAlgorithm()
	{
		// Returns the message hash read from entry 0xA0, not FMGFHashAlgorithm.
		return getHashAlgorithm();
	}

	@Override
	void loadParameters(TElASN1ConstrainedTag tag)
	{
		FHashAlgorithm = 28929;
		FSaltSize = 20;
		FTrailerField = 1;
		FMGF = 513;
		FMGFHashAlgorithm = 28929;
		// A tag with no second field is accepted here and keeps all the defaults.
		if ((tag.getCount() < 2) || tag.getField(1).checkType((byte) 5, false))
		{
			return;
		}

		if (!tag.getField(1).checkType((byte) 48, true))
		{
			
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}

		TElASN1ConstrainedTag pss = ((TElASN1ConstrainedTag)tag.getField(1));
		// At most four entries, one each for 0xA0 through 0xA3.
		if (pss.getCount() > 4)
		{
			
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}

		// state tracks the last parsed field, so fields must come in order
		int state = 0;
		int i = 0;
		// Example: entries [0xA2, 0xA3] holding 32 and 1 move state from 0 to 3 to 4. They set the
		// salt size to 32 and leave both hashes at 28929.
		while ((state < 4) && (pss.getCount() > i))
		{
			if (!pss.getField(i).getIsConstrained())
			{
				
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}

			TElASN1ConstrainedTag t = (TElASN1ConstrainedTag)pss.getField(i);
			i++;
			// Each entry must wrap exactly one inner element.
			if (t.getCount() != 1)
			{
				
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}

			switch(t.getTagId() & 0xFF)
			{
				case 0xA0:
				{
					// A repeated 0xA0, or one that comes after a later entry, finds state above 0
					// and throws.
					if (state > 0)
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					if (!t.getField(0).getIsConstrained())
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					TElASN1ConstrainedTag hash = (TElASN1ConstrainedTag)t.getField(0);
					if ((hash.getCount() > 2) || (hash.getCount() < 1))
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					if (!hash.getField(0).checkType((byte) 6, false))
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					if (hash.getCount() > 1)
					{
						if (!hash.getField(1).checkType((byte) 5, false))
						{
							
							throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
						}
					}

					// Maps the OID bytes to the numeric hash code that saveParameters maps back.
					FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)hash.getField(0)).getContent());
					state = 1;
					break; 
				}
				case 0xA1:
				{
					if (state > 1)
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					if (!t.getField(0).getIsConstrained())
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					TElASN1ConstrainedTag mgf = (TElASN1ConstrainedTag)t.getField(0);
					// Needs exactly an OID and a constructed parameter sequence; only MGF1 passes
					// the next check.
					if ((mgf.getCount() != 2) || !mgf.getField(0).checkType((byte) 6, false) || !mgf.getField(1).checkType((byte) 48, true))
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)mgf.getField(0)).getContent(), SBConstants.SB_OID_MGF1))
					{
						
						throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
					}
					else
					{
						TElASN1ConstrainedTag mgf1 = ((TElASN1ConstrainedTag)mgf.getField(1));
						if ((mgf1.getCount() > 2) || (mgf1.getCount() < 1))
						{
							
							throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
						}

						if (!mgf1.getField(0).checkType((byte) 6, false))
						{
							
							throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
						}

						if (mgf1.getCount() > 1)
						{
							if (!mgf1.getField(1).checkType((byte) 5, false))
							{
								
								throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
							}
						}

						// FMGF is not changed; only the MGF hash is read.
						FMGFHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)mgf1.getField(0)).getContent());
						state = 2;
					}

					break; 
				}
				case 0xA2:
				{
					// The salt entry wraps a bare tag 2 integer rather than a sequence.
					if ((state > 2) || !t.getField(0).checkType((byte) 2, false))
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					setSaltSize(SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)t.getField(0))));
					state = 3;
					break; 
				}
				case 0xA3:
				{
					if ((state > 3) || !t.getField(0).checkType((byte) 2, false))
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					// The value is stored before it is checked, so an unsupported trailer stays
					// set when the error is thrown.
					setTrailerField(SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)t.getField(0))));
					if (getTrailerField() != 1)
					{
						
						throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
					}

					state = 4;
					break;
				}
				default:
					throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}
		}
	}

	@Override
	void saveParameters(TElASN1ConstrainedTag tag)
	{
		// This check runs before anything is added to the tag.
		if (FMGF != 513)
		{
			
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}

		// There is no FWriteDefaults switch here, so the short tag 5 form is used only when all
		// four values are at their defaults.
		if ((FHashAlgorithm == 28929) && (FSaltSize == 20) && (FMGFHashAlgorithm == 28929) && (FTrailerField == 1))
		{
			// The new field is read back as index 1, so the tag must hold exactly one field on
			// entry.
			tag.addField(false);
			tag.getField(1).setTagId((byte) 5);
			return;
		}

		tag.addField(true);
		tag.getField(1).setTagId((byte) 48);
		TElASN1ConstrainedTag pss = (TElASN1ConstrainedTag)tag.getField(1);
		// The hash and MGF entries appear only when changed, which keeps the 0xA0 to 0xA3 order
		// the parser requires.
		if (FHashAlgorithm != 28929)
		{
			TElASN1ConstrainedTag hash = (TElASN1ConstrainedTag)pss.getField(pss.addField(true));
			hash.setTagId((byte) 0xA0);
			hash = (TElASN1ConstrainedTag)hash.getField(hash.addField(true));
			hash.setTagId((byte) 48);
			TElASN1SimpleTag algorithm = (TElASN1SimpleTag)hash.getField(hash.addField(false));
			algorithm.setTagId((byte) 6);
			algorithm.setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
			algorithm = (TElASN1SimpleTag)hash.getField(hash.addField(false));
			algorithm.setTagId((byte) 5);
		}

		if (FMGFHashAlgorithm != 28929)
		{
			TElASN1ConstrainedTag mgf = (TElASN1ConstrainedTag)pss.getField(pss.addField(true));
			mgf.setTagId((byte) 0xA1);
			mgf = (TElASN1ConstrainedTag)mgf.getField(mgf.addField(true));
			mgf.setTagId((byte) 48);
			TElASN1SimpleTag algorithm = (TElASN1SimpleTag)mgf.getField(mgf.addField(false));
			algorithm.setTagId((byte) 6);
			algorithm.setContent(TByteArrayConst.assign(SBConstants.SB_OID_MGF1));
			TElASN1ConstrainedTag mgf1 = (TElASN1ConstrainedTag)mgf.getField(mgf.addField(true));
			mgf1.setTagId((byte) 48);
			algorithm = (TElASN1SimpleTag)mgf1.getField(mgf1.addField(false));
			algorithm.setTagId((byte) 6);
			algorithm.setContent(SBConstants.getOIDByHashAlgorithm(FMGFHashAlgorithm));
			algorithm = (TElASN1SimpleTag)mgf1.getField(mgf1.addField(false));
			algorithm.setTagId((byte) 5);
		}

		// Once the sequence form is used, the salt entry is always written, even at 20. For
		// example, a changed hash with salt 20 gives 0xA0 followed by 0xA2 holding 20.
		TElASN1ConstrainedTag saltTag = (TElASN1ConstrainedTag)pss.getField(pss.addField(true));
		saltTag.setTagId((byte) 0xA2);
		TElASN1SimpleTag salt = (TElASN1SimpleTag)saltTag.getField(saltTag.addField(false));
		salt.setTagId((byte) 2);
		SBASN1Tree.asn1WriteInteger(salt, getSaltSize());
		// A trailer of 1 is left out, and loadParameters restores it as 1.
		if (FTrailerField != 1)
		{
			TElASN1ConstrainedTag trailerTag = (TElASN1ConstrainedTag)pss.getField(pss.addField(true));
			trailerTag.setTagId((byte) 0xA3);
			TElASN1SimpleTag trailer = (TElASN1SimpleTag)trailerTag.getField(trailerTag.addField(false));
			trailer.setTagId((byte) 2);
			SBASN1Tree.asn1WriteInteger(trailer, getTrailerField());
		}
	}

	@Override
	boolean checkAlgorithmOID(byte[] oid)
	{
		// Returns true only for the PSS OID.
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAPSS);
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public int getSaltSize()
	{
		return FSaltSize;
	}

	public int getTrailerField()
	{
		return FTrailerField;
	}

	public int getMGF()
	{
		return FMGF;
	}

	public int getMGFHashAlgorithm()
	{
		return FMGFHashAlgorithm;
	}

	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}

	/**
	 * There is no range check; saveParameters writes whatever value is set through
	 * asn1WriteInteger.
	 */
	public void setSaltSize(int value)
	{
		FSaltSize = value;
	}

	/**
	 * Any value is stored, but loadParameters accepts only 1 and saveParameters writes any other
	 * value as entry 0xA3.
	 */
	public void setTrailerField(int value)
	{
		FTrailerField = value;
	}

	public void setMGF(int value)
	{
		FMGF = value;
	}

	public void setMGFHashAlgorithm(int value)
	{
		FMGFHashAlgorithm = value;
	}

}
