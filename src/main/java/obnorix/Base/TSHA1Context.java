package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/**
 * Holds SHA-1 hashing state: the running length, a 64-byte block buffer with its fill count, an
 * 80-entry working array sized like a SHA-1 message schedule, and the five state words A to E.
 * fpcDeepCopy writes all of it into another record, and clone writes it into a new one.
 */
public final class TSHA1Context extends FpcBaseRecordType {
    /*Accumulated message length.*/
    public long Size;
    /*Message block storage.*/
    public byte[] Buffer = new byte[64];
    /*Message block as a 32-bit integer storage.*/
    public int[] LChunk = new int[80];
    /*Current buffer size.*/
    public int BufSize;
    /*Hash state words.*/
    public int A, B, C, D, E;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /*
    	* Copies this record's values into the given record.
    */
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType req) {
          TSHA1Context gen_req = (TSHA1Context)req;
          gen_req.Size=Size;
          // The arrays are passed to the runtime's array copy together with the target's own
          // arrays, not reassigned. The target therefore keeps its own Buffer and LChunk objects.
          system.fpc_copy_shallow_array(Buffer,gen_req.Buffer,-1,-1);
          system.fpc_copy_shallow_array(LChunk,gen_req.LChunk,-1,-1);
          gen_req.BufSize=BufSize;
          gen_req.A=A;
          gen_req.B=B;
          gen_req.C=C;
          gen_req.D=D;
          gen_req.E=E;
    }


    @Override
    public final Object clone(){
      // The new instance gets fresh 64-byte and 80-int arrays from the field initializers, and the
      // array copies below fill them.
      TSHA1Context cloned = new TSHA1Context();
      cloned.Size=Size;
      system.fpc_copy_shallow_array(Buffer,cloned.Buffer,-1,-1);
      system.fpc_copy_shallow_array(LChunk,cloned.LChunk,-1,-1);
      cloned.BufSize=BufSize;
      cloned.A=A;
      cloned.B=B;
      cloned.C=C;
      cloned.D=D;
      cloned.E=E;
      return cloned;
    }
}
