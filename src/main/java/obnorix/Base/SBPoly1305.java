package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBPoly1305
{
  
  // Generates a Poly1305 tag for a message
  public static final byte [] generatePoly1305(byte [] key, byte [] msg)
  {
    byte [] res = new byte [16];
    byte [] r = new byte [SBPoly1305.TPoly1305PartSize];
    byte [] s = new byte [SBPoly1305.TPoly1305PartSize];
    byte [] a = new byte [SBPoly1305.TPoly1305PartSize];
    byte [] nn = new byte [SBPoly1305.TPoly1305PartSize];
    int [] prod = new int [SBPoly1305.TPoly1305PartSize];
    int j = 0;
    int k = 0;
    int n = 0;
    int mlen = 0;
    if ((key != null ? key.length : 0) != SBPoly1305.TPoly1305KeySize)
      throw new EElBasicCryptoError("Wrong Poly1305 key size");
    // split the key into r and s
    System.arraycopy(key, 0, r, 0, 16);
    System.arraycopy(key, 16, s, 0, 16);
    r[16] = 0;
    s[16] = 0;
    SBPoly1305.poly1305Clamp(r);
    // a = 0
    for (j = 0; j <= 16; ++j)
      a[j] = 0;
    n = (msg != null ? msg.length : 0)/16;
    // main loop
    for (j = 0; j <= n - 1; ++j)
    {
      // get the next block
      for (k = 0; k <= 15; ++k)
        nn[k] = (byte) (msg[j*16 + k] & 255);
      nn[16] = 1;
      // add the next block to accumulator
      poly1305Add(nn, a);
      // multiply and adjust the result a = a * r mod P;
      System.arraycopy(poly1305Mult(r, a), 0, prod, 0, SBPoly1305.TPoly1305PartSize);
      System.arraycopy(poly1305Squeeze(prod), 0, a, 0, SBPoly1305.TPoly1305PartSize);
    }
    // the last chunk, if any
    if ((msg != null ? msg.length : 0) % 16 != 0)
    {
      mlen = n<<4/*x16*/;
      for (j = 0; j <= (msg != null ? msg.length : 0) - mlen - 1; ++j)
        nn[j] = (byte) (msg[mlen + j] & 255);
      nn[j] = 1;
      // pad the rest of the block with zeros
      for (j = j + 1; j <= 16; ++j)
        nn[j] = 0;
      // add the next to accumulator
      poly1305Add(nn, a);
      System.arraycopy(poly1305Mult(r, a), 0, prod, 0, SBPoly1305.TPoly1305PartSize);
      System.arraycopy(poly1305Squeeze(prod), 0, a, 0, SBPoly1305.TPoly1305PartSize);
    }
    poly1305Final(a);
    // a = (a + s) mod 2 ^ 128
    poly1305Add(s, a);
    for (j = 0; j <= 15; ++j)
      res[j] = (byte) (a[j] & 255);
    return res;
  }
  
  // Adds two 17-byte blocks, the carry out of the last byte is dropped
  static final void poly1305Add(byte [] source, byte [] dest)
  {
    int j = 0;
    int temp = 0;
    int temp2 = 0;
    temp = 0;
    for (j = 0; j <= 16; ++j)
    {
      temp2 = (dest[j] & 255);
      temp2 += (temp & 65535);
      temp2 += (source[j] & 255);
      dest[j] = (byte) (temp2 & 255);
      temp = ((temp2 & 65535) >>> 8);
    }
  }
  
  // Multiplies two blocks with reductions mod P
  static final int[] poly1305Mult(byte [] source, byte [] dest)
  {
    int [] res = new int [17];
    int j = 0;
    int k = 0;
    int temp = 0;
    int temp2 = 0;
    for (j = 0; j <= 16; ++j)
    {
      temp = 0;
      if (j >= 0)
        for (k = 0; k <= j; ++k)
          temp = temp + (((dest[k] & 255)*(source[j - k] & 255)) & 65535);
      if (j + 1 <= 16)
        for (k = j + 1; k <= 16; ++k)
        {
          temp2 = ((dest[k] & 255)*(source[17 + j - k] & 255));
          // multiply by 320
          temp2 = ((temp2 & 65535));
          temp = (temp + (temp2 << 6));
          temp2 = ((temp2 << 8));
          temp = ((temp + temp2));
        }
      res[j] = temp;
    }
    return res;
  }
  
  // Reduces modulo P = 2 ^ 130 - 5
  static final byte [] poly1305Squeeze(int [] source)
  {
    byte [] res = new byte [17];
    int temp = 0;
    int temp2 = 0;
    int j = 0;
    temp = 0;
    for (j = 0; j <= 15; ++j)
    {
      // scans the back digits
      temp += source[j];
      res[j] = (byte) (temp & 255);
      // and carry over it
      temp = (temp >>> 8);
    }
    temp += source[16];
    res[16] = (byte) (temp & 3);
    // leftover carry
    temp = ((temp >>> 2)*5);
    temp2 = temp;
    for (j = 0; j <= 15; ++j)
    {
      // scans the back digits
      temp2 += res[j] & 255;
      res[j] = (byte) (temp2 & 255);
      // and carry over it
      temp2 = (temp2 >>> 8);
    }
    // adds the last carry to the 17th byte
    res[16] = (byte) ((res[16] & 255) + (temp2 & 255));
    return res;
  }
  
  // Finalization of the Poly1305
  static final void poly1305Final(byte [] source)
  {
    byte [] temp = new byte [17];
    int j = 0;
    int mask = 0;
    // keep a copy of the original value
    for (j = 0; j <= 16; ++j)
      temp[j] = (byte) (source[j] & 255);
    poly1305Add(poly1305FinalMinusP, source); // => A - P
    // if the high bit of the last byte is set, select the original value,
    // otherwise keep A - P
    mask = -((source[16] & 255) >>> 7);
    mask = (mask & 255);
    for (j = 0; j <= 16; ++j)
    {
      source[j] = (byte) ((source[j] & 255) ^ (((temp[j] & 255) ^ (source[j] & 255)) & mask));
    }
  }
  
  // Clamps some bits according to the standard
  static final void poly1305Clamp(byte [] source)
  {
    source[3] = (byte) ((source[3] & 255) & 15);
    source[7] = (byte) ((source[7] & 255) & 15);
    source[11] = (byte) ((source[11] & 255) & 15);
    source[15] = (byte) ((source[15] & 255) & 15);
    // clearing low 2 bits
    source[4] = (byte) (source[4] & 252);
    source[8] = (byte) (source[8] & 252);
    source[12] = (byte) (source[12] & 252);
  }
  
  static
  {
    SBPoly1305.poly1305FinalMinusP = new byte [17];
    system.fpc_tcon_byte_array_from_string("\u0500\u0000\u0000\u0000\u0000\u0000\u0000\u0000\ufc00", SBPoly1305.poly1305FinalMinusP,
                                      0, 17);
  }
  
  // Some constants
  public static final byte TPoly1305KeySize = 32;
  public static final byte TPoly1305PartSize = 17;
  
  static byte [] poly1305FinalMinusP;
}
