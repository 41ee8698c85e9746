/*
 * Stores the OID and value bytes of an extended fail info on top of TElBodyPartReference. The
 * setters store cloneArray results, and the getters return the held arrays directly. Destroy hands
 * both arrays to releaseArrays before the base class is destroyed.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

// TElExtendedFailInfo
//   Extended fail information
 
public class TElExtendedFailInfo extends TElBodyPartReference
{
    
    byte[] FFailInfoOID;
    byte[] FFailInfoValue;

    public void Destroy() 
    {
        {
            // Each array field travels in its own one-element holder so that releaseArrays can
            // replace it; both slots are copied back into the fields afterwards.
            byte[][] oidRef;
            oidRef = new byte[1][];
            system.fpc_initialize_array_dynarr(oidRef, 0);
            oidRef[0] = FFailInfoOID;
            byte[][] valueRef;
            valueRef = new byte[1][];
            system.fpc_initialize_array_dynarr(valueRef, 0);
            valueRef[0] = FFailInfoValue;
            SBUtils.releaseArrays(oidRef, valueRef);
            FFailInfoOID = oidRef[0];
            FFailInfoValue = valueRef[0];
        }
        super.Destroy();
    }

    public final void setFailInfoOID(byte[] value)
    {

        {
            FFailInfoOID = SBBufferUtils.cloneArray(value);
        }

    }

    public final void setFailInfoValue(byte[] value)
    {

        {
            FFailInfoValue = SBBufferUtils.cloneArray(value);
        }

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public final byte[] getFailInfoOID()
    {
        return FFailInfoOID;
    }

    public final byte[] getFailInfoValue()
    {
        return FFailInfoValue;
    }


}
