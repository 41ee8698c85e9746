/*
 * Holds raw key material for a KMIP key value together with optional attributes inherited from the
 * base class. Writing produces a key value node with a key material byte string and, when set, the
 * attribute children. Reading expects the same tag and fails unless non-empty material results.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPlaintextKeyValue extends TElKMIPBasePlaintextKeyValue {
	// === static constructor
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * "Key material".
	 */
	protected byte[] FKeyMaterial;

	@Override
	protected void clear() {
		super.clear();

		FKeyMaterial = SBUtils.emptyArray();
	}

	public TElKMIPPlaintextKeyValue()
	{
	}

	public TElKMIPPlaintextKeyValue(byte[] keyMaterial)
	{
		super();
		FKeyMaterial = SBBufferUtils.cloneArray(keyMaterial);
	}

	@Override
	public boolean isSet()
	{
		int f1;
		f1 = (FKeyMaterial == null ? 0 : FKeyMaterial.length);
		// Empty or null material counts as unset, and attributes play no part in this check.
		return f1 > 0;
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");

		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE));
		node.setTagType((byte)1);

		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_MATERIAL), (byte)8, FKeyMaterial));
		// Attributes are optional and are written only when they hold something.
		if (FAttributes.isSet())
			FAttributes.saveToParentNode(node);
	}

	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE))
			throw new EElKMIPError("Wrong Tag Name");

		clear();
		// clear runs first so that attributes and material are reset before reading. The index
		// returned by loadAttributesFromNode then selects the child whose byte value becomes the
		// key material.
		FKeyMaterial = SBBufferUtils.cloneArray(node.getChildNode(loadAttributesFromNode(node)).getValueAsByteArray());

		if (!isSet())
			throw new EElKMIPError("Invalid Key Value");
	}

	@Override
	public void assign(TElKMIPKeyValue _source)
	{
		if (!(_source instanceof TElKMIPPlaintextKeyValue))
			throw new EElKMIPError("Invalid type cast");

		FAttributes.assign(((TElKMIPPlaintextKeyValue)_source).FAttributes);
		setKeyMaterial(((TElKMIPPlaintextKeyValue)_source).getKeyMaterial());
	}

	/**
	 * "Key material".
	 */
	public byte[] getKeyMaterial()
	{
	    return FKeyMaterial;
	}

	/**
	 * "Key material".
	 */
	public final void setKeyMaterial(byte[] Value)
	{
	    FKeyMaterial = SBBufferUtils.cloneArray(Value);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
