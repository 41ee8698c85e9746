/*
 * Holds the Key Value Location attribute, a location string plus a type code limited to 1 or 2,
 * and moves it to and from KMIP nodes. The base attribute handles its own part of the node, and
 * loadFromBaseNode locates the Attribute Value child that loadFromNode reads. saveToNode writes
 * such a child back. Both directions call isSet, so each demands a non-empty value and a type code
 * above zero.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPKeyValueLocationAttribute extends TElKMIPAttribute 
{
    
    /**
     * 0 means no type yet. setLocationType only accepts 1 or 2, but clear and assign write the
     * field directly.
     */
    protected int FLocationType;
    protected String FLocationValue;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override protected void clear() 
    {
        super.clear();
        
        FLocationType = 0;
        FLocationValue = "";
    }
    
    /**
     * True only when the base attribute is set, a type has been chosen and the value is non-null
     * and non-empty, so a freshly cleared object returns false.
     */
    @Override public boolean isSet() 
    {
        boolean result = false;

        String forcedSaver = FLocationValue;
		if (super.isSet() && FLocationType > 0 && (forcedSaver != null && forcedSaver.length() > 0))
			result = true;
        
        return result;
    }
    
    @Override public void saveToNode(TElKMIPNode node, boolean typeInfo) 
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
        
        super.saveToNode(node, typeInfo);
        
        // The location value (type 7, a string) is written before the location type (type 5, an
        // integer), both under one new Attribute Value child; loadFromNode accepts them in either
        // order.
        int idx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
        node.getChildNode(idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE), 7, FLocationValue));
        node.getChildNode(idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE), 5, FLocationType, null));
    }
    
    @Override public void loadFromNode(TElKMIPNode baseNode) 
    {
        if (!SBBufferUtils.compareContent(baseNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
            throw new EElKMIPError("Wrong Tag Name");
        
        clear();
        // loadFromBaseNode gives the index of the Attribute Value child, or a negative number when
        // it is absent.
        int idx = loadFromBaseNode(baseNode);
        if (idx < 0) 
            throw new EElKMIPError("Invalid Attribute");
        
        TElKMIPNode node = baseNode.getChildNode(idx);
        int i = node.getChildNodesCount() - 1;
		if (i >= 0) 
        {
            int j = -1;
			while (true) 
            {
                j++;
				// Children are matched by tag alone, so unknown tags are skipped and a repeated
				// tag overwrites the earlier value, leaving the last one in place.
				if (SBBufferUtils.compareContent(node
								.getChildNode(j).getTagName(),
						SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)) 
                {
                    int value = node.getChildNode(j).getValueAsInteger();
                    if (!(value >= 1 && value <= 2)) 
                        throw new EElKMIPError("Unknown Key Value Location Type");
                    
                    setLocationType(value);
                }
                if (SBBufferUtils.compareContent(node
                        .getChildNode(j).getTagName(),
				SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE)) 
                {
                    FLocationValue = node.getChildNode(j).getValueAsString();
                }
                if (i <= j) {break;}
            }
        }
        // Both fields must have been present, so a value node without a location type, for
        // example, fails here.
        if (!isSet())
            throw new EElKMIPError("Invalid Attribute");
    }
    
	public TElKMIPKeyValueLocationAttribute() 
    {
        super();
        clear();
        FName = "Key Value Location";
        FMultiple = true;
    }
    
    /**
     * The location string is stored unchecked, while the type goes through setLocationType, so a
     * type outside 1 to 2 throws during construction.
     */
    public TElKMIPKeyValueLocationAttribute(String locationValue, int locationType, int index) 
    {
        this();
        FLocationValue = locationValue;
        setLocationType(locationType);
        FIndex = index;
    }
    
	/**
	 * Accepts object type codes 2, 4, 5 and 7 and rejects every other code.
	 */
	@Override public boolean isSupportedObject(int type) 
    {
		boolean result;
		switch (type) 
        {
			case 2:
			case 4:
			case 5:
			case 7:
				result = true;
				break;
			default:
				result = false;
		}
        return result; 
    }
    
	/**
	 * After the base assign, the value and type are taken from the source as they are, without
	 * range checks.
	 */
	@Override public void assign(TElKMIPAttribute source) 
    {
        if (!(source instanceof TElKMIPKeyValueLocationAttribute)) 
            throw new EElKMIPError("Invalid type cast"); 
        
        super.assign(source);
        
        TElKMIPKeyValueLocationAttribute attr = (TElKMIPKeyValueLocationAttribute)source;
        FLocationValue = attr.getLocationValue();
        FLocationType = attr.getLocationType();
    }
    
    
    public final void setLocationType(int locationType) 
    {
        if (!(locationType >= 1 && locationType <= 2)) 
            throw new EElKMIPError("Unknown Key Value Location Type");
        
        FLocationType = locationType;
    }
    
    public static void fpc_init_typed_consts_helper() {}
    
    public int getLocationType() {
        return FLocationType;
    }

    
    public String getLocationValue() {
        return FLocationValue;
    }

    /**
     * No check is made, so an empty or null value leaves isSet false and makes saveToNode throw.
     */
    public void setLocationValue(String x) {
        FLocationValue = x;
    }

}
