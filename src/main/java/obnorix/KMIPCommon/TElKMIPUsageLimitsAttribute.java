package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Usage Limits attribute with a total, a remaining count and a unit. All three must be present
 * before it can be saved or accepted after loading.
 */
public class TElKMIPUsageLimitsAttribute extends TElKMIPAttribute
{
	protected boolean FIsSetULCount;
	
	protected boolean FIsSetULTotal;
	
	protected long FULCount;
	
	protected long FULTotal;
	
	protected int FULUnit;
	
	/**
	 * Only the presence flags and the unit are reset. The stored total and count values stay, but
	 * isSet reports false until both setters run again.
	 */
	protected void clear()
	{
		super.clear();
		FIsSetULTotal = false;
		FIsSetULCount = false;
		FULUnit = 0;
	}

	
	
	/**
	
	Call this method to verify that the values in the record are plausible.
	If false is returned, then the values must be corrected before the
	attribute can be used.
	
	*/
	public boolean isSet()
	{
		// A unit of 0, the value clear() leaves, marks the unit as missing, because setULUnit
		// accepts only 1 or 2.
		return super.isSet() && FIsSetULTotal && FIsSetULCount && FULUnit > 0;
	}
	
	/**
	
	Call this method to store the record to the given KMIP node.
	
	*/
	public void saveToNode(TElKMIPNode attributeNode, boolean excludeObject)
	{
		// Validating first means nothing is written to the node when a field is missing.
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(attributeNode, excludeObject);
		// The three fields are written as children of a single Attribute Value node, in the order
		// total, count, unit.
		TElKMIPNode node = attributeNode.getChildNode(attributeNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE))));
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_TOTAL), 3, FULTotal));
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT), 3, FULCount));
		// The unit goes out with the type code 5 used for enumerated values, while total and count
		// use the 64-bit type code 3.
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_UNIT), 5, FULUnit, null));
	}
	
	/**
	
	Call this method to load the record from the given KMIP node.
	
	*/
	public void loadFromNode(TElKMIPNode attributeNode)
	{
		// The tag is checked before clear(), so a wrong node throws and leaves the current values
		// untouched.
		if (!SBBufferUtils.compareContent(attributeNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");
		clear();
		// A negative index means the base attribute data did not yield an Attribute Value child.
		int attributeValueIndex = loadFromBaseNode(attributeNode);
		if (attributeValueIndex < 0)
			throw new EElKMIPError("Invalid Attribute");
		TElKMIPNode node = attributeNode.getChildNode(attributeValueIndex);
		for (int i = 0, stop = node.getChildNodesCount() - 1; i <= stop; i++)
		{
			// Children are matched by tag in any order. A repeated tag overwrites the earlier
			// value, and unknown tags are ignored.
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_TOTAL))
			{
				setULTotal(node.getChildNode(i).getValueAsInt64());
			}
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT))
			{
				setULCount(node.getChildNode(i).getValueAsInt64());
			}
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_UNIT))
			{
				int val = node.getChildNode(i).getValueAsInteger();
				// The unit is checked here as well as in setULUnit, so an unknown unit fails with
				// the same message either way.
				if ((val != 1) && (val != 2))
					throw new EElKMIPError("Unknown Usage Limits Unit");
				setULUnit(val);
			}
		}
		// A value node that lacks any of the three fields is rejected after the loop.
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
	}
	
	
	
	/**
	
	Creates a copy of the given attribute instance.
	
	*/
	public void assign(TElKMIPAttribute srcAttribute)
	{
		// Only another Usage Limits attribute can be copied. Any other attribute type throws
		// before anything changes.
		if (!(srcAttribute instanceof TElKMIPUsageLimitsAttribute))
			throw new EElKMIPError("Invalid type cast");
		super.assign(srcAttribute);
		TElKMIPUsageLimitsAttribute obj = (TElKMIPUsageLimitsAttribute) (srcAttribute);
		FULTotal = obj.getULTotal();
		FULCount = obj.getULCount();
		// The unit is copied as a raw field, bypassing setULUnit, so a source with unit 0 stays
		// unset here too.
		FULUnit = obj.getULUnit();
		FIsSetULTotal = obj.getIsSetULTotal();
		FIsSetULCount = obj.getIsSetULCount();
	}
	
	/**
	
	Specifies the ULTotal parameter.
	Usage Limits Total field.
	This is the initial total of measure units for the protected Object.
	
	*/
	public final void setULTotal(long Value)
	{
		FIsSetULTotal = true;
		FULTotal = Value;
	}
	
	/**
	
	Specifies the ULCount parameter.
	Usage Limits Count field.
	The remaining total of measure units for the protected Object. Depending  on the unit specified,  this indicates the number of  remaining (number of times the object can be used).
	
	*/
	public final void setULCount(long Value)
	{
		FIsSetULCount = true;
		FULCount = Value;
	}
	
	/**
	
	Specifies the ULUnit parameter.
	Usage Limits Unit field.
	The unit of usage measurement; only the values 1 and 2 are accepted.
	
	*/
	public final void setULUnit(int Value)
	{
		// Anything other than 1 or 2 throws and leaves the previous unit in place.
		if ((Value != 1) && (Value != 2))
			throw new EElKMIPError("Unknown Usage Limits Unit");
		FULUnit = Value;
	}
	
	
	public TElKMIPUsageLimitsAttribute()
	{
		clear();
		FName = "Usage Limits";
	}
	
	/**
	 * The setters run in order, so an invalid unit throws after total and count have already been
	 * set.
	 */
	public TElKMIPUsageLimitsAttribute(long TotalUsage, long RemainingUsage, int UsageMeasure)
	{
		this();
		setULTotal(TotalUsage);
		setULCount(RemainingUsage);
		setULUnit(UsageMeasure);
	}
	
	
	
	public boolean getIsSetULCount()
	{
		return FIsSetULCount;
	}

	public boolean getIsSetULTotal()
	{
		return FIsSetULTotal;
	}

	public long getULCount()
	{
		return FULCount;
	}

	public long getULTotal()
	{
		return FULTotal;
	}

	public int getULUnit()
	{
		return FULUnit;
	}

	// Supported object type codes: 2 through 5, and 9
	public boolean isSupportedObject(int objectType)
	{
		// Example: type 4 or 9 returns true, while type 1, 6 or 8 returns false.
		return ((objectType >= 2) && (objectType <= 5))
			|| (objectType == 9);
	}

}
