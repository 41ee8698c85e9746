/*
 * Holds a KMIP Application Specific Information attribute, which is a namespace string with an
 * optional data string, and converts it to and from a tree of TElKMIPNode objects. saveToNode
 * writes the inherited part first. It then adds an Attribute Value child holding the namespace
 * and, when the data is non-empty, the data. loadFromNode clears the fields and reads that shape
 * back. Both directions call isSet, which needs a non-empty namespace on top of the inherited
 * check, so an attribute without one can be neither saved nor loaded.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPApplicationSpecificInformationAttribute extends TElKMIPAttribute
{
	protected String FApplicationNamespace;
	protected String FApplicationData;
	public TElKMIPApplicationSpecificInformationAttribute(String application_namespace, String application_data, int index)
	{
		super();
		FApplicationNamespace = application_namespace;
		FApplicationData = application_data;
		FIndex = index;
		FName = "Application Specific Information";
		FMultiple = true;
	}

	protected void clear()
	{
		super.clear();
		FApplicationNamespace = "";
		FApplicationData = "";
	}

	public boolean isSet()
	{
		boolean result;
		result = false;
		if (!(super.isSet()))
			return result;
		// A null namespace counts as length 0, so null and "" both fail this check.
		if (!(((FApplicationNamespace == null) ? 0 : FApplicationNamespace.length()) != 0))
			return result;
		result = true;
		return result;
	}

	public void saveToNode(TElKMIPNode parent, boolean base_used)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(parent, base_used);

		int current_element = parent.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));

		// 7 is the KMIP text string item type
		parent.getChildNode(current_element).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE), 7, FApplicationNamespace));
		
		// Data that is null or empty is left out, so loading such a node leaves the data as the
		// empty string set by clear.
		if (((FApplicationData == null) ? 0 : FApplicationData.length()) != 0)
			parent.getChildNode(current_element).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_DATA), 7, FApplicationData));
	}

	public void loadFromNode(TElKMIPNode node)
	{
		int i;
		TElKMIPNode tmp_node1;
		int node_index;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");
		// Clearing first means fields absent from the node end up empty rather than keeping values
		// from an earlier load.
		clear();

		i = loadFromBaseNode(node);
		if (i < 0)
			throw new EElKMIPError("Invalid Attribute");

		// The index returned by loadFromBaseNode picks the child whose own children carry the
		// namespace and data.
		tmp_node1 = node.getChildNode(i);
		node_index = -1;
		// Children with other tags are skipped without error, and a repeated tag overwrites the
		// earlier value. With no children the loop does nothing and the isSet check below fails.
		for(int node_index_ = 0, node_index_hi = tmp_node1.getChildNodesCount() - 1; node_index_ <= node_index_hi; node_index_++) 
		{
			node_index++;
			if (SBBufferUtils.compareContent(tmp_node1.getChildNode(node_index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_NAMESPACE))
				FApplicationNamespace = tmp_node1.getChildNode(node_index).getValueAsString();

			if (SBBufferUtils.compareContent(tmp_node1.getChildNode(node_index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_APPLICATION_DATA))
				FApplicationData = tmp_node1.getChildNode(node_index).getValueAsString();
		}

		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
	}

	public void assign(TElKMIPAttribute source)
	{
		// Only an object of this same class is accepted; anything else throws before any field
		// changes.
		if (!(source instanceof TElKMIPApplicationSpecificInformationAttribute))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		FApplicationNamespace = ((TElKMIPApplicationSpecificInformationAttribute) source).getApplicationNamespace();
		FApplicationData = ((TElKMIPApplicationSpecificInformationAttribute) source).getApplicationData();
	}

	public TElKMIPApplicationSpecificInformationAttribute()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public String getApplicationData()
	{
		return FApplicationData;
	}

	public String getApplicationNamespace()
	{
		return FApplicationNamespace;
	}

	public void setApplicationData(String value)
	{
		FApplicationData = value;
	}

	public void setApplicationNamespace(String value)
	{
		FApplicationNamespace = value;
	}

}
