/*
 * Carries the stream and free-on-finish flag passed to temporary-stream event handlers such as
 * onEntityTempStream.
 */
package obnorix.PGP;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public class TElPGPCreateStreamEventParams extends TObject {
    public boolean FreeOnFinish;
    public TElStream Stream;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
