/*
 * Plain record of public fields for one data request: two ids, a file handle, file and chunk
 * offsets, and a size.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;

public class TSBSftpDataRequestInfo extends TObject
{

	public int Id;

	public int DataID;

	public byte[] FileHandle;

	public long FileOffset;

	public long ChunkOffset;

	public long Size;

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){}
	
}
