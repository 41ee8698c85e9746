/*
 * Defines key-storage error codes as offsets 1 to 4 on the facility base 0x25000, plus
 * package-private message texts for storage and crypto-provider failures.
 */
package obnorix.Base;

public final class SBUniversalKeyStorage
{

public static final int ERROR_FACILITY_KEYSTORAGE = 0x25000;
/**
 * 0x25000 + 0x1 = 0x25001. Certificate-storage codes start at 0x25201, so the two sets do not
 * overlap.
 */
public static final int ERROR_KS_KEY_NOT_FOUND = ERROR_FACILITY_KEYSTORAGE + 0x1;
public static final int ERROR_KS_UNSUPPORTED_KEY_TYPE = ERROR_FACILITY_KEYSTORAGE + 0x2;
public static final int ERROR_KS_OBJECT_NOT_FOUND = ERROR_FACILITY_KEYSTORAGE + 0x3;
public static final int ERROR_KS_FAILED_TO_ADD_OBJECT = ERROR_FACILITY_KEYSTORAGE + 0x4;

final static String SStorageAlreadyOpen = "Storage is already open";
final static String SStorageNotOpen = "Storage is not opened";
final static String SKeyNotFound = "Key not found";
final static String SUnsupportedKeyType = "Unsupported key type";
final static String SCryptoProviderNotFound = "Cryptoprovider not found";
final static String SObjectNotFound = "Object not found";
final static String SFailedToAddObject = "Failed to add object";
final static String SCannotChangeCPContainerOpen = "Cannot change the cryptoprovider for an opened storage";

}
