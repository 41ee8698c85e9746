/*
 * Generates elliptic-curve key pairs, creates and checks ECDSA signatures, and encodes and decodes
 * EC private keys as ASN.1 structures. Curve parameters arrive as byte buffers. The core routines
 * parse them into TLInt big integers through SBMath and SBECCommon. They then do point
 * multiplication in SBECMath on a prime or a binary field, chosen by FieldType, and write results
 * through one-element arrays used as output parameters. The generate, sign and decode methods
 * share a size rule: when a caller's buffer size is too small they write the needed sizes back
 * (and generate and sign return false), so a caller can call once to learn sizes and again with
 * big enough buffers. Key generation either computes k*G directly (generateEx, generateforSSH) or
 * goes through intExternalGenerate to the platform's JCA "EC" KeyPairGenerator
 * (externalGenerateEx).
 */
package obnorix.Base;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import org.freepascal.rtl.system;

/**
 * Stateless holder of static EC routines; the only shared state is the two message constants, and
 * each TLInt is created with lCreate before a try and released with lDestroy in the matching
 * finally.
 */
public final class SBECDSA {
   /**
    * Message for parameter failures: raised when external generation reports failure and when
    * signEx gets a private key longer than the order.
    */
   static final String SInvalidECParameter = "Invalid EC parameter";
   /**
    * Message thrown by every branch that sees a FieldType other than 24577 or 24578, after the
    * size checks have passed.
    */
   static final String SUnsupportedField = "Unsupported field";
   
   /**
    * Builds a JCA ECParameterSpec from the raw curve buffers, lets the platform "EC"
    * KeyPairGenerator make a key pair, and converts the public point's affine X and Y and the
    * private scalar back to library byte format. Returns true on success. On an exception it
    * returns false with all three outputs null, unless the default handler asks for a rethrow.
    */
   public static final boolean intExternalGenerateJava(
      byte[] AA, byte[] BB, byte[] Gx, byte[] Gy, 
      byte[] ROrder, byte[] PX, 
      int CurveID, byte[] Oid,
      int FieldType, int Options, 
      byte[][] PrivateKey, byte[][] PublicKeyX, byte[][] PublicKeyY) {
      boolean result = false;

      // Cleared before anything can throw, so a swallowed exception leaves the caller with nulls
      // rather than stale values.
      PrivateKey[0] = null;
      PublicKeyX[0] = null;
      PublicKeyY[0] = null;

      ECField field;
      EllipticCurve curve;
      ECPoint point;
      ECParameterSpec spec;
      KeyPairGenerator gen;
      KeyPair pair;

      // Starts empty and is resized to exactly three entries in the binary-field branch, because
      // ECFieldF2m is given three middle-term exponents.
      int[] e = new int[0];

      try {
            // FieldType 24577 selects a prime field, with PX taken as the field prime; any other
            // value falls through to the binary-field branch.
            if (FieldType == 24577) {
                field = new ECFieldFp(new BigInteger(SBUtils.byteArrayToJByteArray(SBMath.sbbIntToJavaInt(PX))));
            } else {
                // Binary-field branch: PX is parsed into a TLInt, and getBinaryFieldK derives the
                // degree m and the exponents k1, k2, k3 from it; the TLInt is destroyed in the
                // finally even if parsing fails.
                TLInt[] lx = new TLInt[1];
                SBMath.lCreate(lx);
                try {
                    SBMath.pointerToLInt(lx, PX, 0, ((PX != null) ? (PX.length) : (0)));
                    
                    int[] m = {0}, k1 = {0}, k2 = {0}, k3 = {0};
                    SBECMath.getBinaryFieldK(lx[0], m, k1, k2, k3);
                    
                    e = (int[])(system.fpc_setlength_dynarr_generic(e, new int[3], false, true));
                    
                    e[0] = k1[0];
                    e[1] = k2[0];
                    e[2] = k3[0];
                    
                    // The three-entry exponent array makes the JCA build the field from a
                    // reduction polynomial with three middle terms besides x^m and 1.
                    field = new ECFieldF2m(m[0], e);
                } finally {
                    SBMath.lDestroy(lx);
                }
            }
            // Coefficients a and b go through the same sbbIntToJavaInt and byteArrayToJByteArray
            // conversion as every other parameter before becoming BigIntegers.
            curve = new EllipticCurve(
                   field, 
                   new BigInteger(SBUtils.byteArrayToJByteArray(SBMath.sbbIntToJavaInt(AA))), 
                   new BigInteger(SBUtils.byteArrayToJByteArray(SBMath.sbbIntToJavaInt(BB))));
            
            point = new ECPoint(new BigInteger(SBUtils.byteArrayToJByteArray(SBMath.sbbIntToJavaInt(Gx))),
                    new BigInteger(SBUtils.byteArrayToJByteArray(SBMath.sbbIntToJavaInt(Gy))));
            // a non-empty OID takes precedence over the given curve ID
            if (((Oid != null) ? (Oid.length) : (0)) > 0) CurveID = SBECCommon.getCurveByOID(Oid);
            // cofactorByCurve is called with CurveID after the OID override above, so the cofactor
            // follows the OID when one is given.
            spec = new ECParameterSpec(curve, point,
                   new BigInteger(SBUtils.byteArrayToJByteArray(SBMath.sbbIntToJavaInt(ROrder))), 
                   SBECCommon.cofactorByCurve(CurveID));

            // The explicit spec means the generator uses exactly the curve given here rather than
            // a named curve of its own choosing.
            gen = KeyPairGenerator.getInstance("EC");
            gen.initialize(spec);
            pair = gen.genKeyPair();
            
            // An "EC" generator yields EC key objects, and these casts expose the public point W
            // and the private scalar S.
            ECPublicKey ecpub = (ECPublicKey)pair.getPublic();
            ECPrivateKey ecpriv = (ECPrivateKey)pair.getPrivate();
            spec = ecpub.getParams();
            
            // BigInteger.toByteArray gives big-endian two's complement, so a coordinate whose top
            // bit is set gains a leading zero byte; javaIntToSBBInt turns that into library
            // format.
            PublicKeyX[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(ecpub.getW().getAffineX().toByteArray()));
            PublicKeyY[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(ecpub.getW().getAffineY().toByteArray()));
            PrivateKey[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(ecpriv.getS().toByteArray()));
         
            result = true;
         
      } catch (Exception E) {
         // The default handler decides whether to propagate; sneakyThrow lets checked exceptions
         // such as NoSuchAlgorithmException pass without a throws clause, and otherwise false is
         // returned.
         if (SBBaseClasses.defaultExceptionHandler(E, ""))
            throw sneakyThrow(E);
      }
      return result;
   }
   
