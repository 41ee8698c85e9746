/*
 * Holds an output byte buffer, a write position, a remaining count, an ISeqOutStream reference and
 * an overflow flag, all starting at Java defaults.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

class TElSeqOutStreamBuf extends TObject
{
    public byte[] data;
    public int dataPos;
    public int rem;
    public ISeqOutStream funcTable;
    public boolean overflow;

    static {
	fpc_init_typed_consts_helper();
    }

    public TElSeqOutStreamBuf() {
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
