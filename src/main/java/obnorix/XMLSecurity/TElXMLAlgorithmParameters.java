/*
 * Abstract base for algorithm-parameter elements: each subclass supplies a copy of itself and the
 * matching crypto-provider parameter object.
 */
package obnorix.XMLSecurity;

import obnorix.Base.TElCPParameters;
import obnorix.XML.TElXMLCustomElement;

public abstract class TElXMLAlgorithmParameters extends TElXMLCustomElement {
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public abstract TElXMLAlgorithmParameters clone_2();
    public abstract TElCPParameters getCryptoProviderParameters();

}
