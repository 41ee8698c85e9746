/*
 * Builds and parses the request payload of a KMIP Archive batch item, which carries at most one
 * unique identifier. saveToNode writes the inherited batch item content and then a Request Payload
 * child, adding the identifier only when it is non-empty, so an empty payload is possible.
 * loadFromNode checks the Batch Item tag, clears the fields, reads the inherited part and then
 * walks the payload children. Parse problems go to SBKMIPCommon.parsingError together with the
 * base flag. Whatever it leaves in the load result and error message is copied back into the
 * fields.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPArchiveRequest extends TElKMIPRequestBatchItem
{
	protected String FUniqueIdentifier;
	public TElKMIPArchiveRequest(String unique_identifier, byte[] id)
	{
		// 21 is the KMIP Archive operation
		super(21, id);
		FUniqueIdentifier = unique_identifier;
	}

	protected void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
	}

	/**
	 * Adds nothing to the inherited check, so a request with an empty or null identifier still
	 * counts as set.
	 */
	public boolean isSet()
	{
		boolean result;
		result = super.isSet();

		return result;

	}

	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(node);

		int current_element = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		// 7 is the KMIP text string item type
		if (((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length()) != 0)
			node.getChildNode(current_element).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

	}

	public void loadFromNode(TElKMIPNode node, boolean base)
	{
		boolean uid;
		int index;
		TElKMIPNode tmp_node1;
		int node_index;
		int[] load_result;
		String[] load_error_message;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// One-element arrays let parsingError change the load result and message, and both are
			// copied back into the fields after the call. The same pattern repeats below for each
			// error.
			load_result = new int[] {FLoadResult};
			load_error_message = new String[1];
			system.fpc_initialize_array_unicodestring(load_error_message, 0);
			load_error_message[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", base, load_result, load_error_message);
			FLoadResult = load_result[0];
			FLoadErrorMessage = load_error_message[0];
		}
		else
		{
			clear();
			node_index = baseLoadFromNode(node, true);
			uid = false;
			// When the inherited loader gives no valid payload index, the error is reported and
			// parsing still falls through to the isSet check below.
			if (node_index <= -1)
			{
				load_result = new int[] {FLoadResult};
				load_error_message = new String[1];
				system.fpc_initialize_array_unicodestring(load_error_message, 0);
				load_error_message[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", base, load_result, load_error_message);
				FLoadResult = load_result[0];
				FLoadErrorMessage = load_error_message[0];
			}
			else
			{
				tmp_node1 = node.getChildNode(node_index);
				index = -1;
				for(int index_ = 0, index_hi = tmp_node1.getChildNodesCount() - 1; index_ <= index_hi; index_++) 
				{
					index++;
					// Any tag other than Unique Identifier is reported with code 2, and the loop
					// moves on to the next child.
					if (!SBBufferUtils.compareContent(tmp_node1.getChildNode(index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						load_result = new int[] {FLoadResult};
						load_error_message = new String[1];
						system.fpc_initialize_array_unicodestring(load_error_message, 0);
						load_error_message[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", base, load_result, load_error_message);
						FLoadResult = load_result[0];
						FLoadErrorMessage = load_error_message[0];
					}
					else
					{
						// A second identifier is reported with code 3, but its value is still
						// read, so the last one seen wins.
						if (!uid)
							uid = true;
						else
						{
							load_result = new int[] {FLoadResult};
							load_error_message = new String[1];
							system.fpc_initialize_array_unicodestring(load_error_message, 0);
							load_error_message[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", base, load_result, load_error_message);
							FLoadResult = load_result[0];
							FLoadErrorMessage = load_error_message[0];
						}
						FUniqueIdentifier = tmp_node1.getChildNode(index).getValueAsString();
					}
				}
			}

			if (!isSet())
			{
				load_result = new int[] {FLoadResult};
				load_error_message = new String[1];
				system.fpc_initialize_array_unicodestring(load_error_message, 0);
				load_error_message[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", base, load_result, load_error_message);
				FLoadResult = load_result[0];
				FLoadErrorMessage = load_error_message[0];
			}
		}
	}

	public void assign(TElKMIPRequestBatchItem source)
	{
		if (!(source instanceof TElKMIPArchiveRequest))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		FUniqueIdentifier = ((TElKMIPArchiveRequest) source).getUniqueIdentifier();
	}

	public TElKMIPArchiveRequest()
	{
		super();
	}

	/**
	 * Unlike the two-argument constructor, this one takes the operation code from the caller.
	 */
	public TElKMIPArchiveRequest(int op, byte[] id)
	{
		super(op, id);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}

	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}

}
