package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * State of a SHA-256 computation. Buffer is null until initialize or fpcInitializeRec runs.
 */
public final class TSHA256Context extends FpcBaseRecordType {
    /*Accumulated message length.*/
    public long Size;
    /*Message block storage.*/
    public byte[] Buffer ;
    /*Current buffer size.*/
    public int BufSize;
    /*Hash state words.*/
    public int A, B, C, D, E, F, G, H;

    static {
        fpc_init_typed_consts_helper();
    }

    public final void initialize()
    {
        // Allocates the 64-byte block buffer.
        Buffer = SBBufferUtils.newByteArray(64);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /*
                      * Copies this record's values into the given record; the buffer is shared.
                     */
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType req) {
        TSHA256Context gen_req = (TSHA256Context)req;
        gen_req.Size=Size;
        // The buffer is shared, so block writes made through one context are seen by the other.
        gen_req.Buffer=Buffer;
        gen_req.BufSize=BufSize;
        gen_req.A=A;
        gen_req.B=B;
        gen_req.C=C;
        gen_req.D=D;
        gen_req.E=E;
        gen_req.F=F;
        gen_req.G=G;
        gen_req.H=H;
    }

    public final void fpcInitializeRec(){
        // Sets an empty buffer, not a 64-byte one.
        Buffer = new byte[0];
    }

}