   /**
    * Throwing wrapper over intExternalGenerateJava: it turns a false result into an EElECError.
    * The caller's arrays are assigned only after success, so on failure they stay null.
    */
   static final void intExternalGenerate(
          byte[] AA, byte[] BB, byte[] Gx, byte[] Gy, 
          byte[] ROrder, byte[] PX, 
          int CurveID, byte[] Oid,
          int FieldType, int Options, 
          byte[][] PrivateKey, byte[][] PublicKeyX, byte[][] PublicKeyY) {
      byte[][] privateKey_adapter = new byte[1][];
      byte[][] publicKeyX_adapter = new byte[1][];
      byte[][] publicKeyY_adapter = new byte[1][];
      // The outputs are cleared first, so they stay null if generation fails.
      PrivateKey[0] = null;
      PublicKeyX[0] = null;
      PublicKeyY[0] = null;
      // Each adapter is a fresh one-slot holder that intExternalGenerateJava fills.
      system.fpc_initialize_array_dynarr(privateKey_adapter, 0);
      system.fpc_initialize_array_dynarr(publicKeyX_adapter, 0);
      system.fpc_initialize_array_dynarr(publicKeyY_adapter, 0);
      if (!intExternalGenerateJava(AA, BB, Gx, Gy, ROrder, PX, CurveID, Oid, FieldType, Options, privateKey_adapter, publicKeyX_adapter, publicKeyY_adapter))
         throw new EElECError(SInvalidECParameter);
      // Reached only when generation succeeded, because the false result has already thrown.
      PrivateKey[0] = privateKey_adapter[0];
      PublicKeyX[0] = publicKeyX_adapter[0];
      PublicKeyY[0] = publicKeyY_adapter[0];
   }

   /**
    * Makes a key pair directly: it picks a random nonzero scalar below the order and computes
    * scalar*G. D receives the scalar, and R and S receive the point's X and Y, each truncated to
    * the caller's size. If any buffer is too small it returns false and writes the needed sizes
    * back. An unsupported FieldType throws after the sizes have been checked.
    */
   public static final boolean generateEx(
          byte[] PA, byte[] PB, byte[] PX, byte[] PY, 
          byte[] ROrder, byte[] PP, int FieldType, int SideChannelResistanceMode, 
          byte[][] D, int[] DSize, 
          byte[][] R, int[] RSize, byte[][] S, int[] SSize) {
      boolean result = false;
      int l = 0;

      // Byte length of the order, rounded up; for example, a 256-bit order gives (256 + 7) >>> 3 =
      // 32.
      l = ((SBBufferUtils.bufferBitCount(ROrder, 0, (ROrder != null) ? (ROrder.length) : (0)) + 7) >>> 3);
      // Prime fields round PP's bit count up to bytes; other fields use one bit fewer than PP has.
      // For example, a 256-bit prime gives 32, and a 164-bit PP gives (164 + 6) >>> 3 = 21.
      int fl = (FieldType == 24577) ?
         ((SBBufferUtils.bufferBitCount(PP, 0, (PP != null) ? (PP.length) : (0)) + 7) >>> 3) :
         ((SBBufferUtils.bufferBitCount(PP, 0, (PP != null) ? (PP.length) : (0)) + 6) >>> 3);

      // All three buffers must pass in turn, and any failure falls to the shared block below that
      // reports the needed sizes.
      if (DSize[0] >= l) {
         if (RSize[0] >= fl) {
            if (SSize[0] >= fl) {

               // Every TLInt is created before the try so that the finally can destroy all of them
               // whatever step fails.
               TLInt[] A = new TLInt[1];
               SBMath.lCreate(A);
               TLInt[] PXX = new TLInt[1];
               SBMath.lCreate(PXX);
               TLInt[] PYY = new TLInt[1];
               SBMath.lCreate(PYY);
               TLInt[] B = new TLInt[1];
               SBMath.lCreate(B);
               TLInt[] k = new TLInt[1];
               SBMath.lCreate(k);
               TLInt[] X = new TLInt[1];
               SBMath.lCreate(X);
               TLInt[] Y = new TLInt[1];
               SBMath.lCreate(Y);
               TLInt[] prime = new TLInt[1];
               SBMath.lCreate(prime);
               TLInt[] l_num = new TLInt[1];
               SBMath.lCreate(l_num);
               TLInt[] rnd_num = new TLInt[1];
               SBMath.lCreate(rnd_num);

               try {
                  // Prime and order are read as plain integers, while the point and curve
                  // coefficients go through bufferToFieldElement against the prime.
                  SBMath.pointerToLInt(prime, PP, ((PP != null) ? (PP.length) : (0)));
                  SBMath.pointerToLInt(l_num, ROrder, ((ROrder != null) ? (ROrder.length) : (0)));
                  SBECCommon.bufferToFieldElement(PX, PXX, prime[0]);
                  SBECCommon.bufferToFieldElement(PY, PYY, prime[0]);
                  SBECCommon.bufferToFieldElement(PA, A, prime[0]);
                  SBECCommon.bufferToFieldElement(PB, B, prime[0]);
            
                  // Draws a random value as long as the order (as lLength reports it) and reduces
                  // it mod the order, retrying only while the result is zero, so k falls in
                  // 1..order-1.
                  while (true) {
                     SBMath.lGenerate(rnd_num, SBMath.lLength(l_num[0]));
                     SBMath.lModEx(rnd_num[0], l_num[0], k);
         
                     if (!SBMath.lNull(k[0]))
                        break;
                  }
            
                  // Computes k*G in the arithmetic for the field type; X and Y receive the
                  // resulting public point.
                  if (FieldType == 24577)
                     SBECMath.ecpFpExpJA(PXX[0], PYY[0], prime[0], A[0], k[0], X, Y, SideChannelResistanceMode);
                  else
                  if (FieldType == 24578)
                     SBECMath.ecpf2mPExpLDA(PXX[0], PYY[0], A[0], B[0], prime[0], k[0], X, Y, SideChannelResistanceMode);
                  else
                     throw new EElECError(SUnsupportedField);

                  // One-slot adapter pattern: the caller's array and size go in,
                  // lIntToPointerTrunc writes k limited to DSize, and the possibly changed array
                  // and size are copied back.
                  byte[][] D_adapter = new byte[1][];
                  system.fpc_initialize_array_dynarr(D_adapter, 0); D_adapter[0] = D[0];
                  int[] DSize_adapter = new int[]{DSize[0]};
                  SBMath.lIntToPointerTrunc(k[0], D_adapter, DSize_adapter);
                  D[0] = D_adapter[0];
                  DSize[0] = DSize_adapter[0];
            
                  // R carries the public X coordinate in this method, not a signature value.
                  byte[][] R_adapter = new byte[1][];
                  system.fpc_initialize_array_dynarr(R_adapter, 0); R_adapter[0] = R[0];
                  int[] RSize_adapter = new int[]{RSize[0]};
                  SBMath.lIntToPointerTrunc(X[0], R_adapter, RSize_adapter);
                  R[0] = R_adapter[0];
                  RSize[0] = RSize_adapter[0];
                  
                  // S likewise carries the public Y coordinate.
                  byte[][] S_adapter = new byte[1][];
                  system.fpc_initialize_array_dynarr(S_adapter, 0); S_adapter[0] = S[0];
                  int[] SSize_adapter = new int[]{SSize[0]};
                  SBMath.lIntToPointerTrunc(Y[0], S_adapter, SSize_adapter);
                  S[0] = S_adapter[0];
                  SSize[0] = SSize_adapter[0];
                  
                  result = true;
               } finally {
                  SBMath.lDestroy(PXX);
                  SBMath.lDestroy(PYY);
                  SBMath.lDestroy(A);
                  SBMath.lDestroy(B);
                  SBMath.lDestroy(l_num);
                  SBMath.lDestroy(prime);
                  SBMath.lDestroy(k);
                  SBMath.lDestroy(X);
                  SBMath.lDestroy(Y);
                  SBMath.lDestroy(rnd_num);
               }

            } else
               result = false;
         } else
            result = false;
      } else
         result = false;

      // Runs only on the size-failure paths, because an exception inside the try skips it; it
      // tells the caller the lengths to allocate.
      if (!result) {
         DSize[0] = l;
         RSize[0] = fl;
         SSize[0] = fl;
       }
      return result;
   }

