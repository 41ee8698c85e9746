/*
 * Holds a read-only certificate-issuer attribute: one distinguished name plus any number of
 * alternative names, all as raw byte arrays. The setter and the add method store clones of the
 * caller's bytes, and clear resets both to empty arrays. saveToNode writes the base fields, then
 * one value node with the distinguished name followed by each alternative name in index order.
 * loadFromNode reads that layout back. Both refuse an attribute whose distinguished name is empty.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPX509CertificateIssuerAttribute extends TElKMIPAttribute 
{
	protected byte[] FIssuerDistinguishedName;
	/**
	 * Zero-length rather than null after clear; grows by one slot per addIssuerAlternativeName
	 * call.
	 */
	protected byte[][] FIssuerAlternativeName;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPX509CertificateIssuerAttribute() 
	{
		clear();
		FName = "X.509 Certificate Issuer";
		FReadOnly = true;		
	}

	public TElKMIPX509CertificateIssuerAttribute(byte[] issuerDistinguishedName, byte[][]  issuerAlternativeName) 
	{
		this();
		byte[][] _in_arr_issuerAlternativeName;
		int _in_len_issuerAlternativeName;
		if (issuerAlternativeName != null)
		{
			_in_len_issuerAlternativeName = issuerAlternativeName.length;
		}
		else
		{
			_in_len_issuerAlternativeName = 0;
		}
		// A null alternative-name list becomes a zero-length copy, so the loop below adds nothing.
		_in_arr_issuerAlternativeName = new byte[_in_len_issuerAlternativeName][];
		system.fpc_initialize_array_dynarr(_in_arr_issuerAlternativeName,0);
		system.fpc_copy_shallow_array(issuerAlternativeName, _in_arr_issuerAlternativeName, -1, -1);

		setIssuerDistinguishedName(issuerDistinguishedName);

		for(int _i_issuerAlternativeName = 0; _i_issuerAlternativeName < _in_len_issuerAlternativeName; ++_i_issuerAlternativeName)
		{
			// addIssuerAlternativeName clones each entry, so later changes to the caller's arrays
			// do not reach this attribute.
			addIssuerAlternativeName(_in_arr_issuerAlternativeName[_i_issuerAlternativeName]);
		}
	}

	/*override*/ protected void clear()
	{
		super.clear();
		FIssuerDistinguishedName = SBUtils.emptyArray();
		clearIssuerAlternativeNames();
	}

	public /*override*/ boolean isSet()
	{
		boolean result;
		// Alternative names alone are not enough: with a zero-byte distinguished name and two
		// alternative names this still returns false.
		result = super.isSet() && ((FIssuerDistinguishedName != null  ? FIssuerDistinguishedName.length : 0) > 0);
		return result;
	}

	public /*override*/  void saveToNode(TElKMIPNode node, boolean save_children)
	{
		// Checked before anything is written, so an incomplete attribute leaves node untouched.
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(node, save_children);
		// all name entries go into a single attribute value node; 8 is the byte string item type
		int __newItem1 = node.addChildNode(
				new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
		node.getChildNode(__newItem1).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME), 8, FIssuerDistinguishedName));		
		for(int _i = 0, _to = getIssuerAlternativeNameCount()- 1; _i <= _to; ++_i)
		{
			node.getChildNode(__newItem1).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME), 8, getIssuerAlternativeName(_i)));			
		}		
	}

	public /*override*/  void loadFromNode(TElKMIPNode node)
	{
		int _tmp_node;
		int _tmp_subNode;
		TElKMIPNode _tmp_valueNode;
		if (!SBBufferUtils.compareContent(node.getTagName(), (SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
			throw new EElKMIPError("Wrong Tag Name");
		clear();
		_tmp_node = loadFromBaseNode(node);
		if (_tmp_node < 0)
			throw new EElKMIPError("Invalid Attribute");
		_tmp_valueNode = node.getChildNode(_tmp_node);
		// Child order decides the result: a repeated distinguished-name entry overwrites the
		// earlier one, alternative names are appended in the order met, and children with other
		// tags are ignored.
		for(int _i_subNode = 0, _to = _tmp_valueNode.getChildNodesCount()- 1; _i_subNode <= _to; ++_i_subNode)
		{
			_tmp_subNode = _i_subNode;
			if (SBBufferUtils.compareContent(_tmp_valueNode.getChildNode(_tmp_subNode).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME))
				FIssuerDistinguishedName = _tmp_valueNode.getChildNode(_tmp_subNode).getValueAsByteArray();
			if (SBBufferUtils.compareContent(_tmp_valueNode.getChildNode(_tmp_subNode).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME))
				addIssuerAlternativeName(_tmp_valueNode.getChildNode(_tmp_subNode).getValueAsByteArray());			
		}
		// Rejects a value node with no distinguished name or an empty one, after the fields have
		// already been refilled.
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
	}

	public /*override*/  void assign(TElKMIPAttribute source)
	{
		TElKMIPX509CertificateIssuerAttribute _tmp_source;
		// The type check comes before super.assign, so a wrong source leaves this attribute
		// unchanged.
		if (!(source instanceof TElKMIPX509CertificateIssuerAttribute))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		_tmp_source = (TElKMIPX509CertificateIssuerAttribute)source;
		setIssuerDistinguishedName(_tmp_source.getIssuerDistinguishedName());
		// Clearing first replaces the existing list rather than merging with it.
		clearIssuerAlternativeNames();
		for(int _i = 0, _to = _tmp_source.getIssuerAlternativeNameCount()- 1; _i <= _to; ++_i)
		{
			addIssuerAlternativeName(_tmp_source.getIssuerAlternativeName(_i));			
		}		
	}

	public final void setIssuerDistinguishedName(byte[] value)
	{
		FIssuerDistinguishedName = SBBufferUtils.cloneArray(value);
	}

	public final int addIssuerAlternativeName(byte[] value) 
	{
		int result;
		byte[][] _tmp_newLen = new byte[(FIssuerAlternativeName != null ? FIssuerAlternativeName.length : 0) + 1][];
		system.fpc_initialize_array_dynarr(_tmp_newLen,0);
		// Grows the array by exactly one slot; the new last index is where the clone goes and is
		// what the caller gets back, e.g. 0 for the first name added.
		FIssuerAlternativeName = (byte[][])system.fpc_setlength_dynarr_generic(FIssuerAlternativeName, _tmp_newLen, false, true);
		result = (FIssuerAlternativeName != null ? FIssuerAlternativeName.length : 0) - 1;
		FIssuerAlternativeName[result] = SBBufferUtils.cloneArray(value);
		return result;
	}

	protected final byte[] getIssuerAlternativeNames(int index) 
	{
		return FIssuerAlternativeName[index];
	}

	public final byte[] getIssuerAlternativeName(int index)
	{
		return getIssuerAlternativeNames(index);
	}

	public final int getIssuerAlternativeNameCount() 
	{
		return FIssuerAlternativeName != null ? FIssuerAlternativeName.length : 0;
	}

	public final void clearIssuerAlternativeNames() 
	{
		byte[][] _tmp_arr = new byte[1][];
		// Each entry passes through a one-slot holder so releaseArray can replace it, and the
		// result is written back.
		for(int _i = 0, _to = (FIssuerAlternativeName != null ? FIssuerAlternativeName.length : 0) - 1; _i <= _to; ++_i)
		{
			system.fpc_initialize_array_dynarr(_tmp_arr,0);
			_tmp_arr[0] = FIssuerAlternativeName[_i];
			SBUtils.releaseArray(_tmp_arr);
			FIssuerAlternativeName[_i] = _tmp_arr[0];			
		}
		byte[][] _tmp_newLen = new byte[0][];
		system.fpc_initialize_array_dynarr(_tmp_newLen,0);
		FIssuerAlternativeName = _tmp_newLen;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getIssuerDistinguishedName()
	{
		// Returns the stored array itself, not a copy, so changes to it change the attribute.
		return FIssuerDistinguishedName;
	}

	public /*override*/  boolean isSupportedObject(int objectType)
	{
		boolean result;
		// only certificate objects
		result = objectType == 1;
		return result;
	}

}
