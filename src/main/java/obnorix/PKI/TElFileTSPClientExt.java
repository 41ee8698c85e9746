/*
 * Exposes processReply of TElFileTSPClient with plain one-element arrays as out parameters. It
 * clears the caller's outputs, runs processReply on its own holder arrays, copies the four results
 * back and returns processReply's result unchanged.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TSBBaseObject;

class TElFileTSPClientExt extends TElFileTSPClient
{
    
    public final int processReplyExt(byte[] buffer, int[] status, int[] pkiFailInfo, byte[][] errorBuffer, String[] statusString)
    {
        int Result = 0;
        int initialValue = 0;
        // Outputs are cleared first, so if processReply throws, the caller sees zero status, zero
        // fail info and a null error and status string instead of earlier values.
        errorBuffer[0] = null;
        statusString[0] = null;
        status[0] = initialValue;
        initialValue = 0;
        pkiFailInfo[0] = initialValue;
        int[] statusRef;
        statusRef = new int[1];
        statusRef[0] = 0;
        int[] failInfoRef;
        failInfoRef = new int[1];
        failInfoRef[0] = 0;
        {
            byte[][] errorRef;
            errorRef = new byte[1][];
            system.fpc_initialize_array_dynarr(errorRef, 0);
            {
                String[] statusStringRef;
                statusStringRef = new String[1];
                system.fpc_initialize_array_unicodestring(statusStringRef, 0);
                Result = processReply(buffer, statusRef, failInfoRef, errorRef, statusStringRef);
                status[0] = statusRef[0];
                pkiFailInfo[0] = failInfoRef[0];
                errorBuffer[0] = errorRef[0];
                statusString[0] = statusStringRef[0];
            }

        }

        return Result;
    }

    public TElFileTSPClientExt()
    {
        super();
    }

    public TElFileTSPClientExt(TSBBaseObject Owner)
    {
        super(Owner);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