   // Like generateEx, but R and S receive the low RSize and SSize bytes of the
   // full-length point coordinates instead of truncated values.
   public static final boolean generateforSSH(
          byte[] PA, byte[] PB, byte[] PX, byte[] PY, 
          byte[] ROrder, byte[] PP, int FieldType, int SideChannelResistanceMode, 
          byte[][] D, int[] DSize, 
          byte[][] R, int[] RSize, byte[][] S, int[] SSize) {
      // Same size checks, nonce loop and scalar multiplication as generateEx; only the way the
      // coordinates reach R and S differs.
      boolean result = false;
      int l = 0;

      l = ((SBBufferUtils.bufferBitCount(ROrder, 0, (ROrder != null) ? (ROrder.length) : (0)) + 7) >>> 3);
      int fl = (FieldType == 24577) ?
         ((SBBufferUtils.bufferBitCount(PP, 0, (PP != null) ? (PP.length) : (0)) + 7) >>> 3) :
         ((SBBufferUtils.bufferBitCount(PP, 0, (PP != null) ? (PP.length) : (0)) + 6) >>> 3);

      if (DSize[0] >= l) {
         if (RSize[0] >= fl) {
            if (SSize[0] >= fl) {

               TLInt[] A = new TLInt[1];
               SBMath.lCreate(A);
               TLInt[] PXX = new TLInt[1];
               SBMath.lCreate(PXX);
               TLInt[] PYY = new TLInt[1];
               SBMath.lCreate(PYY);
               TLInt[] B = new TLInt[1];
               SBMath.lCreate(B);
               TLInt[] k = new TLInt[1];
               SBMath.lCreate(k);
               TLInt[] X = new TLInt[1];
               SBMath.lCreate(X);
               TLInt[] Y = new TLInt[1];
               SBMath.lCreate(Y);
               TLInt[] prime = new TLInt[1];
               SBMath.lCreate(prime);
               TLInt[] l_num = new TLInt[1];
               SBMath.lCreate(l_num);
               TLInt[] rnd_num = new TLInt[1];
               SBMath.lCreate(rnd_num);

               // Declared outside the try so the finally can release them even when the
               // multiplication throws.
               byte[] X1 = new byte[0];
               byte[] X2 = new byte[0];

               try {
                  SBMath.pointerToLInt(prime, PP, ((PP != null) ? (PP.length) : (0)));
                  SBMath.pointerToLInt(l_num, ROrder, ((ROrder != null) ? (ROrder.length) : (0)));
                  SBECCommon.bufferToFieldElement(PX, PXX, prime[0]);
                  SBECCommon.bufferToFieldElement(PY, PYY, prime[0]);
                  SBECCommon.bufferToFieldElement(PA, A, prime[0]);
                  SBECCommon.bufferToFieldElement(PB, B, prime[0]);
            
                  // Retries until k mod order is nonzero, which keeps the private scalar in
                  // 1..order-1.
                  while (true) {
                     SBMath.lGenerate(rnd_num, SBMath.lLength(l_num[0]));
                     SBMath.lModEx(rnd_num[0], l_num[0], k);
         
                     if (!SBMath.lNull(k[0]))
                        break;
                  }
            
                  if (FieldType == 24577)
                     SBECMath.ecpFpExpJA(PXX[0], PYY[0], prime[0], A[0], k[0], X, Y, SideChannelResistanceMode);
                  else if (FieldType == 24578)
                     SBECMath.ecpf2mPExpLDA(PXX[0], PYY[0], A[0], B[0], prime[0], k[0], X, Y, SideChannelResistanceMode);
                  else
                     throw new EElECError(SUnsupportedField);
                   
                  // Scratch buffers twice the R size, so the untruncated coordinate encodings have
                  // room.
                  X1 = new byte[RSize[0] << 1];
                  X2 = new byte[RSize[0] << 1];

                  byte[][] D_adapter = new byte[1][];
                  system.fpc_initialize_array_dynarr(D_adapter, 0); D_adapter[0] = D[0];
                  int[] DSize_adapter = new int[]{DSize[0]};
                  // The private scalar is still truncated to DSize, as in generateEx.
                  SBMath.lIntToPointerTrunc(k[0], D_adapter, DSize_adapter);
                  D[0] = D_adapter[0];
                  DSize[0] = DSize_adapter[0];
            
                  byte[][] X1_adapter = new byte[1][];
                  system.fpc_initialize_array_dynarr(X1_adapter, 0); X1_adapter[0] = X1;
                  int[] X1Size_adapter = new int[]{RSize[0] << 1};
                  // Unlike the truncating call, lIntToPointer writes the whole value and reports
                  // the length it used in X1Size.
                  SBMath.lIntToPointer(X[0], X1_adapter, X1Size_adapter);
                  X1 = X1_adapter[0];
                  int X1Size = X1Size_adapter[0];
                  
                  byte[][] X2_adapter = new byte[1][];
                  system.fpc_initialize_array_dynarr(X2_adapter, 0); X2_adapter[0] = X2;
                  int[] X2Size_adapter = new int[]{X1Size};
                  // Y is encoded with X1's used length as the size hint, and X2Size records what
                  // was actually written.
                  SBMath.lIntToPointer(Y[0], X2_adapter, X2Size_adapter);
                  X2 = X2_adapter[0];
                  int X2Size = X2Size_adapter[0];
                   
                  SBBufferUtils.sbMove(X1, (X2Size - RSize[0]), R[0], 0, RSize[0]);
        
                  // sbMove takes (source, source offset, target, target offset, count); for
                  // example, with X2Size 33 and SSize 32 it copies X2 bytes 1..32 into S, so S[0]
                  // must already hold at least SSize bytes.
                  SBBufferUtils.sbMove(X2, (X2Size - SSize[0]), S[0], 0, SSize[0]);
                   
                  result = true;
               } finally {
                  SBMath.lDestroy(PXX);
                  SBMath.lDestroy(PYY);
                  SBMath.lDestroy(A);
                  SBMath.lDestroy(B);
                  SBMath.lDestroy(l_num);
                  SBMath.lDestroy(prime);
                  SBMath.lDestroy(k);
                  SBMath.lDestroy(X);
                  SBMath.lDestroy(Y);
                  SBMath.lDestroy(rnd_num);
                  // Both scratch encodings are handed to releaseArray on every exit path,
                  // including exceptions.
                  byte[][] X1_des = new byte[1][];
                  system.fpc_initialize_array_dynarr(X1_des, 0); X1_des[0] = X1;
                  SBUtils.releaseArray(X1_des);
                  byte[][] X2_des = new byte[1][];
                  system.fpc_initialize_array_dynarr(X2_des, 0); X2_des[0] = X2;
                  SBUtils.releaseArray(X2_des);
               }

            } else
               result = false;
         } else
            result = false;
      } else
         result = false;

      // Only the size-check failures reach this with result false; exceptions propagate before it.
      if (!result) {
         DSize[0] = l;
         RSize[0] = fl;
         SSize[0] = fl;
      }

      return result;
   }
    
