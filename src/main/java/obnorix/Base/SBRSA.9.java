package obnorix.Base;
import org.freepascal.rtl.system;

public final class SBRSA
{
  /**
   * Performs the RSA private-key operation on InBytes with the key encoded in Data, using CRT and
   * blinding. Returns false when the key does not decode or lacks a component, or when OutBytes is
   * too small; in that case OutBytesSize[0] is set to the modulus size so the caller can retry.
   */
  public static final boolean performExponentiation(byte[] Data, int DataOff, int DataSize, byte[] InBytes,
                                                    int InBytesOff, int InBytesSize, byte[] OutBytes, int OutBytesOff, int[] OutBytesSize, TElRSAAntiTimingParams AntiTiming)
  {
    try
    {
      boolean Result;
      byte[] PrimPExp;
      byte[] PrimQExp;
      byte[] PrimPMod;
      byte[] PrimQMod;
      byte[] PrimPCoeff;
      byte[] PrivateExp;
      byte[] PublicExp;
      byte[] Modulus;
      byte[] ResBytes;
      byte[] ModulusCopy;
      int PrimPExpSize;
      int PrimQExpSize;
      int PrimPModSize;
      int PrimQModSize;
      int PrimPCoeffSize;
      int PrivateExpSize;
      int PublicExpSize;
      int ModSize;
      int ResBytesSize;
      TLInt[] Modulus_ = new TLInt[1];
      TLInt[] PrivateExp_ = new TLInt[1];
      TLInt[] PrimP_ = new TLInt[1];
      TLInt[] PrimQ_ = new TLInt[1];
      TLInt[] PrimPExp_ = new TLInt[1];
      TLInt[] PrimQExp_ = new TLInt[1];
      TLInt[] PrimPCoeff_ = new TLInt[1];
      TLInt[] Res_ = new TLInt[1];
      TLInt[] frPrimPRes_ = new TLInt[1];
      TLInt[] frPrimQRes_ = new TLInt[1];
      TLInt[] frKey_ = new TLInt[1];
      TLInt[] frFactor_ = new TLInt[1];
      TLInt[] frBlinding_ = new TLInt[1];
      TLInt[] frRandom_ = new TLInt[1];

      PrimPExp = new byte[0];
      PrimQExp = new byte[0];
      PrimPMod = new byte[0];
      PrimQMod = new byte[0];
      PrimPCoeff = new byte[0];
      PrivateExp = new byte[0];
      PublicExp = new byte[0];
      Modulus = new byte[0];
      byte[] clonedData = SBBufferUtils.cloneArray(Data, DataOff, DataSize);
      byte[][] modulusPtr = new byte[][]{Modulus};
      int[] modulusSizePtr = new int[]{0};
      byte[][] publicExpPtr = new byte[][]{PublicExp};
      int[] publicExpSizePtr = new int[]{0};
      byte[][] privateExpPtr = new byte[][]{PrivateExp};
      int[] privateExpSizePtr = new int[]{0};
      byte[][] primPPtr = new byte[][]{PrimPMod};
      int[] primPSizePtr = new int[]{0};
      byte[][] primQPtr = new byte[][]{PrimQMod};
      int[] primQSizePtr = new int[]{0};
      byte[][] primPExpPtr = new byte[][]{PrimPExp};
      int[] primPExpSizePtr = new int[]{0};
      byte[][] primQExpPtr = new byte[][]{PrimQExp};
      int[] primQExpSizePtr = new int[]{0};
      byte[][] primPCoeffPtr = new byte[][]{PrimPCoeff};
      int[] primPCoeffSizePtr = new int[]{0};

      // First pass only queries the component sizes
      decodePrivateKey(clonedData, modulusPtr, modulusSizePtr, publicExpPtr, publicExpSizePtr,
                       privateExpPtr, privateExpSizePtr, primPPtr, primPSizePtr, primQPtr, primQSizePtr,
                       primPExpPtr, primPExpSizePtr, primQExpPtr, primQExpSizePtr, primPCoeffPtr, primPCoeffSizePtr);

      Modulus = modulusPtr[0];
      ModSize = modulusSizePtr[0];
      PublicExp = publicExpPtr[0];
      PublicExpSize = publicExpSizePtr[0];
      PrivateExp = privateExpPtr[0];
      PrivateExpSize = privateExpSizePtr[0];
      PrimPMod = primPPtr[0];
      PrimPModSize = primPSizePtr[0];
      PrimQMod = primQPtr[0];
      PrimQModSize = primQSizePtr[0];
      PrimPExp = primPExpPtr[0];
      PrimPExpSize = primPExpSizePtr[0];
      PrimQExp = primQExpPtr[0];
      PrimQExpSize = primQExpSizePtr[0];
      PrimPCoeff = primPCoeffPtr[0];
      PrimPCoeffSize = primPCoeffSizePtr[0];

      // Every CRT component must be present, because the exponentiation below relies on P, Q, both
      // prime exponents and the coefficient; a plain (modulus, private exponent) key is rejected
      // here.
      if (((((((((ModSize <= 0) || (PublicExpSize <= 0)) || (PrivateExpSize <= 0)) || (PrimPModSize <= 0)) || (PrimQModSize <= 0)) || (PrimPExpSize <= 0)) || (PrimQExpSize <= 0)) || (PrimPCoeffSize <= 0)))
        return false;

      // The output buffer must hold at least the modulus length, since the result is reduced
      // modulo the modulus and can be that long.
      if (OutBytesSize[0] >= ModSize)
      {
        Result = true;

        // The buffers are sized from the first pass so the second decode can fill them in place.
        Modulus = (byte[]) system.fpc_setlength_dynarr_generic(Modulus, new byte[ModSize], false, true);
        PublicExp = (byte[]) system.fpc_setlength_dynarr_generic(PublicExp, new byte[PublicExpSize], false, true);
        PrivateExp = (byte[]) system.fpc_setlength_dynarr_generic(PrivateExp, new byte[PrivateExpSize], false, true);
        PrimPMod = (byte[]) system.fpc_setlength_dynarr_generic(PrimPMod, new byte[PrimPModSize], false, true);
        PrimQMod = (byte[]) system.fpc_setlength_dynarr_generic(PrimQMod, new byte[PrimQModSize], false, true);
        PrimPExp = (byte[]) system.fpc_setlength_dynarr_generic(PrimPExp, new byte[PrimPExpSize], false, true);
        PrimQExp = (byte[]) system.fpc_setlength_dynarr_generic(PrimQExp, new byte[PrimQExpSize], false, true);
        PrimPCoeff = (byte[]) system.fpc_setlength_dynarr_generic(PrimPCoeff, new byte[PrimPCoeffSize], false, true);

        // Decoding works on a fresh copy of the key bytes, so the caller's Data is never modified
        // by either pass.
        byte[] clonedDataCopy = SBBufferUtils.cloneArray(Data, DataOff, DataSize);

        byte[][] modulusPtr2 = new byte[][]{Modulus};
        int[] modulusSizePtr2 = new int[]{ModSize};
        byte[][] publicExpPtr2 = new byte[][]{PublicExp};
        int[] publicExpSizePtr2 = new int[]{PublicExpSize};
        byte[][] privateExpPtr2 = new byte[][]{PrivateExp};
        int[] privateExpSizePtr2 = new int[]{PrivateExpSize};
        byte[][] primPPtr2 = new byte[][]{PrimPMod};
        int[] primPSizePtr2 = new int[]{PrimPModSize};
        byte[][] primQPtr2 = new byte[][]{PrimQMod};
        int[] primQSizePtr2 = new int[]{PrimQModSize};
        byte[][] primPExpPtr2 = new byte[][]{PrimPExp};
        int[] primPExpSizePtr2 = new int[]{PrimPExpSize};
        byte[][] primQExpPtr2 = new byte[][]{PrimQExp};
        int[] primQExpSizePtr2 = new int[]{PrimQExpSize};
        byte[][] primPCoeffPtr2 = new byte[][]{PrimPCoeff};
        int[] primPCoeffSizePtr2 = new int[]{PrimPCoeffSize};

        boolean secondDecodeSuccess = decodePrivateKey(clonedDataCopy, modulusPtr2, modulusSizePtr2, publicExpPtr2, publicExpSizePtr2,
                                                       privateExpPtr2, privateExpSizePtr2, primPPtr2, primPSizePtr2, primQPtr2, primQSizePtr2,
                                                       primPExpPtr2, primPExpSizePtr2, primQExpPtr2, primQExpSizePtr2, primPCoeffPtr2, primPCoeffSizePtr2);

        Modulus = modulusPtr2[0];
        ModSize = modulusSizePtr2[0];
        PublicExp = publicExpPtr2[0];
        PublicExpSize = publicExpSizePtr2[0];
        PrivateExp = privateExpPtr2[0];
        PrivateExpSize = privateExpSizePtr2[0];
        PrimPMod = primPPtr2[0];
        PrimPModSize = primPSizePtr2[0];
        PrimQMod = primQPtr2[0];
        PrimQModSize = primQSizePtr2[0];
        PrimPExp = primPExpPtr2[0];
        PrimPExpSize = primPExpSizePtr2[0];
        PrimQExp = primQExpPtr2[0];
        PrimQExpSize = primQExpSizePtr2[0];
        PrimPCoeff = primPCoeffPtr2[0];
        PrimPCoeffSize = primPCoeffSizePtr2[0];

        if (secondDecodeSuccess)
        {
          SBMath.lCreate(Modulus_);
          SBMath.lCreate(PrivateExp_);
          SBMath.lCreate(PrimP_);
          SBMath.lCreate(PrimQ_);
          SBMath.lCreate(PrimPExp_);
          SBMath.lCreate(PrimQExp_);
          SBMath.lCreate(PrimPCoeff_);
          SBMath.lCreate(frPrimPRes_);
          SBMath.lCreate(frPrimQRes_);
          SBMath.lCreate(Res_);
          SBMath.lCreate(frKey_);
          SBMath.lCreate(frFactor_);
          SBMath.lCreate(frBlinding_);
          SBMath.lCreate(frRandom_);

          try
          {
            // The modulus bytes are copied before conversion so that the output length below
            // follows the encoded modulus length, including any leading zero byte.
            ModulusCopy = SBBufferUtils.cloneArray(Modulus, 0, ModSize);

            SBMath.pointerToLInt(Modulus_, Modulus, ModSize);
            SBMath.pointerToLInt(PrivateExp_, PrivateExp, PrivateExpSize);
            SBMath.pointerToLInt(PrimP_, PrimPMod, PrimPModSize);
            SBMath.pointerToLInt(PrimQ_, PrimQMod, PrimQModSize);
            SBMath.pointerToLInt(PrimPExp_, PrimPExp, PrimPExpSize);
            SBMath.pointerToLInt(PrimQExp_, PrimQExp, PrimQExpSize);
            SBMath.pointerToLInt(PrimPCoeff_, PrimPCoeff, PrimPCoeffSize);
            SBMath.pointerToLInt(Res_, InBytes, InBytesOff, InBytesSize);

            // Without AntiTiming, frBlinding_ and frRandom_ are left as created, so the
            // multiplications by them below depend on what lCreate yields.
            if (AntiTiming != null)
              AntiTiming.getNextBlindingPair(frBlinding_[0], frRandom_[0]);

            // Blind the input, then exponentiate modulo each prime
            SBMath.lMult(Res_[0], frBlinding_[0], frFactor_);
            // Reducing the blinded value modulo n keeps both prime-side exponentiations working on
            // an input below the modulus.
            SBMath.lModEx(frFactor_[0], Modulus_[0], Res_);
            SBMath.lmModPower(Res_[0], PrimPExp_[0], PrimP_[0], frPrimPRes_, new TSBMathProgressFunc(), null, false);
            SBMath.lmModPower(Res_[0], PrimQExp_[0], PrimQ_[0], frPrimQRes_, new TSBMathProgressFunc(), null, false);

            // Garner's recombination needs (mp - mq) mod p as a non-negative value; since the big
            // integer type has no sign, the difference is taken in whichever order is
            // non-negative.
            if (SBMath.lGreater(frPrimPRes_[0], frPrimQRes_[0]))
            {
              SBMath.lSub(frPrimPRes_[0], frPrimQRes_[0], frFactor_);
            }
            else
            {
              SBMath.lSub(frPrimQRes_[0], frPrimPRes_[0], frKey_);

              // When mq - mp is at least p, it is first reduced modulo p, and the negation is then
              // p minus that remainder. If the remainder is zero the result is p, which the later
              // reduction modulo p turns back into zero.
              if (!SBMath.lGreater(PrimP_[0], frKey_[0]))
              {
                SBMath.lModEx(frKey_[0], PrimP_[0], frFactor_);
                SBMath.lSub(PrimP_[0], frFactor_[0], frKey_);
                // After this copy frFactor_ holds the reduced value, not p minus it; only the
                // other branch computes p - (mq - mp). Keep the two branches distinct when
                // editing.
                SBMath.lCopy(frFactor_, frKey_[0]);
              }
              else
              {
                SBMath.lSub(PrimP_[0], frKey_[0], frFactor_);
              }
            }

            // Recombine the CRT halves (PrimQExp_ is reused as scratch) and remove the blinding
            SBMath.lMult(frFactor_[0], PrimPCoeff_[0], frKey_);
            SBMath.lModEx(frKey_[0], PrimP_[0], frFactor_);
            SBMath.lMult(frFactor_[0], PrimQ_[0], PrimQExp_);
            SBMath.lAdd(frPrimQRes_[0], PrimQExp_[0], frKey_);
            SBMath.lMult(frKey_[0], frRandom_[0], frFactor_);
            // Multiplying by the second value of the blinding pair and reducing modulo n removes
            // the blinding applied to the input.
            SBMath.lModEx(frFactor_[0], Modulus_[0], frKey_);
            // lLength counts 32-bit digits, so multiplying by 4 gives the byte capacity needed for
            // lIntToPointer.
            int destSize = SBMath.lLength(frKey_[0]) << 2;
            byte[] destTempBuf = SBBufferUtils.newByteArray(destSize);
            byte[][] bytesPtr = new byte[][]{destTempBuf};
            int[] sizePtr = new int[]{destSize};
            SBMath.lIntToPointer(frKey_[0], bytesPtr, sizePtr);
            ResBytes = bytesPtr[0];
            ResBytesSize = sizePtr[0];
          }
          finally
          {
            SBMath.lDestroy(Modulus_);
            SBMath.lDestroy(PrivateExp_);
            SBMath.lDestroy(PrimP_);
            SBMath.lDestroy(PrimQ_);
            SBMath.lDestroy(PrimPExp_);
            SBMath.lDestroy(PrimQExp_);
            SBMath.lDestroy(PrimPCoeff_);
            SBMath.lDestroy(frPrimPRes_);
            SBMath.lDestroy(frPrimQRes_);
            SBMath.lDestroy(Res_);
            SBMath.lDestroy(frKey_);
            SBMath.lDestroy(frFactor_);
            SBMath.lDestroy(frBlinding_);
            SBMath.lDestroy(frRandom_);
          }

          ResBytes = (byte[]) system.fpc_setlength_dynarr_generic(ResBytes, new byte[ResBytesSize], false, true);

          int ModLength;
          if (ModulusCopy != null)
            ModLength = ModulusCopy.length;
          else
            ModLength = 0;

          // The serialized big integer can be longer than the modulus because it is padded to a
          // whole number of 32-bit digits. Only the trailing bytes are kept, which assumes the
          // extra leading bytes are zero.
          if (ModLength < ResBytesSize)
          {
            // Keep only the trailing ModLength bytes
            SBBufferUtils.sbMove(ResBytes, ResBytesSize - ModLength, ResBytes, 0, ModLength);
            ResBytes = (byte[]) system.fpc_setlength_dynarr_generic(ResBytes, new byte[ModLength], false, true);
          }

          // The reported size may be less than the modulus length when the result has fewer
          // significant bytes. No left padding with zeros is done here.
          OutBytesSize[0] = (int) SBUtils.min((long) (ResBytes != null ? ResBytes.length : 0), (long) ModLength);
          SBBufferUtils.sbMove(ResBytes, 0, OutBytes, OutBytesOff, OutBytesSize[0]);
        }
        else
        {
          Result = false;
        }
      }
      else
      {
        OutBytesSize[0] = ModSize;
        Result = false;
      }

      return Result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
}
