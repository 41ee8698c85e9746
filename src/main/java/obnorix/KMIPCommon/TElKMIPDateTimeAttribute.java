/*
 * Holds a date-time attribute value with a flag that records whether a value was ever supplied,
 * and maps it to and from KMIP attribute nodes. isSet() reports the flag, not a null check, so
 * clear() makes the attribute unset and setValue marks it set even for a null Date. Saving and
 * loading both end in EElKMIPError when the flag is false. Subclasses only supply the name and the
 * read-only setting.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPDateTimeAttribute extends TElKMIPAttribute
{
	protected Date FValue;
	protected boolean FIsSetValue;
	
	public TElKMIPDateTimeAttribute()
	{
		super();
		clear();
	}
	
	@Override
	protected void clear()
	{
		super.clear();
		FIsSetValue = false;
	}
	
	@Override
	public void saveToNode(TElKMIPNode node, boolean raiseError)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");		
		super.saveToNode(node, raiseError);
        TElKMIPNode child = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), FValue);
        node.addChildNode(child);
	}
	
	@Override
	public void loadFromNode(TElKMIPNode node)
	{
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
        	throw new EElKMIPError("Wrong Tag Name");
        clear();	    
        
        int i = loadFromBaseNode(node); 
        if (i < 0)	
        	throw new EElKMIPError("Invalid Attribute");
        
		try
		{
			TElKMIPNode child = node.getChildNode(i);
			setValue(child.getValueAsDateTime());
		}
		catch (Exception e)
		{
			// Diagnostics are written only when a global dumper exists and its level ordinal is
			// non-zero. They record the exception message, followed by a dump of the node that
			// failed.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon",
						"SBKMIPAttributes", "TElKMIPDateTimeAttribute", "LoadFromNode", e.getMessage());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon",
						"SBKMIPAttributes", "TElKMIPDateTimeAttribute", "LoadFromNode", "Node with an error:");
				SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPCommon",
						"SBKMIPAttributes", "TElKMIPDateTimeAttribute", "LoadFromNode", node);
			}
			new EElKMIPError("Invalid Attribute");
		}
        // If reading the child failed, setValue never ran, so the flag cleared at the start is
        // still false and this check throws.
        if (!isSet())	
        	throw new EElKMIPError("Invalid Attribute");		
	}
	
	@Override
	public void assign(TElKMIPAttribute source) 
	{
		if (!(source instanceof TElKMIPDateTimeAttribute))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
        TElKMIPDateTimeAttribute c = (TElKMIPDateTimeAttribute)source;
        // getValue returns the field itself, so after assignment both attributes refer to the same
        // Date object.
        FValue = c.getValue();
        FIsSetValue = c.getIsSetValue();
	}
	
    @Override
    public boolean isSet()
	{
		return FIsSetValue;
	}

	public Date getValue()
	{
		return FValue;
	}
	      	
	public final void setValue(Date value) 	
	{
		FIsSetValue = true;
		FValue = value;
	}
	public boolean getIsSetValue()
	{
		return FIsSetValue;
	}
    
}
