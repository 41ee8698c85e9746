/*
 * Holds three 8-element int arrays X, C and K and a one-byte Carry, and supports copying them into
 * another instance. The arrays are created with the record, and both copy paths write into the
 * target's existing arrays instead of sharing this one's.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class Rabbit_Instance extends FpcBaseRecordType
{
    public int[] X = new int[8];

    public int[] C = new int[8];

    public byte Carry;

    public int[] K = new int[8];

    public Rabbit_Instance()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Creates a new instance and copies X, C, K and Carry into it, so changes to either copy do
     * not touch the other's arrays.
     */
    @Override
    final public Object clone()
    {
        Rabbit_Instance that = new Rabbit_Instance();
        system.fpc_copy_shallow_array(X, that.X, -1, -1);
        system.fpc_copy_shallow_array(C, that.C, -1, -1);
        system.fpc_copy_shallow_array(K, that.K, -1, -1);
        that.Carry = (byte) (Carry & 0xFF);
        return that;
    }

    /**
     * Same copying as clone, but into the given target, which must be a Rabbit_Instance whose
     * arrays are already allocated.
     */
    @Override
    final public void fpcDeepCopy(FpcBaseRecordType __obj)
    {
        Rabbit_Instance that = (Rabbit_Instance) __obj;
        system.fpc_copy_shallow_array(X, that.X, -1, -1);
        system.fpc_copy_shallow_array(C, that.C, -1, -1);
        system.fpc_copy_shallow_array(K, that.K, -1, -1);
        that.Carry = (byte) (Carry & 0xFF);
    }
}
