/*
 * Holds a read-only integer attribute for a KMIP object type and keeps its value in the range 1
 * through 9. setValue and loadFromNode both reject any value outside that range with EElKMIPError.
 * saveToNode refuses to write an attribute whose value was never set.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPObjectTypeAttribute extends TElKMIPIntegerAttribute {

	public TElKMIPObjectTypeAttribute () {
	    super ();
	    {
	      clear();
	      FName = "Object Type";
	      FReadOnly = true;
	    }

	}
	public TElKMIPObjectTypeAttribute (int value) {
	    // Chaining to this() first sets the name and read-only flag, and only then is the value
	    // checked and stored.
	    this();
	    {
	      this.setValue(value);
	    }

	}
	@Override
	public void setValue(int value) {
					// known object types are numbered 1..9
					if (value < 1 || value > 9) {
	        throw new EElKMIPError("Unknown Object Type");
	      }
	      FValue = value;
	}

	@Override
	public void saveToNode(TElKMIPNode node, boolean registerTag) {
	    if (!isSet()) throw new EElKMIPError("Invalid Attribute");
	    // The base class writes its own part first. The value is then appended as an
	    // attribute-value child, so the base children always come before it.
	    super.saveToNode(node, registerTag);
	    node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 
	        5, FValue, TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE)));
	}

	@Override
	public void loadFromNode(TElKMIPNode node) {
	    if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) throw new EElKMIPError("Wrong Tag Name");
	    clear();
	    {
	      // loadFromBaseNode returns the index of the value child, or a negative number when there
	      // is none; a negative result is treated as an invalid attribute.
	      int i = loadFromBaseNode(node);
				if (i < 0) throw new EElKMIPError("Invalid Attribute");	
	      // Example: a child holding 3 passes and is stored through setValue, while 0 or 10 throws
	      // before anything is stored.
	      int objectType = node.getChildNode(i).getValueAsInteger();
				if (objectType < 1 || objectType > 9) {
	        throw new EElKMIPError("Unknown Object Type");
	      }
	      else {
	        setValue(objectType);
	      }
	    }
	    if (!isSet()) throw new EElKMIPError("Invalid Attribute");
	}

	static public void fpc_init_typed_consts_helper ()
	{
	

	}

	static
	{
	    fpc_init_typed_consts_helper();
	}

}
