/*
 * Carries two public flags, ValidateChain and ValidateSignature, and has no behaviour of its own.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElCAdESEventValidationFlags extends TObject
{
	public boolean ValidateChain; public boolean ValidateSignature;
public static void fpc_init_typed_consts_helper() { }

static {
	fpc_init_typed_consts_helper();
}
}
