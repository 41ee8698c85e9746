/*
 * Describes the RSA OAEP algorithm identifier and converts its hash, mask generation and label
 * parameters to and from an ASN.1 tag tree. loadParameters resets these fields to defaults, then
 * fills them from an optional sequence of up to three context-tagged entries, which must appear in
 * order. saveParameters does the reverse and writes only entries that differ from the defaults,
 * unless FWriteDefaults is set. Both work on field 1 of the tag passed in, so field 0 is left to
 * the caller. assign copies or resets the fields, and the getters and setters expose them without
 * checks.
 */
package obnorix.Base;

/**
 * TElRSAOAEPAlgorithmIdentifier class
 * used for declaring algorithm that uses RSA encryption with OAEP and MGF1
 *
 * @DESCRIPTION:
 * In addition to algorithm declaration, this component contain additional
 * fields, used for storing data in OAEP and MGF1 parameter fields.
 */
public class TElRSAOAEPAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	/**
	 * When true, saveParameters never uses the short tag 5 form and writes the hash and MGF
	 * entries even when they hold the defaults.
	 */
	boolean FWriteDefaults;
	int FHashAlgorithm;
	String FStrLabel;
	/**
	 * saveParameters throws unless this is 513; loadParameters resets it to 513 and never reads
	 * another value from the tag.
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
		return false;
	}

	@Override
	public boolean getIsEncryptionAlgorithm()
	{
		return true;
	}

	@Override
	public boolean getIsPublicKeyAlgorithm()
	{
		return true;
	}

	@Override
	public void assign(TElAlgorithmIdentifier value)
	{
		// The base class copies its own state first, so when the type check below throws, that
		// part has already been overwritten.
		super.assign(value);
		// A plain RSA identifier carries no OAEP parameters, so the fields fall back to the
		// constructor's defaults; any other type that is not OAEP is rejected.
		if (!((value instanceof TElRSAAlgorithmIdentifier)))
		{
			if (!((value instanceof TElRSAOAEPAlgorithmIdentifier)))
			{
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			}
			else
			{
				// FWriteDefaults is not copied and keeps this object's current value.
				FHashAlgorithm = ((TElRSAOAEPAlgorithmIdentifier)value).FHashAlgorithm;
				FStrLabel = ((TElRSAOAEPAlgorithmIdentifier)value).FStrLabel;
				FMGF = ((TElRSAOAEPAlgorithmIdentifier)value).FMGF;
				FMGFHashAlgorithm = ((TElRSAOAEPAlgorithmIdentifier)value).FMGFHashAlgorithm;
			}
		}
		else
		{
			FHashAlgorithm = 28929;
			FStrLabel = "";
			FMGF = 513;
			FMGFHashAlgorithm = 28929;
		}
	}

	public TElRSAOAEPAlgorithmIdentifier()
	{
		super();
		// These are the values that loadParameters and saveParameters compare against, so a new
		// object saves in the short tag 5 form.
		FHashAlgorithm = 28929;
		FStrLabel = "";
		FMGF = 513;
		FMGFHashAlgorithm = 28929;
		FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP);
		FAlgorithm = 12;
		FWriteDefaults = false;
	}

	@Override
	void loadParameters(TElASN1ConstrainedTag tag)
	{
		// Defaults are restored first, so entries absent from the tag keep them; if parsing throws
		// part way, fields set by earlier entries stay changed.
		FHashAlgorithm = 28929;
		FMGFHashAlgorithm = 28929;
		FMGF = 513;
		FStrLabel = "";
		// A tag 5 parameter means all defaults and returns at once; anything else must be a
		// constructed tag 48, or the method throws.
		if (!tag.getField(1).checkType((byte) 5, false))
		{
			if (!tag.getField(1).checkType((byte) 48, true))
			{
				
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}
		}
		else
		{
			return;
		}

		TElASN1ConstrainedTag oaep = ((TElASN1ConstrainedTag)tag.getField(1));
		// At most three entries, one each for 0xA0, 0xA1 and 0xA2.
		if (oaep.getCount() > 3)
		{
			
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}

		// state tracks the last parsed field, so fields must come in order
		int state = 0;
		int i = 0;
		// Worked case: entries [0xA1, 0xA2] move state from 0 to 2 to 3, and the hash keeps 28929
		// because 0xA0 was absent. Once state reaches 3 the loop stops, so nothing after the label
		// entry is examined.
		while ((state < 3) && (oaep.getCount() > i))
		{
			if (!oaep.getField(i).getIsConstrained())
			{
				
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}

			TElASN1ConstrainedTag t = (TElASN1ConstrainedTag)oaep.getField(i);
			i++;
			// Each entry must wrap exactly one inner element.
			if (!t.getIsConstrained() || (t.getCount() != 1))
			{
				
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
			}

			switch(t.getTagId() & 0xFF)
			{
				case 0xA0:
				{
					// A second 0xA0, or one that follows 0xA1 or 0xA2, finds state above 0 and
					// throws.
					if (state > 0)
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					if (!t.getField(0).getIsConstrained())
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					TElASN1ConstrainedTag hash = (TElASN1ConstrainedTag)t.getField(0);
					// The hash sequence holds an OID and, optionally, one tag 5 element, and
					// nothing else.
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

					// The OID bytes become the numeric hash code that saveParameters maps back
					// with getOIDByHashAlgorithm.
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
					// The MGF entry needs exactly an OID and a constructed parameter sequence;
					// only the MGF1 OID is accepted below, and any other OID gets a distinct
					// error.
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

						// Only the MGF hash is read here; FMGF itself stays 513.
						FMGFHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)mgf1.getField(0)).getContent());
						state = 2;
					}

					break; 
				}
				case 0xA2:
				{
					// The label entry must wrap a constructed sequence made of the
					// specified-source OID and tag 4 content.
					if ((state > 2) || !t.getField(0).checkType((byte) 48, true))
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					TElASN1ConstrainedTag pSpecAlgId = ((TElASN1ConstrainedTag)t.getField(0));
					if ((pSpecAlgId.getCount() != 2) || !pSpecAlgId.getField(0).checkType((byte) 6, false))
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)pSpecAlgId.getField(0)).getContent(), SBConstants.SB_OID_OAEP_SRC_SPECIFIED))
					{
						
						throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
					}

					if (!pSpecAlgId.getField(1).checkType((byte) 4, false))
					{
						
						throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
					}

					// The content bytes become the label string; saveParameters turns it back into
					// bytes with bytesOfString.
					FStrLabel = SBUtils.stringOfBytes(((TElASN1SimpleTag)pSpecAlgId.getField(1)).getContent());
					state = 3;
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
		// This check runs before anything is added, so a rejected MGF leaves the tag untouched.
		if (FMGF != 513)
		{
			
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}

		// With every value at its default and FWriteDefaults off, a single tag 5 element replaces
		// the parameter sequence; loadParameters reads that same form back as all defaults.
		if (!FWriteDefaults && (FHashAlgorithm == 28929) && (FStrLabel == null || FStrLabel.length() == 0) && (FMGFHashAlgorithm == 28929))
		{
			// The new field is read back as index 1, so the tag must hold exactly one field on
			// entry.
			tag.addField(false);
			tag.getField(1).setTagId((byte) 5);
			return;
		}

		tag.addField(true);
		tag.getField(1).setTagId((byte) 48);
		TElASN1ConstrainedTag oaep = (TElASN1ConstrainedTag)tag.getField(1);
		// Entries are appended in 0xA0, 0xA1, 0xA2 order, which is the order loadParameters
		// requires.
		if (FWriteDefaults || (FHashAlgorithm != 28929))
		{
			// Builds 0xA0, wrapping a sequence of the hash OID and an empty tag 5 element.
			TElASN1ConstrainedTag hash = (TElASN1ConstrainedTag)oaep.getField(oaep.addField(true));
			hash.setTagId((byte) 0xA0);
			hash = (TElASN1ConstrainedTag)hash.getField(hash.addField(true));
			hash.setTagId((byte) 48);
			TElASN1SimpleTag algorithm = (TElASN1SimpleTag)hash.getField(hash.addField(false));
			algorithm.setTagId((byte) 6);
			algorithm.setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
			algorithm = (TElASN1SimpleTag)hash.getField(hash.addField(false));
			algorithm.setTagId((byte) 5);
		}

		if (FWriteDefaults || (FMGFHashAlgorithm != 28929))
		{
			// Builds 0xA1, wrapping the MGF1 OID and a nested sequence that holds the MGF hash OID
			// and a tag 5 element.
			TElASN1ConstrainedTag mgf = (TElASN1ConstrainedTag)oaep.getField(oaep.addField(true));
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

		// The label is written only when it is non-empty, even with FWriteDefaults set. For
		// example, with FWriteDefaults off, hash 28929, a changed MGF hash and label "abc", the
		// output is a sequence holding 0xA1 then 0xA2.
		if (!SBStrUtils.stringIsEmpty(getStrLabel()))
		{
			TElASN1ConstrainedTag pSpecAlgId = (TElASN1ConstrainedTag)oaep.getField(oaep.addField(true));
			pSpecAlgId.setTagId((byte) 0xA2);
			pSpecAlgId = (TElASN1ConstrainedTag)pSpecAlgId.getField(pSpecAlgId.addField(true));
			pSpecAlgId.setTagId((byte) 48);
			TElASN1SimpleTag algorithm = (TElASN1SimpleTag)pSpecAlgId.getField(pSpecAlgId.addField(false));
			algorithm.setTagId((byte) 6);
			algorithm.setContent(TByteArrayConst.assign(SBConstants.SB_OID_OAEP_SRC_SPECIFIED));
			TElASN1SimpleTag label = (TElASN1SimpleTag)pSpecAlgId.getField(pSpecAlgId.addField(false));
			label.setTagId((byte) 4);
			label.setContent(SBUtils.bytesOfString(getStrLabel()));
		}
	}

	@Override
	boolean checkAlgorithmOID(byte[] oid)
	{
		// Returns true only for the OAEP OID.
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAOAEP);
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public String getStrLabel()
	{
		return FStrLabel;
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
	 * Nothing is converted here; the label becomes bytes only when saveParameters runs.
	 */
	public void setStrLabel(String value)
	{
		FStrLabel = value;
	}

	/**
	 * Any value can be stored, but saveParameters throws unless it is 513.
	 */
	public void setMGF(int value)
	{
		FMGF = value;
	}

	public void setMGFHashAlgorithm(int value)
	{
		FMGFHashAlgorithm = value;
	}

	public boolean getWriteDefaults()
	{
		return FWriteDefaults;
	}

	public void setWriteDefaults(boolean value)
	{
		FWriteDefaults = value;
	}

}
