/*
 * Carries two public flags, ValidateChain and ValidateSignature, with no logic; both start false
 * as Java boolean fields.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElJAdESSignatureValidationStartEventParams extends TObject 
{
	public boolean ValidateChain;
	public boolean ValidateSignature;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
