/*
 * Holds a block's 64-bit size and offset, an int id and start index, a byte cache and a state;
 * Destroy releases the cache through a one-element array, then calls the parent's Destroy.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

public class TElSftpTransferBlock extends TObject 
{
    protected long FSize;
    protected long FOffset;
    protected int FId;
    protected byte[] FCache;
    protected TSBSftpTransferBlockState FState;
    protected int FStartIndex;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void Destroy() 
    {
	    byte[][] x1 = new byte[1][];
	    system.fpc_initialize_array_dynarr(x1, 0);
	    x1[0] = FCache;
	    SBUtils.releaseArray(x1);
	    FCache = x1[0];
	    super.Destroy();
    }

	public static void fpc_init_typed_consts_helper()
	{

	}
}
