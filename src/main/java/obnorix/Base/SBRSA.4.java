package obnorix.Base;

import org.freepascal.rtl.TObject;

public final class SBRSA
{
  public static final boolean externalGenerate(int bits, byte[][] modulus, int[] modulusSize, byte[][] publicExponent, int[] publicExponentSize, byte[][] privateExponent, int[] privateExponentSize, byte[][] privateKeyBlob, int[] privateKeyBlobSize, TSBMathProgressFunc progressFunc, TObject data)
  {
    progressFunc.fpcDeepCopy(new TSBMathProgressFunc());
    boolean result = false;
    byte[] m = new byte[0];
    byte[] e = new byte[0];
    byte[] d = new byte[0];
    byte[] p = new byte[0];
    byte[] q = new byte[0];
    byte[] dp = new byte[0];
    byte[] dq = new byte[0];
    byte[] u = new byte[0];
    // keyLen is the key length in bytes, rounded down. For 1024 bits it is 128.
    int keyLen = bits >>> 3;
    // Blob size needed: four key-length fields, one half-length field and 69 bytes of fixed
    // overhead. For 1024 bits: 512 + 65 + 69 = 646.
    int blobLen = (keyLen << 2) + ((bits >>> 4) + 1) + 69;
    // The public exponent only has to hold 4 bytes, but the size reported back on failure is
    // keyLen.
    if (keyLen <= modulusSize[0] && keyLen <= privateExponentSize[0] && publicExponentSize[0] >= 4 && privateKeyBlobSize[0] >= blobLen)
    {
      try
      {
        byte[][] mHolder = new byte[][] {m};
        byte[][] eHolder = new byte[][] {e};
        byte[][] dHolder = new byte[][] {d};
        byte[][] pHolder = new byte[][] {p};
        byte[][] qHolder = new byte[][] {q};
        byte[][] dpHolder = new byte[][] {dp};
        byte[][] dqHolder = new byte[][] {dq};
        byte[][] uHolder = new byte[][] {u};
        // The generator returns all eight key components through one-element holder arrays.
        intExternalGenerate(bits, mHolder, eHolder, dHolder, pHolder, qHolder, dpHolder, dqHolder, uHolder);
        m = mHolder[0];
        e = eHolder[0];
        d = dHolder[0];
        p = pHolder[0];
        q = qHolder[0];
        dp = dpHolder[0];
        dq = dqHolder[0];
        u = uHolder[0];
        boolean encoded;
        try
        {
          int mLen = (m != null ? m.length : 0);
          modulusSize[0] = mLen;
          // The sizes are overwritten with the actual lengths before the copy. The copy assumes
          // the caller's arrays are at least keyLen long, as checked above.
          SBBufferUtils.sbMove(m, 0, modulus[0], 0, mLen);
          int eLen = (e != null ? e.length : 0);
          publicExponentSize[0] = eLen;
          SBBufferUtils.sbMove(e, 0, publicExponent[0], 0, eLen);
          int dLen = (d != null ? d.length : 0);
          privateExponentSize[0] = dLen;
          SBBufferUtils.sbMove(d, 0, privateExponent[0], 0, dLen);
          byte[][] blobHolder = new byte[][] {privateKeyBlob[0]};
          int[] blobSizeHolder = new int[] {privateKeyBlobSize[0]};
          encoded = encodePrivateKey(m, e, d, p, q, dp, dq, u, blobHolder, blobSizeHolder);
          privateKeyBlob[0] = blobHolder[0];
          privateKeyBlobSize[0] = blobSizeHolder[0];
        }
        finally
        {
          // Clears the temporary key material even if copying or encoding throws.
          SBUtils.releaseArrays(new byte[][] {m}, new byte[][] {e}, new byte[][] {d}, new byte[][] {p},
              new byte[][] {q}, new byte[][] {dp}, new byte[][] {dq}, new byte[][] {u});
        }
        result = encoded;
      }
      catch (Exception ex)
      {
        // The exception is rethrown only when the default handler asks for it; otherwise false is
        // returned.
        if (SBBaseClasses.defaultExceptionHandler(ex, ""))
          throw ex;
      }
    }
    else
    {
      // Buffers too small: report the sizes that are needed
      modulusSize[0] = keyLen;
      privateExponentSize[0] = keyLen;
      publicExponentSize[0] = keyLen;
      privateKeyBlobSize[0] = blobLen;
    }
    return result;
  }

