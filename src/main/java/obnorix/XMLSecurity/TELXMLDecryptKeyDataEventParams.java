/*
 * Plain holder of a key-data object and a boolean result, both public fields with no logic.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TELXMLDecryptKeyDataEventParams extends TObject {
    public TElXMLKeyInfoData KeyData;
    public boolean Result;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
