/*
 * Stores one extension entry, made of a required name plus an optional integer tag and type, and
 * maps it to and from a KMIP structure node. Each optional value has a companion flag that its
 * setter sets. saveToNode emits a value only when its flag is set, and loadFromNode rebuilds both
 * through the same setters. Both directions throw EElKMIPError instead of recording a parse
 * result, and both reject an entry whose name is empty or null.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPExtensionInformation extends TSBBaseObject 
{
	protected String FExtensionName;
	protected int FExtensionTag;
	protected boolean FIsSetExtensionTag;
	protected int FExtensionType;
	protected boolean FIsSetExtensionType;
	/**
	 * Resets the name and both flags but not the tag and type numbers; the cleared flags already
	 * keep those numbers out of saveToNode.
	 */
	protected final void clear() {
		FExtensionName = "";
		FIsSetExtensionTag = false;
		FIsSetExtensionType = false;
	}

	public TElKMIPExtensionInformation(String name) { 
		super();
		clear();
		FExtensionName = name;
	}

	final public boolean isSet() {
		return (FExtensionName != null ? FExtensionName.length() : 0) != 0;
	}

	final public void saveToNode(TElKMIPNode node) {

		if (!isSet()) 
			throw new EElKMIPError("Invalid Extension Information");

		// Writes into the given node itself, setting its tag and type 1, and then adds the
		// children.
		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_INFORMATION));
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_NAME), 7, FExtensionName));
		if (FIsSetExtensionTag)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TAG), 2, FExtensionTag, null));
		if (FIsSetExtensionType)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TYPE), 2, FExtensionType, null));
	}

	final public void loadFromNode(TElKMIPNode node) {
		int i, j;

		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_INFORMATION)) 
		{
			throw new EElKMIPError("Wrong Tag Name");
		}
		else
		{
			clear();
			i = node.getChildNodesCount() - 1;
			if (i >= 0)
			{
				j = -1;
				do
				{
					j++;
					// Children matching none of the three tags are skipped without error, and a
					// repeated tag simply overwrites the earlier value.
					if (SBBufferUtils.compareContent(node.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_NAME))
						FExtensionName = node.getChildNode(j).getValueAsString();

					if (SBBufferUtils.compareContent(node.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TAG))
						setExtensionTag(node.getChildNode(j).getValueAsInteger());

					if (SBBufferUtils.compareContent(node.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_EXTENSION_TYPE))
						setExtensionType(node.getChildNode(j).getValueAsInteger());
				}
				while ((i > j));
			}
		}
		// Checked after the loop, so an entry with no name child throws even when a tag or type
		// was read.
		if (!isSet()) 
			throw new EElKMIPError("Invalid Extension Information");
	}

	public final void assign(TElKMIPExtensionInformation item) {
		FExtensionName = item.getExtensionName();
		FExtensionTag = item.getExtensionTag();
		FIsSetExtensionTag = item.getIsSetExtensionTag();
		FExtensionType = item.getExtensionType();
		FIsSetExtensionType = item.getIsSetExtensionType();
	}

    public String getExtensionName() {
        return FExtensionName;
    }

    public int getExtensionTag() {
        return FExtensionTag;
    }

    public int getExtensionType() {
        return FExtensionType;
    }

    public boolean getIsSetExtensionTag() {
        return FIsSetExtensionTag;
    }

    public boolean getIsSetExtensionType() {
        return FIsSetExtensionType;
    }

    public void setExtensionName(String extensionName) {
        this.FExtensionName = extensionName;
    }

    public final void setExtensionTag(int extensionTag) {
        this.FIsSetExtensionTag = true;
        this.FExtensionTag = extensionTag;
    }

    public final void setExtensionType(int extensionType) {
        this.FIsSetExtensionType = true;
        this.FExtensionType = extensionType;
    }

    /**
     * Does not call clear, so the name stays null until set; isSet still treats a null name as
     * empty.
     */
    public TElKMIPExtensionInformation() { 
		super();
	}

	public static void fpc_init_typed_consts_helper() {}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
