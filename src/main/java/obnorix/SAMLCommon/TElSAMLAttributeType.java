/*
 * Shared base type for AttributeStatement entries; it adds nothing to TElSAMLElement.
 */
package obnorix.SAMLCommon;

public class TElSAMLAttributeType extends TElSAMLElement
{
	
	static {
        fpc_init_typed_consts_helper();
    } 
	public static void fpc_init_typed_consts_helper()
	{
        
	}

}
