/*
 * Pairs a TElBuiltInCryptoKeyContainerFileProtectionInfo with a
 * TElBuiltInCryptoKeyContainerFileEncapsulatedElement so the two can be passed around as one
 * object. Within this class both fields are set only by the two-argument constructor and read back
 * through getElement and getProtection. The no-argument constructor leaves them null.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

class TElBuiltInProtectedObjectInfo extends TObject
{


	protected TElBuiltInCryptoKeyContainerFileProtectionInfo FProtection;
	
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FElement;

	static {
		fpc_init_typed_consts_helper();
	}

	public  TElBuiltInProtectedObjectInfo()
	{
	}

	public  TElBuiltInProtectedObjectInfo(
		TElBuiltInCryptoKeyContainerFileProtectionInfo aProtection,
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement anElement)
	{
	    FProtection = aProtection;
	    FElement = anElement;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public  TElBuiltInCryptoKeyContainerFileEncapsulatedElement  getElement()
	
	{
	    return FElement;
	}
	public  TElBuiltInCryptoKeyContainerFileProtectionInfo  getProtection()
	
	{
	    return FProtection;
	}

}
