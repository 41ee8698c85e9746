package app.signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Base64;

import org.junit.Test;

public class CertificateStorageTest {
    // A self-signed EC certificate, subject CN=Misc Test.
    private static final byte[] CERT = Base64.getDecoder().decode(
            "MIIBQjCB6KADAgECAgkA8W+NguI4JFQwCgYIKoZIzj0EAwIwFDESMBAGA1UEAxMJTWlzYyBUZXN0MCAXDTI2MTIxMzA0MjkzMloYDzIxMjYxMTE5MDQyOTMyWjAUMRIwEAYDVQQDEwlNaXNjIFRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATM9tvJTb1IdjYD5rGqbSIRCaJYxvznhOljjj+AlITX0mMdkMJbM5zKOT+DN+NDCZm6gshxgb4+QT0oqr/NckanoyEwHzAdBgNVHQ4EFgQUp3Wt7MzgzmnVHmmuSR1vjRJo+yIwCgYIKoZIzj0EAwIDSQAwRgIhAMUR+jOxjK2+/gXnLmzwX8HZ8VQmqKkLcyWKSbtl73sgAiEA5e79O4hAMy+gZU1PW/r+3UY4Nu39wI2m1+ho7KY+Fek=");

    private static CertificateStorage memoryStorageWithCert() {
        CertificateStorage storage = new CertificateStorage(null, null);
        // An empty URI opens the storage in memory, like the open("memory", "") call further down.
        storage.openUri("");
        storage.loadFromBuffer(CERT);
        return storage;
    }

    private static void assertCode(int code, Runnable action) {
        try {
            action.run();
            // The AssertionError from fail is not an XmlSecurityException, so it passes through
            // the catch below.
            fail("expected error " + code);
        } catch (XmlSecurityException ex) {
            assertEquals(code, ex.getErrorCode());
        }
    }

    @Test
    public void exportedCertificatesImportIntoANewStorage() {
        CertificateStorage storage = memoryStorageWithCert();
        assertEquals(1, storage.getPinnedCerts().count());
        assertEquals("Misc Test", storage.getPinnedCerts().getCertificateAt(0).getSubject());
        for (String format : new String[] {"pem", "pfx", "pkcs7"}) {
            CertificateStorage copy = new CertificateStorage(null, null);
            copy.open("memory", "");
            // Each export format must import back as exactly one certificate; the format names the
            // failing case.
            copy.importFromBuffer(storage.saveToBuffer(format, 0), "", false);
            assertEquals(format, 1, copy.getPinnedCerts().count());
        }
    }

    @Test
    public void selectionFollowsMaskCaseAndPrivateKey() {
        CertificateStorage storage = memoryStorageWithCert();
        // The lowercase mask matches the subject Misc Test with 0 but not with 1.
        storage.selectCertificates("*misc*", false, 0);
        assertEquals(1, storage.getSelectedCerts().count());
        storage.selectCertificates("*misc*", false, 1);
        assertEquals(0, storage.getSelectedCerts().count());
        // Even * selects nothing here, since only a certificate was loaded, with no private key.
        storage.selectCertificates("*", true, 0);
        assertEquals(0, storage.getSelectedCerts().count());
    }

    @Test
    public void removeCloseAndLocationErrors() {
        CertificateStorage storage = memoryStorageWithCert();
        storage.removeCertificate(0);
        assertEquals(0, storage.getPinnedCerts().count());
        // With the only certificate removed, pinning has nothing to pin and fails.
        assertCode(1048578, () -> storage.pinCertificate());
        storage.close(false);
        assertFalse(storage.isOpen());
        // A closed storage refuses further loads.
        assertCode(1048579, () -> storage.loadFromBuffer(CERT));
        assertCode(28311561, () -> storage.openUri("ftp://example"));
        CertificateStorage memory = new CertificateStorage(null, null);
        memory.openUri("");
        // A storage opened in memory refuses a PKCS#11 login.
        assertCode(28311577, () -> memory.loginPkcs11(0, "", false));
    }
}
