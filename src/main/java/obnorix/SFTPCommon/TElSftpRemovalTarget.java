/*
 * Holds one removal entry for the manager: the request id, which is -1 until one is assigned, the
 * file name and the transfer state.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;

public class TElSftpRemovalTarget extends TObject
{
	
	protected int FId;
	protected String FName;
	protected TSBSftpTransferBlockState FState;
    
    static
	{
		fpc_init_typed_consts_helper();
	}
    
    protected static void fpc_init_typed_consts_helper()
    {
    }
    
}