	/**
	 * Public entry for platform key generation. It checks the caller's sizes, runs
	 * intExternalGenerate on working arrays, writes the actual result lengths into the size
	 * arguments and copies the results into the caller's arrays. Too-small sizes return false with
	 * the needed sizes written back. A generation failure returns false unless the default handler
	 * rethrows.
	 */
	public static final boolean externalGenerateEx(byte[] AA, byte[] BB, byte[] Gx, byte[] Gy, 
			   byte[] ROrder, byte[] PX, 
			   int CurveID, byte[] Oid,
			   int FieldType, int Options, 
			   byte[][] PrivateKey, int[] PrivateKeySize, byte[][] PublicKeyX, int[] PublicKeyXSize, byte[][] PublicKeyY, int[] PublicKeyYSize) {
			   boolean result = false;
			   byte[] privateKey = new byte[0];
			   byte[] publicKeyX = new byte[0];
			   byte[] publicKeyY = new byte[0];

			   // Needed private-key length in bytes from the order's bit count, the same rounding
			   // as generateEx.
			   int l = ((SBBufferUtils.bufferBitCount(ROrder, 0, (ROrder != null) ? (ROrder.length) : (0)) + 7) >>> 3);
			   // Here PX is the field parameter (prime or reduction polynomial), so the coordinate
			   // length comes from it, with the same prime/binary rounding as generateEx.
			   int fl = (FieldType == 24577) ?
			      ((SBBufferUtils.bufferBitCount(PX, 0, (PX != null) ? (PX.length) : (0)) + 7) >>> 3) :
			      ((SBBufferUtils.bufferBitCount(PX, 0, (PX != null) ? (PX.length) : (0)) + 6) >>> 3);

			   // Private key against the order length, and both public coordinates against the
			   // field length; only then is any generation attempted.
			   if ((PrivateKeySize[0] >= l) && (fl <= PublicKeyXSize[0]) && (fl <= PublicKeyYSize[0])) {
			      try {
			         // Working arrays passed to generation, then handed to releaseArrays in the
			         // finally on every path.
			         byte[] aa = SBBufferUtils.cloneArray(AA);
			         byte[] bb = SBBufferUtils.cloneArray(BB);
			         byte[] gx = SBBufferUtils.cloneArray(Gx);
			         byte[] gy = SBBufferUtils.cloneArray(Gy);
			         byte[] rorder = SBBufferUtils.cloneArray(ROrder);
			         byte[] px = SBBufferUtils.cloneArray(PX);
			         try {
			            byte[][] privateKey_adapter = new byte[1][];
			            byte[][] publicKeyX_adapter = new byte[1][];
			            byte[][] publicKeyY_adapter = new byte[1][];
			            system.fpc_initialize_array_dynarr(privateKey_adapter, 0);
			            system.fpc_initialize_array_dynarr(publicKeyX_adapter, 0);
			            system.fpc_initialize_array_dynarr(publicKeyY_adapter, 0);
			            // Throws EElECError when the Java path reports failure, which the outer
			            // catch then hands to the default handler.
			            intExternalGenerate(aa, bb, gx, gy, rorder, px, CurveID, Oid, FieldType, Options, privateKey_adapter, publicKeyX_adapter, publicKeyY_adapter);
			            privateKey = privateKey_adapter[0];
			            publicKeyX = publicKeyX_adapter[0];
			            publicKeyY = publicKeyY_adapter[0];
			            // Sizes are set to the real lengths produced, which may be shorter than
			            // the buffers the caller offered.
			            PrivateKeySize[0] = ((privateKey != null) ? (privateKey.length) : (0));
			            PublicKeyXSize[0] = ((publicKeyX != null) ? (publicKeyX.length) : (0));
			            PublicKeyYSize[0] = ((publicKeyY != null) ? (publicKeyY.length) : (0));
			            int size = (privateKey != null) ? (privateKey.length) : (0);
			            byte[][] privateKey_adapter2 = new byte[1][];
			            system.fpc_initialize_array_dynarr(privateKey_adapter2, 0); privateKey_adapter2[0] = PrivateKey[0];
			            // copyOrCloneArray fills the caller's array slot from the result; the slot
			            // value is copied back because the call may replace it.
			            SBBufferUtils.copyOrCloneArray(privateKey, 0, size, privateKey_adapter2);
			            PrivateKey[0] = privateKey_adapter2[0];
			            size = (publicKeyX != null) ? (publicKeyX.length) : (0);
			            byte[][] publicKeyX_adapter2 = new byte[1][];
			            system.fpc_initialize_array_dynarr(publicKeyX_adapter2, 0); publicKeyX_adapter2[0] = PublicKeyX[0];
			            SBBufferUtils.copyOrCloneArray(publicKeyX, 0, size, publicKeyX_adapter2);
			            PublicKeyX[0] = publicKeyX_adapter2[0];
			            size = (publicKeyY != null) ? (publicKeyY.length) : (0);
			            byte[][] publicKeyY_adapter2 = new byte[1][];
			            system.fpc_initialize_array_dynarr(publicKeyY_adapter2, 0); publicKeyY_adapter2[0] = PublicKeyY[0];
			            SBBufferUtils.copyOrCloneArray(publicKeyY, 0, size, publicKeyY_adapter2);
			            PublicKeyY[0] = publicKeyY_adapter2[0];
			         }
			         finally
			         {
			            // Parameters and intermediate key arrays are all released together,
			            // whether generation succeeded or threw.
			            byte[][] aa_des = new byte[1][];
			            system.fpc_initialize_array_dynarr(aa_des, 0); aa_des[0] = aa;
			            byte[][] bb_des = new byte[1][];
			            system.fpc_initialize_array_dynarr(bb_des, 0); bb_des[0] = bb;
			            byte[][] gx_des = new byte[1][];
			            system.fpc_initialize_array_dynarr(gx_des, 0); gx_des[0] = gx;
			            byte[][] gy_des = new byte[1][];
			            system.fpc_initialize_array_dynarr(gy_des, 0); gy_des[0] = gy;
			            byte[][] rorder_des = new byte[1][];
			            system.fpc_initialize_array_dynarr(rorder_des, 0); rorder_des[0] = rorder;
			            byte[][] px_des = new byte[1][];
			            system.fpc_initialize_array_dynarr(px_des, 0); px_des[0] = px;
			            byte[][] PrivateKey_des = new byte[1][];
			            system.fpc_initialize_array_dynarr(PrivateKey_des, 0); PrivateKey_des[0] = privateKey;
			            byte[][] PublicKeyX_des = new byte[1][];
			            system.fpc_initialize_array_dynarr(PublicKeyX_des, 0); PublicKeyX_des[0] = publicKeyX;
			            byte[][] PublicKeyY_des = new byte[1][];
			            system.fpc_initialize_array_dynarr(PublicKeyY_des, 0); PublicKeyY_des[0] = publicKeyY;
			            SBUtils.releaseArrays(aa_des, bb_des, gx_des, gy_des, rorder_des, px_des, PrivateKey_des, PublicKeyX_des, PublicKeyY_des);
			         }

			         // Reached only when neither generation nor copying threw.
			         result = true;
			      } catch (Exception e) {
			         // A false answer from the handler swallows the exception and leaves result
			         // false.
			         if (SBBaseClasses.defaultExceptionHandler(e, ""))
			            throw e;
			      }
			   } else {
			      // Size failure path: the needed lengths go back to the caller and nothing is
			      // generated.
			      PrivateKeySize[0] = l;
			      PublicKeyXSize[0] = fl;
			      PublicKeyYSize[0] = fl;
			   }
			   return result;
			}

