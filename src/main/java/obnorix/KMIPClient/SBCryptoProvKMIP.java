/*
 * Static helpers for a KMIP crypto provider. kmipCryptoProvider builds one shared
 * TElKMIPCryptoProvider under the global lock and registers it, and later calls return that same
 * instance. The other methods are integer lookups (default key and block sizes, modes, paddings)
 * and decoders that turn raw attribute bytes into trimmed arrays, dates and booleans.
 */
package obnorix.KMIPClient;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.KMIPCommon.EElKMIPError;

public final class SBCryptoProvKMIP
{
  static final String SSessionNotFound = "KMIP session not found";
  static final String SUnsupportedAttribute = "Unsupported attribute";
  static final String SObjectIsNotKey = "Object is not a key";
  static TElCustomCryptoProvider G_KMIPCryptoProv;
  static TByteArrayConst SB_ALGSCHEME_PKCS5 = new TByteArrayConst();
  static TByteArrayConst SB_ALGSCHEME_ANSIX923 = new TByteArrayConst();
  // Each offset is tested against the value computed one step earlier.
  static final void getDefaultKeyAndBlockLengths(int AAlgorithm, int[] AKeySize, int[] ABlockSize)
  {
    // Both results come back through element 0 of their arrays, so each array needs a length of at
    // least one. Traced key/block pairs: 28673 gives 16/0, 28674 8/8, 28675 24/8, 28676 16/8,
    // 28677 16/16, 28678 24/16, 28679 32/16.
    if (AAlgorithm >= 28673)
    {
      int k = AAlgorithm - 28673;
      if (AAlgorithm == 28673)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 0;
        return;
      }
      if (k == 1)
      {
        AKeySize[0] = 8;
        ABlockSize[0] = 8;
        return;
      }
      k = AAlgorithm - 28674;
      if (k == 1)
      {
        AKeySize[0] = 24;
        ABlockSize[0] = 8;
        return;
      }
      k = AAlgorithm - 28675;
      if (k == 1)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 8;
        return;
      }
      k = AAlgorithm - 28676;
      if (k == 1)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28677;
      if (k == 1)
      {
        AKeySize[0] = 24;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28678;
      if (k == 1)
      {
        AKeySize[0] = 32;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28679;
      // This test jumps nine ahead, so 28688 gives 16/8, while 28680 to 28687 match nothing and
      // end at 0/0.
      if (k == 9)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 8;
        return;
      }
      k = AAlgorithm - 28688;
      if (k == 1)
      {
        AKeySize[0] = 0;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28689;
      if (k == 1)
      {
        AKeySize[0] = 0;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28690;
      if (k == 1)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 8;
        return;
      }
      k = AAlgorithm - 28691;
      // This test skips to 28693 (0/16), so 28692 falls through to 0/0.
      if (k == 2)
      {
        AKeySize[0] = 0;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28693;
      if (k == 1)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28694;
      if (k == 1)
      {
        AKeySize[0] = 24;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28695;
      if (k == 1)
      {
        AKeySize[0] = 32;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28696;
      if (k == 1)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28697;
      if (k == 1)
      {
        AKeySize[0] = 24;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28698;
      if (k == 1)
      {
        AKeySize[0] = 32;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28699;
      if (k == 1)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28700;
      if (k == 1)
      {
        AKeySize[0] = 24;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28701;
      if (k == 1)
      {
        AKeySize[0] = 32;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28702;
      // This test skips to 28704, so 28703 gets 0/0; 28704 and 28705 (next test) both give 16/16.
      if (k == 2)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 16;
        return;
      }
      k = AAlgorithm - 28704;
      if (k == 1)
      {
        AKeySize[0] = 16;
        ABlockSize[0] = 16;
        return;
      }
    }
    // Codes below 28673, above 28705, or in a gap reach this point with both sizes 0.
    AKeySize[0] = 0;
    ABlockSize[0] = 0;
  }

  public static final TElCustomCryptoProvider kmipCryptoProvider()
  {
    // The outer check avoids taking the lock once the instance exists. The inner check stops two
    // threads that both saw null from each creating and registering a provider.
    if (G_KMIPCryptoProv == null)
    {
      SBUtils.acquireGlobalLock();
      try
      {
        if (G_KMIPCryptoProv == null)
        {
          SBUtils.registerGlobalObject(G_KMIPCryptoProv = new TElKMIPCryptoProvider(), 110, null);
        }
      }
      finally
      {
        // Runs even if construction or registration throws, so the global lock is always released.
        SBUtils.releaseGlobalLock();
      }
    }
    return G_KMIPCryptoProv;
  }

  private static final void finalizeImplicit()
  {
  }

  static final byte[] truncateZeros(byte[] A, int ALen)
  {
    // Only the first ALen bytes are scanned. For example, {0,0,5,7} with ALen 4 leaves i at 2 and
    // returns the range {5,7}; all-zero input asks cloneArray for a range of length 0.
    int i = 0;
    while ((i <= ALen - 1) && ((A[i] & 0xff) == 0)) i = i + 1;
    return SBBufferUtils.cloneArray(A, i, ALen - i);
  }

  static final Date getDateTimeValue(byte[] A)
  {
    // Only exactly 8 bytes are accepted; null or any other length raises EElKMIPError. The 8 bytes
    // are then read as a 64-bit integer and converted as Unix time.
    if ((A == null) || (A.length != 8)) throw new EElKMIPError("Invalid DateTime value");
    return SBDateUtils.unixTimeToDateTime(SBBufferUtils.getInt64FromByteArrayBE(A, 0));
  }

  static final boolean getBooleanValue(byte[] A)
  {
    // Compares A against a one-byte buffer holding the value 1 and returns compareContent's
    // verdict.
    return SBBufferUtils.compareContent(A, SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\001", (short)0)));
  }

  // Each offset is tested against the value computed one step earlier.
  static final int kmipMode(int AMode)
  {
    // Maps 2 to 1, 3 to 4, 4 to 6, 5 to 2, 6 to 8 and 7 to 9; any other value gives -1.
    if (AMode >= 2)
    {
      int k = AMode - 2;
      if (AMode == 2) return 1;
      if (k == 1) return 4;
      k = AMode - 3;
      if (k == 1) return 6;
      k = AMode - 4;
      if (k == 1) return 2;
      k = AMode - 5;
      if (k == 1) return 8;
      k = AMode - 6;
      if (k == 1) return 9;
    }
    return -1;
  }

  /**
   * Maps 1 to 3 and 2 to 6; zero, negatives and values above 2 give -1.
   */
  static final int kmipPadding(int APadding)
  {
    if (APadding >= 1)
    {
      int k = APadding - 1;
      if (APadding == 1) return 3;
      if (k == 1) return 6;
    }
    return -1;
  }
}
