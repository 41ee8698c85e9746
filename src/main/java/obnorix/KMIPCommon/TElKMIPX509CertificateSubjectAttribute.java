/*
 * Holds a read-only certificate-subject attribute: one distinguished name plus any number of
 * alternative names, all as raw byte arrays. The setter and the add method store clones of the
 * caller's bytes, and clear resets both to empty arrays. saveToNode writes the base fields, then
 * one value node with the distinguished name followed by each alternative name in index order.
 * loadFromNode reads that layout back. The attribute counts as complete when either the
 * distinguished name or the alternative-name list is non-empty.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPX509CertificateSubjectAttribute extends TElKMIPAttribute 
{
	/**
	 * May stay empty as long as at least one alternative name exists.
	 */
	protected byte[] FSubjectDistinguishedName;
	/**
	 * Zero-length rather than null after clear; grows by one slot per addSubjectAlternativeName
	 * call.
	 */
	protected byte[][] FSubjectAlternativeName;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPX509CertificateSubjectAttribute() 
	{
		// clear runs first so both fields are valid empty arrays before the name and read-only
		// flag are set.
		clear();
		FName = "X.509 Certificate Subject";
		FReadOnly = true;
	}


	public TElKMIPX509CertificateSubjectAttribute(byte[] subjectDistinguishedName, byte[][] subjectAlternativeName) 
	{
		this();
		byte[][] _in_arr_subjectAlternativeName;
		int _in_len_subjectAlternativeName;
		if (subjectAlternativeName != null)
		{
			_in_len_subjectAlternativeName = subjectAlternativeName.length;
		}
		else 
		{
			_in_len_subjectAlternativeName = 0;
		}
		// A null alternative-name list becomes a zero-length copy, so the loop below adds nothing.
		_in_arr_subjectAlternativeName = new byte[_in_len_subjectAlternativeName][];
		system.fpc_initialize_array_dynarr(_in_arr_subjectAlternativeName,0);
		system.fpc_copy_shallow_array(subjectAlternativeName, _in_arr_subjectAlternativeName, -1, -1);

		setSubjectDistinguishedName(subjectDistinguishedName);
		for(int _i_subjectAlternativeName = 0; _i_subjectAlternativeName < _in_len_subjectAlternativeName; ++_i_subjectAlternativeName)
		{
			// Each entry is cloned on the way in, so the caller's arrays stay separate from this
			// attribute.
			addSubjectAlternativeName(_in_arr_subjectAlternativeName[_i_subjectAlternativeName]);
		}
	}

	/*override*/ protected void clear()
	{
		super.clear();
		FSubjectDistinguishedName = SBUtils.emptyArray();
		clearSubjectAlternativeNames();
	}

	public /*override*/ boolean isSet()
	{
		boolean result;
		// Either part is enough: a zero-byte distinguished name with one alternative name returns
		// true, while both empty returns false.
		result = super.isSet() && 
				(((FSubjectDistinguishedName != null ? FSubjectDistinguishedName.length : 0) > 0) || 
						((FSubjectAlternativeName != null ? FSubjectAlternativeName.length : 0) > 0));
		return result;
	}


	public /*override*/ void saveToNode(TElKMIPNode node, boolean save_children)
	{
		int _tmp_node;
		// Checked before anything is written, so an incomplete attribute leaves node untouched.
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(node, save_children);

		// all name entries go into a single attribute value node; 8 is the byte string item type
		_tmp_node = node.addChildNode(
				new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));

		// Written even when the distinguished name is empty, a case isSet allows when alternative
		// names exist.
		node.getChildNode(_tmp_node).addChildNode(new TElKMIPNode(
				TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME), 
				8, FSubjectDistinguishedName));

		for(int _i = 0, _to = getSubjectAlternativeNameCount()- 1; _i <= _to; ++_i)
		{
			node.getChildNode(_tmp_node).addChildNode(new TElKMIPNode(TByteArrayConst.assign(
					SBKMIPEncodingCommon.SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME), 
					8, getSubjectAlternativeName(_i)));
		}
	}


	public /*override*/ void loadFromNode(TElKMIPNode node)
	{
		int _tmp_this;
		int _tmp_node;
		int _tmp_subNode;
		TElKMIPNode _tmp_valueNode;

		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");
		clear();
		_tmp_this = loadFromBaseNode(node);
		_tmp_node = _tmp_this;
		// A negative index means the base fields could not provide a value child.
		if (_tmp_node < 0)
			throw new EElKMIPError("Invalid Attribute");
		_tmp_valueNode = node.getChildNode(_tmp_node);
		// Child order decides the result: a repeated distinguished-name entry overwrites the
		// earlier one, alternative names are appended in the order met, and other tags are
		// ignored.
		for(int _i_subNode = 0, _to = _tmp_valueNode.getChildNodesCount()- 1; _i_subNode <= _to; ++_i_subNode)
		{
			_tmp_subNode = _i_subNode;
			if (SBBufferUtils.compareContent(_tmp_valueNode.getChildNode(_tmp_subNode).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME))
				FSubjectDistinguishedName = _tmp_valueNode.getChildNode(_tmp_subNode).getValueAsByteArray();
			if (SBBufferUtils.compareContent(_tmp_valueNode.getChildNode(_tmp_subNode).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME))
				addSubjectAlternativeName(_tmp_valueNode.getChildNode(_tmp_subNode).getValueAsByteArray());
		}
		// Rejects a value node that yielded neither a non-empty distinguished name nor any
		// alternative name.
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
	}

	public /*override*/ void assign(TElKMIPAttribute source)
	{
		TElKMIPX509CertificateSubjectAttribute _tmp_source;    
		// The type check comes before super.assign, so a wrong source leaves this attribute
		// unchanged.
		if (!(source instanceof TElKMIPX509CertificateSubjectAttribute))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		_tmp_source = (TElKMIPX509CertificateSubjectAttribute)source;  
		setSubjectDistinguishedName(_tmp_source.getSubjectDistinguishedName());
		// Clearing first replaces the existing list rather than merging with it; each copied entry
		// is cloned again.
		clearSubjectAlternativeNames();     
		for(int _i = 0, _to = ((TElKMIPX509CertificateSubjectAttribute)source).getSubjectAlternativeNameCount()- 1; _i <= _to; ++_i)
		{
			addSubjectAlternativeName(_tmp_source.getSubjectAlternativeName(_i));
		}
	}

	public final void setSubjectDistinguishedName(byte[] value)
	{
		FSubjectDistinguishedName = SBBufferUtils.cloneArray(value);
	}

	public final int addSubjectAlternativeName(byte[] value) 
	{
		int result;
		byte[][] _tmp_newLen = new byte[(FSubjectAlternativeName != null  ? FSubjectAlternativeName.length : 0) + 1][];
		system.fpc_initialize_array_dynarr(_tmp_newLen,0);
		// Grows the array by exactly one slot; the returned index is the new last position, e.g. 2
		// when two names were already present.
		FSubjectAlternativeName = (byte[][])system.fpc_setlength_dynarr_generic(FSubjectAlternativeName, _tmp_newLen, false, true);
		result = (FSubjectAlternativeName != null ? FSubjectAlternativeName.length : 0) - 1;
		FSubjectAlternativeName[result] = SBBufferUtils.cloneArray(value);

		return result;
	}  

	protected final byte[] getSubjectAlternativeNames(int index) 
	{
		return FSubjectAlternativeName[index];
	}

	public final byte[] getSubjectAlternativeName(int index)
	{
		return getSubjectAlternativeNames(index);
	}

	public final int getSubjectAlternativeNameCount()
	{
		return FSubjectAlternativeName != null ? FSubjectAlternativeName.length : 0;
	}

	public final void clearSubjectAlternativeNames()
	{
		byte[][] _tmp_arr = new byte[1][];

		for(int _i = 0, _to = (FSubjectAlternativeName != null  ? FSubjectAlternativeName.length : 0) - 1; _i <= _to; ++_i)
		{

			// Each entry passes through a one-slot holder so releaseArray can replace it, and the
			// result is written back.
			system.fpc_initialize_array_dynarr(_tmp_arr,0);
			_tmp_arr[0] = FSubjectAlternativeName[_i];
			SBUtils.releaseArray(_tmp_arr);
			FSubjectAlternativeName[_i] = _tmp_arr[0];
		}
		byte[][] _tmp_newLen = new byte[0][];
		system.fpc_initialize_array_dynarr(_tmp_newLen,0);
		// Leaves a zero-length array rather than null, so the count reads 0 and isSet then depends
		// only on the distinguished name.
		FSubjectAlternativeName = _tmp_newLen;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getSubjectDistinguishedName()
	{
		// Returns the stored array itself, not a copy, so changes to it change the attribute.
		return FSubjectDistinguishedName;
	}

	public /*override*/ boolean isSupportedObject(int objectType)
	{
		boolean result;
		// only certificate objects
		result = objectType == 1;
		return result;
	}

}