   /**
    * Computes an ECDSA signature (r, s) of HashValue with PrivateKey. It prepares the hash, draws
    * a nonzero nonce k, takes r = x(k*G) mod n (retrying if r is zero), then s = kinv * (priv * r
    * + hash) mod n. Too-small R or S sizes return false with the needed size written to both.
    */
   public static final boolean signEx(
          byte[] HashValue, byte[] PrivateKey, byte[] PA, byte[] PB, 
          byte[] PX, byte[] PY, byte[] ROrder, byte[] PP, 
          int FieldType, int SideChannelResistanceMode, int Options, 
          byte[][] R, int[] RSize, byte[][] S, int[] SSize) {
      boolean result = false;

      TLInt[] rnd_num = new TLInt[1];
      SBMath.lCreate(rnd_num);
      TLInt[] PXX = new TLInt[1];
      SBMath.lCreate(PXX);
      TLInt[] PYY = new TLInt[1];
      SBMath.lCreate(PYY);
      TLInt[] Prime = new TLInt[1];
      SBMath.lCreate(Prime);
      TLInt[] l_num = new TLInt[1];
      SBMath.lCreate(l_num);
      TLInt[] A = new TLInt[1];
      SBMath.lCreate(A);
      TLInt[] B = new TLInt[1];
      SBMath.lCreate(B);
      TLInt[] hval = new TLInt[1];
      SBMath.lCreate(hval);
      TLInt[] priv = new TLInt[1];
      SBMath.lCreate(priv);
      TLInt[] rr = new TLInt[1];
      SBMath.lCreate(rr);
      TLInt[] ss = new TLInt[1];
      SBMath.lCreate(ss);
      TLInt[] kx = new TLInt[1];
      SBMath.lCreate(kx);
      TLInt[] ky = new TLInt[1];
      SBMath.lCreate(ky);
      TLInt[] kinv = new TLInt[1];
      SBMath.lCreate(kinv);
      TLInt[] temp = new TLInt[1];
      SBMath.lCreate(temp);

      try {
         // Field prime and order are parsed first because bufferToFieldElement needs the prime to
         // read the base point and coefficients.
         SBMath.pointerToLInt(Prime, PP, ((PP != null) ? (PP.length) : (0)));
         SBMath.pointerToLInt(l_num, ROrder, ((ROrder != null) ? (ROrder.length) : (0)));
         SBECCommon.bufferToFieldElement(PX, PXX, Prime[0]);
         SBECCommon.bufferToFieldElement(PY, PYY, Prime[0]);
         SBECCommon.bufferToFieldElement(PA, A, Prime[0]);
         SBECCommon.bufferToFieldElement(PB, B, Prime[0]);
         // Order length in bytes, used both to check the private key and as the required R and S
         // size; for example, a 521-bit order gives 66.
         int byteCount = (SBMath.lBitCount(l_num[0]) + 7) >>> 3;
         // A private key longer than the order is rejected by exception rather than by a false
         // result.
         if (((PrivateKey != null) ? (PrivateKey.length) : (0)) > byteCount)
            throw new EElECError(SInvalidECParameter);

         // Both outputs are sized to the order length, so one shortfall reports byteCount for
         // both.
         if ((RSize[0] < byteCount) || (SSize[0] < byteCount)) {
            RSize[0] = byteCount;
            SSize[0] = byteCount;
            result = false;
         } else {
            SBMath.pointerToLInt(hval, HashValue, ((HashValue != null) ? (HashValue.length) : (0)));
            SBMath.pointerToLInt(priv, PrivateKey, ((PrivateKey != null) ? (PrivateKey.length) : (0)));

            // With Options bit 0 clear, a hash wider than the order keeps only its leading bits;
            // for example, a 64-byte hash with a 256-bit order gives d = 512 - 256 = 256, so hval
            // is shifted right by 256.
            if ((Options & 1) == 0) {
               int blen = SBMath.lBitCount(l_num[0]);
               int hlen = (HashValue != null) ? (HashValue.length) : (0);
               hlen <<= 3;
               int d = hlen - blen;
               if (d > 0)
                  SBMath.lShrEx(hval, d);
            } else if (SBMath.lGreater(l_num[0], hval[0])) {
                     SBMath.lModEx(hval[0], l_num[0], temp);
                     SBMath.lCopy(hval, temp[0]);
            }
            
            while (true) {
               // (byteCount + 3) >>> 2 rounds the byte length up to 4-byte units; for example, 66
               // bytes gives 17.
               SBMath.lGenerate(rnd_num, (byteCount + 3) >>> 2);

               SBMath.lModEx(rnd_num[0], l_num[0], temp);
               
               // A nonce that reduces to zero becomes temp + 1 = 1, so k is never zero.
               if (!SBMath.lNull(temp[0]))
                  SBMath.lCopy(rnd_num, temp[0]);
               else
                  SBMath.lAdd(temp[0], 1, rnd_num);

               // k*G on the chosen field; only its X coordinate is used for r.
               if (FieldType == 24577)
                  SBECMath.ecpFpExpJA(PXX[0], PYY[0], Prime[0], A[0], rnd_num[0], kx, ky, SideChannelResistanceMode);
               else
               if (FieldType == 24578)
                  SBECMath.ecpf2mPExpLDA(PXX[0], PYY[0], A[0], B[0], Prime[0], rnd_num[0], kx, ky, SideChannelResistanceMode);
               else
                  throw new EElECError(SUnsupportedField);

               // r is x mod n, and the loop redraws the nonce while r is zero.
               SBMath.lModEx(kx[0], l_num[0], rr);

               if (!SBMath.lNull(rr[0]))
                  break;
            }

            // lgcd yields kinv, used here as the nonce's inverse mod n.
            SBMath.lgcd(rnd_num[0], l_num[0], temp, kinv);

            // kx and ky are reused as scratch after r is known: ky = priv*r, kx = ky + hash, ky =
            // kx*kinv, and ss takes ky mod n.
            SBMath.lMult(priv[0], rr[0], ky);
            SBMath.lAdd(ky[0], hval[0], kx);
            SBMath.lMult(kx[0], kinv[0], ky);
            SBMath.lModEx(ky[0], l_num[0], ss);

            // The same one-slot adapter as the generators: r is written truncated to RSize and the
            // updated array and size are copied back.
            byte[][] R_adapter = new byte[1][];
            system.fpc_initialize_array_dynarr(R_adapter, 0); R_adapter[0] = R[0];
            int[] RSize_adapter = new int[]{RSize[0]};
            SBMath.lIntToPointerTrunc(rr[0], R_adapter, RSize_adapter);
            R[0] = R_adapter[0];
            RSize[0] = RSize_adapter[0];
            
            byte[][] S_adapter = new byte[1][];
            system.fpc_initialize_array_dynarr(S_adapter, 0); S_adapter[0] = S[0];
            int[] SSize_adapter = new int[]{SSize[0]};
            SBMath.lIntToPointerTrunc(ss[0], S_adapter, SSize_adapter);
            S[0] = S_adapter[0];
            SSize[0] = SSize_adapter[0];
                           
            result = true;
         }
      } finally {
         // Every TLInt, including the nonce and the private key value, is destroyed on all exits.
         SBMath.lDestroy(hval);
         SBMath.lDestroy(PXX);
         SBMath.lDestroy(PYY);
         SBMath.lDestroy(A);
         SBMath.lDestroy(B);
         SBMath.lDestroy(l_num);
         SBMath.lDestroy(Prime);
         SBMath.lDestroy(priv);
         SBMath.lDestroy(rr);
         SBMath.lDestroy(ss);
         SBMath.lDestroy(kx);
         SBMath.lDestroy(ky);
         SBMath.lDestroy(rnd_num);
         SBMath.lDestroy(kinv);
         SBMath.lDestroy(temp);
      }
      return result;
   }
   
