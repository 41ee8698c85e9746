/*
 * Hashes and looks up NSEC3 data for DNSSEC checks. A name is lowercased, encoded and put through
 * salted SHA-1 one or more times. The hash is then base32-encoded into an owner label. A record
 * set is searched for the NSEC3 record that matches a name and for the one that covers it,
 * dropping one label at a time to reach the closest encloser. findClosestEncloser and the string
 * overload of findCoveringNSEC3 each build a temporary TElNSEC3Hash and free it in a finally
 * block. The unit also merges statuses, maps verify codes to statuses, sorts string lists by index
 * with a comparer, and lazily creates the shared DNS cache and client pool under a global lock.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBDNSSEC
{
  /**
   * Both cache defaults are signed bytes, so a replacement value above 127 would not fit.
   */
  final static byte DefaultDNSCacheCapacity = (byte) 100;

  final static byte DefaultDNSCacheValidity = (byte) 120;

  /**
   * Created on the first dnsClientPool call under the global lock and returned unchanged
   * afterwards; G_DNSCache follows the same rule through dnsCache.
   */
  static TElDNSClientPool G_DNSClientPool;

  static TElDNSCache G_DNSCache;

  final static String InAddrArpa = ".in-addr.arpa";

  final static String Local = ".local";

  // 42780..42782 are the unsigned forms of SB_DNS_VERIFY_INSECURE, _INDETERMINATE and _BOGUS
  final static byte vCodeToStatus(int vCode)
  {
    byte result;
    // Only 0 and the three unsigned codes map to a status. A sign-extended short constant such as
    // (short) 0xA71C, which is -22756, fails every vCode >= 0 test and reaches the exception.
    int vcodeMinus = vCode - 42780;
    if (((vCode >= 0)) && (vCode == 0))
    {
      result = SBDNSSECTypes.dnsSecure;
      return result;
    }
    int vcodeMinus2 = vCode - 42781;
    if (((vCode >= 0)) && (vcodeMinus == 0))
    {
      result = SBDNSSECTypes.dnsInsecure;
      return result;
    }
    if (((vCode >= 0)) && (vcodeMinus2 == 0))
    {
      result = SBDNSSECTypes.dnsIndeterminate;
      return result;
    }
    int vcodeMinus3 = vCode - 42782;
    if (((vCode >= 0)) && (vcodeMinus3 == 0))
    {
      result = SBDNSSECTypes.dnsBogus;
      return result;
    }
    throw new EElDNSSECError(SBStrUtils.format(SBDNSSECConsts.SDNSErrorInvalidVerificationCode, new Object[] {vCode}));
  }

  final static String nsec3HashToString(byte[] orgHash, boolean asLowerCase)
  {
    String encName;
    // Base32 turns each 5 bits into one character, so a 20-byte SHA-1 hash becomes a 32-character
    // label; lowercasing keeps that length.
    encName = SBUtils.stringOfBytes(SBEncoding.base32EncodeBuffer(orgHash, true));
    if (asLowerCase)
      encName = SBStrUtils.lowerCase(encName);
    String result = encName;
    return result;
  }

  final static String nsec3HashToDomainName(byte[] hash, String rootDomain, boolean asLowerCase)
  {
    String result;
    String encName;
    encName = nsec3HashToString(hash, asLowerCase);
    int rootLength = 0;
    // A null or empty root returns the bare label; otherwise label 'abc' with root 'example.com'
    // gives 'abc.example.com'.
    if (rootDomain != null) rootLength = rootDomain.length();
    if (rootLength > 0)
    {
      result = encName + '.' + rootDomain;
      return result;
    }
    result = encName;
    return result;
  }

  final static byte[] hashNSEC3ToBuffer(String encodedName, byte[] salt, int iterations)
  {
    byte[] result;
    TSHA1Context ctx = null;
    TMessageDigest160 dgst = null;
    int cur = 0;
    byte[] inBuf;
    byte[] tmp0;
    int nameLen;
    int saltLen;
    int iter;
    ctx = new TSHA1Context();
    dgst = new TMessageDigest160();
    tmp0 = new byte[0];
    nameLen = 0;
    if (encodedName != null) nameLen = encodedName.length();
    // The buffer gets length + 2 bytes for a non-empty name and 1 byte for a null or empty one,
    // e.g. 'a.b' (3 characters) gets 5.
    nameLen++;
    if (nameLen > 1) nameLen++;
    inBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmp0, new byte[nameLen], false, true);
    cur = 0;
    byte[][] bufRef = new byte[][] {inBuf};
    int[] curRef = new int[] {cur};
    // Lowercasing first makes the hash input independent of letter case in encodedName.
    SBDNSSECUtils.writeDomainName(SBStrUtils.lowerCase(encodedName), bufRef, curRef);
    inBuf = bufRef[0];
    cur = curRef[0];
    saltLen = 0;
    if (salt != null) saltLen = salt.length;
    // The body runs iterations + 1 times, since iter counts up from 0 until it equals iterations:
    // 0 gives one SHA-1 pass and 2 gives three. A negative count skips hashing and returns the
    // encoded name.
    if (iterations >= 0)
    {
      iter = -1;
      do
      {
        iter++;
        SBSHA.initializeSHA1(ctx);
        // Each pass hashes the previous output and then the salt; from the second pass on the
        // input is the 20-byte digest, so nameLen is reset after each pass.
        if (nameLen > 0) SBSHA.hashSHA1(ctx, inBuf, 0, nameLen);
        if (saltLen > 0) SBSHA.hashSHA1(ctx, salt, 0, saltLen);
        SBSHA.finalizeSHA1(ctx).fpcDeepCopy(dgst);
        inBuf = SBBufferUtils.digestToByteArray160(dgst);
        nameLen = 0;
        if (inBuf != null) nameLen = inBuf.length;
      }
      while (!(iterations <= iter));
    }
    result = inBuf;
    return result;
  }

  final static int findCoveringNSEC3(TElDNSResourceRecordSet dnsrrs, final TElNSEC3Hash nsec3, TElNSEC3Hash found)
  {
    int result;
    int k = 0;
    String curDomain = "";
    TElDNSNextSecure3Record curRecord;
    // Scans NSEC3 records in index order through findAny, skips any whose hash algorithm byte is
    // not 1, and returns the first covering index; if none covers, the negative index that ended
    // the scan is returned.
    k = dnsrrs.findAny(TSBDNSResourceType.dnsNextSecure3, k);
    while (k >= 0)
    {
      curRecord = (TElDNSNextSecure3Record) (dnsrrs.getItem(k));
      if (((short) (curRecord.getAlgorithm() & 0xFF)) == ((short) 1))
      {
        // Each record's salt and iteration count go to nsec3.validate before nsec3's domain is
        // used in the comparisons below.
        nsec3.validate(curRecord.getSalt(), (short) (curRecord.getIterations() & 0xFFFF));
        if (SBDNSSECUtils.compareDomainNames(curRecord.getName(), nsec3.getDomain()) < 0)
        {
          curDomain = nsec3HashToDomainName(curRecord.getNextOwnerName(), found.getName(), true);
          // The record covers the target when its owner sorts before the target and its next
          // owner, rebuilt as a lowercase label under found.getName(), either equals found's
          // domain ignoring case or sorts after the target.
          if (SBStrUtils.sameText(curDomain, found.getDomain()) || (SBDNSSECUtils.compareDomainNames(nsec3.getDomain(), curDomain) < 0))
          {
            result = k;
            String[] tmp1 = new String[] {curDomain};
            SBUtils.releaseString(tmp1);
            curDomain = tmp1[0];
            return result;
          }
        }
      }
      k++;
      k = dnsrrs.findAny(TSBDNSResourceType.dnsNextSecure3, k);
    }
    result = k;
    String[] tmp3 = new String[] {curDomain};
    SBUtils.releaseString(tmp3);
    curDomain = tmp3[0];
    return result;
  }

  final static int findCoveringNSEC3(TElDNSResourceRecordSet dnsrrs, final String qDomain, TElNSEC3Hash found)
  {
    int result;
    TElNSEC3Hash q;
    // The temporary hash copies found's name, salt and iteration count, and the finally block
    // frees it even if the search throws.
    q = new TElNSEC3Hash(qDomain, found.getName(), found.getSalt(), (short) (found.getIterations() & 0xFFFF));
    try {
      result = findCoveringNSEC3(dnsrrs, q, found);
      return result;
    }
    finally {
      Object[] tmp1 = new Object[] {q};
      SBUtils.freeAndNil(tmp1);
      q = (TElNSEC3Hash) tmp1[0];
    }
  }

  final static boolean findClosestEncloser(TElDNSResourceRecordSet dnsrrs, TElNSEC3Hash nsec3, String qName, String[] closestEnclosersDomain, int[] nsec1Index, int[] nsec2Index)
  {
    boolean result;
    TElNSEC3Hash q = null;
    int cnt = 0;
    closestEnclosersDomain[0] = null;
    nsec1Index[0] = 0;
    nsec2Index[0] = 0;
    nsec2Index[0] = 0;
    boolean gotClosestEncloser = false;
    cnt = SBDNSSECUtils.labelCount(qName);
    closestEnclosersDomain[0] = qName;
    q = new TElNSEC3Hash(qName, nsec3.getName(), nsec3.getSalt(), (short) (nsec3.getIterations() & 0xFFFF));
    try {
      while (true)
      {
        nsec1Index[0] = dnsrrs.find(q.getDomain(), TSBDNSResourceType.dnsNextSecure3, 0);
        while ((nsec1Index[0] >= 0) && (((short) (((TElDNSNextSecure3Record) (dnsrrs.getItem(nsec1Index[0]))).getAlgorithm() & 0xFF)) != ((short) 1)))
        {
          nsec1Index[0] = dnsrrs.find(q.getDomain(), TSBDNSResourceType.dnsNextSecure3, nsec1Index[0] + 1);
        }
        if (nsec1Index[0] < 0)
          gotClosestEncloser = false;
        int k = findCoveringNSEC3(dnsrrs, q, nsec3);
        if (k >= 0)
        {
          gotClosestEncloser = true;
          nsec2Index[0] = k;
        }
        // A matching record stops the walk. Both indexes survive only if a covering record was
        // found for this candidate or, via gotClosestEncloser, for the candidate tried just before
        // it; otherwise both become -1.
        if (nsec1Index[0] >= 0)
        {
          if (!gotClosestEncloser)
          {
            nsec1Index[0] = -1;
            nsec2Index[0] = -1;
          }
          break;
        }
        // Reaching nsec3's own name with no matching record ends the walk with nsec1Index
        // negative, so the result is false.
        if (SBStrUtils.sameText(closestEnclosersDomain[0], nsec3.getName()))
          break;
        cnt--;
        // Otherwise cnt, which starts at qName's label count, drops by one, and the shortened
        // candidate is set on q for the next round.
        closestEnclosersDomain[0] = SBDNSSECUtils.extractLabels(closestEnclosersDomain[0], cnt);
        q.setName(closestEnclosersDomain[0]);
      }
      result = (nsec1Index[0] >= 0) && (nsec2Index[0] >= 0);
      return result;
    }
    finally {
      Object[] tmp1 = new Object[] {q};
      SBUtils.freeAndNil(tmp1);
      q = (TElNSEC3Hash) tmp1[0];
    }
  }

  final static void quickSort(TElStringList list, int l, int r, TStringListComparer comparer)
  {
    int i = 0;
    int j = 0;
    int p = 0;
    do
    {
      i = l;
      j = r;
      // p is a position because the comparer reads items through the list; the middle index (l +
      // r) >>> 1 is taken, e.g. l = 0 and r = 9 give 4.
      p = (l + r) >>> 1;
      do
      {
        while (0 > comparer.invoke(list, i, p))
        {
          i++;
        }
        while (0 < comparer.invoke(list, j, p))
        {
          j--;
        }
        if (i <= j)
        {
          if (i != j)
            list.exchange(i, j);
          // If the pivot item itself is swapped, p moves with it so later comparisons keep using
          // the same pivot value.
          if (i == p)
            p = j;
          else if (j == p)
            p = i;
          i++;
          j--;
        }
      }
      while (!(i > j));
      // The left part is sorted by recursion and the right part by the outer loop with l = i, so
      // recursion happens on one side only.
      if (j > l)
        quickSort(list, l, j, comparer);
      l = i;
    }
    while (!(i >= r));
  }

  final static void sortStringListInD4(TElStringList list, TStringListComparer comparer)
  {
    // With zero or one item nothing happens, so quickSort never sees an empty range.
    if (list.getCount() > 1)
      quickSort(list, 0, list.getCount() - 1, comparer);
  }

  static public TElDNSCache dnsCache()
  {
    TElDNSCache result;
    if (G_DNSCache == null)
    {
      SBUtils.acquireGlobalLock();
      try {
        // The second null check under the lock stops two threads that both saw null from each
        // creating an instance; dnsClientPool uses the same pattern.
        if (G_DNSCache == null)
          SBUtils.registerGlobalObject(G_DNSCache = new TElDNSCache());
      }
      finally {
        SBUtils.releaseGlobalLock();
      }
    }
    result = G_DNSCache;
    return result;
  }

  static public TElDNSClientPool dnsClientPool()
  {
    TElDNSClientPool result;
    if (G_DNSClientPool == null)
    {
      SBUtils.acquireGlobalLock();
      try {
        if (G_DNSClientPool == null)
          SBUtils.registerGlobalObject(G_DNSClientPool = new TElDNSClientPool());
      }
      finally {
        SBUtils.releaseGlobalLock();
      }
    }
    result = G_DNSClientPool;
    return result;
  }

  static byte muxStatus(byte s1, byte s2)
  {
    byte result = 0;
    // Precedence is Bogus, then Insecure, then Indeterminate. Secure with Indeterminate gives
    // Indeterminate, Insecure with Bogus gives Bogus, and only inputs matching none of the three
    // yield Secure.
    if ((s1 == SBDNSSECTypes.dnsBogus) || (s2 == SBDNSSECTypes.dnsBogus))
    {
      result = SBDNSSECTypes.dnsBogus;
      return result;
    }
    if ((s1 == SBDNSSECTypes.dnsInsecure) || (s2 == SBDNSSECTypes.dnsInsecure))
    {
      result = SBDNSSECTypes.dnsInsecure;
      return result;
    }
    if ((s1 == SBDNSSECTypes.dnsIndeterminate) || (s2 == SBDNSSECTypes.dnsIndeterminate))
    {
      result = SBDNSSECTypes.dnsIndeterminate;
      return result;
    }
    result = SBDNSSECTypes.dnsSecure;
    return result;
  }

}
