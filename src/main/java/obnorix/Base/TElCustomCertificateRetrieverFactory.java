/*
 * Abstract factory contract that reports whether a general name and scheme are supported, and
 * creates a retriever client for an owner.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCustomCertificateRetrieverFactory extends TObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public abstract boolean supportsLocation(TSBGeneralName name, String scheme);

    public abstract TElCustomCertificateRetriever getClientInstance(TObject owner);
}