  public static final boolean sign(byte[] data, byte[] modulus, byte[] exponent, byte[][] signature, int[] signatureLen, TElRSAAntiTimingParams params)
  {
    boolean result = false;
    byte[] em = null;
    TLInt message = null;
    TLInt rsahash = null;
    TLInt e = null;
    TLInt n = null;
    TLInt kinv = null;
    TLInt k = null;
    TLInt tmp = null;
    int dataLen = (data != null ? data.length : 0);
    int modulusLen = (modulus != null ? modulus.length : 0);
    if (signatureLen[0] >= modulusLen)
    {
      int zeroLen = 0;
      // Counts leading zero bytes of the modulus so that the padded block matches its significant
      // length. The modulus[zeroLen] read comes before the bound check, so an all-zero or empty
      // modulus can index past the end.
      while (((int)((byte)(modulus[zeroLen])) == 0) && zeroLen < modulusLen)
        zeroLen++;
      int Len = modulusLen - zeroLen;
      // PKCS#1 v1.5 needs 11 bytes of overhead: 00 01, at least eight FF bytes and a 00 separator.
      // With a 128-byte modulus, data can be at most 117 bytes.
      if (Len - 11 >= dataLen)
      {
        // PKCS#1 v1.5 block type 1: 00 01 FF..FF 00 || data
        em = SBBufferUtils.newByteArray(Len);
        int offset = Len - dataLen;
        SBBufferUtils.sbMove(data, 0, em, offset, dataLen);
        em[0] = 0;
        em[1] = 1;
        // The padding runs from index 2 up to offset-2. For example, Len 128 and 35 data bytes
        // give offset 93, paddlen 91 and FF bytes at indices 2..91.
        int paddlen = offset - 2;
        if (paddlen >= 2)
        {
          int k0 = 1;
          do
          {
            k0++;
            em[k0] = (byte)(0xFF);
          } while (!(paddlen <= k0));
        }
        em[offset - 1] = 0;
        {
          TLInt[] __tempInt0 = new TLInt[] {null};
          SBMath.lCreate(__tempInt0);
          message = __tempInt0[0];
        }
        {
          TLInt[] __tempInt1 = new TLInt[] {null};
          SBMath.lCreate(__tempInt1);
          rsahash = __tempInt1[0];
        }
        {
          TLInt[] __tempInt2 = new TLInt[] {null};
          SBMath.lCreate(__tempInt2);
          e = __tempInt2[0];
        }
        {
          TLInt[] __tempInt3 = new TLInt[] {null};
          SBMath.lCreate(__tempInt3);
          n = __tempInt3[0];
        }
        {
          TLInt[] __tempInt4 = new TLInt[] {null};
          SBMath.lCreate(__tempInt4);
          kinv = __tempInt4[0];
        }
        {
          TLInt[] __tempInt5 = new TLInt[] {null};
          SBMath.lCreate(__tempInt5);
          k = __tempInt5[0];
        }
        {
          TLInt[] __tempInt6 = new TLInt[] {null};
          SBMath.lCreate(__tempInt6);
          tmp = __tempInt6[0];
        }
        try
        {
          {
            TLInt[] __tempInt7 = new TLInt[] {message};
            SBMath.pointerToLInt(__tempInt7, em, (em != null ? em.length : 0));
            message = __tempInt7[0];
          }
          {
            TLInt[] __tempInt8 = new TLInt[] {e};
            SBMath.pointerToLInt(__tempInt8, exponent, (exponent != null ? exponent.length : 0));
            e = __tempInt8[0];
          }
          {
            TLInt[] __tempInt9 = new TLInt[] {n};
            SBMath.pointerToLInt(__tempInt9, modulus, (modulus != null ? modulus.length : 0));
            n = __tempInt9[0];
          }
          // Blind the message with k before exponentiation and unblind the result with kinv
          if (params != null)
            params.getNextBlindingPair(k, kinv);
          {
            TLInt[] __tempInt10 = new TLInt[] {tmp};
            SBMath.lMult(message, k, __tempInt10);
            tmp = __tempInt10[0];
          }
          {
            TLInt[] __tempInt11 = new TLInt[] {message};
            SBMath.lModEx(tmp, n, __tempInt11);
            message = __tempInt11[0];
          }
          {
            TLInt[] __tempInt12 = new TLInt[] {rsahash};
            TSBMathProgressFunc progress = new TSBMathProgressFunc();
            TSBMathProgressFunc progress2 = progress;
            // The modular power runs on the blinded message, so the exponentiation never works
            // directly on the padded block.
            SBMath.lmModPower(message, e, n, __tempInt12, progress2, null, false);
            rsahash = __tempInt12[0];
          }
          {
            TLInt[] __tempInt13 = new TLInt[] {tmp};
            // Multiplying by kinv and reducing mod n removes the blinding factor applied before
            // exponentiation.
            SBMath.lMult(rsahash, kinv, __tempInt13);
            tmp = __tempInt13[0];
          }
          {
            TLInt[] __tempInt14 = new TLInt[] {rsahash};
            SBMath.lModEx(tmp, n, __tempInt14);
            rsahash = __tempInt14[0];
          }
          {
            byte[][] __tempBytes0 = new byte[][] {signature[0]};
            int[] __tempInt15 = new int[] {signatureLen[0]};
            // The result is written at the natural length of rsahash, and signatureLen is set to
            // the number of bytes produced.
            SBMath.lIntToPointer(rsahash, __tempBytes0, __tempInt15);
            signature[0] = __tempBytes0[0];
            signatureLen[0] = __tempInt15[0];
          }
        }
        finally
        {
          {
            TLInt[] __tempInt22 = new TLInt[] {message};
            SBMath.lDestroy(__tempInt22);
            message = __tempInt22[0];
          }
          {
            TLInt[] __tempInt21 = new TLInt[] {rsahash};
            SBMath.lDestroy(__tempInt21);
            rsahash = __tempInt21[0];
          }
          {
            TLInt[] __tempInt20 = new TLInt[] {e};
            SBMath.lDestroy(__tempInt20);
            e = __tempInt20[0];
          }
          {
            TLInt[] __tempInt19 = new TLInt[] {n};
            SBMath.lDestroy(__tempInt19);
            n = __tempInt19[0];
          }
          {
            TLInt[] __tempInt18 = new TLInt[] {kinv};
            SBMath.lDestroy(__tempInt18);
            kinv = __tempInt18[0];
          }
          {
            TLInt[] __tempInt17 = new TLInt[] {k};
            SBMath.lDestroy(__tempInt17);
            k = __tempInt17[0];
          }
          {
            TLInt[] __tempInt16 = new TLInt[] {tmp};
            SBMath.lDestroy(__tempInt16);
            tmp = __tempInt16[0];
          }
        }
        result = true;
      }
      else
        signatureLen[0] = 0;
    }
    else
      signatureLen[0] = modulusLen;
    return result;
  }

