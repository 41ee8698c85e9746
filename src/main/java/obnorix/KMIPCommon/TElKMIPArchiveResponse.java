/*
 * Builds and parses the response payload of a KMIP Archive batch item, where the result status
 * decides the shape. For status 1 no payload is written and no identifier is required. For any
 * other status, saveToNode adds a Response Payload holding the unique identifier, and isSet
 * demands that the identifier be non-empty. loadFromNode follows the request parser, passing
 * problems with the base flag to SBKMIPCommon.parsingError. It copies back the load result and
 * error message returned through one-element arrays.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPArchiveResponse extends TElKMIPResponseBatchItem
{
	protected String FUniqueIdentifier;
	public TElKMIPArchiveResponse(int status, String unique_identifier, byte[] id)
	{
		// 21 is the KMIP Archive operation
		super(21, status, id);
		FUniqueIdentifier = unique_identifier;
	}

	protected void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
	}

	public boolean isSet()
	{
		boolean result;
		boolean failed;
		result = false;
		if (!(super.isSet()))
			return result;
		// a failed result (status 1) carries no unique identifier
		failed = FResultStatus == 1;
		if (!(failed))
		{
			// Example: status 0 with identifier "" fails here, while status 1 with the same empty
			// identifier passes.
			if (!(((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length()) != 0))
				return result;
		}
		result = true;
		return result;
	}

	public void saveToNode(TElKMIPNode node)
	{
		int current_element;

		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(node);
		// Uses the same status test as isSet, so a non-failed response reaching this point has an
		// identifier that isSet has already found non-empty.
		if (FResultStatus != 1)
		{
			current_element = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

			// 7 is the KMIP text string item type
			node.getChildNode(current_element).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

		}
	}

	public void loadFromNode(TElKMIPNode node, boolean base)
	{
		boolean uid;
		TElKMIPNode tmp_node1;
		int node_index;
		int i;
		int[] load_result;
		String[] load_error_message;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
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
			i = baseLoadFromNode(node, true);
			uid = false;
			// Unlike the request parser, a missing payload index is not reported here. The isSet
			// check below decides, and it passes with no payload when the status is 1 and the
			// inherited check holds.
			if (i > -1)
			{
				tmp_node1 = node.getChildNode(i);
				node_index = -1;
				for(int node_index_ = 0, node_index_hi = tmp_node1.getChildNodesCount() - 1; node_index_ <= node_index_hi; node_index_++) 
				{
					node_index++;
					// Unknown tags get code 2 and duplicate identifiers get code 3. In both cases
					// the loop continues, and a later identifier overwrites an earlier one.
					if (!SBBufferUtils.compareContent(tmp_node1.getChildNode(node_index).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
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
						FUniqueIdentifier = tmp_node1.getChildNode(node_index).getValueAsString();
					}
				}
			}

			// Runs on every path past the tag check and catches a non-failed status that arrived
			// without an identifier.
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

	public void assign(TElKMIPResponseBatchItem source)
	{
		if (!(source instanceof TElKMIPArchiveResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		FUniqueIdentifier = ((TElKMIPArchiveResponse) source).getUniqueIdentifier();
	}

	public TElKMIPArchiveResponse()
	{
		super();
	}

	/**
	 * Lets the caller pick the operation code instead of the fixed Archive code.
	 */
	public TElKMIPArchiveResponse(int op, int status, byte[] id)
	{
		super(op, status, id);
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
