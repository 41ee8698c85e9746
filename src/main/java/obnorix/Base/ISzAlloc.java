/*
 * Pairs an Alloc callback with a Free callback so both can be handed around as one object; the
 * two-argument constructor sets both, the empty one leaves both null.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class ISzAlloc extends TObject
{
    public TAlloc Alloc;

    public TFree Free;

    public ISzAlloc(TAlloc Alloc, TFree Free)
    {
        this.Alloc = Alloc;
        this.Free = Free;
    }

    public ISzAlloc()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