  public static final boolean encrypt(byte[] data, byte[] modulus, byte[] exponent, byte[][] output, int[] outputLen)
  {
    boolean result = false;
    int modulusLen = (modulus != null ? modulus.length : 0);
    int start = 0;
    // Skips leading zero bytes of the modulus so that the padding size follows the significant
    // length.
    while (modulusLen > 0 && (int)((byte)(modulus[start])) == 0)
    {
      modulusLen--;
      start++;
    }
    int dataLen = (data != null ? data.length : 0);
    // Type 2 padding needs 11 bytes of overhead, so data longer than modulusLen-11 gives outputLen
    // 0 and false.
    if (dataLen > modulusLen - 11)
      outputLen[0] = 0;
    else
    {
      // Compares against the full modulus length, including leading zeros, and reports that length
      // when the output buffer is too small.
      if ((modulus != null ? modulus.length : 0) > outputLen[0])
        outputLen[0] = (modulus != null ? modulus.length : 0);
      else
      {
        // PKCS#1 v1.5 block type 2: 00 02 <non-zero random bytes> 00 || data
        dataLen = (data != null ? data.length : 0);
        byte[] em = SBBufferUtils.newByteArray(modulusLen);
        em[0] = 0;
        em[1] = 2;
        int paddlen = (em != null ? em.length : 0) - dataLen - 2;
        if (paddlen >= 2)
        {
          int k0 = 1;
          do
          {
            k0++;
            {
              // sbRndGenerate(255)+1 gives values 1..255, so padding bytes are never zero and the
              // 00 separator stays unambiguous.
              em[k0] = (byte)((SBRandom.sbRndGenerate(255) + 1) & ((byte)(0xFF)));
            }
          } while (!(paddlen <= k0));
        }
        // The zero separator sits just before the data, and the data fills the tail of the block.
        em[(em != null ? em.length : 0) - dataLen - 1] = 0;
        SBBufferUtils.sbMove(data, 0, em, (em != null ? em.length : 0) - dataLen, dataLen);
        TLInt plain = null;
        TLInt d = null;
        TLInt n = null;
        TLInt encr = null;
        {
          TLInt[] __tempInt23 = new TLInt[] {null};
          SBMath.lCreate(__tempInt23);
          plain = __tempInt23[0];
        }
        {
          TLInt[] __tempInt25 = new TLInt[] {null};
          SBMath.lCreate(__tempInt25);
          d = __tempInt25[0];
        }
        {
          TLInt[] __tempInt26 = new TLInt[] {null};
          SBMath.lCreate(__tempInt26);
          n = __tempInt26[0];
        }
        {
          TLInt[] __tempInt24 = new TLInt[] {null};
          SBMath.lCreate(__tempInt24);
          encr = __tempInt24[0];
        }
        {
          TLInt[] __tempInt27 = new TLInt[] {plain};
          SBMath.pointerToLInt(__tempInt27, em, (em != null ? em.length : 0));
          plain = __tempInt27[0];
        }
        {
          TLInt[] __tempInt28 = new TLInt[] {d};
          SBMath.pointerToLInt(__tempInt28, exponent, (exponent != null ? exponent.length : 0));
          d = __tempInt28[0];
        }
        {
          TLInt[] __tempInt29 = new TLInt[] {n};
          SBMath.pointerToLInt(__tempInt29, modulus, (modulus != null ? modulus.length : 0));
          n = __tempInt29[0];
        }
        {
          TLInt[] __tempInt30 = new TLInt[] {encr};
          TSBMathProgressFunc progress = new TSBMathProgressFunc();
          TSBMathProgressFunc progress2 = progress;
          SBMath.lmModPower(plain, d, n, __tempInt30, progress2, null, false);
          encr = __tempInt30[0];
        }
        {
          byte[][] __tempBytes1 = new byte[][] {output[0]};
          int[] __tempInt31 = new int[] {outputLen[0]};
          // The truncating conversion writes the ciphertext into the caller's buffer.
          SBMath.lIntToPointerTrunc(encr, __tempBytes1, __tempInt31);
          output[0] = __tempBytes1[0];
          outputLen[0] = __tempInt31[0];
        }
        {
          // The big integers are released without try/finally, so an exception during the power
          // operation skips this cleanup.
          TLInt[] __tempInt35 = new TLInt[] {plain};
          SBMath.lDestroy(__tempInt35);
          plain = __tempInt35[0];
        }
        {
          TLInt[] __tempInt33 = new TLInt[] {d};
          SBMath.lDestroy(__tempInt33);
          d = __tempInt33[0];
        }
        {
          TLInt[] __tempInt32 = new TLInt[] {n};
          SBMath.lDestroy(__tempInt32);
          n = __tempInt32[0];
        }
        {
          TLInt[] __tempInt34 = new TLInt[] {encr};
          SBMath.lDestroy(__tempInt34);
          encr = __tempInt34[0];
        }
        result = true;
      }
    }
    return result;
  }

