/*
 * Base for KMIP attributes that keeps a name, an index and read-only and multiple flags, and
 * writes or reads the common part of an attribute node. saveToNode emits the name and optionally
 * the index, while loadFromBaseNode checks the name against FName and reports where the value
 * child sits, leaving the value itself to subclasses.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public abstract class TElKMIPAttribute extends TSBBaseObject
{
	protected String FName = "";
	protected int FIndex;
	protected boolean FReadOnly, FMultiple;
	public boolean  isSupportedObject(int AObjectType)
	{
		return true;
	}
	/**
	 * An attribute counts as set once it has a non-empty name.
	 */
	public boolean  isSet()
	{
		return (FName != null ? FName.length() : 0) != 0;
	}
	public int  getIndex()
	{
		return FIndex;
	}
	/**
	 * Single-valued attributes keep index 0 whatever is passed.
	 */
	public final void  setIndex(int Value)
	{
		if (!(FMultiple))
			FIndex = 0;
		else
			FIndex = Value;
	}
	public String  getName()
	{
		return FName;
	}
	public boolean  getReadOnly()
	{
		return FReadOnly;
	}
	public boolean  getMultiple()
	{
		return FMultiple;
	}
	protected void  clear()
	{
		FIndex = 0;
	}
	public void  saveToNode(TElKMIPNode node, boolean useIndex)
	{
		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE));
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME), 7, FName));
		// Index 0 is never written, and loadFromBaseNode leaves FIndex unchanged when the node has
		// no index child.
		if (this.FIndex > 0 && useIndex)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX), 2, FIndex, null));
	}
	public abstract void  loadFromNode(TElKMIPNode node);
	/**
	 * Needs FName set beforehand; returns the position of the attribute-value child, or -1 when
	 * there is none, so callers must check before reading a value.
	 */
	protected final int  loadFromBaseNode(TElKMIPNode node)
	{
		int valueIndex;
		String aname;
		int lastIndex;
		int childIndex;
		aname = "";
		valueIndex = -1;
		lastIndex = node.getChildNodesCount()-1;
		childIndex = -1;
		if (lastIndex >= 0)
		{
			do 
			{
				childIndex++;
				if (SBBufferUtils.compareContent(node.getChildNode(childIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
					aname = node.getChildNode(childIndex).getValueAsString();
				if (SBBufferUtils.compareContent(node.getChildNode(childIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX))
					FIndex = node.getChildNode(childIndex).getValueAsInteger();
				if (SBBufferUtils.compareContent(node.getChildNode(childIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE))
					valueIndex = childIndex;
			} while (!(lastIndex <= childIndex));
		}
		// For example, a node with no name child, or one named differently from FName, throws.
		if (SBStrUtils.stringIsEmpty(aname) || !SBStrUtils.stringEquals(aname, FName))
			throw new EElKMIPError("Invalid Attribute");
		return valueIndex;
	}
	/**
	 * Copies only index and name; the read-only and multiple flags keep their current values.
	 */
	public void  assign(TElKMIPAttribute Attribute)
	{
		FIndex = Attribute.getIndex();
		FName = Attribute.getName();
	}
	public void  Destroy()
	{
		super.Destroy();
	}
	public static void   fpc_init_typed_consts_helper()
	{
	}
	static {
		fpc_init_typed_consts_helper();
	}
 
}
