/*
 * Models a KMIP attribute whose value is a single string, stored next to the name and flags kept
 * by the base attribute. saveToNode writes the base part and then appends the value as an
 * attribute-value child. loadFromNode requires the attribute tag and lets the base read its part.
 * It then takes the string from the child at the index the base returns, throwing EElKMIPError on
 * any failure.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCommonAttribute extends TElKMIPAttribute {

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	protected String FValue;

	protected void clear()
	{
		super.clear();
		this.FValue = "";
	}

	public boolean isSet()
	{
		// Only the base state is checked, so an empty value does not make the attribute unset.
		return super.isSet();
	}

	public void saveToNode(TElKMIPNode node, boolean includeAttributeName)
	{
		if (!this.isSet())
			throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(node, includeAttributeName);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 7, this.FValue));
	}

	public void loadFromNode(TElKMIPNode node)
	{
		int idx = 0;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");
		this.clear();
		// The returned index is taken as the position of the value child; a negative result means
		// the base part was not found.
		idx = this.loadFromBaseNode(node);
		if (idx < 0)
			throw new EElKMIPError("Invalid Attribute");
		this.FValue = node.getChildNode(idx).getValueAsString();
		if (!this.isSet())
			throw new EElKMIPError("Invalid Attribute");
	}

	public String getName()	{
		return super.getName();
	}

	public String getValue() {
		return FValue;
	}

	public void setName(String name) {
		FName = name;
	}

	public void setValue(String value) {
		this.FValue = value;
	}

	public TElKMIPCommonAttribute() {}
	
	public TElKMIPCommonAttribute(String name, String value) {
		this.FValue = value;
		this.FName = name;
		// Name and value are stored directly and the attribute is marked as multiple.
		this.FMultiple = true;
	}

	/**
	 * Rejects other attribute classes before the base copy, then copies the name and value through
	 * the setters.
	 */
	@Override
	public void assign(TElKMIPAttribute attribute) {
		if (!(attribute instanceof TElKMIPCommonAttribute))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(attribute);
		this.setName(((TElKMIPCommonAttribute)attribute).getName());
		this.setValue(((TElKMIPCommonAttribute)attribute).getValue());	
	}
}
