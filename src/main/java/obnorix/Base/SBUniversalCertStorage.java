/*
 * Holds certificate-storage error codes and their matching messages.
 */
package obnorix.Base;

public final class SBUniversalCertStorage
{
public final static short ERROR_KS_MOD_CERTSTORAGE = 0x200;
/**
 * The codes run from 152065 to 152069, which is 0x25000 + 0x200 + 1 to 5, so they do not collide
 * with the key-storage codes 0x25001 to 0x25004.
 */
public final static int ERROR_KS_FAILED_TO_ADD_KEY = 152067;
public final static int ERROR_KS_FAILED_TO_ADD_CERT = 152068;
public final static int ERROR_KS_UNSUPPORTED_CERT_ALGORITHM = 152069;
public final static int ERROR_KS_CERT_NOT_FOUND = 152065;
public final static int ERROR_KS_OBJECT_NOT_A_CERT = 152066;
public final static String SFailedToAddKey = "Failed to add key";
public final static String SFailedToAddCert = "Failed to add certificate";
public final static String SCertNotFound = "Certificate with the provided ID not found in the storage";
public final static String SObjectNotACert = "Object is not a certificate";
}
