package obnorix.PKI;

/**
 * Cryptoki constants (PKCS#11 v2.40) named by the module loading code: the C_Initialize flag that
 * lets the library use the operating system's locking, and the return values it checks.
 */
public final class SBPKCS11Const
{
	/**
	 * These must equal Cryptoki's own values, since modules return and read them unchanged.
	 */
	public static final int CKF_OS_LOCKING_OK = 0x00000002;
	public static final int CKR_CANT_LOCK = 0x0000000A;
	public static final int CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x00000191;
}
