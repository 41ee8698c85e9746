/*
 * Declares two operations: supportsLocation reports whether a location string is handled, and
 * getClientInstance returns an OCSP client for a tag.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCustomOCSPClientFactory extends TObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public abstract boolean supportsLocation(String location);
    public abstract TElOCSPClient getClientInstance(TObject tag);
    public static void fpc_init_typed_consts_helper()
    {
    }
}
