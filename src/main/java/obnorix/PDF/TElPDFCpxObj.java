/*
 * A PDF object that also carries a byte prefix, sp_before. The file-taking constructor fills it
 * from the file's newline string, while the no-argument constructor leaves it null.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElPDFCpxObj extends TElPDFObject
{
    protected byte[] sp_before;

    public final void setBefore(byte[] value)
    {
        // Stores the result of cloneArray; getBefore returns this stored field directly.
        sp_before = SBBufferUtils.cloneArray(value);
    }

    public TElPDFCpxObj(TElPDFFile file)
    {
        super(file);
        sp_before = SBUtils.bytesOfString(file.getNewLine());
    }

    @Override
    public void Destroy()
    {
        {
            byte[][] beforeHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(beforeHolder,0);
            beforeHolder[0] =sp_before;
            SBUtils.releaseArray(/*var*/ beforeHolder);
            sp_before = beforeHolder[0];
        }

        super.Destroy();
    }
    
    public TElPDFCpxObj()
    {
    	
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    // TElPDFCpxObj class
	static { fpc_init_typed_consts_helper(); }
	public byte[] getBefore() {
		return this.sp_before;
	}
    
}// class TElPDFCpxObj
