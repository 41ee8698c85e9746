/*
 * Sets up the process-wide exchange once: it stores the caller's interface object, creates and
 * registers an inner NeoExchangeState from the remote random, and passes a reply built from its
 * random to a static Ack method found on that interface. Later calls only replace the stored
 * interface and return. Any failure is rethrown as a plain Exception with a "Connection failed: "
 * prefix.
 */
package obnorix.Base;

import java.lang.reflect.Method;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class NeoInnerLayerEndpoint extends TObject
{
    protected static void connectOuterLayer(Class<? extends NeoInnerLayerEndpoint> A, Object intf, byte[] remote_random, int ExchangeSize, int random_salt_size) throws Exception
    {
        var msg2 = new byte[]{};
        try
        {
            // Stored before the existing-state check, so even a call that returns early replaces
            // the interface.
            SBUtils.G_NeoExchangeIntf = intf;
            if (SBUtils.G_NeoExchangeState == null)
            {
                // Sized to random_salt_size and filled from remote_random for that many bytes, so
                // remote_random is expected to hold at least that many.
                byte[] remRandom = (byte[]) system.fpc_setlength_dynarr_generic(new byte[]{}, new byte[random_salt_size], false, true);
                SBBufferUtils.sbMove(remote_random, 0, remRandom, 0, remRandom != null ? remRandom.length : 0);
                SBUtils.G_NeoExchangeState = new NeoExchangeState(remRandom, true);
                // The state is registered before Ack is invoked, so if Ack fails the state stays
                // and a retry returns early.
                SBUtils.registerGlobalObject(SBUtils.G_NeoExchangeState);
                msg2 = SBUtils.G_NeoExchangeState.getRandom();
                // The reply is the 32-byte random followed by the digest of the remote random
                // joined with that random.
                msg2 = SBBufferUtils.sbConcatArrays(msg2, SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(remRandom, msg2)));
                remRandom = null;
            }
            else
            {
                return;
            }
            if (SBUtils.G_NeoExchangeIntf != null)
            {
                // intf must be a Class declaring a method named Ack that takes one argument of
                // emptyArray()'s array type.
                Method method = ((Class) SBUtils.G_NeoExchangeIntf).getDeclaredMethod("Ack", SBUtils.emptyArray().getClass());
                if (method != null)
                {
                    method.setAccessible(true);
                    // Invoked with a null receiver, so Ack must be static.
                    method.invoke(null, new Object[]{msg2});
                }
            }
        }
        catch (Exception e)
        {
            // Wraps every failure, losing the original exception type and keeping only its
            // message.
            String[] __str = new String[1];
            system.fpc_initialize_array_unicodestring(__str, 0);
            __str[0] = "";
            system.fpc_unicodestr_concat(__str, "Connection failed: ", e.getMessage());
            throw new Exception(__str[0]);
        }
        msg2 = null;
    }

    public NeoInnerLayerEndpoint()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    protected static void fpc_init_typed_consts_helper()
    {
    }
}
