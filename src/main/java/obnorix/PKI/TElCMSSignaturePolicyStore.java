/*
 * Builds and parses the DER value of a CMS signature policy store property. The value is a
 * SEQUENCE whose first element names the document specification, as an OID or, when no OID is set,
 * as an IA5String URI. Its second element is either the policy document as an OCTET STRING or a
 * local URI as an IA5String. The setters mark the cached encoding stale, and getValue then
 * rebuilds it from the fields and stores the result in FValue. setValue resets every field, passes
 * the bytes to the base class and parses them again, while Destroy releases the strings and arrays
 * before the base class.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

/*
 * Encapsulates the CMS SignaturePolicyStore attribute: a document specification
 * (either an OID or a URI) and either the encoded policy document or a URI of it.
 */
public class TElCMSSignaturePolicyStore extends TElCMSProperty
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Selects the second element of the encoding: ordinal 0 writes FEncodedPolicyDocument, any
	 * other ordinal writes FPolicyLocalURI, and the unselected field is left out.
	 */
	protected TSBCMSSignaturePolicyStoreType FPolicyStoreType  = TSBCMSSignaturePolicyStoreType.pstDocument;
	protected String FDocSpecURI  = "";
	protected String FPolicyLocalURI  = "";
	/**
	 * A non-empty OID takes precedence over FDocSpecURI in getValue; the URI is written only while
	 * this array is null or empty.
	 */
	protected byte[]  FDocSpecOID  = SBUtils.emptyArray();
	protected byte[]  FEncodedPolicyDocument  = SBUtils.emptyArray();

	@Override
	protected byte[]  getObjectID()
	{
		return TByteArrayConst.assign(SBConstants.SB_OID_SIGNATURE_POLICY_STORE);
	}

	@Override
	protected byte[]  getValue()
	{
		final byte[] result;
		// With the flag clear, the last encoded or loaded bytes in FValue are returned; a setter
		// or clear must set the flag before field changes show up in the result.
		if (!(FRecalculateValue))
		{
			result = SBBufferUtils.cloneArray(FValue);
		}
		else
		{
			TElASN1ConstrainedTag tmpVal;
			TElASN1SimpleTag tmpRef;
			byte[]  buf;
			byte[][] bufRef;
			int[] buflenRef;
			tmpVal = TElASN1ConstrainedTag.createInstance();
			try
			{
				tmpVal.setTagId((byte) 48); // SEQUENCE

				tmpRef = (TElASN1SimpleTag)tmpVal.getField(tmpVal.addField(false));
				// Example: an empty OID and the URI "x" give IA5String "x" as the first element;
				// an empty OID with an empty URI still writes an empty IA5String rather than
				// omitting the element.
				if (((FDocSpecOID != null) ? FDocSpecOID.length : 0) <= 0)
				{
					tmpRef.setTagId((byte) 22); // IA5String
					tmpRef.setContent(SBStrUtils.strToUTF8(FDocSpecURI));
				}
				else
				{
					tmpRef.setTagId((byte) 6); // OBJECT IDENTIFIER
					tmpRef.setContent(FDocSpecOID);
				}

				tmpRef = (TElASN1SimpleTag)tmpVal.getField(tmpVal.addField(false));
				if (FPolicyStoreType.fpcOrdinal() != 0)
				{
					// String
					tmpRef.setTagId((byte) 22);
					tmpRef.setContent(SBStrUtils.strToUTF8(FPolicyLocalURI));
				}
				else
				{
					// Byte array
					tmpRef.setTagId((byte) 4); // OCTET STRING
					tmpRef.setContent(FEncodedPolicyDocument);
				}

				// first call obtains the required size, second one writes the data
				buf = new byte[0];
				bufRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bufRef, 0);
				bufRef[0] = buf;
				buflenRef = new int[] {0};
				tmpVal.saveToBuffer(bufRef, buflenRef);
				// The first saveToBuffer leaves only the required length in buflenRef; the array
				// is sized to that length before the second call fills it.
				buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[buflenRef[0]], false, true);
				bufRef[0] = buf;
				tmpVal.saveToBuffer(bufRef, buflenRef);
				// Resizing again to the length reported by the second call trims the result to the
				// bytes actually written.
				buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[buflenRef[0]], false, true);
				result = buf;
			}
			finally
			{
				// freeAndNil takes a one-element array as a by-reference slot, and the local is
				// written back from it; running in finally frees the tag even if encoding throws.
				Object[] refparam = {tmpVal};
				SBUtils.freeAndNil(refparam);
				tmpVal = (TElASN1ConstrainedTag) refparam[0];
			}
			// FRecalculateValue is not cleared here, so each later call encodes again from the
			// fields until setValue clears the flag.
			FValue = SBBufferUtils.cloneArray(result);
		}
		return result;
	}

	@Override
	protected void setValue(byte[]  Value)
	{
		boolean invalid;
		TElASN1ConstrainedTag tmpVal;
		TElASN1ConstrainedTag stSeq;
		// Fields are reset before parsing so that nothing from the previous state survives a value
		// that lacks an element.
		FPolicyStoreType = TSBCMSSignaturePolicyStoreType.pstDocument;
		FDocSpecURI = "";
		FPolicyLocalURI = "";
		FDocSpecOID = SBUtils.emptyArray();
		FEncodedPolicyDocument = SBUtils.emptyArray();

		// The base class receives the raw bytes before they are validated; if parsing then throws,
		// the fields stay at their reset values.
		super.setValue(Value);

		tmpVal = TElASN1ConstrainedTag.createInstance();
		try
		{
			// A buffer that does not load as ASN.1 raises no error; the fields simply remain
			// empty.
			if (tmpVal.loadFromBuffer(Value))
			{
				invalid = true;
				// The do-while(false) runs once; each break jumps to the invalid check with the
				// flag still true, so any failed check ends in the exception.
				do
				{
					if (tmpVal.getCount() != 1)
					{
						break;
					}

					if (!(tmpVal.getField(0).checkType((byte) 48, true)))
					{
						break;
					}

					stSeq = (TElASN1ConstrainedTag)tmpVal.getField(0);
					if (stSeq.getCount() != 2)
					{
						break;
					}

					// Both elements must be primitive, because their content is read directly as a
					// simple tag.
					if (stSeq.getField(0).getIsConstrained())
					{
						break;
					}

					if (stSeq.getField(1).getIsConstrained())
					{
						break;
					}

					// A first element that is neither an OID nor an IA5String is accepted but
					// leaves both specification fields empty.
					if (!(stSeq.getField(0).checkType((byte) 6, false)))
					{
						if (stSeq.getField(0).checkType((byte) 22, false))
						{
							FDocSpecURI = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)stSeq.getField(0)).getContent());
						}
					}
					else
					{
						FDocSpecOID = SBBufferUtils.cloneArray(((TElASN1SimpleTag)stSeq.getField(0)).getContent());
					}

					// Any primitive type other than OCTET STRING is taken as the URI form, and its
					// content is decoded as UTF-8.
					if (!(stSeq.getField(1).checkType((byte) 4, false)))
					{
						FPolicyStoreType = TSBCMSSignaturePolicyStoreType.pstURI;
						FPolicyLocalURI = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)stSeq.getField(1)).getContent());
					}
					else
					{
						FPolicyStoreType = TSBCMSSignaturePolicyStoreType.pstDocument;
						FEncodedPolicyDocument = SBBufferUtils.cloneArray(((TElASN1SimpleTag)stSeq.getField(1)).getContent());
					}

					invalid = false;
				}
				while (false);

				if (invalid)
				{
					throw new EElCMSError(9290, "Invalid Signature Policy Store");
				}
			}
		}
		finally
		{
			Object[] refparam = {tmpVal};
			SBUtils.freeAndNil(refparam);
			tmpVal = (TElASN1ConstrainedTag) refparam[0];
		}
		// Clearing the flag makes getValue return the stored bytes unchanged rather than a
		// re-encoding of the parsed fields.
		FRecalculateValue = false;
	}

	/**
	 * Each setter here marks the encoding stale so the next getValue rebuilds it from the fields.
	 */
	public final void setDocSpecOID(byte[]  value)
	{
		FDocSpecOID = SBBufferUtils.cloneArray(value);
		FRecalculateValue = true;
	}

	public final void setDocSpecURI(String  value)
	{
		FDocSpecURI = value;
		FRecalculateValue = true;
	}

	public final void setEncodedPolicyDocument(byte[]  value)
	{
		FEncodedPolicyDocument = SBBufferUtils.cloneArray(value);
		FRecalculateValue = true;
	}

	public final void setPolicyLocalURI(String  value)
	{
		FPolicyLocalURI = value;
		FRecalculateValue = true;
	}

	/** Clears all fields.
	 * 
	 */
	public final void clear()
	{
		// Like the setters, clear sets FRecalculateValue, so getValue re-encodes the emptied
		// fields.
		FRecalculateValue = true;
		// Example: after clear, getValue encodes SEQUENCE { IA5String "", OCTET STRING empty },
		// since the OID is empty and the type is pstDocument.
		FPolicyStoreType = TSBCMSSignaturePolicyStoreType.pstDocument;
		FDocSpecURI = "";
		FPolicyLocalURI = "";
		FDocSpecOID = SBUtils.emptyArray();
		FEncodedPolicyDocument = SBUtils.emptyArray();
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	}

	
	@Override
	public void Destroy()
	{
		// Each string and array goes through a one-element array so that releaseString and
		// releaseArray can replace the field, which is written back before the base class is
		// destroyed.
		String[] refparam0 = new String[1];
		system.fpc_initialize_array_unicodestring(refparam0, 0);
		refparam0[0] = FDocSpecURI;
		SBUtils.releaseString(refparam0);
		FDocSpecURI = refparam0[0];
		String[] refparam1 = new String[1];
		system.fpc_initialize_array_unicodestring(refparam1, 0);
		refparam1[0] = FPolicyLocalURI;
		SBUtils.releaseString(refparam1);
		FPolicyLocalURI = refparam1[0];
		byte[][] refparam2 = new byte[1][];
		system.fpc_initialize_array_dynarr(refparam2, 0);
		refparam2[0] = FDocSpecOID;
		SBUtils.releaseArray(refparam2);
		FDocSpecOID = refparam2[0];
		byte[][] refparam3 = new byte[1][];
		system.fpc_initialize_array_dynarr(refparam3, 0);
		refparam3[0] = FEncodedPolicyDocument;
		SBUtils.releaseArray(refparam3);
		FEncodedPolicyDocument = refparam3[0];
		super.Destroy();
	}

	
	/** 
	 * Get the document specification's identifier.
	 */
	public byte[]  getDocSpecOID(){
		return FDocSpecOID;
	}
	
	/** 
	 * Get the document specification's URI, used when no identifier is set.
	 */
	
	public String  getDocSpecURI(){
		return FDocSpecURI;
	}
	
	/** 
	 * Get the encoded signature policy document, used when the PolicyStoreType field is set to pstDocument.
	 */
	
	public byte[]  getEncodedPolicyDocument(){
		return FEncodedPolicyDocument;
	}
	
	/** 
	 * Get the signature policy URI, used when the PolicyStoreType field is not set to pstDocument.
	 */
	public String  getPolicyLocalURI(){
		return FPolicyLocalURI;
	}
	
	
	
	public TSBCMSSignaturePolicyStoreType getPolicyStoreType(){
		return FPolicyStoreType;
	}
	
	/**
	 * Changing the store type marks the encoding stale.
	 */
	public void setPolicyStoreType(TSBCMSSignaturePolicyStoreType Value){
		this.FPolicyStoreType = Value;
		FRecalculateValue = true;
	}
	
}
