/*
 * Parses an XML Encryption EncryptedData element and turns its cipher data back into bytes and,
 * for the Element or Content types, into DOM nodes. A caller first runs one of the load overloads,
 * which fill the encrypted-data model and let internalLoad map the algorithm URIs to numeric
 * method codes. The caller then supplies key data through setKeyData, or a key-encryption key in
 * the inherited FKCKeyData field, and calls decrypt. When an EncryptedKey is present,
 * internalDecrypt first recovers the content key by RSA key transport or symmetric key unwrap,
 * stores it as key data owned by the decryptor, and then decrypts the content with decryptData.
 * Results land in the decrypted data, node and node-list fields, which clearData resets at the
 * start of each decrypt; internalDecrypt reports most failures as nonzero integer codes, while
 * load reports them as exceptions.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBSHA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TEl3DESSymmetricCrypto;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.XML.EElXMLDecryptionError;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLDecryptor extends TElXMLEncProcessor
{
    /**
     * Plaintext of the last decrypt; clearData resets it to an empty array and internalDecrypt
     * replaces it with the content bytes.
     */
    protected byte[] FDecryptedData;
    
    /**
     * True when FKeyData was created by internalDecrypt from a recovered key and must be freed
     * here; setKeyData clears it, so caller-supplied key data is not freed by the decryptor.
     */
    protected boolean FOwnKeyData;
    
    /**
     * Set only when the decrypted markup parses to exactly one top-level node; it holds a deep
     * clone, so the temporary parse root can be freed.
     */
    protected TElXMLDOMNode FDecryptedNode;
    
    /**
     * Set when Content-type data parses to several top-level nodes; it is built over the temporary
     * parse root, which is therefore left alive in that case.
     */
    protected TElXMLDOMNodeList FDecryptedNodeList;
    
    /**
     * Unwraps a key wrapped with the 64-bit-block key wrap scheme, using the block cipher given by
     * algorithm in ECB mode without padding. Input must be a multiple of 8 bytes and at least 16;
     * for example, 24 bytes give two key blocks and a 16-byte key. The recovered integrity
     * register must equal the fixed key-wrap IV constant, otherwise a 726037 error is thrown.
     */
    protected final byte[] aesKeyWrapDecrypt(int algorithm, byte[] encryptedKey, byte[] keyEncryptionKey)
    {
        byte[] result = new byte[0];
        TElAESSymmetricCrypto aesCrypto;
        TElSymmetricKeyMaterial km;
        byte[] iv = new byte[0];
        int n;
        byte[] temp = new byte[0];
        byte[] data = new byte[0];
        byte[] crntData = new byte[0];
        int lI;
        int lN;
        int lJ;
        int lK;
        int sz;
        int offset;
        int encryptedLen;
        byte[][] outHolder;
        
        aesCrypto = null;
        km = null;
        encryptedLen = encryptedKey != null ? encryptedKey.length : 0;
        // lN counts the 8-byte key blocks after the leading integrity block; an 8-byte input gives
        // 0 and is rejected by the next check.
        lN = (encryptedLen >>> 3) - 1;
        if (((encryptedLen & 7) != 0) || (lN < 1))
            throw new EElXMLDecryptionError(726036, "The length of the encrypted data in Key Wrap must be 16, 24, 32 and etc. bytes.");
        try
        {
            aesCrypto = new TElAESSymmetricCrypto(algorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
            aesCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
            km = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            km.setKey(keyEncryptionKey);
            aesCrypto.setKeyMaterial(km);
            // Each decrypted block of sz bytes is split below into an 8-byte register half and an
            // 8-byte key half.
            sz = aesCrypto.getBlockSize();
            temp = new byte[sz];
            // With a single key block the wrapped data is one cipher block and is decrypted
            // directly: its first 8 bytes are the check value and its last 8 bytes are the key.
            if (lN == 1)
            {
                outHolder = new byte[][] {temp};
                aesCrypto.decrypt(encryptedKey, 0, sz, outHolder, 0, sz);
                temp = outHolder[0];
                for (lI = 0; lI <= 7; lI++)
                {
                    if ((temp[lI] & 255) != (SBXMLEnc.KeyWrap_AES_IV[lI] & 255))
                        throw new EElXMLDecryptionError(726037, "The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.");
                }
                result = new byte[8];
                SBBufferUtils.sbMove(temp, 8, result, 0, 8);
                return result;
            }
            else
            {
                // iv holds the running integrity register, starting from the first 8 input bytes,
                // and data holds the key blocks, which are rewritten in place.
                crntData = new byte[sz];
                iv = new byte[8];
                data = new byte[encryptedLen - 8];
                SBBufferUtils.sbMove(encryptedKey, 0, iv, 0, 8);
                SBBufferUtils.sbMove(encryptedKey, 8, data, 0, data.length);
                // decryptUpdate is used inside the loop, so the cipher is put into decryption
                // state once here.
                aesCrypto.initializeDecryption();
                // unwrap steps of the AES key wrap algorithm, run backwards over all blocks six times
                for (lJ = 6 - 1; lJ >= 0; lJ--)
                {
                    // Within each round, blocks are processed from the last to the first, which
                    // reverses the order used when wrapping.
                    lI = lN;
                    while (lI >= 1)
                    {
                        // The upper 4 register bytes are copied unchanged; only the low 4 bytes
                        // receive the step counter.
                        for (lK = 0; lK < 4; ++lK)
                        {
                            crntData[lK] = (byte)(iv[lK] & 0xFF);
                        }
                        // n is the step counter, round times blocks plus index; with 2 blocks,
                        // round 5 and index 2 it is 12, which is XORed into the last register
                        // byte.
                        n = lJ*lN + lI;
                        for (lK = 4; lK < 8; ++lK)
                        {
                            // Big-endian split of the counter: byte 4 takes bits 24 to 31 and byte
                            // 7 takes bits 0 to 7.
                            int num = n >>> ((7-lK)*8) & 255;
                            crntData[lK] = (byte)((iv[lK] & 0xFF ^ num) & 255);
                        }
                        offset = (lI - 1)*8;
                        // The second half of the cipher input is the current key block, so the
                        // block decrypted is the adjusted register followed by key block i.
                        SBBufferUtils.sbMove(data, offset, crntData, 8, 8);
                        outHolder = new byte[][] {temp};
                        sz = aesCrypto.decryptUpdate(crntData, 0, sz, outHolder, 0, sz);
                        temp = outHolder[0];
                        // The first half of the output becomes the new register and the second
                        // half replaces key block i.
                        SBBufferUtils.sbMove(temp, 0, iv, 0, 8);
                        SBBufferUtils.sbMove(temp, 8, data, offset, 8);
                        --lI;
                    }
                }
                // After all six rounds the register must match the key-wrap IV constant; any other
                // value means a wrong KEK or corrupted input.
                for (lI = 0; lI <= 7; lI++)
                {
                    if ((iv[lI] & 255) != (SBXMLEnc.KeyWrap_AES_IV[lI] & 255))
                        throw new EElXMLDecryptionError(726037, "The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.");
                }
                // data now holds the unwrapped key, 8 bytes shorter than the input.
                result = data;
                return result;
            }
        }
        finally
        {
            // The cipher and key material objects are freed whether the unwrap succeeds or throws.
            SBUtils.freeAndNil(new Object[] {aesCrypto});
            SBUtils.freeAndNil(new Object[] {km});
            SBUtils.releaseArray(new byte[][] {iv});
            SBUtils.releaseArray(new byte[][] {data});
            SBUtils.releaseArray(new byte[][] {crntData});
            SBUtils.releaseArray(new byte[][] {temp});
        }
    }

    /**
     * Frees the decrypted node and node list and empties the decrypted bytes; the fields are read
     * back from the holder arrays, so they take whatever freeAndNil leaves there.
     */
    protected final void clearData()
    {
        Object[] nodeHolder = {FDecryptedNode};
        SBUtils.freeAndNil(nodeHolder);
        FDecryptedNode = (TElXMLDOMNode) nodeHolder[0];
        Object[] listHolder = {FDecryptedNodeList};
        SBUtils.freeAndNil(listHolder);
        FDecryptedNodeList = (TElXMLDOMNodeList) listHolder[0];
        FDecryptedData = new byte[0];
    }

    /**
     * Starts with no decrypted data and no owned key data; encrypted data and key data come from
     * later load and setKeyData calls.
     */
    public TElXMLDecryptor(TObject Owner)
    {
        super(Owner);
        FDecryptedData = new byte[0];
        FOwnKeyData = false;
    }

    public TElXMLDecryptor()
    {
        this(null);
    }

    /**
     * Frees the decryption results, and frees the key data only when this object created it;
     * caller-supplied key data is dropped by reference without being freed.
     */
    @Override
    public void Destroy()
    {
        clearData();
        if (!FOwnKeyData)
        {
            FKeyData = null;
        }
        else
        {
            Object[] keyHolder = {FKeyData};
            SBUtils.freeAndNil(keyHolder);
            FKeyData = (TElXMLKeyInfoData) keyHolder[0];
        }
        byte[][] dataHolder = {FDecryptedData};
        SBUtils.releaseArray(dataHolder);
        FDecryptedData = dataHolder[0];
        super.Destroy();
    }

    /**
     * Public entry point after load: checks that the license key enables the required package,
     * then runs internalDecrypt and returns its code, where 0 means success.
     */
    public final int decrypt(TElXMLDOMDocument Node)
    {
        int Result = 0;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        if (SBUtils.getTimeLen() != 1)
            SBXMLSec.tickCounter();
        Result = internalDecrypt(Node);
        return Result;
    }

    /**
     * Decrypts content bytes whose layout depends on the cipher: for method 6 (the GCM URIs in
     * internalLoad) a 12-byte nonce precedes the ciphertext, stream ciphers take the whole input,
     * and block ciphers expect the first block to be the IV. The output is trimmed to the count
     * the cipher reports, and a negative count raises a 726038 error.
     */
    protected final byte[] decryptData(byte[] Data, TElSymmetricKeyMaterial Key, short Algorithm)
    {
        TElSymmetricCrypto crypto;
        byte[] iv = new byte[0];
        int decsz;
        byte[] decData = new byte[0];
        int rc;
        byte[] nonce = new byte[0];
        byte[][] outHolder;
        int dataLen = Data != null ? Data.length : 0;
        byte[] keyBytes = Key.getKey();
        
        // The crypto object comes from the inherited getSymmetricCrypto by method code and key
        // length, and is freed in the finally block.
        crypto = getSymmetricCrypto(Algorithm, keyBytes != null ? keyBytes.length : 0);
        try
        {
            // Input must be longer than the 12-byte nonce; 12 bytes or fewer are rejected before
            // any cipher call.
            if (Algorithm == 6)
            {
                if (Data == null || Data.length <= 12)
                    throw new EElXMLDecryptionError(726038, "The encrypted data is corrupted or Key is incorrect.");
                crypto.setKeyMaterial(Key);
                nonce = new byte[12];
                SBBufferUtils.sbMove(Data, 0, nonce, 0, nonce.length);
                crypto.setNonce(nonce);
                // The output buffer has the length of the input minus the nonce, for example 48
                // bytes for 60 bytes of input; the returned count decides the final length.
                decData = new byte[dataLen - nonce.length];
                outHolder = new byte[][] {decData};
                // No associated data is passed (offset 0, length 0), and the ciphertext starts
                // right after the nonce.
                decsz = crypto.decryptAEAD(Data, 0, 0, Data, nonce.length, dataLen - nonce.length, outHolder, 0, decData.length);
                decData = outHolder[0];
            }
            else if (crypto.getIsStreamCipher())
            {
                crypto.setKeyMaterial(Key);
                outHolder = new byte[][] {decData};
                // The first call has zero output room and its return value rc is used as the
                // needed size; the buffer is resized to rc and the second call does the actual
                // decryption.
                rc = crypto.decrypt(Data, 0, dataLen, outHolder, 0, 0);
                decData = (byte[]) system.fpc_setlength_dynarr_generic(outHolder[0], new byte[rc], false, true);
                outHolder = new byte[][] {decData};
                decsz = crypto.decrypt(Data, 0, dataLen, outHolder, 0, rc);
                decData = outHolder[0];
            }
            else
            {
                // Data must be whole blocks and more than one block, since the first block is the
                // IV; with 16-byte blocks, 48 bytes pass (16 IV plus 32 ciphertext) while 16 or 40
                // bytes fail.
                if ((dataLen % crypto.getBlockSize() != 0) || (dataLen <= crypto.getBlockSize()))
                    throw new EElXMLDecryptionError(726038, "The encrypted data is corrupted or Key is incorrect.");
                iv = new byte[crypto.getBlockSize()];
                SBBufferUtils.sbMove(Data, 0, iv, 0, crypto.getBlockSize());
                // The IV is set on the caller's key material object before it is attached to the
                // cipher, so the Key passed in is modified by this call.
                Key.setIV(iv);
                crypto.setKeyMaterial(Key);
                // decsz starts as the ciphertext length and is then replaced by the count that
                // decrypt returns.
                decsz = dataLen - iv.length;
                decData = new byte[decsz];
                outHolder = new byte[][] {decData};
                decsz = crypto.decrypt(Data, iv.length, dataLen - iv.length, outHolder, 0, decsz);
                decData = outHolder[0];
            }
            if (decsz < 0)
                throw new EElXMLDecryptionError(726038, "The encrypted data is corrupted or Key is incorrect.");
            // Copies decData into a new array of decsz bytes, dropping any unused tail.
            return (byte[]) system.fpc_setlength_dynarr_generic(decData, new byte[decsz], false, true);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {crypto});
            SBUtils.releaseArray(new byte[][] {iv});
            SBUtils.releaseArray(new byte[][] {nonce});
        }
    }

    /**
     * Recovers the content key if needed, decrypts the cipher data, and parses Element or Content
     * results into nodes created from Node's document. It returns 0 on success or a numeric code
     * for each failed precondition. Exceptions from key recovery or content decryption become
     * 34128 or 34096, unless the default exception handler asks for them to be rethrown.
     */
    protected final int internalDecrypt(TElXMLDOMDocument Node)
    {
        int result = 0;
        String lHashAlgorithm = "";
        byte[] key = new byte[0];
        TElXMLDOMElement root;
        int iHashAlgorithm;
        byte[] cipherValue;
        byte[] keyBytes;
        
        // Results from a previous call are discarded first, so a failed decrypt leaves no stale
        // node or data.
        clearData();
        if (FEncryptedData == null)
            return 34049;
        // A document is needed only for the Element and Content types, because it creates the
        // temporary parse element used below.
        if ((FEncryptedDataType != 2) && (Node == null))
            return 34056;
        // Method 4 (the arcfour URI) requires an explicit KeySize greater than zero, otherwise
        // 34054 is returned.
        if ((FEncryptionMethod == 4) && (getEncryptedData().getEncryptionMethod().getKeySize() <= 0))
            return 34054;
        try
        {
            // The key is recovered from the EncryptedKey when one was loaded and either a
            // key-encryption key is set or no direct key data exists; otherwise the existing
            // FKeyData is used as the content key.
            if (FEncryptKey && ((FKCKeyData != null) || (FKeyData == null)))
            {
                iHashAlgorithm = -1;
                // Only the RSA-OAEP transport method reads a digest method; its URI is mapped to
                // the internal hash identifier later given to the RSA key material.
                if ((getKeyEncryptionType() == 0) && (getKeyTransportMethod() == 1))
                {
                    lHashAlgorithm = getEncryptedData().getEncryptedKey().getEncryptionMethod().getDigestMethod();
                    if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2000/09/xmldsig#sha1") == 0)
                    {
                        iHashAlgorithm = 28929;
                    }
                    else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmldsig-more#md5") == 0)
                    {
                        iHashAlgorithm = 28930;
                    }
                    else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmldsig-more#sha224") == 0)
                    {
                        iHashAlgorithm = 28935;
                    }
                    else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmlenc#sha256") == 0)
                    {
                        iHashAlgorithm = 28932;
                    }
                    else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmldsig-more#sha384") == 0)
                    {
                        iHashAlgorithm = 28933;
                    }
                    else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmlenc#sha512") == 0)
                    {
                        iHashAlgorithm = 28934;
                    }
                    else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2007/05/xmldsig-more#sha3-224") == 0)
                    {
                        iHashAlgorithm = 28943;
                    }
                    else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2007/05/xmldsig-more#sha3-256") == 0)
                    {
                        iHashAlgorithm = 28946;
                    }
                    else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2007/05/xmldsig-more#sha3-384") == 0)
                    {
                        iHashAlgorithm = 28944;
                    }
                    else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2007/05/xmldsig-more#sha3-512") == 0)
                    {
                        iHashAlgorithm = 28945;
                    }
                    else
                        iHashAlgorithm = -1;
                    // An empty DigestMethod leaves the hash unset and is accepted, but a non-empty
                    // URI that is not in the list returns 34053.
                    if ((lHashAlgorithm == null ? 0 : lHashAlgorithm.length()) > 0 && iHashAlgorithm <= 0)
                        return 34053;
                }
                if (FKCKeyData == null)
                    return 34130;
                // Type 0 is RSA key transport; any other value means symmetric key wrap, which
                // needs symmetric KEK data.
                if (FKeyEncryptionType != 0)
                {
                    if (!(FKCKeyData instanceof TElXMLKeyInfoSymmetricData))
                        return 34131;
                    try
                    {
                        // keyWrapDecrypt throws on a wrong length, a wrong KEK size or a failed
                        // integrity check; all of these become 34128 here.
                        key = keyWrapDecrypt(getEncryptedData().getEncryptedKey().getCipherData().getCipherValue(), ((TElXMLKeyInfoSymmetricData)FKCKeyData).getKey().getKey(), FKeyWrapMethod);
                    }
                    catch (Exception __E)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(__E, getInternalObjectID()))
                            throw __E;
                        return 34128;
                    }
                }
                else
                {
                    // A null FRSAKeyMaterial after updateRSAKeyMaterial returns 34131, the same
                    // code used for non-symmetric KEK data in the wrap branch.
                    updateRSAKeyMaterial(true);
                    if (FRSAKeyMaterial == null)
                        return 34131;
                    // For OAEP, the digest and the OAEPparams label are set on the shared RSA key
                    // material before decryption; empty OAEPparams leave the label untouched.
                    if (getKeyTransportMethod() == 1)
                    {
                        if (iHashAlgorithm > 0)
                            FRSAKeyMaterial.setHashAlgorithm(iHashAlgorithm);
                        byte[] oaepParams = getEncryptedData().getEncryptedKey().getEncryptionMethod().getOAEPparams();
                        if ((oaepParams != null ? oaepParams.length : 0) > 0)
                            FRSAKeyMaterial.setStrLabel(SBUtils.stringOfBytes(getEncryptedData().getEncryptedKey().getEncryptionMethod().getOAEPparams()));
                    }
                    try
                    {
                        key = keyTransportDecrypt(getEncryptedData().getEncryptedKey().getCipherData().getCipherValue(), FRSAKeyMaterial, FKeyTransportMethod);
                    }
                    catch (Exception __E)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(__E, getInternalObjectID()))
                            throw __E;
                        return 34128;
                    }
                }
                // Previously held key data is dropped: freed only if this object owns it,
                // otherwise just unreferenced.
                if (!FOwnKeyData)
                    FKeyData = null;
                else
                {
                    Object[] keyHolder = {FKeyData};
                    SBUtils.freeAndNil(keyHolder);
                    FKeyData = (TElXMLKeyInfoData) keyHolder[0];
                }
                FOwnKeyData = true;
                // The recovered content key becomes new symmetric key data owned by this
                // decryptor, so a later key recovery, setKeyData or Destroy frees it.
                FKeyData = new TElXMLKeyInfoSymmetricData(true, FCryptoProviderManager, null);
                ((TElXMLKeyInfoSymmetricData)FKeyData).getKey().setKey(key);
            }
            else
            {
                // Without key recovery, the key data must be symmetric or derived; any other
                // key-data type returns 34099.
                if (FKeyData == null)
                    return 34098;
                if (!(FKeyData instanceof TElXMLKeyInfoSymmetricData || FKeyData instanceof TElXMLKeyInfoDerivedKeyData))
                    return 34099;
            }
            // A positive KeySize in EncryptionMethod is compared directly with the content key
            // length in bytes, so a 16-byte key needs KeySize 16; zero or less skips the check.
            if (getEncryptedData().getEncryptionMethod().getKeySize() > 0)
            {
                if (FKeyData instanceof TElXMLKeyInfoSymmetricData)
                {
                    keyBytes = ((TElXMLKeyInfoSymmetricData)FKeyData).getKey().getKey();
                    if ((keyBytes != null ? keyBytes.length : 0) != (getEncryptedData().getEncryptionMethod().getKeySize()))
                        return 34055;
                }
                if (FKeyData instanceof TElXMLKeyInfoDerivedKeyData)
                {
                    keyBytes = ((TElXMLKeyInfoDerivedKeyData)FKeyData).getKey().getKey();
                    if ((keyBytes != null ? keyBytes.length : 0) != (getEncryptedData().getEncryptionMethod().getKeySize()))
                        return 34055;
                }
            }
            try
            {
                // The inline CipherValue is used when it is non-empty or when no CipherReference
                // exists; otherwise the bytes fetched through the reference are decrypted.
                if ((FKeyData instanceof TElXMLKeyInfoSymmetricData))
                {
                    cipherValue = getEncryptedData().getCipherData().getCipherValue();
                    if ((cipherValue != null ? cipherValue.length : 0) != 0 || getEncryptedData().getCipherData().FCipherReference == null)
                        key = decryptData(getEncryptedData().getCipherData().getCipherValue(), ((TElXMLKeyInfoSymmetricData)FKeyData).getKey(), FEncryptionMethod);
                    else
                        key = decryptData(getEncryptedData().getCipherData().getCipherReference().getCipherValue(), ((TElXMLKeyInfoSymmetricData)FKeyData).getKey(), FEncryptionMethod);
                }
                else
                {
                    cipherValue = getEncryptedData().getCipherData().getCipherValue();
                    if ((cipherValue != null ? cipherValue.length : 0) != 0 || getEncryptedData().getCipherData().FCipherReference == null)
                        key = decryptData(getEncryptedData().getCipherData().getCipherValue(), ((TElXMLKeyInfoDerivedKeyData)FKeyData).getKey(), FEncryptionMethod);
                    else
                        key = decryptData(getEncryptedData().getCipherData().getCipherReference().getCipherValue(), ((TElXMLKeyInfoDerivedKeyData)FKeyData).getKey(), FEncryptionMethod);
                }
            }
            catch (Exception __E)
            {
                if (SBBaseClasses.defaultExceptionHandler(__E, getInternalObjectID()))
                    throw __E;
                return 34096;
            }
            // The decrypted bytes are kept even if the XML parsing below fails.
            FDecryptedData = key;
            // Parsing runs for the Element and Content types; empty Content is skipped and leaves
            // no node, while empty Element data goes on to fail with 34050.
            if ((FEncryptedDataType != 2) && ((key != null ? key.length : 0) != 0 || FEncryptedDataType != 1))
            {
                String tmp = SBStrUtils.utf8ToStr(key);
                // The plaintext is parsed as the inner XML of a throwaway element, so that several
                // top-level nodes can be accepted.
                root = Node.createElement("none");
                root.setInnerXML(tmp);
                if (!root.hasChildNodes())
                {
                    SBUtils.freeAndNil(new Object[] {root});
                    return 34050;
                }
                // A single top-level node is cloned out and the temporary element is freed.
                if (root.getFirstChild().getNextSibling() == null)
                {
                    FDecryptedNode = root.getFirstChild().cloneNode(true);
                    SBUtils.freeAndNil(new Object[] {root});
                }
                else
                    if (FEncryptedDataType != 0)
                    {
                        // Several nodes are allowed only for Content; the list is built over the
                        // parse root, which is left alive.
                        FDecryptedNodeList = new TElXMLDOMNodeList(root, true);
                    }
                    else
                    {
                        // Element data must decrypt to exactly one node, so more than one returns
                        // 34050.
                        SBUtils.freeAndNil(new Object[] {root});
                        return 34050;
                    }
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] {key});
            SBUtils.releaseString(new String[] {lHashAlgorithm});
        }
        return result;
    }

    /**
     * Reads the loaded EncryptedData model into the numeric settings that internalDecrypt uses:
     * data type, content encryption method, key data, key name and, when an EncryptedKey exists,
     * its key encryption type plus its transport or wrap method. Missing or unsupported parts
     * raise exceptions. The method codes set here are the ones that decryptData and keyWrapDecrypt
     * switch on.
     */
    protected final void internalLoad()
    {
        int i;
        String lHashAlgorithm = "";
        String algorithm;
        TElXMLDOMElement root;
        String[] idHolder;
        boolean idFound;
        // Name, MIME type and the EncryptedKey flag are reset so that nothing carries over from an
        // earlier load.
        FMIMEType = SBXMLDefs.EmptyXMLString;
        FKeyName = SBXMLDefs.EmptyXMLString;
        FEncryptKey = false;
        if (FEncryptedData == null)
            throw new EElXMLDecryptionError(726025, "EncryptedData not loaded");
        if (getEncryptedData().getEncryptionMethod().isEmpty())
            throw new EElXMLEncryptedDataStructureError(725010, "XML element '%s' not found.", "EncryptionMethod");
        // Type URIs other than Element and Content, including an empty Type, fall to type 2 and
        // keep the MIMEType.
        if (system.fpc_unicodestr_compare_equal(getEncryptedData().getDataType(), "http://www.w3.org/2001/04/xmlenc#Element") == 0)
            FEncryptedDataType = 0;
        else if (system.fpc_unicodestr_compare_equal(getEncryptedData().getDataType(), "http://www.w3.org/2001/04/xmlenc#Content") == 0)
            FEncryptedDataType = 1;
        else
        {
            FMIMEType = getEncryptedData().getMimeType();
            FEncryptedDataType = 2;
        }
        try
        {
            algorithm = getEncryptedData().getEncryptionMethod().getAlgorithm();
            // AES and Camellia URIs of every key size share one code; the actual size is taken
            // from the key itself later.
            if (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmlenc#tripledes-cbc") == 0)
                FEncryptionMethod = 0;
            else if ((system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmlenc#aes128-cbc") == 0) || (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmlenc#aes192-cbc") == 0) || (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmlenc#aes256-cbc") == 0))
                FEncryptionMethod = 1;
            else if ((system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2009/xmlenc11#aes128-gcm") == 0) || (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2009/xmlenc11#aes192-gcm") == 0) || (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2009/xmlenc11#aes256-gcm") == 0))
                FEncryptionMethod = 6;
            else if (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmlenc#des-cbc") == 0)
                FEncryptionMethod = 3;
            else if ((system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmldsig-more#camellia128-cbc") == 0) || (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmldsig-more#camellia192-cbc") == 0) || (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmldsig-more#camellia256-cbc") == 0))
                FEncryptionMethod = 2;
            else if (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2001/04/xmldsig-more#arcfour") == 0)
                FEncryptionMethod = 4;
            else if (system.fpc_unicodestr_compare_equal(algorithm, "http://www.w3.org/2007/05/xmldsig-more#seed128-cbc") == 0)
                FEncryptionMethod = 5;
            else
                throw new EElXMLDecryptionError(726029, "Unsupported algorithm");
            // Only the first RetrievalMethod in KeyInfo is considered, and its target is looked up
            // by id from the document element of the owning document.
            if (getEncryptedData().FEncryptedKey == null || getEncryptedData().getEncryptedKey().isEmpty())
            {
                // the encrypted key may be referenced through a RetrievalMethod element
                for (i = 0; i <= getEncryptedData().getKeyInfo().getCount() - 1; i++)
                {
                    if (getEncryptedData().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoRetrievalMethod)
                    {
                        lHashAlgorithm = ((TElXMLKeyInfoRetrievalMethod)getEncryptedData().getKeyInfo().getItem(i)).getURI();
                        break;
                    }
                }
                idHolder = new String[] {""};
                // The lookup runs only when extractIdFromLocalURI reports a non-empty id;
                // otherwise, or when no element has that id, loading continues without an error.
                idFound = SBXMLUtils.extractIdFromLocalURI(lHashAlgorithm, idHolder);
                lHashAlgorithm = idHolder[0];
                if (idFound && ((lHashAlgorithm == null ? 0 : lHashAlgorithm.length()) > 0))
                {
                    root = SBXMLUtils.findElementById(getEncryptedData().getXMLElement().getOwnerDocument().getDocumentElement(), lHashAlgorithm);
                    if (root != null)
                        getEncryptedData().getEncryptedKey().loadFromXML(root);
                }
            }
            // The first DerivedKey entry in KeyInfo becomes FKeyData, referenced from the KeyInfo
            // list.
            for (i = 0; i <= getEncryptedData().getKeyInfo().getCount() - 1; i++)
            {
                if (getEncryptedData().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoDerivedKeyData)
                {
                    FKeyData = (TElXMLKeyInfoDerivedKeyData)getEncryptedData().getKeyInfo().getItem(i);
                    break;
                }
            }
            // Without an EncryptedKey, the key name comes from the EncryptedData KeyInfo and
            // FEncryptKey stays false.
            if (getEncryptedData().FEncryptedKey == null)
            {
                FKeyName = getEncryptedData().getKeyInfo().getKeyName();
                return;
            }
            String keyDataType = getEncryptedData().getEncryptedKey().getDataType();
            // An EncryptedKey Type other than the EncryptedKey URI is rejected; an empty Type is
            // accepted.
            if (system.fpc_unicodestr_compare_equal(keyDataType, "http://www.w3.org/2001/04/xmlenc#EncryptedKey") != 0 && ((keyDataType == null ? 0 : keyDataType.length()) > 0))
                throw new EElXMLDecryptionError(725009, "Invalid XML element.");
            FEncryptKey = true;
            if (getEncryptedData().getEncryptedKey().getEncryptionMethod().isEmpty())
                throw new EElXMLEncryptedDataStructureError(725010, "XML element '%s' not found.", "EncryptedKey\\EncryptionMethod");
            lHashAlgorithm = getEncryptedData().getEncryptedKey().getEncryptionMethod().getAlgorithm();
            // Symmetric wrap (1) is the default; only the two RSA URIs switch to transport (0) and
            // set the transport method instead of the wrap method.
            FKeyEncryptionType = 1;
            if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmlenc#rsa-1_5") == 0)
            {
                FKeyEncryptionType = 0;
                FKeyTransportMethod = 0;
            }
            else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p") == 0)
            {
                FKeyEncryptionType = 0;
                FKeyTransportMethod = 1;
            }
            else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmlenc#kw-tripledes") == 0)
                FKeyWrapMethod = 0;
            else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmlenc#kw-aes128") == 0)
                FKeyWrapMethod = 1;
            else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmlenc#kw-aes192") == 0)
                FKeyWrapMethod = 2;
            else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmlenc#kw-aes256") == 0)
                FKeyWrapMethod = 3;
            else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmldsig-more#kw-camellia128") == 0)
                FKeyWrapMethod = 4;
            else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmldsig-more#kw-camellia192") == 0)
                FKeyWrapMethod = 5;
            else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2001/04/xmldsig-more#kw-camellia256") == 0)
                FKeyWrapMethod = 6;
            else if (system.fpc_unicodestr_compare_equal(lHashAlgorithm, "http://www.w3.org/2007/05/xmldsig-more#kw-seed128") == 0)
                FKeyWrapMethod = 7;
            else
                throw new EElXMLDecryptionError(726031, "Unsupported Key Encryption Key (KEK) algorithm");
            // When an EncryptedKey exists, the key name comes from its own KeyInfo, not from the
            // outer one.
            FKeyName = getEncryptedData().getEncryptedKey().getKeyInfo().getKeyName();
        }
        finally
        {
            SBUtils.releaseString(new String[] {lHashAlgorithm});
        }
    }

    /**
     * Decrypts an RSA-encrypted content key with the given key material: method 0 uses PKCS#1 v1.5
     * padding and any other value uses OAEP. The first decrypt call passes an empty output buffer
     * to learn the size, the second fills a buffer of that size, and the result is trimmed to the
     * returned count.
     */
    protected final byte[] keyTransportDecrypt(byte[] Data, TElRSAKeyMaterial Key, short Algorithm)
    {
        byte[] result = new byte[0];
        TElRSAPublicKeyCrypto pkc;
        byte[] s = new byte[0];
        int decsz;
        pkc = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
        try
        {
            pkc.setKeyMaterial(Key);
            pkc.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
            pkc.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
            if (Algorithm != 0)
                pkc.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
            else
                pkc.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
            decsz = pkc.decrypt(Data, 0, Data != null ? Data.length : 0, new byte[0], 0, 0);
            s = new byte[decsz];
            decsz = pkc.decrypt(Data, 0, Data != null ? Data.length : 0, s, 0, decsz);
            result = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[decsz], false, true);
            return result;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {pkc});
        }
    }

    /**
     * Dispatches on the wrap method set by internalLoad: 0 goes to the triple DES unwrap, and 1 to
     * 7 go to the 64-bit-block unwrap with an algorithm id chosen from the method and the KEK
     * length. The KEK must be 16 bytes for methods 1, 4 and 7, 24 bytes for 2 and 5, and 32 bytes
     * for 3 and 6. For example, method 2 with a 16-byte KEK throws 726028, and a method outside 0
     * to 7 throws 726033.
     */
    protected final byte[] keyWrapDecrypt(byte[] encryptedKey, byte[] keyEncryptionKey, short keyWrapMethod)
    {
        byte[] result = new byte[0];
        int alg;
        
        alg = -1;
        if (keyWrapMethod == 0)
            result = tripleDESKeyWrapDecrypt(encryptedKey, keyEncryptionKey);
        else if ((keyWrapMethod == 1) || (keyWrapMethod == 2) || (keyWrapMethod == 3) || (keyWrapMethod == 4) || (keyWrapMethod == 5) || (keyWrapMethod == 6) || (keyWrapMethod == 7))
        {
            if ((keyEncryptionKey != null && keyEncryptionKey.length == 16) && (keyWrapMethod == 1))
                alg = 28677;
            else if ((keyEncryptionKey != null && keyEncryptionKey.length == 24) && (keyWrapMethod == 2))
                alg = 28678;
            else if ((keyEncryptionKey != null && keyEncryptionKey.length == 32) && (keyWrapMethod == 3))
                alg = 28679;
            else if ((keyEncryptionKey != null && keyEncryptionKey.length == 16) && (keyWrapMethod == 4))
                alg = 28697;
            else if ((keyEncryptionKey != null && keyEncryptionKey.length == 24) && (keyWrapMethod == 5))
                alg = 28698;
            else if ((keyEncryptionKey != null && keyEncryptionKey.length == 32) && (keyWrapMethod == 6))
                alg = 28699;
            else if ((keyEncryptionKey != null && keyEncryptionKey.length == 16) && (keyWrapMethod == 7))
                alg = 28704;
            else
                throw new EElXMLDecryptionError(726028, "The Key Wrap method is incorrect for the current Key Encryption Key (KEK).");
            result = aesKeyWrapDecrypt(alg, encryptedKey, keyEncryptionKey);
        }
        else
            throw new EElXMLDecryptionError(726033, "The Key Wrap method is incorrect.");
        return result;
    }

    /**
     * Loads the EncryptedData element in the XML encryption namespace that findElementByName finds
     * from Node, and parses it with internalLoad. The previously loaded model is freed first, so
     * after a null or non-matching Node no encrypted data stays loaded.
     */
    public final void load(TElXMLDOMElement Node)
    {
        TElXMLDOMElement root;
        
        root = null;
        Object[] dataHolder = {FEncryptedData};
        SBUtils.freeAndNil(dataHolder);
        FEncryptedData = (TElXMLEncryptedData) dataHolder[0];
        if (Node == null)
            throw new EElXMLDecryptionError(725003, "No XML element available.");
        root = SBXMLUtils.findElementByName(Node, "EncryptedData", "http://www.w3.org/2001/04/xmlenc#");
        if ( root == null)
            throw new EElXMLDecryptionError(725009, "Invalid XML element.");
        getEncryptedData().loadFromXML(root);
        internalLoad();
    }

    /**
     * Works like the element overload, but loads the document element itself as EncryptedData
     * without a name check.
     */
    public final void load(TElXMLDOMDocument Node)
    {
        TElXMLDOMElement root;
        
        root = null;
        Object[] dataHolder = {FEncryptedData};
        SBUtils.freeAndNil(dataHolder);
        FEncryptedData = (TElXMLEncryptedData) dataHolder[0];
        if (Node == null)
            throw new EElXMLDecryptionError(725002, "No XML document available.");
        root = Node.getDocumentElement();
        if (root == null)
            throw new EElXMLDecryptionError(725009, "Invalid XML element.");
        getEncryptedData().loadFromXML(root);
        internalLoad();
    }

    /**
     * Installs caller-owned key data: owned key data from a previous key recovery is freed first,
     * and the new value is not freed by this object.
     */
    public final void setKeyData(TElXMLKeyInfoData Value)
    {
        if (FOwnKeyData)
        {
            Object[] keyHolder = {FKeyData};
            SBUtils.freeAndNil(keyHolder);
            FKeyData = (TElXMLKeyInfoData) keyHolder[0];
        }
        FOwnKeyData = false;
        FKeyData = Value;
    }

    /**
     * Unwraps a key wrapped with the triple DES scheme: a CBC decrypt with the fixed wrap IV, a
     * byte reversal, then a second CBC decrypt whose IV is the first block of the reversed data.
     * The last 8 bytes of the second result must match the first 8 bytes of the SHA-1 hash of the
     * key bytes before them.
     */
    protected final byte[] tripleDESKeyWrapDecrypt(byte[] encryptedKey, byte[] keyEncryptionKey)
    {
        byte[] result = new byte[0];
        TEl3DESSymmetricCrypto tdesCrypto;
        TElSymmetricKeyMaterial km;
        byte[] iv = new byte[0];
        byte[] s = new byte[0];
        byte[] icv = new byte[0];
        int i;
        byte[] sha;
        int len;
        int sz;
        byte[][] outHolder;
        
        sha = new byte[0];
        tdesCrypto = null;
        km = null;
        // Only 32, 40 or 48 bytes are accepted; any other length, or null, throws 726039 before
        // any cipher is created.
        if ((encryptedKey == null || encryptedKey.length != 32) && (encryptedKey == null || encryptedKey.length != 40) && (encryptedKey == null || encryptedKey.length != 48))
            throw new EElXMLDecryptionError(726039, "The length of the data in Encrypted Wrapped Key is either 32, 40 or 48 bytes.");
        try
        {
            tdesCrypto = new TEl3DESSymmetricCrypto(28675, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager, null);
            tdesCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
            km = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            km.setKey(keyEncryptionKey);
            // The IV buffer is block-sized, but only its first 8 bytes are filled from the wrap IV
            // constant.
            iv = new byte[tdesCrypto.getBlockSize()];
            SBBufferUtils.sbMove(SBXMLEnc.KeyWrap_TripleDES_IV, 0, iv, 0, 8);
            km.setIV(iv);
            tdesCrypto.setKeyMaterial(km);
            len = (encryptedKey == null) ? 0 : encryptedKey.length;
            s = new byte[len];
            outHolder = new byte[][] {s};
            // The first pass decrypts the whole input in CBC mode with the fixed IV.
            tdesCrypto.decrypt(encryptedKey, 0, len, outHolder, 0, len);
            s = outHolder[0];
            // the first decryption pass yields the wrapped data in reverse byte order
            sz = (s == null) ? 0 : s.length;
            for (i = 0; i < sz / 2; i++)
            {
                byte b = s[i];
                s[i] = s[sz - 1 - i];
                s[sz - 1 - i] = b;
            }
            // The first block of the reversed data serves as the IV and the remaining blocks are
            // decrypted; for 40 input bytes and 8-byte blocks, 32 bytes are decrypted.
            sz = tdesCrypto.getBlockSize();
            len = ((s == null) ? 0 : s.length) - sz;
            icv = new byte[len];
            km.setIV(SBStrUtils.sbCopy(s, 0, tdesCrypto.getBlockSize()));
            outHolder = new byte[][] {icv};
            tdesCrypto.decrypt(s, tdesCrypto.getBlockSize(), len, outHolder, 0, len);
            icv = outHolder[0];
            // The key is everything except the trailing 8 checksum bytes; 32 decrypted bytes give
            // a 24-byte key with the checksum at bytes 24 to 31.
            result = new byte[((icv == null) ? 0 : icv.length) - 8];
            SBBufferUtils.sbMove(icv, 0, result, 0, result.length);
            sha = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(result));
            // Each of the 8 checksum bytes is compared with the SHA-1 digest; a mismatch means a
            // wrong KEK or corrupted data.
            for (i = 0; i <= 7; i++)
            {
                if ((icv[i + result.length] & 255) != (sha[i] & 255))
                    throw new EElXMLDecryptionError(726037, "The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.");
            }
            return result;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {tdesCrypto});
            SBUtils.freeAndNil(new Object[] {km});
            SBUtils.releaseArray(new byte[][] {icv});
            SBUtils.releaseArray(new byte[][] {sha});
            SBUtils.releaseArray(new byte[][] {s});
        }
    }

        
    /**
     * Holds the decrypted data. 
     */
    public byte[] getDecryptedData(){
        // Returns the array itself, not a copy.
        return FDecryptedData;
    }
        
    /**
     * Replaces the reference only; clearData discards it at the next decrypt.
     */
    public void setDecryptedData(byte[] value){
        FDecryptedData = value;
    }
        
        
    /**
     * Holds the node corresponding to one of the nodes contained within the encrypted stream (if the latter contains only one node). 
     */
    public TElXMLDOMNode getDecryptedNode(){
        // Null when the plaintext had several top-level nodes or was not parsed as XML.
        return FDecryptedNode;
    }
        
    /**
     * A node set here is freed by clearData at the next decrypt or on Destroy, so the decryptor
     * takes it over.
     */
    public void setDecryptedNode(TElXMLDOMNode value){
        FDecryptedNode = value;
    }
        
        
    /**
     * Holds the nodes contained within the encrypted stream (if the latter contains multiple nodes). 
     */
    public TElXMLDOMNodeList getDecryptedNodeList(){
        return FDecryptedNodeList;
    }
        
    /**
     * A list set here is freed by clearData at the next decrypt or on Destroy.
     */
    public void setDecryptedNodeList(TElXMLDOMNodeList value){
        FDecryptedNodeList = value;
    }
        
        
    /**
     * Signals if there was an <EncryptedKey> element in the <KeyInfo> element. 
     */
    public boolean getEncryptKey(){
        // Set true by internalLoad once an EncryptedKey element with an acceptable Type is found.
        return FEncryptKey;
    }
        
        
    /**
     * Contains the type of the encrypted data, as specified in the Type attribute of the <EncryptedData> element. 
     */
    public short getEncryptedDataType(){
        // 0 for the Element type URI, 1 for Content, and 2 for any other Type, as set in
        // internalLoad.
        return FEncryptedDataType;
    }
        
        
    /**
     * Contains the algorithm used for encryption, as specified in the Algorithm attribute of the <EncryptionMethod> element. 
     */
    public short getEncryptionMethod(){
        // Codes set in internalLoad: 0 triple DES, 1 AES-CBC, 2 Camellia, 3 DES, 4 arcfour, 5
        // SEED, 6 AES-GCM.
        return FEncryptionMethod;
    }
        
        
    /**
     * Contains the encryption key information, represented by a KeyData object. 
     */
    public TElXMLKeyInfoData getKeyData(){
        // After an EncryptedKey is recovered, this holds the unwrapped content key as symmetric
        // data owned by the decryptor.
        return FKeyData;
    }
        
        
    /**
     * Contains the type of the key (KEK) used to encrypt the EncryptedKey element, if the latter is present. 
     */
    public short getKeyEncryptionType(){
        // 0 for RSA transport and 1 for symmetric key wrap; meaningful only when getEncryptKey is
        // true.
        return FKeyEncryptionType;
    }
        
        
    /**
     * Contains the key name, as specified in the <KeyName> element. 
     */
    public String getKeyName(){
        // Taken from the EncryptedKey KeyInfo when an EncryptedKey is present, otherwise from the
        // EncryptedData KeyInfo.
        return FKeyName;
    }
        
        
    /**
     * Contains the encrypted key transport method used, if the encrypted key is encrypted using a public key. 
     */
    public short getKeyTransportMethod(){
        // 0 for RSA PKCS#1 v1.5 and 1 for RSA-OAEP; keyTransportDecrypt treats any nonzero value
        // as OAEP.
        return FKeyTransportMethod;
    }
        
        
    /**
     * Contains the encrypted key symmetric wrap method used, if the encrypted key is encrypted using a symmetric key. 
     */
    public short getKeyWrapMethod(){
        // 0 triple DES, 1 to 3 AES with a 128, 192 or 256-bit KEK, 4 to 6 Camellia, 7 SEED, as
        // mapped in internalLoad.
        return FKeyWrapMethod;
    }
        
        
    /**
     * MIMEType of the encrypted data, as specified in the MIMEType attribute of the <EncryptedData> element. 
     */
    public String getMimeType(){
        // Filled only for Type values other than Element and Content; otherwise it holds the empty
        // XML string.
        return FMIMEType;
    }
        

}
