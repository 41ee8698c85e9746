package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBECMath
{
  static int[] F2M_SQR_TABLE;

  static
  {
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0000\u0000\u0001\u0000\u0004\u0000\u0005\u0000\u0010\u0000\u0011\u0000\u0014\u0000\u0015\u0000@\u0000A\u0000D\u0000E\u0000P\u0000Q\u0000T\u0000U\u0000\u0100\u0000\u0101\u0000\u0104\u0000\u0105\u0000\u0110\u0000\u0111\u0000\u0114\u0000\u0115\u0000\u0140\u0000\u0141\u0000\u0144\u0000\u0145\u0000\u0150\u0000\u0151\u0000\u0154\u0000\u0155\u0000\u0400\u0000\u0401\u0000\u0404\u0000\u0405\u0000\u0410\u0000\u0411\u0000\u0414\u0000\u0415\u0000\u0440\u0000\u0441\u0000\u0444\u0000\u0445\u0000\u0450\u0000\u0451\u0000\u0454\u0000\u0455\u0000\u0500\u0000\u0501\u0000\u0504\u0000\u0505\u0000\u0510\u0000\u0511\u0000\u0514\u0000\u0515\u0000\u0540\u0000\u0541\u0000\u0544\u0000\u0545\u0000\u0550\u0000\u0551\u0000\u0554\u0000\u0555\u0000\u1000\u0000\u1001\u0000\u1004\u0000\u1005\u0000\u1010\u0000\u1011\u0000\u1014\u0000\u1015\u0000\u1040\u0000\u1041\u0000\u1044\u0000\u1045\u0000\u1050\u0000\u1051\u0000\u1054\u0000\u1055\u0000\u1100\u0000\u1101\u0000\u1104\u0000\u1105\u0000\u1110\u0000\u1111\u0000\u1114\u0000\u1115\u0000\u1140\u0000\u1141\u0000\u1144\u0000\u1145\u0000\u1150\u0000\u1151\u0000\u1154\u0000\u1155\u0000\u1400\u0000\u1401\u0000\u1404\u0000\u1405\u0000\u1410\u0000\u1411\u0000\u1414\u0000\u1415\u0000\u1440\u0000\u1441\u0000\u1444\u0000\u1445\u0000\u1450\u0000\u1451\u0000\u1454\u0000\u1455\u0000\u1500\u0000\u1501\u0000\u1504\u0000\u1505\u0000\u1510\u0000\u1511\u0000\u1514\u0000\u1515\u0000\u1540\u0000\u1541\u0000\u1544\u0000\u1545\u0000\u1550\u0000\u1551\u0000\u1554\u0000\u1555\u0000\u4000\u0000\u4001\u0000\u4004\u0000\u4005\u0000\u4010\u0000\u4011\u0000\u4014\u0000\u4015\u0000\u4040\u0000\u4041\u0000\u4044\u0000\u4045\u0000\u4050\u0000\u4051\u0000\u4054\u0000\u4055\u0000\u4100\u0000\u4101\u0000\u4104\u0000\u4105\u0000\u4110\u0000\u4111\u0000\u4114\u0000\u4115\u0000\u4140\u0000\u4141\u0000\u4144\u0000\u4145\u0000\u4150\u0000\u4151\u0000\u4154\u0000\u4155\u0000\u4400\u0000\u4401\u0000\u4404\u0000\u4405\u0000\u4410\u0000\u4411\u0000\u4414\u0000\u4415\u0000\u4440\u0000\u4441\u0000\u4444\u0000\u4445\u0000\u4450\u0000\u4451\u0000\u4454\u0000\u4455\u0000\u4500\u0000\u4501\u0000\u4504\u0000\u4505\u0000\u4510\u0000\u4511\u0000\u4514\u0000\u4515\u0000\u4540\u0000\u4541\u0000\u4544\u0000\u4545\u0000\u4550\u0000\u4551\u0000\u4554\u0000\u4555\u0000\u5000\u0000\u5001\u0000\u5004\u0000\u5005\u0000\u5010\u0000\u5011\u0000\u5014\u0000\u5015\u0000\u5040\u0000\u5041\u0000\u5044\u0000\u5045\u0000\u5050\u0000\u5051\u0000\u5054\u0000\u5055\u0000\u5100\u0000\u5101\u0000\u5104\u0000\u5105\u0000\u5110\u0000\u5111\u0000\u5114\u0000\u5115\u0000\u5140\u0000\u5141\u0000\u5144\u0000\u5145\u0000\u5150\u0000\u5151\u0000\u5154\u0000\u5155\u0000\u5400\u0000\u5401\u0000\u5404\u0000\u5405\u0000\u5410\u0000\u5411\u0000\u5414\u0000\u5415\u0000\u5440\u0000\u5441\u0000\u5444\u0000\u5445\u0000\u5450\u0000\u5451\u0000\u5454\u0000\u5455\u0000\u5500\u0000\u5501\u0000\u5504\u0000\u5505\u0000\u5510\u0000\u5511\u0000\u5514\u0000\u5515\u0000\u5540\u0000\u5541\u0000\u5544\u0000\u5545\u0000\u5550\u0000\u5551\u0000\u5554\u0000\u5555",
        F2M_SQR_TABLE = new int[256], 0, 256);
  }

  public static final void getFieldByP(TLInt[] p, int[] a, int[] b)
  {
    a[0] = 24832;
    b[0] = 24576;
  }

  public static final void getBinaryFieldK(TLInt f_, int[] baseIdx, int[] baseK1, int[] baseK2, int[] baseK3)
  {
    int i;
    int k;

    baseIdx[0] = SBMath.lBitCount(f_) - 1;
    // i is the bit position where the next search starts
    i = 0;
    for (k = 1; k <= baseIdx[0] - 1; k++)
    {
      if (SBMath.lBitIsSet(f_, k))
      {
        baseK1[0] = k;
        i = k + 1;
        break;
      }
    }
    for (k = i; k <= baseIdx[0] - 1; k++)
    {
      if (SBMath.lBitIsSet(f_, k))
      {
        baseK2[0] = k;
        i = k + 1;
        break;
      }
    }
    for (k = i; k <= baseIdx[0] - 1; k++)
    {
      if (SBMath.lBitIsSet(f_, k))
      {
        baseK3[0] = k;
        break;
      }
    }
  }

  public static final void setBinaryFieldK(TLInt[] f_, int baseIdx, int base_k1, int base_k2, int base_k3)
  {
    int k;
    int range_end;

    f_[0].Length = baseIdx + 32 >>> 5;
    range_end = f_[0].Length;
    for (k = 1; k <= range_end; k++) {
      f_[0].Digits[(k - 1)] = 0;
    }
    SBMath.lSetBit(f_, baseIdx, true);
    SBMath.lSetBit(f_, 0, true);
    if (base_k1 > 0) {
      SBMath.lSetBit(f_, base_k1, true);
    }
    if (base_k2 > 0) {
      SBMath.lSetBit(f_, base_k2, true);
    }
    if (base_k3 > 0) {
      SBMath.lSetBit(f_, base_k3, true);
    }
  }

  public static final void getBinaryFieldK(TLInt f_, int[] baseIdx, int[] baseK1, int[] baseK2, int[] baseK3, int[] baseK4)
  {
    int i;
    int k;

    baseIdx[0] = SBMath.lBitCount(f_) - 1;
    // i is the bit position where the next search starts
    i = 0;
    for (k = 1; k <= baseIdx[0] - 1; k++)
    {
      if (SBMath.lBitIsSet(f_, k))
      {
        baseK1[0] = k;
        i = k + 1;
        break;
      }
    }
    for (k = i; k <= baseIdx[0] - 1; k++)
    {
      if (SBMath.lBitIsSet(f_, k))
      {
        baseK2[0] = k;
        i = k + 1;
        break;
      }
    }
    for (k = i; k <= baseIdx[0] - 1; k++)
    {
      if (SBMath.lBitIsSet(f_, k))
      {
        baseK3[0] = k;
        i = k + 1;
        break;
      }
    }
    for (k = i; k <= baseIdx[0] - 1; k++)
    {
      if (SBMath.lBitIsSet(f_, k))
      {
        baseK4[0] = k;
        break;
      }
    }
  }

  public static final void setBinaryFieldK(TLInt[] f_, int baseIdx, int base_k1, int base_k2, int base_k3, int base_k4)
  {
    int k;
    int range_end;

    f_[0].Length = baseIdx + 32 >>> 5;
    range_end = f_[0].Length;
    for (k = 1; k <= range_end; k++) {
      f_[0].Digits[(k - 1)] = 0;
    }
    SBMath.lSetBit(f_, baseIdx, true);
    SBMath.lSetBit(f_, 0, true);
    if (base_k1 > 0) {
      SBMath.lSetBit(f_, base_k1, true);
    }
    if (base_k2 > 0) {
      SBMath.lSetBit(f_, base_k2, true);
    }
    if (base_k3 > 0) {
      SBMath.lSetBit(f_, base_k3, true);
    }
    if (base_k4 > 0) {
      SBMath.lSetBit(f_, base_k4, true);
    }
  }

  static final void nistp192MOD(TLInt[] p_, TLInt fmid, TLInt ftlow, TLInt fhigh)
  {
    int range_end;
    int k;
    TLInt[] res;

    range_end = p_[0].Length;
    for (k = range_end + 1; k <= 12; k++) {
      p_[0].Digits[(k - 1)] = 0;
    }
    ftlow.Digits[0] = p_[0].Digits[0];
    ftlow.Digits[1] = p_[0].Digits[1];
    ftlow.Digits[2] = p_[0].Digits[2];
    ftlow.Digits[3] = p_[0].Digits[3];
    ftlow.Digits[4] = p_[0].Digits[4];
    ftlow.Digits[5] = p_[0].Digits[5];
    ftlow.Length = 6;
    fhigh.Digits[0] = p_[0].Digits[6];
    fhigh.Digits[1] = p_[0].Digits[7];
    fhigh.Digits[2] = p_[0].Digits[6];
    fhigh.Digits[3] = p_[0].Digits[7];
    fhigh.Length = 4;
    res = new TLInt[]{ftlow};
    SBMath.lAdd(ftlow, fhigh, res);
    ftlow = res[0];
    fhigh.Digits[0] = 0;
    fhigh.Digits[1] = 0;
    fhigh.Digits[2] = p_[0].Digits[8];
    fhigh.Digits[3] = p_[0].Digits[9];
    fhigh.Digits[4] = p_[0].Digits[8];
    fhigh.Digits[5] = p_[0].Digits[9];
    fhigh.Length = 6;
    res = new TLInt[]{ftlow};
    SBMath.lAdd(ftlow, fhigh, res);
    ftlow = res[0];
    fhigh.Digits[0] = p_[0].Digits[10];
    fhigh.Digits[1] = p_[0].Digits[11];
    fhigh.Digits[2] = p_[0].Digits[10];
    fhigh.Digits[3] = p_[0].Digits[11];
    fhigh.Digits[4] = p_[0].Digits[10];
    fhigh.Digits[5] = p_[0].Digits[11];
    fhigh.Length = 6;
    res = new TLInt[]{ftlow};
    SBMath.lAdd(ftlow, fhigh, res);
    ftlow = res[0];
    k = ftlow.Length;
    while (k > 0)
    {
      if (ftlow.Digits[(k - 1)] != 0) {
        break;
      }
      k = k - 1;
    }
    ftlow.Length = k;
    while (SBMath.lGreater(ftlow, fmid)) {
      res = new TLInt[]{ftlow};
      SBMath.lSub(ftlow, fmid, res);
      ftlow = res[0];
    }
    SBMath.lCopy(p_, ftlow);
  }

  static final void nistp224MOD(TLInt[] p_, TLInt fmid, TLInt ftlow, TLInt fhigh)
  {
    int range_end;
    int k;
    TLInt[] res;

    range_end = p_[0].Length;
    for (k = range_end + 1; k <= 14; k++) {
      p_[0].Digits[(k - 1)] = 0;
    }
    ftlow.Length = 7;
    fhigh.Length = 7;
    ftlow.Digits[0] = p_[0].Digits[0];
    ftlow.Digits[1] = p_[0].Digits[1];
    ftlow.Digits[2] = p_[0].Digits[2];
    ftlow.Digits[3] = p_[0].Digits[3];
    ftlow.Digits[4] = p_[0].Digits[4];
    ftlow.Digits[5] = p_[0].Digits[5];
    ftlow.Digits[6] = p_[0].Digits[6];
    fhigh.Digits[0] = 0;
    fhigh.Digits[1] = 0;
    fhigh.Digits[2] = 0;
    fhigh.Digits[3] = p_[0].Digits[7];
    fhigh.Digits[4] = p_[0].Digits[8];
    fhigh.Digits[5] = p_[0].Digits[9];
    fhigh.Digits[6] = p_[0].Digits[10];
    res = new TLInt[]{ftlow};
    SBMath.lAdd(ftlow, fhigh, res);
    ftlow = res[0];
    fhigh.Digits[3] = p_[0].Digits[11];
    fhigh.Digits[4] = p_[0].Digits[12];
    fhigh.Digits[5] = p_[0].Digits[13];
    fhigh.Digits[6] = 0;
    res = new TLInt[]{ftlow};
    SBMath.lAdd(ftlow, fhigh, res);
    ftlow = res[0];
    fhigh.Digits[0] = p_[0].Digits[7];
    fhigh.Digits[1] = p_[0].Digits[8];
    fhigh.Digits[2] = p_[0].Digits[9];
    fhigh.Digits[3] = p_[0].Digits[10];
    fhigh.Digits[4] = p_[0].Digits[11];
    fhigh.Digits[5] = p_[0].Digits[12];
    fhigh.Digits[6] = p_[0].Digits[13];
    k = fhigh.Length;
    while (k > 0)
    {
      if (fhigh.Digits[(k - 1)] != 0) {
        break;
      }
      k = k - 1;
    }
    fhigh.Length = k;
    if (SBMath.lGreater(fhigh, ftlow))
    {
      res = new TLInt[]{ftlow};
      SBMath.lAdd(ftlow, fmid, res);
      ftlow = res[0];
    }
    res = new TLInt[]{ftlow};
    SBMath.lSub(ftlow, fhigh, res);
    ftlow = res[0];
    fhigh.Digits[0] = p_[0].Digits[11];
    fhigh.Digits[1] = p_[0].Digits[12];
    fhigh.Digits[2] = p_[0].Digits[13];
    fhigh.Digits[3] = 0;
    fhigh.Digits[4] = 0;
    fhigh.Digits[5] = 0;
    fhigh.Digits[6] = 0;
    k = 3;
    while (k > 0)
    {
      if (fhigh.Digits[(k - 1)] != 0) {
        break;
      }
      k = k - 1;
    }
    fhigh.Length = k;
    if (SBMath.lGreater(fhigh, ftlow))
    {
      res = new TLInt[]{ftlow};
      SBMath.lAdd(ftlow, fmid, res);
      ftlow = res[0];
    }
    res = new TLInt[]{ftlow};
    SBMath.lSub(ftlow, fhigh, res);
    ftlow = res[0];
    k = ftlow.Length;
    while (k > 0)
    {
      if (ftlow.Digits[(k - 1)] != 0) {
        break;
      }
      k = k - 1;
    }
    ftlow.Length = k;
    while (SBMath.lGreater(ftlow, fmid)) {
      res = new TLInt[]{ftlow};
      SBMath.lSub(ftlow, fmid, res);
      ftlow = res[0];
    }
    SBMath.lCopy(p_, ftlow);
  }

	/**
	 * Reduces am[0], a value of up to 16 words of 32 bits each, modulo the P-256 prime by folding
	 * the high words back onto the low eight: four added terms, one of them added twice, and four
	 * subtracted terms. The result is written back into am[0]. k and buf are scratch values that
	 * the caller provides, and both are overwritten.
	 */
	static final void nistp256MOD(TLInt[] am, TLInt p, TLInt k, TLInt buf)  {
        int i;
        // SBMath returns its result through a one-element array
        TLInt[] kRef = new TLInt[1];

        // The words above Length are zeroed so the fixed word positions read below are defined.
        // Digits must hold at least 16 entries.
        for (i=am[0].Length; i < 16; ++i) {
            am[0].Digits[i] = 0;
        }

        k.Length = 8;
        buf.Length = 8;

        // Word 8 stands for 2^256. For example, an input with only Digits[8] = 1 becomes +1 +
        // 2^224 - 2^192 - 2^96, which is 2^256 reduced mod p.
        k.Digits[0] = am[0].Digits[0];
        k.Digits[1] = am[0].Digits[1];
        k.Digits[2] = am[0].Digits[2];
        k.Digits[3] = am[0].Digits[3];
        k.Digits[4] = am[0].Digits[4];
        k.Digits[5] = am[0].Digits[5];
        k.Digits[6] = am[0].Digits[6];
        k.Digits[7] = am[0].Digits[7];

        buf.Digits[0] = 0;
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[11];
        buf.Digits[4] = am[0].Digits[12];
        buf.Digits[5] = am[0].Digits[13];
        buf.Digits[6] = am[0].Digits[14];
        buf.Digits[7] = am[0].Digits[15];
        kRef[0] = k;
        // This term counts twice, so it is added twice rather than shifted.
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[3] = am[0].Digits[12];
        buf.Digits[4] = am[0].Digits[13];
        buf.Digits[5] = am[0].Digits[14];
        buf.Digits[6] = am[0].Digits[15];
        buf.Digits[7] = 0;
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[8];
        buf.Digits[1] = am[0].Digits[9];
        buf.Digits[2] = am[0].Digits[10];
        buf.Digits[3] = 0;
        buf.Digits[4] = 0;
        buf.Digits[5] = 0;
        buf.Digits[6] = am[0].Digits[14];
        buf.Digits[7] = am[0].Digits[15];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[9];
        buf.Digits[1] = am[0].Digits[10];
        buf.Digits[2] = am[0].Digits[11];
        buf.Digits[3] = am[0].Digits[13];
        buf.Digits[4] = am[0].Digits[14];
        buf.Digits[5] = am[0].Digits[15];
        buf.Digits[6] = am[0].Digits[13];
        buf.Digits[7] = am[0].Digits[8];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[11];
        buf.Digits[1] = am[0].Digits[12];
        buf.Digits[2] = am[0].Digits[13];
        buf.Digits[3] = 0;
        buf.Digits[4] = 0;
        buf.Digits[5] = 0;
        buf.Digits[6] = am[0].Digits[8];
        buf.Digits[7] = am[0].Digits[10];
        i = 8;
        while (i > 0 && buf.Digits[i - 1] == 0) i--;
        buf.Length = i;
        // Adding p first keeps the unsigned subtraction from going below zero without changing the
        // value mod p.
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[12];
        buf.Digits[1] = am[0].Digits[13];
        buf.Digits[2] = am[0].Digits[14];
        buf.Digits[3] = am[0].Digits[15];
        buf.Digits[4] = 0;
        buf.Digits[5] = 0;
        buf.Digits[6] = am[0].Digits[9];
        buf.Digits[7] = am[0].Digits[11];
        i = 8;
        while (i > 0 && buf.Digits[i-1] == 0)
            i--;
        buf.Length = i;
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[13];
        buf.Digits[1] = am[0].Digits[14];
        buf.Digits[2] = am[0].Digits[15];
        buf.Digits[3] = am[0].Digits[8];
        buf.Digits[4] = am[0].Digits[9];
        buf.Digits[5] = am[0].Digits[10];
        buf.Digits[6] = 0;
        buf.Digits[7] = am[0].Digits[12];
        i = 8;
        while (i > 0 && (buf.Digits[i-1] == 0))
            i--;
        buf.Length = i;
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[14];
        buf.Digits[1] = am[0].Digits[15];
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[9];
        buf.Digits[4] = am[0].Digits[10];
        buf.Digits[5] = am[0].Digits[11];
        buf.Digits[6] = 0;
        buf.Digits[7] = am[0].Digits[13];
        i = 8;
        while (i > 0 && (buf.Digits[i-1] == 0))
            i--;
        buf.Length = i;
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        // The running sum can leave zero words at the top, so k is trimmed before the final
        // comparisons.
        i = k.Length;
        while (i > 0 && (k.Digits[i-1] == 0))
            i--;
        k.Length = i;

        // The folded sum is only a few multiples of p large, so repeated subtraction finishes in a
        // few steps.
        while (SBMath.lGreater(k, p)) {
            kRef[0] = k;
            SBMath.lSub(k, p, kRef);
            k = kRef[0];
        }

        // The reduced value replaces the input in am[0].
        SBMath.lCopy(am, k);

    }

	/**
	 * Reduces am[0], a value of up to 24 words, modulo the P-384 prime by folding words 12 to 23
	 * back onto the low twelve. It follows the same add-then-subtract pattern as the P-256
	 * routine, and k and buf are again overwritten.
	 */
	static final void nistp384MOD(TLInt[] am, TLInt p, TLInt k, TLInt buf)  {
        int i;
        // SBMath returns its result through a one-element array
        TLInt[] kRef = new TLInt[1];

        // The words above Length are zeroed so the reads of words 12 to 23 are defined. Digits
        // must hold at least 24 entries.
        for (i=am[0].Length; i < 24; ++i) {
            am[0].Digits[i] = 0;
        }

        // Start from the low 384 bits, then add the doubled term
        k.Length = 12;
        buf.Length = 12;
        k.Digits[0] = am[0].Digits[0];
        k.Digits[1] = am[0].Digits[1];
        k.Digits[2] = am[0].Digits[2];
        k.Digits[3] = am[0].Digits[3];
        k.Digits[4] = am[0].Digits[4];
        k.Digits[5] = am[0].Digits[5];
        k.Digits[6] = am[0].Digits[6];
        k.Digits[7] = am[0].Digits[7];
        k.Digits[8] = am[0].Digits[8];
        k.Digits[9] = am[0].Digits[9];
        k.Digits[10] = am[0].Digits[10];
        k.Digits[11] = am[0].Digits[11];

        buf.Digits[0] = 0;
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = 0;
        buf.Digits[4] = am[0].Digits[21];
        buf.Digits[5] = am[0].Digits[22];
        buf.Digits[6] = am[0].Digits[23];
        buf.Digits[7] = 0;
        buf.Digits[8] = 0;
        buf.Digits[9] = 0;
        buf.Digits[10] = 0;
        buf.Digits[11] = 0;
        kRef[0] = k;
        // This term counts twice, so it is added twice rather than shifted.
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        // Now add the high 384 bits
        buf.Digits[0] = am[0].Digits[12];
        buf.Digits[1] = am[0].Digits[13];
        buf.Digits[2] = am[0].Digits[14];
        buf.Digits[3] = am[0].Digits[15];
        buf.Digits[4] = am[0].Digits[16];
        buf.Digits[5] = am[0].Digits[17];
        buf.Digits[6] = am[0].Digits[18];
        buf.Digits[7] = am[0].Digits[19];
        buf.Digits[8] = am[0].Digits[20];
        buf.Digits[9] = am[0].Digits[21];
        buf.Digits[10] = am[0].Digits[22];
        buf.Digits[11] = am[0].Digits[23];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[21];
        buf.Digits[1] = am[0].Digits[22];
        buf.Digits[2] = am[0].Digits[23];
        buf.Digits[3] = am[0].Digits[12];
        buf.Digits[4] = am[0].Digits[13];
        buf.Digits[5] = am[0].Digits[14];
        buf.Digits[6] = am[0].Digits[15];
        buf.Digits[7] = am[0].Digits[16];
        buf.Digits[8] = am[0].Digits[17];
        buf.Digits[9] = am[0].Digits[18];
        buf.Digits[10] = am[0].Digits[19];
        buf.Digits[11] = am[0].Digits[20];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = 0;
        buf.Digits[1] = am[0].Digits[23];
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[20];
        buf.Digits[4] = am[0].Digits[12];
        buf.Digits[5] = am[0].Digits[13];
        buf.Digits[6] = am[0].Digits[14];
        buf.Digits[7] = am[0].Digits[15];
        buf.Digits[8] = am[0].Digits[16];
        buf.Digits[9] = am[0].Digits[17];
        buf.Digits[10] = am[0].Digits[18];
        buf.Digits[11] = am[0].Digits[19];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = 0;
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = 0;
        buf.Digits[4] = am[0].Digits[20];
        buf.Digits[5] = am[0].Digits[21];
        buf.Digits[6] = am[0].Digits[22];
        buf.Digits[7] = am[0].Digits[23];
        buf.Digits[8] = 0;
        buf.Digits[9] = 0;
        buf.Digits[10] = 0;
        buf.Digits[11] = 0;
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[20];
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[21];
        buf.Digits[4] = am[0].Digits[22];
        buf.Digits[5] = am[0].Digits[23];
        buf.Digits[6] = 0;
        buf.Digits[7] = 0;
        // Words 8 to 11 of buf are still zero from the previous term, so only words 0 to 7 are set
        // here.
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[23];
        buf.Digits[1] = am[0].Digits[12];
        buf.Digits[2] = am[0].Digits[13];
        buf.Digits[3] = am[0].Digits[14];
        buf.Digits[4] = am[0].Digits[15];
        buf.Digits[5] = am[0].Digits[16];
        buf.Digits[6] = am[0].Digits[17];
        buf.Digits[7] = am[0].Digits[18];
        buf.Digits[8] = am[0].Digits[19];
        buf.Digits[9] = am[0].Digits[20];
        buf.Digits[10] = am[0].Digits[21];
        buf.Digits[11] = am[0].Digits[22];
        i = 12;
        // Leading zero words are dropped so buf's Length matches its value before it is compared
        // with k.
        while (i > 0 && buf.Digits[i-1] == 0)
            i--;
        buf.Length = i;
        // Adding p first keeps the unsigned subtraction from going below zero without changing the
        // value mod p.
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = 0;
        buf.Digits[1] = am[0].Digits[20];
        buf.Digits[2] = am[0].Digits[21];
        buf.Digits[3] = am[0].Digits[22];
        buf.Digits[4] = am[0].Digits[23];
        buf.Digits[5] = 0;
        buf.Digits[6] = 0;
        buf.Digits[7] = 0;
        buf.Digits[8] = 0;
        buf.Digits[9] = 0;
        buf.Digits[10] = 0;
        buf.Digits[11] = 0;
        i = 12;
        while (i > 0 && buf.Digits[i-1] == 0)
            i--;
        buf.Length = i;
        // The same guard as above: p is added first when buf exceeds k.
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        // Digits[4] keeps the value set above
        buf.Digits[0] = 0;
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[23];
        buf.Digits[5] = 0;
        buf.Digits[6] = 0;
        buf.Digits[7] = 0;
        buf.Digits[8] = 0;
        buf.Digits[9] = 0;
        buf.Digits[10] = 0;
        buf.Digits[11] = 0;
        i = 12;
        while (i > 0 && buf.Digits[i-1] == 0)
            i--;
        buf.Length = i;
        // The same guard as above: p is added first when buf exceeds k.
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        // The running sum can leave zero words at the top, so k is trimmed before the final
        // comparisons.
        i = k.Length;
        while (i > 0 && k.Digits[i-1] == 0)
            i--;
        k.Length = i;

        // Repeated subtraction brings the folded sum back into range.
        while (SBMath.lGreater(k, p)) {
            kRef[0] = k;
            SBMath.lSub(k, p, kRef);
            k = kRef[0];
        }

        // The reduced value replaces the input in am[0].
        SBMath.lCopy(am, k);

    }

    static final void nistp521MOD(TLInt[] RF, TLInt MT, TLInt T2, TLInt T3) {
        // Clears digits up to index 34 so the 35-digit product can be read without stale high
        // words when the input is shorter.
        for (int i = RF[0].Length; i <= 34; i++)
            RF[0].Digits[i] = 0;

        // Move everything from bit 521 upwards into T2.
        // This shifts the top part of the 35 digits into
        // the bottom 17 digits.
        T2.Length = 17;
        for (int i = 0; i < 17; i++)
            T2.Digits[i] = (RF[0].Digits[17 + i] << 23) | (RF[0].Digits[16 + i] >>> 9);

        // keep only the low 521 bits
        RF[0].Digits[16] = RF[0].Digits[16] & 0x1FF;
        for (int i = 17; i < 34; i++)
            RF[0].Digits[i] = 0;

        // contributions from bit 521 and higher are added to the lower 521 bits.
        RF[0].Length = 17;
        // The result holds 522 bits at most, so the subtraction loop below runs at most a couple
        // of times.
        TLInt[] sum = {RF[0]};
        SBMath.lAdd(RF[0], T2, sum);
        RF[0] = sum[0];
        for (int i = RF[0].Length; i > 0; i--)
            if (RF[0].Digits[i - 1] != 0)
                break;
            else
                RF[0].Length = i - 1;

        // A value equal to MT is not subtracted, because lGreater is strict.
        while (SBMath.lGreater(RF[0], MT)) {
            TLInt[] diff = {RF[0]};
            SBMath.lSub(RF[0], MT, diff);
            RF[0] = diff[0];
        }
    }

    static final void nistb163Reduce(TLInt[] x) {
        // fold words 10..6 down, using x^163 = x^7 + x^6 + x^3 + 1
        for (int l = 12; l >= 8; l--) {
            int U = x[0].Digits[l - 2];
            x[0].Digits[l - 8] ^= (U << 29);
            // Word l-2 holds bits from 32*(l-2). Its image at x^7+x^6+x^3+1 lands 163 bits lower,
            // which is 5 words plus 3 bits, so it spans words l-8 to l-6.
            x[0].Digits[l - 7] ^= (U >>> 3) ^ (U << 4) ^ (U << 3) ^ U;
            x[0].Digits[l - 6] ^= (U >>> 29) ^ (U >>> 28);
        }

        // bits 163 and above of the top word
        int top = x[0].Digits[5];
        // Bits 163..191 of word 5 are shifted down by 3 (163 = 5*32 + 3) before folding into word
        // 0.
        int U = (top >>> 3);
        x[0].Digits[0] ^= U ^ (U << 7) ^ (U << 6) ^ (U << 3);
        x[0].Digits[1] ^= (top >>> 29) ^ (top >>> 28);

        x[0].Digits[5] = x[0].Digits[5] & 7;

        for (int x1 = x[0].Length; x1 > 6; x1--)
            x[0].Digits[x1 - 1] = 0;
        x[0].Length = 6;
    }

    static final void nistb233Reduce(TLInt[] x) {
        // fold words 15..8 down, using x^233 = x^74 + 1
        for (int l = 17; l >= 10; l--) {
            int X1c = x[0].Digits[l - 2];
            // x^233 = x^74 + 1: 233 = 7*32 + 9 gives the <<23 and >>>9 pair; 74 = 2*32 + 10 puts
            // the x^74 term two words further up, hence <<1 and >>>31 into words l-7 and l-6.
            x[0].Digits[l - 10] ^= (X1c << 23);
            x[0].Digits[l - 9] ^= (X1c >>> 9);
            x[0].Digits[l - 7] ^= (X1c << 1);
            x[0].Digits[l - 6] ^= (X1c >>> 31);
        }

        // bits 233 and above of the top word
        int top = x[0].Digits[7];
        int X1c = top >>> 9;
        x[0].Digits[0] = x[0].Digits[0] ^ X1c;
        x[0].Digits[2] = x[0].Digits[2] ^ (X1c << 10);
        x[0].Digits[3] = x[0].Digits[3] ^ (top >>> 31);

        x[0].Digits[7] &= 0x1FF;

        for (int x1 = x[0].Length; x1 > 8; x1--)
            x[0].Digits[x1 - 1] = 0;
        x[0].Length = 8;
    }

    static final void nistb283Reduce(TLInt[] x) {
        // fold words 17..9 down, using x^283 = x^12 + x^7 + x^5 + 1
        for (int l = 19; l >= 11; l--) {
            int U = x[0].Digits[l - 2];
            x[0].Digits[l - 11] ^= (U << 5) ^ (U << 10) ^ (U << 12) ^ (U << 17);
            x[0].Digits[l - 10] ^= (U >>> 27) ^ (U >>> 22) ^ (U >>> 20) ^ (U >>> 15);
        }

        // bits 283 and above of the top word
        int c8 = x[0].Digits[8] >>> 27;
        // The top-word fold lands only in word 0, because the highest term plus 5 bits of carry
        // stays below 32 bits.
        x[0].Digits[0] ^= c8 ^ (c8 << 5) ^ (c8 << 7) ^ (c8 << 12);
        x[0].Digits[8] = (x[0].Digits[8] & 0x7FFFFFF);

        for (int i = x[0].Length; i > 9; i--)
            x[0].Digits[i - 1] = 0;
        x[0].Length = 9;
    }

    static final void nistb409Reduce(TLInt[] r) {
        // fold words 25..13 down, using x^409 = x^87 + 1
        for (int l = 27; l >= 15; l--) {
            int U = r[0].Digits[l - 2];
            r[0].Digits[l - 15] ^= (U << 7);
            r[0].Digits[l - 14] ^= (U >>> 25);
            r[0].Digits[l - 13] ^= (U << 30);
            r[0].Digits[l - 12] ^= (U >>> 2);
        }

        // bits 409 and above of the top word
        int c0 = r[0].Digits[12] >>> 25;
        // c0 << 23 places the x^87 term, since 87 = 2*32 + 23.
        r[0].Digits[0] ^= c0;
        r[0].Digits[2] ^= (c0 << 23);
        r[0].Digits[12] = (r[0].Digits[12] & 0x01FFFFFF);

        for (int i = r[0].Length; i > 13; i--)
            r[0].Digits[i - 1] = 0;
        r[0].Length = 13;
    }

    static final void nistb571Reduce(TLInt[] r) {
        // fold words 35..18 down, using x^571 = x^10 + x^5 + x^2 + 1
        for (int l = 37; l >= 20; l--) {
            int U = r[0].Digits[l - 2];
            r[0].Digits[l - 20] ^= (U << 5) ^ (U << 7) ^ (U << 10) ^ (U << 15);
            r[0].Digits[l - 19] ^= (U >>> 27) ^ (U >>> 25) ^ (U >>> 22) ^ (U >>> 17);
        }

        // bits 571 and above of the top word
        int c0 = r[0].Digits[17] >>> 27;
        r[0].Digits[0] ^= c0 ^ (c0 << 2) ^ (c0 << 5) ^ (c0 << 10);
        r[0].Digits[17] = (r[0].Digits[17] & 0x7FFFFFF);

        for (int i = r[0].Length; i > 18; i--)
            r[0].Digits[i - 1] = 0;
        r[0].Length = 18;
    }

    public static final void fpZero(TLInt[] x, TLInt M) {
        int i = 0;
        int len = M.Length;
        x[0].Length = len;
        while (i < len) {
            x[0].Digits[i++] = 0;
        }
    }

    public static final void fpOne(TLInt[] x, TLInt M) {
        int i = 0;
        int len = M.Length;
        x[0].Length = len;
        while (i < len)
            x[0].Digits[i++] = 0;
        x[0].Digits[0] = 1;
    }

    public static final void fpInt(TLInt[] x, TLInt M, int c) {
        int i = 0;
        int len = M.Length;
        x[0].Length = len;
        while (i < len)
            x[0].Digits[i++] = 0;
        x[0].Digits[0] = c;
    }

    /*
     * Unsigned comparison of the low M.Length digits: 1 if X > Y, -1 if X < Y, 0 if equal.
     */
    public static final int fpCmp(TLInt X, TLInt Y, TLInt M) {
        int i = M.Length;
        while (i-- >= 1)
            if (((Y.Digits[i]) ^ 0x80000000) > ((X.Digits[i]) ^ 0x80000000))
                return -1;
            else if (((Y.Digits[i]) ^ 0x80000000) < ((X.Digits[i]) ^ 0x80000000))
                return 1;
        // Unsigned comparison from the most significant digit down; XOR with 0x80000000 maps
        // unsigned order onto signed int order, so the first differing digit decides and equal
        // inputs return 0.
        return 0;
    }

    /* does X + Y = Z (mod M) */
    public static final void fpAdd(TLInt X, TLInt Y, TLInt M, TLInt[] Z) {
        int i = 0, j, l = M.Length, Yci = 0;
        while (i < l) {
            j = i + 1;
            /* add the low 31 bits first, then the top bits with the carry out of them */
            int lo = (Y.Digits[i] & 0x7FFFFFFF) + (X.Digits[i] & 0x7FFFFFFF) + Yci;
            Yci = (lo >>> 31) + ((Y.Digits[i] >>> 31) + (X.Digits[i] >>> 31));
            Z[0].Digits[i] = (Yci << 31) | (lo & 0x7FFFFFFF);
            // The top-bit sum is at most 3, so bit 0 becomes bit 31 of the digit and bit 1 is the
            // carry into the next digit.
            Yci = Yci >>> 1;
            if (l <= j)
                break;
            i = j;
        }
        // One conditional subtraction suffices only while X and Y are already below M, since then
        // X + Y < 2M. A final carry means the true sum exceeds 2^(32*l) and therefore M.
        if (Yci != 0 || fpCmp(Z[0], M, M) >= 0) {
            /* subtract the modulus once, with borrow */
            int bo = 0;
            for (j = 0; j < l; j++) {
                int m = M.Digits[j];
                if (bo == 0) {
                    // Borrow is tracked per digit: with no borrow in, a borrow goes out when z <
                    // m; with a borrow in, it clears only when z > m, because z == m minus 1 still
                    // wraps.
                    if ((Z[0].Digits[j] ^ 0x80000000) < (m ^ 0x80000000))
                        bo = -1;
                    Z[0].Digits[j] = Z[0].Digits[j] - m;
                } else {
                    if ((Z[0].Digits[j] ^ 0x80000000) > (m ^ 0x80000000))
                        bo = 0;
                    Z[0].Digits[j] = Z[0].Digits[j] - m - 1;
                }
            }
        }
        Z[0].Length = l;
    }

    /* does X - Y = Z (mod M) */
    public static final void fpSub(TLInt X, TLInt Y, TLInt M, TLInt[] Z) {
        int i, j, bo = 0;
        if (fpCmp(X, Y, M) >= 0) {
            /* Z = X - Y */
            i = M.Length;
            for (j = 0; j < i; j++) {
                int yj = Y.Digits[j];
                if (bo == 0) {
                    if ((X.Digits[j] ^ 0x80000000) < (yj ^ 0x80000000))
                        bo = -1;
                    Z[0].Digits[j] = X.Digits[j] - yj;
                } else {
                    if ((X.Digits[j] ^ 0x80000000) > (yj ^ 0x80000000))
                        bo = 0;
                    Z[0].Digits[j] = X.Digits[j] - yj - 1;
                }
            }
        } else {
            /*
             * Z = X + M - Y
             */
            i = M.Length;
            int cy = 0;
            for (j = 0; j < i; j++) {
                // Adds M to X on the fly and subtracts Y in the same pass. The carry out of X + M
                // and the final borrow cancel, so Z = X + M - Y fits in M.Length digits whenever
                // X, Y < M.
                int lo = cy + (X.Digits[j] & 0x7FFFFFFF) + (M.Digits[j] & 0x7FFFFFFF);
                int hi = (lo >>> 31) + (X.Digits[j] >>> 31) + (M.Digits[j] >>> 31);
                int aj = (lo & 0x7FFFFFFF) | (hi << 31);
                cy = hi >>> 1;
                int yj = Y.Digits[j];
                if (bo == 0) {
                    if ((yj ^ 0x80000000) > (aj ^ 0x80000000))
                        bo = -1;
                    Z[0].Digits[j] = aj - yj;
                } else {
                    if ((yj ^ 0x80000000) < (aj ^ 0x80000000))
                        bo = 0;
                    Z[0].Digits[j] = aj - yj - 1;
                }
            }
        }
        Z[0].Length = M.Length;
    }

    public static final boolean fpIsOne(TLInt X, TLInt M) {
        int i = 0;
        // Only digit 0 and digits 1 through M.Length-1 are checked; digits at or above M.Length
        // are ignored.
        if (X.Digits[i++] != 1)
            return false;
        else
            for (i = M.Length; i-- >= 2; )
                if ((X.Digits[i]) != 0)
                    return false;
        return true;
    }

    public static final boolean fpIsZero(TLInt X, TLInt M) {
        int i = M.Length;
        while (i-- >= 1) {
            if ((X.Digits[i]) != 0)
                return false;
        }
        return true;
    }

    public static final void fpReduce(TLInt[] Z, TLInt M, TLInt t2, TLInt t3, int nid) {
        switch (nid) {
        // These numeric ids choose the fixed-prime reductions; any other id falls back to a
        // generic division remainder in t2.
        case 24833:
            nistp192MOD(Z, M, t2, t3);
            break;
        case 24834:
            nistp224MOD(Z, M, t2, t3);
            break;
        case 24835:
            nistp256MOD(Z, M, t2, t3);
            break;
        case 24836:
            nistp384MOD(Z, M, t2, t3);
            break;
        case 24837:
            nistp521MOD(Z, M, t2, t3);
            break;
        default: {
            TLInt[] rem = {t2};
            SBMath.lModEx(Z[0], M, rem);
            SBMath.lCopy(Z, rem[0]);
        }
        }
        int l = M.Length;
        /* clear the digits up to the modulus length */
        int i = Z[0].Length;
        // The reductions can leave Length below M.Length, so the digits between them are zeroed
        // and every fp routine can read exactly M.Length digits.
        if (l >= i + 1)
            while (true) {
                Z[0].Digits[i] = 0;
                if (l <= i + 1) break;
                i = i + 1;
            }
        Z[0].Length = M.Length;
    }

    public static final void fpMul(TLInt X, TLInt Y, TLInt M, TLInt t0, TLInt t2, TLInt[] Z, int nid) {
        SBMath.lMult(X, Y, Z);
        fpReduce(Z, M, t0, t2, nid);
    }

    public static final void fpSqr(TLInt X, TLInt M, TLInt t0, TLInt t2, TLInt[] Z, int nid) {
        fpMul(X, X, M, t0, t2, Z, nid);
    }

  // B := A / 2 modulo modulus; an odd A gets modulus added before the shift
  public static final void fpDiv2(TLInt A, TLInt modulus, TLInt[] B)
  {
    // An even A is shifted right in place. An odd A needs modulus added first, which assumes an
    // odd modulus, so that the halving is exact modulo modulus.
    if ((A.Digits[0] & 1) == 0)
    {
      int i = modulus.Length - 2;
      int c = 0;
      if (0 <= i)
      do
      {
        // Each output digit takes its low 31 bits from A's digit shifted right and its top bit
        // from the next digit's lowest bit; A's top digit is shifted alone below.
        B[0].Digits[c] = ((A.Digits[c + 1] << 31) | (A.Digits[c] >>> 1));
        c = c + 1; } while (c <= i);
      B[0].Digits[modulus.Length - 1] = A.Digits[modulus.Length - 1] >>> 1;
    }
    else
    {
      int moveTemp;
      int i = modulus.Length - 1;
      int IcarryPos = 0;
      int c = 0;
      if (0 <= i) {
        do {
          // The sum is split into the low 31 bits and the top bits so that a 32-bit carry never
          // overflows the int. The 31-bit parts plus a carry of at most 1 fit in an int.
          IcarryPos = (modulus.Digits[c] & 0x7FFFFFFF) + (A.Digits[c] & 0x7FFFFFFF) + IcarryPos;
          // moveTemp counts the top bits of both digits plus the carry out of the 31-bit sum, from
          // 0 to 3. Bit 0 of that count is the result's top bit and bit 1 is the carry into the
          // next digit.
          moveTemp = modulus.Digits[c] >>> 31;

          moveTemp+= (A.Digits[c] >>> 31);
          moveTemp+= (IcarryPos >>> 31);
          IcarryPos = IcarryPos & 0x7FFFFFFF;

          B[0].Digits[c] = IcarryPos | (moveTemp << 31);
          IcarryPos = moveTemp >>> 1;
          c = c + 1;
        } while (c <= i);
      }
      // A + modulus can be one digit longer than modulus, so the final carry is stored one digit
      // past the top. B's digit array must have room for modulus.Length + 1 digits.
      B[0].Digits[modulus.Length] = IcarryPos;
      i = modulus.Length - 1;
      if (0 <= i)
      {
        c = 0;
        do
        {
          // The shift reads Digits[c + 1] up to index modulus.Length, which is the carry digit
          // written just above. Odd A plus odd modulus is even, so no bit is lost. For example, A
          // = 3 and modulus = 7 give (3 + 7) / 2 = 5.
          IcarryPos = ((B[0].Digits[c + 1] << 31) | (B[0].Digits[c] >>> 1));
          B[0].Digits[c] = IcarryPos;
          c = c + 1;
        } while (c <= i);
      }
    }
    B[0].Length = modulus.Length;
  }
  // B := A^-1 modulo modulus (binary extended Euclidean algorithm)
  public static final void fpInv(TLInt A, TLInt modulus, TLInt[] B, int progressSize)
  {
    TLInt[] ezBug1 = new TLInt[1];
    SBMath.lCreate(ezBug1);
    TLInt u = ezBug1[0];
    TLInt[] ezBug2 = new TLInt[1];
    SBMath.lCreate(ezBug2);
    TLInt v = ezBug2[0];
    TLInt[] ezBug3 = new TLInt[1];
    SBMath.lCreate(ezBug3);
    TLInt x1 = ezBug3[0];
    TLInt[] ezBug4 = new TLInt[1];
    SBMath.lCreate(ezBug4);
    TLInt x2 = ezBug4[0];
    TLInt[] ezBug5 = new TLInt[1];
    ezBug5[0] = u;
    SBMath.lCopy(ezBug5, A);
    u = ezBug5[0];
    TLInt[] ezBug6 = new TLInt[1];
    ezBug6[0] = v;
    SBMath.lCopy(ezBug6, modulus);
    v = ezBug6[0];

    TLInt[] ezBug7 = new TLInt[1];
    ezBug7[0] = x1;
    fpOne(ezBug7, modulus);
    x1 = ezBug7[0];
    TLInt[] ezBug8 = new TLInt[1];
    ezBug8[0] = x2;
    fpZero(ezBug8, modulus);
    x2 = ezBug8[0];
    // The loop keeps x1 * A ≡ u and x2 * A ≡ v (mod modulus), so when either u or v reaches 1, its
    // x is the inverse. If A shares a factor with modulus, u and v never reach 1 and the loop does
    // not end. A = 0 keeps u even forever.
    while ((!fpIsOne(u, modulus)) && (!fpIsOne(v, modulus)))
    {
      while (SBMath.lIsEven(u))
      {
        TLInt[] ezBug9 = new TLInt[1];
        ezBug9[0] = u;
        fpDiv2(u, modulus, ezBug9);
        u = ezBug9[0];;
        TLInt[] ezBug10 = new TLInt[1];
        ezBug10[0] = x1;
        fpDiv2(x1, modulus, ezBug10);
        x1 = ezBug10[0];
      }
      while (SBMath.lIsEven(v))
      {
        TLInt[] ezBug11 = new TLInt[1];
        ezBug11[0] = v;
        fpDiv2(v, modulus, ezBug11);
        v = ezBug11[0];
        TLInt[] ezBug12 = new TLInt[1];
        ezBug12[0] = x2;
        fpDiv2(x2, modulus, ezBug12);
        x2 = ezBug12[0];
      }
      // The smaller of u and v is subtracted from the larger, so both stay positive and odd minus
      // odd makes the difference even. This ensures the halving loops make progress on the next
      // pass.
      if (fpCmp(u, v, modulus) < 0)
      {
        TLInt[] ezBug13 = new TLInt[1];
        ezBug13[0] = v;
        fpSub(v, u, modulus, ezBug13);
        v = ezBug13[0];
        TLInt[] ezBug14 = new TLInt[1];
        ezBug14[0] = x2;
        fpSub(x2, x1, modulus, ezBug14);
        x2 = ezBug14[0];
      }
      else
      {
        TLInt[] ezBug15 = new TLInt[1];
        ezBug15[0] = u;
        fpSub(u, v, modulus, ezBug15);
        u = ezBug15[0];
        TLInt[] ezBug16 = new TLInt[1];
        ezBug16[0] = x1;
        fpSub(x1, x2, modulus, ezBug16);
        x1 = ezBug16[0];
      }
    }
    // The loop stops when u or v is 1. If u is not 1, v must be, so x2 holds the result.
    if (!fpIsOne(u, modulus))
    {
      TLInt[] ezBug17 = new TLInt[1];
      ezBug17[0] = B[0];
      SBMath.lCopy(ezBug17, x2);
      B[0] = ezBug17[0];
    }
    else
    {
      TLInt[] ezBug18 = new TLInt[1];
      ezBug18[0] = B[0];
      SBMath.lCopy(ezBug18, x1);
      B[0] = ezBug18[0];
    }
    // Length is forced to the modulus length so that later fixed-width digit loops see every
    // digit.
    B[0].Length = modulus.Length;
    TLInt[] ezBug19 = new TLInt[1];
    ezBug19[0] = u;
    SBMath.lDestroy(ezBug19);
    u = ezBug19[0];
    TLInt[] ezBug20 = new TLInt[1];
    ezBug20[0] = v;
    SBMath.lDestroy(ezBug20);
    v = ezBug20[0];
    TLInt[] ezBug21 = new TLInt[1];
    ezBug21[0] = x1;
    SBMath.lDestroy(ezBug21);
    x1 = ezBug21[0];
    TLInt[] ezBug22 = new TLInt[1];
    ezBug22[0] = x2;
    SBMath.lDestroy(ezBug22);
    x2 = ezBug22[0];
  }
  // C := A / B modulo modulus
  public static final void fpDiv(TLInt A, TLInt B, TLInt modulus, TLInt[] C, int progressSize)
  {
    TLInt[] ezBug23 = new TLInt[1];
    SBMath.lCreate(ezBug23);
    TLInt u = ezBug23[0];
    TLInt[] ezBug24 = new TLInt[1];
    SBMath.lCreate(ezBug24);
    TLInt v = ezBug24[0];
    TLInt[] ezBug25 = new TLInt[1];
    SBMath.lCreate(ezBug25);
    TLInt x1 = ezBug25[0];
    TLInt[] ezBug26 = new TLInt[1];
    SBMath.lCreate(ezBug26);
    TLInt x2 = ezBug26[0];
    TLInt[] ezBug27 = new TLInt[1];
    ezBug27[0] = u;
    SBMath.lCopy(ezBug27, B);
    u = ezBug27[0];

    TLInt[] ezBug28 = new TLInt[1];
    ezBug28[0] = v;
    SBMath.lCopy(ezBug28, modulus);
    v = ezBug28[0];
    TLInt[] ezBug29 = new TLInt[1];
    ezBug29[0] = x1;
    SBMath.lCopy(ezBug29, A);
    x1 = ezBug29[0];
    TLInt[] ezBug30 = new TLInt[1];
    ezBug30[0] = x2;
    fpZero(ezBug30, modulus);
    x2 = ezBug30[0];
    // This is the same loop as fpInv, but x1 starts at A instead of 1. The invariants become x1 *
    // B ≡ A * u and x2 * B ≡ A * v, so the x that pairs with the 1 is A / B. B must be invertible
    // modulo modulus.
    while ((!fpIsOne(u, modulus)) && (!fpIsOne(v, modulus)))
    {
      while (SBMath.lIsEven(u))
      {
        TLInt[] ezBug31 = new TLInt[1];
        ezBug31[0] = u;
        fpDiv2(u, modulus, ezBug31);
        u = ezBug31[0];
        TLInt[] ezBug32 = new TLInt[1];
        ezBug32[0] = x1;
        fpDiv2(x1, modulus, ezBug32);
        x1 = ezBug32[0];
      }
      while (SBMath.lIsEven(v))
      {
        TLInt[] ezBug33 = new TLInt[1];
        ezBug33[0] = v;
        fpDiv2(v, modulus, ezBug33);
        v = ezBug33[0];
        TLInt[] ezBug34 = new TLInt[1];
        ezBug34[0] = x2;
        fpDiv2(x2, modulus, ezBug34);
        x2 = ezBug34[0];
      }
      if (fpCmp(u, v, modulus) < 0)
      {
        TLInt[] ezBug35 = new TLInt[1];
        ezBug35[0] = v;
        fpSub(v, u, modulus, ezBug35);
        v = ezBug35[0];
        TLInt[] ezBug36 = new TLInt[1];
        ezBug36[0] = x2;
        fpSub(x2, x1, modulus, ezBug36);
        x2 = ezBug36[0];
      }
      else
      {
        TLInt[] ezBug37 = new TLInt[1];
        ezBug37[0] = u;
        fpSub(u, v, modulus, ezBug37);
        u = ezBug37[0];
        TLInt[] ezBug38 = new TLInt[1];
        ezBug38[0] = x1;
        fpSub(x1, x2, modulus, ezBug38);
        x1 = ezBug38[0];
      }
    }
    if (!fpIsOne(u, modulus))
    {
      TLInt[] ezBug39 = new TLInt[1];
      ezBug39[0] = C[0];
      SBMath.lCopy(ezBug39, x2);
      C[0] = ezBug39[0];
    }
    else
    {
      TLInt[] ezBug40 = new TLInt[1];
      ezBug40[0] = C[0];
      SBMath.lCopy(ezBug40, x1);
      C[0] = ezBug40[0];
    }
    C[0].Length = modulus.Length;
    TLInt[] ezBug41 = new TLInt[1];
    ezBug41[0] = u;
    SBMath.lDestroy(ezBug41);
    u = ezBug41[0];
    TLInt[] ezBug42 = new TLInt[1];
    ezBug42[0] = v;
    SBMath.lDestroy(ezBug42);
    v = ezBug42[0];
    TLInt[] ezBug43 = new TLInt[1];
    ezBug43[0] = x1;
    SBMath.lDestroy(ezBug43);
    x1 = ezBug43[0];
    TLInt[] ezBug44 = new TLInt[1];
    ezBug44[0] = x2;
    SBMath.lDestroy(ezBug44);
    x2 = ezBug44[0];
  }
  final static void fpExp(TLInt A, TLInt X, TLInt modulus, TLInt[] B)
  {
    TLInt[] ezBug45 = new TLInt[1];
    ezBug45[0] = B[0];
    TSBMathProgressFunc eduBug1=new TSBMathProgressFunc();
    // lmModPower may return a result shorter than the modulus. The digits above it are cleared so
    // that fixed-width fp routines do not read stale data.
    SBMath.lmModPower(A, X, modulus, ezBug45, eduBug1, null, false);
    B[0] = ezBug45[0];

    // zero the digits above the result up to the modulus length
    int i_limit_ = modulus.Length - 1;
    int i = B[0].Length;
    if (i <= i_limit_)
    do
    {
      B[0].Digits[i] = 0;
      i = i + 1; } while (i <= i_limit_);
    B[0].Length = modulus.Length;
  }
  /**
   * Computes the Lucas pair U_X and V_X for parameters P and Q modulo modulus, using left-to-right
   * binary doubling on X. It returns false without running the ladder when the discriminant is
   * zero. U and V then hold 1 and P.
   */
  final static boolean fpLucasSequence(TLInt X, TLInt P, TLInt Q, TLInt modulus, TLInt[] U, TLInt[] V, int progressSize)
  {
    boolean Result = false;
    TLInt[] ezBug46 = new TLInt[1];
    SBMath.lCreate(ezBug46);
    TLInt d = ezBug46[0];
    TLInt[] ezBug47 = new TLInt[1];
    SBMath.lCreate(ezBug47);
    TLInt dTemp = ezBug47[0];
    TLInt[] ezBug48 = new TLInt[1];
    SBMath.lCreate(ezBug48);
    TLInt tempVal = ezBug48[0];
    TLInt[] ezBug49 = new TLInt[1];
    SBMath.lCreate(ezBug49);
    TLInt t1 = ezBug49[0];
    TLInt[] ezBug50 = new TLInt[1];
    SBMath.lCreate(ezBug50);
    TLInt t2 = ezBug50[0];
    try
    {
      TLInt[] ezBug51 = new TLInt[1];
      ezBug51[0] = U[0];
      // U_1 = 1 and V_1 = P is the starting state for the leading bit of X.
      fpOne(ezBug51, modulus);
      U[0] = ezBug51[0];

      TLInt[] ezBug52 = new TLInt[1];
      ezBug52[0] = V[0];
      SBMath.lCopy(ezBug52, P);
      V[0] = ezBug52[0];

      // d := P * P - 4 * Q
      TLInt[] ezBug53 = new TLInt[1];
      ezBug53[0] = d;
      fpSqr(P, modulus, tempVal, dTemp, ezBug53, progressSize);
      d = ezBug53[0];
      TLInt[] ezBug54 = new TLInt[1];
      ezBug54[0] = tempVal;
      fpAdd(Q, Q, modulus, ezBug54);
      tempVal = ezBug54[0];
      TLInt[] ezBug55 = new TLInt[1];
      ezBug55[0] = tempVal;
      fpAdd(tempVal, tempVal, modulus, ezBug55);
      tempVal = ezBug55[0];
      TLInt[] ezBug56 = new TLInt[1];
      ezBug56[0] = d;
      fpSub(d, tempVal, modulus, ezBug56);
      d = ezBug56[0];
      // A zero discriminant is rejected, and the result stays false.
      if (!fpIsZero(d, modulus))
      {
        // The top bit of X is already accounted for by the U_1, V_1 start, so scanning begins one
        // bit below it. If X is 1 or 0, no step runs and the result is U = 1, V = P.
        int bit = SBMath.lBitCount(X) - 2;
        if (bit >= 0)
        do
        {
          // t1:= u * u * d;
          TLInt[] ezBug57 = new TLInt[1];
          ezBug57[0] = t2;
          // This is the doubling step: U_2k = U*V and V_2k = (V^2 + d*U^2) / 2. Both are computed
          // from the old U and V before either is overwritten.
          fpSqr(U[0], modulus, tempVal, dTemp, ezBug57, progressSize);
          t2 = ezBug57[0];
          TLInt[] ezBug58 = new TLInt[1];
          ezBug58[0] = t1;
          fpMul(t2, d, modulus, tempVal, dTemp, ezBug58, progressSize);
          t1 = ezBug58[0];
          // t2:= v * v;
          TLInt[] ezBug59 = new TLInt[1];
          ezBug59[0] = t2;
          fpSqr(V[0], modulus, tempVal, dTemp, ezBug59, progressSize);
          t2 = ezBug59[0];
          // t2:= (t2 + t1) / 2;
          TLInt[] ezBug60 = new TLInt[1];
          ezBug60[0] = tempVal;
          fpAdd(t2, t1, modulus, ezBug60);
          tempVal = ezBug60[0];
          TLInt[] ezBug61 = new TLInt[1];
          ezBug61[0] = t2;
          // The halving is exact modulo an odd modulus because fpDiv2 adds modulus when the value
          // is odd.
          fpDiv2(tempVal, modulus, ezBug61);
          t2 = ezBug61[0];
          // t1:= (u * v) mod p;
          TLInt[] ezBug62 = new TLInt[1];
          ezBug62[0] = t1;
          fpMul(U[0], V[0], modulus, tempVal, dTemp, ezBug62, progressSize);
          t1 = ezBug62[0];
          // u:= t1;
          TLInt[] ezBug63 = new TLInt[1];
          ezBug63[0] = U[0];
          SBMath.lCopy(ezBug63, t1);
          U[0] = ezBug63[0];
          // v:= t2;
          TLInt[] ezBug64 = new TLInt[1];
          ezBug64[0] = V[0];
          SBMath.lCopy(ezBug64, t2);
          V[0] = ezBug64[0];
          // A set bit adds one step: U_(k+1) = (P*U + V) / 2 and V_(k+1) = (P*V + d*U) / 2. Both
          // products use U and V from before this step, so the copies into U and V come last.
          if (SBMath.lBitIsSet(X, bit))
          {
            // tempVal:= (d * u + P * v);
            TLInt[] ezBug65 = new TLInt[1];
            ezBug65[0] = t2;
            fpMul(d, U[0], modulus, tempVal, dTemp, ezBug65, progressSize);
            t2 = ezBug65[0];
            TLInt[] ezBug66 = new TLInt[1];
            ezBug66[0] = t1;
            fpMul(P, V[0], modulus, tempVal, dTemp, ezBug66, progressSize);
            t1 = ezBug66[0];
            TLInt[] ezBug67 = new TLInt[1];
            ezBug67[0] = tempVal;
            fpAdd(t1, t2, modulus, ezBug67);
            tempVal = ezBug67[0];
            // t1:= tempVal / 2;
            TLInt[] ezBug68 = new TLInt[1];
            ezBug68[0] = t1;
            fpDiv2(tempVal, modulus, ezBug68);
            t1 = ezBug68[0];

            // t2:= (P * u + v) / 2;
            TLInt[] ezBug69 = new TLInt[1];
            ezBug69[0] = t2;
            fpMul(P, U[0], modulus, tempVal, dTemp, ezBug69, progressSize);
            t2 = ezBug69[0];

            TLInt[] ezBug70 = new TLInt[1];
            ezBug70[0] = tempVal;
            fpAdd(t2, V[0], modulus, ezBug70);
            tempVal = ezBug70[0];

            TLInt[] ezBug71 = new TLInt[1];
            ezBug71[0] = t2;
            fpDiv2(tempVal, modulus, ezBug71);
            t2 = ezBug71[0];

            TLInt[] ezBug72 = new TLInt[1];
            ezBug72[0] = U[0];
            SBMath.lCopy(ezBug72, t2);
            U[0] = ezBug72[0];

            TLInt[] ezBug73 = new TLInt[1];
            ezBug73[0] = V[0];
            SBMath.lCopy(ezBug73, t1);
            V[0] = ezBug73[0];
          }
          bit = bit - 1;
        } while (bit >= 0);
        Result = true;
      }
    }
    finally
    {
      TLInt[] ezBug74 = new TLInt[1];
      ezBug74[0] = d;
      SBMath.lDestroy(ezBug74);
      d = ezBug74[0];
      TLInt[] ezBug75 = new TLInt[1];
      ezBug75[0] = dTemp;
      SBMath.lDestroy(ezBug75);
      dTemp = ezBug75[0];
      TLInt[] ezBug76 = new TLInt[1];
      ezBug76[0] = tempVal;
      SBMath.lDestroy(ezBug76);
      tempVal = ezBug76[0];
      TLInt[] ezBug77 = new TLInt[1];
      ezBug77[0] = t1;
      SBMath.lDestroy(ezBug77);
      t1 = ezBug77[0];
      TLInt[] ezBug78 = new TLInt[1];
      ezBug78[0] = t2;
      SBMath.lDestroy(ezBug78);
      t2 = ezBug78[0];
    }
    return Result;
  }

	/**
	 * Computes a square root of a modulo the odd prime p, choosing the method by p mod 8. It
	 * returns false with root untouched when no root is found. The low bits are read from
	 * Digits[0] only.
	 */
	static final boolean fpSqrt(TLInt a, TLInt p, TLInt[] root, int mulOptType)
	{
		// With p = 3 mod 4 the candidate is a^((p+1)/4). (p >> 2) + 1 equals (p+1)/4 for such p,
		// e.g. p = 7 gives 1 + 1 = 2.
		if ((p.Digits[0] & 3) == 3)
		{
			TLInt t1; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t1=ref[0];};
			TLInt t2; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t2=ref[0];};
			TLInt t3; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t3=ref[0];};
			TLInt t4; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t4=ref[0];};
			TLInt t5; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t5=ref[0];};
			try
			{
				{TLInt[]ref=new TLInt[]{t4};SBMath.lCopy(ref,p);t4=ref[0];};
				{TLInt[]ref=new TLInt[]{t4};SBMath.lShrEx(ref,2);t4=ref[0];};
				{TLInt[]ref=new TLInt[]{t4};SBMath.lInc(ref);t4=ref[0];};
				{TLInt[]ref=new TLInt[]{t1};fpExp(a,t4,p,ref);t1=ref[0];};
				{TLInt[]ref=new TLInt[]{t3};fpSqr(t1,p,t2,t5,ref,mulOptType);t3=ref[0];};
				// Squaring the candidate and comparing with a is the residue test, so a
				// non-residue is rejected here rather than returned.
				boolean root_is_valid = (fpCmp(a, t3, p) == 0);
				if (root_is_valid)
					{TLInt[]ref={root[0]};SBMath.lCopy(ref,t1);root[0]=ref[0];};
				return root_is_valid;
			}
			finally
			{
				{TLInt[]ref={t5};SBMath.lDestroy(ref);t5=ref[0];};
				{TLInt[]ref={t4};SBMath.lDestroy(ref);t4=ref[0];};
				{TLInt[]ref={t3};SBMath.lDestroy(ref);t3=ref[0];};
				{TLInt[]ref={t2};SBMath.lDestroy(ref);t2=ref[0];};
				{TLInt[]ref={t1};SBMath.lDestroy(ref);t1=ref[0];};
			}
		}
		else if ((p.Digits[0] & 7) == 5)
		{
			// With p = 5 mod 8, v = (2a)^((p-5)/8), i = 2a*v^2 and the candidate is a*v*(i-1). p
			// >> 3 equals (p-5)/8 for such p, e.g. p = 13 gives 1.
			TLInt t2; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t2=ref[0];};
			TLInt t3; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t3=ref[0];};
			TLInt t4; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t4=ref[0];};
			TLInt t5; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t5=ref[0];};
			TLInt t6; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t6=ref[0];};
			TLInt t7; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t7=ref[0];};
			TLInt t8; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t8=ref[0];};
			try
			{
				{TLInt[]ref=new TLInt[]{t6};SBMath.lCopy(ref,p);t6=ref[0];};
				{TLInt[]ref=new TLInt[]{t6};SBMath.lShrEx(ref,3);t6=ref[0];};
				{TLInt[]ref=new TLInt[]{t7};fpAdd(a,a,p,ref);t7=ref[0];};
				{TLInt[]ref=new TLInt[]{t5};fpExp(t7,t6,p,ref);t5=ref[0];};
				{TLInt[]ref=new TLInt[]{t6};fpSqr(t5,p,t3,t4,ref,mulOptType);t6=ref[0];};
				{TLInt[]ref=new TLInt[]{t8};fpMul(t7,t6,p,t3,t4,ref,mulOptType);t8=ref[0];};
				{TLInt[]ref=new TLInt[]{t3};fpOne(ref,p);t3=ref[0];};
				{TLInt[]ref=new TLInt[]{t8};fpSub(t8,t3,p,ref);t8=ref[0];};
				{TLInt[]ref=new TLInt[]{t6};fpMul(t8,t5,p,t3,t4,ref,mulOptType);t6=ref[0];};
				{TLInt[]ref=new TLInt[]{t5};fpMul(t6,a,p,t3,t4,ref,mulOptType);t5=ref[0];};
				{TLInt[]ref=new TLInt[]{t6};fpSqr(t5,p,t3,t4,ref,mulOptType);t6=ref[0];};
				// The candidate is checked by squaring, as in the first branch.
				boolean root_is_valid = (fpCmp(t6, a, p) == 0);
				if (root_is_valid)
					{TLInt[]ref={root[0]};SBMath.lCopy(ref,t5);root[0]=ref[0];};
				return root_is_valid;
			}
			finally
			{
				{TLInt[]ref={t8};SBMath.lDestroy(ref);t8=ref[0];};
				{TLInt[]ref={t7};SBMath.lDestroy(ref);t7=ref[0];};
				{TLInt[]ref={t6};SBMath.lDestroy(ref);t6=ref[0];};
				{TLInt[]ref={t5};SBMath.lDestroy(ref);t5=ref[0];};
				{TLInt[]ref={t4};SBMath.lDestroy(ref);t4=ref[0];};
				{TLInt[]ref={t3};SBMath.lDestroy(ref);t3=ref[0];};
				{TLInt[]ref={t2};SBMath.lDestroy(ref);t2=ref[0];};
			}
		}
		else if ((p.Digits[0] & 3) == 1)
		{
			// With p = 1 mod 4, a Lucas sequence with random P and Q = a is evaluated at k =
			// (p+1)/2. For odd p, (p >> 1) + 1 gives this, e.g. 13 gives 7.
			TLInt t2; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t2=ref[0];};
			TLInt t3; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t3=ref[0];};
			TLInt t4; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t4=ref[0];};
			TLInt t5; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t5=ref[0];};
			TLInt t6; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t6=ref[0];};
			TLInt t7; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t7=ref[0];};
			TLInt t8; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t8=ref[0];};
			TLInt t9; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t9=ref[0];};
			TLInt t10; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t10=ref[0];};
			TLInt t11; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t11=ref[0];};
			try
			{
				// Try random values until the Lucas sequence gives a usable result
				for (;;)
				{
					{TLInt[]ref=new TLInt[]{t2};SBMath.lGenerate(ref,SBMath.lLength(p));t2=ref[0];};
					{TLInt[]ref=new TLInt[]{t2};fpReduce(ref,p,t5,t6,mulOptType);t2=ref[0];};
					{TLInt[]ref=new TLInt[]{t3};SBMath.lCopy(ref,a);t3=ref[0];};
					{TLInt[]ref=new TLInt[]{t11};SBMath.lCopy(ref,p);t11=ref[0];};
					{TLInt[]ref=new TLInt[]{t11};SBMath.lShr(ref);t11=ref[0];};
					{TLInt[]ref=new TLInt[]{t11};SBMath.lInc(ref);t11=ref[0];};
					// A false result only discards this random P. The loop has no bound, so it
					// ends only on a return.
					boolean vk;
					{TLInt[]ref=new TLInt[]{t8};TLInt[]ref2=new TLInt[]{t9};vk=fpLucasSequence(t11,t2,t3,p,ref,ref2,mulOptType);t8=ref[0];t9=ref2[0];};
					if (!vk)
						continue;
					{TLInt[]ref=new TLInt[]{t4};fpSqr(t9,p,t5,t6,ref,mulOptType);t4=ref[0];};
					{TLInt[]ref=new TLInt[]{t7};fpAdd(t3,t3,p,ref);t7=ref[0];};
					{TLInt[]ref=new TLInt[]{t7};fpAdd(t7,t7,p,ref);t7=ref[0];};
					// When V^2 = 4Q, V/2 squares to a and is taken as the root.
					if (fpCmp(t4, t7, p) == 0)
					{
						{TLInt[]ref=new TLInt[]{root[0]};fpDiv2(t9,p,ref);root[0]=ref[0];};
						return true;
					}
					// U = 1 or U = -1 (U + 1 = 0) says nothing about a, so another random P is
					// tried.
					if (fpIsOne(t8, p))
						continue;
					{TLInt[]ref=new TLInt[]{t5};fpOne(ref,p);t5=ref[0];};
					{TLInt[]ref=new TLInt[]{t7};fpAdd(t8,t5,p,ref);t7=ref[0];};
					if (fpIsZero(t7, p))
						continue;
					// Any other U means a has no root, so false is returned without retrying.
					return false;
				}
			}
			finally
			{
				{TLInt[]ref={t11};SBMath.lDestroy(ref);t11=ref[0];};
				{TLInt[]ref={t10};SBMath.lDestroy(ref);t10=ref[0];};
				{TLInt[]ref={t9};SBMath.lDestroy(ref);t9=ref[0];};
				{TLInt[]ref={t8};SBMath.lDestroy(ref);t8=ref[0];};
				{TLInt[]ref={t7};SBMath.lDestroy(ref);t7=ref[0];};
				{TLInt[]ref={t6};SBMath.lDestroy(ref);t6=ref[0];};
				{TLInt[]ref={t5};SBMath.lDestroy(ref);t5=ref[0];};
				{TLInt[]ref={t4};SBMath.lDestroy(ref);t4=ref[0];};
				{TLInt[]ref={t3};SBMath.lDestroy(ref);t3=ref[0];};
				{TLInt[]ref={t2};SBMath.lDestroy(ref);t2=ref[0];};
			}
		}
		else
		{
			;
			// Moduli with p = 7 mod 8 are not covered by the earlier branches, and neither are
			// even moduli. For these no root is computed.
			return false;
		}
	}

	public static final void f2mPZero(TLInt[] res, TLInt p)
	{
		// The length comes from p, so res must already hold at least p.Length digits.
		res[0].Length = p.Length;
		for (int i = 0, stop = res[0].Length; i < stop; i++)
		{
			res[0].Digits[i] = 0;
		}
	}

	public static final void f2mPOne(TLInt[] res, TLInt p)
	{
		res[0].Length = p.Length;
		// Digit 0 is written before the loop, so res needs at least one digit even when p.Length
		// is zero.
		res[0].Digits[0] = 1;
		for (int i = 1, stop = res[0].Length; i < stop; i++)
			res[0].Digits[i] = 0;
	}

	public static final boolean f2mPIsZero(TLInt a, TLInt p)
	{
		boolean flag = true;
		for (int i = 0, stop = p.Length; i < stop; i++)
		{
			if (a.Digits[i] != 0)
			{
				flag = false;
				break;
			}
		};
		return flag;
	}

	public static final boolean f2mPIsOne(TLInt a, TLInt p)
	{
		boolean flag = false;
		if (a.Digits[0] == 1)
		{
			flag = true;
			for (int i = 1, stop = p.Length; i < stop; i++)
			{
				if (a.Digits[i] != 0)
				{
					flag = false;
					break;
				}
			};
		};
		return flag;
	}

	public static final int f2mPCmp(TLInt a, TLInt b, TLInt p)
	{
		int res = 0;
		for (int i = p.Length; i >= 1; i--)
		{
			if ((b.Digits[i - 1] ^ 0x80000000) > (a.Digits[i - 1] ^ 0x80000000))
			{
				res = -1;
				break;
			}
			else if ((b.Digits[i - 1] ^ 0x80000000) < (a.Digits[i - 1] ^ 0x80000000))
			{
				res = 1;
				break;
			}
		};
		return res;
	}

	public static final void f2mPAdd(TLInt a, TLInt b, TLInt p, TLInt[] res)
	{
		res[0].Length = p.Length;
		for (int i = 0, stop = res[0].Length; i < stop; i++)
		{
			res[0].Digits[i] = b.Digits[i] ^ a.Digits[i];
		}
	}

    /**
     * Polynomial arithmetic over GF(2^m) on TLInt values. Results come back through one-element arrays
     * so that the callee can replace the object.
     */
    /**
     * Reduces r[0] in place by XORing left-shifted copies of p2 until no bit remains at or above
     * p2's top bit. For example, if p2 has 5 significant bits and r has 8, the offset is 3. The
     * shifted copy's top bit then lines up with bit 7, and passes run for bits 7, 6 and 5, then
     * bit 4.
     */
    static final void f2mPReduceCustom(TLInt[] r, TLInt p2)
    {
        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt tempP = holder[0];

        int bmp = SBMath.lBitCount(p2);
        int bx = SBMath.lBitCount(r[0]);

        // A negative offset means r already has fewer bits than the modulus, so only Length is
        // trimmed.
        int offset = bx - bmp;
        if(offset >= 0)
        {
                {
                    TLInt[] _h = {tempP};
                    SBMath.lShlNum(p2, _h, offset);
                    tempP = _h[0];
                };

                // walk the shifted modulus down bit by bit, clearing every high bit of r
                for(int i = offset + 1; i-- > 1; )
                {
                    // At this step bit i + bmp - 1 is the top bit of the shifted modulus. XORing
                    // clears it, because addition in GF(2) has no carry.
                    if(SBMath.lBitIsSet(r[0], i + bmp - 1))
                    {
                        for(int z = 0; z < tempP.Length; z++) r[0].Digits[z] ^= tempP.Digits[z];
                    }

                    TLInt[] _h = {tempP};
                    SBMath.lShrEx(_h, 1);
                    tempP = _h[0];
                }

                // This is the unshifted case. The loop stops with tempP shifted all the way back
                // to p2's own alignment.
                if(SBMath.lBitIsSet(r[0], bmp - 1))
                {
                    for(int z = 0; z < tempP.Length; z++) r[0].Digits[z] ^= tempP.Digits[z];
                }

                // After clearing, every set bit lies below p2's top bit, so truncating Length to
                // p2's digit count drops only zero digits.
                r[0].Length = p2.Length;
                TLInt[] _h = {tempP};
                SBMath.lDestroy(_h);
                tempP = _h[0];
        }
        else
        {
            r[0].Length = p2.Length;
        }
    }

    public static final void f2mPReduce(TLInt[] r, TLInt p2, int algorithm)
    {
        // algorithm codes starting at 24838 select the fast NIST binary-curve reductions
        if(algorithm >= 24838)
        {
            // Only offsets 0 to 4 are handled here. Any other code falls out of the switch to the
            // generic reduction below.
            int alg = algorithm - 24838;
            switch(alg)
            {
                case 0: {
                {
                    TLInt[] _h = {r[0]};
                    nistb163Reduce(_h);
                    r[0] = _h[0];
                }
                    return;
                }
                case 1: {
                {
                    TLInt[] _h = {r[0]};
                    nistb233Reduce(_h);
                    r[0] = _h[0];
                }
                    return;
                }
                case 2:
                {
                    TLInt[] _h = {r[0]};
                    nistb283Reduce(_h);
                    r[0] = _h[0];
                    return;
                }
                case 3: {
                {
                    TLInt[] _h = {r[0]};
                    nistb409Reduce(_h);
                    r[0] = _h[0];
                }
                    return;
                }
                case 4: {
                {
                    TLInt[] _h = {r[0]};
                    nistb571Reduce(_h);
                    r[0] = _h[0];
                }
                    return;
                }
            }
        }
        {
            // This is reached for codes below the threshold and for codes the switch does not
            // match.
            TLInt[] _h = {r[0]};
            f2mPReduceCustom(_h, p2);
            r[0] = _h[0];
        }
    }

    /**
     * tempR[0] receives the product, reduced by p2. r[0] is scratch that holds a shifted copy of a
     * and is overwritten.
     */
    public static final void f2mPMul(TLInt a, TLInt b, TLInt p2, TLInt[] r, TLInt[] tempR, int algorithm)
    {
        {
            TLInt[] _h = {tempR[0]};
            f2mPZero(_h, p2);
            tempR[0] = _h[0];
        };

        // An n-digit by n-digit carry-less product needs up to 2n digits. The digits are zeroed
        // because the product is built by XOR accumulation.
        tempR[0].Length = (a.Length << 1) + 1;
        for(int i = 0, count = (a.Length << 1) + 1; i < count; i++) tempR[0].Digits[i] = 0;

        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, a);
            r[0] = _h[0];
        };

        // shift-and-add multiplication: one pass per bit position of the 32-bit digits
        int shift = -1;
        // shift starts at -1 so the loop runs 32 times, covering bits 0 to 31 of each digit. r is
        // shifted left once per pass, so on pass k it holds a·x^k. Adding at digit offset i
        // supplies the further factor x^(32i).
        for(int shiftBit = 1; shift < 31; shift++, shiftBit <<= 1)
        {
            for(int i = 0; i < b.Length; i++)
            {
                if((b.Digits[i] & shiftBit) != 0)
                {
                    for(int j = 0; j < r[0].Length; j++)
                    {
                        // XOR is GF(2) addition, so partial products never carry.
                        tempR[0].Digits[j + i] ^= r[0].Digits[j];
                    }
                }
            }

            TLInt[] _h = {r[0]};
            SBMath.lShl(_h);
            r[0] = _h[0];
        }
        {
            TLInt[] _h = {tempR[0]};
            f2mPReduce(_h, p2, algorithm);
            tempR[0] = _h[0];
        };
    }

    /**
     * Each input digit yields two output digits, which is why Length is doubled before reduction.
     */
    public static final void f2mPSqr(TLInt a, TLInt p2, TLInt[] r, int algorithm)
    {
        // squaring in GF(2^m) spreads each bit out; the table maps a byte to its 16-bit spread form
        r[0].Length = (a.Length << 1);
        for(int i = -1; i < a.Length - 1; i++)
        {
            // The low 16 bits go to the even output digit and the high 16 bits to the odd one.
            // Each byte maps through the table to 16 bits with zeros between the original bits.
            // For example, binary 11 becomes 101.
            r[0].Digits[(i << 1) + 2] =  ((F2M_SQR_TABLE[(((a.Digits[i + 1]) >>> 8) & 0xFF)] << 16) | (F2M_SQR_TABLE[((a.Digits[i + 1])  & 0xFF)]));
            r[0].Digits[(i << 1) + 3] =  ((F2M_SQR_TABLE[(((a.Digits[i + 1]) >>> 24) & 0xFF)] << 16) | (F2M_SQR_TABLE[(((a.Digits[i + 1]) >>> 16) & 0xFF)]));
        }

        {
            TLInt[] _h = {r[0]};
            f2mPReduce(_h, p2, algorithm);
            r[0] = _h[0];
        }
    }

    /**
     * The result Length follows the second argument's digit count. When the modulus has its
     * constant bit set, XORing it into an odd value makes bit 0 zero, so the right shift loses
     * nothing.
     */
    public static final void f2mPDivX(TLInt a, TLInt exponent, TLInt[] r)
    {
        // division by x: an odd value gets the modulus added first so that the shift is exact
        if((a.Digits[0] & 1) != 0)
        {
            for(int i = 0; i < exponent.Length - 1; i++)
            {
                // Shifting right by one across digits brings the next digit's lowest bit into bit
                // 31.
                r[0].Digits[i] = ((a.Digits[i] ^ exponent.Digits[i]) >>> 1) | ((a.Digits[i + 1] ^ exponent.Digits[i + 1]) << 31);
            }
            r[0].Digits[exponent.Length - 1] = (a.Digits[exponent.Length - 1] ^ exponent.Digits[exponent.Length - 1]) >>> 1;
        }
        else
        {
            for(int i = 0; i < exponent.Length - 1; i++)
            {
                r[0].Digits[i] = (a.Digits[i] >>> 1) | (a.Digits[i + 1] << 31);
            }
            r[0].Digits[exponent.Length - 1] = a.Digits[exponent.Length - 1] >>> 1;
        }
    }

    /**
     * This is binary-inversion division, returning a/b mod p2, because g1 starts at a rather than
     * one. The loop keeps g1·b ≡ u·a and g2·b ≡ v·a, both mod p2, and stops as soon as either u or
     * v reaches one.
     */
    public static final void f2mPDiv(TLInt a, TLInt b, TLInt p2, TLInt[] r)
    {
        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt u = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt v = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt g1 = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt g2 = holder[0];

        {
            TLInt[] _h = {u};
            SBMath.lCopy(_h, b);
            u = _h[0];
        }

        {
            TLInt[] _h = {v};
            SBMath.lCopy(_h, p2);
            v = _h[0];
        }

        {
            TLInt[] _h = {g1};
            SBMath.lCopy(_h, a);
            g1 = _h[0];
        }

        // g1 is widened to the modulus length so that the digit loops in f2mPDivX cover every
        // digit.
        g1.Length = p2.Length;

        {
            TLInt[] _h = {g2};
            f2mPZero(_h, p2);
            g2 = _h[0];
        }

        while(!f2mPIsOne(u, p2) && !f2mPIsOne(v, p2))
        {
            // Each halving of u must be matched by halving g1, or the invariant with u breaks.
            while(SBMath.lIsEven(u))
            {
                {
                    TLInt[] _h = {u};
                    f2mPDivX(u, p2, _h);
                    u = _h[0];
                }

                {
                    TLInt[] _h = {g1};
                    f2mPDivX(g1, p2, _h);
                    g1 = _h[0];
                }
            }

            while(SBMath.lIsEven(v))
            {
                {
                    TLInt[] _h = {v};
                    f2mPDivX(v, p2, _h);
                    v = _h[0];
                }

                {
                    TLInt[] _h = {g2};
                    f2mPDivX(g2, p2, _h);
                    g2 = _h[0];
                }
            }

            // The larger operand absorbs the smaller by XOR, so degrees keep shrinking until one
            // side reaches one.
            if(f2mPCmp(u, v, p2) == 1)
            {
                {
                    TLInt[] _h = {u};
                    f2mPAdd(u, v, p2, _h);
                    u = _h[0];
                }

                {
                    TLInt[] _h = {g1};
                    f2mPAdd(g1, g2, p2, _h);
                    g1 = _h[0];
                }
            }
            else
            {
                {
                    TLInt[] _h = {v};
                    f2mPAdd(v, u, p2, _h);
                    v = _h[0];
                }

                {
                    TLInt[] _h = {g2};
                    f2mPAdd(g2, g1, p2, _h);
                    g2 = _h[0];
                }
            }
        }

        // The result is the coefficient paired with whichever of u or v reached one.
        if(!f2mPIsOne(u, p2))
        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, g2);
            r[0] = _h[0];
        }
        else
        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, g1);
            r[0] = _h[0];
        }

        // The temporaries are released only on normal exit. No try/finally is used here.
        TLInt[] _h = {u};
        SBMath.lDestroy(_h);
        u = _h[0];

        {
            TLInt[] _h2 = {v};
            SBMath.lDestroy(_h2);
            v = _h2[0];
        }

        {
            TLInt[] _h3 = {g1};
            SBMath.lDestroy(_h3);
            g1 = _h3[0];
        }

        {
            TLInt[] _h4 = {g2};
            SBMath.lDestroy(_h4);
            g2 = _h4[0];
        }
    }

    /**
     * This is the same loop as f2mPDiv with g1 starting at one, so the result is the inverse of a
     * mod p2.
     */
    public static final void f2mPInv(TLInt a, TLInt p2, TLInt[] r)
    {
        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt u = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt v = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt g1 = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt g2 = holder[0];

        {
            TLInt[] _h = {u};
            SBMath.lCopy(_h, a);
            u = _h[0];
        }

        {
            TLInt[] _h = {v};
            SBMath.lCopy(_h, p2);
            v = _h[0];
        }

        {
            TLInt[] _h = {g1};
            f2mPOne(_h, p2);
            g1 = _h[0];
        }

        {
            TLInt[] _h = {g2};
            f2mPZero(_h, p2);
            g2 = _h[0];
        }

        while(!f2mPIsOne(u, p2) && !f2mPIsOne(v, p2))
        {
            while(SBMath.lIsEven(u))
            {
                {
                    TLInt[] _h = {u};
                    f2mPDivX(u, p2, _h);
                    u = _h[0];
                }

                {
                    TLInt[] _h = {g1};
                    f2mPDivX(g1, p2, _h);
                    g1 = _h[0];
                }
            }

            while(SBMath.lIsEven(v))
            {
                {
                    TLInt[] _h = {v};
                    f2mPDivX(v, p2, _h);
                    v = _h[0];
                }

                {
                    TLInt[] _h = {g2};
                    f2mPDivX(g2, p2, _h);
                    g2 = _h[0];
                }
            }

            if(f2mPCmp(u, v, p2) == 1)
            {
                {
                    TLInt[] _h = {u};
                    f2mPAdd(u, v, p2, _h);
                    u = _h[0];
                }

                {
                    TLInt[] _h = {g1};
                    f2mPAdd(g1, g2, p2, _h);
                    g1 = _h[0];
                }
            }
            else
            {
                {
                    TLInt[] _h = {v};
                    f2mPAdd(v, u, p2, _h);
                    v = _h[0];
                }

                {
                    TLInt[] _h = {g2};
                    f2mPAdd(g2, g1, p2, _h);
                    g2 = _h[0];
                }
            }
        }

        if(!f2mPIsOne(u, p2))
        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, g2);
            r[0] = _h[0];
        }
        else
        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, g1);
            r[0] = _h[0];
        }

        TLInt[] _h = {u};
        SBMath.lDestroy(_h);
        u = _h[0];

        {
            TLInt[] _h2 = {v};
            SBMath.lDestroy(_h2);
            v = _h2[0];
        }

        {
            TLInt[] _h3 = {g1};
            SBMath.lDestroy(_h3);
            g1 = _h3[0];
        }

        {
            TLInt[] _h4 = {g2};
            SBMath.lDestroy(_h4);
            g2 = _h4[0];
        }
    }

    /**
     * Half-trace for odd field degree k. When a has trace zero, the result z satisfies z^2 + z =
     * a. For example, with k = 163 the loop runs 81 times. k is taken as p2's bit count.
     */
    static final void f2mPHalfTrace(TLInt a, TLInt p2, TLInt[] r, int algorithm)
    {
        int k = SBMath.lBitCount(p2);
        // An even k would truncate this division, and the half-trace identity then no longer
        // holds.
        int toii = (k - 1) >>> 1;

        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt t = holder[0];

        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, a);
            r[0] = _h[0];
        }

        // r = r^4 + a, repeated (k - 1) / 2 times
        for(int i = 0; i < toii; i++)
        {
            {
                TLInt[] _h = {t};
                f2mPSqr(r[0], p2, _h, algorithm);
                t = _h[0];
            }

            {
                TLInt[] _h = {r[0]};
                f2mPSqr(t, p2, _h, algorithm);
                r[0] = _h[0];
            }

            {
                TLInt[] _h = {r[0]};
                f2mPAdd(r[0], a, p2, _h);
                r[0] = _h[0];
            }
        }

        TLInt[] _h = {t};
        SBMath.lDestroy(_h);
        t = _h[0];
    }

    /**
     * Computes r = a^b mod p2. If b has one significant bit or none, the loop does not run and r
     * stays a copy of a.
     */
    static final void f2mPExp(TLInt a, TLInt b, TLInt p2, TLInt[] r, int algorithm)
    {
        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt u = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt t = holder[0];

        try
        {
            {
                TLInt[] _h = {r[0]};
                SBMath.lCopy(_h, a);
                r[0] = _h[0];
            }

            // left-to-right square-and-multiply over the bits of b below its top bit
            int e = SBMath.lBitCount(b);
            for(int i = e-2; i >= 0; i--)
            {
                {
                    TLInt[] _h = {u};
                    f2mPSqr(r[0], p2, _h, algorithm);
                    u = _h[0];
                }

                // A clear bit needs only the squaring, so the square is copied into r.
                if(!SBMath.lBitIsSet(b, i))
                {
                    TLInt[] _h = {r[0]};
                    SBMath.lCopy(_h, u);
                    r[0] = _h[0];
                }
                else
                {
                    {
                        TLInt[] _h = {t};
                        TLInt[] _hr = {r[0]};
                        // The product lands in the fourth argument, which is r here. t only serves
                        // as the multiplier's scratch.
                        f2mPMul(u, a, p2, _h, _hr, algorithm);
                        t = _h[0];
                        r[0] = _hr[0];
                    }
                }
            }
        }
        finally
        {
            TLInt[] _h = {t};
            SBMath.lDestroy(_h);
            t = _h[0];

            {
                TLInt[] _h2 = {u};
                SBMath.lDestroy(_h2);
                u = _h2[0];
            }
        }
    }

    /**
     * Solves z² + z = a in GF(2^m) with m as the reduction polynomial; returns false and leaves z
     * untouched when no solution is found. bi − 1 is the field degree, so the branch depends on
     * its parity.
     */
    static final boolean f2mPSolveQE(TLInt a, TLInt m, TLInt[] z, int pc) {
        boolean result = false;
        int bi = SBMath.lBitCount(m);
        boolean even = ((bi - 1) & 1) != 1;
        if (even) {
            TLInt[] w = {null};
            SBMath.lCreate(w);
            TLInt[] t = {null};
            SBMath.lCreate(t);
            TLInt[] u = {null};
            SBMath.lCreate(u);
            TLInt[] v = {null};
            SBMath.lCreate(v);
            TLInt[] y = {null};
            SBMath.lCreate(y);
            TLInt[] x = {null};
            SBMath.lCreate(x);
            try {
                // Retry with a fresh random element until the candidate is not trivial
                while (true) {
                    SBMath.lGenerate(w, SBMath.lLength(m));
                    f2mPReduce(w, m, pc);
                    f2mPZero(y, m);
                    SBMath.lCopy(x, a);
                    for (int i = 1; i <= bi - 2; i++) {
                        f2mPSqr(x[0], m, u, pc);
                        f2mPMul(w[0], u[0], m, t, v, pc);
                        f2mPSqr(y[0], m, t, pc);
                        f2mPAdd(v[0], t[0], m, y);
                        f2mPAdd(u[0], a, m, x);
                    }
                    // A nonzero x means the random w gave no usable candidate, and the loop exits
                    // with result false rather than retrying.
                    if (!f2mPIsZero(x[0], m))
                        break;
                    // Retry when y² + y is zero, since y is then 0 or 1 and carries no solution;
                    // any other value ends the loop with y copied into z.
                    f2mPSqr(y[0], m, t, pc);
                    f2mPAdd(t[0], y[0], m, t);
                    if (!f2mPIsZero(t[0], m)) {
                        SBMath.lCopy(z, y[0]);
                        result = true;
                        break;
                    }
                }
            } finally {
                SBMath.lDestroy(x);
                SBMath.lDestroy(y);
                SBMath.lDestroy(v);
                SBMath.lDestroy(u);
                SBMath.lDestroy(t);
                SBMath.lDestroy(w);
            }
        } else {
            TLInt[] w = {null};
            SBMath.lCreate(w);
            TLInt[] t = {null};
            SBMath.lCreate(t);
            try {
                // Odd degree: the half-trace is the candidate solution
                f2mPHalfTrace(a, m, w, pc);
                f2mPSqr(w[0], m, t, pc);
                f2mPAdd(t[0], w[0], m, t);
                if (f2mPCmp(a, t[0], m) == 0) {
                    SBMath.lCopy(z, w[0]);
                    result = true;
                }
            } finally {
                SBMath.lDestroy(t);
                SBMath.lDestroy(w);
            }
        }
        return result;
    }

    /**
     * Infinity is encoded by zero length in the X coordinate only; ecpIsInfinity tests just this
     * field.
     */
    static final void ecpInfinity(TLInt[] P) {
        P[0].Length = 0;
    }

    public static final boolean ecpIsInfinity(TLInt P) {
        return P.Length == 0;
    }

    /**
     * Jacobian doubling for curves with a = −3: 3X² + aZ⁴ is computed as 3(X − Z²)(X + Z²), which
     * equals 3X² − 3Z⁴, so the a parameter is not read.
     */
    public static final void ecpFpJDouble(TLInt X, TLInt Y, TLInt Z, TLInt p, TLInt[] R0, TLInt[] R1, TLInt[] R2, int pc) {
        // A point at infinity doubles to itself; only R0 is cleared, and R1 and R2 are left
        // unchanged in that case.
        if (!ecpIsInfinity(X)) {
            TLInt[] t1 = {null};
            SBMath.lCreate(t1);
            TLInt[] t2 = {null};
            SBMath.lCreate(t2);
            TLInt[] t3 = {null};
            SBMath.lCreate(t3);
            TLInt[] t4 = {null};
            SBMath.lCreate(t4);
            TLInt[] t5 = {null};
            SBMath.lCreate(t5);
            TLInt[] t6 = {null};
            SBMath.lCreate(t6);

            // T1 ← Z²
            fpSqr(Z, p, t5[0], t6[0], t1, pc);

            // T3 ← X − T1
            fpSub(X, t1[0], p, t3);

            // T2 ← X + T1
            fpAdd(X, t1[0], p, t2);

            // T1 ← T2 · T3
            fpMul(t2[0], t3[0], p, t5[0], t6[0], t1, pc);

            // T5 ← T1 + T1
            fpAdd(t1[0], t1[0], p, t5);

            // T3 ← T5 + T1
            fpAdd(t5[0], t1[0], p, t3);

            // T1 ← Y + Y
            fpAdd(Y, Y, p, t1);

            // Z3 ← T1 · Z
            fpMul(t1[0], Z, p, t5[0], t6[0], R2, pc);

            // Y3 ← T1²
            fpSqr(t1[0], p, t5[0], t6[0], R1, pc);

            // T4 ← Y3 · X
            fpMul(R1[0], X, p, t5[0], t6[0], t4, pc);

            // T1 ← Y3²
            fpSqr(R1[0], p, t5[0], t6[0], t1, pc);

            // Y3 ← T1/2
            fpDiv2(t1[0], p, R1);

            // T1 ← T3²
            fpSqr(t3[0], p, t5[0], t6[0], t1, pc);

            // T2 ← T4 + T4
            fpAdd(t4[0], t4[0], p, t2);

            // X3 ← T1 − T2
            fpSub(t1[0], t2[0], p, R0);

            // T1 ← T4 − X3
            fpSub(t4[0], R0[0], p, t1);

            // T2 ← T1 · T3
            fpMul(t1[0], t3[0], p, t5[0], t6[0], t2, pc);

            // T1 ← T2 − Y3
            fpSub(t2[0], R1[0], p, t1);

            // Y3 ← T1
            SBMath.lCopy(R1, t1[0]);

            SBMath.lDestroy(t1);
            SBMath.lDestroy(t2);
            SBMath.lDestroy(t3);
            SBMath.lDestroy(t4);
            SBMath.lDestroy(t5);
            SBMath.lDestroy(t6);
        } else
            ecpInfinity(R0);
    }

    /**
     * General-a Jacobian doubling; differs from the a = −3 overload only in how T3 = 3X² + aZ⁴ is
     * formed.
     */
    public static final void ecpFpJDouble(TLInt X, TLInt Y, TLInt Z, TLInt p, TLInt a, TLInt[] R0, TLInt[] R1, TLInt[] R2, int pc) {
        if (!ecpIsInfinity(X)) {
            TLInt[] t1 = {null};
            SBMath.lCreate(t1);
            TLInt[] t2 = {null};
            SBMath.lCreate(t2);
            TLInt[] t3 = {null};
            SBMath.lCreate(t3);
            TLInt[] t4 = {null};
            SBMath.lCreate(t4);
            TLInt[] t5 = {null};
            SBMath.lCreate(t5);
            TLInt[] t6 = {null};
            SBMath.lCreate(t6);

            // T1 ← a · Z⁴, or zero when a is zero
            if (!fpIsZero(a, p)) {
                fpSqr(Z, p, t5[0], t6[0], t1, pc);
                fpSqr(t1[0], p, t5[0], t6[0], t3, pc);
                fpMul(a, t3[0], p, t5[0], t6[0], t1, pc);
            } else
                fpZero(t1, p);

            // T2 ← X²
            fpSqr(X, p, t5[0], t6[0], t2, pc);

            // T3 ← T2 + T2
            fpAdd(t2[0], t2[0], p, t3);

            // T2 ← T3 + T2
            fpAdd(t3[0], t2[0], p, t2);

            // T3 ← T1 + T2
            fpAdd(t1[0], t2[0], p, t3);

            // T1 ← Y + Y
            fpAdd(Y, Y, p, t1);

            // Z3 ← T1 · Z
            fpMul(t1[0], Z, p, t5[0], t6[0], R2, pc);

            // Y3 ← T1²
            fpSqr(t1[0], p, t5[0], t6[0], R1, pc);

            // T4 ← Y3 · X
            fpMul(R1[0], X, p, t5[0], t6[0], t4, pc);

            // T1 ← Y3²
            fpSqr(R1[0], p, t5[0], t6[0], t1, pc);

            // Y3 ← T1/2
            fpDiv2(t1[0], p, R1);

            // T1 ← T3²
            fpSqr(t3[0], p, t5[0], t6[0], t1, pc);

            // T2 ← T4 + T4
            fpAdd(t4[0], t4[0], p, t2);

            // X3 ← T1 − T2
            fpSub(t1[0], t2[0], p, R0);

            // T1 ← T4 − X3
            fpSub(t4[0], R0[0], p, t1);

            // T2 ← T1 · T3
            fpMul(t1[0], t3[0], p, t5[0], t6[0], t2, pc);

            // T1 ← T2 − Y3
            fpSub(t2[0], R1[0], p, t1);

            // Y3 ← T1
            SBMath.lCopy(R1, t1[0]);

            SBMath.lDestroy(t1);
            SBMath.lDestroy(t2);
            SBMath.lDestroy(t3);
            SBMath.lDestroy(t4);
            SBMath.lDestroy(t5);
            SBMath.lDestroy(t6);
        } else
            ecpInfinity(R0);
    }

	/**
	 * Elliptic curve point arithmetic over a prime field. Each result comes back in slot 0 of a
	 * one-element out array, and every temporary made with lCreate is released with lDestroy before
	 * return.
	 */
	/** Adds the affine point (x2, y2) to the Jacobian point (x1, y1, z1). */
	public static final void ecpFpJAAdd( TLInt x1, TLInt y1, TLInt z1, TLInt x2, TLInt y2, TLInt modulus, TLInt[] outX, TLInt[] outY, TLInt[] outZ, int cache ) {
		
		TLInt[] _tmp2 = null;
		TLInt[] _tmp3 = null;
		TLInt[] _tmp4 = null;
		
		// An x at infinity marks the point at infinity, which is the identity. Adding it returns
		// the Jacobian input unchanged.
		if( !ecpIsInfinity( x2 ) ) {
			
			// If the Jacobian point is at infinity, the result is the affine point lifted with Z =
			// 1.
			if( !ecpIsInfinity( x1 ) ) {
				
				TLInt[] _tmp = null;
				TLInt k1 = null;
				TLInt k2 = null;
				TLInt _l = null;
				TLInt _i = null;
				TLInt _h = null;
				TLInt _a = null;
				TLInt _b = null;
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_a = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_b = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_h = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_i = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_l = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				k1 = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				k2 = _tmp[ 0 ];
				
				// Brings x2 and y2 to z1's scale so they can be compared with x1 and y1: U2 =
				// x2*z1^2 and S2 = y2*z1^3. The steps then form H = U2 - x1 (in _i) and R = S2 -
				// y1 (in _l).
				fpSqr( z1, modulus, k1, k2, _tmp4 = new TLInt[] { _i }, cache );
				_i = _tmp4[0];
				
				fpMul( _i, z1, modulus, k1, k2, _tmp4 = new TLInt[] { _l }, cache );
				_l = _tmp4[0];
				
				fpMul( _i, x2, modulus, k1, k2, _tmp4 = new TLInt[] { _b }, cache );
				_b = _tmp4[0];
				
				fpSub( _b, x1, modulus, _tmp4 = new TLInt[] { _i } );
				_i = _tmp4[0];
				
				fpMul( _l, y2, modulus, k1, k2, _tmp4 = new TLInt[] { _b }, cache );
				_b = _tmp4[0];
				
				fpSub( _b, y1, modulus, _tmp4 = new TLInt[] { _l } );
				_l = _tmp4[0];
				
				// H != 0 means the x coordinates differ, so the general addition formula applies.
				if( !fpIsZero( _i, modulus ) ) {
					
					// Z3 = z1*H. This is written before _i is overwritten, because _i still holds
					// H here.
					fpMul( z1, _i, modulus, k1, k2, _tmp4 = new TLInt[] { outZ[ 0 ] }, cache );
					outZ[ 0 ] = _tmp4[0];
					
					fpSqr( _i, modulus, k1, k2, _tmp4 = new TLInt[] { _a }, cache );
					_a = _tmp4[0];
					
					fpMul( _a, _i, modulus, k1, k2, _tmp4 = new TLInt[] { _h }, cache );
					_h = _tmp4[0];
					
					fpMul( _a, x1, modulus, k1, k2, _tmp4 = new TLInt[] { _b }, cache );
					_b = _tmp4[0];
					
					// _a keeps x1*H^2 because the Y3 step needs it, and _i becomes 2*x1*H^2.
					SBMath.lCopy( _tmp4 = new TLInt[] { _a }, _b );
					_a = _tmp4[0];
					
					fpAdd( _a, _a, modulus, _tmp4 = new TLInt[] { _i } );
					_i = _tmp4[0];
					
					// X3 = R^2 - 2*x1*H^2 - H^3.
					fpSqr( _l, modulus, k1, k2, _tmp4 = new TLInt[] { outX[ 0 ] }, cache );
					outX[ 0 ] = _tmp4[0];
					
					fpSub( outX[ 0 ], _i, modulus, _tmp4 = new TLInt[] { _b } );
					_b = _tmp4[0];
					
					fpSub( _b, _h, modulus, _tmp4 = new TLInt[] { outX[ 0 ] } );
					outX[ 0 ] = _tmp4[0];
					
					fpSub( _a, outX[ 0 ], modulus, _tmp4 = new TLInt[] { _b } );
					_b = _tmp4[0];
					
					// Y3 = R*(x1*H^2 - X3) - y1*H^3.
					fpMul( _b, _l, modulus, k1, k2, _tmp4 = new TLInt[] { _a }, cache );
					_a = _tmp4[0];
					
					fpMul( _h, y1, modulus, k1, k2, _tmp4 = new TLInt[] { _b }, cache );
					_b = _tmp4[0];
					
					fpSub( _a, _b, modulus, _tmp4 = new TLInt[] { outY[ 0 ] } );
					outY[ 0 ] = _tmp4[0];
					
				} else {
					
					// H = 0 with R != 0 means the points are negatives of each other, so the sum
					// is infinity. Only outX is written in this case; outY and outZ are left as
					// they were.
					if( !fpIsZero( _l, modulus ) ) {
						
						ecpInfinity( _tmp4 = new TLInt[] { outX[ 0 ] } );
						outX[ 0 ] = _tmp4[0];
						
					} else {
						
						// H = 0 and R = 0 means the points are equal. The affine input is doubled
						// as a Jacobian point with Z = 1.
						fpOne( _tmp4 = new TLInt[] { _b }, modulus );
						_b = _tmp4[0];
						
						ecpFpJDouble( x2, y2, _b, modulus, _tmp4 = new TLInt[] { outX[ 0 ] }
						, _tmp3 = new TLInt[]{ outY[ 0 ] }, _tmp2 = new TLInt[]{ outZ[ 0 ] }
						, cache );
						outX[ 0 ] = _tmp4[0];
						outY[ 0 ] = _tmp3[0];
						outZ[ 0 ] = _tmp2[0];
						
					}
					
				}
				
				SBMath.lDestroy( _tmp = new TLInt[] { _i } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _a } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _l } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _h } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _b } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { k1 } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { k2 } );
				
			} else {
				
				// The outputs are copies, so later changes to them do not alias the inputs.
				SBMath.lCopy( _tmp4 = new TLInt[] { outX[ 0 ] }, x2 );
				outX[ 0 ] = _tmp4[0];
				
				SBMath.lCopy( _tmp4 = new TLInt[] { outY[ 0 ] }, y2 );
				outY[ 0 ] = _tmp4[0];
				
				fpOne( _tmp4 = new TLInt[] { outZ[ 0 ] }, modulus );
				outZ[ 0 ] = _tmp4[0];
				
			}
			
		} else {
			
			SBMath.lCopy( _tmp4 = new TLInt[] { outX[ 0 ] }, x1 );
			outX[ 0 ] = _tmp4[0];
			
			SBMath.lCopy( _tmp4 = new TLInt[] { outY[ 0 ] }, y1 );
			outY[ 0 ] = _tmp4[0];
			
			SBMath.lCopy( _tmp4 = new TLInt[] { outZ[ 0 ] }, z1 );
			outZ[ 0 ] = _tmp4[0];
			
		}
		
	}

	/** Doubles the affine point (px, py) on the curve with coefficient a. */
	public static final void ecpFpDouble( TLInt px, TLInt py, TLInt m, TLInt a, TLInt[] outX, TLInt[] outY, int cache ) {
		
		TLInt[] _tmp2 = null;
		TLInt[] _tmp3 = null;
		
		// A zero y gives a vertical tangent, and doubling infinity stays at infinity. In both
		// cases only outX is set to infinity.
		if( !ecpIsInfinity( px ) && !fpIsZero( py, m ) ) {
			
			TLInt[] _tmp = null;
			TLInt k1 = null;
			TLInt k2 = null;
			TLInt _i = null;
			TLInt _a = null;
			TLInt _b = null;
			TLInt _h = null;
			TLInt _d = null;
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_a = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_b = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_h = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_i = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			k1 = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			k2 = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_d = _tmp[ 0 ];
			
			// lambda = (3*px^2 + a) / (2*py). For example, with m = 17, a = 2 and P = (5, 1):
			// lambda = 77/2 = 9*9 = 13 mod 17. Then x3 = 169 - 10 = 6, and y3 = 13*(5 - 6) - 1 =
			// 3, so 2P = (6, 3).
			fpSqr( px, m, k1, k2, _tmp2 = new TLInt[] { _a }, cache );
			_a = _tmp2[0];
			
			fpAdd( _a, _a, m, _tmp2 = new TLInt[] { _b } );
			_b = _tmp2[0];
			
			fpAdd( _b, _a, m, _tmp2 = new TLInt[] { _h } );
			_h = _tmp2[0];
			
			fpAdd( _h, a, m, _tmp2 = new TLInt[] { _b } );
			_b = _tmp2[0];
			
			fpAdd( py, py, m, _tmp2 = new TLInt[] { _a } );
			_a = _tmp2[0];
			
			fpDiv( _b, _a, m, _tmp2 = new TLInt[] { _h }, cache );
			_h = _tmp2[0];
			
			fpSqr( _h, m, k1, k2, _tmp2 = new TLInt[] { _a }, cache );
			_a = _tmp2[0];
			
			fpAdd( px, px, m, _tmp2 = new TLInt[] { _b } );
			_b = _tmp2[0];
			
			// x3 = lambda^2 - 2*px.
			fpSub( _a, _b, m, _tmp2 = new TLInt[] { outX[ 0 ] } );
			outX[ 0 ] = _tmp2[0];
			
			// y3 = lambda*(px - x3) - py. This uses the x3 just stored in outX, so that step must
			// come first.
			fpSub( px, outX[ 0 ], m, _tmp2 = new TLInt[] { _a } );
			_a = _tmp2[0];
			
			fpMul( _h, _a, m, k1, k2, _tmp2 = new TLInt[] { _b }, cache );
			_b = _tmp2[0];
			
			fpSub( _b, py, m, _tmp2 = new TLInt[] { outY[ 0 ] } );
			outY[ 0 ] = _tmp2[0];
			
			SBMath.lDestroy( _tmp = new TLInt[] { _i } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { _h } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { _a } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { _d } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { k1 } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { k2 } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { _b } );
			
		} else {
			
			ecpInfinity( _tmp2 = new TLInt[] { outX[ 0 ] } );
			outX[ 0 ] = _tmp2[0];
			
		}
		
	}

	/** Adds the affine points (x1, y1) and (x2, y2) on the curve with coefficient a. */
	public static final void ecpFpAdd( TLInt x1, TLInt y1, TLInt x2, TLInt y2, TLInt m, TLInt a, TLInt[] outX, TLInt[] outY, int cache ) {
		
		TLInt[] _tmp2 = null;
		TLInt[] _tmp3 = null;
		
		// Infinity is the identity, so the other point is returned as a copy.
		if( !ecpIsInfinity( x1 ) ) {
			
			if( !ecpIsInfinity( x2 ) ) {
				
				TLInt[] _tmp = null;
				TLInt k1 = null;
				TLInt k2 = null;
				TLInt _h = null;
				TLInt _i = null;
				TLInt _l = null;
				TLInt _d = null;
				TLInt _a = null;
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_a = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_h = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_i = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_l = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				k1 = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				k2 = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_d = _tmp[ 0 ];
				
				// _h = x2 - x1 and _i = y2 - y1. These decide between a chord, a doubling and
				// infinity.
				fpSub( x2, x1, m, _tmp2 = new TLInt[] { _h } );
				_h = _tmp2[0];
				
				fpSub( y2, y1, m, _tmp2 = new TLInt[] { _i } );
				_i = _tmp2[0];
				
				if( !fpIsZero( _h, m ) ) {
					
					// Chord slope lambda = (y2 - y1)/(x2 - x1). The division is valid only because
					// _h is nonzero here.
					fpDiv( _i, _h, m, _tmp2 = new TLInt[] { _l }, cache );
					_l = _tmp2[0];
					
					fpSqr( _l, m, k1, k2, _tmp2 = new TLInt[] { _h }, cache );
					_h = _tmp2[0];
					
					fpSub( _h, x1, m, _tmp2 = new TLInt[] { _a } );
					_a = _tmp2[0];
					
					// x3 = lambda^2 - x1 - x2, then y3 = lambda*(x1 - x3) - y1.
					fpSub( _a, x2, m, _tmp2 = new TLInt[] { outX[ 0 ] } );
					outX[ 0 ] = _tmp2[0];
					
					fpSub( x1, outX[ 0 ], m, _tmp2 = new TLInt[] { _h } );
					_h = _tmp2[0];
					
					fpMul( _l, _h, m, k1, k2, _tmp2 = new TLInt[] { _a }, cache );
					_a = _tmp2[0];
					
					fpSub( _a, y1, m, _tmp2 = new TLInt[] { outY[ 0 ] } );
					outY[ 0 ] = _tmp2[0];
					
				} else {
					
					// Equal x with different y means P + (-P), so the sum is infinity. Only outX
					// is written.
					if( !fpIsZero( _i, m ) ) {
						
						ecpInfinity( _tmp2 = new TLInt[] { outX[ 0 ] } );
						outX[ 0 ] = _tmp2[0];
						
					} else {
						
						// Equal points fall back to the tangent formula, because the chord slope
						// would divide by zero.
						ecpFpDouble( x1, y1, m, a, _tmp2 = new TLInt[] { outX[ 0 ] }
						, _tmp3 = new TLInt[]{ outY[ 0 ] }
						, cache );
						outX[ 0 ] = _tmp2[0];
						outY[ 0 ] = _tmp3[0];
						
					}
					
				}
				
				SBMath.lDestroy( _tmp = new TLInt[] { _h } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _a } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _i } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _d } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { k1 } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _l } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { k2 } );
				
			} else {
				
				SBMath.lCopy( _tmp2 = new TLInt[] { outX[ 0 ] }, x1 );
				outX[ 0 ] = _tmp2[0];
				
				SBMath.lCopy( _tmp2 = new TLInt[] { outY[ 0 ] }, y1 );
				outY[ 0 ] = _tmp2[0];
				
			}
			
		} else {
			
			SBMath.lCopy( _tmp2 = new TLInt[] { outX[ 0 ] }, x2 );
			outX[ 0 ] = _tmp2[0];
			
			SBMath.lCopy( _tmp2 = new TLInt[] { outY[ 0 ] }, y2 );
			outY[ 0 ] = _tmp2[0];
			
		}
		
	}

	/** Converts the Jacobian point (x1, y1, z1) to affine coordinates. */
	public static final void ecpFpJ2A( TLInt x1, TLInt y1, TLInt z1, TLInt m, TLInt[] outX, TLInt[] outY, int cache ) {
		
		TLInt[] _tmp = null;
		TLInt[] _tmp2 = null;
		
		TLInt _i = null;
		TLInt _l = null;
		TLInt k1 = null;
		TLInt k2 = null;
		
		SBMath.lCreate( _tmp = new TLInt[ 1 ] );
		_i = _tmp[ 0 ];
		
		SBMath.lCreate( _tmp = new TLInt[ 1 ] );
		_l = _tmp[ 0 ];
		
		SBMath.lCreate( _tmp = new TLInt[ 1 ] );
		k1 = _tmp[ 0 ];
		
		SBMath.lCreate( _tmp = new TLInt[ 1 ] );
		k2 = _tmp[ 0 ];
		
		// Affine x = X/Z^2 and y = Y/Z^3. One inversion of z1 serves both.
		fpInv( z1, m, _tmp2 = new TLInt[] { _i }, cache );
		_i = _tmp2[0];
		
		fpSqr( _i, m, k1, k2, _tmp2 = new TLInt[] { _l }, cache );
		_l = _tmp2[0];
		
		fpMul( _i, _l, m, k1, k2, _tmp2 = new TLInt[] { outX[ 0 ] }, cache );
		outX[ 0 ] = _tmp2[0];
		
		// outX briefly holds Z^-3 for the y product. It must be used before it is replaced by x.
		fpMul( y1, outX[ 0 ], m, k1, k2, _tmp2 = new TLInt[] { outY[ 0 ] }, cache );
		outY[ 0 ] = _tmp2[0];
		
		fpMul( x1, _l, m, k1, k2, _tmp2 = new TLInt[] { outX[ 0 ] }, cache );
		outX[ 0 ] = _tmp2[0];
		
		SBMath.lDestroy( _tmp = new TLInt[] { _l } );
		
		SBMath.lDestroy( _tmp = new TLInt[] { _i } );
		
		SBMath.lDestroy( _tmp = new TLInt[] { k1 } );
		
		SBMath.lDestroy( _tmp = new TLInt[] { k2 } );
		
	}

    public static final void ecpFpExpJA(TLInt x, TLInt y, TLInt p, TLInt a, TLInt n, TLInt[] x2, TLInt[] y2,
            int fastFlags) {
        // Scalar multiplication n * (x, y) with a Jacobian accumulator and mixed (Jacobian + affine) addition
        TLInt[] ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt jx = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt jy = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt jz = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt tx = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt ty = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt tz = ref[0];

        // a + 3 == 0 (mod p) selects the doubling formula specialised for a = -3
        ref = new TLInt[] {jx};
        // The constant 3 is reduced into the field and added to a. If the sum is zero, then a = -3
        // mod p and the cheaper doubling overload without a is used.
        fpInt(ref, p, 3);
        jx = ref[0];
        ref = new TLInt[] {jx};
        fpAdd(a, jx, p, ref);
        jx = ref[0];
        boolean aIsMinusThree = fpIsZero(jx, p);

        // jx is reused here: after serving as scratch for the a + 3 test it is reset to the
        // infinity marker, which is the starting accumulator for the ladder. The jy and jz values
        // are not set, so nothing may read them while jx marks infinity.
        ref = new TLInt[] {jx};
        ecpInfinity(ref);
        jx = ref[0];

        // When n has at most one significant bit the loop is skipped and only bit 0 decides the
        // result, so n = 0 yields infinity and n = 1 yields the input point.
        int bit = SBMath.lBitCount(n);
        // Bits are scanned from the top down, but the loop stops before bit 0. Each pass adds the
        // base point when the bit is set and then doubles, so bit 0 is handled after the loop with
        // an add and no doubling. Example: n = 6 (110b) gives ((0+P)*2 + P)*2 = 6P.
        if (bit - 1 >= 1) {
            do {
                bit--;
                // On a clear bit the accumulator is copied into the temporaries so the doubling
                // below always reads from tx, ty, tz, whichever branch ran.
                if (!SBMath.lBitIsSet(n, bit)) {
                    TLInt[] txRef = {tx};
                    SBMath.lCopy(txRef, jx);
                    tx = txRef[0];
                    TLInt[] tyRef = {ty};
                    SBMath.lCopy(tyRef, jy);
                    ty = tyRef[0];
                    TLInt[] tzRef = {tz};
                    SBMath.lCopy(tzRef, jz);
                    tz = tzRef[0];
                } else {
                    TLInt[] txRef = {tx};
                    TLInt[] tyRef = {ty};
                    TLInt[] tzRef = {tz};
                    // This is a mixed addition: the accumulator is Jacobian while the base point
                    // (x, y) stays affine, so the base point must be a finite affine point.
                    ecpFpJAAdd(jx, jy, jz, x, y, p, txRef, tyRef, tzRef, fastFlags);
                    tx = txRef[0];
                    ty = tyRef[0];
                    tz = tzRef[0];
                }
                TLInt[] jxRef = {jx};
                TLInt[] jyRef = {jy};
                TLInt[] jzRef = {jz};
                if (!aIsMinusThree) {
                    ecpFpJDouble(tx, ty, tz, p, a, jxRef, jyRef, jzRef, fastFlags);
                } else {
                    ecpFpJDouble(tx, ty, tz, p, jxRef, jyRef, jzRef, fastFlags);
                }
                jx = jxRef[0];
                jy = jyRef[0];
                jz = jzRef[0];
            } while (bit > 1);
        }
        if (SBMath.lBitIsSet(n, 0)) {
            TLInt[] txRef = {tx};
            TLInt[] tyRef = {ty};
            TLInt[] tzRef = {tz};
            ecpFpJAAdd(jx, jy, jz, x, y, p, txRef, tyRef, tzRef, fastFlags);
            tx = txRef[0];
            ty = tyRef[0];
            tz = tzRef[0];
            TLInt[] jxRef = {jx};
            SBMath.lCopy(jxRef, tx);
            jx = jxRef[0];
            TLInt[] jyRef = {jy};
            SBMath.lCopy(jyRef, ty);
            jy = jyRef[0];
            TLInt[] jzRef = {jz};
            SBMath.lCopy(jzRef, tz);
            jz = jzRef[0];
        }
        // Both an infinity marker in jx and a zero Z mean the point at infinity; converting with Z
        // = 0 would need the inverse of zero, so that case is reported as infinity with y2 zeroed
        // instead.
        if (!ecpIsInfinity(jx) && !fpIsZero(jz, p)) {
            ecpFpJ2A(jx, jy, jz, p, x2, y2, fastFlags);
            // The temporaries are released only on the finite path. When the result is infinity
            // they are not destroyed.
            SBMath.lDestroy(new TLInt[] {jx});
            SBMath.lDestroy(new TLInt[] {jy});
            SBMath.lDestroy(new TLInt[] {jz});
            SBMath.lDestroy(new TLInt[] {tx});
            SBMath.lDestroy(new TLInt[] {ty});
            SBMath.lDestroy(new TLInt[] {tz});
        } else {
            ecpInfinity(x2);
            fpZero(y2, p);
        }
    }

    public static final void ecpFpExp(TLInt x, TLInt y, TLInt p, TLInt a, TLInt n, TLInt[] x2, TLInt[] y2,
            int fastFlags) {
        // Scalar multiplication n * (x, y) in affine coordinates
        TLInt[] ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt ax = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt ay = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt tx = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt ty = ref[0];

        ref = new TLInt[] {ax};
        ecpInfinity(ref);
        ax = ref[0];

        // This is the same top-down double-and-add as the Jacobian version, but every step uses
        // affine addition and doubling with a, so each step costs a field inversion.
        int bit = SBMath.lBitCount(n);
        if (bit - 1 >= 1) {
            do {
                bit--;
                if (!SBMath.lBitIsSet(n, bit)) {
                    TLInt[] txRef = {tx};
                    SBMath.lCopy(txRef, ax);
                    tx = txRef[0];
                    TLInt[] tyRef = {ty};
                    SBMath.lCopy(tyRef, ay);
                    ty = tyRef[0];
                } else {
                    TLInt[] txRef = {tx};
                    TLInt[] tyRef = {ty};
                    ecpFpAdd(ax, ay, x, y, p, a, txRef, tyRef, fastFlags);
                    tx = txRef[0];
                    ty = tyRef[0];
                }
                TLInt[] axRef = {ax};
                TLInt[] ayRef = {ay};
                ecpFpDouble(tx, ty, p, a, axRef, ayRef, fastFlags);
                ax = axRef[0];
                ay = ayRef[0];
            } while (bit > 1);
        }
        if (SBMath.lBitIsSet(n, 0)) {
            TLInt[] txRef = {tx};
            TLInt[] tyRef = {ty};
            ecpFpAdd(ax, ay, x, y, p, a, txRef, tyRef, fastFlags);
            tx = txRef[0];
            ty = tyRef[0];
            TLInt[] axRef = {ax};
            SBMath.lCopy(axRef, tx);
            ax = axRef[0];
            TLInt[] ayRef = {ay};
            SBMath.lCopy(ayRef, ty);
            ay = ayRef[0];
        }
        // The results are copied into x2 and y2 before the locals are destroyed, so the caller
        // never holds the destroyed values.
        SBMath.lCopy(x2, ax);
        SBMath.lCopy(y2, ay);
        SBMath.lDestroy(new TLInt[] {ax});
        SBMath.lDestroy(new TLInt[] {ay});
        SBMath.lDestroy(new TLInt[] {tx});
        SBMath.lDestroy(new TLInt[] {ty});
    }

    public static final boolean ecpFpPointOnCurve(TLInt x, TLInt y, TLInt a, TLInt b, TLInt p, int fastFlags) {
        // Checks y^2 == x^3 + a * x + b (mod p)
        TLInt[] ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt right = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt scratch1 = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt scratch2 = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt t = ref[0];
        // The finally block frees all four temporaries whether the comparison returns normally or
        // an arithmetic call throws.
        try {
            TLInt[] rightRef = {right};
            fpSqr(x, p, scratch1, scratch2, rightRef, fastFlags);
            right = rightRef[0];
            TLInt[] tRef = {t};
            // At this point t = x^3. The variable right is overwritten next with a * x, and x^3 +
            // a * x + b is assembled in right.
            fpMul(right, x, p, scratch1, scratch2, tRef, fastFlags);
            t = tRef[0];
            rightRef = new TLInt[] {right};
            fpMul(x, a, p, scratch1, scratch2, rightRef, fastFlags);
            right = rightRef[0];
            rightRef = new TLInt[] {right};
            fpAdd(right, t, p, rightRef);
            right = rightRef[0];
            rightRef = new TLInt[] {right};
            fpAdd(right, b, p, rightRef);
            right = rightRef[0];
            tRef = new TLInt[] {t};
            // t is reused for y^2 once x^3 has been folded into right.
            fpSqr(y, p, scratch1, scratch2, tRef, fastFlags);
            t = tRef[0];
            return fpCmp(right, t, p) == 0;
        } finally {
            SBMath.lDestroy(new TLInt[] {right});
            SBMath.lDestroy(new TLInt[] {scratch1});
            SBMath.lDestroy(new TLInt[] {scratch2});
            SBMath.lDestroy(new TLInt[] {t});
        }
    }

    public static final void ecpf2mPLDDouble(TLInt x1, TLInt y1, TLInt z1, TLInt a, TLInt b, TLInt p, TLInt[] x3,
            TLInt[] y3, TLInt[] z3, int fastFlags) {
        // Lopez-Dahab doubling over GF(2^m), polynomial basis:
        // Z3 <- X1^2 * Z1^2
        // X3 <- X1^4 + b * Z1^4
        // Y3 <- b * Z1^4 * Z3 + X3 * (a * Z3 + Y1^2 + b * Z1^4)
        if (!ecpIsInfinity(x1)) {
            TLInt[] ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt t1 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt t2 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt t3 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt t4 = ref[0];

            ref = new TLInt[] {t2};
            f2mPSqr(z1, p, ref, fastFlags);
            t2 = ref[0]; // Z1^2
            ref = new TLInt[] {t3};
            f2mPSqr(x1, p, ref, fastFlags);
            t3 = ref[0]; // X1^2
            TLInt[] scratch = {t4};
            // Z3 = X1^2 * Z1^2 is written straight into z3. It is needed later for both a * Z3 and
            // b * Z1^4 * Z3.
            f2mPMul(t2, t3, p, scratch, z3, fastFlags);
            t4 = scratch[0];
            // X1^4 is computed as the square of X1^2, which is held in t3. The value b * Z1^4 is
            // added to it below.
            f2mPSqr(t3, p, x3, fastFlags);
            ref = new TLInt[] {t1};
            f2mPSqr(t2, p, ref, fastFlags);
            t1 = ref[0]; // Z1^4
            scratch = new TLInt[] {t4};
            ref = new TLInt[] {t3};
            f2mPMul(b, t1, p, scratch, ref, fastFlags);
            t4 = scratch[0];
            t3 = ref[0]; // b * Z1^4
            // In GF(2^m) addition is XOR, so adding b * Z1^4 into x3 in place is exact and needs
            // no reduction.
            f2mPAdd(x3[0], t3, p, x3);
            ref = new TLInt[] {t2};
            f2mPSqr(y1, p, ref, fastFlags);
            t2 = ref[0]; // Y1^2
            // When a = 1 the product a * Z3 is just Z3, so it is added with no multiply. When a =
            // 0 the term drops out entirely. Only other values of a need the field multiply.
            if (!f2mPIsOne(a, p)) {
                if (!f2mPIsZero(a, p)) {
                    scratch = new TLInt[] {t4};
                    ref = new TLInt[] {t1};
                    f2mPMul(a, z3[0], p, scratch, ref, fastFlags);
                    t4 = scratch[0];
                    t1 = ref[0]; // a * Z3
                    ref = new TLInt[] {t2};
                    f2mPAdd(t2, t1, p, ref);
                    t2 = ref[0];
                }
            } else {
                ref = new TLInt[] {t2};
                f2mPAdd(t2, z3[0], p, ref);
                t2 = ref[0];
            }
            ref = new TLInt[] {t2};
            f2mPAdd(t2, t3, p, ref);
            t2 = ref[0]; // a * Z3 + Y1^2 + b * Z1^4
            scratch = new TLInt[] {t4};
            f2mPMul(x3[0], t2, p, scratch, y3, fastFlags);
            t4 = scratch[0];
            scratch = new TLInt[] {t4};
            ref = new TLInt[] {t2};
            f2mPMul(t3, z3[0], p, scratch, ref, fastFlags);
            t4 = scratch[0];
            t2 = ref[0]; // b * Z1^4 * Z3
            f2mPAdd(y3[0], t2, p, y3);
            SBMath.lDestroy(new TLInt[] {t1});
            SBMath.lDestroy(new TLInt[] {t2});
            SBMath.lDestroy(new TLInt[] {t3});
            SBMath.lDestroy(new TLInt[] {t4});
        } else {
            ecpInfinity(x3);
        }
    }

  // Adds the affine point (tmX2, tmY2) to the projective point (tmX1, tmY1, tmZ1); the sum is projective
  public static final void ecpf2mPLDAAdd(final TLInt tmX1,
                                         final TLInt tmY1,
                                         final TLInt tmZ1,
                                         final TLInt tmX2,
                                         final TLInt tmY2,
                                         final TLInt tmA,
                                         final TLInt tmB,
                                         final TLInt tmP,
                                         final TLInt[] tmX3,
                                         final TLInt[] tmY3,
                                         final TLInt[] tmZ3,int m) {
    // Infinity is recognised from the x coordinate alone, so only tmX2 and tmX1 are tested.
    if(ecpIsInfinity(tmX2)) {
        SBMath.lCopy(tmX3, tmX1);
        SBMath.lCopy(tmY3, tmY1);
        SBMath.lCopy(tmZ3, tmZ1);
      return;
    }
    if(ecpIsInfinity(tmX1)) {
        SBMath.lCopy(tmX3, tmX2);
        SBMath.lCopy(tmY3, tmY2);
        // An affine point has z = 1, so Z3 is set to one rather than copied.
        f2mPOne(tmZ3, tmP);
      return;
    }
    // Ma is passed to every multiplication as working storage, and T1 to T4 are reused for several
    // intermediates.
    TLInt[] T1=new TLInt[1],T2=new TLInt[1],T3=new TLInt[1],T4=new TLInt[1],Ma=new TLInt[1];
    SBMath.lCreate(T1);
    SBMath.lCreate(T2);
    SBMath.lCreate(T3);
    SBMath.lCreate(T4);
    SBMath.lCreate(Ma);
    f2mPMul(tmX2,tmZ1,tmP,Ma,T1,m);
    f2mPSqr(tmZ1,tmP,T2,m);
    // This must come before T1 is overwritten in the next step. X3 here is x2*Z1^2... only up to
    // x2*Z1 + X1; when it is zero, both points have the same affine x.
    f2mPAdd(T1[0],tmX1,tmP,tmX3);
    f2mPMul(tmZ1,tmX3[0],tmP,Ma,T1,m);
    f2mPMul(T2[0],tmY2,tmP,Ma,T3,m);
    // Y3 holds Y1 + y2*Z1^2 at this point; when it is zero, the affine y values also match.
    f2mPAdd(tmY1,T3[0],tmP,tmY3);
    // A zero X3 with a nonzero Y3 means the points are negatives of each other. In that case only
    // X3 is marked as infinity, and Y3 and Z3 keep their intermediate values.
    if(!f2mPIsZero(tmX3[0],tmP)) {
      f2mPSqr(T1[0],tmP,tmZ3,m);
      f2mPMul(T1[0],tmY3[0],tmP,Ma,T3,m);
      // When a = 1, a*Z1^2 is just Z1^2, so the multiplication is skipped. When a = 0, the term is
      // dropped entirely.
      if (f2mPIsOne(tmA, tmP)) {
        f2mPAdd(T1[0],T2[0],tmP,T1);
      } else if (!f2mPIsZero(tmA, tmP)) {
        f2mPMul(T2[0],tmA,tmP,Ma,T4,m);
        f2mPAdd(T1[0],T4[0],tmP,T1);
      }
      f2mPSqr(tmX3[0],tmP,T2,m);
      f2mPMul(T1[0],T2[0],tmP,Ma,tmX3,m);
      f2mPSqr(tmY3[0],tmP,T2,m);
      f2mPAdd(tmX3[0],T2[0],tmP,tmX3);
      f2mPAdd(tmX3[0],T3[0],tmP,tmX3);
      f2mPMul(tmX2,tmZ3[0],tmP,Ma,T2,m);
      f2mPAdd(T2[0],tmX3[0],tmP,T2);
      f2mPSqr(tmZ3[0],tmP,T1,m);
      f2mPAdd(T3[0],tmZ3[0],tmP,T3);
      f2mPMul(T2[0],T3[0],tmP,Ma,tmY3,m);
      f2mPAdd(tmX2,tmY2,tmP,T2);
      f2mPMul(T1[0],T2[0],tmP,Ma,T3,m);
      f2mPAdd(tmY3[0],T3[0],tmP,tmY3);
    } else if (!f2mPIsZero(tmY3[0], tmP)) {
      ecpInfinity(tmX3);
    } else {
      // Both points are equal: double the affine point with z = 1
      f2mPOne(T1, tmP);
      ecpf2mPLDDouble(tmX2, tmY2, T1[0], tmA, tmB, tmP, tmX3, tmY3, tmZ3, m);
    }
    SBMath.lDestroy(T1);
    SBMath.lDestroy(T2);
    SBMath.lDestroy(T3);
    SBMath.lDestroy(T4);
    SBMath.lDestroy(Ma);
  }
  public static final void ecpf2mPDouble(final TLInt tmX,
		  final TLInt tmY,
		  final TLInt tmA,
		  final TLInt tmB,
		  final TLInt tmP,
		  final TLInt[] tmX3,
		  final TLInt[] tmY3,int m) {
    // The negative of (x, y) is (x, x + y). With x = 0 the point equals its own negative, so
    // doubling it gives infinity. The division by x below also needs x to be nonzero.
    if((ecpIsInfinity(tmX)) || (f2mPIsZero(tmX,tmP))) {
       ecpInfinity(tmX3);
    } else {
      TLInt[] t1=new TLInt[1],t2=new TLInt[1],t3=new TLInt[1];
      SBMath.lCreate(t1);
      SBMath.lCreate(t2);
      SBMath.lCreate(t3);
      // lambda = x + y / x
      f2mPDiv(tmY,tmX,tmP,t1);
      f2mPAdd(tmX,t1[0],tmP,t1);
      f2mPSqr(t1[0],tmP,t2,m);
      f2mPAdd(t1[0],t2[0],tmP,tmX3);
      f2mPAdd(tmX3[0],tmA,tmP,tmX3);
      f2mPSqr(tmX,tmP,tmY3,m);
      // t3 is only working storage for the multiplication.
      f2mPMul(t1[0],tmX3[0],tmP,t3,t2,m);
      f2mPAdd(tmY3[0],t2[0],tmP,tmY3);
      f2mPAdd(tmY3[0],tmX3[0],tmP,tmY3);
      SBMath.lDestroy(t1);
      SBMath.lDestroy(t2);
      SBMath.lDestroy(t3);
    }
  }
  public static final void ecpf2mPAdd(final TLInt tmX1,
		  final TLInt tmY1,
		  final TLInt tmX2,
		  final TLInt tmY2,
		  final TLInt tmA,
		  final TLInt tmB,
		  final TLInt tmP,
		  final TLInt[] tmX3,
		  final TLInt[] tmY3,int m) {
    if(ecpIsInfinity(tmX2)) {
      SBMath.lCopy(tmX3, tmX1);
      SBMath.lCopy(tmY3, tmY1);
      return;
    }
    if(ecpIsInfinity(tmX1)) {
      SBMath.lCopy(tmX3, tmX2);
      SBMath.lCopy(tmY3, tmY2);
      return;
    }
    TLInt[] tpoint1=new TLInt[1],t1=new TLInt[1],tpoint2=new TLInt[1],tsum2=new TLInt[1];
    SBMath.lCreate(tpoint1);
    SBMath.lCreate(t1);
    SBMath.lCreate(tpoint2);
    SBMath.lCreate(tsum2);
    // Different x values guarantee that x1 + x2 is nonzero, so the division is defined.
    if(f2mPCmp(tmX1,tmX2,tmP)!=0) {
      f2mPAdd(tmX1,tmX2,tmP,tpoint1);
      f2mPAdd(tmY1,tmY2,tmP,t1);
      // lambda = (y1 + y2) / (x1 + x2)
      f2mPDiv(t1[0],tpoint1[0],tmP,tpoint2);
      f2mPSqr(tpoint2[0],tmP,tmX3,m);
      f2mPAdd(tmX3[0],tpoint2[0],tmP,tmX3);
      f2mPAdd(tmX3[0],tpoint1[0],tmP,tmX3);
      f2mPAdd(tmX3[0],tmA,tmP,tmX3);
      f2mPAdd(tmX1,tmX3[0],tmP,tpoint1);
      f2mPMul(tpoint2[0],tpoint1[0],tmP,tsum2,tmY3,m);
      f2mPAdd(tmY3[0],tmX3[0],tmP,tmY3);
      f2mPAdd(tmY3[0],tmY1,tmP,tmY3);
    } else if(f2mPCmp(tmY1,tmY2,tmP)!=0) {
      ecpInfinity(tmX3);
    } else {
      ecpf2mPDouble(tmX1,tmY1,tmA,tmB,tmP,tmX3,tmY3,m);
    }
    SBMath.lDestroy(tpoint1);
    SBMath.lDestroy(t1);
    SBMath.lDestroy(tpoint2);
    SBMath.lDestroy(tsum2);
  }
  // Converts the projective point (tmX, tmY, tmZ) to affine coordinates: x = X / Z, y = Y / Z^2
  public static final void ecpf2mPLD2A(final TLInt tmX,
                                       final TLInt tmY,
                                       final TLInt tmZ,
                                       final TLInt tmP,
                                       final TLInt[] tmX3,
                                       final TLInt[] tmY3, int m) {
    TLInt[] tz1points = new TLInt[1],tz2=new TLInt[1],tz3=new TLInt[1];
    SBMath.lCreate(tz1points);
    SBMath.lCreate(tz2);
    SBMath.lCreate(tz3);
    // Z must be nonzero. A point at infinity is not detected here.
    f2mPInv(tmZ,tmP,tz1points);
    f2mPSqr(tz1points[0],tmP,tz2,m);
    f2mPMul(tmX,tz1points[0],tmP,tz3,tmX3,m);
    f2mPMul(tmY,tz2[0],tmP,tz3,tmY3,m);
    SBMath.lDestroy(tz1points);
    SBMath.lDestroy(tz2);
    SBMath.lDestroy(tz3);
  }

	// Computes d * (px, py) by double-and-add in projective coordinates and converts the result back to affine form.
	public static final void ecpf2mPExpLDA(TLInt px, TLInt py, TLInt a, TLInt b, TLInt modulus, TLInt d, TLInt[] rx,
		TLInt[] ry, int q)
	{
		TLInt[] tx = new TLInt[1];
		SBMath.lCreate(tx);
		TLInt[] ty = new TLInt[1];
		SBMath.lCreate(ty);
		TLInt[] tz = new TLInt[1];
		SBMath.lCreate(tz);
		TLInt[] ttx = new TLInt[1];
		SBMath.lCreate(ttx);
		TLInt[] tty = new TLInt[1];
		SBMath.lCreate(tty);
		TLInt[] ttz = new TLInt[1];
		SBMath.lCreate(ttz);

		ecpInfinity(tx);

		for (int i = SBMath.lBitCount(d) - 1; i >= 1; i--)
		{
			if (!SBMath.lBitIsSet(d, i))
			{
				SBMath.lCopy(ttx, tx[0]);
				SBMath.lCopy(tty, ty[0]);
				SBMath.lCopy(ttz, tz[0]);
			}
			else
			{
				ecpf2mPLDAAdd(tx[0], ty[0], tz[0], px, py, a, b, modulus, ttx, tty, ttz, q);
			}

			// Doubling runs on every pass; for a clear bit the copy above feeds the unchanged
			// point into it.
			ecpf2mPLDDouble(ttx[0], tty[0], ttz[0], a, b, modulus, tx, ty, tz, q);
		}

		// For d = 5 (binary 101) the loop gives 2 * (2 * P) = 4P and this step adds P to make 5P.
		if (SBMath.lBitIsSet(d, 0))
		{
			ecpf2mPLDAAdd(tx[0], ty[0], tz[0], px, py, a, b, modulus, ttx, tty, ttz, q);
			SBMath.lCopy(tx, ttx[0]);
			SBMath.lCopy(ty, tty[0]);
			SBMath.lCopy(tz, ttz[0]);
		}

		// A zero Z coordinate cannot be converted to affine form, so it is reported as the point
		// at infinity.
		if (ecpIsInfinity(tx[0]) || fpIsZero(tz[0], modulus))
		{
			ecpInfinity(rx);
			f2mPZero(ry, modulus);
		}
		else
		{
			// The temporaries are released only on this path, not when the result is infinity.
			ecpf2mPLD2A(tx[0], ty[0], tz[0], modulus, rx, ry, q);
			SBMath.lDestroy(tx);
			SBMath.lDestroy(ty);
			SBMath.lDestroy(tz);
			SBMath.lDestroy(ttx);
			SBMath.lDestroy(tty);
			SBMath.lDestroy(ttz);
		}
	}

	/**
	 * Computes d * (px, py) by double-and-add in affine coordinates; the result stays at infinity
	 * when d is zero.
	 */
	public static final void ecpf2mPExp(TLInt px, TLInt py, TLInt a, TLInt b, TLInt modulus, TLInt d, TLInt[] rx,
		TLInt[] ry, int q)
	{
		TLInt[] tx = new TLInt[1];
		SBMath.lCreate(tx);
		TLInt[] ty = new TLInt[1];
		SBMath.lCreate(ty);
		TLInt[] ttx = new TLInt[1];
		SBMath.lCreate(ttx);
		TLInt[] tty = new TLInt[1];
		SBMath.lCreate(tty);

		ecpInfinity(tx);				// tx = ecpInfinity

		// The loop stops at bit 1: each pass adds P for a set bit and then doubles, so bit 0 is
		// added afterwards without a trailing doubling.
		for (int i = SBMath.lBitCount(d) - 1; i >= 1; i--)
		{
			if (!SBMath.lBitIsSet(d, i))
			{
				SBMath.lCopy(ttx, tx[0]);			// ttx = tx
				SBMath.lCopy(tty, ty[0]);			// tty = ty
			}
			else
			{
				ecpf2mPAdd(tx[0], ty[0], px, py, a, b, modulus, ttx, tty, q); // (ttx, tty) = (tx, ty) + (px, py)
			}

			ecpf2mPDouble(ttx[0], tty[0], a, b, modulus, tx, ty, q);		// (tx, ty) = 2 * (ttx, tty)
		}

		if (SBMath.lBitIsSet(d, 0))
		{
			ecpf2mPAdd(tx[0], ty[0], px, py, a, b, modulus, ttx, tty, q);		// (ttx, tty) = (tx, ty) + (px, py)
			SBMath.lCopy(tx, ttx[0]);			// tx = ttx
			SBMath.lCopy(ty, tty[0]);			// ty = tty
		}

		SBMath.lCopy(rx, tx[0]);							// rx = tx
		SBMath.lCopy(ry, ty[0]);							// ry = ty

		SBMath.lDestroy(tx);
		SBMath.lDestroy(ty);
		SBMath.lDestroy(ttx);
		SBMath.lDestroy(tty);
	}

	// Checks y^2 + x * y == x^3 + a * x^2 + b.
	public static final boolean ecpf2mPPointOnCurve(TLInt x, TLInt y, TLInt a, TLInt b, TLInt modulus, int q)
	{
		TLInt[] t1 = new TLInt[1];
		SBMath.lCreate(t1);
		TLInt[] t2 = new TLInt[1];
		SBMath.lCreate(t2);
		TLInt[] t3 = new TLInt[1];
		SBMath.lCreate(t3);
		TLInt[] t4 = new TLInt[1];
		SBMath.lCreate(t4);
		boolean result = false;

		try
		{
			f2mPSqr(x, modulus, t1, q);				// t1 = x ^ 2
			f2mPMul(t1[0], a, modulus, t2, t3, q);		// t3 = t1 * a
			f2mPMul(t1[0], x, modulus, t2, t4, q);		// t4 = t1 * x
			f2mPAdd(t3[0], t4[0], modulus, t1);			// t1 = t3 + t4
			f2mPAdd(t1[0], b, modulus, t1);			// t1 = t1 + b
			f2mPSqr(y, modulus, t4, q);				// t4 = y ^ 2
			f2mPMul(y, x, modulus, t2, t3, q);			// t3 = y * x
			f2mPAdd(t3[0], t4[0], modulus, t4);			// t4 = t3 + t4
			result = f2mPCmp(t1[0], t4[0], modulus) == 0;
		}
		finally
		{
			SBMath.lDestroy(t1);
			SBMath.lDestroy(t2);
			SBMath.lDestroy(t3);
			SBMath.lDestroy(t4);
		}

		return result;
	}

	/**
	 * Reads only the lowest bit of the lowest digit, which is the bit that selects between the two
	 * roots.
	 */
	static final int ecpGetFirstBit(TLInt x)
	{
		return x.Digits[0] & 1;
	}

	// Returns the lowest bit of py / px, or 0 when px is zero.
	public static final int ecpf2mPGetYpBit(TLInt px, TLInt py, TLInt modulus, int q)
	{
		TLInt[] tz = new TLInt[1];
		SBMath.lCreate(tz);
		int result = 0;
		TLInt[] tx = new TLInt[1];
		SBMath.lCreate(tx);
		TLInt[] ty = new TLInt[1];
		SBMath.lCreate(ty);

		// For px = 0 no quotient exists, and the temporaries are left undestroyed.
		if (!f2mPIsZero(px, modulus))
		{
			f2mPInv(px, modulus, tz);
			f2mPMul(py, tz[0], modulus, tx, ty, q);
			result = ecpGetFirstBit(ty[0]);
			SBMath.lDestroy(ty);
			SBMath.lDestroy(tx);
			SBMath.lDestroy(tz);
		}

		return result;
	}

	/**
	 * Recovers y on a prime-field curve from x and its lowest bit bpy; returns false when the
	 * right side has no square root.
	 */
	public static final boolean ecpFpDecompress(int bpy, TLInt x, TLInt a, TLInt b, TLInt modulus, TLInt[] y, int q)
	{
		TLInt[] t1 = new TLInt[1];
		SBMath.lCreate(t1);
		TLInt[] t2 = new TLInt[1];
		SBMath.lCreate(t2);
		TLInt[] t3 = new TLInt[1];
		SBMath.lCreate(t3);
		TLInt[] t4 = new TLInt[1];
		SBMath.lCreate(t4);
		TLInt[] t5 = new TLInt[1];
		SBMath.lCreate(t5);
		boolean result;

		// Calculate y^2 = x^3 + a * x + b.
		fpMul(x, x, modulus, t2[0], t3[0], t1, q);		// t1 = x ^ 2
		fpMul(t1[0], x, modulus, t2[0], t3[0], t5, q);		// t5 = t1 * x
		fpMul(a, x, modulus, t2[0], t3[0], t1, q);		// t1 = a * x
		fpAdd(t5[0], t1[0], modulus, t5);				// t5 = t5 + t1
		fpAdd(t5[0], b, modulus, t5);					// t5 = t5 + b

		// Calculate y from y^2.
		// Get square root of y^2 if any. This will be one of the values we are searching for.
		// Second root will be y * (-1)
		result = fpSqrt(t5[0], modulus, t1, q);

		if (result)
		{
			// The roots are r and modulus - r; with an odd modulus exactly one of them is odd, so
			// bpy picks it.
			if (ecpGetFirstBit(t1[0]) == bpy)
			{
				SBMath.lCopy(y, t1[0]);
			}
			else
			{
				// Writes modulus - r, the other root of y^2.
				fpSub(modulus, t1[0], modulus, y);
			}
		}

		SBMath.lDestroy(t5);
		SBMath.lDestroy(t4);
		SBMath.lDestroy(t3);
		SBMath.lDestroy(t2);
		SBMath.lDestroy(t1);

		return result;
	}

	/**
	 * Recovers y on a binary curve from x and the bit bpy of z; returns false when the quadratic
	 * has no solution.
	 */
	public static final boolean ecpf2mPDecompress(int bpy, TLInt x, TLInt a, TLInt b, TLInt modulus, TLInt[] y, int q)
	{
		boolean result = true;

		if (f2mPIsZero(x, modulus))
		{
			// With x = 0 the curve equation reduces to y^2 = b.
			TLInt[] sq = new TLInt[1];
			SBMath.lCreate(sq);

			try
			{
				// Builds 2^(m - 1) for a modulus of m bits, so raising b to it gives the field
				// square root of b.
				SBMath.lShlEx(sq, SBMath.lBitCount(modulus) - 1);
				f2mPExp(b, sq[0], modulus, y, q);
			}
			finally
			{
				SBMath.lDestroy(sq);
			}
		}
		else
		{
			TLInt[] t1 = new TLInt[1];
			SBMath.lCreate(t1);
			TLInt[] t2 = new TLInt[1];
			SBMath.lCreate(t2);
			TLInt[] t3 = new TLInt[1];
			SBMath.lCreate(t3);
			TLInt[] t4 = new TLInt[1];
			SBMath.lCreate(t4);
			try
			{
				// Solve z^2 + z = x + a + b / x^2; then y = z * x.
				f2mPInv(x, modulus, t1);				// t1 = 1 / x
				// Squares 1 / x, giving 1 / x^2.
				f2mPSqr(t1[0], modulus, t2, q);			// t2 = t1 * t1
				f2mPMul(t2[0], b, modulus, t3, t1, q);	// t1 = t2 * b
				f2mPAdd(t1[0], a, modulus, t1);			// t1 = t1 + a
				f2mPAdd(t1[0], x, modulus, t1);			// t1 = t1 + x
				result = f2mPSolveQE(t1[0], modulus, t2, q);	// t2 = z

				// The other root is z + 1.
				if (result)
				{
					// The roots z and z + 1 differ only in the lowest bit, so the bit picks one.
					if (ecpGetFirstBit(t2[0]) == bpy)
					{
						f2mPMul(t2[0], x, modulus, t3, y, q);	// y = t2 * x
					}
					else
					{
						f2mPOne(t1, modulus);
						f2mPAdd(t2[0], t1[0], modulus, t2);		// t2 = t2 + 1
						f2mPMul(t2[0], x, modulus, t3, y, q); // y = t2 * x
					}
				}
			}
			finally
			{
				SBMath.lDestroy(t1);
				SBMath.lDestroy(t2);
				SBMath.lDestroy(t3);
				SBMath.lDestroy(t4);
			}
		}

		return result;
	}
}
