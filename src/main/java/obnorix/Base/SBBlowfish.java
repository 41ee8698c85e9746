package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBBlowfish {
static final byte N = (byte)((byte)16);
static int[] ORIG_P = new int [18];
static int[][] ORIG_S = new int [4][(int)256];
// Round function: F(x) = ((S0[x >>> 24] + S1[(x >>> 16) & 255]) ^ S2[(x >>> 8) & 255]) + S3[x & 255]
public static final void encryptBlock(TSBBlowfishContext context, int[] xL, int[] xR)

{
int[] left = new int[1];
int[] right = new int[1];


left[(int)0] = xL[(int)0];
right[(int)0] = xR[(int)0];
left[(int)0] ^= context.P0;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P1;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P2;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P3;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P4;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P5;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P6;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P7;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P8;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P9;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P10;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P11;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P12;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P13;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P14;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P15;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P16;
xR[(int)0] = left[(int)0];
xL[(int)0] = right[(int)0] ^ context.P17;
}
public static final void decryptBlock(TSBBlowfishContext context, int[] xL, int[] xR)

{
int[] left = new int[1];
int[] right = new int[1];


left[(int)0] = xL[(int)0];
right[(int)0] = xR[(int)0];
left[(int)0] ^= context.P17;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P16;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P15;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P14;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P13;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P12;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P11;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P10;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P9;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P8;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P7;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P6;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P5;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P4;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P3;
right[(int)0] ^= (context.S0[((left[(int)0] >>> 24) & 255)] + context.S1[((left[(int)0] >>> 16) & 255)] ^ context.S2[((left[(int)0] >>> 8) & 255)]) + context.S3[(left[(int)0] & 255)] ^ context.P2;
left[(int)0] ^= (context.S0[((right[(int)0] >>> 24) & 255)] + context.S1[((right[(int)0] >>> 16) & 255)] ^ context.S2[((right[(int)0] >>> 8) & 255)]) + context.S3[(right[(int)0] & 255)] ^ context.P1;
xR[(int)0] = left[(int)0];
xL[(int)0] = right[(int)0] ^ context.P0;
}
static final void initializeSP(TSBBlowfishContext context)

{
int i = 0;


{
int _stop1 = (int)255;

i = (int)-1;
do {
i++;
context.S0[i] = ORIG_S[(int)0][i];
context.S1[i] = ORIG_S[(int)1][i];
context.S2[i] = ORIG_S[(int)2][i];
context.S3[i] = ORIG_S[(int)3][i];
} while (!(i >= _stop1));
}
context.P0 = ORIG_P[(int)0];
context.P1 = ORIG_P[(int)1];
context.P2 = ORIG_P[(int)2];
context.P3 = ORIG_P[(int)3];
context.P4 = ORIG_P[(int)4];
context.P5 = ORIG_P[(int)5];
context.P6 = ORIG_P[(int)6];
context.P7 = ORIG_P[(int)7];
context.P8 = ORIG_P[(int)8];
context.P9 = ORIG_P[(int)9];
context.P10 = ORIG_P[(int)10];
context.P11 = ORIG_P[(int)11];
context.P12 = ORIG_P[(int)12];
context.P13 = ORIG_P[(int)13];
context.P14 = ORIG_P[(int)14];
context.P15 = ORIG_P[(int)15];
context.P16 = ORIG_P[(int)16];
context.P17 = ORIG_P[(int)17];
}
static final void seedKeyData(TSBBlowfishContext context, byte[] keyData)

{
byte[] expandedKeyData = new byte[0];
int keyLen = 0;
int rounds = 0;
int i = 0;


if (!((keyData == null))) {
keyLen = keyData.length;
}
// repeat the key until at least 72 bytes are available
rounds = (int)(keyLen+(byte)(71))/ keyLen;
expandedKeyData = (byte[]) system.fpc_setlength_dynarr_generic(expandedKeyData,(byte[])new byte[keyLen*rounds], false, true);


{
int _stop1 = rounds-(byte)(1);

i = (int)-1;
if (i == _stop1) {
} else
   do {
i++;
obnorix.Base.SBBufferUtils.sbMove(keyData,(int)0,expandedKeyData,i*keyLen,keyLen);
} while (i != _stop1);
}
context.P0 ^= ((expandedKeyData[(int)0] & 255)<<(byte)(24) | (expandedKeyData[(int)1] & 255)<<(byte)(16) | (expandedKeyData[(int)2] & 255)<<(byte)(8) | (expandedKeyData[(int)3] & 255));
context.P1 ^= ((expandedKeyData[(int)4] & 255)<<(byte)(24) | (expandedKeyData[(int)5] & 255)<<(byte)(16) | (expandedKeyData[(int)6] & 255)<<(byte)(8) | (expandedKeyData[(int)7] & 255));
context.P2 ^= ((expandedKeyData[(int)8] & 255)<<(byte)(24) | (expandedKeyData[(int)9] & 255)<<(byte)(16) | (expandedKeyData[(int)10] & 255)<<(byte)(8) | (expandedKeyData[(int)11] & 255));
context.P3 ^= ((expandedKeyData[(int)12] & 255)<<(byte)(24) | (expandedKeyData[(int)13] & 255)<<(byte)(16) | (expandedKeyData[(int)14] & 255)<<(byte)(8) | (expandedKeyData[(int)15] & 255));
context.P4 ^= ((expandedKeyData[(int)16] & 255)<<(byte)(24) | (expandedKeyData[(int)17] & 255)<<(byte)(16) | (expandedKeyData[(int)18] & 255)<<(byte)(8) | (expandedKeyData[(int)19] & 255));
context.P5 ^= ((expandedKeyData[(int)20] & 255)<<(byte)(24) | (expandedKeyData[(int)21] & 255)<<(byte)(16) | (expandedKeyData[(int)22] & 255)<<(byte)(8) | (expandedKeyData[(int)23] & 255));
context.P6 ^= ((expandedKeyData[(int)24] & 255)<<(byte)(24) | (expandedKeyData[(int)25] & 255)<<(byte)(16) | (expandedKeyData[(int)26] & 255)<<(byte)(8) | (expandedKeyData[(int)27] & 255));
context.P7 ^= ((expandedKeyData[(int)28] & 255)<<(byte)(24) | (expandedKeyData[(int)29] & 255)<<(byte)(16) | (expandedKeyData[(int)30] & 255)<<(byte)(8) | (expandedKeyData[(int)31] & 255));
context.P8 ^= ((expandedKeyData[(int)32] & 255)<<(byte)(24) | (expandedKeyData[(int)33] & 255)<<(byte)(16) | (expandedKeyData[(int)34] & 255)<<(byte)(8) | (expandedKeyData[(int)35] & 255));
context.P9 ^= ((expandedKeyData[(int)36] & 255)<<(byte)(24) | (expandedKeyData[(int)37] & 255)<<(byte)(16) | (expandedKeyData[(int)38] & 255)<<(byte)(8) | (expandedKeyData[(int)39] & 255));
context.P10 ^= ((expandedKeyData[(int)40] & 255)<<(byte)(24) | (expandedKeyData[(int)41] & 255)<<(byte)(16) | (expandedKeyData[(int)42] & 255)<<(byte)(8) | (expandedKeyData[(int)43] & 255));
context.P11 ^= ((expandedKeyData[(int)44] & 255)<<(byte)(24) | (expandedKeyData[(int)45] & 255)<<(byte)(16) | (expandedKeyData[(int)46] & 255)<<(byte)(8) | (expandedKeyData[(int)47] & 255));
context.P12 ^= ((expandedKeyData[(int)48] & 255)<<(byte)(24) | (expandedKeyData[(int)49] & 255)<<(byte)(16) | (expandedKeyData[(int)50] & 255)<<(byte)(8) | (expandedKeyData[(int)51] & 255));
context.P13 ^= ((expandedKeyData[(int)52] & 255)<<(byte)(24) | (expandedKeyData[(int)53] & 255)<<(byte)(16) | (expandedKeyData[(int)54] & 255)<<(byte)(8) | (expandedKeyData[(int)55] & 255));
context.P14 ^= ((expandedKeyData[(int)56] & 255)<<(byte)(24) | (expandedKeyData[(int)57] & 255)<<(byte)(16) | (expandedKeyData[(int)58] & 255)<<(byte)(8) | (expandedKeyData[(int)59] & 255));
context.P15 ^= ((expandedKeyData[(int)60] & 255)<<(byte)(24) | (expandedKeyData[(int)61] & 255)<<(byte)(16) | (expandedKeyData[(int)62] & 255)<<(byte)(8) | (expandedKeyData[(int)63] & 255));
context.P16 ^= ((expandedKeyData[(int)64] & 255)<<(byte)(24) | (expandedKeyData[(int)65] & 255)<<(byte)(16) | (expandedKeyData[(int)66] & 255)<<(byte)(8) | (expandedKeyData[(int)67] & 255));
context.P17 ^= ((expandedKeyData[(int)68] & 255)<<(byte)(24) | (expandedKeyData[(int)69] & 255)<<(byte)(16) | (expandedKeyData[(int)70] & 255)<<(byte)(8) | (expandedKeyData[(int)71] & 255));
}
static final void encryptSeededContext(TSBBlowfishContext context)

{
int[] xL = new int[1];
int[] xR = new int[1];
int i = 0;


xL[(int)0] = (int)0;
xR[(int)0] = (int)0;
encryptBlock(context, xL, xR);
context.P0 = xL[(int)0];
context.P1 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P2 = xL[(int)0];
context.P3 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P4 = xL[(int)0];
context.P5 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P6 = xL[(int)0];
context.P7 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P8 = xL[(int)0];
context.P9 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P10 = xL[(int)0];
context.P11 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P12 = xL[(int)0];
context.P13 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P14 = xL[(int)0];
context.P15 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P16 = xL[(int)0];
context.P17 = xR[(int)0];


{
int _stop1 = (int)127;

i = (int)-1;
do {
i++;
encryptBlock(context, xL, xR);
context.S0[i*2] = xL[(int)0];
context.S0[i*2+1] = xR[(int)0];
} while (!(i >= _stop1));
}


{
int _stop2 = (int)127;

i = (int)-1;
do {
i++;
encryptBlock(context, xL, xR);
context.S1[i*2] = xL[(int)0];
context.S1[i*2+1] = xR[(int)0];
} while (!(i >= _stop2));
}


{
int _stop3 = (int)127;

i = (int)-1;
do {
i++;
encryptBlock(context, xL, xR);
context.S2[i*2] = xL[(int)0];
context.S2[i*2+1] = xR[(int)0];
} while (!(i >= _stop3));
}


{
int _stop4 = (int)127;

i = (int)-1;
do {
i++;
encryptBlock(context, xL, xR);
context.S3[i*2] = xL[(int)0];
context.S3[i*2+1] = xR[(int)0];
} while (!(i >= _stop4));
}
}
public static final void initialize(TSBBlowfishContext context, byte[] keyData)

{

initializeSP(context);
seedKeyData(context, keyData);
encryptSeededContext(context);
}
public static final void eksInitialize(TSBBlowfishContext context, int cost, byte[] salt, byte[] password)

{
int[] xL = new int[1];
int[] xR = new int[1];
int n = 0;
int i = 0;

initializeSP(context);
seedKeyData(context, password);
xL[(int)0] = ((salt[(int)0] & 255)<<(byte)(24) | (salt[(int)1] & 255)<<(byte)(16) | (salt[(int)2] & 255)<<(byte)(8) | (salt[(int)3] & 255));
xR[(int)0] = ((salt[(int)4] & 255)<<(byte)(24) | (salt[(int)5] & 255)<<(byte)(16) | (salt[(int)6] & 255)<<(byte)(8) | (salt[(int)7] & 255));
encryptBlock(context, xL, xR);
context.P0 = xL[(int)0];
context.P1 = xR[(int)0];
xL[(int)0] ^= (salt[(int)8] & 255)<<(byte)(24) | (salt[(int)9] & 255)<<(byte)(16) | (salt[(int)10] & 255)<<(byte)(8) | (salt[(int)11] & 255);
xR[(int)0] ^= (salt[(int)12] & 255)<<(byte)(24) | (salt[(int)13] & 255)<<(byte)(16) | (salt[(int)14] & 255)<<(byte)(8) | (salt[(int)15] & 255);
encryptBlock(context, xL, xR);
context.P2 = xL[(int)0];
context.P3 = xR[(int)0];
xL[(int)0] ^= (salt[(int)0] & 255)<<(byte)(24) | (salt[(int)1] & 255)<<(byte)(16) | (salt[(int)2] & 255)<<(byte)(8) | (salt[(int)3] & 255);
xR[(int)0] ^= (salt[(int)4] & 255)<<(byte)(24) | (salt[(int)5] & 255)<<(byte)(16) | (salt[(int)6] & 255)<<(byte)(8) | (salt[(int)7] & 255);
encryptBlock(context, xL, xR);
context.P4 = xL[(int)0];
context.P5 = xR[(int)0];
xL[(int)0] ^= (salt[(int)8] & 255)<<(byte)(24) | (salt[(int)9] & 255)<<(byte)(16) | (salt[(int)10] & 255)<<(byte)(8) | (salt[(int)11] & 255);
xR[(int)0] ^= (salt[(int)12] & 255)<<(byte)(24) | (salt[(int)13] & 255)<<(byte)(16) | (salt[(int)14] & 255)<<(byte)(8) | (salt[(int)15] & 255);
encryptBlock(context, xL, xR);
context.P6 = xL[(int)0];
context.P7 = xR[(int)0];
xL[(int)0] ^= (salt[(int)0] & 255)<<(byte)(24) | (salt[(int)1] & 255)<<(byte)(16) | (salt[(int)2] & 255)<<(byte)(8) | (salt[(int)3] & 255);
xR[(int)0] ^= (salt[(int)4] & 255)<<(byte)(24) | (salt[(int)5] & 255)<<(byte)(16) | (salt[(int)6] & 255)<<(byte)(8) | (salt[(int)7] & 255);
encryptBlock(context, xL, xR);
context.P8 = xL[(int)0];
context.P9 = xR[(int)0];
xL[(int)0] ^= (salt[(int)8] & 255)<<(byte)(24) | (salt[(int)9] & 255)<<(byte)(16) | (salt[(int)10] & 255)<<(byte)(8) | (salt[(int)11] & 255);
xR[(int)0] ^= (salt[(int)12] & 255)<<(byte)(24) | (salt[(int)13] & 255)<<(byte)(16) | (salt[(int)14] & 255)<<(byte)(8) | (salt[(int)15] & 255);
encryptBlock(context, xL, xR);
context.P10 = xL[(int)0];
context.P11 = xR[(int)0];
xL[(int)0] ^= (salt[(int)0] & 255)<<(byte)(24) | (salt[(int)1] & 255)<<(byte)(16) | (salt[(int)2] & 255)<<(byte)(8) | (salt[(int)3] & 255);
xR[(int)0] ^= (salt[(int)4] & 255)<<(byte)(24) | (salt[(int)5] & 255)<<(byte)(16) | (salt[(int)6] & 255)<<(byte)(8) | (salt[(int)7] & 255);
encryptBlock(context, xL, xR);
context.P12 = xL[(int)0];
context.P13 = xR[(int)0];
xL[(int)0] ^= (salt[(int)8] & 255)<<(byte)(24) | (salt[(int)9] & 255)<<(byte)(16) | (salt[(int)10] & 255)<<(byte)(8) | (salt[(int)11] & 255);
xR[(int)0] ^= (salt[(int)12] & 255)<<(byte)(24) | (salt[(int)13] & 255)<<(byte)(16) | (salt[(int)14] & 255)<<(byte)(8) | (salt[(int)15] & 255);
encryptBlock(context, xL, xR);
context.P14 = xL[(int)0];
context.P15 = xR[(int)0];
xL[(int)0] ^= (salt[(int)0] & 255)<<(byte)(24) | (salt[(int)1] & 255)<<(byte)(16) | (salt[(int)2] & 255)<<(byte)(8) | (salt[(int)3] & 255);
xR[(int)0] ^= (salt[(int)4] & 255)<<(byte)(24) | (salt[(int)5] & 255)<<(byte)(16) | (salt[(int)6] & 255)<<(byte)(8) | (salt[(int)7] & 255);
encryptBlock(context, xL, xR);
context.P16 = xL[(int)0];
context.P17 = xR[(int)0];


{
int _stop1 = (int)63;

n = (int)-1;
do {
n++;
i = n<<(byte)(2);
xL[(int)0] ^= (salt[(int)8] & 255)<<(byte)(24) | (salt[(int)9] & 255)<<(byte)(16) | (salt[(int)10] & 255)<<(byte)(8) | (salt[(int)11] & 255);
xR[(int)0] ^= (salt[(int)12] & 255)<<(byte)(24) | (salt[(int)13] & 255)<<(byte)(16) | (salt[(int)14] & 255)<<(byte)(8) | (salt[(int)15] & 255);
encryptBlock(context, xL, xR);
context.S0[i] = xL[(int)0];
context.S0[i+(byte)(1)] = xR[(int)0];
xL[(int)0] ^= (salt[(int)0] & 255)<<(byte)(24) | (salt[(int)1] & 255)<<(byte)(16) | (salt[(int)2] & 255)<<(byte)(8) | (salt[(int)3] & 255);
xR[(int)0] ^= (salt[(int)4] & 255)<<(byte)(24) | (salt[(int)5] & 255)<<(byte)(16) | (salt[(int)6] & 255)<<(byte)(8) | (salt[(int)7] & 255);
encryptBlock(context, xL, xR);
context.S0[i+(byte)(2)] = xL[(int)0];
context.S0[i+(byte)(3)] = xR[(int)0];
} while (!(n >= _stop1));
}


{
int _stop2 = (int)63;

n = (int)-1;
do {
n++;
i = n<<(byte)(2);
xL[(int)0] ^= (salt[(int)8] & 255)<<(byte)(24) | (salt[(int)9] & 255)<<(byte)(16) | (salt[(int)10] & 255)<<(byte)(8) | (salt[(int)11] & 255);
xR[(int)0] ^= (salt[(int)12] & 255)<<(byte)(24) | (salt[(int)13] & 255)<<(byte)(16) | (salt[(int)14] & 255)<<(byte)(8) | (salt[(int)15] & 255);
encryptBlock(context, xL, xR);
context.S1[i] = xL[(int)0];
context.S1[i+(byte)(1)] = xR[(int)0];
xL[(int)0] ^= (salt[(int)0] & 255)<<(byte)(24) | (salt[(int)1] & 255)<<(byte)(16) | (salt[(int)2] & 255)<<(byte)(8) | (salt[(int)3] & 255);
xR[(int)0] ^= (salt[(int)4] & 255)<<(byte)(24) | (salt[(int)5] & 255)<<(byte)(16) | (salt[(int)6] & 255)<<(byte)(8) | (salt[(int)7] & 255);
encryptBlock(context, xL, xR);
context.S1[i+(byte)(2)] = xL[(int)0];
context.S1[i+(byte)(3)] = xR[(int)0];
} while (!(n >= _stop2));
}


{
int _stop3 = (int)63;

n = (int)-1;
do {
n++;
i = n<<(byte)(2);
xL[(int)0] ^= (salt[(int)8] & 255)<<(byte)(24) | (salt[(int)9] & 255)<<(byte)(16) | (salt[(int)10] & 255)<<(byte)(8) | (salt[(int)11] & 255);
xR[(int)0] ^= (salt[(int)12] & 255)<<(byte)(24) | (salt[(int)13] & 255)<<(byte)(16) | (salt[(int)14] & 255)<<(byte)(8) | (salt[(int)15] & 255);
encryptBlock(context, xL, xR);
context.S2[i] = xL[(int)0];
context.S2[i+(byte)(1)] = xR[(int)0];
xL[(int)0] ^= (salt[(int)0] & 255)<<(byte)(24) | (salt[(int)1] & 255)<<(byte)(16) | (salt[(int)2] & 255)<<(byte)(8) | (salt[(int)3] & 255);
xR[(int)0] ^= (salt[(int)4] & 255)<<(byte)(24) | (salt[(int)5] & 255)<<(byte)(16) | (salt[(int)6] & 255)<<(byte)(8) | (salt[(int)7] & 255);
encryptBlock(context, xL, xR);
context.S2[i+(byte)(2)] = xL[(int)0];
context.S2[i+(byte)(3)] = xR[(int)0];
} while (!(n >= _stop3));
}


{
int _stop4 = (int)63;

n = (int)-1;
do {
n++;
i = n<<(byte)(2);
xL[(int)0] ^= (salt[(int)8] & 255)<<(byte)(24) | (salt[(int)9] & 255)<<(byte)(16) | (salt[(int)10] & 255)<<(byte)(8) | (salt[(int)11] & 255);
xR[(int)0] ^= (salt[(int)12] & 255)<<(byte)(24) | (salt[(int)13] & 255)<<(byte)(16) | (salt[(int)14] & 255)<<(byte)(8) | (salt[(int)15] & 255);
encryptBlock(context, xL, xR);
context.S3[i] = xL[(int)0];
context.S3[i+(byte)(1)] = xR[(int)0];
xL[(int)0] ^= (salt[(int)0] & 255)<<(byte)(24) | (salt[(int)1] & 255)<<(byte)(16) | (salt[(int)2] & 255)<<(byte)(8) | (salt[(int)3] & 255);
xR[(int)0] ^= (salt[(int)4] & 255)<<(byte)(24) | (salt[(int)5] & 255)<<(byte)(16) | (salt[(int)6] & 255)<<(byte)(8) | (salt[(int)7] & 255);
encryptBlock(context, xL, xR);
context.S3[i+(byte)(2)] = xL[(int)0];
context.S3[i+(byte)(3)] = xR[(int)0];
} while (!(n >= _stop4));
}


{
// 2^cost rounds of alternating password/salt re-keying
int _stop5 = (1<<(byte)(cost))-1;

n = (int)-1;
do {
n++;
seedKeyData(context, password);
encryptSeededContext(context);
seedKeyData(context, salt);
encryptSeededContext(context);
} while (!(n >= _stop5));
}
}
// Reads a big-endian 32-bit word, wrapping around to the start of the buffer when its end is reached
static final int bytesToUInt32(byte[] inBuffer, int inBufferLen, int[] ptr)

{
int result = 0;
int i = 0;


{
int _stop1 = (int)3;

i = (int)-1;
do {
i++;
if (inBufferLen <= ptr[(int)0]) {
ptr[(int)0] = (int)0;
}
result = result<<(byte)(8) | (inBuffer[ptr[(int)0]] & 255);
ptr[(int)0]++;
} while (!(i >= _stop1));
}
return result;
}
public static final void eksInitializeEx(TSBBlowfishContext context, byte[] salt, byte[] password)

{
int[] xL = new int[1];
int[] xR = new int[1];
int n = 0;
int[] p = new int[1];
int i = 0;

initializeSP(context);
n = (password == null) ? 0 : password.length;
p[(int)0] = (int)0;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P0 = xL[(int)0] ^ context.P0;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P1 = xL[(int)0] ^ context.P1;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P2 = xL[(int)0] ^ context.P2;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P3 = xL[(int)0] ^ context.P3;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P4 = xL[(int)0] ^ context.P4;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P5 = xL[(int)0] ^ context.P5;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P6 = xL[(int)0] ^ context.P6;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P7 = xL[(int)0] ^ context.P7;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P8 = xL[(int)0] ^ context.P8;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P9 = xL[(int)0] ^ context.P9;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P10 = xL[(int)0] ^ context.P10;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P11 = xL[(int)0] ^ context.P11;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P12 = xL[(int)0] ^ context.P12;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P13 = xL[(int)0] ^ context.P13;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P14 = xL[(int)0] ^ context.P14;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P15 = xL[(int)0] ^ context.P15;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P16 = xL[(int)0] ^ context.P16;
n = (password == null) ? 0 : password.length;
xL[(int)0] = bytesToUInt32(password, n, p);
context.P17 = xL[(int)0] ^ context.P17;
n = (salt == null) ? 0 : salt.length;
p[(int)0] = (int)0;
xL[(int)0] = bytesToUInt32(salt, n, p);
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p);
encryptBlock(context, xL, xR);
context.P0 = xL[(int)0];
context.P1 = xR[(int)0];
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.P2 = xL[(int)0];
context.P3 = xR[(int)0];
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.P4 = xL[(int)0];
context.P5 = xR[(int)0];
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.P6 = xL[(int)0];
context.P7 = xR[(int)0];
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.P8 = xL[(int)0];
context.P9 = xR[(int)0];
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.P10 = xL[(int)0];
context.P11 = xR[(int)0];
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.P12 = xL[(int)0];
context.P13 = xR[(int)0];
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.P14 = xL[(int)0];
context.P15 = xR[(int)0];
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.P16 = xL[(int)0];
context.P17 = xR[(int)0];


{
int _stop1 = (int)255;

for (i = (int)0; i <= _stop1; i += 2) {
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.S0[i] = xL[(int)0];
context.S0[i+(byte)(1)] = xR[(int)0];
}
}


{
int _stop2 = (int)255;

for (i = (int)0; i <= _stop2; i += 2) {
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.S1[i] = xL[(int)0];
context.S1[i+(byte)(1)] = xR[(int)0];
}
}


{
int _stop3 = (int)255;

for (i = (int)0; i <= _stop3; i += 2) {
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.S2[i] = xL[(int)0];
context.S2[i+(byte)(1)] = xR[(int)0];
}
}


{
int _stop4 = (int)255;

for (i = (int)0; i <= _stop4; i += 2) {
n = (salt == null) ? 0 : salt.length;
xL[(int)0] = bytesToUInt32(salt, n, p) ^ xL[(int)0];
n = (salt == null) ? 0 : salt.length;
xR[(int)0] = bytesToUInt32(salt, n, p) ^ xR[(int)0];
encryptBlock(context, xL, xR);
context.S3[i] = xL[(int)0];
context.S3[i+(byte)(1)] = xR[(int)0];
}
}
}
public static final void eksInitializeEx0(TSBBlowfishContext context, byte[] password)

