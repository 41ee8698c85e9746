package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBECMath
{
  static int[] F2M_SQR_TABLE;

  static
  {
    system.fpc_tcon_cardinal_array_from_string("",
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
}
