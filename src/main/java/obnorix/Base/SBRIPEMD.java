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
    if (Integer.compareUnsigned(Context.BufSize, 64 - 8) > 0)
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
    system.fpc_tcon_cardinal_array_from_string("", RMD_K, 0, 5);
    system.fpc_tcon_cardinal_array_from_string("", RMD_Kd, 0, 5);
    system.fpc_tcon_byte_array_from_string("", RMD_r, 0, 80);
    system.fpc_tcon_byte_array_from_string("", RMD_rd, 0, 80);
    system.fpc_tcon_byte_array_from_string("", RMD_s, 0, 80);
    system.fpc_tcon_byte_array_from_string("", RMD_sd, 0, 80);
  }
}
