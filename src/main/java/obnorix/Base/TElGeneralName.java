/*
 * Holds one general name of a certificate as whichever kind FNameType selects, and converts it to
 * and from ASN.1 tags. loadFromTag picks the kind from the incoming tag id, fills the matching
 * field and sets FNameType; saveToTag switches on FNameType and writes that field back under the
 * same tag id. Permanent identifiers travel inside an other name: loading retypes an other name
 * carrying the permanent-identifier OID through tryKnownOtherNames, and saving first folds it back
 * through saveKnownOtherNames, which also changes FNameType. The four owned sub-objects are
 * created with each instance and released in Destroy.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElGeneralName extends TSBBaseObject 
{
	protected String FDNSName;
	/**
	 * Owned sub-objects created with the instance and freed in Destroy; assign copies into them
	 * rather than replacing them, so references handed out by the getters stay attached to this
	 * name.
	 */
	protected TElRelativeDistinguishedName FDirectoryName = new TElRelativeDistinguishedName();
	protected TElEDIPartyName FEdiPartyName = new TElEDIPartyName();
	protected String FIpAddress;
	/**
	 * Raw address octets; when non-empty, saveToTag writes these instead of converting FIpAddress.
	 * loadFromTag fills both forms from the same tag content.
	 */
	protected byte[] FIpAddressBytes = new byte[0];
	/**
	 * Selects which of the other fields is meaningful; equals, saveToTag and saveKnownOtherNames
	 * all switch on it, and loadFromTag resets it to gnUnknown before parsing.
	 */
	protected obnorix.Base.TSBGeneralName FNameType;
	protected TElOtherName FOtherName = new TElOtherName();
	protected TElPermanentIdentifier FPermanentIdentifier = new TElPermanentIdentifier();
	protected String FRFC822Name;
	/**
	 * loadFromTag stores the tag content as returned, while setRegisteredID and assign go through
	 * cloneArray.
	 */
	protected byte[] FRegisteredID;
	protected String FUniformResourceIdentifier;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		// Each field is passed in a one-slot array so freeAndNil can clear the reference, and the
		// field is then reassigned from that slot; super.Destroy runs only after all four are
		// released.
		Object[] os = {FDirectoryName};
		SBUtils.freeAndNil(os);
		FDirectoryName = (TElRelativeDistinguishedName)os[0];
		Object[] os1 = {FEdiPartyName};
		SBUtils.freeAndNil(os1);
		FEdiPartyName = (TElEDIPartyName)os1[0];
		Object[] os2 = {FOtherName};
		SBUtils.freeAndNil(os2);
		FOtherName = (TElOtherName)os2[0];
		Object[] os3 = {FPermanentIdentifier};
		SBUtils.freeAndNil(os3);
		FPermanentIdentifier = (TElPermanentIdentifier)os3[0];
		super.Destroy();
	}
	/**
	 * Takes a TElGeneralName parameter, so it overloads rather than overrides Object.equals. The
	 * argument must not be null because its getters are called directly. Returns true only when
	 * emptiness and name type match and the fields of that type compare equal.
	 */
	protected final boolean equals(TElGeneralName name)
	{
		boolean result;
		result = false;
		if ((name.getIsEmpty() != getIsEmpty()) || (name.getNameType() != getNameType()))
		{
			return result;
		}
		// Directory names and registered IDs return their comparison result at once; the other
		// kinds fall through to true. gnUnknown and any unlisted kind hit default and give false.
		// fpc_unicodestr_compare_equal returns zero for equal strings.
		switch (getNameType())
		{
			case gnRFC822Name:
				if (system.fpc_unicodestr_compare_equal(getRFC822Name(), name.getRFC822Name()) != 0)
				{
					return result;
				}
				break;
			case gnDNSName:
				if (system.fpc_unicodestr_compare_equal(getDNSName(), name.getDNSName()) != 0)
				{
					return result;
				}
				break;
			case gnDirectoryName:
				return SBRDN.compareRDN(getDirectoryName(), name.getDirectoryName());		
			case gnEdiPartyName:
				if ((system.fpc_unicodestr_compare_equal(getEdiPartyName().getNameAssigner(), name.getEdiPartyName().getNameAssigner()) != 0) || (system.fpc_unicodestr_compare_equal(getEdiPartyName().getPartyName(), name.getEdiPartyName().getPartyName()) != 0))
				{
					return result;
				}
				break;
			case gnUniformResourceIdentifier:
				if (system.fpc_unicodestr_compare_equal(getUniformResourceIdentifier(), name.getUniformResourceIdentifier()) != 0)
				{
					return result;
				}
				break;
			// Only the text form is compared here; FIpAddressBytes is not consulted.
			case gnIPAddress:
				if (system.fpc_unicodestr_compare_equal(getIpAddress(), name.getIpAddress()) != 0)
				{
					return result;
				}
				break;
			case gnRegisteredID:
				return SBBufferUtils.compareContent(getRegisteredID(), name.getRegisteredID());		
			case gnOtherName:
				if (!SBBufferUtils.compareContent(getOtherName().getOID(), name.getOtherName().getOID()) || !SBBufferUtils.compareContent(getOtherName().getValue(), name.getOtherName().getValue()))
				{
					return result;
				}
				break;
			case gnPermanentIdentifier:
				if (!SBBufferUtils.compareContent(name.getPermanentIdentifier().getAssigner(), getPermanentIdentifier().getAssigner()) || !SBBufferUtils.compareContent(name.getPermanentIdentifier().getPermanentIdentifier(), getPermanentIdentifier().getPermanentIdentifier()))
				{
					return result;
				}
				break;
			default:
				return result;
		}
		result = true;
		return result;
	}

	/**
	 * Fills only the field matching the tag id; fields of other kinds keep their earlier values.
	 * Returns false with the type gnUnknown for an unrecognised tag or a malformed other name. Tag
	 * 163 returns true with the type still gnUnknown, because that branch is empty.
	 */
	public final boolean loadFromTag(TElASN1CustomTag tag)
	{
		boolean result;
		byte[] temp = new byte[0];
		result = false;
		FNameType = TSBGeneralName.gnUnknown;
		// Other name: the constructed 160 tag must hold exactly two fields, a simple 6 field that
		// becomes the OID and a constructed 160 field whose encoding becomes the value.
		if (tag.checkType((byte)160, true))
		{
			{
				// other name
				if (((TElASN1ConstrainedTag)tag).getCount() != 2)
				{
					return result;
				}

				if (!(((TElASN1ConstrainedTag)tag).getField(0)).checkType((byte)6, false) || !(((TElASN1ConstrainedTag)tag).getField(1)).checkType((byte)160, true))
				{
					return result;
				}

				FOtherName.setOID(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)tag).getField(0))).getContent());
				// The header flag of the value field is saved and cleared so that only its content
				// is serialised, then restored afterwards so the caller's tag is left as it was.
				boolean headerwritten = (((TElASN1ConstrainedTag)tag).getField(1)).getWriteHeader();
				(((TElASN1ConstrainedTag)tag).getField(1)).setWriteHeader(false);
				byte[][] identity = new byte[1][];
				system.fpc_initialize_array_dynarr(identity, 0);
				identity[0] = temp;
				int[] size = new int[1];
				size[0] = 0;
				int[] size1 = new int[1];
				size1[0] = 0;
				(((TElASN1ConstrainedTag)tag).getField(1)).saveToBuffer(identity, size);
				temp = identity[0];
				size1[0] = size[0];
				// The first saveToBuffer call ran against the empty temp and left the needed
				// length in size[0]. temp is resized to that length before the second call fills
				// it, and the result is trimmed to the size the second call reports.
				temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[size[0]], false, true);
				size[0] = size1[0];
				identity[0] = temp;
				(((TElASN1ConstrainedTag)tag).getField(1)).saveToBuffer(identity, size);
				temp = (byte[])system.fpc_setlength_dynarr_generic(identity[0], new byte[size[0]], false, true);
				(((TElASN1ConstrainedTag)tag).getField(1)).setWriteHeader(headerwritten);
				FOtherName.setValue(temp);
				FNameType = TSBGeneralName.gnOtherName;
				byte[][] identity2 = new byte[1][];
				system.fpc_initialize_array_dynarr(identity2, 0);
				identity2[0] = temp;
				SBUtils.releaseArray(identity2);
				temp = identity2[0];
				// May change the type to gnPermanentIdentifier when the OID matches; FOtherName
				// keeps its OID and value either way.
				tryKnownOtherNames();
			}
		}
		else
		{
			if (tag.checkType((byte)129, false))
			{
				// stringOfBytes turns the raw content into a string, and saveToTag writes it back
				// through strToUTF8.
				FRFC822Name = SBUtils.stringOfBytes(((TElASN1SimpleTag)tag).getContent());
				FNameType = TSBGeneralName.gnRFC822Name;
			}
			else
			{
				if (tag.checkType((byte)130, false))
				{
					FDNSName = SBUtils.stringOfBytes(((TElASN1SimpleTag)tag).getContent());
					FNameType = TSBGeneralName.gnDNSName;
				}
				else
				{
					if (tag.checkType((byte)163, true))
					{
						// x400Address: accepted but not parsed
					}
					else
					{
					if (tag.checkType((byte)165, true))
					{
						// An optional leading 128 field is the name assigner, and offset moves
						// past it so the 129 party name is looked for next. For example, fields
						// [128, 129] give offset 1, while a lone [129] gives offset 0 and an empty
						// assigner.
						int offset = 0;
						TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag;
						if ((atag.getCount() > 0) && (atag.getField(0).checkType((byte)128, false)))
						{
							FEdiPartyName.setNameAssigner(SBUtils.stringOfBytes(((TElASN1SimpleTag)atag.getField(0)).getContent()));
							offset = 1;
						}
						else
						{
							FEdiPartyName.setNameAssigner("");
						}

						// If the party name field is missing or of another type, the previous
						// party name stays in place.
						if ((atag.getCount() > offset) && (atag.getField(offset).checkType((byte)129, false)))
						{
							FEdiPartyName.setPartyName(SBUtils.stringOfBytes(((TElASN1SimpleTag)atag.getField(offset)).getContent()));
						}

						FNameType = TSBGeneralName.gnEdiPartyName;
					}
					else
					{
						if (tag.checkType((byte)164, true))
						{
							TElASN1ConstrainedTag atag = (TElASN1ConstrainedTag)tag;
							// Only a single constructed 48 field is loaded. Any other shape still
							// sets gnDirectoryName and leaves FDirectoryName as it was.
							if ((atag.getCount() == 1) && (atag.getField(0).checkType((byte)48, true)))
							{
								FDirectoryName.loadFromTag((TElASN1ConstrainedTag)atag.getField(0), true);
							}

							FNameType = TSBGeneralName.gnDirectoryName;
						}
						else
						{
							if (tag.checkType((byte)134, false))
							{
								FUniformResourceIdentifier = SBUtils.stringOfBytes(((TElASN1SimpleTag)tag).getContent());
								FNameType = TSBGeneralName.gnUniformResourceIdentifier;
							}
							else
							{
								if (tag.checkType((byte)135, false))
								{
									// The text form is what equals compares; the octets, passed
									// through cloneArray, are what saveToTag prefers.
									FIpAddress = SBX509Ext.octetsToIPAddress(((TElASN1SimpleTag)tag).getContent());
									FIpAddressBytes = SBBufferUtils.cloneArray(((TElASN1SimpleTag)tag).getContent());
									FNameType = TSBGeneralName.gnIPAddress;
								}
								else
								{
									if (tag.checkType((byte)136, false))
									{
										FRegisteredID = ((TElASN1SimpleTag)tag).getContent();
										FNameType = TSBGeneralName.gnRegisteredID;
									}
									else
									{
										return result;									
									}
								}							
							}						
						}				
					}				
					}
				}
			}
		}

		result = true;
		return result;
	}

	/**
	 * Sets the id and content of the given simple tag. Constructed kinds are first built in a
	 * temporary constructed tag, serialised with the same two-pass sizing used in loadFromTag, and
	 * stored as content. Returns false for gnUnknown or any unlisted kind, leaving the tag
	 * untouched.
	 */
	public final boolean saveToTag(TElASN1SimpleTag tag)
	{
		boolean result;
		byte[] temp;
		temp = new byte[0];
		
		// This must come before the switch: it turns gnPermanentIdentifier into gnOtherName so the
		// other-name case encodes it. No case handles gnPermanentIdentifier, so without this call
		// it would reach default and return false. The type change persists after the call.
		saveKnownOtherNames();
		result = true;
		
		byte[][] identity;
		identity = new byte[1][];
		system.fpc_initialize_array_dynarr(identity, 0);
		identity[0] = temp;
		int[] size = new int[1];
		size[0] = 0;
		int[] size1 = new int[1];
		size1[0] = 0;		
		
		switch (FNameType)
		{
			case gnRFC822Name:
				tag.setContent(SBStrUtils.strToUTF8(FRFC822Name));
				tag.setTagId((byte)129);
				break;
			case gnDNSName:
				tag.setContent(SBStrUtils.strToUTF8(FDNSName));
				tag.setTagId((byte)130);
				break;
			case gnDirectoryName:
			{
				TElASN1ConstrainedTag dname = TElASN1ConstrainedTag.createInstance();
				try
				{
					FDirectoryName.saveToTag(dname);
					// The directory name keeps its own header, so the 164 content holds the
					// complete encoded element. The EDI and other-name cases clear the header and
					// store only their inner fields.
					dname.setWriteHeader(true);
					identity[0] = temp;
					size1[0] = 0;
					dname.saveToBuffer(identity, size);
					temp = identity[0];
					size1[0] = size[0];
					temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[size[0]], false, true);
					size[0] = size1[0];					
					identity[0] = temp;					
					dname.saveToBuffer(identity, size);
					temp = (byte[])system.fpc_setlength_dynarr_generic(identity[0], new byte[size[0]], false, true);
					tag.setTagId((byte)164);
					tag.setContent(SBBufferUtils.cloneArray(temp));
				}
				finally
				{
					Object[] os = {dname};
					SBUtils.freeAndNil(os);
				}
			}
			break;
			case gnEdiPartyName:
			{				
				TElASN1ConstrainedTag dname = TElASN1ConstrainedTag.createInstance();
				try
				{
					TElASN1SimpleTag simpletag;
					// The 128 assigner field is written only when non-empty, which mirrors
					// loadFromTag reading a missing 128 field as an empty assigner. The 129 party
					// name field is always written.
					if ((FEdiPartyName.getNameAssigner() != null ? FEdiPartyName.getNameAssigner().length() : 0) > 0)
					{
						simpletag = (TElASN1SimpleTag)(dname.getField(dname.addField(false)));
						simpletag.setTagId((byte)128);
						simpletag.setContent(SBStrUtils.strToUTF8(FEdiPartyName.getNameAssigner()));
					}

					simpletag = (TElASN1SimpleTag)(dname.getField(dname.addField(false)));
					simpletag.setTagId((byte)129);
					simpletag.setContent(SBStrUtils.strToUTF8(FEdiPartyName.getPartyName()));
					dname.setWriteHeader(false);
					identity[0] = temp;
					size1[0] = 0;
					dname.saveToBuffer(identity, size);
					temp = identity[0];
					size1[0] = size[0];
					temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[size[0]], false, true);
					size[0] = size1[0];					
					identity[0] = temp;					
					dname.saveToBuffer(identity, size);
					temp = (byte[])system.fpc_setlength_dynarr_generic(identity[0], new byte[size[0]], false, true);
					tag.setTagId((byte)165);
					tag.setContent(SBBufferUtils.cloneArray(temp));
				}
				finally
				{
					Object[] os = {dname};
					SBUtils.freeAndNil(os);
				}				
			}
			break;
			case gnUniformResourceIdentifier:
			{
				tag.setContent(SBStrUtils.strToUTF8(FUniformResourceIdentifier));
				tag.setTagId((byte)134);
			}
			break;
			case gnIPAddress:
			{
				// Octets from loading or from setIpAddressBytes take precedence; ipAddressToOctets
				// converts the text only when they are null or empty.
				if ((FIpAddressBytes != null ? FIpAddressBytes.length : 0) <= 0)
				{
					tag.setContent(SBX509Ext.ipAddressToOctets(FIpAddress));
				}
				else
				{
					tag.setContent(SBBufferUtils.cloneArray(FIpAddressBytes));
				}

				tag.setTagId((byte)135);		
			}
			break;
			case gnRegisteredID:
			{
				// The stored array is set directly, without cloneArray.
				tag.setContent(FRegisteredID);
				tag.setTagId((byte)136);
			}
			break;
			case gnOtherName:
			{
				TElASN1ConstrainedTag dname = TElASN1ConstrainedTag.createInstance();
				try
				{
					TElASN1SimpleTag simpletag;
					// Writes the OID under 6 and the value under 160, the two-field shape
					// loadFromTag requires when reading it back.
					simpletag = (TElASN1SimpleTag)(dname.getField(dname.addField(false)));
					simpletag.setTagId((byte)6);
					simpletag.setContent(FOtherName.FOID);
					simpletag = (TElASN1SimpleTag)(dname.getField(dname.addField(false)));
					simpletag.setTagId((byte)160);
					simpletag.setContent(FOtherName.FValue);
					dname.setWriteHeader(false);
					identity[0] = temp;
					size1[0] = 0;
					dname.saveToBuffer(identity, size);
					temp = identity[0];
					size1[0] = size[0];
					temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[size[0]], false, true);
					size[0] = size1[0];					
					identity[0] = temp;
					dname.saveToBuffer(identity, size);
					temp = (byte[])system.fpc_setlength_dynarr_generic(identity[0], new byte[size[0]], false, true);
					tag.setTagId((byte)160);
					tag.setContent(SBBufferUtils.cloneArray(temp));
				}
				finally
				{
					Object[] os = {dname};
					SBUtils.freeAndNil(os);
				}	
			}
			break;
			default:
				result = false;
			break;
		}

		// temp is handed to releaseArray through a fresh slot after every case, including default,
		// where it is still the empty array.
		identity = new byte[1][];
		system.fpc_initialize_array_dynarr(identity, 0);
		identity[0] = temp;		
		SBUtils.releaseArray(identity);
		temp = identity[0];
		return result;
	}

	/**
	 * True only when the RFC822, DNS, URI and EDI strings, the directory name count, both IP forms
	 * and the registered ID are all empty or null. Other-name and permanent-identifier data and
	 * FNameType are not checked, so a name holding only other-name data reports true.
	 */
	public final boolean getIsEmpty()
	{
		boolean result;
		int b;
		result = false;
		b = 0;
		if ((FRFC822Name != null ? FRFC822Name.length() : 0) > b)
		{
			return result;
		}

		if ((FDNSName != null ? FDNSName.length() : 0) > b)
		{
			return result;
		}

		if (FDirectoryName.getCount() > b)
		{
			return result;
		}

		if ((FEdiPartyName.FNameAssigner != null ? FEdiPartyName.FNameAssigner.length() : 0) > b)
		{
			return result;
		}

		if ((FEdiPartyName.FPartyName != null ? FEdiPartyName.FPartyName.length() : 0) > b)
		{
			return result;
		}

		if ((FUniformResourceIdentifier != null ? FUniformResourceIdentifier.length() : 0) > b)
		{
			return result;
		}

		if ((FIpAddress != null ? FIpAddress.length() : 0) > b)
		{
			return result;
		}

		if ((FIpAddressBytes != null ? FIpAddressBytes.length : 0) > b)
		{
			return result;
		}

		if ((FRegisteredID != null ? FRegisteredID.length : 0) > b)
		{
			return result;
		}

		result = true;
		return result;
	}

	/**
	 * Stores the result of cloneArray, whereas setIpAddressBytes stores its argument as is.
	 */
	public final void setRegisteredID(byte[] value)
	{
		FRegisteredID = SBBufferUtils.cloneArray(value);
	}

	public final void assign(TElGeneralName From)
	{
		// The parameter type already guarantees the class, so this test fails only for null, which
		// raises EElCertificateError.
		if (!(From instanceof TElGeneralName))
		{
			throw new EElCertificateError("Invalid type cast");
		}

		// Strings and the EDI fields are assigned directly, and byte arrays go through cloneArray.
		// The directory name is copied through its own assign into the existing object.
		FRFC822Name = From.FRFC822Name;
		FDNSName = From.FDNSName;
		FDirectoryName.assign(From.FDirectoryName);
		FEdiPartyName.FNameAssigner = From.FEdiPartyName.FNameAssigner;
		FEdiPartyName.FPartyName = From.FEdiPartyName.FPartyName;
		FUniformResourceIdentifier = From.FUniformResourceIdentifier;
		FIpAddress = From.FIpAddress;
		FIpAddressBytes = SBBufferUtils.cloneArray(From.FIpAddressBytes);
		FRegisteredID = SBBufferUtils.cloneArray(From.FRegisteredID);
		FOtherName.FOID = SBBufferUtils.cloneArray(From.FOtherName.FOID);
		FOtherName.FValue = SBBufferUtils.cloneArray(From.FOtherName.FValue);
		FPermanentIdentifier.FPermanentIdentifier = SBBufferUtils.cloneArray(From.FPermanentIdentifier.FPermanentIdentifier);
		FPermanentIdentifier.FAssigner = SBBufferUtils.cloneArray(From.FPermanentIdentifier.FAssigner);
		FNameType = From.FNameType;
	}

	public final void assignTo(TElGeneralName Dest)
	{
		if (!(Dest instanceof TElGeneralName))
		{
			throw new EElCertificateError("Invalid type cast");
		}

		// Delegates to Dest.assign(this); a null Dest raises the same error as assign.
		Dest.assign(this);
	}

	/**
	 * Only the permanent-identifier OID is recognised. On a match the whole other-name value is
	 * parsed and the type becomes gnPermanentIdentifier; otherwise the name stays gnOtherName.
	 */
	protected final void tryKnownOtherNames()
	{
		if (SBBufferUtils.compareContent(FOtherName.FOID, SBConstants.SB_CERT_OID_PERMANENT_IDENTIFIER))
		{
			parsePermanentIdentifier(FOtherName.FValue, 0, FOtherName.FValue != null ? FOtherName.FValue.length : 0);
			FNameType = TSBGeneralName.gnPermanentIdentifier;
		}

	}

	/**
	 * Reverse of tryKnownOtherNames. For gnPermanentIdentifier it encodes the identifier into a
	 * fresh OID and value, stores them in FOtherName and switches the type to gnOtherName. Any
	 * other type is left alone.
	 */
	protected final void saveKnownOtherNames()
	{
		byte[] oid;
		byte[] value;
		oid = new byte[0];
		value = new byte[0];
		switch(getNameType())
		{
			case gnPermanentIdentifier:
				byte[][] identity = new byte[1][];
				system.fpc_initialize_array_dynarr(identity, 0);
				identity[0] = oid;
				byte[][] identity2 = new byte[1][];
				system.fpc_initialize_array_dynarr(identity2, 0);
				identity2[0] = value;
				savePermanentIdentifier(identity, identity2);
				oid = identity[0];
				value = identity2[0];
				FOtherName.setOID(oid);
				FOtherName.setValue(value);
				setNameType(TSBGeneralName.gnOtherName);				
			break;			
		}
	}

	/**
	 * Expects one 48 element whose fields are an optional 12 identifier followed by an optional 6
	 * assigner. For example, fields [6] set only the assigner, because startIndex stays 0. A load
	 * failure or any other shape leaves FPermanentIdentifier unchanged, and content arrays are
	 * stored as returned.
	 */
	protected final void parsePermanentIdentifier(byte[] buffer, int offset, int size)
	{
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{

			if (tag.loadFromBuffer(buffer, offset, size))
			{
				if ((tag.getCount() == 1) && (tag.getField(0).checkType((byte)48, true)))
				{
					TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag)tag.getField(0);

					if (seq.getCount() > 0)
					{
						int startIndex = 0;
						if (seq.getField(startIndex).checkType((byte)12, false))
						{
							FPermanentIdentifier.FPermanentIdentifier = ((TElASN1SimpleTag)seq.getField(startIndex)).getContent();
							startIndex = startIndex + 1;
						}

						if (seq.getCount() > startIndex)
						{
							if (seq.getField(startIndex).checkType((byte)6, false))
							{
								FPermanentIdentifier.FAssigner = ((TElASN1SimpleTag)seq.getField(startIndex)).getContent();
							}

						}

					}

				}

			}

		}
		finally
		{
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
		}

	}

	/**
	 * Builds a 48 tag holding the identifier under 12 and the assigner under 6, each only when
	 * non-empty, in the order parsePermanentIdentifier reads them. Both results go out through
	 * one-slot arrays: the OID constant via cloneArray, and the encoded bytes via two-pass
	 * saveToBuffer sizing.
	 */
	protected final void savePermanentIdentifier(byte[][] oid, byte[][] value)
	{
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{			
			TElASN1SimpleTag stag;
			tag.setTagId((byte)48);
			if ((FPermanentIdentifier.FPermanentIdentifier != null ? FPermanentIdentifier.FPermanentIdentifier.length : 0) > 0)
			{
				stag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
				stag.setTagId((byte)12);
				stag.setContent(FPermanentIdentifier.FPermanentIdentifier);
			}

			if ((FPermanentIdentifier.FAssigner != null ? FPermanentIdentifier.FAssigner.length : 0) > 0)
			{
				stag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
				stag.setTagId((byte)6);
				stag.setContent(FPermanentIdentifier.FAssigner);
			}

			oid[0] = SBBufferUtils.cloneArray(SBConstants.SB_CERT_OID_PERMANENT_IDENTIFIER);
			byte[][] identity = new byte[1][];
			system.fpc_initialize_array_dynarr(identity, 0);
			identity[0] = value[0];
			int[] size = new int[1];
			size[0] = 0;
			int[] size1 = new int[1];
			size1[0] = 0;
			tag.saveToBuffer(identity, size);
			value[0] = identity[0];
			size1[0] = size[0];
			value[0] = (byte[])system.fpc_setlength_dynarr_generic(value[0], new byte[size[0]], false, true);
			size[0] = size1[0];					
			identity[0] = value[0];
			tag.saveToBuffer(identity, size);
			value[0] = (byte[])system.fpc_setlength_dynarr_generic(identity[0], new byte[size[0]], false, true);
		}
		finally
		{
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getDNSName() 
	{
		return FDNSName;
	}

	public TElRelativeDistinguishedName getDirectoryName() 
	{
		return FDirectoryName;
	}

	public TElEDIPartyName getEdiPartyName() 
	{
		return FEdiPartyName;
	}

	public String getIpAddress() 
	{
		return FIpAddress;
	}

	public byte[] getIpAddressBytes() 
	{
		// Returns the stored array itself.
		return FIpAddressBytes;
	}

	public obnorix.Base.TSBGeneralName getNameType() 
	{
		return FNameType;
	}

	public TElOtherName getOtherName() 
	{
		return FOtherName;
	}

	public TElPermanentIdentifier getPermanentIdentifier() 
	{
		return FPermanentIdentifier;
	}

	public String getRFC822Name() 
	{
		return FRFC822Name;
	}

	public byte[] getRegisteredID() 
	{
		return FRegisteredID;
	}

	public String getUniformResourceIdentifier() 
	{
		return FUniformResourceIdentifier;
	}

	public void setDNSName(String DNSName) 
	{
		FDNSName = DNSName;
	}

	public void setIpAddress(String IpAddress) 
	{
		// Changing only the text leaves FIpAddressBytes in place, and saveToTag keeps writing
		// those bytes while they are non-empty.
		FIpAddress = IpAddress;
	}

	public void setIpAddressBytes(byte[] IpAddressBytes) 
	{
		// Stores the reference given; a non-empty value makes saveToTag ignore FIpAddress.
		FIpAddressBytes = IpAddressBytes;
	}

	/**
	 * Changes the kind without touching any field contents; equals and saveToTag then read the
	 * fields of the new kind.
	 */
	public void setNameType(obnorix.Base.TSBGeneralName NameType) 
	{
		FNameType = NameType;
	}

	public void setRFC822Name(String RFC822Name) 
	{
		FRFC822Name = RFC822Name;
	}

	public void setUniformResourceIdentifier(String UniformResourceIdentifier) 
	{
		FUniformResourceIdentifier = UniformResourceIdentifier;
	}

}
