/*
 * An endpoint type whose constructor only sets the inherited element name to SingleSignOnService;
 * everything else comes from TElSAMLEndpointType.
 */
package obnorix.SAMLCommon;

public class TElSAMLSingleSignOnServiceElement extends TElSAMLEndpointType
{
    public TElSAMLSingleSignOnServiceElement() {
        super();
        FElementName = "SingleSignOnService";
    }

    public void Destroy() {
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
