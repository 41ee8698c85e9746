/*
 * Record of five coordinates, X, Y, Z, T and U, each a 16-int array created by the constructor.
 * clone builds a new record whose arrays then receive the source's contents, while fpcDeepCopy
 * writes into a caller-supplied record. Both use the runtime array helper and never reassign the
 * destination's array references.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBGroupElement448_Extensible extends FpcBaseRecordType
{

        public int[] X;
        public int[] Y;
        public int[] Z;
        public int[] T;
        public int[] U;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Every coordinate starts as sixteen zero ints.
     */
    public TSBGroupElement448_Extensible() {
        this.X = new int[16];

        this.Y = new int[16];

        this.Z = new int[16];

        this.T = new int[16];

        this.U = new int[16];
    }
    @Override
    public final Object clone()
    {
        TSBGroupElement448_Extensible _dest = new TSBGroupElement448_Extensible();
        system.fpc_copy_shallow_array(this.X, _dest.X, -1, -1);
        system.fpc_copy_shallow_array(this.Y, _dest.Y, -1, -1);
        system.fpc_copy_shallow_array(this.Z, _dest.Z, -1, -1);
        system.fpc_copy_shallow_array(this.T, _dest.T, -1, -1);
        system.fpc_copy_shallow_array(this.U, _dest.U, -1, -1);
        return _dest;
    }
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType _dest)
    {
        // All five destination arrays must be non-null, since the helper copies into them; the
        // cast rejects other record types.
        TSBGroupElement448_Extensible dest = (TSBGroupElement448_Extensible) _dest;
        system.fpc_copy_shallow_array(this.X, dest.X, -1, -1);
        system.fpc_copy_shallow_array(this.Y, dest.Y, -1, -1);
        system.fpc_copy_shallow_array(this.Z, dest.Z, -1, -1);
        system.fpc_copy_shallow_array(this.T, dest.T, -1, -1);
        system.fpc_copy_shallow_array(this.U, dest.U, -1, -1);
    }







}
