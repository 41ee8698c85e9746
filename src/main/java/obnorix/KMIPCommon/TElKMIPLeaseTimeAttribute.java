/*
 * Holds a read-only integer attribute named "Lease Time" and converts it to and from a KMIP node
 * tree. saveToNode writes the base attribute children first and then appends an Attribute Value
 * child of interval type. loadFromNode checks the tag, clears the object, lets loadFromBaseNode
 * read the leading children, and reads the value from the child at the index it returns.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPLeaseTimeAttribute extends TElKMIPIntegerAttribute
{
	public TElKMIPLeaseTimeAttribute()
	{
		clear();
		FName = "Lease Time";
		FReadOnly = true;
	}

	public TElKMIPLeaseTimeAttribute(int minValue)
	{
		this();
		setValue(minValue);
	}

	@Override
	public void setValue(int value)
	{			
		// No range check here, so any int, including zero or a negative one, is stored; the
		// one-argument constructor also goes through this method.
		FValue = value;
	}

	@Override
	public void saveToNode(TElKMIPNode node, boolean recursive)
	{
		// The check runs before the base class writes anything, so an invalid attribute adds no
		// children to the node.
		if (!isSet()) throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(node, recursive);
		// 10 = KMIP interval data type
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 10, FValue, null));
	}

	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		int baseNodeIndex, nodeIndex;

		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) throw new EElKMIPError("Wrong Tag Name");

		clear();
		baseNodeIndex = loadFromBaseNode(node);

		if (baseNodeIndex < 0) throw new EElKMIPError("Invalid Attribute");

		nodeIndex = baseNodeIndex;
		// The index returned by loadFromBaseNode is used directly as the position of the value
		// child.
		setValue(node.getChildNode(nodeIndex).getValueAsInteger());

		if (!isSet()) throw new EElKMIPError("Invalid Attribute");
	}
}