  public static final boolean encrypt(byte[] data, byte[][] output, int[] outputLen, TLInt modulus, TLInt exponent)
  {
    // lLength counts 32-bit limbs, so shifting left by 2 gives a byte capacity that can exceed the
    // exact modulus byte length.
    int len = SBMath.lLength(modulus) << 2;
    boolean result = false;
    if (outputLen[0] >= len)
    {
      // Byte length of the modulus, with the bit count taken as unsigned
      len = (int)(((SBMath.lBitCount(modulus) & 0xFFFFFFFFL) - 1L >>> 3) + 1L);
      // Reaching this return leaves outputLen unchanged.
      if ((data != null ? data.length : 0) > len - 11)
        return result;
      byte[] b = SBBufferUtils.newByteArray(len);
      b[0] = 0;
      b[1] = 2;
      int j = (data != null ? data.length : 0);
      // num2 is the index of the last padding byte. The loop fills indices 2..num2, leaving num2+1
      // for the zero separator.
      int num2 = (b != null ? b.length : 0) - j - 2;
      if (num2 >= 2)
      {
        int paddlen = 1;
        do
        {
          paddlen++;
          // Padding bytes must be non-zero
          do
          {
            // The value is redrawn until it is non-zero, because a zero padding byte would be read
            // as the separator.
            int k = SBRandom.sbRndGenerate(256) & ((int)(0xFF));
            b[paddlen] = (byte)(k & ((int)(0xFF)));
          } while ((b[paddlen] & ((byte)(0xFF))) == ((byte)(0)));
        } while (!(num2 <= paddlen));
      }
      b[(b != null ? b.length : 0) - (data != null ? data.length : 0) - 1] = 0;
      SBBufferUtils.sbMove(data, 0, b, (b != null ? b.length : 0) - (data != null ? data.length : 0), (data != null ? data.length : 0));
      TLInt msg = null;
      TLInt dec = null;
      {
        TLInt[] __tempInt36 = new TLInt[] {null};
        SBMath.lCreate(__tempInt36);
        msg = __tempInt36[0];
      }
      {
        TLInt[] __tempInt37 = new TLInt[] {null};
        SBMath.lCreate(__tempInt37);
        dec = __tempInt37[0];
      }
      {
        TLInt[] __tempInt38 = new TLInt[] {msg};
        SBMath.pointerToLInt(__tempInt38, b, (b != null ? b.length : 0));
        msg = __tempInt38[0];
      }
      {
        TLInt[] __tempInt39 = new TLInt[] {dec};
        TSBMathProgressFunc progress = new TSBMathProgressFunc();
        TSBMathProgressFunc progress2 = progress;
        SBMath.lmModPower(msg, exponent, modulus, __tempInt39, progress2, null, false);
        dec = __tempInt39[0];
      }
      {
        TLInt[] __tempInt40 = new TLInt[] {msg};
        SBMath.lDestroy(__tempInt40);
        msg = __tempInt40[0];
      }
      // Checks the limb-based size of the result against the buffer again; if it does not fit,
      // false is returned and outputLen is unchanged.
      if ((SBMath.lLength(dec) << 2) <= outputLen[0])
      {
        {
          byte[][] __tempBytes2 = new byte[][] {output[0]};
          int[] __tempInt41 = new int[] {outputLen[0]};
          SBMath.lIntToPointer(dec, __tempBytes2, __tempInt41);
          output[0] = __tempBytes2[0];
          outputLen[0] = __tempInt41[0];
        }
        result = true;
      }
      {
        TLInt[] __tempInt42 = new TLInt[] {dec};
        SBMath.lDestroy(__tempInt42);
        dec = __tempInt42[0];
      }
    }
    else
      outputLen[0] = len;
    return result;
  }

}
