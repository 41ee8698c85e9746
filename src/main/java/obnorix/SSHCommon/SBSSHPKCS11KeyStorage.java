/*
 * Holds package-private message strings for key storage errors; the class declares nothing else.
 */
package obnorix.SSHCommon;

public final class SBSSHPKCS11KeyStorage {
	final static String SComponentDoesNotSupportSerialization = "Component does not support serialization";
	final static String SComponentRequiresElevatedPermissions = "The component requires elevated permissions";
	final static String SIncompatibleKeyType = "Incompatible key object type";
}
