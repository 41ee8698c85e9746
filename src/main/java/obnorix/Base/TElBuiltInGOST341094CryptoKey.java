/*
 * Holds a GOST R 34.10-1994 key for the built-in provider as byte arrays: the domain parameters P,
 * Q and A, the private value X, the public value Y, and the identifiers of the parameter, digest
 * and encryption sets. reset loads the default CryptoPro A set through loadParamset, and setting
 * the parameter-set property reloads P, Q and A the same way. The other setKeyProp branches store
 * single values and recompute the public and secret flags from which arrays are non-empty.
 * generate turns P, Q and A into big integers, has TElGOSTSigner produce X and Y, and stores them
 * back as bytes. Import and export reverse the byte order at the buffer boundary, while
 * getKeyProp, equals and matches work on the stored order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElBuiltInGOST341094CryptoKey extends TElBuiltInCryptoKey
{
    /**
     * Domain parameter A. loadParamset gives it the same byte length as FP, and generate refuses
     * to run while it is empty.
     */
    byte[] FA;

    /**
     * Only stored and returned through setKeyProp and getKeyProp; nothing in this class computes
     * with it.
     */
    byte[] FC;

    /**
     * Handled like FC: set and read only through the property methods, and emptied by reset.
     */
    byte[] FD;

    /**
     * Identifier of the digest parameter set. reset restores its default, and equals and matches
     * compare it.
     */
    byte[] FDigestParamSet;

    /**
     * Identifier of the encryption parameter set. It is kept like FDigestParamSet and never
     * changes the key flags.
     */
    byte[] FEncryptionParamSet;

    /**
     * Modulus bytes. getBits is derived from its length, and it is loaded from the chosen
     * parameter set or set directly.
     */
    byte[] FP;

    /**
     * Identifier that loadParamset resolves into P, Q and A. Only seven values are accepted there.
     */
    byte[] FParamSet;

    /**
     * Set by generate and importPublic. setKeyProp recomputes it as true only when P, Q, A and Y
     * are all non-empty.
     */
    boolean FPublicKey;

    /**
     * Always 32 bytes when it is loaded from a named parameter set.
     */
    byte[] FQ;

    boolean FSecretKey;

    /**
     * Private value, stored in the reverse byte order of the buffers used by importSecret and
     * exportSecret.
     */
    byte[] FX;

    /**
     * Public value, stored in the reverse byte order of the buffers used by importPublic and
     * exportPublic.
     */
    byte[] FY;

    /**
     * Integer property, converted to and from a byte buffer by the SBCryptoProvUtils helpers.
     * reset sets it to 0.
     */
    int Fx0;

    /**
     * Runs the typed-constant helper once when the class loads; its body is empty here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElBuiltInGOST341094CryptoKey(TElCustomCryptoProvider ACryptoProvider)
    {
        super(ACryptoProvider);
        // reset has to run so that a new key starts with the CryptoPro A values of P, Q and A
        // loaded and no X or Y.
        this.reset();

    }

    /**
     * Skips reset, so every array field stays null. The null-guarded length checks used throughout
     * treat null as empty.
     */
    public TElBuiltInGOST341094CryptoKey()
    {
    }

    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * Compares AParamset by content against seven known identifiers. On a match it resizes FP and
     * FA to the set's byte length and FQ to 32 bytes, then decodes the set's string constants into
     * them with stringToBinary. Any other identifier throws EElCryptoKeyError 88077 before P, Q or
     * A are touched.
     */
    protected final void loadParamset(byte[] AParamset)
    {
        if (SBBufferUtils.compareContent(AParamset, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_TEST))
        {
            {
                int[] len = new int[1];
                int[] tmp_len = new int[1];
                // Shifting right by three divides by eight. A value of 1024, for example, would
                // size P and A at 128 bytes each.
                len[0] = (SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_T >>> 3);
                FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len[0]], false, true);
                FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
                FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len[0]], false, true);
                // stringToBinary takes the length as a one-element array. P and A are decoded with
                // the same count, and the count is set again to 32 before Q is decoded.
                tmp_len[0] = len[0];
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_P, FP, tmp_len);
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_A, FA, tmp_len);
                tmp_len[0] = 32;
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_Q, FQ, tmp_len);
            }

        }
        else if (SBBufferUtils.compareContent(AParamset, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A))
        {
            {
                int[] len = new int[1];
                int[] tmp_len = new int[1];
                // Same steps as the test set; only the constants differ, here and in each branch
                // below.
                len[0] = (SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_T >>> 3);
                FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len[0]], false, true);
                FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
                FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len[0]], false, true);
                tmp_len[0] = len[0];
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_P, FP, tmp_len);
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_A, FA, tmp_len);
                tmp_len[0] = 32;
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_Q, FQ, tmp_len);
            }

        }
        else if (SBBufferUtils.compareContent(AParamset, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_B))
        {
            {
                int[] len = new int[1];
                int[] tmp_len = new int[1];
                len[0] = (SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_T >>> 3);
                FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len[0]], false, true);
                FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
                FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len[0]], false, true);
                tmp_len[0] = len[0];
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_P, FP, tmp_len);
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_A, FA, tmp_len);
                tmp_len[0] = 32;
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_Q, FQ, tmp_len);
            }

        }
        else if (SBBufferUtils.compareContent(AParamset, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_C))
        {
            {
                int[] len = new int[1];
                int[] tmp_len = new int[1];
                len[0] = (SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_T >>> 3);
                FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len[0]], false, true);
                FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
                FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len[0]], false, true);
                tmp_len[0] = len[0];
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_P, FP, tmp_len);
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_A, FA, tmp_len);
                tmp_len[0] = 32;
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_Q, FQ, tmp_len);
            }

        }
        else if (SBBufferUtils.compareContent(AParamset, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_D))
        {
            {
                int[] len = new int[1];
                int[] tmp_len = new int[1];
                len[0] = (SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_T >>> 3);
                FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len[0]], false, true);
                FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
                FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len[0]], false, true);
                tmp_len[0] = len[0];
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_P, FP, tmp_len);
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_A, FA, tmp_len);
                tmp_len[0] = 32;
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_Q, FQ, tmp_len);
            }

        }
        else if (SBBufferUtils.compareContent(AParamset, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHA))
        {
            {
                int[] len = new int[1];
                int[] tmp_len = new int[1];
                len[0] = (SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_T >>> 3);
                FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len[0]], false, true);
                FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
                FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len[0]], false, true);
                tmp_len[0] = len[0];
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_P, FP, tmp_len);
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_A, FA, tmp_len);
                tmp_len[0] = 32;
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_Q, FQ, tmp_len);
            }

        }
        else if (SBBufferUtils.compareContent(AParamset, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHB))
        {
            {
                int[] len = new int[1];
                int[] tmp_len = new int[1];
                len[0] = (SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_T >>> 3);
                FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len[0]], false, true);
                FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
                FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len[0]], false, true);
                tmp_len[0] = len[0];
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_P, FP, tmp_len);
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_A, FA, tmp_len);
                tmp_len[0] = 32;
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_Q, FQ, tmp_len);
            }

        }
        else if (SBBufferUtils.compareContent(AParamset, SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHC))
        {
            {
                int[] len = new int[1];
                int[] tmp_len = new int[1];
                len[0] = (SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_T >>> 3);
                FP = (byte[])system.fpc_setlength_dynarr_generic(FP, new byte[len[0]], false, true);
                FQ = (byte[])system.fpc_setlength_dynarr_generic(FQ, new byte[32], false, true);
                FA = (byte[])system.fpc_setlength_dynarr_generic(FA, new byte[len[0]], false, true);
                tmp_len[0] = len[0];
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_P, FP, tmp_len);
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_A, FA, tmp_len);
                tmp_len[0] = 32;
                SBBufferUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_Q, FQ, tmp_len);
            }

        }
        else
            throw new EElCryptoKeyError(88077, "Invalid property value");
    }

    /**
     * ABits is only checked against the provider's size limit; the size of the key follows from P.
     * Entries in AParameters are applied first through setKeyProp, so a parameter-set entry
     * reloads P, Q and A before they are used. The five big integers are created before the try
     * block, and the finally block destroys them whether generation succeeds or throws.
     */
    public void generate(int ABits, TElCPParameters AParameters, TSBProgressFunc AProgressFunc, TObject AUserData)
    {
        TLInt P;
        TLInt Q;
        TLInt A;
        TLInt X;
        TLInt Y;
        AProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        // The check applies only when a provider is attached and its limit is positive. For
        // example, a limit of 1024 with ABits 2048 throws 88071, and a limit of 0 disables the
        // check.
        if (((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0)) && 
          (FCryptoProvider.getOptions().getMaxPublicKeySize() < ABits))
            throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
        if (AParameters != null)
        {
            {
                // An empty list gives lastIndex -1 and skips the loop. Otherwise i runs from 0 to
                // lastIndex, so a later entry with the same identifier overrides an earlier one.
                int lastIndex = AParameters.getCount() - 1;
                if (lastIndex >= 0)
                {
                    int i = -1;
                    while (true)
                    {
                        i = i + 1;
                        setKeyProp(AParameters.getOID(i), AParameters.getValue(i));
                        if (lastIndex <= i)
                            break;
                    }
                }
            }
            
        }
        {
            // lCreate returns each new integer through a one-element array, which is then unpacked
            // into the local variable.
            TLInt[] o = new TLInt[1];
            SBMath.lCreate(o);
            P = o[0];
        }
        {
            TLInt[] o = new TLInt[1];
            SBMath.lCreate(o);
            Q = o[0];
        }
        {
            TLInt[] o = new TLInt[1];
            SBMath.lCreate(o);
            A = o[0];
        }
        {
            TLInt[] o = new TLInt[1];
            SBMath.lCreate(o);
            Y = o[0];
        }
        {
            TLInt[] o = new TLInt[1];
            SBMath.lCreate(o);
            X = o[0];
        }
        try
        {
            // Generation needs all three domain parameters. The throw still passes through the
            // finally block, which destroys the integers already created.
            if ((FP != null ? FP.length : 0) == 0 || (FQ != null ? FQ.length : 0) == 0 || (FA != null ? FA.length : 0) == 0)
                throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");
            {
                TLInt[] v = new TLInt[1];
                v[0] = P;
                // Reads the stored bytes of FP, in its stored order, into P. Q and A follow in the
                // same way.
                SBMath.pointerToLInt(v, FP, (FP != null ? FP.length : 0));
                P = v[0];
            }
            {
                TLInt[] v = new TLInt[1];
                v[0] = Q;
                SBMath.pointerToLInt(v, FQ, (FQ != null ? FQ.length : 0));
                Q = v[0];
            }
            {
                TLInt[] v = new TLInt[1];
                v[0] = A;
                SBMath.pointerToLInt(v, FA, (FA != null ? FA.length : 0));
                A = v[0];
            }
            {
                TLInt[] v = new TLInt[1];
                v[0] = X;
                TLInt[] v2 = new TLInt[1];
                v2[0] = Y;
                // generate_Keys returns X and Y through the one-element arrays, so both locals are
                // read back from them afterwards.
                TElGOSTSigner.generate_Keys(TElGOSTSigner.class, P, Q, A, v, v2);
                X = v[0];
                Y = v2[0];
            }
            {
                byte[][] o = new byte[1][];
                system.fpc_initialize_array_dynarr(o, 0);
                // The current FX is passed in so that lIntToByteArray can fill or replace it.
                // Whatever array it leaves in o[0] becomes the new FX.
                o[0] = FX;
                SBCryptoProvBuiltInPKI.lIntToByteArray(X, o);
                FX = o[0];
            }
            {
                byte[][] o = new byte[1][];
                system.fpc_initialize_array_dynarr(o, 0);
                o[0] = FY;
                SBCryptoProvBuiltInPKI.lIntToByteArray(Y, o);
                FY = o[0];
            }
            // Both flags must be set before trimParams, because that method reads FSecretKey to
            // decide whether FX is trimmed.
            FSecretKey = true;
            FPublicKey = true;
            this.trimParams();
        }
        finally
        {
            {
                // The integers are destroyed in the same way on every exit path; each slot is
                // written back after lDestroy.
                TLInt[] o = new TLInt[1];
                o[0] = P;
                SBMath.lDestroy(o);
                P = o[0];
            }
            {
                TLInt[] o = new TLInt[1];
                o[0] = Q;
                SBMath.lDestroy(o);
                Q = o[0];
            }
            {
                TLInt[] o = new TLInt[1];
                o[0] = A;
                SBMath.lDestroy(o);
                A = o[0];
            }
            {
                TLInt[] o = new TLInt[1];
                o[0] = Y;
                SBMath.lDestroy(o);
                Y = o[0];
            }
            {
                TLInt[] o = new TLInt[1];
                o[0] = X;
                SBMath.lDestroy(o);
                X = o[0];
            }
        }

    }

    /**
     * Clears every value array and resets Fx0 to zero. It then restores the default identifiers
     * and reloads P, Q and A for the CryptoPro A set. The flags end up false even though P, Q and
     * A are present, so a single Y or X set later through setKeyProp is enough to make the key
     * public or secret.
     */
    public void reset()
    {
        super.reset();
        FP = new byte[0];
        FQ = new byte[0];
        FA = new byte[0];
        FY = new byte[0];
        FX = new byte[0];
        FC = new byte[0];
        FD = new byte[0];
        Fx0 = 0;
        // FParamSet must be assigned before loadParamset runs, so that the stored identifier and
        // the loaded P, Q and A describe the same set.
        FParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A);
        loadParamset(FParamSet);
        FDigestParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
        FEncryptionParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
        FPublicKey = false;
        FSecretKey = false;
    }

    /**
     * Copies ASize bytes starting at AOffset and reverses them; for example, buffer bytes 01 02 03
     * are stored as 03 02 01. With ASize 0, FY becomes empty but FPublicKey keeps its previous
     * value. AParameters is not read.
     */
    public void importPublic(byte[] ABuffer, int AOffset, int ASize, TElCPParameters AParameters)
    {
        FY = (byte[])system.fpc_setlength_dynarr_generic(FY, new byte[ASize], false, true);
        if (ASize > 0)
        {
            SBBufferUtils.sbMove(ABuffer, AOffset, FY, 0, ASize);
            FY = SBBufferUtils.getReverseByteArray(FY);
            FPublicKey = true;
        }

    }

    /**
     * Mirrors importPublic for X: the bytes are reversed on the way in, and FSecretKey is set only
     * when ASize is positive.
     */
    public void importSecret(byte[] ABuffer, int AOffset, int ASize, TElCPParameters AParameters)
    {
        FX = (byte[])system.fpc_setlength_dynarr_generic(FX, new byte[ASize], false, true);
        if (ASize > 0)
        {
            SBBufferUtils.sbMove(ABuffer, AOffset, FX, 0, ASize);
            FX = SBBufferUtils.getReverseByteArray(FX);
            FSecretKey = true;
        }

    }

    /**
     * Works as a two-step size query. If ASize[0] is smaller than FY, only the needed length is
     * written back and nothing is copied. Otherwise FY is written reversed at AOffset and ASize[0]
     * becomes its length. For example, a 128-byte FY with ASize[0] 64 returns 128 and no data, and
     * a second call with 128 copies the key.
     */
    public void exportPublic(byte[][] ABuffer, int AOffset, int[] ASize, TElCPParameters AParameters)
    {
        byte[] tmp_key;
        tmp_key = new byte[0];
        try
        {
            tmp_key = new byte[0];
            if ((FY != null ? FY.length : 0) <= ASize[0])
            {
                ASize[0] = FY != null ? FY.length : 0;
                tmp_key = SBBufferUtils.getReverseByteArray(FY);
                // An empty FY skips the move and reports a size of 0.
                if ((FY != null ? FY.length : 0) > 0)
                {
                    SBBufferUtils.sbMove(tmp_key, 0, ABuffer[0], AOffset, ASize[0]);
                }
            }
            else
                ASize[0] = FY != null ? FY.length : 0;
        }
        finally
        {
            // Releases the reversed copy on every path, including the path where only the size was
            // reported.
            byte[][] o = new byte[1][];
            system.fpc_initialize_array_dynarr(o, 0);
            o[0] = tmp_key;
            SBUtils.releaseArray(o);
        }

    }

    /**
     * Same size-query contract as exportPublic, applied to FX.
     */
    public void exportSecret(byte[][] ABuffer, int AOffset, int[] ASize, TElCPParameters AParameters)
    {
        byte[] tmp_key;
        tmp_key = new byte[0];
        try
        {
            tmp_key = new byte[0];
            if ((FX != null ? FX.length : 0) <= ASize[0])
            {
                ASize[0] = FX != null ? FX.length : 0;
                tmp_key = SBBufferUtils.getReverseByteArray(FX);
                if ((FX != null ? FX.length : 0) > 0)
                {
                    SBBufferUtils.sbMove(tmp_key, 0, ABuffer[0], AOffset, ASize[0]);
                }
            }
            else
                ASize[0] = FX != null ? FX.length : 0;
        }
        finally
        {
            byte[][] o = new byte[1][];
            system.fpc_initialize_array_dynarr(o, 0);
            o[0] = tmp_key;
            SBUtils.releaseArray(o);
        }

    }

    /**
     * Builds the copy through the provider constructor, which runs reset, and then overwrites P,
     * Q, A, Y, X, both flags and the three set identifiers with cloneArray results. FC, FD and Fx0
     * are not copied and keep the values that reset gives them.
     */
    public TElCustomCryptoKey clone(TElCPParameters AParameters)
    {
        TElBuiltInGOST341094CryptoKey key = new TElBuiltInGOST341094CryptoKey(FCryptoProvider);
        key.FP = SBBufferUtils.cloneArray(FP);
        key.FQ = SBBufferUtils.cloneArray(FQ);
        key.FA = SBBufferUtils.cloneArray(FA);
        key.FY = SBBufferUtils.cloneArray(FY);
        key.FX = SBBufferUtils.cloneArray(FX);
        key.FSecretKey = FSecretKey;
        key.FPublicKey = FPublicKey;
        key.FParamSet = SBBufferUtils.cloneArray(FParamSet);
        key.FDigestParamSet = SBBufferUtils.cloneArray(FDigestParamSet);
        key.FEncryptionParamSet = SBBufferUtils.cloneArray(FEncryptionParamSet);
        return key;
    }

    /**
     * Returns false at once when the algorithm codes differ. Otherwise it fetches each property of
     * the source through getKeyProp and combines the comparisons with AND. P is compared over this
     * key's P length; Q, A, X and Y must also have equal lengths. The set identifiers are compared
     * by content, and all comparisons use the stored byte order.
     */
    public boolean equals(TElCustomCryptoKey ASource, boolean APublicOnly, TElCPParameters AParameters)
    {
        boolean result; 		byte[] prop_value = new byte[0];
        try
        {
            result = false;
            if (ASource.getAlgorithm() != this.getAlgorithm())
                return result;
            result = true;
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), null);
            result = result && SBBufferUtils.compareMem(FP, 0, prop_value, 0, (FP != null ? FP.length : 0));
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), null);
            result = (result) && ((FQ != null ? FQ.length : 0) == (prop_value != null ? prop_value.length : 0) && SBBufferUtils.compareMem(FQ, 0, prop_value, 0, (FQ != null ? FQ.length : 0)));
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), null);
            result = (result) && ((FA != null ? FA.length : 0) == (prop_value != null ? prop_value.length : 0) && SBBufferUtils.compareMem(FA, 0, prop_value, 0, (FA != null ? FA.length : 0)));
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), null);
            result = (result) && ((FX != null ? FX.length : 0) == (prop_value != null ? prop_value.length : 0) && SBBufferUtils.compareMem(FX, 0, prop_value, 0, (FX != null ? FX.length : 0)));
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), null);
            result = (result) && ((FY != null ? FY.length : 0) == (prop_value != null ? prop_value.length : 0) && SBBufferUtils.compareMem(FY, 0, prop_value, 0, (FY != null ? FY.length : 0)));
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
            result = (result) && SBBufferUtils.compareContent(prop_value, FParamSet);
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
            result = (result) && SBBufferUtils.compareContent(prop_value, FDigestParamSet);
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
            result = (result) && SBBufferUtils.compareContent(prop_value, FEncryptionParamSet);
            return result;
        }
        finally
        {
            // Only the last property array fetched is released here; the earlier ones were
            // replaced as the method went on.
            byte[][] o = new byte[1][];
            system.fpc_initialize_array_dynarr(o, 0);
            o[0] = prop_value;
            SBUtils.releaseArray(o);
        }

    }

    /**
     * Runs the same comparisons as equals but leaves out X and Y. A key therefore matches its
     * clonePublic copy and any key built on the same parameters and sets.
     */
    public boolean matches(TElCustomCryptoKey ASource, TElCPParameters AParameters)
    {
        boolean result; 		byte[] prop_value = new byte[0];
        try
        {
            result = false;
            if (ASource.getAlgorithm() != this.getAlgorithm())
                return result;
            result = true;
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), null);
            result = result && SBBufferUtils.compareMem(FP, 0, prop_value, 0, (FP != null ? FP.length : 0));
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), null);
            result = (result) && ((FQ != null ? FQ.length : 0) == (prop_value != null ? prop_value.length : 0) && SBBufferUtils.compareMem(FQ, 0, prop_value, 0, (FQ != null ? FQ.length : 0)));
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), null);
            result = (result) && ((FA != null ? FA.length : 0) == (prop_value != null ? prop_value.length : 0) && SBBufferUtils.compareMem(FA, 0, prop_value, 0, (FA != null ? FA.length : 0)));
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
            result = (result) && SBBufferUtils.compareContent(prop_value, FParamSet);
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
            result = (result) && SBBufferUtils.compareContent(prop_value, FDigestParamSet);
            prop_value = ASource.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
            result = (result) && SBBufferUtils.compareContent(prop_value, FEncryptionParamSet);
            return result;
        }
        finally
        {
            byte[][] o = new byte[1][];
            system.fpc_initialize_array_dynarr(o, 0);
            o[0] = prop_value;
            SBUtils.releaseArray(o);
        }

    }

    /**
     * Clones the whole key and then empties X. Y, the public flag, the domain parameters and the
     * identifiers stay as they were.
     */
    public TElCustomCryptoKey clonePublic(TElCPParameters AParameters)
    {
        TElCustomCryptoKey result;
        result = this.clone(AParameters);
        ((TElBuiltInGOST341094CryptoKey)result).clearSecret();
        return result;
    }

    /**
     * Returns the stored arrays through cloneArray for each known identifier, and encodes Fx0 with
     * getBufferFromInteger. An unknown identifier goes to the base class. ABuffer is only passed
     * on to that call.
     */
    public byte[] getKeyProp(byte[] AID, byte[] ABuffer)
    {
        byte[] result;
        result = new byte[0];
        if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P))
        {
            result = SBBufferUtils.cloneArray(FP);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q))
        {
            result = SBBufferUtils.cloneArray(FQ);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A))
        {
            result = SBBufferUtils.cloneArray(FA);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y))
        {
            result = SBBufferUtils.cloneArray(FY);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X))
        {
            result = SBBufferUtils.cloneArray(FX);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_C))
        {
            result = SBBufferUtils.cloneArray(FC);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_D))
        {
            result = SBBufferUtils.cloneArray(FD);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X0))
        {
            result = SBCryptoProvUtils.getBufferFromInteger(Fx0);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))
        {
            result = SBBufferUtils.cloneArray(FParamSet);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))
        {
            result = SBBufferUtils.cloneArray(FDigestParamSet);
        }
        else if (SBBufferUtils.compareContent(AID, SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))
        {
            result = SBBufferUtils.cloneArray(FEncryptionParamSet);
        }
        else
            result = super.getKeyProp(AID, ABuffer);
        return result;
    }

    /**
     * Makes the key public exactly when P, Q, A and Y are all non-empty, and secret exactly when
     * P, Q, A and X are all non-empty. For example, setting X on an emptied P leaves the key not
     * secret until P is set again.
     */
    static void reAdjustKeyFlags(SetKeyPropContext context)
    {
        if (((context.self.FP != null ? context.self.FP.length : 0) > 0) && 
          ((context.self.FQ != null ? context.self.FQ.length : 0) > 0) && 
          ((context.self.FA != null ? context.self.FA.length : 0) > 0) && ((context.self.FY != null ? context.self.FY.length : 0) > 0))
            context.self.FPublicKey = true;
        else
            context.self.FPublicKey = false;
        if (((context.self.FP != null ? context.self.FP.length : 0) > 0) && 
          ((context.self.FQ != null ? context.self.FQ.length : 0) > 0) && 
          ((context.self.FA != null ? context.self.FA.length : 0) > 0) && ((context.self.FX != null ? context.self.FX.length : 0) > 0))
            context.self.FSecretKey = true;
        else
            context.self.FSecretKey = false;
    }

    /**
     * Each value branch stores a cloneArray result and then recomputes the flags. The
     * parameter-set branch also reloads P, Q and A, so it overwrites any P, Q or A set earlier in
     * the same parameter list. The digest and encryption branches leave the flags alone, and
     * unknown names go to the base class.
     */
    public void setKeyProp(byte[] PROP_NAME, byte[] PROP_VALUE)
    {
        int int_value;
        byte[] byte_value;
        final SetKeyPropContext context;
        context = new SetKeyPropContext();
        context.self = this;
        if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FP = byte_value;
            reAdjustKeyFlags(context);
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FQ = byte_value;
            reAdjustKeyFlags(context);
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FA = byte_value;
            reAdjustKeyFlags(context);
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FX = byte_value;
            reAdjustKeyFlags(context);
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FY = byte_value;
            reAdjustKeyFlags(context);
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_C))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FC = byte_value;
            reAdjustKeyFlags(context);
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_D))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FD = byte_value;
            reAdjustKeyFlags(context);
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X0))
        {
            // Decodes the integer from offset 0 of the buffer.
            int_value = SBCryptoProvUtils.getIntegerPropFromBuffer(PROP_VALUE, 0);
            Fx0 = int_value;
            reAdjustKeyFlags(context);
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FParamSet = byte_value;
            // Passes the new identifier to loadParamset, which throws EElCryptoKeyError for any
            // identifier it does not know.
            loadParamset(byte_value);
            reAdjustKeyFlags(context);
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FDigestParamSet = byte_value;
        }
        else if (SBBufferUtils.compareContent(PROP_NAME, SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))
        {
            byte_value = SBBufferUtils.cloneArray(PROP_VALUE);
            FEncryptionParamSet = byte_value;
        }
        else
            super.setKeyProp(PROP_NAME, PROP_VALUE);
    }

    /**
     * Passes P, Q, A and Y through trimParam. X is trimmed only while FSecretKey is set.
     */
    final void trimParams()
    {
        FP = SBCryptoProvBuiltInPKI.trimParam(FP);
        FQ = SBCryptoProvBuiltInPKI.trimParam(FQ);
        FA = SBCryptoProvBuiltInPKI.trimParam(FA);
        FY = SBCryptoProvBuiltInPKI.trimParam(FY);
        if (FSecretKey)
        {
            FX = SBCryptoProvBuiltInPKI.trimParam(FX);
        }
    }

    /**
     * equals and matches compare this constant with the source key's algorithm before any value is
     * checked.
     */
    public int getAlgorithm()
    {
        return 29700;
    }

    /**
     * Byte length of P times eight; for example, a 128-byte P gives 1024 and an empty P gives 0.
     */
    public int getBits()
    {
        return (FP != null ? FP.length : 0) << 3;
    }

    /**
     * Matches exportSecret, which writes X without checking any flag.
     */
    public boolean getIsExportable()
    {
        return true;
    }

    public boolean getIsPersistent()
    {
        return false;
    }

    public boolean getIsPublic()
    {
        return FPublicKey;
    }

    public boolean getIsSecret()
    {
        return FSecretKey;
    }

    public boolean getIsValid()
    {
        return true;
    }

    /**
     * Runs a full reset, so X, the secret flag and the set identifiers are also returned to their
     * defaults.
     */
    public void clearPublic()
    {
        this.reset();
    }

    /**
     * Empties only X and clears the secret flag; Y and the public flag are kept.
     */
    public void clearSecret()
    {
        FX = SBUtils.emptyArray();
        FSecretKey = false;
    }

    /**
     * No container is attached; the key exists only in this object's fields.
     */
    public TElCustomCryptoKeyContainer getKeyContainer()
    {
        return null;
    }

    // Dispatches to the virtual class constructor through the runtime's method lookup.
    public static TElBuiltInGOST341094CryptoKey create(Class<? extends TElCustomCryptoKey> AClass,
            TElCustomCryptoProvider ACryptoProvider)
    {
        // method starts empty. The lookup, bound to AClass and the name
        // create__fpcvirtualclassmethod__, is copied into it with fpcDeepCopy and then invoked
        // with the provider.
        VirtualClassMethodProcVar method = new VirtualClassMethodProcVar();
        FpcBaseProcVarType lookup = new VirtualClassMethodProcVar(AClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProvider.class});
        lookup.fpcDeepCopy(method);
        return method.invoke(ACryptoProvider);
    }

    /**
     * Target of create's lookup. It builds this class through the provider constructor, whatever
     * AClass is.
     */
    public static TElBuiltInGOST341094CryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> AClass,
            TElCustomCryptoProvider ACryptoProvider)
    {
        return new TElBuiltInGOST341094CryptoKey(ACryptoProvider);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // Holds the key instance for the flag helper used by setKeyProp.
    private static final class SetKeyPropContext
    {
        /**
         * The key whose flags reAdjustKeyFlags reads and updates.
         */
        TElBuiltInGOST341094CryptoKey self;
    }

    /**
     * Typed wrapper around the runtime's procedure variable that create uses for dispatch.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodProcVar() 
        {
        }

        public VirtualClassMethodProcVar(Object __self, String __mtdName, Class[] __argCls)
        {
            super(__self, __mtdName, __argCls);
        }

        public VirtualClassMethodProcVar(TMethod __m)
        {
            super(__m);
        }

        public final TElBuiltInGOST341094CryptoKey invoke(TElCustomCryptoProvider param0) 
        {
            // Passes the provider as the only argument and casts the object returned to this key
            // type.
            return (TElBuiltInGOST341094CryptoKey)invokeObjectFunc(new Object[]{param0});
        }
    }
}
