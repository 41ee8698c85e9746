/*
 * Acts as the base DC encoding: encode and decode both throw EElDCEncodingError, so nodes can be
 * encoded or decoded only by subclasses that override them.
 */
package obnorix.Base;

public class TElDCEncoding extends TSBBaseObject 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public void encode(TElDCNode node, TElStream stream)
	{
		throw new EElDCEncodingError("Method not implemented. Use derived classes.");
	}

	public void decode(TElDCNode node, TElStream stream, int maxLen )
	{
		throw new EElDCEncodingError("Method not implemented. Use derived classes.");
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getName()
	{
		return "Base";
	}

	public String getDescription()
	{
		return "A prototype class for all DC encodings. Please do not use this class explicitly, use descendant classes instead.";
	}
}
