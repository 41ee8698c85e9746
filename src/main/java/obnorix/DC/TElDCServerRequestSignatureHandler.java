/*
 * Base signature handler whose validateSignature and getName both throw EElDCServerError
 * "Unsupported operation", so a call returns normally only on a subclass that overrides them.
 */
package obnorix.DC;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElDCServerRequestSignatureHandler extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public void validateSignature(byte[] AKeyIDentifier, byte[] AData, int AdataSize, TElStringList ADigestAlgorithm)
    {
		throw new EElDCServerError("Unsupported operation");
	}
    
    public String getName()
    {
    	throw new EElDCServerError("Unsupported operation");
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
