package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject
    {
    byte[] FDigest;
    byte[] FDigestAlgorithm;
    byte[] FDigestAlgorithmParams;
    int FIterations;
    String FPassword;
    byte[] FSalt;
    boolean FUseEmptyPasswordWorkaround;

    protected final int processMACData(TElASN1ConstrainedTag macDataSeq, byte[] authSafeData)
    {
        int result = 0;
        boolean[] macIgnoreFailed = new boolean[0];
        byte[] res = SBUtils.emptyArray();
        byte[] key = SBUtils.emptyArray();

        try
        {
            if (((((int)(macDataSeq.getTagId())) & 0xFF) != (0x10 | 0x20))
                || !(macDataSeq.getCount() >= 2 && macDataSeq.getCount() <= 3)
                || !macDataSeq.getField(0).getIsConstrained()
                || !(((int)(macDataSeq.getField(0).getTagId()) & 0xFF) == (0x10 | 0x20)))
            {
                return 7943;
            }

            TElASN1ConstrainedTag macSeq = (TElASN1ConstrainedTag)macDataSeq.getField(0);

            if (!(macSeq.getCount() == 2))
            {
                return 7943;
            }

            {
                byte[][] rightArray__ = new byte[1][];
                rightArray__[0] = FDigestAlgorithm;
                byte[][] rightArray___ = new byte[1][];
                rightArray___[0] = FDigestAlgorithmParams;
                result = SBPKCS7Utils.processAlgorithmIdentifier(macSeq.getField(0) , rightArray__, rightArray___, false);
                FDigestAlgorithm = rightArray__[0];
                FDigestAlgorithmParams = rightArray___[0];
            }

            if (result != 0)
            {
                return 7943;
            }

            int hashAlgorithm = SBConstants.getHashAlgorithmByOID(FDigestAlgorithm);
            // unrecognised digest OID: fall back to the default hash algorithm
            if (hashAlgorithm == 32767)
            {
                hashAlgorithm = 28929;
            }
            int digestSize = SBUtils.getDigestSizeBits(hashAlgorithm) >>> 3;
            int hmacAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);

            if ((((int)(macSeq.getField(1).getTagId()) & 0xFF) != 4) || macSeq.getField(1).getIsConstrained())
            {
                return 7943;
            }

            FDigest = ((TElASN1SimpleTag)(macSeq.getField(1))).getContent();

            if ((((int)(macDataSeq.getField(1).getTagId()) & 0xFF) != 4) || macDataSeq.getField(1).getIsConstrained())
            {
                return 7943;
            }

            FSalt = ((TElASN1SimpleTag)(macDataSeq.getField(1))).getContent();

            if ((macDataSeq.getCount() == 3))
            {
                if (((((int)(macDataSeq.getField(2).getTagId()) & 0xFF) != 2) || macDataSeq.getField(2).getIsConstrained()))
                {
                    return 7943;
                }

                FIterations = SBPKCS12.bufToInt(((TElASN1SimpleTag)(macDataSeq.getField(2))).getContent());
            }
            else
            {
                FIterations = 1;
            }

            if ((FPassword != null ? FPassword.length() : 0) == 0)
            {
                if (FUseEmptyPasswordWorkaround)
                {
                    macIgnoreFailed = (boolean[])system.fpc_setlength_dynarr_generic(macIgnoreFailed, new boolean /* dynamic array */ [2], false, true);
                    macIgnoreFailed[0] = false;
                    macIgnoreFailed[1] = true;
                }
                else
                {
                    macIgnoreFailed = (boolean[])system.fpc_setlength_dynarr_generic(macIgnoreFailed, new boolean /* dynamic array */ [1], false, true);
                    macIgnoreFailed[0] = false;
                }
            }
            else
            {
                macIgnoreFailed = (boolean[])system.fpc_setlength_dynarr_generic(macIgnoreFailed, new boolean /* dynamic array */ [1], false, true);
                macIgnoreFailed[0] = false;
            }

            int i = (macIgnoreFailed != null ? macIgnoreFailed.length : 0) - 1;
            int iter = -1;
            result = 7953;

            while (i > iter)
            {
                iter++;

                key = deriveKeyFromPassword(FPassword, FSalt, (byte)3, hashAlgorithm, FIterations, digestSize, macIgnoreFailed[iter]);

                TElHMACKeyMaterial hmc = new TElHMACKeyMaterial(null);
                hmc.setKey(key);
                TElHashFunction hf = new TElHashFunction(hmacAlgorithm, hmc);
                hf.update(authSafeData, 0, authSafeData != null ? authSafeData.length : 0);
                res = hf.finish();
                Object[] tempObjects29 = new Object[] { hf };
                SBUtils.freeAndNil(tempObjects29);
                hf = (TElHashFunction)tempObjects29[0];
                Object[] tempObjects30 = new Object[] { hmc };
                SBUtils.freeAndNil(tempObjects30);
                hmc = (TElHMACKeyMaterial)tempObjects30[0];

                if ((res != null ? res.length : 0) == (FDigest != null ? FDigest.length : 0))
                {
                    if (SBBufferUtils.compareMem(res, FDigest))
                    {
                        result = 0;
                        break;
                    }
                    else
                    {
                        result = 7953;
                    }
                }
                else
                {
                    result = 7953;
                }

            }

            return result;
        }
        finally
        {
            byte[][] leftArray_ = new byte[1][];
            leftArray_[0] = key;
            SBUtils.releaseArray(leftArray_);
            key = leftArray_[0];
            byte[][] leftArray__ = new byte[1][];
            leftArray__[0] = res;
            SBUtils.releaseArray(leftArray__);
            res = leftArray__[0];
            boolean[][] leftArray___ = new boolean[1][];
            leftArray___[0] = macIgnoreFailed;
            SBUtils.releaseArray(leftArray___);
            macIgnoreFailed = leftArray___[0];
        }
    }

    protected final int processSafeContents(TElPKCS7Message message)
    {
        int result = 0;

        switch (message.getContentType().fpcOrdinal())
        {
            case 0:
                result = processSafeBags(message.getData());
                break;

            case 5:
                result = processEncryptedSafeBags(message);
                break;

            default:
                result = 7944;
        }

        return result;
    }

    protected final int processSafeBags(byte[] safeContentsData)
    {
        int result = 0;
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();

        try
        {
            boolean buildResult = tag.loadFromBuffer(safeContentsData);

            if (buildResult)
            {
                if (tag.getCount() != 1)
                {
                    return 7944;
                }

                if (!((((int)(tag.getField(0).getTagId()) & 0xFF) == (0x10 | 0x20)) && tag.getField(0).getIsConstrained()))
                {
                    return 7944;
                }

                TElASN1ConstrainedTag bagsTag = (TElASN1ConstrainedTag)tag.getField(0);
                int i = bagsTag.getCount() - 1;
                int iter = -1;

                while (i >= 0)
                {
                    iter++;

                    if (!((((int)(bagsTag.getField(iter).getTagId()) & 0xFF) == (0x10 | 0x20)) && bagsTag.getField(iter).getIsConstrained()))
                    {
                        result = 7944;
                        break;
                    }

                    result = processSafeBag((TElASN1ConstrainedTag)bagsTag.getField(iter));
                    if (result != 0)
                    {
                        break;
                    }

                    if (i <= iter)
                    {
                        break;
                    }

                }

            }
            else
            {
                result = 7944;
            }

        }
        finally
        {
            Object[] tempObjects31 = new Object[] { tag };
            SBUtils.freeAndNil(tempObjects31);
            tag = (TElASN1ConstrainedTag)tempObjects31[0];
        }

        return result;
    }

}
