/*
 * Holds a protocol version as a major and a minor integer and converts it to and from a structure
 * node with one child per part. Both saveToNode and loadFromNode reject a version whose parts are
 * both zero or below, since isSet treats that as unset.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProtocolVersion extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected int FMajor;
	protected int FMinor;
	
	public final void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Protocol Version");
		}

		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION));
		node.setTagType(1);

		// Both parts are always written with type code 2, even a zero minor.
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR), 2, FMajor, null));
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION_MINOR), 2, FMinor, null));
	}
	
	public final void loadFromNode(TElKMIPNode node)
	{
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION))
		{
			throw new EElKMIPError("Wrong Tag Name");
		}
		
		// Missing children leave a part at 0: a node with only major 1 loads as 1.0 and passes
		// isSet, while one with neither part fails the check below.
		clear();

		for (int i = 0, stop = node.getChildNodesCount() - 1; i <= stop; i++)
		{
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR))
			{
				FMajor = node.getChildNode(i).getValueAsInteger();
			}
			
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION_MINOR))
			{
				FMinor = node.getChildNode(i).getValueAsInteger();
			}
		}
		
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Protocol Version");
		}
	}
	
	/**
	 * Copies both parts without checking them.
	 */
	public final void assign(TElKMIPProtocolVersion obj)
	{
		FMajor = obj.getMajor();
		FMinor = obj.getMinor();
	}
	
	public final void clear()
	{
		FMajor = 0;
		FMinor = 0;
	}
	
	public int getMajor()
	{
		return FMajor;
	}
	
	public int getMinor()
	{
		return FMinor;
	}
	
	public final boolean isSet()
	{
		// Either part alone is enough: 0.1 counts as set, while 0.0 and -1.-1 do not.
		return FMajor > 0 || FMinor > 0;
	}
	
	public void setMajor(int value)
	{
		FMajor = value;
	}
	
	public void setMinor(int value)
	{
		FMinor = value;
	}
	
	/**
	 * Fields start at 0 by Java default, so a new instance is unset.
	 */
	public TElKMIPProtocolVersion() {}
	
	public TElKMIPProtocolVersion(int Major, int Minor)
	{
		FMajor = Major;
		FMinor = Minor;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
