/*
 * Pairs a temporary stream with its file path, so TElFileDCStateStorage can rename or delete that
 * file once the stream is handed back.
 */
package obnorix.DC;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

class TElFileDCStateStorageStreamInfo extends TSBBaseObject
{
	protected String FPath;

	protected TElStream FStream;

	public TElFileDCStateStorageStreamInfo(String APath, TElStream AStream)
	{
		super();
		FPath = APath;
		FStream = AStream;
	}

	public TElFileDCStateStorageStreamInfo()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