   /**
    * Checks an ECDSA signature: it recovers u1 = hash*sinv and u2 = r*sinv mod n, forms u1*G +
    * u2*Q, and accepts only if that point is finite and its X mod n equals r. Returns false for
    * oversized public coordinates or out-of-range r or s. Throws EElECError for an unsupported
    * FieldType.
    */
   public static final boolean verifyEx(
          byte[] HashValue, 
          byte[] PubX, byte[] PubY, 
          byte[] R, byte[] S, 
          byte[] PA, byte[] PB, byte[] PX, byte[] PY, 
          byte[] ROrder, byte[] PP, 
          int FieldType, int SideChannelResistanceMode, int Options) {
      boolean result = false;

      TLInt[] aa = new TLInt[1];
      SBMath.lCreate(aa);
      TLInt[] bb = new TLInt[1];
      SBMath.lCreate(bb);
      TLInt[] gx = new TLInt[1];
      SBMath.lCreate(gx);
      TLInt[] gy = new TLInt[1];
      SBMath.lCreate(gy);
      TLInt[] order = new TLInt[1];
      SBMath.lCreate(order);
      TLInt[] p = new TLInt[1];
      SBMath.lCreate(p);
      TLInt[] px = new TLInt[1];
      SBMath.lCreate(px);
      TLInt[] py = new TLInt[1];
      SBMath.lCreate(py);
      TLInt[] rr = new TLInt[1];
      SBMath.lCreate(rr);
      TLInt[] ss = new TLInt[1];
      SBMath.lCreate(ss);
      TLInt[] s1 = new TLInt[1];
      SBMath.lCreate(s1);
      TLInt[] sinv = new TLInt[1];
      SBMath.lCreate(sinv);
      TLInt[] u1x = new TLInt[1];
      SBMath.lCreate(u1x);
      TLInt[] u1y = new TLInt[1];
      SBMath.lCreate(u1y);
      TLInt[] u2x = new TLInt[1];
      SBMath.lCreate(u2x);
      TLInt[] u2y = new TLInt[1];
      SBMath.lCreate(u2y);
      TLInt[] u1 = new TLInt[1];
      SBMath.lCreate(u1);
      TLInt[] u2 = new TLInt[1];
      SBMath.lCreate(u2);
      TLInt[] temp = new TLInt[1];
      SBMath.lCreate(temp);

      try {
         SBMath.pointerToLInt(p, PP, ((PP != null) ? (PP.length) : (0)));
         SBMath.pointerToLInt(order, ROrder, ((ROrder != null) ? (ROrder.length) : (0)));
         SBECCommon.bufferToFieldElement(PX, gx, p[0]);
         SBECCommon.bufferToFieldElement(PY, gy, p[0]);
         SBECCommon.bufferToFieldElement(PA, aa, p[0]);
         SBECCommon.bufferToFieldElement(PB, bb, p[0]);

         // Field element length in bytes; a public coordinate longer than this is rejected with
         // false before it is parsed.
         int byteCount = (SBMath.lBitCount(p[0]) + 7) >>> 3;
         if (((PubX != null) ? (PubX.length) : (0)) > byteCount)
            result = false;
         else
            if (((PubY != null) ? (PubY.length) : (0)) > byteCount)
               result = false;
            else {
               SBECCommon.bufferToFieldElement(PubX, px, p[0]);
               SBECCommon.bufferToFieldElement(PubY, py, p[0]);
               // ss holds the hash value, rr the signature's r and s1 its s, which later feeds
               // sinv.
               SBMath.pointerToLInt(ss, HashValue, ((HashValue != null) ? (HashValue.length) : (0)));
               SBMath.pointerToLInt(rr, R, ((R != null) ? (R.length) : (0)));
               SBMath.pointerToLInt(s1, S, ((S != null) ? (S.length) : (0)));

               if ((Options & 1) != 0) {
                  if (SBMath.lGreater(order[0], ss[0])) {
                     SBMath.lModEx(ss[0], order[0], temp);
                     SBMath.lCopy(ss, temp[0]);
                  }
               } else {
                  // Same hash handling as signEx, so signer and verifier reduce the hash the same
                  // way for a given Options.
                  int blen = SBMath.lBitCount(order[0]);
                  int hlen = ((HashValue != null) ? (HashValue.length) : (0));
                  hlen <<= 3;
                  int d = hlen - blen;
                  if (d > 0)
                     SBMath.lShrEx(ss, d);
               }

               // Rejects zero values and values above the order before any inversion, so lgcd
               // never sees a zero s.
               if (SBMath.lGreater(rr[0], order[0]) || (SBMath.lGreater(s1[0], order[0])) || SBMath.lNull(rr[0]) || SBMath.lNull(s1[0])) {
                  result = false;
               } else {
                  // sinv from lgcd; u1 = sinv*hash mod n and u2 = sinv*r mod n, using temp as
                  // scratch.
                  SBMath.lgcd(s1[0], order[0], temp, sinv);
                  SBMath.lMult(sinv[0], ss[0], temp);
                  SBMath.lModEx(temp[0], order[0], u1);
                  SBMath.lMult(sinv[0], rr[0], temp);
                  SBMath.lModEx(temp[0], order[0], u2);

                  // u1*G and u2*Q are added, and the sum overwrites gx and gy, which are no longer
                  // needed as the base point.
                  if (FieldType == 24577) {
                     SBECMath.ecpFpExpJA(gx[0], gy[0], p[0], aa[0], u1[0], u1x, u1y, SideChannelResistanceMode);
                     SBECMath.ecpFpExpJA(px[0], py[0], p[0], aa[0], u2[0], u2x, u2y, SideChannelResistanceMode);
                     SBECMath.ecpFpAdd(u1x[0], u1y[0], u2x[0], u2y[0], p[0], aa[0], gx, gy, SideChannelResistanceMode);
                  } else
                     if (FieldType == 24578) {
                     SBECMath.ecpf2mPExpLDA(gx[0], gy[0], aa[0], bb[0], p[0], u1[0], u1x, u1y, SideChannelResistanceMode);
                     SBECMath.ecpf2mPExpLDA(px[0], py[0], aa[0], bb[0], p[0], u2[0], u2x, u2y, SideChannelResistanceMode);
                     SBECMath.ecpf2mPAdd(u1x[0], u1y[0], u2x[0], u2y[0], aa[0], bb[0], p[0], gx, gy, SideChannelResistanceMode);
                  } else
                        throw new EElECError(SUnsupportedField);
                

                  // A point at infinity has no X coordinate to compare, so the signature fails.
                  if (SBECMath.ecpIsInfinity(gx[0])) {
                     result = false;
                  } else {
                     // Valid only when the sum's X reduced mod n equals r exactly.
                     SBMath.lModEx(gx[0], order[0], temp);
                     result = SBMath.lEqual(temp[0], rr[0]);
                  }
               }
            }
      } finally {
         SBMath.lDestroy(ss);
         SBMath.lDestroy(gx);
         SBMath.lDestroy(gy);
         SBMath.lDestroy(aa);
         SBMath.lDestroy(bb);
         SBMath.lDestroy(order);
         SBMath.lDestroy(p);
         SBMath.lDestroy(px);
         SBMath.lDestroy(py);
         SBMath.lDestroy(rr);
         SBMath.lDestroy(s1);
         SBMath.lDestroy(sinv);
         SBMath.lDestroy(u1x);
         SBMath.lDestroy(u1y);
         SBMath.lDestroy(u2x);
         SBMath.lDestroy(u2y);
         SBMath.lDestroy(u1);
         SBMath.lDestroy(u2);
         SBMath.lDestroy(temp);
      }

      return result;
   }   
   
