package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBEncoding
{
 public static final short SB_BASE32_ERROR_BASE = 288;
 public static final short SB_BASE32_INVALID_DATA_SIZE = 289;
 public static final short SB_BASE32_INVALID_DATA = 290;
 public static final byte BASE64_DECODE_OK = 0;
 public static final byte BASE64_DECODE_INVALID_CHARACTER = 1;
 public static final byte BASE64_DECODE_WRONG_DATA_SIZE = 2;
 public static final byte BASE64_DECODE_NOT_ENOUGH_SPACE = 3;
 public static final short SB_BASE36_ERROR_BASE = 800;
 public static final short SB_BASE36_INVALID_DATA = 801;
 public static final byte base64PadByte = 61;
 public static byte[] Base64Symbols = new byte[64];
 public static byte[] Base64Values = new byte[256];
 public static byte[] Base32Symbols = new byte[32];
 public static byte[] Base32Values = new byte[256];
 public static byte[] Base32ExtSymbols = new byte[32];
 public static byte[] Base32ExtValues = new byte[256];
 static byte[] urlHexCharsHigh = new byte[16];
 public static String Base36Symbols = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
 static String hexLowerAlphabet = "0123456789abcdef";
 static String hexUpperAlphabet = "0123456789ABCDEF";

 static
 {
  system.fpc_tcon_byte_array_from_string("\u4142\u4344\u4546\u4748\u494a\u4b4c\u4d4e\u4f50\u5152\u5354\u5556\u5758\u595a\u6162\u6364\u6566\u6768\u696a\u6b6c\u6d6e\u6f70\u7172\u7374\u7576\u7778\u797a\u3031\u3233\u3435\u3637\u3839\u2b2f", Base64Symbols, 0, 64);
  system.fpc_tcon_byte_array_from_string("\ufeff\uffff\uffff\uffff\uffff\ufeff\ufffe\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uff3e\uffff\uff3f\u3435\u3637\u3839\u3a3b\u3c3d\uffff\ufffd\uffff\uff00\u0102\u0304\u0506\u0708\u090a\u0b0c\u0d0e\u0f10\u1112\u1314\u1516\u1718\u19ff\uffff\uffff\uff1a\u1b1c\u1d1e\u1f20\u2122\u2324\u2526\u2728\u292a\u2b2c\u2d2e\u2f30\u3132\u33ff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff", Base64Values, 0, 256);
  system.fpc_tcon_byte_array_from_string("\u4142\u4344\u4546\u4748\u494a\u4b4c\u4d4e\u4f50\u5152\u5354\u5556\u5758\u595a\u3233\u3435\u3637", Base32Symbols, 0, 32);
  system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u1a1b\u1c1d\u1e1f\uffff\uffff\uffff\uffff\uff00\u0102\u0304\u0506\u0708\u090a\u0b0c\u0d0e\u0f10\u1112\u1314\u1516\u1718\u19ff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff", Base32Values, 0, 256);
  system.fpc_tcon_byte_array_from_string("\u3031\u3233\u3435\u3637\u3839\u4142\u4344\u4546\u4748\u494a\u4b4c\u4d4e\u4f50\u5152\u5354\u5556", Base32ExtSymbols, 0, 32);
  system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0001\u0203\u0405\u0607\u0809\uffff\uffff\uffff\uff0a\u0b0c\u0d0e\u0f10\u1112\u1314\u1516\u1718\u191a\u1b1c\u1d1e\u1fff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff", Base32ExtValues, 0, 256);
  system.fpc_tcon_byte_array_from_string("\u3031\u3233\u3435\u3637\u3839\u4142\u4344\u4546", urlHexCharsHigh, 0, 16);
 }

 public static final int b32EstimateEncodedSize(TSBBase32Context aContext, int aDecodedSize)
 {
  return ((aDecodedSize + 4) / 5) << 3;
 }

 public static final void b32InitializeEncoding(TSBBase32Context aContext, boolean aUseExtAlphabet)
 {
  aContext.TailSize = 0;
  aContext.Tail = (byte[]) system.fpc_setlength_dynarr_generic(aContext.Tail, new byte[5], false, true);
  aContext.Tail = SBBufferUtils.newByteArray(5);
  aContext.UseExtAlphabet = aUseExtAlphabet;
 }

 static final void b32EncodeBlock(byte[] aInBuf, int aInOfs, byte[] aOutBuf, int aOutOfs, boolean aUseExtAlphabet)
 {
  byte[] aCharSet = new byte[0];
  if (!aUseExtAlphabet)
  {
   aCharSet = (byte[]) system.fpc_setlength_dynarr_generic(aCharSet, new byte[32], false, true);
   SBBufferUtils.sbMove(Base32Symbols, 0, aCharSet, 0, 32);
  }
  else 
  {
   aCharSet = (byte[]) system.fpc_setlength_dynarr_generic(aCharSet, new byte[32], false, true);
   SBBufferUtils.sbMove(Base32ExtSymbols, 0, aCharSet, 0, 32);
  }
  aOutBuf[aOutOfs + 0] = aCharSet[(aInBuf[aInOfs] & 0xff) >>> 3];
  aOutBuf[aOutOfs + 1] = aCharSet[((((short) ((short) (aInBuf[aInOfs] & 0xff) & 7) << 2) | ((aInBuf[aInOfs + 1] & 0xff) >>> 6)) & 0xffff)];
  aOutBuf[aOutOfs + 2] = aCharSet[(short) ((((short) ((short) (aInBuf[aInOfs + 1] & 0xff) & 62) >>> 1) & 0xffff))];
  aOutBuf[aOutOfs + 3] = aCharSet[(((((short) ((short) (aInBuf[aInOfs + 1] & 0xff) & 1) << 4) | ((aInBuf[aInOfs + 2] & 0xff) >>> 4)) & 0xffff) & 0xff)];
  aOutBuf[aOutOfs + 4] = aCharSet[(((((short) ((short) (aInBuf[aInOfs + 2] & 0xff) & 15) << 1) | ((aInBuf[aInOfs + 3] & 0xff) >>> 7)) & 0xffff) & 0xff)];
  aOutBuf[aOutOfs + 5] = aCharSet[(short) ((((short) ((short) (aInBuf[aInOfs + 3] & 0xff) & 124) >>> 2) & 0xffff))];
  aOutBuf[aOutOfs + 6] = aCharSet[(((((short) ((short) (aInBuf[aInOfs + 3] & 0xff) & 3) << 3) | ((aInBuf[aInOfs + 4] & 0xff) >>> 5)) & 0xffff) & 0xff)];
  aOutBuf[aOutOfs + 7] = aCharSet[(((short) ((short) (aInBuf[aInOfs + 4] & 0xff) & 31) & 0xffff))];
 }

 public static final boolean b32Encode(TSBBase32Context aContext, byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  int tmpLength = 0;
  Result = (aInSize >= 0);
  if (aInSize <= 0)
  {
   return Result;
  }
  if ((aContext.TailSize + aInSize) >= 5)
  {
   tmpLength = ((aContext.TailSize + aInSize) / 5) << 3;
   Result = (aMaxOutSize[0] >= tmpLength);
   if (Result)
   {
    aMaxOutSize[0] = 0;
    if (aContext.TailSize > 0)
    {
     tmpLength = 5 - aContext.TailSize;
     SBBufferUtils.sbMove(aInBuf, aInOfs, aContext.Tail, aContext.TailSize, tmpLength);
     aInOfs += tmpLength;
     aInSize -= tmpLength;
     b32EncodeBlock(aContext.Tail, 0, aOutBuf[0], aOutOfs, aContext.UseExtAlphabet);
     aOutOfs += 8;
     aMaxOutSize[0] += 8;
     aContext.Tail = SBBufferUtils.newByteArray(5);
     aContext.TailSize = 0;
    }
    for (;aInSize >= 5;)
    {
     b32EncodeBlock(aInBuf, aInOfs, aOutBuf[0], aOutOfs, aContext.UseExtAlphabet);
     aInOfs += 5;
     aInSize -= 5;
     aOutOfs += 8;
     aMaxOutSize[0] += 8;
    }
    if (aInSize > 0)
    {
     SBBufferUtils.sbMove(aInBuf, aInOfs, aContext.Tail, 0, aInSize);
     aContext.TailSize = aInSize;
    }
   }
   else 
   {
    aMaxOutSize[0] = tmpLength;
   }
  }
  else 
  {
   aMaxOutSize[0] = 0;
   SBBufferUtils.sbMove(aInBuf, aInOfs, aContext.Tail, aContext.TailSize, aInSize);
   aContext.TailSize += aInSize;
  }
  return Result;
 }

 public static final boolean b32FinalizeEncoding(TSBBase32Context aContext, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  if (aContext.TailSize == 0)
  {
   aMaxOutSize[0] = 0;
   Result = true;
   return Result;
  }
  if (aMaxOutSize[0] < 8)
  {
   Result = false;
  }
  else 
  {
   Result = true;
  }
  aMaxOutSize[0] = 8;
  if (Result)
  {
   b32EncodeBlock(aContext.Tail, 0, aOutBuf[0], aOutOfs, aContext.UseExtAlphabet);
   aOutBuf[0][aOutOfs + 7] = 61;
   if (aContext.TailSize < 4)
   {
    aOutBuf[0][aOutOfs + 6] = 61;
    aOutBuf[0][aOutOfs + 5] = 61;
   }
   if (aContext.TailSize < 3)
   {
    aOutBuf[0][aOutOfs + 4] = 61;
   }
   if (aContext.TailSize < 2)
   {
    aOutBuf[0][aOutOfs + 3] = 61;
    aOutBuf[0][aOutOfs + 2] = 61;
   }
  }
  return Result;
 }

 public static final boolean base32Encode(byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aOutSize, boolean aUseExtAlphabet)
 {
  boolean Result = false;
  TSBBase32Context Context = new TSBBase32Context();
  b32InitializeEncoding(Context, aUseExtAlphabet);
  int i = b32EstimateEncodedSize(Context, aInSize);
  Result = aOutSize[0] >= i;
  aOutSize[0] = i;
  if (Result)
  {
   byte[][] tmpArray2 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray2, 0);
   tmpArray2[0] = aOutBuf[0];
   int[] tmpArray3 = new int[]{i};
   Result = b32Encode(Context, aInBuf, aInOfs, aInSize, tmpArray2, aOutOfs, tmpArray3);
   aOutBuf[0] = tmpArray2[0];
   i = tmpArray3[0];
   if (Result)
   {
    int[] tmpArray4 = new int[]{aOutSize[0] - i};
    byte[][] tmpArray5 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpArray5, 0);
    tmpArray5[0] = aOutBuf[0];
    Result = b32FinalizeEncoding(Context, tmpArray5, aOutOfs + i, tmpArray4);
    aOutBuf[0] = tmpArray5[0];
    i = tmpArray4[0];
   }
  }
  return Result;
 }

 public static final byte[] base32EncodeBuffer(byte[] aInBuf, boolean aUseExtAlphabet)
 {
  byte[] Result = new byte[0];
  TSBBase32Context Context = new TSBBase32Context();
  byte[] tmpBuf = new byte[0];
  int tmpLength = 0;
  int i = 0;
  if (((aInBuf != null) ? aInBuf.length : 0) == 0)
  {
   return Result;
  }
  b32InitializeEncoding(Context, aUseExtAlphabet);
  tmpLength = b32EstimateEncodedSize(Context, (aInBuf != null) ? aInBuf.length : 0);
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpLength], false, true);
  i = (aInBuf != null) ? aInBuf.length : 0;
  byte[][] tmpArray6 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray6, 0);
  tmpArray6[0] = tmpBuf;
  int[] tmpArray7 = new int[]{tmpLength};
  boolean tmpSuccess = b32Encode(Context, aInBuf, 0, i, tmpArray6, 0, tmpArray7);
  tmpBuf = tmpArray6[0];
  i = tmpArray7[0];
  if (tmpSuccess)
  {
   int[] tmpArray8 = new int[]{((tmpBuf != null) ? tmpBuf.length : 0) - i};
   byte[][] tmpArray9 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray9, 0);
   tmpArray9[0] = tmpBuf;
   tmpSuccess = b32FinalizeEncoding(Context, tmpArray9, i, tmpArray8);
   tmpBuf = tmpArray9[0];
   i = tmpArray8[0];
  }
  if (tmpSuccess)
  {
   Result = tmpBuf;
  }
  else 
  {
   Result = new byte[0];
  }
  return Result;
 }

 public static final String base32EncodeString(String aInStr, boolean aUseExtAlphabet)
 {
  String Result = "";
  if (((aInStr != null) ? aInStr.length() : 0) == 0)
  {
   return Result;
  }
  Result = SBUtils.stringOfBytes(base32EncodeBuffer(SBUtils.bytesOfString(aInStr), aUseExtAlphabet));
  return Result;
 }

 public static final int b32EstimateDecodedSize(TSBBase32Context aContext, int aEncodedSize)
 {
  int Result = 0;
  if ((aEncodedSize % 8) != 0)
  {
   Result = -1;
   return Result;
  }
  Result = (aEncodedSize >>> 3) * 5;
  return Result;
 }

 static final int b32DecodeBlock(byte[] aInBuf, int aInOfs, byte[] aOutBuf, int aOutOfs, boolean aUseExtAlphabet)
 {
  int Result = 0;
  byte[] Values = new byte[0];
  int ValByte0 = 0;
  int ValByte1 = 0;
  int ValByte2 = 0;
  int ValByte3 = 0;
  int ValByte4 = 0;
  int ValByte5 = 0;
  int ValByte6 = 0;
  int ValByte7 = 0;
  if (aUseExtAlphabet)
  {
   Values = (byte[]) system.fpc_setlength_dynarr_generic(Values, new byte[256], false, true);
   SBBufferUtils.sbMove(SBEncoding.Base32ExtValues, 0, Values, 0, 256);
  }
  else 
  {
   Values = (byte[]) system.fpc_setlength_dynarr_generic(Values, new byte[256], false, true);
   SBBufferUtils.sbMove(SBEncoding.Base32Values, 0, Values, 0, 256);
  }
  ValByte0 = Values[(aInBuf[aInOfs + 0] & 0xff)] & 0xff;
  ValByte1 = Values[(aInBuf[aInOfs + 1] & 0xff)] & 0xff;
  if ((ValByte0 == 255) || (ValByte1 == 255))
  {
   return Result;
  }
  aOutBuf[aOutOfs + 0] = (byte) ((((ValByte0 << 3) | (ValByte1 >>> 2)) & 0xff) & 0xff);
  if ((aInBuf[aInOfs + 2] & 0xff) != 61)
  {
   ValByte2 = Values[(aInBuf[aInOfs + 2] & 0xff)] & 0xff;
   ValByte3 = Values[(aInBuf[aInOfs + 3] & 0xff)] & 0xff;
   if ((ValByte2 == 255) || (ValByte3 == 255))
   {
    return Result;
   }
   aOutBuf[aOutOfs + 1] = (byte) ((((ValByte2 << 1) | (ValByte1 << 6) | (ValByte3 >>> 4)) & 0xff) & 0xff);
   if ((aInBuf[aInOfs + 4] & 0xff) == 61)
   {
    Result = 2;
    return Result;
   }
  }
  else 
  {
   Result = 1;
   return Result;
  }
  ValByte4 = Values[(aInBuf[aInOfs + 4] & 0xff)] & 0xff;
  if (ValByte4 == 255)
  {
   return Result;
  }
  aOutBuf[aOutOfs + 2] = (byte) (((((ValByte3 << 4) | (ValByte4 >>> 1)) & 0xff) & 0xff) & 0xff);
  if ((aInBuf[aInOfs + 5] & 0xff) != 61)
  {
   ValByte5 = Values[(aInBuf[aInOfs + 5] & 0xff)] & 0xff;
   ValByte6 = Values[(aInBuf[aInOfs + 6] & 0xff)] & 0xff;
   if ((ValByte5 == 255) || (ValByte6 == 255))
   {
    return Result;
   }
   aOutBuf[aOutOfs + 3] = (byte) (((((ValByte4 << 7) | (ValByte5 << 2) | (ValByte6 >>> 3)) & 0xff) & 0xff) & 0xff);
   if ((aInBuf[aInOfs + 7] & 0xff) == 61)
   {
    Result = 4;
    return Result;
   }
  }
  else 
  {
   Result = 3;
   return Result;
  }
  ValByte7 = Values[(aInBuf[aInOfs + 7] & 0xff)] & 0xff;
  if (ValByte7 == 255)
  {
   return Result;
  }
  aOutBuf[aOutOfs + 4] = (byte) (((((ValByte6 << 5) | ValByte7) & 0xff) & 0xff) & 0xff);
  Result = 5;
  return Result;
 }

 public static final void b32InitializeDecoding(TSBBase32Context aContext, boolean aUseExtAlphabet)
 {
  aContext.TailSize = 0;
  aContext.Tail = SBBufferUtils.newByteArray(8);
  aContext.UseExtAlphabet = aUseExtAlphabet;
 }

 public static final boolean b32Decode(TSBBase32Context aContext, byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  Result = true;
  if (aInSize > 0)
  {
   if ((aContext.TailSize + aInSize) >= 8)
   {
    int tmpLength = (((aContext.TailSize + aInSize) >>> 3) * 5);
    Result = aMaxOutSize[0] >= tmpLength;
    if (Result)
    {
     aMaxOutSize[0] = 0;
     if (aContext.TailSize > 0)
     {
      int tmpLimit = 8 - aContext.TailSize;
      SBBufferUtils.sbMove(aInBuf, aInOfs, aContext.Tail, aContext.TailSize, tmpLimit);
      aInOfs += tmpLimit;
      aInSize -= tmpLimit;
      int tmpSize = b32DecodeBlock(aContext.Tail, 0, aOutBuf[0], aOutOfs, aContext.UseExtAlphabet);
      if (tmpSize == 0)
      {
       aMaxOutSize[0] = -1;
       Result = false;
       return Result;
      }
      aOutOfs += tmpSize;
      aMaxOutSize[0] += tmpSize;
      aContext.Tail = SBBufferUtils.newByteArray(8);
      aContext.TailSize = 0;
      if (tmpSize < 5)
      {
       return Result;
      }
     }
     for (;aInSize >= 8;)
     {
      int tmpSize = b32DecodeBlock(aInBuf, aInOfs, aOutBuf[0], aOutOfs, aContext.UseExtAlphabet);
      if (tmpSize != 0)
      {
       aInOfs += 8;
       aInSize -= 8;
       aOutOfs += tmpSize;
       aMaxOutSize[0] += tmpSize;
      }
      else 
      {
       aMaxOutSize[0] = -1;
       Result = false;
       return Result;
      }
      if (tmpSize < 5)
      {
       return Result;
      }
     }
     if (aInSize > 0)
     {
      SBBufferUtils.sbMove(aInBuf, aInOfs, aContext.Tail, 0, aInSize);
      aContext.TailSize = aInSize;
     }
    }
    else 
    {
     aMaxOutSize[0] = tmpLength;
    }
   }
   else 
   {
    // less than a full block: the data only goes to the tail
    aMaxOutSize[0] = 0;
    SBBufferUtils.sbMove(aInBuf, aInOfs, aContext.Tail, aContext.TailSize, aInSize);
    aContext.TailSize += aInSize;
    Result = true;
   }
  }
  else 
  {
   Result = aInSize == 0;
   aMaxOutSize[0] = 0;
  }
  return Result;
 }

 public static final boolean b32FinalizeDecoding(TSBBase32Context aContext)
 {
  boolean Result = false;
  Result = aContext.TailSize == 0;
  return Result;
 }

 public static final boolean base32Decode(byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aOutSize, boolean aUseExtAlphabet)
 {
  boolean Result = false;
  TSBBase32Context Context = new TSBBase32Context();
  b32InitializeDecoding(Context, aUseExtAlphabet);
  int i = b32EstimateDecodedSize(Context, aInSize);
  Result = aOutSize[0] >= i;
  aOutSize[0] = i;
  if (Result)
  {
   byte[][] tmpArray10 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray10, 0);
   tmpArray10[0] = aOutBuf[0];
   int[] tmpArray11 = new int[]{aOutSize[0]};
   Result = b32Decode(Context, aInBuf, aInOfs, aInSize, tmpArray10, aOutOfs, tmpArray11);
   aOutBuf[0] = tmpArray10[0];
   aOutSize[0] = tmpArray11[0];
   if (Result)
   {
    Result = b32FinalizeDecoding(Context);
   }
  }
  return Result;
 }

 public static final byte[] base32DecodeBuffer(byte[] aInBuf, boolean aUseExtAlphabet)
 {
  byte[] Result = new byte[0];
  TSBBase32Context Context = new TSBBase32Context();
  byte[] tmpBuf = new byte[0];
  int tmpLength = 0;
  int i = 0;
  if (((aInBuf != null) ? aInBuf.length : 0) == 0)
  {
   return Result;
  }
  b32InitializeDecoding(Context, aUseExtAlphabet);
  tmpLength = b32EstimateDecodedSize(Context, (aInBuf != null) ? aInBuf.length : 0);
  if (tmpLength < 0)
  {
   throw new EElBase32Error(289, "Input data size must be multiple of 8");
  }
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpLength], false, true);
  i = (aInBuf != null) ? aInBuf.length : 0;
  byte[][] tmpArray12 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray12, 0);
  tmpArray12[0] = tmpBuf;
  int[] tmpArray13 = new int[]{tmpLength};
  boolean tmpSuccess = b32Decode(Context, aInBuf, 0, i, tmpArray12, 0, tmpArray13);
  tmpBuf = tmpArray12[0];
  i = tmpArray13[0];
  if (tmpSuccess)
  {
   tmpSuccess = b32FinalizeDecoding(Context);
  }
  if (tmpSuccess)
  {
   if (((tmpBuf != null) ? tmpBuf.length : 0) > i)
   {
    Result = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[i], false, true);
   }
   else 
   {
    Result = tmpBuf;
   }
  }
  else 
  {
   Result = new byte[0];
   if (i < 0)
   {
    throw new EElBase32Error(290, "Input buffer contains invalid data that is not base32 encoded");
   }
  }
  return Result;
 }

 public static final String base32DecodeString(String aInStr, boolean aUseExtAlphabet)
 {
  String Result = "";
  if (((aInStr != null) ? aInStr.length() : 0) == 0)
  {
   return Result;
  }
  Result = SBUtils.stringOfBytes(base32DecodeBuffer(SBUtils.bytesOfString(aInStr), aUseExtAlphabet));
  return Result;
 }

 public static final byte[] base32Extract(byte[] aBuffer, int aOffset, int aCount, boolean aUseExtAlphabet)
 {
  byte[] Result = new byte[0];
  int paddingPos = 0;
  int endOfs = 0;
  byte[] Values = new byte[0];
  int extractSize = 0;
  int lastValidOffset = 0;
  paddingPos = (aBuffer != null) ? aBuffer.length : 0;
  if (paddingPos == 0)
  {
   return Result;
  }
  if (paddingPos <= aOffset)
  {
   return Result;
  }
  if (aCount != 0)
  {
   endOfs = (int) SBUtils.min((long) paddingPos, (long) (aCount + aOffset));
  }
  else 
  {
   endOfs = paddingPos;
  }
  try
  {
   if (aUseExtAlphabet)
   {
    Values = (byte[]) system.fpc_setlength_dynarr_generic(Values, new byte[256], false, true);
    SBBufferUtils.sbMove(SBEncoding.Base32ExtValues, 0, Values, 0, 256);
   }
   else 
   {
    Values = (byte[]) system.fpc_setlength_dynarr_generic(Values, new byte[256], false, true);
    SBBufferUtils.sbMove(SBEncoding.Base32Values, 0, Values, 0, 256);
   }
   // count the leading characters that are base32 symbols or padding
   --endOfs;
   lastValidOffset = 0;
   if (endOfs >= aOffset)
   {
    int pos = aOffset - 1;
    do
    {
     ++pos;
     int c = aBuffer[pos] & 0xff;
     if (c != 61)
     {
      if ((Values[c] & 0xff) == 255)
      {
       break;
      }
     }
     ++lastValidOffset;
    }
    while (endOfs > pos);
   }
   // only whole groups of 8 characters are extracted
   extractSize = lastValidOffset & ~7;
   Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[extractSize], false, true);
   if (extractSize > 0)
   {
    SBBufferUtils.sbMove(aBuffer, aOffset, Result, 0, extractSize);
   }
  }
  finally
  {
   byte[][] tmpArray15 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray15, 0);
   tmpArray15[0] = Values;
   SBUtils.releaseArray(tmpArray15);
   Values = tmpArray15[0];
  }
  return Result;
 }

 public static final String base32Extract(String aInStr, int aOffset, int aCount, boolean aUseExtAlphabet)
 {
  String Result = "";
  Result = SBUtils.stringOfBytes(base32Extract(SBUtils.bytesOfString(aInStr), aOffset - 1, aCount, aUseExtAlphabet));
  return Result;
 }

 public static final int b64EstimateEncodedSize(TSBBase64Context aContext, int aDecodedSize)
 {
  int Result = 0;
  TSBBase64Context tmpContext = new TSBBase64Context();
  aContext.fpcDeepCopy(tmpContext);
  Result = ((aDecodedSize + 2) / 3) << 2;
  if ((tmpContext.EOLSize > 0) && (tmpContext.LineSize > 0))
  {
   int tmpArray16 = tmpContext.LineSize;
   Result += ((Result + tmpArray16 - 1) / tmpArray16) * tmpContext.EOLSize;
   if (!tmpContext.TrailingEol)
   {
    Result -= tmpContext.EOLSize;
   }
  }
  return Result;
 }

 public static final boolean b64InitializeDecoding(TSBBase64Context aContext)
 {
  boolean Result = false;
  aContext.TailBytes = 0;
  aContext.EQUCount = 0;
  aContext.LiberalMode = false;
  Result = true;
  return Result;
 }

 public static final boolean b64InitializeDecoding(TSBBase64Context aContext, boolean aLiberalMode)
 {
  boolean Result = false;
  aContext.TailBytes = 0;
  aContext.EQUCount = 0;
  aContext.LiberalMode = aLiberalMode;
  Result = true;
  return Result;
 }

 public static final boolean b64InitializeEncoding(TSBBase64Context aContext, int aLineSize, TSBEOLMarker aEOLMarker, boolean aTrailingEol)
 {
  boolean Result = false;
  int tmpOrdinal = 0;
  aContext.TailBytes = 0;
  aContext.LineSize = aLineSize;
  aContext.LineWritten = 0;
  aContext.EQUCount = 0;
  aContext.TrailingEol = aTrailingEol;
  aContext.PutFirstEol = false;
  aContext.EOLSize = 0;
  if (aLineSize < 4)
  {
   return Result;
  }
  tmpOrdinal = aEOLMarker.fpcOrdinal();
  switch (tmpOrdinal)
  {
   case 0 :
    SBBufferUtils.sbMove(SBConstants.CRLFByteArray, 0, aContext.EOL, 0, SBUtils.constLength(SBConstants.CRLFByteArray));
    aContext.EOLSize = SBUtils.constLength(SBConstants.CRLFByteArray);
    break;
   case 1 :
    SBBufferUtils.sbMove(SBConstants.CRByteArray, 0, aContext.EOL, 0, SBUtils.constLength(SBConstants.CRByteArray));
    aContext.EOLSize = SBUtils.constLength(SBConstants.CRByteArray);
    break;
   case 2 :
    SBBufferUtils.sbMove(SBConstants.LFByteArray, 0, aContext.EOL, 0, SBUtils.constLength(SBConstants.LFByteArray));
    aContext.EOLSize = SBUtils.constLength(SBConstants.LFByteArray);
    break;
   default :
    aContext.EOLSize = 0;
  }
  Result = true;
  return Result;
 }

 public static final boolean b64Encode(TSBBase64Context aContext, byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  boolean EndsWithNewLine = false;
  int i = 0;
  int tmpSize = 0;
  int tmpcurr = 0;
  int BytesNeeded = ((aInSize + aContext.TailBytes) / 3) << 2;
  if ((aContext.LineSize > 0) && (aContext.EOLSize > 0))
  {
   if ((BytesNeeded > 0) && (((aContext.LineWritten + BytesNeeded) % aContext.LineSize) == 0) && (((aInSize + aContext.TailBytes) % 3) == 0))
   {
    EndsWithNewLine = true;
   }
   else 
   {
    EndsWithNewLine = false;
   }
   BytesNeeded += (((aContext.LineWritten + BytesNeeded) / aContext.LineSize) * aContext.EOLSize);
   if (EndsWithNewLine)
   {
    BytesNeeded -= aContext.EOLSize;
   }
  }
  if (aContext.PutFirstEol)
  {
   BytesNeeded += aContext.EOLSize;
  }
  Result = aMaxOutSize[0] >= BytesNeeded;
  if (!Result)
  {
   aMaxOutSize[0] = BytesNeeded;
   return Result;
  }
  aMaxOutSize[0] = BytesNeeded;
  if (aContext.PutFirstEol)
  {
   SBBufferUtils.sbMove(aContext.EOL, 0, aOutBuf[0], aOutOfs, aContext.EOLSize);
   aOutOfs += aContext.EOLSize;
   aContext.PutFirstEol = false;
  }
  if ((aInSize + aContext.TailBytes) >= 3)
  {
   if (aContext.TailBytes > 0)
   {
    for (i = 0;i <= (3 - aContext.TailBytes - 1);i++)
    {
     aContext.Tail[aContext.TailBytes + i] = (byte) (aInBuf[aInOfs + i] & 255);
    }
    aInOfs += 3 - aContext.TailBytes;
    aInSize -= 3 - aContext.TailBytes;
    aContext.TailBytes = 0;
    byte[] tmpLetter = SBEncoding.Base64Symbols;
    aContext.OutBuf[0] = tmpLetter[(aContext.Tail[0] & 0xff) >>> 2];
    byte[] tmpLetter0 = SBEncoding.Base64Symbols;
    aContext.OutBuf[1] = tmpLetter0[((((short) ((short) (aContext.Tail[0] & 0xff) & 3) << 4) | ((aContext.Tail[1] & 0xff) >>> 4)) & 0xffff)];
    byte[] tmpLetter1 = SBEncoding.Base64Symbols;
    aContext.OutBuf[2] = tmpLetter1[((((short) ((short) (aContext.Tail[1] & 0xff) & 15) << 2) | ((aContext.Tail[2] & 0xff) >>> 6)) & 0xffff)];
    byte[] tmpLetter2 = SBEncoding.Base64Symbols;
    aContext.OutBuf[3] = tmpLetter2[(((short) ((short) (aContext.Tail[2] & 0xff) & 63) & 0xffff))];
    if ((aContext.LineSize != 0) && (aContext.LineSize <= (aContext.LineWritten + 4)))
    {
     tmpSize = (aContext.LineSize - aContext.LineWritten);
     SBBufferUtils.sbMove(aContext.OutBuf, 0, aOutBuf[0], aOutOfs, tmpSize);
     aOutOfs += tmpSize;
     if ((aInSize > 0) || (tmpSize < 4) || (!EndsWithNewLine))
     {
      SBBufferUtils.sbMove(aContext.EOL, 0, aOutBuf[0], aOutOfs, aContext.EOLSize);
      aOutOfs += aContext.EOLSize;
     }
     SBBufferUtils.sbMove(aContext.OutBuf, tmpSize, aOutBuf[0], aOutOfs, 4 - tmpSize);
     aOutOfs += 4 - tmpSize;
     aContext.LineWritten = 4 - tmpSize;
    }
    else 
    {
     SBBufferUtils.sbMove(aContext.OutBuf, 0, aOutBuf[0], aOutOfs, 4);
     aOutOfs += 4;
     aContext.LineWritten += 4;
    }
   }
   for (;aInSize >= 3;)
   {
    if (aContext.LineSize <= 0)
    {
     tmpcurr = aInSize / 3;
    }
    else 
    {
     tmpcurr = (aContext.LineSize - aContext.LineWritten) >>> 2;
     int tmpArray17 = aInSize / 3;
     if (tmpArray17 < tmpcurr)
     {
      tmpcurr = tmpArray17;
     }
    }
    for (i = 0;i <= (tmpcurr - 1);i++)
    {
     byte[] tmpLetter3 = SBEncoding.Base64Symbols;
     aOutBuf[0][aOutOfs + 0] = tmpLetter3[(aInBuf[aInOfs + 0] & 0xff) >>> 2];
     byte[] tmpLetter4 = SBEncoding.Base64Symbols;
     aOutBuf[0][aOutOfs + 1] = tmpLetter4[((((short) ((short) (aInBuf[aInOfs + 0] & 0xff) & 3) << 4) | ((aInBuf[aInOfs + 1] & 0xff) >>> 4)) & 0xffff)];
     byte[] tmpLetter5 = SBEncoding.Base64Symbols;
     aOutBuf[0][aOutOfs + 2] = tmpLetter5[((((short) ((short) (aInBuf[aInOfs + 1] & 0xff) & 15) << 2) | ((aInBuf[aInOfs + 2] & 0xff) >>> 6)) & 0xffff)];
     byte[] tmpLetter6 = SBEncoding.Base64Symbols;
     aOutBuf[0][aOutOfs + 3] = tmpLetter6[(((short) ((short) (aInBuf[aInOfs + 2] & 0xff) & 63) & 0xffff))];
     aOutOfs += 4;
     aInOfs += 3;
    }
    aInSize -= (tmpcurr * 3);
    if (aContext.LineSize > 0)
    {
     aContext.LineWritten += (tmpcurr << 2);
     if (aInSize >= 3)
     {
      if ((aContext.LineSize - aContext.LineWritten) > 0)
      {
       // the next group is split by the line end
       byte[] tmpLetter7 = SBEncoding.Base64Symbols;
       aContext.OutBuf[0] = tmpLetter7[(aInBuf[aInOfs + 0] & 0xff) >>> 2];
       byte[] tmpLetter8 = SBEncoding.Base64Symbols;
       aContext.OutBuf[1] = tmpLetter8[((((short) ((short) (aInBuf[aInOfs + 0] & 0xff) & 3) << 4) | ((aInBuf[aInOfs + 1] & 0xff) >>> 4)) & 0xffff)];
       byte[] tmpLetter9 = SBEncoding.Base64Symbols;
       aContext.OutBuf[2] = tmpLetter9[((((short) ((short) (aInBuf[aInOfs + 1] & 0xff) & 15) << 2) | ((aInBuf[aInOfs + 2] & 0xff) >>> 6)) & 0xffff)];
       byte[] tmpLetter10 = SBEncoding.Base64Symbols;
       aContext.OutBuf[3] = tmpLetter10[(((short) ((short) (aInBuf[aInOfs + 2] & 0xff) & 63) & 0xffff))];
       aInOfs += 3;
       aInSize -= 3;
       tmpSize = (aContext.LineSize - aContext.LineWritten);
       SBBufferUtils.sbMove(aContext.OutBuf, 0, aOutBuf[0], aOutOfs, tmpSize);
       aOutOfs += tmpSize;
       if ((aContext.EOLSize > 0) && ((tmpSize < 4) || (aInSize > 0) || (!EndsWithNewLine)))
       {
        SBBufferUtils.sbMove(aContext.EOL, 0, aOutBuf[0], aOutOfs, aContext.EOLSize);
        aOutOfs += aContext.EOLSize;
       }
       SBBufferUtils.sbMove(aContext.OutBuf, tmpSize, aOutBuf[0], aOutOfs, 4 - tmpSize);
       aOutOfs += 4 - tmpSize;
       aContext.LineWritten = 4 - tmpSize;
       continue;
      }
     }
     if (aContext.LineSize == aContext.LineWritten)
     {
      aContext.LineWritten = 0;
      if ((aContext.EOLSize > 0) && ((aInSize > 0) || (!EndsWithNewLine)))
      {
       SBBufferUtils.sbMove(aContext.EOL, 0, aOutBuf[0], aOutOfs, aContext.EOLSize);
       aOutOfs += aContext.EOLSize;
      }
     }
    }
   }
   if (aInSize > 0)
   {
    SBBufferUtils.sbMove(aInBuf, aInOfs, aContext.Tail, 0, aInSize);
    aContext.TailBytes = aInSize;
   }
   else if (EndsWithNewLine)
   {
    // the suppressed line end is written before the next output
    aContext.PutFirstEol = true;
   }
  }
  else 
  {
   for (i = 0;i <= (aInSize - 1);i++)
   {
    aContext.Tail[aContext.TailBytes + i] = (byte) (aInBuf[aInOfs + i] & 255);
   }
   aContext.TailBytes += aInSize;
  }
  return Result;
 }

 public static final boolean b64Decode(TSBBase64Context aContext, byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  int BytesActuallyLen = 0;
  int AddEQUCount = 0;
  int AddTailBytes = 0;
  int Value = 0;
  int i = 0;
  Result = true;
  if (aInSize != 0)
  {
   AddEQUCount = aContext.EQUCount;
   AddTailBytes = aContext.TailBytes;
   for (i = 0;i <= (aInSize - 1);i++)
   {
    Value = SBEncoding.Base64Values[(aInBuf[aInOfs + i] & 0xff)] & 0xff;
    if (Value < 64)
    {
     ++AddTailBytes;
    }
    else switch (Value)
    {
     case 253 :
      if (AddEQUCount > 1)
      {
       aMaxOutSize[0] = 0;
       Result = false;
       return Result;
      }
      else 
      {
       ++AddEQUCount;
      }
      break;
     case 255 :
      if (!aContext.LiberalMode)
      {
       aMaxOutSize[0] = 0;
       Result = false;
       return Result;
      }
    }
   }
   BytesActuallyLen = (((AddTailBytes) >>> 2) * 3);
   Result = aMaxOutSize[0] >= BytesActuallyLen;
   aMaxOutSize[0] = BytesActuallyLen;
   if (Result)
   {
    aContext.EQUCount = AddEQUCount;
    for (;aInSize > 0;)
    {
     Value = SBEncoding.Base64Values[(aInBuf[aInOfs] & 0xff)] & 0xff;
     if (Value < 64)
     {
      aContext.Tail[aContext.TailBytes] = (byte) Value;
      ++aContext.TailBytes;
      if (aContext.TailBytes == 4)
      {
       aOutBuf[0][aOutOfs + 0] = (byte) (((((aContext.Tail[0] & 0xff) << 2) | ((aContext.Tail[1] & 0xff) >>> 4)) & 0xff) & 0xff);
       aOutBuf[0][aOutOfs + 1] = (byte) (((((short) ((short) (aContext.Tail[1] & 0xff) & 15) << 4) | ((aContext.Tail[2] & 0xff) >>> 2)) & 0xff) & 0xff);
       aOutBuf[0][aOutOfs + 2] = (byte) (((((short) ((short) (aContext.Tail[2] & 0xff) & 3) << 6) | (aContext.Tail[3] & 0xff)) & 0xff) & 0xff);
       aOutOfs += 3;
       aContext.TailBytes = 0;
      }
     }
     aInOfs++;
     --aInSize;
    }
   }
  }
  else 
  {
   aMaxOutSize[0] = 0;
  }
  return Result;
 }

 public static final boolean b64FinalizeEncoding(TSBBase64Context aContext, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  int RealBytesLen = 0;
  RealBytesLen = 0;
  if (aContext.TailBytes > 0)
  {
   RealBytesLen = 4;
  }
  if (aContext.TrailingEol)
  {
   RealBytesLen += aContext.EOLSize;
  }
  Result = aMaxOutSize[0] >= RealBytesLen;
  if (!Result)
  {
   aMaxOutSize[0] = RealBytesLen;
   return Result;
  }
  aMaxOutSize[0] = RealBytesLen;
  if (aContext.TailBytes != 0)
  {
   if (aContext.TailBytes == 1)
   {
    byte[] tmpLetter11 = SBEncoding.Base64Symbols;
    aOutBuf[0][aOutOfs + 0] = tmpLetter11[(aContext.Tail[0] & 0xff) >>> 2];
    byte[] tmpLetter12 = SBEncoding.Base64Symbols;
    aOutBuf[0][aOutOfs + 1] = tmpLetter12[((((short) ((short) (aContext.Tail[0] & 0xff) & 3) << 4)) & 0xffff)];
    aOutBuf[0][aOutOfs + 2] = 61;
    aOutBuf[0][aOutOfs + 3] = 61;
   }
   else if (aContext.TailBytes == 2)
   {
    byte[] tmpLetter13 = SBEncoding.Base64Symbols;
    aOutBuf[0][aOutOfs + 0] = tmpLetter13[(aContext.Tail[0] & 0xff) >>> 2];
    byte[] tmpLetter14 = SBEncoding.Base64Symbols;
    aOutBuf[0][aOutOfs + 1] = tmpLetter14[((((short) ((short) (aContext.Tail[0] & 0xff) & 3) << 4) | ((aContext.Tail[1] & 0xff) >>> 4)) & 0xffff)];
    byte[] tmpLetter15 = SBEncoding.Base64Symbols;
    aOutBuf[0][aOutOfs + 2] = tmpLetter15[(((short) ((short) (aContext.Tail[1] & 0xff) & 15) << 2) & 0xffff)];
    aOutBuf[0][aOutOfs + 3] = 61;
   }
   if ((aContext.EOLSize > 0) && aContext.TrailingEol)
   {
    SBBufferUtils.sbMove(aContext.EOL, 0, aOutBuf[0], aOutOfs + 4, aContext.EOLSize);
   }
  }
  else if ((aContext.EOLSize > 0) && (aContext.TrailingEol))
  {
   aMaxOutSize[0] = aContext.EOLSize;
   SBBufferUtils.sbMove(aContext.EOL, 0, aOutBuf[0], aOutOfs, aContext.EOLSize);
  }
  Result = true;
  return Result;
 }

 public static final boolean b64FinalizeDecoding(TSBBase64Context aContext, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  Result = true;
  if (aContext.EQUCount != 0)
  {
   if (aContext.EQUCount == 1)
   {
    if (aContext.TailBytes == 3)
    {
     if (aMaxOutSize[0] >= 2)
     {
      Result = true;
      aOutBuf[0][aOutOfs] = (byte) (((((aContext.Tail[0] & 0xff) << 2) | ((aContext.Tail[1] & 0xff) >>> 4)) & 0xff) & 0xff);
      aOutBuf[0][aOutOfs + 1] = (byte) ((((((short) ((short) (aContext.Tail[1] & 0xff) & 15) << 4)) | ((aContext.Tail[2] & 0xff) >>> 2)) & 0xff) & 0xff);
      aMaxOutSize[0] = 2;
      return Result;
     }
     aMaxOutSize[0] = 2;
     Result = false;
    }
    else 
    {
     aMaxOutSize[0] = 0;
     Result = false;
    }
   }
   else if (aContext.EQUCount == 2)
   {
    if (aContext.TailBytes == 2)
    {
     if (aMaxOutSize[0] >= 1)
     {
      Result = true;
      aOutBuf[0][aOutOfs] = (byte) (((((aContext.Tail[0] & 0xff) << 2) | ((aContext.Tail[1] & 0xff) >>> 4)) & 0xff) & 0xff);
      aMaxOutSize[0] = 1;
      return Result;
     }
     aMaxOutSize[0] = 1;
     Result = false;
    }
    else 
    {
     aMaxOutSize[0] = 0;
     Result = false;
    }
   }
   else 
   {
    aMaxOutSize[0] = 0;
    Result = false;
   }
  }
  else 
  {
   aMaxOutSize[0] = 0;
   if (aContext.TailBytes != 0)
   {
    Result = false;
   }
  }
  return Result;
 }

 public static final String base64EncodeString(String aInStr, boolean aLineBreaks)
 {
  String Result = "";
  byte[] tmpBuf = new byte[0];
  byte[] tmpSrc = new byte[0];
  int tmpOutSize = 0;
  int i = 0;
  if (((aInStr != null) ? aInStr.length() : 0) == 0)
  {
   return Result;
  }
  tmpSrc = SBUtils.bytesOfString(aInStr);
  tmpBuf = new byte[0];
  byte[][] tmpArray18 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray18, 0);
  tmpArray18[0] = tmpBuf;
  int[] tmpArray19 = new int[]{0};
  base64Encode(tmpSrc, tmpArray18, tmpArray19, aLineBreaks);
  tmpBuf = tmpArray18[0];
  i = tmpArray19[0];
  tmpOutSize = i;
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
  int[] tmpArray20 = new int[]{tmpOutSize};
  byte[][] tmpArray21 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray21, 0);
  tmpArray21[0] = tmpBuf;
  base64Encode(tmpSrc, tmpArray21, tmpArray20, aLineBreaks);
  tmpBuf = tmpArray21[0];
  tmpOutSize = tmpArray20[0];
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
  Result = SBUtils.stringOfBytes(tmpBuf);
  byte[][] tmpArray22 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray22, 0);
  tmpArray22[0] = tmpSrc;
  SBUtils.releaseArray(tmpArray22);
  tmpSrc = tmpArray22[0];
  byte[][] tmpArray23 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray23, 0);
  tmpArray23[0] = tmpBuf;
  SBUtils.releaseArray(tmpArray23);
  tmpBuf = tmpArray23[0];
  return Result;
 }

 public static final String base64EncodeArray(byte[] aInArr, boolean aLineBreaks)
 {
  byte[] tmpBuf = new byte[0];
  int tmpOutSize = 0;
  int i = 0;
  String Result = SBStrUtils.EmptyString;
  if (((aInArr != null) ? aInArr.length : 0) == 0)
  {
   return Result;
  }
  try
  {
   tmpBuf = new byte[0];
   byte[][] tmpArray24 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray24, 0);
   tmpArray24[0] = tmpBuf;
   int[] tmpArray25 = new int[]{0};
   base64Encode(aInArr, tmpArray24, tmpArray25, aLineBreaks);
   tmpBuf = tmpArray24[0];
   i = tmpArray25[0];
   tmpOutSize = i;
   tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
   int[] tmpArray26 = new int[]{tmpOutSize};
   byte[][] tmpArray27 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray27, 0);
   tmpArray27[0] = tmpBuf;
   base64Encode(aInArr, tmpArray27, tmpArray26, aLineBreaks);
   tmpBuf = tmpArray27[0];
   tmpOutSize = tmpArray26[0];
   tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
   Result = SBUtils.stringOfBytes(tmpBuf);
  }
  finally
  {
   byte[][] tmpArray28 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray28, 0);
   tmpArray28[0] = tmpBuf;
   SBUtils.releaseArray(tmpArray28);
   tmpBuf = tmpArray28[0];
  }
  return Result;
 }

 public static final byte[] base64DecodeArray(String aInStr)
 {
  byte[] Result = new byte[0];
  byte[] tmpBuf = new byte[0];
  byte[] tmpSrc = SBUtils.emptyArray();
  int i = 0;
  int tmpOutSize = 0;
  int tmpError = 0;
  if (((aInStr != null) ? aInStr.length() : 0) == 0)
  {
   Result = SBUtils.emptyArray();
   return Result;
  }
  try
  {
   tmpSrc = SBUtils.bytesOfString(aInStr);
   i = (tmpSrc != null) ? tmpSrc.length : 0;
   tmpBuf = new byte[i];
   tmpOutSize = i;
   byte[][] tmpArray31 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray31, 0);
   tmpArray31[0] = tmpBuf;
   int[] tmpArray32 = new int[]{tmpOutSize};
   tmpError = base64Decode(tmpSrc, tmpArray31, tmpArray32);
   tmpBuf = tmpArray31[0];
   tmpOutSize = tmpArray32[0];
   if (tmpError != 0)
   {
    throw new EObnoRixError("Invalid Base64 encoding");
   }
   Result = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
  }
  finally
  {
   byte[][] tmpArray33 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray33, 0);
   tmpArray33[0] = tmpSrc;
   SBUtils.releaseArray(tmpArray33);
   tmpSrc = tmpArray33[0];
  }
  return Result;
 }

 public static final String base64DecodeString(String aInStr)
 {
  String Result = "";
  byte[] tmpSrc = new byte[0];
  byte[] tmpBuf = new byte[0];
  int tmpOutSize = 0;
  int i = 0;
  if (((aInStr != null) ? aInStr.length() : 0) == 0)
  {
   return Result;
  }
  try
  {
   tmpSrc = SBUtils.bytesOfString(aInStr);
   tmpBuf = new byte[0];
   byte[][] tmpArray34 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray34, 0);
   tmpArray34[0] = tmpBuf;
   int[] tmpArray35 = new int[]{0};
   base64Decode(tmpSrc, tmpArray34, tmpArray35);
   tmpBuf = tmpArray34[0];
   i = tmpArray35[0];
   tmpOutSize = i;
   tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
   int[] tmpArray36 = new int[]{tmpOutSize};
   byte[][] tmpArray37 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray37, 0);
   tmpArray37[0] = tmpBuf;
   base64Decode(tmpSrc, tmpArray37, tmpArray36);
   tmpBuf = tmpArray37[0];
   tmpOutSize = tmpArray36[0];
   tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
   Result = SBUtils.stringOfBytes(tmpBuf);
  }
  finally
  {
   byte[][] tmpArray38 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray38, 0);
   tmpArray38[0] = tmpSrc;
   SBUtils.releaseArray(tmpArray38);
   tmpSrc = tmpArray38[0];
   byte[][] tmpArray39 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray39, 0);
   tmpArray39[0] = tmpBuf;
   SBUtils.releaseArray(tmpArray39);
   tmpBuf = tmpArray39[0];
  }
  return Result;
 }

 public static final byte[] base64EncodeBinary(byte[] aBuffer, boolean aLineBreaks)
 {
  byte[] Result = new byte[0];
  int tmpSize = 0;
  byte[] tmpBuf = new byte[0];
  int i = 0;
  if (((aBuffer != null) ? aBuffer.length : 0) == 0)
  {
   return Result;
  }
  tmpBuf = new byte[0];
  byte[][] tmpArray40 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray40, 0);
  tmpArray40[0] = tmpBuf;
  int[] tmpArray41 = new int[]{0};
  base64Encode(aBuffer, tmpArray40, tmpArray41, aLineBreaks);
  tmpBuf = tmpArray40[0];
  i = tmpArray41[0];
  tmpSize = i;
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpSize], false, true);
  int[] tmpArray42 = new int[]{tmpSize};
  byte[][] tmpArray43 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray43, 0);
  tmpArray43[0] = tmpBuf;
  base64Encode(aBuffer, tmpArray43, tmpArray42, aLineBreaks);
  tmpBuf = tmpArray43[0];
  tmpSize = tmpArray42[0];
  Result = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpSize], false, true);
  return Result;
 }

 public static final byte[] base64DecodeBinary(byte[] aBuffer)
 {
  byte[] Result = new byte[0];
  int out_len = 0;
  byte[] out_buffer = new byte[0];
  int i = 0;
  if (((aBuffer != null) ? aBuffer.length : 0) == 0)
  {
   return Result;
  }
  out_buffer = new byte[0];
  byte[][] tmpArray44 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray44, 0);
  tmpArray44[0] = out_buffer;
  int[] tmpArray45 = new int[]{0};
  base64Decode(aBuffer, tmpArray44, tmpArray45);
  out_buffer = tmpArray44[0];
  i = tmpArray45[0];
  out_len = i;
  out_buffer = (byte[]) system.fpc_setlength_dynarr_generic(out_buffer, new byte[out_len], false, true);
  int[] tmpArray46 = new int[]{out_len};
  byte[][] tmpArray47 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray47, 0);
  tmpArray47[0] = out_buffer;
  base64Decode(aBuffer, tmpArray47, tmpArray46);
  out_buffer = tmpArray47[0];
  out_len = tmpArray46[0];
  Result = (byte[]) system.fpc_setlength_dynarr_generic(out_buffer, new byte[out_len], false, true);
  return Result;
 }

 public static final boolean base64Encode(byte[] aInBuf, byte[][] aOutBuf, int[] aOutSize, boolean aLineBreaks)
 {
  boolean Result = false;
  TSBBase64Context Context = new TSBBase64Context();
  int i = 0;
  int tmpLength = 0;
  int tmpSize = 0;
  i = (aInBuf != null) ? aInBuf.length : 0;
  if (!aLineBreaks)
  {
   b64InitializeEncoding(Context, 0, TSBEOLMarker.emNone, false);
  }
  else 
  {
   b64InitializeEncoding(Context, 64, TSBEOLMarker.emCRLF, false);
  }
  tmpLength = b64EstimateEncodedSize(Context, i);
  tmpSize = aOutSize[0];
  Result = tmpSize >= tmpLength;
  if (Result)
  {
   byte[][] tmpArray0 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray0, 0);
   tmpArray0[0] = aOutBuf[0];
   int[] tmpArray1 = new int[]{tmpSize};
   b64Encode(Context, aInBuf, 0, i, tmpArray0, 0, tmpArray1);
   aOutBuf[0] = tmpArray0[0];
   tmpSize = tmpArray1[0];
   aOutSize[0] -= tmpSize;
   byte[][] tmpArray2 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray2, 0);
   tmpArray2[0] = aOutBuf[0];
   int[] tmpArray3 = new int[]{aOutSize[0]};
   b64FinalizeEncoding(Context, tmpArray2, tmpSize, tmpArray3);
   aOutBuf[0] = tmpArray2[0];
   aOutSize[0] = tmpArray3[0];
   aOutSize[0] = tmpSize + aOutSize[0];
   Result = true;
  }
  else 
  {
   aOutSize[0] = tmpLength;
  }
  return Result;
 }

 public static final boolean base64Encode(byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize, boolean aLineBreaks)
 {
  boolean Result = false;
  TSBBase64Context Context = new TSBBase64Context();
  int tmpLength = 0;
  int tmpSize = 0;
  if (!aLineBreaks)
  {
   b64InitializeEncoding(Context, 0, TSBEOLMarker.emNone, false);
  }
  else 
  {
   b64InitializeEncoding(Context, 64, TSBEOLMarker.emCRLF, false);
  }
  tmpLength = b64EstimateEncodedSize(Context, aInSize);
  tmpSize = aMaxOutSize[0];
  Result = tmpSize >= tmpLength;
  if (Result)
  {
   byte[][] tmpArray2 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray2, 0);
   tmpArray2[0] = aOutBuf[0];
   int[] tmpArray3 = new int[]{tmpSize};
   b64Encode(Context, aInBuf, aInOfs, aInSize, tmpArray2, aOutOfs, tmpArray3);
   aOutBuf[0] = tmpArray2[0];
   tmpSize = tmpArray3[0];
   aMaxOutSize[0] -= tmpSize;
   byte[][] tmpArray4 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray4, 0);
   tmpArray4[0] = aOutBuf[0];
   int[] tmpArray5 = new int[]{aMaxOutSize[0]};
   b64FinalizeEncoding(Context, tmpArray4, aOutOfs + tmpSize, tmpArray5);
   aOutBuf[0] = tmpArray4[0];
   aMaxOutSize[0] = tmpArray5[0];
   aMaxOutSize[0] = tmpSize + aMaxOutSize[0];
   Result = true;
  }
  else 
  {
   aMaxOutSize[0] = tmpLength;
  }
  return Result;
 }

 public static final int base64UnicodeDecode(byte[] aInBuf, byte[][] aOutBuf, int[] aOutSize)
 {
  int Result = 0;
  int tmpArray4 = 0;
  byte[][] tmpArray5 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray5, 0);
  tmpArray5[0] = aOutBuf[0];
  int[] tmpArray6 = new int[]{aOutSize[0]};
  Result = base64UnicodeDecode(aInBuf, 0, (aInBuf != null) ? aInBuf.length : 0, tmpArray5, tmpArray4, tmpArray6);
  aOutBuf[0] = tmpArray5[0];
  aOutSize[0] = tmpArray6[0];
  return Result;
 }

 public static final int base64UnicodeDecode(byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aOutSize)
 {
  int Result = 0;
  byte[] lstrTmp = new byte[0];
  int i = 0;
  int tmpLength = 0;
  if ((aInSize & 0x1) == 1)
  {
   Result = BASE64_DECODE_WRONG_DATA_SIZE;
   return Result;
  }
  tmpLength = aInSize >>> 1;
  for (i = 0;i <= (aInSize - 1);i++)
  {
   int c = aInBuf[aInOfs + i] & 0xff;
   if ((c == 13) || (c == 10))
   {
    // the byte after a line break is read but not used
    int nextByte = aInBuf[aInOfs + i + 1] & 0xff;
   }
  }
  try
  {
   lstrTmp = (byte[]) system.fpc_setlength_dynarr_generic(lstrTmp, new byte[tmpLength], false, true);
   i = -1;
   int tmpArray9 = tmpLength - 1;
   if (tmpArray9 >= 0)
   {
    do
    {
     i++;
     // low byte of each UTF-16 character
     lstrTmp[i] = (byte) (aInBuf[aInOfs + (i << 1)] & 255);
    }
    while (tmpArray9 > i);
   }
   int[] tmpArray10 = new int[]{aOutSize[0]};
   byte[][] tmpArray11 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray11, 0);
   tmpArray11[0] = aOutBuf[0];
   Result = base64Decode(lstrTmp, 0, (lstrTmp != null) ? lstrTmp.length : 0, tmpArray11, aOutOfs, tmpArray10);
   aOutBuf[0] = tmpArray11[0];
   aOutSize[0] = tmpArray10[0];
  }
  finally
  {
   byte[][] tmpArray15 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray15, 0);
   tmpArray15[0] = lstrTmp;
   SBUtils.releaseArray(tmpArray15);
   lstrTmp = tmpArray15[0];
  }
  return Result;
 }

 public static final int base64Decode(byte[] aInBuf, byte[][] aOutBuf, int[] aMaxOutSize)
 {
  int Result = 0;
  byte[][] tmpArray1 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray1, 0);
  tmpArray1[0] = aOutBuf[0];
  int[] tmpArray2 = new int[]{aMaxOutSize[0]};
  Result = base64Decode(aInBuf, tmpArray1, tmpArray2, false);
  aOutBuf[0] = tmpArray1[0];
  aMaxOutSize[0] = tmpArray2[0];
  return Result;
 }

 public static final int base64Decode(byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  int Result = 0;
  byte[][] tmpArray1 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray1, 0);
  tmpArray1[0] = aOutBuf[0];
  int[] tmpArray2 = new int[]{aMaxOutSize[0]};
  Result = base64Decode(aInBuf, aInOfs, aInSize, tmpArray1, aOutOfs, tmpArray2, false);
  aOutBuf[0] = tmpArray1[0];
  aMaxOutSize[0] = tmpArray2[0];
  return Result;
 }

 public static final int base64Decode(byte[] aInBuf, byte[][] aOutBuf, int[] aMaxOutSize, boolean aLiberalMode)
 {
  int Result = 0;
  byte[][] tmpArray1 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray1, 0);
  tmpArray1[0] = aOutBuf[0];
  int[] tmpArray2 = new int[]{aMaxOutSize[0]};
  Result = base64Decode(aInBuf, 0, (aInBuf != null) ? aInBuf.length : 0, tmpArray1, 0, tmpArray2, aLiberalMode);
  aOutBuf[0] = tmpArray1[0];
  aMaxOutSize[0] = tmpArray2[0];
  return Result;
 }

 public static final int base64Decode(byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize, boolean aLiberalMode)
 {
  int Result = 0;
  int CRLFCount = 0;
  TSBBase64Context Context = new TSBBase64Context();
  int tmpSize = 0;
  int tmpLength = 0;
  boolean tmpSuccess = false;
  int i = 0;
  for (i = 0;i <= (aInSize - 1);i++)
  {
   if ((aInBuf[aInOfs + i] & 0xff) == 13)
   {
    ++CRLFCount;
   }
   else if ((aInBuf[aInOfs + i] & 0xff) == 10)
   {
    ++CRLFCount;
   }
   else if ((aInBuf[aInOfs + i] & 0xff) == 0)
   {
    ++CRLFCount;
   }
  }
  if (!aLiberalMode)
  {
   if (((aInSize - CRLFCount) & 0x3) != 0)
   {
    aMaxOutSize[0] = 0;
    Result = BASE64_DECODE_WRONG_DATA_SIZE;
    return Result;
   }
  }
  int tmpArray54 = ((aInSize - CRLFCount) >>> 2);
  tmpLength = tmpArray54 * 3;
  tmpSize = aMaxOutSize[0];
  if (tmpSize < tmpLength)
  {
   aMaxOutSize[0] = tmpLength;
   Result = BASE64_DECODE_NOT_ENOUGH_SPACE;
   return Result;
  }
  b64InitializeDecoding(Context, aLiberalMode);
  int[] tmpArray16 = new int[]{aMaxOutSize[0]};
  byte[][] tmpArray17 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray17, 0);
  tmpArray17[0] = aOutBuf[0];
  tmpSuccess = b64Decode(Context, aInBuf, aInOfs, aInSize, tmpArray17, aOutOfs, tmpArray16);
  aOutBuf[0] = tmpArray17[0];
  tmpSize = tmpArray16[0];
  if (tmpSuccess)
  {
   aMaxOutSize[0] -= tmpSize;
   byte[][] tmpArray18 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray18, 0);
   tmpArray18[0] = aOutBuf[0];
   int[] tmpArray19 = new int[]{aMaxOutSize[0]};
   tmpSuccess = b64FinalizeDecoding(Context, tmpArray18, aOutOfs + tmpSize, tmpArray19);
   aOutBuf[0] = tmpArray18[0];
   aMaxOutSize[0] = tmpArray19[0];
   tmpSize += aMaxOutSize[0];
  }
  if (!tmpSuccess)
  {
   aMaxOutSize[0] = 0;
   Result = BASE64_DECODE_INVALID_CHARACTER;
   return Result;
  }
  aMaxOutSize[0] = tmpSize;
  Result = 0;
  return Result;
 }

 public static final String base64ToBase64Url(String aInStr)
 {
  String Result = "";
  Result = aInStr;
  Result = SBStrUtils.stringReplace(Result, "+", "-");
  Result = SBStrUtils.stringReplace(Result, "/", "_");
  Result = SBStrUtils.stringReplace(Result, "=", "");
  return Result;
 }

 public static final String base64UrlToBase64(String aInStr)
 {
  String Result = "";
  int rem = 0;
  Result = aInStr;
  Result = SBStrUtils.stringReplace(Result, "-", "+");
  Result = SBStrUtils.stringReplace(Result, "_", "/");
  rem = ((Result != null) ? Result.length() : 0) % 4;
  if (rem == 1)
  {
   throw new EObnoRixError("Illegal Base64url string");
  }
  else if (rem == 2)
  {
   String[] tmpArray48 = new String[1];
   system.fpc_initialize_array_unicodestring(tmpArray48, 0);
   tmpArray48[0] = Result;
   system.fpc_unicodestr_concat(tmpArray48, Result, "==");
   Result = tmpArray48[0];
  }
  else if (rem == 3)
  {
   String[] tmpArray49 = new String[1];
   system.fpc_initialize_array_unicodestring(tmpArray49, 0);
   tmpArray49[0] = Result;
   system.fpc_unicodestr_concat(tmpArray49, Result, "=");
   Result = tmpArray49[0];
  }
  return Result;
 }

 public static final String urlEncode(String aInStr)
 {
  return urlEncode(aInStr, "");
 }

 public static final String urlEncode(String aInStr, String aCodepage)
 {
  return urlEncode(aInStr, aCodepage, true);
 }

 public static final String urlEncode(String aInStr, String aCodepage, boolean aEncodeSlash)
 {
  String Result = "";
  byte[] ln = new byte[0];
  int i = 0;
  int c = 0;
  try
  {
   if (((aCodepage != null) ? aCodepage.length() : 0) != 0)
   {
    ln = SBStrUtils.encodeString(aInStr, aCodepage);
   }
   else 
   {
    ln = SBStrUtils.strToUTF8(aInStr);
   }
   Result = "";
   i = -1;
   int tmpArray51 = ((ln != null) ? ln.length : 0) - 1;
   if (tmpArray51 >= 0)
   {
    do
    {
     ++i;
     c = ln[i] & 0xff;
     if (((c >= 65) && (c <= 90)) || ((c >= 97) && (c <= 122)) || ((c >= 48) && (c <= 57)) || 
      ((c == 45) || (c == 46) || (c == 95) || (c == 126)) || ((c == 47) && (!aEncodeSlash)))
     {
      String[] tmpArray50 = new String[1];
      system.fpc_initialize_array_unicodestring(tmpArray50, 0);
      tmpArray50[0] = Result;
      system.fpc_unicodestr_concat(tmpArray50, Result, system.fpc_char_to_unicodestr((byte) c));
      Result = tmpArray50[0];
     }
     else 
     {
      String[] tmpArray52 = new String[1];
      system.fpc_initialize_array_unicodestring(tmpArray52, 0);
      tmpArray52[0] = Result;
      String[] tmpParts = new String[3];
      system.fpc_initialize_array_unicodestring(tmpParts, 0);
      tmpParts[0] = Result;
      tmpParts[1] = "%";
      tmpParts[2] = SBStrUtils.upperCase(SBUtils.intToHex(c, 2));
      system.fpc_unicodestr_concat_multi(tmpArray52, tmpParts);
      Result = tmpArray52[0];
     }
    }
    while (!(tmpArray51 <= i));
   }
  }
  finally
  {
   byte[][] tmpArray53 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray53, 0);
   tmpArray53[0] = ln;
   SBUtils.releaseArray(tmpArray53);
   ln = tmpArray53[0];
  }
  return Result;
 }

 public static final String urlDecode(String aInStr, boolean aReplacePlus)
 {
  return urlDecode(aInStr, "", aReplacePlus);
 }

 public static final String urlDecode(String aInStr, String aCodepage, boolean aReplacePlus)
 {
  String Result = "";
  byte[] ln = SBUtils.emptyArray();
  byte[] rn = new byte[0];
  byte[] tmpNew = null;
  String tmpValue = "";
  int i = 0;
  int j = 0;
  int pos = 0;
  int k = 0;
  int v = 0;
  int m = 0;
  rn = SBUtils.bytesOfString(aInStr);
  i = ((rn != null) ? rn.length : 0) - 1;
  if (i >= 0)
  {
   j = -1;
   // k: 0 = plain character, 1 = first hex digit expected, 2 = second hex digit expected
   k = 0;
   for (;;)
   {
    pos = j + 1;
    v = rn[pos] & 0xff;
    if (k == 0)
    {
     if (v == 37)
     {
      k = 1;
     }
     else if ((aReplacePlus) && (v == 43))
     {
      tmpNew = SBBufferUtils.sbConcatArrays(ln, (byte) 32);
      byte[][] tmpArray57 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpArray57, 0);
      tmpArray57[0] = ln;
      SBUtils.releaseArray(tmpArray57);
      ln = tmpNew;
     }
     else 
     {
      tmpNew = SBBufferUtils.sbConcatArrays(ln, (byte) (aInStr.charAt(pos) & 0xff));
      byte[][] tmpArray59 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpArray59, 0);
      tmpArray59[0] = ln;
      SBUtils.releaseArray(tmpArray59);
      ln = tmpNew;
     }
    }
    else if ((k == 1) || (k == 2))
    {
     if ((v >= 65) && (v <= 70))
     {
      v -= 55;
     }
     else if ((v >= 97) && (v <= 102))
     {
      v -= 87;
     }
     else if ((v >= 48) && (v <= 57))
     {
      v -= 48;
     }
     else 
     {
      String[] tmpArray61 = new String[1];
      system.fpc_initialize_array_unicodestring(tmpArray61, 0);
      tmpArray61[0] = "";
      system.fpc_unicodestr_concat(tmpArray61, "Unexpected character: 0x", SBUtils.intToHex(v, 2));
      tmpValue = tmpArray61[0];
      throw new EElURLDecodeError(tmpValue);
     }
     v = v & 0xff;
     if (k == 1)
     {
      m = v;
      k = 2;
     }
     else 
     {
      tmpNew = SBBufferUtils.sbConcatArrays(ln, (byte) (((m << 4) | v) & 0xff));
      byte[][] tmpArray63 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpArray63, 0);
      tmpArray63[0] = ln;
      SBUtils.releaseArray(tmpArray63);
      ln = tmpNew;
      k = 0;
     }
    }
    if (i <= pos)
    {
     break;
    }
    j = pos;
   }
  }
  Result = (((aCodepage != null) ? aCodepage.length() : 0) != 0) ? ((!SBStrUtils.stringEquals(aCodepage, "-none", true)) ? SBStrUtils.decodeString(ln, aCodepage) : SBUtils.stringOfBytes(ln)) : SBStrUtils.utf8ToStr(ln);
  byte[][] tmpArray64 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray64, 0);
  tmpArray64[0] = ln;
  SBUtils.releaseArray(tmpArray64);
  ln = tmpArray64[0];
  byte[][] tmpArray65 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray65, 0);
  tmpArray65[0] = rn;
  SBUtils.releaseArray(tmpArray65);
  rn = tmpArray65[0];
  return Result;
 }

 static final int getHexNum(char aVal)
 {
  int Result = 0;
  int i = 0;
  for (;;)
  {
   if (SBEncoding.hexLowerAlphabet.charAt(i) == aVal)
   {
    Result = i;
    return Result;
   }
   if (SBEncoding.hexUpperAlphabet.charAt(i) == aVal)
   {
    Result = i;
    return Result;
   }
   ++i;
   if (i >= 16)
   {
    return Result;
   }
  }
 }

 public static final byte[] base16DecodeString(String aInStr)
 {
  byte[] Result = new byte[0];
  int k = 0;
  int m = 0;
  Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[(((aInStr != null) ? aInStr.length() : 0) >>> 1)], false, true);
  k = 1;
  m = 0;
  while (((aInStr != null) ? aInStr.length() : 0) > k)
  {
   Result[m] = (byte) (((getHexNum(aInStr.charAt(k)) | ((getHexNum(aInStr.charAt(k - 1)) << 4) & 0xff)) & 0xff) & 0xff);
   k += 2;
   m++;
  }
  return Result;
 }

 static final String internalBase36Encode(TLInt aLInt) throws EElMathException
 {
  String Result = "";
  String tmpString = "";
  TLInt[] tmpArray0 = new TLInt[1];
  SBMath.lCreate(tmpArray0);
  TLInt tli1 = tmpArray0[0];
  TLInt[] tmpArray1 = new TLInt[1];
  SBMath.lCreate(tmpArray1);
  TLInt tli2 = tmpArray1[0];
  TLInt[] tmpArray2 = new TLInt[]{tli1};
  SBMath.lCopy(tmpArray2, aLInt);
  TLInt tli3 = tmpArray2[0];
  int tmpOffset = 0;
  do
  {
   int[] tmpArray3 = new int[]{tmpOffset};
   SBMath.lModSh(tli3, 36, tmpArray3);
   tmpOffset = tmpArray3[0];
   String[] tmpArray69 = new String[1];
   system.fpc_initialize_array_unicodestring(tmpArray69, 0);
   tmpArray69[0] = tmpString;
   system.fpc_unicodestr_concat(tmpArray69, system.fpc_uchar_to_unicodestr(SBEncoding.Base36Symbols.charAt(tmpOffset)), tmpString);
   tmpString = tmpArray69[0];
   TLInt[] tmpArray4 = new TLInt[]{tli3};
   TLInt[] tmpArray5 = new TLInt[]{tli2};
   SBMath.lDivSh(tli3, 36, tmpArray4, tmpArray5);
   tli3 = tmpArray4[0];
   tli2 = tmpArray5[0];
  }
  while (!(SBMath.lNull(tli3)));
  TLInt[] tmpArray6 = new TLInt[]{tli2};
  SBMath.lDestroy(tmpArray6);
  TLInt[] tmpArray7 = new TLInt[]{tli3};
  SBMath.lDestroy(tmpArray7);
  Result = tmpString;
  return Result;
 }

 static final boolean internalBase36Decode(String aBase36Str, TLInt[] aResLInt, boolean aLiberalMode)
 {
  boolean Result = false;
  int digit = 0;
  if (((aBase36Str != null) ? aBase36Str.length() : 0) > 0)
  {
   TLInt[] tmpArray70 = new TLInt[1];
   SBMath.lCreate(tmpArray70);
   TLInt tli1 = tmpArray70[0];
   TLInt[] tmpArray71 = new TLInt[]{tli1};
   SBMath.lMultSh(aResLInt[0], 36, tmpArray71);
   TLInt res = tmpArray71[0];
   int tmpArray72 = aBase36Str.length() - 1;
   // all characters but the last one
   if (tmpArray72 >= 1)
   {
    int i = 0;
    for (;;)
    {
     int next = i + 1;
     digit = SBStrUtils.stringIndexOf(SBEncoding.Base36Symbols, aBase36Str.charAt(i));
     if (digit >= 1)
     {
      digit--;
      TLInt[] tmpArray73 = new TLInt[]{res};
      SBMath.lAdd(res, digit, tmpArray73);
      TLInt tli2 = tmpArray73[0];
      TLInt[] tmpArray74 = new TLInt[]{tli2};
      SBMath.lMultSh(tli2, 36, tmpArray74);
      res = tmpArray74[0];
     }
     else if (!aLiberalMode)
     {
      return Result;
     }
     if (tmpArray72 <= next)
     {
      break;
     }
     i = next;
    }
   }
   digit = SBStrUtils.stringIndexOf(SBEncoding.Base36Symbols, aBase36Str.charAt(aBase36Str.length() - 1)) - 1;
   TLInt[] tmpArray75 = new TLInt[]{aResLInt[0]};
   SBMath.lAdd(res, digit, tmpArray75);
   aResLInt[0] = tmpArray75[0];
   TLInt[] tmpArray76 = new TLInt[]{res};
   SBMath.lDestroy(tmpArray76);
  }
  Result = true;
  return Result;
 }

 static final int b36CalculateAndEstimateEncodedSize(TSBBase36Context aContext) throws EElMathException
 {
  int Result = 0;
  TLInt[] tmpArray1 = new TLInt[1];
  SBMath.lCreate(tmpArray1);
  TLInt[] tmpArray0 = new TLInt[]{tmpArray1[0]};
  SBMath.pointerToLInt(tmpArray0, aContext.Tail, (aContext.Tail != null) ? aContext.Tail.length : 0);
  TLInt tli1 = tmpArray0[0];
  aContext.EncodeRes = internalBase36Encode(tli1);
  TLInt[] tmpArray2 = new TLInt[]{tli1};
  SBMath.lDestroy(tmpArray2);
  Result = (aContext.EncodeRes != null) ? aContext.EncodeRes.length() : 0;
  return Result;
 }

 public static final boolean b36InitializeDecoding(TSBBase36Context aContext)
 {
  boolean Result = false;
  aContext.Tail = SBUtils.emptyArray();
  TLInt[] tmpArray75 = new TLInt[1];
  SBMath.lCreate(tmpArray75);
  aContext.DecodeRes = tmpArray75[0];
  TLInt[] tmpArray76 = new TLInt[1];
  tmpArray76[0] = aContext.DecodeRes;
  SBMath.lZero(tmpArray76);
  aContext.DecodeRes = tmpArray76[0];
  aContext.LiberalMode = false;
  Result = true;
  return Result;
 }

 public static final boolean b36InitializeDecoding(TSBBase36Context aContext, boolean aLiberalMode)
 {
  boolean Result = false;
  aContext.Tail = SBUtils.emptyArray();
  TLInt[] tmpArray78 = new TLInt[1];
  SBMath.lCreate(tmpArray78);
  aContext.DecodeRes = tmpArray78[0];
  TLInt[] tmpArray77 = new TLInt[1];
  tmpArray77[0] = aContext.DecodeRes;
  SBMath.lZero(tmpArray77);
  aContext.DecodeRes = tmpArray77[0];
  aContext.LiberalMode = aLiberalMode;
  Result = true;
  return Result;
 }

 public static final boolean b36InitializeEncoding(TSBBase36Context aContext)
 {
  boolean Result = false;
  aContext.Tail = SBUtils.emptyArray();
  aContext.EncodeRes = "";
  aContext.LiberalMode = false;
  Result = true;
  return Result;
 }

 public static final boolean b36Encode(TSBBase36Context aContext, byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize) throws EElMathException
 {
  boolean Result = false;
  int tmpSize = 0;
  int i = 0;
  if (aInSize <= 0)
  {
   tmpSize = ((aContext.EncodeRes == null) ? 0 : aContext.EncodeRes.length());
  }
  else 
  {
   int tmpArray0 = (aContext.Tail != null) ? aContext.Tail.length : 0;
   aContext.Tail = (byte[]) system.fpc_setlength_dynarr_generic(aContext.Tail, new byte[tmpArray0 + aInSize], false, true);
   i = -1;
   int tmpArray1 = aInSize - 1;
   if (tmpArray1 >= 0)
   {
    do
    {
     ++i;
     aContext.Tail[tmpArray0 + i] = (byte) (aInBuf[aInOfs + i] & 255);
    }
    while (!(tmpArray1 <= i));
   }
   tmpSize = b36CalculateAndEstimateEncodedSize(aContext);
  }
  Result = aMaxOutSize[0] >= tmpSize;
  aMaxOutSize[0] = tmpSize;
  if (Result)
  {
   SBBufferUtils.sbMove(SBUtils.bytesOfString(aContext.EncodeRes), 0, aOutBuf[0], aOutOfs, aMaxOutSize[0]);
  }
  return Result;
 }

 public static final boolean b36Decode(TSBBase36Context aContext, byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  byte[] buff = new byte[0];
  byte[] bn = new byte[0];
  int tmpSize = 0;
  TLInt tmpValue = null;
  if (aInSize > 0)
  {
   buff = (byte[]) system.fpc_setlength_dynarr_generic(buff, new byte[aInSize], false, true);
   SBBufferUtils.sbMove(aInBuf, aInOfs, buff, 0, aInSize);
   TLInt[] tmpArray2 = new TLInt[]{aContext.DecodeRes};
   boolean tmpSuccess = internalBase36Decode(SBStrUtils.stringToUpper(SBUtils.stringOfBytes(buff)), tmpArray2, aContext.LiberalMode);
   aContext.DecodeRes = tmpArray2[0];
   if (!tmpSuccess)
   {
    throw new EElBase36Error(801, "Input buffer contains invalid data that is not base36 encoded");
   }
  }
  tmpSize = SBMath.lLength(aContext.DecodeRes) << 2;
  Result = (aMaxOutSize[0] >= tmpSize);
  aMaxOutSize[0] = tmpSize;
  if (Result)
  {
   bn = (byte[]) system.fpc_setlength_dynarr_generic(bn, new byte[tmpSize], false, true);
   tmpValue = aContext.DecodeRes;
   byte[][] tmpArray3 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray3, 0);
   tmpArray3[0] = bn;
   int[] tmpArray4 = new int[]{aMaxOutSize[0]};
   SBMath.lIntToPointer(tmpValue, tmpArray3, tmpArray4);
   bn = tmpArray3[0];
   aMaxOutSize[0] = tmpArray4[0];
   SBBufferUtils.sbMove(bn, 0, aOutBuf[0], aOutOfs, aMaxOutSize[0]);
  }
  return Result;
 }

 public static final boolean b36FinalizeEncoding(TSBBase36Context aContext, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  int i = 0;
  i = (aContext.EncodeRes == null) ? 0 : aContext.EncodeRes.length();
  Result = aMaxOutSize[0] >= i;
  aMaxOutSize[0] = i;
  if (Result)
  {
   SBBufferUtils.sbMove(SBUtils.bytesOfString(aContext.EncodeRes), 0, aOutBuf[0], aOutOfs, aMaxOutSize[0]);
  }
  return Result;
 }

 public static final boolean b36FinalizeDecoding(TSBBase36Context aContext, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  byte[] bn = new byte[0];
  int i = 0;
  TLInt tmpValue = null;
  i = SBMath.lLength(aContext.DecodeRes) << 2;
  Result = aMaxOutSize[0] >= i;
  aMaxOutSize[0] = i;
  if (Result)
  {
   bn = (byte[]) system.fpc_setlength_dynarr_generic(bn, new byte[i], false, true);
   tmpValue = aContext.DecodeRes;
   byte[][] tmpArray6 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray6, 0);
   tmpArray6[0] = bn;
   int[] tmpArray7 = new int[]{aMaxOutSize[0]};
   SBMath.lIntToPointer(tmpValue, tmpArray6, tmpArray7);
   bn = tmpArray6[0];
   aMaxOutSize[0] = tmpArray7[0];
   SBBufferUtils.sbMove(bn, 0, aOutBuf[0], aOutOfs, aMaxOutSize[0]);
  }
  return Result;
 }

 public static final boolean base36Encode(byte[] aInBuf, byte[][] aOutBuf, int[] aMaxOutSize) throws EElMathException
 {
  boolean Result = false;
  TSBBase36Context Context = new TSBBase36Context();
  int i = 0;
  int tmpOffset = 0;
  tmpOffset = 0;
  i = (aInBuf != null) ? aInBuf.length : 0;
  b36InitializeEncoding(Context);
  byte[][] tmpArray5 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray5, 0);
  tmpArray5[0] = aOutBuf[0];
  int[] tmpArray6 = new int[]{0};
  b36Encode(Context, aInBuf, 0, i, tmpArray5, tmpOffset, tmpArray6);
  aOutBuf[0] = tmpArray5[0];
  tmpOffset = tmpArray6[0];
  Result = aMaxOutSize[0] >= tmpOffset;
  aMaxOutSize[0] = tmpOffset;
  if (Result)
  {
   byte[][] tmpArray7 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray7, 0);
   tmpArray7[0] = aOutBuf[0];
   int[] tmpArray8 = new int[]{aMaxOutSize[0]};
   b36FinalizeEncoding(Context, tmpArray7, 0, tmpArray8);
   aOutBuf[0] = tmpArray7[0];
   aMaxOutSize[0] = tmpArray8[0];
  }
  return Result;
 }

 public static final boolean base36Encode(byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize) throws EElMathException
 {
  boolean Result = false;
  TSBBase36Context Context = new TSBBase36Context();
  int tmpOffset = 0;
  Result = true;
  tmpOffset = 0;
  b36InitializeEncoding(Context);
  byte[][] tmpArray9 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray9, 0);
  tmpArray9[0] = aOutBuf[0];
  int[] tmpArray10 = new int[]{tmpOffset};
  b36Encode(Context, aInBuf, aInOfs, aInSize, tmpArray9, aOutOfs, tmpArray10);
  aOutBuf[0] = tmpArray9[0];
  tmpOffset = tmpArray10[0];
  if (aMaxOutSize[0] >= tmpOffset)
  {
   aMaxOutSize[0] = tmpOffset;
   byte[][] tmpArray11 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray11, 0);
   tmpArray11[0] = aOutBuf[0];
   int[] tmpArray12 = new int[]{aMaxOutSize[0]};
   b36FinalizeEncoding(Context, tmpArray11, aOutOfs, tmpArray12);
   aOutBuf[0] = tmpArray11[0];
   aMaxOutSize[0] = tmpArray12[0];
  }
  else 
  {
   Result = false;
   aMaxOutSize[0] = tmpOffset;
  }
  return Result;
 }

 public static final boolean base36Decode(byte[] aInBuf, byte[][] aOutBuf, int[] aMaxOutSize)
 {
  boolean Result = false;
  Result = false;
  Result = base36Decode(aInBuf, aOutBuf, aMaxOutSize, false);
  return Result;
 }

 public static final boolean base36Decode(byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize)
 {
  boolean Result = false;
  Result = false;
  Result = base36Decode(aInBuf, aInOfs, aInSize, aOutBuf, aOutOfs, aMaxOutSize, false);
  return Result;
 }

 public static final boolean base36Decode(byte[] aInBuf, byte[][] aOutBuf, int[] aMaxOutSize, boolean aLiberalMode)
 {
  boolean Result = false;
  Result = false;
  Result = base36Decode(aInBuf, 0, (aInBuf != null) ? aInBuf.length : 0, aOutBuf, 0, aMaxOutSize, aLiberalMode);
  return Result;
 }

 public static final boolean base36Decode(byte[] aInBuf, int aInOfs, int aInSize, byte[][] aOutBuf, int aOutOfs, int[] aMaxOutSize, boolean aLiberalMode)
 {
  boolean Result = false;
  TSBBase36Context Context = new TSBBase36Context();
  int tmpOffset = 0;
  Result = true;
  tmpOffset = 0;
  b36InitializeDecoding(Context, aLiberalMode);
  byte[][] tmpArray0 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray0, 0);
  tmpArray0[0] = aOutBuf[0];
  int[] tmpArray1 = new int[]{tmpOffset};
  b36Decode(Context, aInBuf, aInOfs, aInSize, tmpArray0, aOutOfs, tmpArray1);
  aOutBuf[0] = tmpArray0[0];
  tmpOffset = tmpArray1[0];
  if (aMaxOutSize[0] >= tmpOffset)
  {
   aMaxOutSize[0] = tmpOffset;
   byte[][] tmpArray2 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray2, 0);
   tmpArray2[0] = aOutBuf[0];
   int[] tmpArray3 = new int[]{aMaxOutSize[0]};
   b36FinalizeDecoding(Context, tmpArray2, aOutOfs, tmpArray3);
   aOutBuf[0] = tmpArray2[0];
   aMaxOutSize[0] = tmpArray3[0];
  }
  else 
  {
   Result = false;
   aMaxOutSize[0] = tmpOffset;
  }
  return Result;
 }

 public static final String base36EncodeString(String aInStr) throws EElMathException
 {
  String Result = "";
  byte[] tmpBuf = new byte[0];
  byte[] tmpSrc = new byte[0];
  int tmpOutSize = 0;
  int i = 0;
  if (((aInStr != null) ? aInStr.length() : 0) == 0)
  {
   return Result;
  }
  tmpSrc = SBUtils.bytesOfString(aInStr);
  tmpBuf = new byte[0];
  byte[][] tmpArray13 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray13, 0);
  tmpArray13[0] = tmpBuf;
  int[] tmpArray14 = new int[]{0};
  base36Encode(tmpSrc, tmpArray13, tmpArray14);
  tmpBuf = tmpArray13[0];
  i = tmpArray14[0];
  tmpOutSize = i;
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
  int[] tmpArray15 = new int[]{tmpOutSize};
  byte[][] tmpArray16 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray16, 0);
  tmpArray16[0] = tmpBuf;
  base36Encode(tmpSrc, tmpArray16, tmpArray15);
  tmpBuf = tmpArray16[0];
  tmpOutSize = tmpArray15[0];
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
  Result = SBUtils.stringOfBytes(tmpBuf);
  byte[][] tmpArray17 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray17, 0);
  tmpArray17[0] = tmpSrc;
  SBUtils.releaseArray(tmpArray17);
  tmpSrc = tmpArray17[0];
  byte[][] tmpArray18 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray18, 0);
  tmpArray18[0] = tmpBuf;
  SBUtils.releaseArray(tmpArray18);
  tmpBuf = tmpArray18[0];
  return Result;
 }

 public static final String base36DecodeString(String aInStr)
 {
  String Result = "";
  byte[] tmpSrc = new byte[0];
  byte[] tmpBuf = new byte[0];
  int tmpOutSize = 0;
  int i = 0;
  if (((aInStr != null) ? aInStr.length() : 0) == 0)
  {
   return Result;
  }
  try
  {
   tmpSrc = SBUtils.bytesOfString(aInStr);
   byte[][] tmpArray19 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray19, 0);
   tmpArray19[0] = tmpBuf;
   int[] tmpArray20 = new int[]{0};
   base36Decode(tmpSrc, tmpArray19, tmpArray20);
   tmpBuf = tmpArray19[0];
   i = tmpArray20[0];
   tmpOutSize = i;
   tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
   int[] tmpArray21 = new int[]{tmpOutSize};
   byte[][] tmpArray22 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray22, 0);
   tmpArray22[0] = tmpBuf;
   base36Decode(tmpSrc, tmpArray22, tmpArray21);
   tmpBuf = tmpArray22[0];
   tmpOutSize = tmpArray21[0];
   tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
   Result = SBUtils.stringOfBytes(tmpBuf);
  }
  finally
  {
   byte[][] tmpArray23 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray23, 0);
   tmpArray23[0] = tmpSrc;
   SBUtils.releaseArray(tmpArray23);
   tmpSrc = tmpArray23[0];
   byte[][] tmpArray24 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray24, 0);
   tmpArray24[0] = tmpBuf;
   SBUtils.releaseArray(tmpArray24);
   tmpBuf = tmpArray24[0];
  }
  return Result;
 }

 public static final String base36EncodeArray(byte[] aInArr) throws EElMathException
 {
  String Result = "";
  byte[] tmpBuf = new byte[0];
  int tmpOutSize = 0;
  int i = 0;
  Result = SBStrUtils.EmptyString;
  if (((aInArr != null) ? aInArr.length : 0) == 0)
  {
   return Result;
  }
  byte[][] tmpArray25 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray25, 0);
  tmpArray25[0] = tmpBuf;
  int[] tmpArray26 = new int[]{0};
  base36Encode(aInArr, tmpArray25, tmpArray26);
  tmpBuf = tmpArray25[0];
  i = tmpArray26[0];
  tmpOutSize = i;
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
  int[] tmpArray27 = new int[]{tmpOutSize};
  byte[][] tmpArray28 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray28, 0);
  tmpArray28[0] = tmpBuf;
  base36Encode(aInArr, tmpArray28, tmpArray27);
  tmpBuf = tmpArray28[0];
  tmpOutSize = tmpArray27[0];
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
  Result = SBUtils.stringOfBytes(tmpBuf);
  byte[][] tmpArray29 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray29, 0);
  tmpArray29[0] = tmpBuf;
  SBUtils.releaseArray(tmpArray29);
  tmpBuf = tmpArray29[0];
  return Result;
 }

 public static final byte[] base36DecodeArray(String aInStr)
 {
  byte[] Result = new byte[0];
  byte[] tmpSrc = new byte[0];
  byte[] tmpBuf = new byte[0];
  int tmpOutSize = 0;
  int i = 0;
  if (((aInStr != null) ? aInStr.length() : 0) == 0)
  {
   Result = SBUtils.emptyArray();
   return Result;
  }
  try
  {
   tmpSrc = SBUtils.bytesOfString(aInStr);
   byte[][] tmpArray30 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray30, 0);
   tmpArray30[0] = tmpBuf;
   int[] tmpArray31 = new int[]{0};
   base36Decode(tmpSrc, tmpArray30, tmpArray31);
   tmpBuf = tmpArray30[0];
   i = tmpArray31[0];
   tmpOutSize = i;
   tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
   int[] tmpArray32 = new int[]{tmpOutSize};
   byte[][] tmpArray33 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray33, 0);
   tmpArray33[0] = tmpBuf;
   base36Decode(tmpSrc, tmpArray33, tmpArray32);
   tmpBuf = tmpArray33[0];
   tmpOutSize = tmpArray32[0];
   Result = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpOutSize], false, true);
  }
  finally
  {
   byte[][] tmpArray34 = new byte[1][];
   system.fpc_initialize_array_dynarr(tmpArray34, 0);
   tmpArray34[0] = tmpSrc;
   SBUtils.releaseArray(tmpArray34);
   tmpSrc = tmpArray34[0];
  }
  return Result;
 }

 public static final byte[] base36EncodeBinary(byte[] aInBuf) throws EElMathException
 {
  byte[] Result = new byte[0];
  int tmpSize = 0;
  byte[] tmpBuf = new byte[0];
  int i = 0;
  if (((aInBuf != null) ? aInBuf.length : 0) == 0)
  {
   Result = SBUtils.emptyArray();
   return Result;
  }
  byte[][] tmpArray35 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray35, 0);
  tmpArray35[0] = tmpBuf;
  int[] tmpArray36 = new int[]{0};
  base36Encode(aInBuf, tmpArray35, tmpArray36);
  tmpBuf = tmpArray35[0];
  i = tmpArray36[0];
  tmpSize = i;
  tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpSize], false, true);
  int[] tmpArray37 = new int[]{tmpSize};
  byte[][] tmpArray38 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray38, 0);
  tmpArray38[0] = tmpBuf;
  base36Encode(aInBuf, tmpArray38, tmpArray37);
  tmpBuf = tmpArray38[0];
  tmpSize = tmpArray37[0];
  Result = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpSize], false, true);
  return Result;
 }

 public static final byte[] base36DecodeBinary(byte[] aInBuf)
 {
  byte[] Result = new byte[0];
  int out_len = 0;
  byte[] out_buffer = new byte[0];
  int i = 0;
  if (((aInBuf != null) ? aInBuf.length : 0) == 0)
  {
   Result = SBUtils.emptyArray();
   return Result;
  }
  byte[][] tmpArray39 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray39, 0);
  tmpArray39[0] = out_buffer;
  int[] tmpArray40 = new int[]{0};
  base36Decode(aInBuf, tmpArray39, tmpArray40);
  out_buffer = tmpArray39[0];
  i = tmpArray40[0];
  out_len = i;
  out_buffer = (byte[]) system.fpc_setlength_dynarr_generic(out_buffer, new byte[out_len], false, true);
  int[] tmpArray41 = new int[]{out_len};
  byte[][] tmpArray42 = new byte[1][];
  system.fpc_initialize_array_dynarr(tmpArray42, 0);
  tmpArray42[0] = out_buffer;
  base36Decode(aInBuf, tmpArray42, tmpArray41);
  out_buffer = tmpArray42[0];
  out_len = tmpArray41[0];
  Result = (byte[]) system.fpc_setlength_dynarr_generic(out_buffer, new byte[out_len], false, true);
  return Result;
 }

}
