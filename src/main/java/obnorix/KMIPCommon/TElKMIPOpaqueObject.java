/*
 * Holds an opaque KMIP object made of an integer data type and a byte array value. It is valid
 * only when the type has been set and the value is non-empty. saveToNode turns the given node into
 * the opaque object node and appends both children; loadFromNode scans the children and picks them
 * out by tag. Byte arrays are cloned on the way in, through setDataValue and in loadFromNode.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPOpaqueObject extends TElKMIPObject {

    protected int FDataType;
    protected boolean FIsSetDataType;
    protected byte[] FDataValue;

	/**
	 * Resets the type flag but leaves FDataType itself in place; isSet relies only on the flag.
	 */
	protected final void clear() {
    FIsSetDataType = false;
    FDataValue = SBUtils.emptyArray();
	}
	@Override
	public boolean isSet() {
	   // Example: a type that is set with a zero-length value still returns false.
	   return FIsSetDataType && ((FDataValue != null ? FDataValue.length : 0) > 0);
	}
	@Override
	public void saveToNode(TElKMIPNode node) {
	   if (!isSet()) throw new EElKMIPError("Invalid Object");
	    // Sets the tag name and type on the passed node itself instead of creating a child, so the
	    // caller supplies the node to be filled.
	    node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT));
	    node.setTagType(1);
	    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_DATA_TYPE), 
	      5, FDataType, null));
	    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_DATA_VALUE), 
	      8, FDataValue));
	}

	@Override
	public void loadFromNode(TElKMIPNode node) {
	  if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT)) throw new EElKMIPError("Wrong Tag Name");
	  int i = 0;
	  clear();
		int objectValueLen = node.getChildNodesCount();
		if (objectValueLen - 1>= 0)
			do {		    
		    // Children with other tags are ignored without error, and if a tag repeats, the later
		    // child overwrites the earlier one.
		    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), 
		      SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_DATA_TYPE)) {
		      setDataType(node.getChildNode(i).getValueAsInteger());
		    }
		    if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), 
		      SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_DATA_VALUE)) {
		      FDataValue = SBBufferUtils.cloneArray(node.getChildNode(i).getValueAsByteArray());
		    }
		   i++; 
			} while (!(i > objectValueLen - 1));
	
	  // A node missing either child throws here after clear(), leaving the object empty.
	  if (!isSet()) throw new EElKMIPError("Invalid Object");
	}

	@Override
	public void assign(TElKMIPObject source) {
	  if (!(source instanceof TElKMIPOpaqueObject) ) throw new EElKMIPError("Invalid type cast");
	  {
	    // Copying through setDataValue clones the source bytes, so the two objects do not share an
	    // array.
	    setDataValue(((TElKMIPOpaqueObject)source).getDataValue());
	    FDataType = ((TElKMIPOpaqueObject)source).getDataType();
	    FIsSetDataType = ((TElKMIPOpaqueObject)source).getIsSetDataType();
	  }
	  
	}
	
	public TElKMIPOpaqueObject () {
	    super ();
	    {
	      clear();
	    }

	}
	public TElKMIPOpaqueObject (int dataType, byte[] dataValue) {
	    this();
	    {
	      setDataType(dataType);
	      setDataValue(dataValue);
	    }

	}
	/**
	 * Returns the stored array itself, so changes made by the caller alter this object's data.
	 */
	public byte[] getDataValue() {
		return FDataValue;
	}
	final public void setDataValue(byte[] value) {
			FDataValue = SBBufferUtils.cloneArray(value);
	}
	static public void fpc_init_typed_consts_helper ()
	{
}

	static
	{
	    fpc_init_typed_consts_helper();
	}

	public int getDataType() {
		return FDataType;
	}
	final public void setDataType(int value) {
			FIsSetDataType = true;
			FDataType = value;
	}
	public boolean getIsSetDataType() {
		return FIsSetDataType;
	}
}
