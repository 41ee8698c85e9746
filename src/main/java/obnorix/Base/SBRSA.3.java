package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Builds RSA key material and encodes it as an ASN.1 structure, using big integers from SBMath.
 */
public final class SBRSA
{
  static byte[] generate$$20$ZeroTagContent;

  /**
   * Returns false either when any output buffer is too small, after writing the required sizes
   * into the length arguments, or when prime generation fails and the handler does not rethrow.
   * The arrays are one-element holders so that results and lengths reach the caller.
   */
  public static final boolean generate(int keyBitLength, byte[][] modulus, int[] modulusLen, byte[][] publicExponent, int[] publicExponentLen, byte[][] privateExponent, int[] privateExponentLen, byte[][] buffer, int[] bufferLen, TSBMathProgressFunc progressFunc, TObject progressParam)
  {
    try
    {
      boolean result;
      TLInt P = null;
      TLInt Q = null;
      TLInt N = null;
      TLInt Phi = null;
      TLInt PMinus1 = null;
      TLInt QMinus1 = null;
      TLInt IQ = null;
      TLInt D = null;
      TLInt Limit = null;
      TElASN1ConstrainedTag asn = null;
      byte[] arr = null;
      int arrLen = 0;
      int mLen = 0;
      int asnLen = 0;
      TSBMathProgressFunc f = new TSBMathProgressFunc();
      (progressFunc).fpcDeepCopy(f);
      result = false;
      arr = new byte[0];
      // Modulus size in bytes, for example 1024 bits gives 128.
      mLen = keyBitLength >>> 3;
      // Worst-case size of the encoded structure. For 1024 bits this is 512 + 64 + 1 + 1 + 18 + 50
      // = 646 bytes.
      asnLen = (mLen << 2) + (keyBitLength >>> 4) + 1 + 1 + 18 + 50;
      // Report the required sizes when the supplied buffers are too small
      if ((mLen > modulusLen[0]) || (mLen > privateExponentLen[0]) || (publicExponentLen[0] < 4) || (bufferLen[0] < asnLen))
      {
        // Every length is overwritten here, even the ones that were large enough. The public
        // exponent length is reported as the full modulus size.
        modulusLen[0] = mLen;
        privateExponentLen[0] = mLen;
        publicExponentLen[0] = mLen;
        bufferLen[0] = asnLen;
        return result;
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        P = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        Q = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        N = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        Phi = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        PMinus1 = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        QMinus1 = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        IQ = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        D = gRef_[0];
      }
      {
        TLInt[] gRef_ = new TLInt[1];
        SBMath.lCreate(gRef_);
        Limit = gRef_[0];
      }
      try
      {
        try
        {
          // The size argument is keyBitLength >>> 6, for example 16 for a 1024-bit key. The same
          // size is used for both primes, so their product N matches the requested length.
          SBMath.lGenPrime(P, keyBitLength >>> 6, true, f, progressParam, true);
          SBMath.lGenPrime(Q, keyBitLength >>> 6, true, f, progressParam, true);
        }
        catch (Exception e)
        {
          // The handler decides whether to propagate the error. Otherwise the method reports
          // failure by returning false, and the finally block still frees the integers.
          if(SBBaseClasses.defaultExceptionHandler(e, ""))
            throw e;
          result = false;
          return result;
        }
        {
          TLInt[] gRef_ = new TLInt[]{N};
          SBMath.lMult(P,Q,gRef_);
          N = gRef_[0];
        }
        // Phi still holds the value it got from lCreate here
        {
          TLInt[] gRef_1 = new TLInt[]{PMinus1};
          SBMath.lSub(P,Phi,gRef_1);
          PMinus1 = gRef_1[0];
        }
        {
          TLInt[] gRef_2 = new TLInt[]{QMinus1};
          SBMath.lSub(Q,Phi,gRef_2);
          QMinus1 = gRef_2[0];
        }
        {
          TLInt[] gRef_3 = new TLInt[]{Phi};
          SBMath.lMult(PMinus1,QMinus1,gRef_3);
          Phi = gRef_3[0];
        }
        {
          TLInt[] gRef_4 = new TLInt[]{Limit};
          // This value becomes the public exponent. Limit keeps it only until it is serialized
          // below, after which the variable is reused.
          SBMath.lInit(gRef_4,"00010001");
          Limit = gRef_4[0];
        }
        {
          TLInt[] gRef_5 = new TLInt[]{IQ};
          TLInt[] gRef_6 = new TLInt[]{D};
          // D receives the private exponent computed against Phi. IQ here is only a by-product and
          // is overwritten later.
          SBMath.lgcd(Limit,Phi,gRef_5,gRef_6);
          IQ = gRef_5[0];
          D = gRef_6[0];
        }
        // Each call writes the value and its real byte length. The setlength calls that follow
        // then trim each output array to exactly that length.
        SBMath.lIntToPointerTrunc(N, modulus, modulusLen);
        SBMath.lIntToPointerTrunc(Limit, publicExponent, publicExponentLen);
        SBMath.lIntToPointerTrunc(D, privateExponent, privateExponentLen);
        modulus[0] = (byte[])system.fpc_setlength_dynarr_generic(modulus[0], new byte[modulusLen[0]], false, true);
        publicExponent[0] = (byte[])system.fpc_setlength_dynarr_generic(publicExponent[0], new byte[publicExponentLen[0]], false, true);
        privateExponent[0] = (byte[])system.fpc_setlength_dynarr_generic(privateExponent[0], new byte[privateExponentLen[0]], false, true);
        asn = TElASN1ConstrainedTag.createInstance();
        try
        {
          TElASN1SimpleTag field;
          // 48 is the ASN.1 SEQUENCE tag and 2 is INTEGER. The fields must be added in this order:
          // version, modulus, public exponent, private exponent, P, Q, two exponents and the
          // coefficient.
          asn.setTagId((byte)48);
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          // The first INTEGER is the version field, taken from the static content.
          field.setContent(generate$$20$ZeroTagContent);
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          // ASN.1 INTEGER is two's complement. A value whose top bit is set would read as
          // negative, so a 0x00 byte is prepended. For example, a first byte of 0xC3 becomes 00
          // C3.
          if ((int)((modulus[0][0])&0xff) < (128))
          {
            arrLen = (modulus[0] != null ? modulus[0].length : 0);
            arr = SBBufferUtils.newByteArray (arrLen);
            SBBufferUtils.sbMove(modulus[0], 0, arr, 0, (modulus[0] != null ? modulus[0].length : 0));
          }
          else
          {
            arrLen = (modulus[0] != null ? modulus[0].length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            arr[0] = 0;
            SBBufferUtils.sbMove(modulus[0], 0, arr, 1, (modulus[0] != null ? modulus[0].length : 0));
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          if ((int)((publicExponent[0][0])&0xff) < (128))
          {
            arrLen = (publicExponent[0] != null ? publicExponent[0].length : 0);
            arr = SBBufferUtils.newByteArray (arrLen);
            SBBufferUtils.sbMove(publicExponent[0], 0, arr, 0, (publicExponent[0] != null ? publicExponent[0].length : 0));
          }
          else
          {
            arrLen = (publicExponent[0] != null ? publicExponent[0].length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            arr[0] = 0;
            SBBufferUtils.sbMove(publicExponent[0], 0, arr, 1, (publicExponent[0] != null ? publicExponent[0].length : 0));
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          if ((int)((privateExponent[0][0])&0xff) < (128))
          {
            arrLen = (privateExponent[0] != null ? privateExponent[0].length : 0);
            arr = SBBufferUtils.newByteArray (arrLen);
            SBBufferUtils.sbMove(privateExponent[0], 0, arr, 0, (privateExponent[0] != null ? privateExponent[0].length : 0));
          }
          else
          {
            arrLen = (privateExponent[0] != null ? privateExponent[0].length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            arr[0] = 0;
            SBBufferUtils.sbMove(privateExponent[0], 0, arr, 1, (privateExponent[0] != null ? privateExponent[0].length : 0));
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          // The scratch buffer is the length of P times 4 bytes. lIntToPointer then reports the
          // bytes it actually used.
          arrLen = SBMath.lLength(P) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(P,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          // The buffer is grown by one byte and the contents are shifted right before the zero is
          // set. Because sbMove copies within the same array, it must handle the overlap.
          if ((int)((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          arrLen = SBMath.lLength(Q) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(Q,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          if ((int)((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          {
            TLInt[] gRef_10 = new TLInt[]{Limit};
            // Limit is reused as D mod (P-1). This is safe only because the public exponent was
            // already encoded above.
            SBMath.lModEx(D,PMinus1,gRef_10);
            Limit = gRef_10[0];
          }
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          arrLen = SBMath.lLength(Limit) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(Limit,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          if ((int)((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          {
            TLInt[] gRef_11 = new TLInt[]{Limit};
            // D mod, written as the next INTEGER. It replaces the previous value, which is
            // already stored in its field.
            SBMath.lModEx(D,QMinus1,gRef_11);
            Limit = gRef_11[0];
          }
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          arrLen = SBMath.lLength(Limit) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(Limit,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          if ((int)((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          {
            TLInt[] gRef_12 = new TLInt[]{IQ};
            TLInt[] gRef_13 = new TLInt[]{Limit};
            // The gcd output in Limit is taken as the coefficient and written as the last INTEGER.
            SBMath.lgcd(Q,P,gRef_12,gRef_13);
            IQ = gRef_12[0];
            Limit = gRef_13[0];
          }
          field = (TElASN1SimpleTag)asn.getField(asn.addField(false));
          field.setTagId((byte)2);
          arrLen = SBMath.lLength(Limit) << 2;
          arr = SBBufferUtils.newByteArray (arrLen);
          {
            byte[][] tempRef_arr = new byte[][]{arr};
            int[] tempRef_arrLen = new int[]{arrLen};
            SBMath.lIntToPointer(Limit,tempRef_arr,tempRef_arrLen);
            arr = tempRef_arr[0];
            arrLen = tempRef_arrLen[0];
          }
          if ((int)((arr[0])&0xff) >= (128))
          {
            arrLen = (arr != null ? arr.length : 0);
            arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[arrLen + 1], false, true);
            SBBufferUtils.sbMove(arr, 0, arr, 1, (arr != null ? arr.length : 0) - 1);
            arr[0] = 0;
          }
          field.setContent(SBBufferUtils.cloneArray(arr));
          // The result comes from the save. It can still be false here if the encoded structure
          // does not fit in the buffer.
          result = asn.saveToBuffer(buffer, bufferLen);
        }
        finally
        {
          {
            Object[] sbUtilsTempVar = new Object[]{asn};
            // Frees the tag tree even when encoding throws. The finally block below then destroys
            // every big integer on all paths, including the early return after prime generation
            // fails.
            SBUtils.freeAndNil(sbUtilsTempVar);
            asn = (TElASN1ConstrainedTag)sbUtilsTempVar[0];
          }
        }
      }
      finally
      {
        {
          TLInt[] gRef_14 = new TLInt[]{P};
          SBMath.lDestroy(gRef_14);
          P = gRef_14[0];
        }
        {
          TLInt[] gRef_15 = new TLInt[]{Q};
          SBMath.lDestroy(gRef_15);
          Q = gRef_15[0];
        }
        {
          TLInt[] gRef_16 = new TLInt[]{N};
          SBMath.lDestroy(gRef_16);
          N = gRef_16[0];
        }
        {
          TLInt[] gRef_17 = new TLInt[]{Phi};
          SBMath.lDestroy(gRef_17);
          Phi = gRef_17[0];
        }
        {
          TLInt[] gRef_18 = new TLInt[]{PMinus1};
          SBMath.lDestroy(gRef_18);
          PMinus1 = gRef_18[0];
        }
        {
          TLInt[] gRef_19 = new TLInt[]{QMinus1};
          SBMath.lDestroy(gRef_19);
          QMinus1 = gRef_19[0];
        }
        {
          TLInt[] gRef_20 = new TLInt[]{IQ};
          SBMath.lDestroy(gRef_20);
          IQ = gRef_20[0];
        }
        {
          TLInt[] gRef_21 = new TLInt[]{D};
          SBMath.lDestroy(gRef_21);
          D = gRef_21[0];
        }
        {
          TLInt[] gRef_22 = new TLInt[]{Limit};
          SBMath.lDestroy(gRef_22);
          Limit = gRef_22[0];
        }
      }
      return result;
    }
    catch (Throwable thrown)
    {
      throw rethrow$(thrown);
    }
  }

}