   /**
    * Builds an ASN.1 SEQUENCE holding version 1, the private key as an OCTET STRING, a [0] field
    * with the curve OID and a [1] field with the public point as a BIT STRING, then serializes it
    * into output. Returns saveToBuffer's result; the tag tree is freed and the scratch buffer
    * released in the finally.
    */
   public static final boolean encodePrivateKey(
   byte[] D, byte[] PubX, byte[] PubY, int CurveID, byte[][] output, int[] outputSize) {
   boolean result = false;

   byte[] o = new byte[0];

   TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();

   TElASN1SimpleTag fl;
   TElASN1SimpleTag ts;
   TElASN1ConstrainedTag ctt;
   TElASN1ConstrainedTag pt;
   TElASN1SimpleTag vt;

   // 48 is the universal SEQUENCE tag with its constructed bit set.
   tag.setTagId((byte)48);

   TElASN1SimpleTag version = (TElASN1SimpleTag) tag.getField(tag.addField(false));
   // Tag 2 is INTEGER; the version content is the single byte 1.
   version.setTagId((byte)2);
   version.setContent(SBBufferUtils.getByteArrayFromByte((byte)1));

   try {
      ts = (TElASN1SimpleTag) tag.getField(tag.addField(false));
      // Tag 4 is OCTET STRING; it carries the private key bytes unchanged.
      ts.setTagId((byte)4);
   
      o = (byte[])(system.fpc_setlength_dynarr_generic(o, new byte[((D != null) ? (D.length) : (0))], false, true));
      
      SBBufferUtils.sbMove(D, 0, o, 0, (D != null) ? (D.length) : (0));
      
      ts.setContent(SBBufferUtils.cloneArray(o));
   
      ctt = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
      // 160 (0xA0) is the constructed context tag [0], wrapping the OID.
      ctt.setTagId((byte)160);
      
      vt = (TElASN1SimpleTag) ctt.getField(ctt.addField(false));
      vt.setTagId((byte)6);

      // Maps each listed CurveID to its SBConstants OID; for any other CurveID no content is set
      // on the OID tag.
      switch (CurveID)
         {
         case 25097:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECP192R1));
            break;
         case 25099:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECP224R1));
            break;
         case 25101:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECP256R1));
            break;
         case 25102:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECP384R1));
            break;
         case 25103:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECP521R1));
            break;
         case 25108:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECT163K1));
            break;
         case 25114:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECT233R1));
            break;
         case 25113:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECT233K1));
            break;
         case 25116:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECT283K1));
            break;
         case 25118:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECT409K1));
            break;
         case 25119:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECT409R1));
            break;
         case 25120:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_SECT571K1));
            break;
         case 25167:
            vt.setContent(SBBufferUtils.cloneArray(SBConstants.SB_OID_EC_CURVE25519));
            break;
         }
   
      // Adds constructed field pt and a simple child fl in one expression; their tag numbers are
      // set once the point bytes are built.
      fl = (TElASN1SimpleTag) (pt = (TElASN1ConstrainedTag) tag.getField(tag.addField(true))).getField(pt.addField(false));
   
      // Length is 2 + |X| + |Y|; for example, 32-byte coordinates give 66 bytes.
      o = (byte[])(system.fpc_setlength_dynarr_generic(o, new byte[((PubX != null) ? (PubX.length) : (0)) + ((PubY != null) ? (PubY.length) : (0)) + 2], false, true));
   
      // First byte 0 is the BIT STRING unused-bits count, and 4 marks an uncompressed point,
      // followed by X then Y.
      o[0] = 0;
      o[1] = 4;
   
      SBBufferUtils.sbMove(PubX, 0, o, 2, ((PubX != null) ? (PubX.length) : (0)));
   
      SBBufferUtils.sbMove(PubY, 0, o, 2 + ((PubX != null) ? (PubX.length) : (0)), ((PubY != null) ? (PubY.length) : (0)));
   
      // 161 (0xA1) is constructed context tag [1]; tag 3 is BIT STRING.
      pt.setTagId((byte)161);
      fl.setTagId((byte)3);
      fl.setContent(SBBufferUtils.cloneArray(o));

      byte[][] output_adapter = new byte[1][];
      system.fpc_initialize_array_dynarr(output_adapter, 0); output_adapter[0] = output[0];
      int[] outputSize_adapter = new int[]{outputSize[0]};
      // Serialization goes through the same one-slot adapter, so a replaced output array and its
      // size reach the caller.
      result = tag.saveToBuffer(output_adapter, outputSize_adapter);
      output[0] = output_adapter[0];
      outputSize[0] = outputSize_adapter[0];
   } finally {
      SBUtils.freeAndNil(new Object[] { tag });
      byte[][] o_des = new byte[1][];
      system.fpc_initialize_array_dynarr(o_des, 0); o_des[0] = o;
      SBUtils.releaseArray(o_des);
   }
   return result;
   }

   /**
    * Parses the structure written by encodePrivateKey and fills D, PubX, PubY and CurveID when the
    * caller's sizes suffice. Returns false but still writes the needed sizes when they do not.
    * Malformed input or an empty private key throws EElBasicCryptoError. The caller's arrays must
    * already be allocated, because data is moved into them rather than assigned.
    */
   public static final boolean decodePrivateKey(
   byte[] Data, byte[][] D, int[] DSize, byte[][] PubX, int[] PubXSize, 
   byte[][] PubY, int[] PubYSize, int[] CurveID) {
   boolean result = false;
   TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();

   int d = 0, kx = 0, ky = 0, oidLen = 0, dOffset = 0;
   TElASN1ConstrainedTag c1, c2 = null, pubc = null;

   try {
      // Any load failure or unexpected outer shape ends in an exception, not a false result.
      if (tag.loadFromBuffer(Data)) {
         if ((tag.getCount() >= 1) && ((tag.getField(0).getTagId() & 0xFF) == 48) &&
            tag.getField(0).getIsConstrained()) {
            c1 = (TElASN1ConstrainedTag) tag.getField(0);

            // Requires a SEQUENCE whose first two fields are INTEGER (version) and OCTET STRING
            // (private key); further fields are optional.
            if (c1.checkType((byte)48, true) && (c1.getCount() >= 2) &&
               c1.getField(0).checkType((byte)2, false) &&
               c1.getField(1).checkType((byte)4, false)) {
               d = 0; kx = 0; ky = 0; oidLen = 0;

               // Scans every optional field; when several share a tag, the last one wins for pubc
               // or c2.
               if (c1.getCount() > 2) {
                  int k = c1.getCount() - 1;
                  if (k >= 2) {
                        // optional fields following the version and the private key
                        for (int i = 2; i <= k; i++) {
                           // As a signed byte, -95 is 0xA1, the [1] public key field.
                           if (c1.getField(i).checkType((byte)-95, true)) {
                              pubc = (TElASN1ConstrainedTag) c1.getField(i);
                              kx = 0;
                              ky = 0;
                              if ((pubc.getCount() != 0) && (pubc.getField(0) instanceof TElASN1SimpleTag)) {
                                    byte[] content = ((TElASN1SimpleTag) pubc.getField(0)).getContent();
                                    int contentLen = (content != null) ? (content.length) : (0);
                                    d = contentLen;

                                    // Skips a leading zero, the BIT STRING unused-bits byte. For
                                    // 66 bytes 00 04 X Y: d becomes 65, kx 1; then content[1] is
                                    // 4, so ky = 64 >>> 1 = 32 and kx = 2, and X starts at byte 2
                                    // and Y at byte 34.
                                    if ((contentLen > 0) && (content[0] == 0)) {
                                       d--;
                                       kx = 1;
                                    }
                                    // Without the uncompressed marker ky stays 0, so no public key
                                    // is copied.
                                    if ((kx < contentLen) && (content[kx] == 4)) {
                                       ky = (d - 1) >>> 1;
                                       kx++;
                                    }
                              }
                           }
                           // -96 is 0xA0, the [0] curve OID field; only its length is kept here
                           // and the bytes are matched later.
                           if (c1.getField(i).checkType((byte)-96, true)) {
                              c2 = (TElASN1ConstrainedTag) c1.getField(i);
                              oidLen = 0;
                              if ((c2.getCount() != 0) && (c2.getField(0) instanceof TElASN1SimpleTag)) {
                                 byte[] content = ((TElASN1SimpleTag) c2.getField(0)).getContent();
                                 oidLen = (content != null) ? (content.length) : (0);
                              }
                           }
                        }
                  }
               }

               // d now holds the private key length, replacing its use as a scratch count during
               // the public-key scan.
               byte[] dContent = ((TElASN1SimpleTag) c1.getField(1)).getContent();
               d = (dContent != null) ? (dContent.length) : (0);
               if (d == 0)
                  throw new EElBasicCryptoError("");

               // A leading zero byte is dropped from the private key; for example, 33 bytes
               // starting with 0 yield a 32-byte D.
               dOffset = (dContent[0] != 0) ? 0 : 1;
               
               // r records whether all three caller buffers are large enough; the sizes below are
               // written back either way.
               boolean r = (d - dOffset <= DSize[0]) && (ky <= PubXSize[0]) && (ky <= PubYSize[0]);

               DSize[0] = d - dOffset;
               PubXSize[0] = ky;
               PubYSize[0] = ky;

               if (r) {
                  // D[0] must already hold at least DSize[0] bytes, since sbMove writes into it.
                  SBBufferUtils.sbMove(dContent, dOffset, D[0], 0, DSize[0]);

                  // pubc is used only when ky > 0, which the scan sets only after finding a [1]
                  // field.
                  if (PubXSize[0] > 0) {
                     SBBufferUtils.sbMove(((TElASN1SimpleTag) pubc.getField(0)).getContent(), kx, PubX[0], 0, PubXSize[0]);
                     SBBufferUtils.sbMove(((TElASN1SimpleTag) pubc.getField(0)).getContent(), kx + PubXSize[0], PubY[0], 0, PubYSize[0]);
                  }

                  // -1 stays when there is no OID or it matches none of the listed constants;
                  // CurveID is set only when r is true.
                  CurveID[0] = -1;

                  // Inverse of the switch in encodePrivateKey: each known OID maps back to the
                  // same CurveID.
                  if (oidLen > 0)
                     if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECP192R1))
                        CurveID[0] = 25097;
                     else
                        if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECP224R1))
                           CurveID[0] = 25099;
                        else
                           if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECP256R1))
                              CurveID[0] = 25101;
                           else
                              if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECP384R1))
                                 CurveID[0] = 25102;
                              else
                                 if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECP521R1))
                                    CurveID[0] = 25103;
                                 else
                                    if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECT163K1))
                                       CurveID[0] = 25108;
                                    else
                                       if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECT233K1))
                                          CurveID[0] = 25113;
                                       else
                                          if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECT233R1))
                                             CurveID[0] = 25114;
                                          else
                                             if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECT283K1))
                                                CurveID[0] = 25116;
                                             else
                                                if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECT409K1))
                                                   CurveID[0] = 25118;
                                                else
                                                   if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECT409R1))
                                                      CurveID[0] = 25119;
                                                   else
                                                      if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_SECT571K1))
                                                         CurveID[0] = 25120;
                                                      else
                                                         if (SBBufferUtils.compareContent(((TElASN1SimpleTag) c2.getField(0)).getContent(), SBConstants.SB_OID_EC_CURVE25519))
                                                            CurveID[0] = 25167;
                        
               }
               // True only when every buffer was large enough and all copies were done.
               result = r;
            } else
               throw new EElBasicCryptoError("");
         } else
            throw new EElBasicCryptoError("");
      } else
         throw new EElBasicCryptoError("");
            
   } finally {
      // The parsed tag tree is freed whether parsing succeeded or threw.
      SBUtils.freeAndNil(new Object[] { tag });
   }
   return result;
   }

   /**
    * Always reports true; the external path relies on the platform's "EC" KeyPairGenerator.
    */
   public static final boolean externalGenerationSupported() {
      return true;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T lets the compiler accept throwing any Throwable; the
      // RuntimeException return type lets callers write "throw sneakyThrow(E)" so flow analysis
      // sees the exit.
      throw (T) thrown;
   }
}
