/*
 * Base for HTTP transfer-coding processors: subclasses implement initialize, decodeData and
 * encodeData, and share the encoder flag and a running count of payload bytes encoded, read
 * through getBytesEncoded.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public abstract class TElHTTPEncodingProcessor extends TObject
{
	protected boolean FIsEncoder;
	
	protected long FBytesEncoded;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public abstract void initialize(boolean encoder);


	public abstract byte[] decodeData(byte[] buffer, int index, int size, int[] processed, TSBBoolean endReached);

	public abstract byte[] encodeData(byte[] buffer, int index, int size);


	public long getBytesEncoded()
	{
		return FBytesEncoded;
	}
	
}
