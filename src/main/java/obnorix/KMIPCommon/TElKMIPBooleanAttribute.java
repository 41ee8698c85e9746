/*
 * Stores a true/false attribute value and moves it to and from a KMIP node tree. A separate flag
 * records whether a value was ever given. isSet depends on that flag, not on the value, so false
 * counts as a real value once setValue has run.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPBooleanAttribute extends TElKMIPAttribute
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected boolean FIsSetValue;
	protected boolean FValue;
	
	protected void clear()
	{
		super.clear();
		FIsSetValue = false;
	}

	public boolean isSet()
	{
		boolean result;
		// Both the base part and this value must be present. clear resets only the flag and leaves
		// FValue as it was.
		result = super.isSet() && FIsSetValue;
		return result;
	}

	public void saveToNode(TElKMIPNode rootNode, boolean addTemplateName)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Attribute");
		}
		super.saveToNode(rootNode, addTemplateName);
		// The value node is appended after the children the base save adds.
		rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), FValue));
	}
	
	public void loadFromNode(TElKMIPNode rootNode)
	{
		if (!SBBufferUtils.compareContent(rootNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
		{
			throw new EElKMIPError("Wrong Tag Name");
		}
		clear();
		// A negative index from the base loader means it found no place for the value. The load
		// then stops with an error.
		int attrValStart = loadFromBaseNode(rootNode);
		if (attrValStart < 0)
		{
			throw new EElKMIPError("Invalid Attribute");
		}
		setValue(rootNode.getChildNode(attrValStart).getValueAsBoolean());
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Attribute");
		}
	}
	
	public void assign(TElKMIPAttribute wSrc)
	{
		// A source of any other type becomes null here. A wrong type and a null source therefore
		// fail with the same error.
		wSrc = (wSrc instanceof TElKMIPBooleanAttribute) ? wSrc : null;
		if (wSrc == null)
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(wSrc);
		FValue = ((TElKMIPBooleanAttribute)wSrc).getValue();
		FIsSetValue = ((TElKMIPBooleanAttribute)wSrc).getIsSetValue();
	}
	
	public final void setValue(boolean value)
	{
		FIsSetValue = true;
		FValue = value;
	}
	
	public TElKMIPBooleanAttribute()
	{
		super();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public boolean getIsSetValue()
	{
		return FIsSetValue;
	}
	
	public boolean getValue()
	{
		return FValue;
	}
}
