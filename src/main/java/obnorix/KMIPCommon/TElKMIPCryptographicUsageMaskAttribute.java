/*
 * Models a read-only integer attribute holding a cryptographic usage mask and converts it to and
 * from a KMIP attribute node. Saving lets the base class write its part and then appends one
 * attribute-value child holding FValue. Loading checks that the node is an attribute, resets the
 * state, lets the base find the index of the value child and reads its integer. Both directions
 * throw EElKMIPError when isSet() reports no value.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCryptographicUsageMaskAttribute extends TElKMIPIntegerAttribute 
{
	public TElKMIPCryptographicUsageMaskAttribute()
	{
		super();
		clear();
		FName = "Cryptographic Usage Mask";
		FReadOnly = true;
	}
	
	public TElKMIPCryptographicUsageMaskAttribute(int value)
	{
		this();
		setValue(value);	
	}
      	
	@Override
	public void setValue(int value) 	
	{
		FValue = value;
	}
	
	@Override
	public void saveToNode(TElKMIPNode node, boolean raiseError)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
		
		super.saveToNode(node, raiseError);
		// The child carries two tags: the generic attribute-value tag it is stored under, and the
		// usage-mask tag passed as the last argument.
		TElKMIPNode child = new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 2, FValue, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK));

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
        TElKMIPNode child = node.getChildNode(i);
        setValue(child.getValueAsInteger());
        if (!isSet())	
        	throw new EElKMIPError("Invalid Attribute");		
    }
}