{
int[] xL = new int[1];
int[] xR = new int[1];
int n = 0;
int[] p = new int[1];

p[(int)0] = (int)0;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P0 = xL[(int)0] ^ context.P0;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P1 = xL[(int)0] ^ context.P1;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P2 = xL[(int)0] ^ context.P2;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P3 = xL[(int)0] ^ context.P3;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P4 = xL[(int)0] ^ context.P4;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P5 = xL[(int)0] ^ context.P5;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P6 = xL[(int)0] ^ context.P6;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P7 = xL[(int)0] ^ context.P7;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P8 = xL[(int)0] ^ context.P8;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P9 = xL[(int)0] ^ context.P9;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P10 = xL[(int)0] ^ context.P10;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P11 = xL[(int)0] ^ context.P11;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P12 = xL[(int)0] ^ context.P12;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P13 = xL[(int)0] ^ context.P13;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P14 = xL[(int)0] ^ context.P14;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P15 = xL[(int)0] ^ context.P15;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P16 = xL[(int)0] ^ context.P16;
xL[(int)0] = bytesToUInt32(password, (password == null) ? 0 : password.length, p);
context.P17 = xL[(int)0] ^ context.P17;
xL[(int)0] = (int)0;
xR[(int)0] = (int)0;
encryptBlock(context, xL, xR);
context.P0 = xL[(int)0];
context.P1 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P2 = xL[(int)0];
context.P3 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P4 = xL[(int)0];
context.P5 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P6 = xL[(int)0];
context.P7 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P8 = xL[(int)0];
context.P9 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P10 = xL[(int)0];
context.P11 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P12 = xL[(int)0];
context.P13 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P14 = xL[(int)0];
context.P15 = xR[(int)0];
encryptBlock(context, xL, xR);
context.P16 = xL[(int)0];
context.P17 = xR[(int)0];


{
int _stop1 = (int)255;

for (n = (int)0; n <= _stop1; n += 2) {
encryptBlock(context, xL, xR);
context.S0[n] = xL[(int)0];
context.S0[n+(byte)(1)] = xR[(int)0];
}
}


{
int _stop2 = (int)255;

for (n = (int)0; n <= _stop2; n += 2) {
encryptBlock(context, xL, xR);
context.S1[n] = xL[(int)0];
context.S1[n+(byte)(1)] = xR[(int)0];
}
}


{
int _stop3 = (int)255;

for (n = (int)0; n <= _stop3; n += 2) {
encryptBlock(context, xL, xR);
context.S2[n] = xL[(int)0];
context.S2[n+(byte)(1)] = xR[(int)0];
}
}


{
int _stop4 = (int)255;

for (n = (int)0; n <= _stop4; n += 2) {
encryptBlock(context, xL, xR);
context.S3[n] = xL[(int)0];
context.S3[n+(byte)(1)] = xR[(int)0];
}
}
}
static {
system.fpc_tcon_cardinal_array_from_string("", ORIG_P, 0, 18);
system.fpc_tcon_cardinal_array_from_string("", ORIG_S[0], 0, 256);
system.fpc_tcon_cardinal_array_from_string("", ORIG_S[1], 0, 256);
system.fpc_tcon_cardinal_array_from_string("", ORIG_S[2], 0, 256);
system.fpc_tcon_cardinal_array_from_string("", ORIG_S[3], 0, 256);
}
}
