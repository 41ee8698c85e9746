/*
 * Holds a Link attribute, a link type paired with a linked object identifier, which FMultiple
 * marks as repeatable and FIndex positions. saveToNode writes the base attribute children and then
 * one Attribute Value structure holding the two fields. loadFromNode finds that structure at the
 * index loadFromBaseNode returns and scans its children by tag. A link type is only accepted from
 * 0x101 to 0x10B inclusive, and isSet also needs a non-empty identifier, so saving or loading
 * fails without both.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPLinkAttribute extends TElKMIPAttribute
{
	protected int FLinkType;
	protected String FObjectIdentifier;

	public TElKMIPLinkAttribute()
	{
		clear();
			this.FName = "Link";
			this.FMultiple = true;	
	}
	public TElKMIPLinkAttribute(int linkType, String objectIdentifier, int index)
	{
		this();
		
		setLinkType(linkType);
		// The identifier is assigned without a check, so a null or empty one makes isSet false and
		// saveToNode throw.
		this.FObjectIdentifier = objectIdentifier;
		this.FIndex = index;
	}
	
	@Override
	protected void clear()
	{
		super.clear();
		this.FLinkType = 0;
		this.FObjectIdentifier = "";	
	}

	@Override
	public boolean isSet()
	{
		boolean ret = false;
		ret = super.isSet();

		// A null identifier counts as length 0; for example type 0x101 with "" gives false, while
		// type 0x101 with "abc" defers to the base result.
		return ret && ((this.FLinkType > 0) && (this.FObjectIdentifier != null ? this.FObjectIdentifier.length() : 0) != 0);
	}
	

	@Override
	public void saveToNode(TElKMIPNode node, boolean recursive)
	{
		if (!isSet()) throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(node, recursive);
		// i is the index of the new Attribute Value child; both fields are added under it, not
		// under node.
		int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
		// 5 = enumeration, 7 = text string
		node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_LINK_TYPE), 5, this.FLinkType, null));
		node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER), 
																7,
																this.FObjectIdentifier));
	}
	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		int i, k;
		TElKMIPNode subNode;

		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");

		clear();
		i = loadFromBaseNode(node);

		if (i < 0)
			throw new EElKMIPError("Invalid Attribute");

		subNode = node.getChildNode(i);

		// k is the last child index, so the loop runs only when the structure has children; tags
		// may come in any order, other tags are skipped, and a repeated tag overwrites the earlier
		// value.
		k = subNode.getChildNodesCount() - 1;
		if (k >= 0)
		{
			i = -1;
			do
			{
				i++;

				if (SBBufferUtils.compareContent(subNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_LINK_TYPE))
				{
					int linkType = subNode.getChildNode(i).getValueAsInteger();
					if ((linkType < 0x00000101) || (linkType > 0x0000010B))
						throw new EElKMIPError("Unknown LinkType");
					setLinkType(linkType);
				}
				if (SBBufferUtils.compareContent(subNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER))
					this.FObjectIdentifier = subNode.getChildNode(i).getValueAsString();
			}
			while (!(k == i));
		}
		
		// clear() reset the type to 0 and the identifier to "", so a structure lacking either
		// child fails here.
		if (!isSet()) throw new EElKMIPError("Invalid Attribute");
	}
	
	@Override
	public void assign(TElKMIPAttribute source)
	{
		if (!(source instanceof TElKMIPLinkAttribute))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
		this.FLinkType = ((TElKMIPLinkAttribute)source).getLinkType();
		this.FObjectIdentifier = ((TElKMIPLinkAttribute)source).getObjectIdentifier();
	}

	public final void setLinkType(int value)
	{
		// The cleared value 0 lies outside this range, which is why clear() assigns the field
		// directly instead of calling this setter.
		if ((value < 0x00000101) || (value > 0x0000010B))
				throw new EElKMIPError("Unknown LinkType");

		this.FLinkType = value;
	}
	public int getLinkType(){return this.FLinkType;}

	public String getObjectIdentifier(){return this.FObjectIdentifier;}
	public void setObjectIdentifier(String value){this.FObjectIdentifier = value;}
}
