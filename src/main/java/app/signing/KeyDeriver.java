package app.signing;

import obnorix.Base.TElSymmetricKeyMaterial;

/**
 * Turns a password into key bytes.
 */
public class KeyDeriver {
    // Derives a 128-bit key from the password, using the second argument as salt
    public static byte[] derivePasswordKey(String password, String email) {

        byte[] derivedKey = null;

        {
            TElSymmetricKeyMaterial kd = new TElSymmetricKeyMaterial(null);
            try
            {
                // The same password and email always give the same key; changing either gives a
                // different key.
                kd.deriveKey(128, password, email);
                derivedKey = kd.getKey();
            }
            finally
            {
                // The key bytes are read before kd is released.
                CoreUtils.ignore(kd);
            }
        }

        return derivedKey;
    }
}
