/*
 * Groups five public fields that are set and read directly: a trust-status list, a provider, a
 * service, a history instance and a status string.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

public class TElTSLManagerQualifiedStatusExResult extends TObject
{    
    public TElTrustServiceStatusList TSL;
    public TElTSLTSPType TSP;
    public TElTSLTSPService TSPService;
    public TElTSLServiceHistoryInstance HistoryInstance;
    public String QualifiedStatus;         

    static {
        fpc_init_typed_consts_helper();
    }

    static public void fpc_init_typed_consts_helper() {
    }
}
