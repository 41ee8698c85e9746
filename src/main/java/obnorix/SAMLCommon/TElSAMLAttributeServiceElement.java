/*
 * Represents the AttributeService endpoint element. Apart from setting FElementName after the base
 * constructor, it adds nothing to TElSAMLEndpointType.
 */
package obnorix.SAMLCommon;

public class TElSAMLAttributeServiceElement extends TElSAMLEndpointType
{
    public TElSAMLAttributeServiceElement()

    {
    	super();    	
        FElementName = "AttributeService";        
    }
    
    public void Destroy()
    {
        super.Destroy();
    }
    
    static {
        fpc_init_typed_consts_helper();
    } 
	public static void fpc_init_typed_consts_helper()
	{
        
	}
    
}
