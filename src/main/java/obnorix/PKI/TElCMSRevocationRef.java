/*
 * Holds one set of revocation references: CRL identifiers, OCSP response identifiers, and an
 * optional other-revocation type with its raw references. It converts the set to and from an ASN.1
 * SEQUENCE whose optional members sit under the explicit context tags [0], [1] and [2].
 * loadFromTag walks those fields in that order using a moving offset. saveToTag writes them back
 * under a write mode that can drop one list, and the import methods append identifiers built from
 * CRLs and OCSP responses. The two lists own their entries: the add methods create them, and the
 * remove and clear methods and Destroy free them.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;

public class TElCMSRevocationRef extends TObject 
{
	/**
	 * Entries are TElCMSCRLValidatedID objects created by addCRLID and freed by removeCRLID,
	 * clearCRLIDs or Destroy; indices are list positions and shift down after a removal.
	 */
	protected ArrayList FCRLIDs = new ArrayList();
	protected ArrayList FOCSPIDs = new ArrayList();
	/**
	 * Content bytes of the OBJECT IDENTIFIER in the [2] block, without tag and length; a null or
	 * empty value stops saveToTag from writing that block at all.
	 */
	protected byte[] FOtherRevType;
	/**
	 * Complete encoded element, including its own tag and length, that follows the type OID in the
	 * [2] block; saveToTag writes it with the header turned off, so it must already carry one.
	 */
	protected byte /* TByteArray */ [] FOtherRevRefs;

	@Override
	public void Destroy()
	{
		// Entries are freed before their lists are released, so none are left behind when the
		// containers go.
		clearOCSPIDs();
		clearCRLIDs();
		{
			Object[] TempObjects = new Object[1];
			TempObjects[0] = FOCSPIDs;
			SBUtils.freeAndNil(TempObjects);
			FOCSPIDs = (ArrayList) TempObjects[0];
		}
		{
			Object[] TempObjects = new Object[1];
			TempObjects[0] = FCRLIDs;
			SBUtils.freeAndNil(TempObjects);
			FCRLIDs = (ArrayList) TempObjects[0];
		}
		{
			byte[][] temp2 = new byte[1][];
			system.fpc_initialize_array_dynarr( temp2, 0);
			temp2[0] = FOtherRevType;
			byte[][] temp = new byte[1][];
			system.fpc_initialize_array_dynarr( temp, 0);
			temp[0] = FOtherRevRefs;
			SBUtils.releaseArrays(temp2, temp);
			FOtherRevType = temp2[0];
			FOtherRevRefs = temp[0];
		}
		super.Destroy();
	}

	/**
	 * Reads a SEQUENCE of at most three fields. A wrapper whose inner shape does not match is
	 * skipped without error. An entry that fails to load goes to the default exception handler,
	 * which either rethrows or has the half-built entry removed. Existing entries are not cleared
	 * first, so loading appends.
	 */
	protected final void loadFromTag(TElASN1ConstrainedTag tag)
	{
		TElASN1SimpleTag simpleTag;
		TElASN1ConstrainedTag constrainedTag;
		TElASN1ConstrainedTag constrainedTag2;
		TElASN1CustomTag customTag;
		int i;
		int n;
		int newFormatProtection;
		byte[][]/* TByteArray */ temp;
		int[] tempSize;

		if ((tag.getTagId() & 0xff) != ( byte )0x30 || tag.getCount() > 3)
		{
			throw new EElCMSError( 9218, "Invalid revocation references");
		}

		// Position of the next field to inspect. It becomes 1 once a [0] field has been consumed
		// and grows by one after [1], so the [1] and [2] checks look at the right field whether or
		// not earlier blocks exist. Example: fields [1],[2] are read at positions 0 and then 1.
		newFormatProtection = 0; 
		if (tag.getCount() > 0)
		{
			newFormatProtection = 1; 
			if (tag.getField(0).checkType(( byte )0xa0, true))
			{
				constrainedTag = ( TElASN1ConstrainedTag )tag.getField(0);
				// Expected shape is [0] { SEQUENCE { SEQUENCE { entries } } }, matching what
				// saveToTag writes; entries that are not SEQUENCEs are passed over.
				if (constrainedTag.getCount() == 1 && constrainedTag.getField(0).checkType(( byte )0x30, true))
				{
					constrainedTag2 = ( TElASN1ConstrainedTag )constrainedTag.getField(0);
					if (constrainedTag2.getCount() == 1 && constrainedTag2.getField(0).checkType(( byte )0x30, true))
					{
						constrainedTag2 = (( TElASN1ConstrainedTag )constrainedTag2.getField(0));
						for (i = 0; i <= (constrainedTag2.getCount() - 1); i++)
						{
							if (constrainedTag2.getField(i).checkType(( byte )0x30, true))
							{
								n = addCRLID();
								try
								{
									getCRLID(n).loadFromTag(( TElASN1ConstrainedTag )constrainedTag2.getField(i));
								}
								catch (Exception ee)
								{
									if (SBBaseClasses.defaultExceptionHandler(ee, ""))
										throw ee;
									else
										// skip garbage
										removeCRLID(n);
								}
							}
						}
					}
				}
			}
			else
			{
				// The first field is not [0], so it may be [1] or [2] and has to be read at
				// position 0.
				newFormatProtection = 0; 
			}
		}

		if ((tag.getCount() > ( 0 + newFormatProtection )))
		{
			if (tag.getField(0 + newFormatProtection).checkType(( byte )0xa1, true))
			{
				constrainedTag = ( TElASN1ConstrainedTag )tag.getField(0 + newFormatProtection);
				if (constrainedTag.getCount() == 1 && constrainedTag.getField(0).checkType(( byte )0x30, true))
				{
					constrainedTag2 = ( TElASN1ConstrainedTag )constrainedTag.getField(0);
					if (constrainedTag2.getCount() == 1 && constrainedTag2.getField(0).checkType(( byte )0x30, true))
					{
						constrainedTag2 = (( TElASN1ConstrainedTag )constrainedTag2.getField(0));
						for (i = 0; i <= (constrainedTag2.getCount() - 1); i++)
						{
							if (constrainedTag2.getField(i).checkType(( byte )0x30, true))
							{
								n = addOCSPID();
								try
								{
									getOCSPID(n).loadFromTag(( TElASN1ConstrainedTag )constrainedTag2.getField(i));
								}
								catch (Exception ee)
								{
									if (SBBaseClasses.defaultExceptionHandler(ee, ""))
										throw ee;
									else
										// skip garbage
										removeOCSPID(n);
								}
							}
						}
					}
				}
				// Advanced even when the [1] contents had the wrong shape, because the field
				// itself was still consumed.
				newFormatProtection++;
			}

			if ((tag.getCount() > ( 0 + newFormatProtection ))
					&& tag.getField(0 + newFormatProtection).checkType(( byte )0xa2, true))
			{
				constrainedTag = ( TElASN1ConstrainedTag )tag.getField(0 + newFormatProtection);
				if (constrainedTag.getCount() == 1 && constrainedTag.getField(0).checkType(( byte )0x30, true))
				{
					constrainedTag2 = ( TElASN1ConstrainedTag )constrainedTag.getField(0);
					// Requires exactly an OID followed by one more element; otherwise both
					// other-revocation fields keep their earlier values.
					if (constrainedTag2.getCount() == 2 && constrainedTag2.getField(0).checkType(( byte )6, false))
					{
						simpleTag = ( TElASN1SimpleTag )constrainedTag2.getField(0);
						FOtherRevType = simpleTag.getContent();

						// first pass determines the required size, second pass writes the data
						customTag = constrainedTag2.getField(1);
						temp = new byte[1][];
						system.fpc_initialize_array_dynarr(temp, 0);
						temp[0] = FOtherRevRefs;
						// tempSize carries the length reported by the first saveToBuffer into the
						// resize and then into the second call; the array is trimmed to the final
						// length afterwards.
						tempSize = new int[] {0};
						customTag.saveToBuffer(temp, tempSize);
						FOtherRevRefs = temp[0];
						FOtherRevRefs = (byte[])system.fpc_setlength_dynarr_generic(FOtherRevRefs, new byte[tempSize[0]], false, true);
						customTag = constrainedTag2.getField(1);
						temp = new byte[1][];
						system.fpc_initialize_array_dynarr(temp, 0);
						temp[0] = FOtherRevRefs;
						customTag.saveToBuffer(temp, tempSize);
						FOtherRevRefs = (byte[])system.fpc_setlength_dynarr_generic(temp[0], new byte[tempSize[0]], false, true);
					}
				}
			}
		}
	}

	/**
	 * Turns the given tag into the SEQUENCE and appends the [0], [1] and [2] blocks in the order
	 * loadFromTag expects. With addEmptyRecords set, the [0] and [1] wrappers are written even
	 * when their list is empty or suppressed by the write mode, leaving an empty inner SEQUENCE.
	 */
	protected final void saveToTag(TElASN1ConstrainedTag tag, boolean addEmptyRecords, TSBCMSRevocationRefsWriteMode writeMode)
	{
		int i;
		boolean crlids;
		boolean ocspids;
		TElASN1ConstrainedTag constrainedTag;
		TElASN1ConstrainedTag constrainedTag2;
		TElASN1SimpleTag simpleTag;

		tag.setTagId(( byte )0x30);

		// Ordinal 0 keeps both lists, 1 keeps CRL IDs and 2 keeps OCSP IDs, but a list is not
		// dropped when the other one is empty. Example: ordinal 2 with 3 CRL IDs and 2 OCSP IDs
		// writes only [1]; ordinal 2 with 3 CRL IDs and no OCSP IDs writes [0].
		crlids = (writeMode.fpcOrdinal() == 0 || writeMode.fpcOrdinal() == 1 || getOCSPIDCount() == 0);
		ocspids = (writeMode.fpcOrdinal() == 0 || writeMode.fpcOrdinal() == 2 || getCRLIDCount() == 0);
		if (crlids && getCRLIDCount() > 0 || addEmptyRecords)
		{
			constrainedTag = ( TElASN1ConstrainedTag )tag.getField(tag.addField(true));
			constrainedTag.setTagId(( byte )0xa0);
			constrainedTag = ( TElASN1ConstrainedTag )constrainedTag.getField(constrainedTag.addField(true));
			constrainedTag.setTagId(( byte )0x30);
			constrainedTag = ( TElASN1ConstrainedTag )constrainedTag.getField(constrainedTag.addField(true));
			constrainedTag.setTagId(( byte )0x30);

			if (crlids)
			{
				for (i = 0; i <= (getCRLIDCount() - 1); i++)
				{
					constrainedTag2 = ( TElASN1ConstrainedTag )constrainedTag.getField(constrainedTag.addField(true));
					getCRLID(i).saveToTag(constrainedTag2);
				}
			}
		}
		if (ocspids && getOCSPIDCount() > 0 || addEmptyRecords)
		{
			constrainedTag = ( TElASN1ConstrainedTag )(tag.getField(tag.addField(true)));
			constrainedTag.setTagId(( byte )0xa1);
			constrainedTag = ( TElASN1ConstrainedTag )(constrainedTag.getField(constrainedTag.addField(true)));
			constrainedTag.setTagId(( byte )0x30);
			constrainedTag = ( TElASN1ConstrainedTag )(constrainedTag.getField(constrainedTag.addField(true)));
			constrainedTag.setTagId(( byte )0x30);

			if (ocspids)
			{
				for (i = 0; i <= (getOCSPIDCount() - 1); i++)
				{
					constrainedTag2 = ( TElASN1ConstrainedTag )constrainedTag.getField(constrainedTag.addField(true));
					getOCSPID(i).saveToTag(constrainedTag2);
				}
			}
		}

		// The other-revocation block is written only in mode ordinal 0, and only when a type OID
		// is set.
		if (writeMode.fpcOrdinal() == 0 && (null == FOtherRevType ? 0 : (FOtherRevType).length) > 0)
		{
			constrainedTag = ( TElASN1ConstrainedTag )(tag.getField(tag.addField(true)));
			constrainedTag.setTagId(( byte )0xa2);
			constrainedTag = ( TElASN1ConstrainedTag )(constrainedTag.getField(constrainedTag.addField(true)));
			constrainedTag.setTagId(( byte )0x30);

			simpleTag = ( TElASN1SimpleTag )constrainedTag.getField(constrainedTag.addField(false));
			simpleTag.setTagId(( byte )6);
			simpleTag.setContent(FOtherRevType);

			simpleTag = ( TElASN1SimpleTag )constrainedTag.getField(constrainedTag.addField(false));
			// FOtherRevRefs already holds a full encoding, as captured by loadFromTag, so adding a
			// header here would wrap it twice.
			simpleTag.setWriteHeader(false);
			simpleTag.setContent(FOtherRevRefs);
		}
	}

	/**
	 * Returns the index of the new empty entry, which callers then fill through getCRLID.
	 */
	public final int addCRLID()
	{
		return FCRLIDs.add_2(new TElCMSCRLValidatedID());
	}

	public final int addOCSPID()
	{
		return FOCSPIDs.add_2(new TElCMSOCSPResponsesID());
	}

	/**
	 * Frees the entry before dropping it from the list; later entries move down one index.
	 */
	public final void removeCRLID(int index)
	{
		(( TElCMSCRLValidatedID )FCRLIDs.getItem(index)).Free();
		FCRLIDs.removeAt(index);
	}

	public final void removeOCSPID(int index)
	{
		(( TElCMSOCSPResponsesID )FOCSPIDs.getItem(index)).Free();
		FOCSPIDs.removeAt(index);
	}

	public final void clearCRLIDs()
	{
		int i;

		for (i = 0; i <= (getCRLIDCount() - 1); i++)
		{
			(( TElCMSCRLValidatedID )FCRLIDs.getItem(i)).Free();
		}

		FCRLIDs.clear();
	}

	public final void clearOCSPIDs()
	{
		int i;

		for (i = 0; i <= (getOCSPIDCount() - 1); i++)
		{
			(( TElCMSOCSPResponsesID )FOCSPIDs.getItem(i)).Free();
		}

		FOCSPIDs.clear();
	}

	public final TElCMSCRLValidatedID getCRLID(int index)
	{
		return ( TElCMSCRLValidatedID ) FCRLIDs.getItem(index);
	}

	public final TElCMSOCSPResponsesID getOCSPID(int index)
	{
		return ( TElCMSOCSPResponsesID ) FOCSPIDs.getItem(index);
	}

	public final int getCRLIDCount()
	{
		return FCRLIDs.getCount();
	}

	public final int getOCSPIDCount()
	{
		return FOCSPIDs.getCount();
	}

	/**
	 * Appends one CRL identifier per CRL and one OCSP identifier per response, in list order, each
	 * built with the fixed hash value 28929; existing entries are kept.
	 */
	public final void import_(ArrayList/* of TElAbstractCRL */ crls, ArrayList/* of TElOCSPResponse */ ocspResponses)
	{
		int i;
		int i0;
		int n;
		int n0;
		TElAbstractCRL crl;
		TElOCSPResponse response;

		for (i = 0; i <= (crls.getCount() - 1); i++)
		{
			crl = ( TElAbstractCRL )crls.getItem(i);
			n = addCRLID();
			getCRLID(n).import_(crl, 28929);
		}

		for (i0 = 0; i0 <= (ocspResponses.getCount() - 1); i0++)
		{
			response = ( TElOCSPResponse )ocspResponses.getItem(i0);
			n0 = addOCSPID();
			getOCSPID(n0).import_(response, 28929);
		}
	}

	/**
	 * Same as import_, but the CRLs are read by index from a memory storage.
	 */
	public final void import2(TElMemoryCRLStorage crls, ArrayList/* of TElOCSPResponse  */ ocspResponses)
	{
		int i;
		int i0;
		int n;
		int n0;
		TElAbstractCRL crl;
		TElOCSPResponse response;

		for (i = 0; i <= (crls.getCount() - 1); i++)
		{
			crl = crls.getCRL(i);
			n = addCRLID();
			getCRLID(n).import_(crl, 28929);
		}

		for (i0 = 0; i0 <= (ocspResponses.getCount() - 1); i0++)
		{
			response = ( TElOCSPResponse )(ocspResponses.getItem(i0));
			n0 = addOCSPID();
			getOCSPID(n0).import_(response, 28929);
		}
	}

	/**
	 * Same as import2, except that the caller chooses the hash mechanism passed to each
	 * identifier.
	 */
	public final void import3(TElMemoryCRLStorage crls, ArrayList/* of TElOCSPResponse */ ocspResponses, int hashMechanism)
	{
		int i;
		int i0;
		int n;
		int n0;
		TElAbstractCRL crl;
		TElOCSPResponse response;

		for (i = 0; i <= (crls.getCount() - 1); i++)
		{
			crl = crls.getCRL(i);
			n = addCRLID();
			getCRLID(n).import_(crl, hashMechanism);
		}

		for (i0 = 0; i0 <= (ocspResponses.getCount() - 1); i0++)
		{
			response = ( TElOCSPResponse )(ocspResponses.getItem(i0));
			n0 = addOCSPID();
			getOCSPID(n0).import_(response, hashMechanism);
		}
	}

	public final void setOtherRevType(byte[]/* TByteArray */  value)
	{
		FOtherRevType = SBBufferUtils.cloneArray(value);
	}

	public final void setOtherRevRefs(byte[]/* TByteArray */  value)
	{
		FOtherRevRefs = SBBufferUtils.cloneArray(value);
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	/**
	 * Returns the held array itself, so changing its contents changes what saveToTag writes.
	 */
	public byte[] getOtherRevRefs() {
		return FOtherRevRefs;
	}

	public byte[] getOtherRevType() {
		return FOtherRevType;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

}
