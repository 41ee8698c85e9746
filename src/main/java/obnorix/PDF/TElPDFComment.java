/*
 * Represents a PDF comment whose raw bytes in FData are '%' followed by the text and then the
 * file's end-of-line sequence. Reading the comment returns the bytes after the '%', while writing
 * rebuilds the whole buffer. setData keeps the type-error flag in step with whatever bytes arrive.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;

public class TElPDFComment extends TElPDFObject
{
    // returns the comment text without the leading '%'
    protected final byte[] rCmt()
    {
        byte[] result = new byte[0];

        // The flag stays set unless FData is non-null and its first byte is 37. In that case the
        // bytes from index 1 onward are copied, so a 4-byte FData yields 3 bytes.
        ftypeerr = true;
        if (FData != null && FData.length >= 1 && (FData[0] & 0xFF) == 37)
        {
            result = SBBufferUtils.cloneArray(FData, 1, (FData != null ? FData.length : 0 )- 1);
            ftypeerr = false;
        }

        return result;
    }

    // stores '%' + comment + end of line
    protected final void wCmt(byte[] value)
    {
        {
            byte[] oldData = FData;
            byte[] eol = FFile.pdf_eol();
            int eolLength = eol != null ? eol.length : 0;
            // The new length is the text length, plus one for '%', plus the end-of-line length.
            // Text "abc" with a two-byte end-of-line gives 6 bytes, with the end-of-line at
            // indices 4 and 5; a null value counts as length 0.
            FData = (byte[]) system.fpc_setlength_dynarr_generic(oldData,new byte[(value != null ? value.length : 0 )+1+eolLength],false,true);
        }

        FData[0] = (byte) 37;

        {
            byte[][] dataHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(dataHolder,0);
            dataHolder[0] =FData;
            SBPDFCore.arrCpy(value, 0, dataHolder, 1, value != null ? value.length : 0);
            FData = dataHolder[0];
        }
        byte[] eol = FFile.pdf_eol();

        {
            byte[][] dataHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(dataHolder,0);
            dataHolder[0] =FData;
            int offset = (value != null ? value.length : 0 )+1;
            byte[] eolCopy = FFile.pdf_eol();
            SBPDFCore.arrCpy(eol, 0, dataHolder, offset, eolCopy != null ? eolCopy.length : 0);
            FData = dataHolder[0];
        }
    }

    @Override
    public void setData(byte[] value)
    {
        super.setData(value);

        // The returned text is discarded; the call only updates ftypeerr for the new data.
        rCmt();
    }

    @Override
    public TElPDFObject createCopy()
    {
        TElPDFObject result;

        result = new TElPDFComment(FFile);
        this.copyBaseProps(result);
        ((TElPDFComment)result).setComment(this.getComment());
        return result;
    }

    public TElPDFComment()
    {

    }

    public TElPDFComment(TElPDFFile file)
    {
        super(file);
        sp_after = new byte[0];
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    // TElPDFComment class
    static { fpc_init_typed_consts_helper(); }
	public final byte[] getComment() {
		byte[] result;
		result = rCmt();
		return result;
	}
	public final void setComment( byte[] value ) {
		wCmt(value);
	}


}// class TElPDFComment
