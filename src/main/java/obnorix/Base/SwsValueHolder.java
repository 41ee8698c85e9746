/*
 * Holds a string, a byte array and a long value.
 */
package obnorix.Base;

class SwsValueHolder extends TSBBaseObject
{
    protected String FVS;
    protected byte[] FVA;
    protected long FVI;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public SwsValueHolder()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * assign takes all three values from bd, with FVA going through SBBufferUtils.cloneArray.
     */
    protected final void assign(SwsValueHolder bd)
    {
        FVS = bd.FVS;
        FVA = SBBufferUtils.cloneArray(bd.FVA);
        FVI = bd.FVI;
    }
}
