/*
 * Groups two Rabbit_Instance records, Rabbit and Rabbit_Master, and copies them as a unit. Both
 * are created with the context, so copying never meets a null member.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class Rabbit_Context extends FpcBaseRecordType
{
    public Rabbit_Instance Rabbit = new Rabbit_Instance();

    public Rabbit_Instance Rabbit_Master = new Rabbit_Instance();

    public Rabbit_Context()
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
     * Builds a new context and copies each member into the new one's fresh instances.
     */
    @Override
    final public Object clone()
    {
        Rabbit_Context that = new Rabbit_Context();
        Rabbit.fpcDeepCopy(that.Rabbit);
        Rabbit_Master.fpcDeepCopy(that.Rabbit_Master);
        return that;
    }

    /**
     * Writes into the target's existing instances rather than replacing them, so the target must
     * be a Rabbit_Context with both members set.
     */
    @Override
    final public void fpcDeepCopy(FpcBaseRecordType __obj)
    {
        Rabbit_Context that = (Rabbit_Context) __obj;
        Rabbit.fpcDeepCopy(that.Rabbit);
        Rabbit_Master.fpcDeepCopy(that.Rabbit_Master);
    }
}
