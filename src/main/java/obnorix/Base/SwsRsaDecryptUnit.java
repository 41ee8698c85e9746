/*
 * Defines a processing unit that takes a length and a byte array off swsdata and RSA-decrypts the
 * array with a public key built into the code. That key is stored base64-encoded and symmetrically
 * encrypted, so it is first decrypted, then split into modulus and exponent. Each sizing call
 * follows the same two-pass pattern: call once with an empty buffer and a zero size, resize to the
 * size reported back, then call again. Results are status codes; on both RSA outcomes the output
 * bytes are pushed back onto swsdata.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

class SwsRsaDecryptUnit extends TElSwSBaseProcessingUnit
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public SwsRsaDecryptUnit()
    {
    }

    public static SwsRsaDecryptUnit create(Class<? extends TElSwSBaseProcessingUnit> count)
    {

        __fpc_virtualclassmethod_pv_t1607 vmt = new  __fpc_virtualclassmethod_pv_t1607();
         ((__fpc_virtualclassmethod_pv_t1607) (new __fpc_virtualclassmethod_pv_t1607(count, "create__fpcvirtualclassmethod__", new Class<?> [] { Class.class }))).fpcDeepCopy(vmt);
        return vmt.invoke();
    }

    public static SwsRsaDecryptUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> currentClass)
    {
        return new SwsRsaDecryptUnit();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public int process(ArrayList swsdata) 
    {
        byte workingkey[] = new byte[0];
        byte pub_m[] = new byte[0];
        byte pub_e[] = new byte[0];
        byte traffic_out[] = new byte[0];
        // The integer is popped before the array, so the caller must push the array first and its
        // expected length last.
        int ndlen = (int) SBUtils.swSPopInteger(swsdata);
        byte[] da = SBUtils.swSPopByteArray(swsdata);
        byte[] encdata = da;
        int intres;
        do
        {
            // A null array counts as length 0. For example, with ndlen 256 and a 255-byte array,
            // the result is 93 and nothing is pushed, though both values have already been popped.
            if (((encdata != null)? encdata.length : 0) != ndlen)
            {
                intres = 93;
                break;
            }
            try
            {
                // decode the crypto key
                byte[] keybytes = SBEncoding.base64DecodeArray(SBUtils.SB_SWS_PUB);
                // Hardware crypto is disabled, so the cipher comes from the built-in
                // implementation.
                TElBuiltInSymmetricCryptoFactory cf = new TElBuiltInSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy.hcupDisable);
                try
                {
                    // symmetric algorithm id protecting the embedded public key
                    TElBuiltInSymmetricCrypto c = (TElBuiltInSymmetricCrypto) cf.createInstance(28677, TSBBuiltInSymmetricCryptoMode.cmCFB8);
                    try
                    {
                        TElCustomCryptoKey k = new TElBuiltInSymmetricCryptoKey(SBCryptoProvBuiltIn.builtInCryptoProvider());
                        try
                        {
                            // binkey must hold at least 32 bytes: bytes 0–15 become the key and
                            // bytes 16–31 the IV.
                            byte[] binkey = SBEncoding.base16DecodeString(SBUtils.SB_SWS_PUB_SK);
                            k.setValue(SBBufferUtils.cloneArrayPtr(binkey, 0, 16));
                            k.setIV(SBBufferUtils.cloneArrayPtr(binkey, 16, 16));
                            c.setKeyMaterial(k);
                            // This is the first pass. workingkey is empty and the size cell starts
                            // at 0, so decrypt reports how many output bytes it needs in
                            // phony_tmp_1.
                            int inSize = (keybytes != null) ? keybytes.length : 0;
                            byte[][] phony_tmp = new byte[1][];
                            system.fpc_initialize_array_dynarr(phony_tmp, 0);
                            phony_tmp[0] = workingkey;
                            int[] phony_tmp_1 = new int[1];
                            phony_tmp_1[0] = 0;
                            c.decrypt(keybytes, 0, inSize, phony_tmp, 0, phony_tmp_1);
                            byte[] phony_tmp_2 = phony_tmp[0];
                            int phony_tmp_3 = phony_tmp_1[0];
                            byte[] phony_tmp_4 = new byte[phony_tmp_1[0]];
                            byte[] phony_tmp_0 = (byte[]) system.fpc_setlength_dynarr_generic(phony_tmp_2, phony_tmp_4, false, true);
                            int outSize = (keybytes != null) ? keybytes.length : 0;
                            byte[][] phony_tmp_5 = new byte[1][];
                            system.fpc_initialize_array_dynarr(phony_tmp_5, 0);
                            phony_tmp_5[0] = phony_tmp_0;
                            int[] phony_tmp_6 = new int[1];
                            phony_tmp_6[0] = phony_tmp_3;
                            // This is the second pass over the same base64-decoded bytes, now with
                            // a buffer sized from the first pass; its reported size trims the
                            // result.
                            c.decrypt(keybytes, 0, outSize, phony_tmp_5, 0, phony_tmp_6);
                            byte[] phony_tmp_7 = phony_tmp_5[0];
                            byte[] phony_tmp_9 = new byte[phony_tmp_6[0]];
                            byte[] phony_tmp_10 = (byte[]) system.fpc_setlength_dynarr_generic(phony_tmp_7, phony_tmp_9, false, true);
                            // encdata now holds the decrypted key blob, while da still holds the
                            // payload popped from swsdata.
                            encdata = phony_tmp_10;
                        }
                        finally
                        {
                            // Each single-slot array carries the object by reference so freeAndNil
                            // can clear it. The three finally blocks release k, c and cf from the
                            // inside out, even if decryption throws.
                            Object[] pVar = new Object[]{k};
                            SBUtils.freeAndNil(pVar);
                            k = (TElBuiltInSymmetricCryptoKey) pVar[0];
                        }
                    }
                    finally
                    {
                        Object[] pVar_2 = new Object[]{c};
                        SBUtils.freeAndNil(pVar_2);
                        c = (TElBuiltInSymmetricCrypto) pVar_2[0];
                    }
                }
                finally
                {
                    Object[] pVar_3 = new Object[]{cf};
                    SBUtils.freeAndNil(pVar_3);
                    cf = (TElBuiltInSymmetricCryptoFactory) pVar_3[0];
                }
                // now that the key is decoded, let's convert it into m/e components
                byte[][] phony_tmp_11 = new byte[1][];
                system.fpc_initialize_array_dynarr(phony_tmp_11, 0);
                phony_tmp_11[0] = pub_m;
                int[] phony_tmp_12 = new int[1];
                phony_tmp_12[0] = 0;
                byte[][] phony_tmp_13 = new byte[1][];
                system.fpc_initialize_array_dynarr(phony_tmp_13, 0);
                phony_tmp_13[0] = pub_e;
                int[] phony_tmp_14 = new int[1];
                phony_tmp_14[0] = 0;
                byte[][] phony_tmp_15 = new byte[1][];
                system.fpc_initialize_array_dynarr(phony_tmp_15, 0);
                phony_tmp_15[0] = traffic_out;
                // This sizing pass for the modulus and exponent reads the reported lengths from
                // phony_tmp_12 and phony_tmp_14.
                SBRSA.decodePublicKey(encdata, phony_tmp_11, phony_tmp_12, phony_tmp_13, phony_tmp_14, phony_tmp_15, false);
                byte[] phony_tmp_16 = phony_tmp_11[0];
                int phony_tmp_17 = phony_tmp_12[0];
                byte[] phony_tmp_18 = phony_tmp_13[0];
                int phony_tmp_19 = phony_tmp_14[0];
                byte[] phony_tmp_20 = phony_tmp_15[0];
                byte[] phony_tmp_21 = new byte[phony_tmp_12[0]];
                byte[] phony_tmp_23 = new byte[phony_tmp_14[0]];
                phony_tmp_12[0] = phony_tmp_17;
                byte[] phony_tmp_24 = (byte[]) system.fpc_setlength_dynarr_generic(phony_tmp_16, phony_tmp_21, false, true);
                byte[] phony_tmp_25 = (byte[]) system.fpc_setlength_dynarr_generic(phony_tmp_18, phony_tmp_23, false, true);
                byte[][] phony_tmp_26 = new byte[1][];
                system.fpc_initialize_array_dynarr(phony_tmp_26, 0);
                phony_tmp_26[0] = phony_tmp_24;
                byte[][] phony_tmp_27 = new byte[1][];
                system.fpc_initialize_array_dynarr(phony_tmp_27, 0);
                phony_tmp_27[0] = phony_tmp_25;
                int[] phony_tmp_28 = new int[1];
                phony_tmp_28[0] = phony_tmp_19;
                byte[][] phony_tmp_29 = new byte[1][];
                system.fpc_initialize_array_dynarr(phony_tmp_29, 0);
                phony_tmp_29[0] = phony_tmp_20;
                // This pass fills the resized buffers. phony_tmp_12 is reused as the modulus size
                // cell, so its value after this call is the final modulus length.
                SBRSA.decodePublicKey(encdata, phony_tmp_26, phony_tmp_12, phony_tmp_27, phony_tmp_28, phony_tmp_29, false);
                byte[] phony_tmp_30 = phony_tmp_26[0];
                int phony_tmp_31 = phony_tmp_12[0];
                byte[] phony_tmp_32 = phony_tmp_27[0];
                int phony_tmp_33 = phony_tmp_28[0];
                // The trim to the lengths from the filling pass leaves pub_m and pub_e holding
                // only the bytes the decoder reported.
                pub_m = (byte[]) system.fpc_setlength_dynarr_generic(phony_tmp_30, new byte[phony_tmp_31], false, true);
                pub_e = (byte[]) system.fpc_setlength_dynarr_generic(phony_tmp_32, new byte[phony_tmp_33], false, true);
                // now let's decrypt the payload
                byte[] encdata0 = new byte[0];
                byte[][] phony_tmp_35 = new byte[1][];
                system.fpc_initialize_array_dynarr(phony_tmp_35, 0);
                phony_tmp_35[0] = encdata0;
                int[] phony_tmp_36 = new int[1];
                phony_tmp_36[0] = 0;
                // This sizing pass decrypts da, the original popped array, not encdata; the
                // required output length comes back in phony_tmp_36.
                SBRSA.decrypt(da, pub_m, pub_e, phony_tmp_35, phony_tmp_36, null);
                byte[] phony_tmp_37 = phony_tmp_35[0];
                int phony_tmp_38 = phony_tmp_36[0];
                encdata0 = phony_tmp_37;
                byte[] phony_tmp_39 = new byte[phony_tmp_38];
                byte[] decdata = (byte[]) system.fpc_setlength_dynarr_generic(encdata0, phony_tmp_39, false, true);
                byte[] phony_tmp_40 = decdata;
                byte[][] phony_tmp_41 = new byte[1][];
                system.fpc_initialize_array_dynarr(phony_tmp_41, 0);
                phony_tmp_41[0] = phony_tmp_40;
                int[] phony_tmp_42 = new int[1];
                phony_tmp_42[0] = phony_tmp_38;
                // This filling pass uses a buffer of the size reported by the first pass; res
                // tells whether the RSA decryption succeeded.
                boolean res = SBRSA.decrypt(da, pub_m, pub_e, phony_tmp_41, phony_tmp_42, null);
                byte[] phony_tmp_43 = phony_tmp_41[0];
                int phony_tmp_44 = phony_tmp_42[0];
                decdata = phony_tmp_43;
                if (!res)
                {
                    // On failure decdata is not trimmed, but it is still pushed below.
                    intres = 3;
                }
                else
                {
                    byte[] phony_tmp_45 = decdata;
                    // On success decdata is cut to the length the second decrypt call reported.
                    decdata = (byte[]) system.fpc_setlength_dynarr_generic(phony_tmp_45, new byte[phony_tmp_44], false, true);
                    // OK, we're done
                    intres = 38;
                }
                // This push runs on both RSA outcomes. An exception skips it, so then swsdata only
                // loses the two popped values.
                SBUtils.swSPushByteArray(swsdata, decdata);
            }
            catch (Exception e)
            {
                // Any exception thrown while decoding the key, building the cipher or decrypting
                // maps to 43.
                intres = 43;
            }
        }
        while(false);
        // Both the length-check break and the normal path end here, which gives the method a
        // single return.
        return intres;
    }

    /**
     * This wrapper has the same shape as the one create uses; invoke passes no arguments and casts
     * the result to this unit.
     */
    private static final class __fpc_virtualclassmethod_pv_t1604 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1604()
        {
        }

        public __fpc_virtualclassmethod_pv_t1604(Object instDup, String cloneName, Class[] baseDup)
        {
            super(instDup, cloneName, baseDup);
        }

        public __fpc_virtualclassmethod_pv_t1604(TMethod targetDup)
        {
            super(targetDup);
        }

        public final SwsRsaDecryptUnit invoke()
        {
            return (SwsRsaDecryptUnit) invokeObjectFunc(new Object[0]);
        }
    }

    private static final class __fpc_virtualclassmethod_pv_t1607 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1607()
        {
        }

        public __fpc_virtualclassmethod_pv_t1607(Object instDup, String cloneName, Class[] baseDup)
        {
            super(instDup, cloneName, baseDup);
        }

        public __fpc_virtualclassmethod_pv_t1607(TMethod targetDup)
        {
            super(targetDup);
        }

        public final SwsRsaDecryptUnit invoke()
        {
            return (SwsRsaDecryptUnit) invokeObjectFunc(new Object[0]);
        }
    }
}
