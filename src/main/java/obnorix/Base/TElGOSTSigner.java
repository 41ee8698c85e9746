/*
 * Implements signing, verification and parameter generation over big integers held in TLInt
 * values, with the group parameters P, Q and A kept in fields and the key pair inherited from
 * TElGOSTSignerBase. Each instance method forwards to a static overload that takes every value
 * explicitly, so the arithmetic also runs without an instance. Each SBMath or SBGOST341094 call
 * receives a one-element TLInt array that it may replace, and the caller copies the element back
 * afterwards. Temporaries are made with lCreate and released with lDestroy in finally blocks,
 * while the three fields live from the constructor until Destroy.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElGOSTSigner extends TElGOSTSignerBase
{



    /**
     * Modulus of every exponentiation in sign, verify and generate_Keys; it stays unset until
     * setP, assignP or generate_PQA fills it.
     */
    protected TLInt fP;
    /**
     * Values are reduced modulo this parameter, and both k and the secret key are drawn below it.
     */
    protected TLInt fQ;
    /**
     * Base that sign raises to k and generate_Keys raises to the secret key, both modulo P.
     */
    protected TLInt fA;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Gives each parameter an empty TLInt so the setters and generate_PQA have a holder to pass
     * on; no values are assigned here.
     */
    public TElGOSTSigner()
    {
        super();
        TLInt[] tmpVarfP = new TLInt[1];
        SBMath.lCreate(tmpVarfP);
        this.fP = tmpVarfP[0];
        TLInt[] tmpVarfQ = new TLInt[1];
        SBMath.lCreate(tmpVarfQ);
        this.fQ = tmpVarfQ[0];
        TLInt[] tmpVarfA = new TLInt[1];
        SBMath.lCreate(tmpVarfA);
        this.fA = tmpVarfA[0];
    }

    /**
     * Releases the three parameters before the base class releases the key pair, and stores
     * whatever lDestroy writes back into each field.
     */
    @Override
    public void Destroy()
    {
        TLInt[] tmpVarfP = {this.fP}; SBMath.lDestroy(tmpVarfP); this.fP = tmpVarfP[0];
        TLInt[] tmpVarfQ = {this.fQ}; SBMath.lDestroy(tmpVarfQ); this.fQ = tmpVarfQ[0];
        TLInt[] tmpVarfA = {this.fA}; SBMath.lDestroy(tmpVarfA); this.fA = tmpVarfA[0];
        super.Destroy();
    }






    /**
     * Passes the current fP holder and Value to lCopy and keeps whichever TLInt lCopy leaves in
     * the holder; setQ and setA follow the same pattern.
     */
    public final void setP(TLInt Value)
    {
        TLInt[] tmpVarfP = {this.fP}; SBMath.lCopy(tmpVarfP, Value); this.fP = tmpVarfP[0];
    }

    public final void setQ(TLInt Value)
    {
        TLInt[] tmpVarfQ = {this.fQ}; SBMath.lCopy(tmpVarfQ, Value); this.fQ = tmpVarfQ[0];
    }

    public final void setA(TLInt Value)
    {
        TLInt[] tmpVarfA = {this.fA}; SBMath.lCopy(tmpVarfA, Value); this.fA = tmpVarfA[0];
    }

    /**
     * Sets fP from a string through lInit instead of from a TLInt; assignQ and assignA do the same
     * for the other parameters.
     */
    public final void assignP(String Value)
    {
        TLInt[] tmpVarfP = {this.fP}; SBMath.lInit(tmpVarfP, Value); this.fP = tmpVarfP[0];
    }

    public final void assignQ(String Value)
    {
        TLInt[] tmpVarfQ = {this.fQ}; SBMath.lInit(tmpVarfQ, Value); this.fQ = tmpVarfQ[0];
    }

    public final void assignA(String Value)
    {
        TLInt[] tmpVarfA = {this.fA}; SBMath.lInit(tmpVarfA, Value); this.fA = tmpVarfA[0];
    }

    /**
     * getP, getQ, getA and fSecretKey are all TLInt, so this resolves to the TLInt overload rather
     * than the String one.
     */
    @Override
    public byte[] sign(byte[] dgst)
    {
        return sign(this.getClass(), dgst, getP(), getQ(), getA(), this.fSecretKey);
    }

    /**
     * Parses the four strings into temporary TLInt values, signs with them, and frees all four in
     * finally even when signing throws.
     */
    public static byte[] sign(Class<? extends TElGOSTSigner> clazz, byte[] dgst, String ap, String aq, String aa, String akey)
    {
        TLInt[] tmpVarDP = new TLInt[1];
        SBMath.lCreate(tmpVarDP);
        TLInt  dp = tmpVarDP[0];
        TLInt[] tmpVarDQ = new TLInt[1];
        SBMath.lCreate(tmpVarDQ);
        TLInt  dq = tmpVarDQ[0];
        TLInt[] tmpVarDA = new TLInt[1];
        SBMath.lCreate(tmpVarDA);
        TLInt  da = tmpVarDA[0];
        TLInt[] tmpVarDKey = new TLInt[1];
        SBMath.lCreate(tmpVarDKey);
        TLInt  dkey = tmpVarDKey[0];
        try 
        {
            { TLInt[] tmpIO = {dp}; SBMath.lInit(tmpIO, ap); dp = tmpIO[0]; }
            { TLInt[] tmpIO = {dq}; SBMath.lInit(tmpIO, aq); dq = tmpIO[0]; }
            { TLInt[] tmpIO = {da}; SBMath.lInit(tmpIO, aa); da = tmpIO[0]; }
            { TLInt[] tmpIO = {dkey}; SBMath.lInit(tmpIO, akey); dkey = tmpIO[0]; }
            return sign(clazz, dgst, dp, dq, da, dkey);
        }
        finally
        {
            { TLInt[] tmpIO = {dp}; SBMath.lDestroy(tmpIO); dp = tmpIO[0]; }
            { TLInt[] tmpIO = {dq}; SBMath.lDestroy(tmpIO); dq = tmpIO[0]; }
            { TLInt[] tmpIO = {da}; SBMath.lDestroy(tmpIO); da = tmpIO[0]; }
            { TLInt[] tmpIO = {dkey}; SBMath.lDestroy(tmpIO); dkey = tmpIO[0]; }
        }
    }

    /**
     * Produces a 64-byte signature: h is the digest as an integer, then a random k in 1..q-1 gives
     * v = (a^k mod p) mod q and s = (key*v + k*h) mod q. Example with p=23, q=11, a=4, key=3, h=5,
     * k=2: a^k mod p = 16, v = 16 mod 11 = 5, s = (15 + 10) mod 11 = 3.
     */
    public static byte [] sign(Class<? extends TElGOSTSigner> clazz, byte[] dgst, TLInt ap, TLInt aq, TLInt aa, TLInt aKey)
    {
        // Starts empty and is resized to 64 bytes only after the loop has found usable values.
        byte [] signOut = { };
        TLInt[] tmpVarr = new TLInt[1];
        SBMath.lCreate(tmpVarr);
        TLInt  r = tmpVarr[0];
        TLInt[] tmpVark = new TLInt[1];
        SBMath.lCreate(tmpVark);
        TLInt  k = tmpVark[0];
        TLInt[] tmpVars = new TLInt[1];
        SBMath.lCreate(tmpVars);
        TLInt  s = tmpVars[0];
        TLInt[] tmpVarh = new TLInt[1];
        SBMath.lCreate(tmpVarh);
        TLInt  h = tmpVarh[0];
        TLInt[] tmpVarv = new TLInt[1];
        SBMath.lCreate(tmpVarv);
        TLInt  v = tmpVarv[0];
        TLInt[] tmpVartmp = new TLInt[1];
        SBMath.lCreate(tmpVartmp);
        TLInt  tmp = tmpVartmp[0];
        try 
        {
            // A null digest is passed on with length zero instead of reading dgst.length.
            int digest_sel_exclusion_length = 0;
            if (dgst != null)
            {
                digest_sel_exclusion_length = dgst.length;
            }

            { TLInt[] tmpIO = {h}; SBGOST341094.ba_to_PLInt(dgst, 0, digest_sel_exclusion_length, tmpIO); h = tmpIO[0]; };

            { TLInt[] tmpIO = {r}; SBMath.lModEx(h, aq, tmpIO); r = tmpIO[0]; };
            // A digest that is a multiple of q would make k*h vanish modulo q, so h becomes 1
            // instead, the same substitution verify makes; r only holds h mod q here and is reused
            // for a^k below.
            if (SBMath.lNull(r))
            {
                { TLInt[] tmpIO = {h}; SBMath.lInit(tmpIO, "1"); h = tmpIO[0]; };
            }

            // Retry with a new random k until both signature parts are non-zero
            while (true)
            {
                
                { TLInt[] tmpIO = {k}; SBMath.lGenerate(tmpIO, aq.Length); k = tmpIO[0]; };

                // Zero draws are skipped, and together with the next test this keeps k within
                // 1..q-1; any rejected draw simply repeats the loop.
                if (!SBMath.lNull(k))
                {
                    // lGreater(aq, k) holds when q is larger than k.
                    if (SBMath.lGreater(aq, k))
                    {
                        
                        { TLInt[] tmpIO = {r}; SBGOST341094.lModPower(aa, k, ap, tmpIO); r = tmpIO[0]; };

                        { TLInt[] tmpIO = {v}; SBMath.lModEx(r, aq, tmpIO); v = tmpIO[0]; };
                        // A zero v would drop the key from s, so another k is drawn; inside, k is
                        // overwritten by key*v + k*h, which is harmless because every pass draws a
                        // fresh k.
                        if (!SBMath.lNull(v))
                        {
                            { TLInt[] tmpIO = {r}; SBMath.lMult(aKey, v, tmpIO); r = tmpIO[0]; };

                            { TLInt[] tmpIO = {tmp}; SBMath.lMult(k, h, tmpIO); tmp = tmpIO[0]; };

                            { TLInt[] tmpIO = {k}; SBMath.lAdd(r, tmp, tmpIO); k = tmpIO[0]; };

                            { TLInt[] tmpIO = {s}; SBMath.lModEx(k, aq, tmpIO); s = tmpIO[0]; };
                            // A zero s is rejected and the loop draws again; on success s and v
                            // are the two values written out.
                            if (!SBMath.lNull(s))
                            {
                                break;
                            }
                        }
                    }
                }
            }

            // Output layout: s in bytes 0..31, v in bytes 32..63
            {
                // setLength_BA works on a holder, so signOut goes in empty and comes back with 64
                // bytes.
                byte[][] tmpIO = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpIO, 0);
                tmpIO[0] = signOut;
                SBGOST341094.setLength_BA(tmpIO, 64);
                signOut = tmpIO[0];
            }
            SBGOST341094.plInt_to_BA(s, signOut, 0, 32);
            SBGOST341094.plInt_to_BA(v, signOut, 32, 32);

            // The finally block still runs after this return and releases all six temporaries.
            return signOut;
        }
        finally
        {
            { TLInt[] tmpIO = {r}; SBMath.lDestroy(tmpIO); r = tmpIO[0]; }
            { TLInt[] tmpIO = {k}; SBMath.lDestroy(tmpIO); k = tmpIO[0]; }
            { TLInt[] tmpIO = {s}; SBMath.lDestroy(tmpIO); s = tmpIO[0]; }
            { TLInt[] tmpIO = {h}; SBMath.lDestroy(tmpIO); h = tmpIO[0]; }
            { TLInt[] tmpIO = {v}; SBMath.lDestroy(tmpIO); v = tmpIO[0]; }
            { TLInt[] tmpIO = {tmp}; SBMath.lDestroy(tmpIO); tmp = tmpIO[0]; }
        }
    }

    /**
     * Uses the fields directly, with the public key where sign uses the secret key.
     */
    @Override
    public boolean verify(byte[] dgst, byte[] signature)
    {
        return verify(this.getClass(), dgst, signature, this.fP, this.fQ, this.fA, this.fPublicKey);
    }

    /**
     * Reads the first 32 signature bytes as r and the last 32 as s, computes v as the inverse of h
     * modulo q, and returns true only when ((a^(r*v mod q) * key^((q-s)*v mod q)) mod p) mod q
     * equals s.
     */
    public static boolean verify(Class<? extends TElGOSTSigner> clazz, byte[] dgst, byte[] signature, TLInt ap, TLInt aq, TLInt aa, TLInt aKey)
    {
        boolean result = false;
        // Sizes are checked before any TLInt is allocated, so this early return needs no cleanup;
        // the digest must be exactly 32 bytes and the signature exactly 64.
        if ((dgst == null) || (dgst.length != 32) || (signature == null) || (signature.length != 64))
        {
            return result;
        }

        TLInt[] tmpVarZeroInt = new TLInt[1];
        SBMath.lCreate(tmpVarZeroInt);
        TLInt  zeroInt = tmpVarZeroInt[0];
        TLInt[] tmpVarr = new TLInt[1];
        SBMath.lCreate(tmpVarr);
        TLInt  r = tmpVarr[0];
        TLInt[] tmpVars = new TLInt[1];
        SBMath.lCreate(tmpVars);
        TLInt  s = tmpVars[0];
        TLInt[] tmpVarh = new TLInt[1];
        SBMath.lCreate(tmpVarh);
        TLInt  h = tmpVarh[0];
        TLInt[] tmpVarv = new TLInt[1];
        SBMath.lCreate(tmpVarv);
        TLInt  v = tmpVarv[0];
        TLInt[] tmpVartmp = new TLInt[1];
        SBMath.lCreate(tmpVartmp);
        TLInt  tmp = tmpVartmp[0];
        TLInt[] tmpVartmp2 = new TLInt[1];
        SBMath.lCreate(tmpVartmp2);
        TLInt  tmp2 = tmpVartmp2[0];
        TLInt[] tmpVaru1 = new TLInt[1];
        SBMath.lCreate(tmpVaru1);
        TLInt  u1 = tmpVaru1[0];
        TLInt[] tmpVaru2 = new TLInt[1];
        SBMath.lCreate(tmpVaru2);
        TLInt  u2 = tmpVaru2[0];


        try
        {
            int digest_sel_exclusion_length = 0;
            if (dgst != null)
            {
                digest_sel_exclusion_length = dgst.length;
            }

            { TLInt[] tmpIO = {h}; SBGOST341094.ba_to_PLInt(dgst, 0, digest_sel_exclusion_length, tmpIO); h = tmpIO[0]; };
            { TLInt[] tmpIO = {r}; SBGOST341094.ba_to_PLInt(signature, 0, 32, tmpIO); r = tmpIO[0]; };
            { TLInt[] tmpIO = {s}; SBGOST341094.ba_to_PLInt(signature, 32, 32, tmpIO); s = tmpIO[0]; };
            { TLInt[] tmpIO = {zeroInt}; SBMath.lZero(tmpIO); zeroInt = tmpIO[0]; };

            // Each part must satisfy 0 < x <= q, since lGreater is strict; a part equal to q
            // passes this test.
            if (!SBMath.lGreater(s, zeroInt) || SBMath.lGreater(s, aq) || !SBMath.lGreater(r, zeroInt) || SBMath.lGreater(r, aq))
            {
                return result;
            }

            { TLInt[] tmpIO = {tmp}; SBMath.lModEx(h, aq, tmpIO); tmp = tmpIO[0]; };
            // The same substitution of 1 as in sign, so a digest that is a multiple of q is
            // handled identically on both sides.
            if (SBMath.lNull(tmp))
            {
                { TLInt[] tmpIO = {h}; SBMath.lInit(tmpIO, "1"); h = tmpIO[0]; };
            }

            { TLInt[] tmpIO = {tmp}; SBMath.lSub(aq, 2, tmpIO); tmp = tmpIO[0]; };
            // v = h^(q-2) mod q, the inverse of h modulo q
            { TLInt[] tmpIO = {v}; SBGOST341094.lModPower(h, tmp, aq, tmpIO); v = tmpIO[0]; };

            { TLInt[] tmpIO = {tmp}; SBMath.lSub(aq, s, tmpIO); tmp = tmpIO[0]; };

            { TLInt[] tmpIO = {tmp2}; SBMath.lMult(tmp, v, tmpIO); tmp2 = tmpIO[0]; };
            { TLInt[] tmpIO = {u1}; SBMath.lModEx(tmp2, aq, tmpIO); u1 = tmpIO[0]; };

            { TLInt[] tmpIO = {tmp}; SBMath.lMult(r, v, tmpIO); tmp = tmpIO[0]; };
            { TLInt[] tmpIO = {tmp2}; SBMath.lModEx(tmp, aq, tmpIO); tmp2 = tmpIO[0]; };

            { TLInt[] tmpIO = {tmp}; SBGOST341094.lModPower(aa, tmp2, ap, tmpIO); tmp = tmpIO[0]; };
            { TLInt[] tmpIO = {v}; SBGOST341094.lModPower(aKey, u1, ap, tmpIO); v = tmpIO[0]; };
            { TLInt[] tmpIO = {h}; SBMath.lMult(v, tmp, tmpIO); h = tmpIO[0]; };
            { TLInt[] tmpIO = {tmp}; SBMath.lModEx(h, ap, tmpIO); tmp = tmpIO[0]; };
            { TLInt[] tmpIO = {u2}; SBMath.lModEx(tmp, aq, tmpIO); u2 = tmpIO[0]; };

            // Compared against s, the second half of the signature, not against r.
            result = SBMath.lEqual(u2, s);

            return result;
        }
        finally
        {
            { TLInt[] tmpIO = {zeroInt}; SBMath.lDestroy(tmpIO); zeroInt = tmpIO[0]; }
            { TLInt[] tmpIO = {r}; SBMath.lDestroy(tmpIO); r = tmpIO[0]; }
            { TLInt[] tmpIO = {s}; SBMath.lDestroy(tmpIO); s = tmpIO[0]; }
            { TLInt[] tmpIO = {h}; SBMath.lDestroy(tmpIO); h = tmpIO[0]; }
            { TLInt[] tmpIO = {v}; SBMath.lDestroy(tmpIO); v = tmpIO[0]; }
            { TLInt[] tmpIO = {tmp}; SBMath.lDestroy(tmpIO); tmp = tmpIO[0]; }
            { TLInt[] tmpIO = {tmp2}; SBMath.lDestroy(tmpIO); tmp2 = tmpIO[0]; }
            { TLInt[] tmpIO = {u1}; SBMath.lDestroy(tmpIO); u1 = tmpIO[0]; }
            { TLInt[] tmpIO = {u2}; SBMath.lDestroy(tmpIO); u2 = tmpIO[0]; }
        }
    }

    /**
     * Copies seedX[0] and counterC[0] into local holders and wraps the fields in one-element
     * arrays, then writes everything back, so the caller sees the seed and counter the procedures
     * leave behind and the fields hold the new P, Q and A. Both arrays need at least one element;
     * when nbits is rejected the holders are untouched and nothing changes.
     */
    public final boolean generate_PQA(int nbits, int procType, long[] seedX, long[] counterC)
    {
        Class<? extends TElGOSTSigner> clazz = this.getClass();
        long[] tmpSeedX = {seedX[0]};
        long[] tmpCounterC = {counterC[0]};
        TLInt[] tmpVarfP = {this.fP};
        TLInt[] tmpVarfQ = {this.fQ};
        TLInt[] tmpVarfA = {this.fA};
        boolean result = generate_PQA(clazz, nbits, procType, tmpSeedX, tmpCounterC, tmpVarfP, tmpVarfQ, tmpVarfA);
        seedX[0] = tmpSeedX[0];
        counterC[0] = tmpCounterC[0];
        this.fP = tmpVarfP[0];
        this.fQ = tmpVarfQ[0];
        this.fA = tmpVarfA[0];
        return result;
    }

    /**
     * Only nbits 512 and 1024 are accepted, giving qbits of 16 and 32 respectively. procType 0
     * selects procedure_A and 1 selects procedure_B. Once P and Q exist, procedure_C derives A
     * from them. After nbits is accepted the result is true, because nothing returned by the
     * procedures is tested.
     */
    public static boolean generate_PQA(Class<? extends TElGOSTSigner> clazz, int nbits, int procType, long[] seedX, long[] counterC, TLInt[] dp, TLInt[] dq, TLInt[] da)
    {
        boolean result = true;

        if ((procType < 0) || (procType > 1))
        {
            procType = 1; //Defaulting to procedure B
        }
        int qbits = 0;
        switch (nbits)
        {
            case 512:
            {
                qbits = 16;
                break;
            }
            case 1024:
            {
                qbits = 32;
                break;
            }
            default:
            {
                return false;
            }
        }

        if (procType != 0)
        {
            SBGOST341094.procedure_B(qbits, seedX, counterC, dp, dq);
        }
        else
        {
            SBGOST341094.procedure_A(qbits, nbits, seedX, counterC, dp, dq);
        }

        // Reads dp[0] and dq[0] after the chosen procedure has filled them, so this call must stay
        // after that branch.
        SBGOST341094.procedure_C(dp[0], dq[0], da);

        return result;
    }

    /**
     * Keys are created only when generate_PQA accepts nbits; a false return leaves the existing
     * key pair as it was.
     */
    public final boolean generate_All(int nbits, int procType, long[] seedX, long[] counterC)
    {
        boolean result = false;
        if (generate_PQA(nbits, procType, seedX, counterC))
        {
            generate_Keys();

            result = true;
        }
        return result;

    }

    /**
     * Draws a key pair for the current fP, fQ and fA and stores both keys in the inherited fields,
     * so the parameters must be set first.
     */
    @Override
    public void generate_Keys()
    {
        Class<? extends TElGOSTSigner> clazz = this.getClass();
        TLInt[] tmpVarfSecretKey = {this.fSecretKey};
        TLInt[] tmpVarfPublicKey = {this.fPublicKey};
        generate_Keys(clazz, this.fP, this.fQ, this.fA, tmpVarfSecretKey, tmpVarfPublicKey);
        this.fSecretKey = tmpVarfSecretKey[0];
        this.fPublicKey = tmpVarfPublicKey[0];
    }

    /**
     * Draws candidates with lGenerate(…, 8) until one is non-zero and below q, then sets the
     * public key to a^secret mod p. Example with p=23, q=11, a=4: a secret of 3 gives 4^3 mod 23 =
     * 64 mod 23 = 18.
     */
    public static void generate_Keys(Class<? extends TElGOSTSigner> clazz, TLInt dp, TLInt dq, TLInt da, TLInt[] aSecretKey, TLInt[] aPublicKey)
    {
        do
        {
            { TLInt[] tmpIO = {aSecretKey[0]}; SBMath.lGenerate(tmpIO, 8); aSecretKey[0] = tmpIO[0]; };
        }
        while ((SBMath.lNull(aSecretKey[0])) || (!SBMath.lGreater(dq, aSecretKey[0])));

        { TLInt[] tmpIO = {aPublicKey[0]}; SBGOST341094.lModPower(da, aSecretKey[0], dp, tmpIO); aPublicKey[0] = tmpIO[0]; };
    }

    // Parameters are valid if procedure A, or failing that procedure B, reproduces P and Q from the seed
    public static boolean check_Params(Class<? extends TElGOSTSigner> clazz, int nbits, TLInt dp, TLInt dq, TLInt da, long seedX, long counterC)
    {
        boolean result = false;

        TLInt[] tmpVarpAux = new TLInt[1];
        SBMath.lCreate(tmpVarpAux);
        TLInt  pAux = tmpVarpAux[0];
        TLInt[] tmpVarqAux = new TLInt[1];
        SBMath.lCreate(tmpVarqAux);
        TLInt  qAux = tmpVarqAux[0];
        TLInt[] tmpVaraAux = new TLInt[1];
        SBMath.lCreate(tmpVaraAux);
        TLInt  aAux = tmpVaraAux[0];

        try
        {
            long[] tmpSeedX = {seedX};
            long[] tmpCounterC = {counterC};
            TLInt[] tmpP = {pAux};
            TLInt[] tmpQ = {qAux};
            TLInt[] tmpA = {aAux};
            // The seed and counter are copied into holders so the procedures cannot change the
            // caller's values, and procType 0 (procedure A) is tried first.
            boolean generated = generate_PQA(clazz, nbits, 0, tmpSeedX, tmpCounterC, tmpP, tmpQ, tmpA);
            pAux = tmpP[0];
            qAux = tmpQ[0];
            aAux = tmpA[0];

            // An unsupported nbits makes generated false, and the result stays false without any
            // comparison.
            if (generated)
            {
                if (!SBMath.lEqual(pAux, dp) || !SBMath.lEqual(qAux, dq))
                {
                    // Procedure B restarts from the seed and counter values that were passed in,
                    // not from the values that procedure A left behind.
                    long[] tmpSeedX2 = {seedX};
                    long[] tmpCounterC2 = {counterC};
                    TLInt[] tmpP2 = {pAux};
                    TLInt[] tmpQ2 = {qAux};
                    TLInt[] tmpA2 = {aAux};
                    generate_PQA(clazz, nbits, 1, tmpSeedX2, tmpCounterC2, tmpP2, tmpQ2, tmpA2);
                    pAux = tmpP2[0];
                    qAux = tmpQ2[0];
                    aAux = tmpA2[0];
                }

                // Reached both when procedure A already matched and after procedure B has run;
                // only P and Q are compared.
                if (SBMath.lEqual(pAux, dp) && SBMath.lEqual(qAux, dq))
                {
                    result = true;
                }
            }


            // The return value is fixed before finally releases the three auxiliary values.
            return result;
        }
        finally 
        {
            { TLInt[] tmpIO = {pAux}; SBMath.lDestroy(tmpIO); pAux = tmpIO[0]; }
            { TLInt[] tmpIO = {qAux}; SBMath.lDestroy(tmpIO); qAux = tmpIO[0]; }
            { TLInt[] tmpIO = {aAux}; SBMath.lDestroy(tmpIO); aAux = tmpIO[0]; }
        }
    }

    /**
     * Empty in this class; the static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }


    /**
     * Returns the field object itself, not a copy, so changes made through it alter this signer's
     * A; getP and getQ behave the same way.
     */
    public TLInt getA() 
    {
		return fA;
	}

	public TLInt getP() 
	{
		return fP;
	}

	public TLInt getQ() 
	{
		return fQ;
	}

}
