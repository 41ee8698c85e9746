/*
 * Holds error-message constants for the PKCS#11 manager, plus a helper that wraps one byte in a
 * new one-element array.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

public final class SBPKCS11Manager {
	static final String SIndexOutOfBounds = "Index out of bounds";
	static final String SObjectOwnerMustBeSpecified = "An owning ElPKCS11Manager for the object must be specified";
	static final String SPKCS11ProviderNotOpened = "PKCS#11 storage is not opened";
	static final String SComponentRequiresElevatedPermissions = "The component requires elevated permissions";
	
  


/**
 * Example: an input of 1 gives {1}. A new array is built on each call.
 */
static final byte[] bBoolToArray(byte bBool1)
  {
    byte[] bBool2 = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[1], false, true);
    bBool2[0] = (byte) (bBool1 & 0xff);
    return bBool2;
  }


}
