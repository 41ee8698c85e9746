package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBRIPEMD
{
  
  static final byte RMD_BLOCKSIZE = 64;
  
static int[] RMD_K = new int[5];

static int[] RMD_Kd = new int[5];

static byte[] RMD_r = new byte[80];

static byte[] RMD_rd = new byte[80];

static byte[] RMD_s = new byte[80];

static byte[] RMD_sd = new byte[80];
  
  public static final void initializeRMD160(TRMD160Context Context)
  {
    if (Context.Buffer == null || Context.Buffer.length != 16)
      Context.Buffer = SBBufferUtils.newUInt32Array(16);
    
    Context.BufSize = 0;
    Context.MessageSizeLo = 0;
    Context.MessageSizeHi = 0;
    Context.h1 = 0x67452301;
    Context.h2 = 0xEFCDAB89;
    Context.h3 = 0x98BADCFE;
    Context.h4 = 0x10325476;
    Context.h5 = 0xC3D2E1F0;
  }
  
  // Five rounds of 16 steps each, run on the left (h) and right (j) lines in parallel.
  static final void hashBlockRMD160(TRMD160Context Context, int[] Buffer)
  {
    final int[] buffer = Buffer;
    int h1 = Context.h1;
    int h2 = Context.h2;
    int h3 = Context.h3;
    int h4 = Context.h4;
    int h5 = Context.h5;
    int j1 = Context.h1;
    int j2 = Context.h2;
    int j3 = Context.h3;
    int j4 = Context.h4;
    int j5 = Context.h5;
    for(int i = 0; ; i++)
    {
      int t = h1 + (h2 ^ h3 ^ h4);
      t += buffer[(0xFF & RMD_r[i])] + RMD_K[0];
      t = (t << (0xFF & RMD_s[i])) | (t >>> (32 - (0xFF & RMD_s[i])));
      t += h5;
      h1 = h5;
      h5 = h4;
      h4 = (h3 << 10) | (h3 >>> (32 - 10));
      h3 = h2;
      h2 = t;
      t = j1 + (j2 ^ (j3 | (~j4)));
      t += buffer[(0xFF & RMD_rd[i])] + RMD_Kd[0];
      t = (t << (0xFF & RMD_sd[i])) | (t >>> (32 - (0xFF & RMD_sd[i])));
      t += j5;
      j1 = j5;
      j5 = j4;
      j4 = (j3 << 10) | (j3 >>> (32 - 10));
      j3 = j2;
      j2 = t;
      if(i == 15)
      {
        
        break;
      }
    }
      for(int i = 16; ; i++)
      {
          int t = h1 + ((h2 & h3) | ((~h2) & h4));
          t += buffer[(0xFF & RMD_r[i])] + RMD_K[1];
          t = (t << (0xFF & RMD_s[i])) | (t >>> (32 - (0xFF & RMD_s[i])));
          t += h5;
          h1 = h5;
          h5 = h4;
          h4 = (h3 << 10) | (h3 >>> (32 - 10));
          h3 = h2;
          h2 = t;
          t = j1 + ((j2 & j4) | (j3 & (~j4)));
          t += buffer[(0xFF & RMD_rd[i])] + RMD_Kd[1];
          t = (t << (0xFF & RMD_sd[i])) | (t >>> (32 - (0xFF & RMD_sd[i])));
          t += j5;
          j1 = j5;
          j5 = j4;
          j4 = (j3 << 10) | (j3 >>> (32 - 10));
          j3 = j2;
          j2 = t;
          if(i == 31)
          {
            
            break;
          }
      }
        for(int i = 32; ; i++)
        {
            int t = h1 + ((h2 | (~h3)) ^ h4);
            t += buffer[(0xFF & RMD_r[i])] + RMD_K[2];
            t = (t << (0xFF & RMD_s[i])) | (t >>> (32 - (0xFF & RMD_s[i])));
            t += h5;
            h1 = h5;
            h5 = h4;
            h4 = (h3 << 10) | (h3 >>> (32 - 10));
            h3 = h2;
            h2 = t;
            t = j1 + ((j2 | (~j3)) ^ j4);
            t += buffer[(0xFF & RMD_rd[i])] + RMD_Kd[2];
            t = (t << (0xFF & RMD_sd[i])) | (t >>> (32 - (0xFF & RMD_sd[i])));
            t += j5;
            j1 = j5;
            j5 = j4;
            j4 = (j3 << 10) | (j3 >>> (32 - 10));
            j3 = j2;
            j2 = t;
            if(i == 47)
            {
                
                break;
            }
        }
          for(int i = 48; ; i++)
          {
              int t = h1 + ((h2 & h4) | (h3 & (~h4)));
              t += buffer[(0xFF & RMD_r[i])] + RMD_K[3];
              t = (t << (0xFF & RMD_s[i])) | (t >>> (32 - (0xFF & RMD_s[i])));
              t += h5;
              h1 = h5;
              h5 = h4;
              h4 = (h3 << 10) | (h3 >>> (32 - 10));
              h3 = h2;
              h2 = t;
              t = j1 + ((j2 & j3) | ((~j2) & j4));
              t += buffer[(0xFF & RMD_rd[i])] + RMD_Kd[3];
              t = (t << (0xFF & RMD_sd[i])) | (t >>> (32 - (0xFF & RMD_sd[i])));
              t += j5;
              j1 = j5;
              j5 = j4;
              j4 = (j3 << 10) | (j3 >>> (32 - 10));
              j3 = j2;
              j2 = t;
              if(i == 63)
              {
                  
                  break;
              }
          }
            for(int i = 64; ; i++)
            {
                int t = h1 + (h2 ^ (h3 | (~h4)));
                t += buffer[(0xFF & RMD_r[i])] + RMD_K[4];
                t = (t << (0xFF & RMD_s[i])) | (t >>> (32 - (0xFF & RMD_s[i])));
                t += h5;
                h1 = h5;
                h5 = h4;
                h4 = (h3 << 10) | (h3 >>> (32 - 10));
                h3 = h2;
                h2 = t;
                t = j1 + (j2 ^ j3 ^ j4);
                t += buffer[(0xFF & RMD_rd[i])] + RMD_Kd[4];
                t = (t << (0xFF & RMD_sd[i])) | (t >>> (32 - (0xFF & RMD_sd[i])));
                t += j5;
                j1 = j5;
                j5 = j4;
                j4 = (j3 << 10) | (j3 >>> (32 - 10));
                j3 = j2;
                j2 = t;
                if(i == 79)
                {
                    
                    break;
                }
            }
              int t = h3 + j4 + Context.h2; Context.h2 = h4 + j5 + Context.h3;
              Context.h3 = h5 + j1 + Context.h4; Context.h4 = h1 + j2 + Context.h5;
              Context.h5 = h2 + j3 + Context.h1; Context.h1 = t;
  }
  
  public static final void hashRMD160(TRMD160Context Context, byte[] Buffer, int BufferLen)
  {
    long ofs = 0L;
    while (true)
    {
      if (Context.BufSize + ((BufferLen & 0xFFFFFFFFL) - ofs) >= 64L)
      {
        SBBufferUtils.sbMove(Buffer, (int) ofs, Context.Buffer, Context.BufSize, 64 - Context.BufSize);
        hashBlockRMD160(Context, Context.Buffer);
        Context.MessageSizeLo += 64;
        if (Integer.compareUnsigned(Context.MessageSizeLo, 64) < 0)
          Context.MessageSizeHi++;
        ofs += 64 - Context.BufSize;
        Context.BufSize = 0;
        continue;
      }
      else if (ofs < (BufferLen & 0xFFFFFFFFL))
      {
        SBBufferUtils.sbMove(Buffer, (int)ofs, Context.Buffer, Context.BufSize, BufferLen - (int)ofs);
        Context.BufSize += (BufferLen - (int)ofs);
        
        break;
      }
      break;
    }
  }
  
  public static final void hashRMD160(TRMD160Context Context, byte[] Buffer)
  {
    int len = 0;
    if (Buffer != null)
      len = Buffer.length;
    hashRMD160(Context, Buffer, len);
  }
  
  public static final TMessageDigest160 hashRMD160(byte[] Buffer, int BufferLen)
  {
    TMessageDigest160 Result = new TMessageDigest160();
    TRMD160Context Context = new TRMD160Context();
    initializeRMD160(Context);
    hashRMD160(Context, Buffer, BufferLen);
    finalizeRMD160(Context).fpcDeepCopy(Result);
    return Result;
  }
  
  public static final TMessageDigest160 hashRMD160(byte[] Buffer)
  {
    TMessageDigest160 Result = new TMessageDigest160();
    int len = 0;
    if (Buffer != null)
      len = Buffer.length;
    hashRMD160(Buffer, len).fpcDeepCopy(Result);
    return Result;
  }
  
  public static final TMessageDigest160 hashRMD160(String Buffer)
  {
    TMessageDigest160 Result = new TMessageDigest160();
    hashRMD160(SBUtils.bytesOfString(Buffer)).fpcDeepCopy(Result);
    return Result;
  }
  
  public static final TMessageDigest160 finalizeRMD160(TRMD160Context Context)
  {
    TMessageDigest160 Result = new TMessageDigest160();
    Context.MessageSizeLo += Context.BufSize;
    if (Integer.compareUnsigned(Context.BufSize, Context.MessageSizeLo) > 0)
      Context.MessageSizeHi++;
    byte[] Padding = SBBufferUtils.newByteArray(64 - Context.BufSize);
    SBBufferUtils.sbMove(Padding, 0, Context.Buffer, Context.BufSize, 64 - Context.BufSize);
    if (Padding == null || Padding.length < 1)
      Padding = SBBufferUtils.newByteArray(1);
    Padding[0] = (byte)0x80;
    SBBufferUtils.sbMove(Padding, 0, Context.Buffer, Context.BufSize, 1);
    if (SBDumper.Dumper != null)
      SBDumper.Dumper.getLevel().fpcOrdinal();
    if (Integer.compareUnsigned(Context.BufSize, 64 - 8) >= 0)
    {
      hashBlockRMD160( Context, Context.Buffer);
      SBBufferUtils.zeroBytes(Context.Buffer);
    }

    int x = Context.MessageSizeLo << 3;
    Context.Buffer[14] = x;
    int y = (Context.MessageSizeHi << 3) | (Context.MessageSizeLo >>> 29);
    Context.Buffer[15] = y;
    hashBlockRMD160(Context, Context.Buffer);
    Result.A = Context.h1;
    Result.B = Context.h2;
    Result.C = Context.h3;
    Result.D = Context.h4;
    Result.E = Context.h5;
    byte[][] paddingRef = new byte[1][];
    system.fpc_initialize_array_dynarr(paddingRef, 0);
    paddingRef[0] = Padding;
    SBUtils.releaseArray(paddingRef);
    Padding = paddingRef[0];
    return Result;
  }
  
  static
  {
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0000\u5a82\u7999\u6ed9\ueba1\u8f1b\ubcdc\ua953\ufd4e", RMD_K, 0, 5);
    system.fpc_tcon_cardinal_array_from_string("\u50a2\u8be6\u5c4d\ud124\u6d70\u3ef3\u7a6d\u76e9\u0000\u0000", RMD_Kd, 0, 5);
    system.fpc_tcon_byte_array_from_string("\u0001\u0203\u0405\u0607\u0809\u0a0b\u0c0d\u0e0f\u0704\u0d01\u0a06\u0f03\u0c00\u0905\u020e\u0b08\u030a\u0e04\u090f\u0801\u0207\u0006\u0d0b\u050c\u0109\u0b0a\u0008\u0c04\u0d03\u070f\u0e05\u0602\u0400\u0509\u070c\u020a\u0e01\u0308\u0b06\u0f0d", RMD_r, 0, 80);
    system.fpc_tcon_byte_array_from_string("\u050e\u0700\u0902\u0b04\u0d06\u0f08\u010a\u030c\u060b\u0307\015\u050a\u0e0f\u080c\u0409\u0102\u0f05\u0103\u070e\u0609\u0b08\u0c02\u0a00\u040d\u0806\u0401\u030b\u0f00\u050c\u020d\u0907\u0a0e\u0c0f\u0a04\u0105\u0807\u0602\u0d0e\u0003\u090b", RMD_rd, 0, 80);
    system.fpc_tcon_byte_array_from_string("\u0b0e\u0f0c\u0508\u0709\u0b0d\u0e0f\u0607\u0908\u0706\u080d\u0b09\u070f\u070c\u0f09\u0b07\u0d0c\u0b0d\u0607\u0e09\u0d0f\u0e08\u0d06\u050c\u0705\u0b0c\u0e0f\u0e0f\u0908\u090e\u0506\u0806\u050c\u090f\u050b\u0608\u0d0c\u050c\u0d0e\u0b08\u0506", RMD_s, 0, 80);
    system.fpc_tcon_byte_array_from_string("\u0809\u090b\u0d0f\u0f05\u0707\u080b\u0e0e\u0c06\u090d\u0f07\u0c08\u090b\u0707\u0c07\u060f\u0d0b\u0907\u0f0b\u0806\u060e\u0c0d\u050e\u0d0d\u0705\u0f05\u080b\u0e0e\u060e\u0609\u0c09\u0c05\u0f08\u0805\u0c09\u0c05\u0e06\u080d\u0605\u0f0d\u0b0b", RMD_sd, 0, 80);
  }
}
