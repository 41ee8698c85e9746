/*
 * Implements elliptic-curve key-pair generation, signing, shared-key derivation and signature
 * verification over a prime field. Each is a stateless static method. It parses its byte-array
 * curve parameters into TLInt big integers, does the arithmetic through SBMath and SBECMath, and
 * hands results back through one-element arrays that act as by-reference slots. The three
 * producing methods share a size protocol: if any output length slot is smaller than required,
 * they store the needed byte length in the slots and return false, so a caller can call once to
 * learn sizes and again with room. Each TLInt is created before a try and destroyed in its
 * finally, so calls share no state.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBGOST341001 {

    /**
     * Message for the EElECError raised by sign and deriveKey when the private key or UKM buffer
     * has more bytes than the order.
     */
    static final String SInvalidECParameter = "Invalid EC parameter";

    /** Generates new GOST keypair using the provided 
        parameters. */
    public static final boolean generate
       (
           byte[] CurveA,
           byte[] CurveB,
           byte[] BaseX,
           byte[] BaseY,
           byte[] Order,
           byte[] Modulus,
           int Mode,
           byte[][] PrivateKey,
           int[] PrivateKeyLen,
           byte[][] PublicX,
           int[] PublicXLen,
           byte[][] PublicY,
           int[] PublicYLen
       )
    {
        boolean Result = false;
        int ModulusLen = 0;
        int OrderLen = 0;
        TLInt[] A = new TLInt[1];
        TLInt[] B = new TLInt[1];
        TLInt[] GX = new TLInt[1];
        TLInt[] GY = new TLInt[1];
        TLInt[] OrderInt = new TLInt[1];
        TLInt[] PM = new TLInt[1];

        TLInt[] RandInt = new TLInt[1];
        TLInt[] PublicXInt = new TLInt[1];
        TLInt[] PublicYInt = new TLInt[1];
        TLInt[] D = new TLInt[1];

        // Byte lengths come from significant bit counts rounded up, so leading zero bytes do not
        // count: a 256-bit or a 255-bit order both give (256+7)>>>3 = 32. A null array counts as
        // zero bytes.
        OrderLen = (SBBufferUtils.bufferBitCount( Order, 0, (((Order) != null)?(Order).length: 0) ) + 7) >>> 3;
            ModulusLen = (SBBufferUtils.bufferBitCount( Modulus, 0, (((Modulus) != null)?(Modulus).length: 0) ) + 7) >>> 3;

        // The check runs before any TLInt is created, so the early return leaks nothing and needs
        // no cleanup.
        if ((PrivateKeyLen[0] < OrderLen) || (ModulusLen > PublicXLen[0]) || (ModulusLen > PublicYLen[0])) {
            // All three slots are overwritten even when only one was short, so the caller gets
            // every required size from one failed call.
            PrivateKeyLen[0] = OrderLen;
            PublicXLen[0] = ModulusLen;
            PublicYLen[0] = ModulusLen;
            return false;
        }

        SBMath.lCreate( GX );
        SBMath.lCreate( GY );
        SBMath.lCreate( A );
        SBMath.lCreate( B );
        SBMath.lCreate( OrderInt );
        SBMath.lCreate( PM );
        SBMath.lCreate( D );
        SBMath.lCreate( PublicXInt );
        SBMath.lCreate( PublicYInt );
        SBMath.lCreate( RandInt );
        try {
            // Getting parameters
            SBMath.pointerToLInt(PM, Modulus, ((Modulus) != null)?(Modulus).length: 0);
            SBMath.pointerToLInt(OrderInt, Order, ((Order) != null)?(Order).length: 0);
            SBECCommon.bufferToFieldElement(BaseX, GX, PM[0]);
            SBECCommon.bufferToFieldElement(BaseY, GY, PM[0]);
            SBECCommon.bufferToFieldElement(CurveA, A, PM[0]);
            SBECCommon.bufferToFieldElement(CurveB, B, PM[0]);
            // Draws a random value sized from OrderInt's Length and reduces it modulo the order.
            // The loop condition is a double negation of lNull, so it repeats while D is zero and
            // leaves D in 1..Q-1.
            do
            {    
             // Generating private key, D, in range 0 < D < Q
                SBMath.lGenerate( RandInt,  OrderInt[0].Length );
                SBMath.lModEx(RandInt[0], OrderInt[0], D);
                // Computing public key, (Qx, Qy) = [d]P
            }
                while (!(!SBMath.lNull(D[0])));
            // Public point is [D]·G computed with curve coefficient A and the caller's Mode; B is
            // parsed but takes no part in the multiplication.
            SBECMath.ecpFpExpJA(GX[0], GY[0], PM[0], A[0], D[0], PublicXInt, PublicYInt, Mode);
            // Padding and copying private and public key to output buffers
            byte[][] tempRef = new byte[1][]; int[] tempRefLen = new int[1];
            // The temporary slots carry the caller's buffer and capacity into lIntToPointerTrunc
            // and copy the possibly replaced array and the written length back, so the caller sees
            // both.
            system.fpc_initialize_array_dynarr(tempRef,0);
            tempRef[0] = PrivateKey[0];
            tempRefLen[0] = PrivateKeyLen[0];
            SBMath.lIntToPointerTrunc(D[0], tempRef, tempRefLen);
            PrivateKey[0] = tempRef[0];
            PrivateKeyLen[0] = tempRefLen[0];
            byte[][] tempRef1 = new byte[1][]; int[] tempRef1Len = new int[1];
            system.fpc_initialize_array_dynarr(tempRef1,0);
            tempRef1[0] = PublicX[0];
            tempRef1Len[0] = PublicXLen[0];
            SBMath.lIntToPointerTrunc(PublicXInt[0], tempRef1, tempRef1Len);
            PublicX[0] = tempRef1[0];
            PublicXLen[0] = tempRef1Len[0];
            byte[][] tempRef2 = new byte[1][]; int[] tempRef2Len = new int[1];
            system.fpc_initialize_array_dynarr(tempRef2,0);
            tempRef2[0] = PublicY[0];
            tempRef2Len[0] = PublicYLen[0];
            SBMath.lIntToPointerTrunc(PublicYInt[0], tempRef2, tempRef2Len);
            PublicY[0] = tempRef2[0];
            PublicYLen[0] = tempRef2Len[0];
        }
        finally
        {
            SBMath.lDestroy( GX );
            SBMath.lDestroy( GY );
            SBMath.lDestroy( A );
            SBMath.lDestroy( B );
            SBMath.lDestroy( OrderInt );
            SBMath.lDestroy( PM );
            SBMath.lDestroy( D );
            SBMath.lDestroy( PublicXInt );
            SBMath.lDestroy( PublicYInt );
            SBMath.lDestroy( RandInt );
        }
        // Result becomes true only after the finally has run, so an exception from the math calls
        // propagates instead of returning false.
        Result = true;
        return Result;
    }

    /** Signs GOST digest using the provided parameters. */
    public static final boolean sign(
        byte[] Hash,
        byte[] PrivateKey,
        byte[] CurveA,
        byte[] CurveB,
        byte[] GenX,
        byte[] GenY,
        byte[] Order,
        byte[] Modulus,
        int Mode,
        byte[][] RS,
        int[] RSLen,
        byte[][] SS,
        int[] SSLen
    )
    {
        boolean Result = false;
        TLInt[] HashInt = new TLInt[1];
        TLInt[] OrderInt = new TLInt[1];
        TLInt[] R = new TLInt[1];
        TLInt[] S = new TLInt[1];
        TLInt[] K = new TLInt[1];
        TLInt[] PM = new TLInt[1];
        TLInt[] A = new TLInt[1];
        TLInt[] B = new TLInt[1];
        TLInt[] Tmp = new TLInt[1];
        TLInt[] InvH = new TLInt[1];
        TLInt[] GX = new TLInt[1];
        TLInt[] GY = new TLInt[1];
        TLInt[] KX = new TLInt[1];
        TLInt[] KY = new TLInt[1];
        TLInt[] DPart = new TLInt[1];
        int OrderLen = 0;
        SBMath.lCreate( HashInt );
        SBMath.lCreate( GX );
        SBMath.lCreate( GY );
        SBMath.lCreate( A );
        SBMath.lCreate( B );
        SBMath.lCreate( OrderInt );
        SBMath.lCreate( PM );
        SBMath.lCreate( DPart );
        SBMath.lCreate( R );
        SBMath.lCreate( S );
        SBMath.lCreate( KX );
        SBMath.lCreate( KY );
        SBMath.lCreate( K );
        SBMath.lCreate( InvH );
        SBMath.lCreate( Tmp );
        try {
            SBMath.pointerToLInt(PM, Modulus, ((Modulus) != null)?(Modulus).length: 0);
            SBMath.pointerToLInt(OrderInt, Order, ((Order) != null)?(Order).length: 0);
            // Here the order length comes from the parsed integer rather than the raw buffer,
            // which gives the same value once leading zeros are ignored.
            OrderLen = (SBMath.lBitCount(OrderInt[0]) + 7) >>> 3;
            // An oversized private key throws, while short output buffers only return false, so
            // callers must handle both outcomes.
            if ((((PrivateKey) != null)?(PrivateKey).length: 0) > OrderLen)
            {
                throw new EElECError(SInvalidECParameter);
            }
            // The size check runs inside the try, so the early return still destroys every TLInt.
            if ((OrderLen > SSLen[0]) || (OrderLen > RSLen[0])) {
                RSLen[0] = OrderLen;
                SSLen[0] = OrderLen;
                return false;
            }
            SBECCommon.bufferToFieldElement(GenX, GX, PM[0]);
            SBECCommon.bufferToFieldElement(GenY, GY, PM[0]);
            SBECCommon.bufferToFieldElement(CurveA, A, PM[0]);
            SBECCommon.bufferToFieldElement(CurveB, B, PM[0]);
            SBMath.pointerToLInt(DPart, PrivateKey, ((PrivateKey) != null)?(PrivateKey).length: 0);
            // The digest is read as an integer and reduced modulo the order. A zero residue is
            // replaced by 1 so the K·H term cannot vanish. For example, a hash equal to Q becomes
            // 1.
            SBMath.pointerToLInt(Tmp, Hash, ((Hash) != null)?(Hash).length: 0);
            SBMath.lModEx( Tmp[0],  OrderInt[0], HashInt);
            if (SBMath.lNull(HashInt[0])) {
                SBMath.lInc(HashInt);
            }
            while (true)
            {
                // Generating random positive integer K in range (0, q)
                SBMath.lGenerate( K,  (OrderLen + 3) >>> 2 );
                SBMath.lModEx( K[0],  OrderInt[0], Tmp);
                // A nonzero residue is used as K. A zero residue becomes 1 through lAdd, so K
                // always lies in 1..Q-1 without redrawing.
                if (!SBMath.lNull(Tmp[0])) {
                    SBMath.lCopy(K, Tmp[0]);
                }
                else
                {
                    SBMath.lAdd(Tmp[0], 1, K);
                }
                // Calculating Kx and Ky for vector C
                SBECMath.ecpFpExpJA(GX[0], GY[0], PM[0], A[0], K[0], KX, KY, Mode);
                // Calculating R component of signature
                // as 'Kx mod Q'
                SBMath.lModEx( KX[0],  OrderInt[0], R);
                // Retry generation, if K generates signature with R=0.
                if (SBMath.lNull(R[0])) {
                    // An R of zero discards this K and draws a new one from the top of the loop.
                    continue;
                }
                // Calculating S component of signature, where S is
                // ((RD + Kh) mod q).
                SBMath.lMult(R[0], DPart[0], Tmp);
                SBMath.lMult(K[0], HashInt[0], KY);
                SBMath.lAdd( Tmp[0],  KY[0], KX);
                SBMath.lModEx( KX[0],  OrderInt[0], S);
                // A zero S also restarts with a fresh K, so the loop exits only with both R and S
                // nonzero.
                if (!SBMath.lNull(S[0])) break;
            }
            // Padding and copying signature components to buffers
            byte[][] RSRef = new byte[1][]; int[] RSRefLen = new int[1];
            system.fpc_initialize_array_dynarr(RSRef,0);
            RSRef[0] = RS[0];
            RSRefLen[0] = RSLen[0];
            SBMath.lIntToPointerTrunc(R[0], RSRef, RSRefLen);
            RS[0] = RSRef[0];
            RSLen[0] = RSRefLen[0];
            byte[][] SSRef = new byte[1][]; int[] SSRefLen = new int[1];
            system.fpc_initialize_array_dynarr(SSRef,0);
            SSRef[0] = SS[0];
            SSRefLen[0] = SSLen[0];
            SBMath.lIntToPointerTrunc(S[0], SSRef, SSRefLen);
            SS[0] = SSRef[0];
            SSLen[0] = SSRefLen[0];
            // Result is set inside the try, so it stays false if any step above throws.
            Result = true;
        }
        finally
        {
            SBMath.lDestroy( HashInt );
            SBMath.lDestroy( GX );
            SBMath.lDestroy( GY );
            SBMath.lDestroy( A );
            SBMath.lDestroy( B );
            SBMath.lDestroy( OrderInt );
            SBMath.lDestroy( PM );
            SBMath.lDestroy( DPart );
            SBMath.lDestroy( R );
            SBMath.lDestroy( S );
            SBMath.lDestroy( KX );
            SBMath.lDestroy( KY );
            SBMath.lDestroy( K );
            SBMath.lDestroy( InvH );
            SBMath.lDestroy( Tmp );
        }
        return Result;
    }  
    
    /** Derives symmetric key from the supplied information,
        using the GOST VKO algorithm. */
    public static final boolean deriveKey
       (
           byte[] PrivateKey,
           byte[] UKM,
           byte[] PublicX,
           byte[] PublicY,
           byte[] CurveA,
           byte[] CurveB,
           byte[] CurveP,
           byte[] CurveQ,
           byte[] Order,
           byte[] Modulus,
           int Mode,
           byte[][] KX,
           int[] KXLen,
           byte[][] KY,
           int[] KYLen
       )
    {
        boolean Result = false;
        TLInt[] PM = new TLInt[1];
        TLInt[] OrderInt = new TLInt[1];
        TLInt[] GX = new TLInt[1];
        TLInt[] GY = new TLInt[1];
        TLInt[] PX = new TLInt[1];
        TLInt[] PY = new TLInt[1];
        TLInt[] A = new TLInt[1];
        TLInt[] B = new TLInt[1];
        TLInt[] DInt = new TLInt[1];
        TLInt[] RInt = new TLInt[1];
        TLInt[] UKMInt = new TLInt[1];
        TLInt[] KXInt = new TLInt[1];
        TLInt[] KYInt = new TLInt[1];
        int OrderLen = 0;
        TLInt[] Tmp = new TLInt[1];
        SBMath.lCreate( GX );
        SBMath.lCreate( GY );
        SBMath.lCreate( A );
        SBMath.lCreate( B );
        SBMath.lCreate( OrderInt );
        SBMath.lCreate( PM );
        SBMath.lCreate( DInt );
        SBMath.lCreate( UKMInt );
        SBMath.lCreate( PX );
        SBMath.lCreate( PY );
        SBMath.lCreate( KXInt );
        SBMath.lCreate( KYInt );
        SBMath.lCreate( RInt );
        SBMath.lCreate( Tmp );
        try {
            SBMath.pointerToLInt(PM, Modulus, ((Modulus) != null)?(Modulus).length: 0);
            SBMath.pointerToLInt(OrderInt, Order, ((Order) != null)?(Order).length: 0);
            OrderLen = (SBMath.lBitCount(OrderInt[0]) + 7) >>> 3;
            // A UKM with more bytes than the order raises EElECError rather than returning false.
            if ((((UKM) != null)?(UKM).length: 0) > OrderLen)
            {
                throw new EElECError(SInvalidECParameter);
            }

            // Both coordinate slots get the order byte length when either one is too small.
            if ((OrderLen > KYLen[0]) || (OrderLen > KXLen[0])) {
                KXLen[0] = OrderLen;
                KYLen[0] = OrderLen;
                return false;
            }
            SBECCommon.bufferToFieldElement(CurveP, GX, PM[0]);
            SBECCommon.bufferToFieldElement(CurveQ, GY, PM[0]);
            SBECCommon.bufferToFieldElement(CurveA, A, PM[0]);
            SBECCommon.bufferToFieldElement(CurveB, B, PM[0]);
            // The private key is not length-checked here, unlike in sign; only UKM is bounded by
            // the order length.
            SBMath.pointerToLInt(UKMInt, UKM, ((UKM) != null)?(UKM).length: 0);
            SBMath.pointerToLInt(DInt, PrivateKey, ((PrivateKey) != null)?(PrivateKey).length: 0);
            SBECCommon.bufferToFieldElement(PublicX, PX, PM[0]);
            SBECCommon.bufferToFieldElement(PublicY, PY, PM[0]);
            // The scalar is (D·UKM) mod Q, and the peer's public point is multiplied by it. For
            // example, D = 3, UKM = 5 and Q = 7 give 15 mod 7 = 1, so the result equals the peer's
            // point itself.
            SBMath.lMult(DInt[0], UKMInt[0], Tmp);
            SBMath.lModEx( Tmp[0],  OrderInt[0], RInt);
            SBECMath.ecpFpExpJA(PX[0], PY[0], PM[0], A[0], RInt[0], KXInt, KYInt, Mode);
            byte[][] KXRef = new byte[1][]; int[] KXRefLen = new int[1];
            system.fpc_initialize_array_dynarr(KXRef,0);
            KXRef[0] = KX[0];
            KXRefLen[0] = KXLen[0];
            // The shared point's X and Y are written as raw integers into the caller's buffers; no
            // hashing is applied before returning.
            SBMath.lIntToPointerTrunc(KXInt[0], KXRef, KXRefLen);
            KX[0] = KXRef[0];
            KXLen[0] = KXRefLen[0];
            byte[][] KYRef = new byte[1][]; int[] KYRefLen = new int[1];
            system.fpc_initialize_array_dynarr(KYRef,0);
            KYRef[0] = KY[0];
            KYRefLen[0] = KYLen[0];
            SBMath.lIntToPointerTrunc(KYInt[0], KYRef, KYRefLen);
            KY[0] = KYRef[0];
            KYLen[0] = KYRefLen[0];
            Result = true;
        }
        finally
        {
            SBMath.lDestroy( GX );
            SBMath.lDestroy( GY );
            SBMath.lDestroy( A );
            SBMath.lDestroy( B );
            SBMath.lDestroy( OrderInt );
            SBMath.lDestroy( PM );
            SBMath.lDestroy( UKMInt );
            SBMath.lDestroy( DInt );
            SBMath.lDestroy( PX );
            SBMath.lDestroy( PY );
            SBMath.lDestroy( KXInt );
            SBMath.lDestroy( KYInt );
            SBMath.lDestroy( RInt );
            SBMath.lDestroy( Tmp );
        }
        return Result;
    }

    /** Verifies GOST digest using the provided parameters. */
    public static final boolean verify(
        byte[] Hash,
        byte[] PublicX,
        byte[] PublicY,
        byte[] RS,
        byte[] SS,
        byte[] CurveA,
        byte[] CurveB,
        byte[] GenX,
        byte[] GenY,
        byte[] Order,
        byte[] Modulus,
        int Mode
    )
    {
        boolean Result = false;
        TLInt[] HashInt = new TLInt[1];
        TLInt[] OrderInt = new TLInt[1];
        TLInt[] R = new TLInt[1];
        TLInt[] S = new TLInt[1];
        TLInt[] PM = new TLInt[1];
        TLInt[] A = new TLInt[1];
        TLInt[] B = new TLInt[1];
        TLInt[] Tmp = new TLInt[1];
        TLInt[] InvH = new TLInt[1];
        TLInt[] GX = new TLInt[1];
        TLInt[] GY = new TLInt[1];
        TLInt[] PX = new TLInt[1];
        TLInt[] PY = new TLInt[1];
        TLInt[] Z1 = new TLInt[1];
        TLInt[] Z2 = new TLInt[1];
        TLInt[] Z1X = new TLInt[1];
        TLInt[] Z1Y = new TLInt[1];
        TLInt[] Z2X = new TLInt[1];
        TLInt[] Z2Y = new TLInt[1];
        int OrderLen = 0;
        SBMath.lCreate( HashInt );
        SBMath.lCreate( GX );
        SBMath.lCreate( GY );
        SBMath.lCreate( A );
        SBMath.lCreate( B );
        SBMath.lCreate( OrderInt );
        SBMath.lCreate( PM );
        SBMath.lCreate( PX );
        SBMath.lCreate( PY );
        SBMath.lCreate( R );
        SBMath.lCreate( S );
        SBMath.lCreate( InvH );
        SBMath.lCreate( Z1X );
        SBMath.lCreate( Z1Y );
        SBMath.lCreate( Z2X );
        SBMath.lCreate( Z2Y );
        SBMath.lCreate( Z1 );
        SBMath.lCreate( Z2 );
        SBMath.lCreate( Tmp );
        try {
            SBMath.pointerToLInt(PM, Modulus, ((Modulus) != null)?(Modulus).length: 0);
            SBMath.pointerToLInt(OrderInt, Order, ((Order) != null)?(Order).length: 0);
            SBECCommon.bufferToFieldElement(GenX, GX, PM[0]);
            SBECCommon.bufferToFieldElement(GenY, GY, PM[0]);
            SBECCommon.bufferToFieldElement(CurveA, A, PM[0]);
            SBECCommon.bufferToFieldElement(CurveB, B, PM[0]);
            // Despite its name, this bound comes from the modulus bit count, so each public
            // coordinate buffer may be at most as many bytes as the field modulus.
            OrderLen = (SBMath.lBitCount(PM[0]) + 7) >>> 3;
            // Oversized coordinates make verify return false directly rather than throwing.
            if (((((PublicX) != null)?(PublicX).length: 0) > OrderLen) || ((((PublicY) != null)?(PublicY).length: 0) > OrderLen))
            {
                return false;
            }
            SBECCommon.bufferToFieldElement(PublicX, PX, PM[0]);
            SBECCommon.bufferToFieldElement(PublicY, PY, PM[0]);
            SBMath.pointerToLInt(R, RS, ((RS) != null)?(RS).length: 0);
            SBMath.pointerToLInt(S, SS, ((SS) != null)?(SS).length: 0);
            SBMath.pointerToLInt(Tmp, Hash, ((Hash) != null)?(Hash).length: 0);
            // The digest is reduced the same way as in sign, with zero mapped to 1, so both sides
            // use the same H.
            SBMath.lModEx( Tmp[0],  OrderInt[0], HashInt);
            if (SBMath.lNull(HashInt[0])) {
                SBMath.lInc(HashInt);
            }
            // The signature is checked further only when 1 ≤ R ≤ Q and 1 ≤ S ≤ Q; lGreater is a
            // strict test, so a value equal to the order passes this gate. Any other R or S leaves
            // Result false.
            if ((!(SBMath.lGreater( R[0],  OrderInt[0])) && !(SBMath.lGreater( S[0],  OrderInt[0]))) && (!SBMath.lNull(R[0]) && !SBMath.lNull(S[0]))) {
                // Computing inverse of H mod Order
                SBMath.lgcd( HashInt[0],  OrderInt[0], Tmp,  InvH);
                // Computing Z1=InvH*S mod Q
                SBMath.lMult(S[0], InvH[0], Tmp);
                // Z1 = S·InvH mod Q, taking InvH from the fourth argument of lgcd.
                SBMath.lModEx( Tmp[0],  OrderInt[0], Z1);
                // Computing Z2=-R*InvH mod Q
                SBMath.lMult(R[0], InvH[0], Z2);
                SBMath.lModEx( Z2[0],  OrderInt[0], Tmp);
                SBMath.lSub( OrderInt[0],  Tmp[0], Z2);
                // Computing (Z1x, Z1y):=[Z1]P
                SBECMath.ecpFpExpJA(GX[0], GY[0], PM[0], A[0], Z1[0], Z1X, Z1Y, Mode);
                // Computing (Z2x, Z2y):=[Z2]Q
                SBECMath.ecpFpExpJA(PX[0], PY[0], PM[0], A[0], Z2[0], Z2X, Z2Y, Mode);
                // Computing C = (Z1x, Z1y) + (Z2x, Z2y)
                SBECMath.ecpFpAdd(Z1X[0], Z1Y[0], Z2X[0], Z2Y[0], PM[0], A[0], GX, GY, Mode);
                // Computing (Cx) mod Q
                if (GX[0].Length != 0) {
                    SBMath.lModEx( GX[0],  OrderInt[0], Tmp);
                    // The signature is accepted exactly when Cx mod Q equals R.
                    Result = SBMath.lEqual( Tmp[0],  R[0]);
                }
            }
        }
        finally
        {
            SBMath.lDestroy( HashInt );
            SBMath.lDestroy( InvH );
            SBMath.lDestroy( GX );
            SBMath.lDestroy( GY );
            SBMath.lDestroy( A );
            SBMath.lDestroy( B );
            SBMath.lDestroy( OrderInt );
            SBMath.lDestroy( PM );
            SBMath.lDestroy( PX );
            SBMath.lDestroy( PY );
            SBMath.lDestroy( R );
            SBMath.lDestroy( S );
            SBMath.lDestroy( Z1X );
            SBMath.lDestroy( Z1Y );
            SBMath.lDestroy( Z2X );
            SBMath.lDestroy( Z2Y );
            SBMath.lDestroy( Z1 );
            SBMath.lDestroy( Z2 );
            SBMath.lDestroy( Tmp );
        }
        return Result;
    }
}
