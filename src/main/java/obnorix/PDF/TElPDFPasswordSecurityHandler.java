/*
 * Implements password-based PDF encryption: it reads and writes the encryption dictionary entries
 * R, O, U, OE, UE, Perms, P, Length, V and EncryptMetadata, and derives or recovers the document
 * key from a user or owner password. For revisions other than 5 and 6 the key comes from hashing
 * the padded password with the O entry, the permissions and the first document ID element.
 * Revisions 5 and 6 keep a random 32-byte file key wrapped under salted password hashes in UE and
 * OE, with the permissions sealed in an AES block. After loading, generateEncryptionKey tries the
 * user password before the owner password and caches the key in FEncryptionKey. For writing,
 * initializeEncryption maps V to a revision, the password setters regenerate password data while
 * no O or U is held, and saveCustomEncryptionProps writes the entries.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSHA2;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TMessageDigest256;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TSHA256Context;

public class TElPDFPasswordSecurityHandler extends TElPDFSecurityHandler
{
    /**
     * The V value of the encryption dictionary. Loading defaults it to 0, reset sets 2, and
     * initializeEncryption copies FFilterV into it before choosing FRevNumber from it.
     */
    int FAlgorithm;
    /**
     * Cached document key. While non-empty, generateEncryptionKey only returns clones of it. For
     * revisions 5 and 6 it is the 32-byte file key, random when generated and decrypted from UE or
     * OE when loaded; otherwise it is the password-derived key.
     */
    byte[] FEncryptionKey;
    /**
     * Generated O value, used by generatePasswordBasedKey in place of FOwnerUserPasswordInfo while
     * no O entry is held; filled by recalculatePasswordInfos.
     */
    byte[] FGenOwnerUserPasswordInfo;
    byte[] FGenUserPasswordInfo;
    /**
     * Key length in bits; ">>> 3" turns it into bytes, so 128 gives a 16-byte key and the loading
     * default of 40 gives 5 bytes.
     */
    int FLength;
    String FOwnerPassword;
    /**
     * Padded user password recovered by decrypting O in isOwnerPasswordValid;
     * generateEncryptionKey derives the key from it when only the owner password matches.
     */
    byte[] FOwnerUserPassword;
    /**
     * The O entry. For revisions 5 and 6 it is 48 bytes: a 32-byte hash, an 8-byte validation salt
     * at 32 and an 8-byte key salt at 40.
     */
    byte[] FOwnerUserPasswordInfo;
    /**
     * The OE entry: the file key encrypted under the owner password hash made with O's key salt.
     */
    byte[] FOwnerUserPasswordInfoEncryptionKey;
    TElPDFFile FPDFFile;
    int FPermissions;
    /**
     * The Perms entry, a single 16-byte block encrypted under the file key.
     */
    byte[] FPermissionsEncrypted;
    /**
     * Permission flags object; it is converted to and from FPermissions together with the revision
     * number.
     */
    TElPDFPermissions FPerms;
    int FRevNumber;
    String FUserPassword;
    /**
     * The U entry, with the same 48-byte layout as O for revisions 5 and 6.
     */
    byte[] FUserPasswordInfo;
    byte[] FUserPasswordInfoEncryptionKey;

    /**
     * 32 bytes that addPadding appends after a password shorter than 32 bytes.
     */
    static byte[] PADDING;
    static
    {
        // Fills PADDING from the 32-character string constant, one byte per character.
        system.fpc_tcon_byte_array_from_string("\u28bf\u4e5e\u4e75\u8a41\u6400\u4e56\ufffa\u0108\u2e2e\u00b6\ud068\u3e80\u2f0c\ua9fe\u6453\u697a", PADDING = new byte[32], 0, 32);
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void loadCustomEncryptionProps(TElPDFDictionary dict)
    {
        try 
        {
            // R is required; the revision decides which of the entries below are read.
            FRevNumber = SBPDFCore.getIntObjectFromDictionary(dict, "R", 0, true);
            // Only revisions 5 and 6 also carry the wrapped keys OE and UE and the sealed Perms
            // block.
            if (FRevNumber == 5 || FRevNumber == 6)
            {
                FOwnerUserPasswordInfo = SBPDFCore.getStringObjectFromDictionary(dict, "O", true);
                FUserPasswordInfo = SBPDFCore.getStringObjectFromDictionary(dict, "U", true);
                FOwnerUserPasswordInfoEncryptionKey = SBPDFCore.getStringObjectFromDictionary(dict, "OE", true);
                FUserPasswordInfoEncryptionKey = SBPDFCore.getStringObjectFromDictionary(dict, "UE", true);
                FPermissionsEncrypted = SBPDFCore.getStringObjectFromDictionary(dict, "Perms", true);
            }
            else
            {
                FOwnerUserPasswordInfo = SBPDFCore.getStringObjectFromDictionary(dict, "O", true);
                FUserPasswordInfo = SBPDFCore.getStringObjectFromDictionary(dict, "U", true);
            }
            // P is required, while Length and V fall back to 40 bits and 0 when absent.
            FPermissions = SBPDFCore.getIntObjectFromDictionary(dict, "P", 0, true);
            FLength = SBPDFCore.getIntObjectFromDictionary(dict, "Length", 40, false);
            FAlgorithm = SBPDFCore.getIntObjectFromDictionary(dict, "V", 0, false);
            // EncryptMetadata is only read for V 4 or 5 and defaults to true, so older
            // dictionaries always encrypt metadata.
            if (FAlgorithm == 4 || FAlgorithm == 5)
            {
                FEncryptMetadata = SBPDFCore.getBooleanObjectFromDictionary(dict, "EncryptMetadata", true, false);
            }
        }
        catch (Exception e)
        {
            // When defaultExceptionHandler returns false, any read failure surfaces as the
            // handler's own error 721187; otherwise the caught exception is rethrown unchanged.
            if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            {
                throw new EElPDFPasswordSecurityHandlerError(721187, "Invalid security handler information");
            }
            throw e;
        }
        // Reached only after every entry was read, so FPerms is never loaded from a half-read
        // dictionary.
        FPerms.load(FPermissions, FRevNumber, false);
    }

    @Override
    protected void loadCustomCipherInfo(TElPDFDictionary dict, String algID, String mode)
    {
        // Crypt filter info is accepted only for V 4 and above; earlier versions have one fixed
        // cipher.
        if (FAlgorithm < 4)
        {
            throw new EElPDFPasswordSecurityHandlerError(721194, "Unexpected cipher info");
        }
    }

    @Override
    protected void saveCustomEncryptionProps(TElPDFDictionary dict)
    {
        byte[] buf;
        byte[] buf1;
        byte[][] pwdBuf;
        byte[][] buf2;
        // Cleared first so entries from a previous revision, such as OE or Perms, cannot linger.
        dict.clear();
        SBPDFCore.addIntObjectToDictionary(dict, "R", FRevNumber);
        if (FRevNumber == 5 || FRevNumber == 6)
        {
            // U is built from the user password with an empty vector. pwdBuf carries the current
            // UE in and the newly wrapped file key out through element 0.
            buf = encodePassword(FUserPassword);
            buf1 = SBUtils.emptyArray();
            pwdBuf = new byte[][] { FUserPasswordInfoEncryptionKey };
            FUserPasswordInfo = generatePasswordInfoExt(buf, buf1, pwdBuf);
            FUserPasswordInfoEncryptionKey = pwdBuf[0];
            SBPDFCore.addStringObjectToDictionary(dict, "U", FUserPasswordInfo, TPDFStringEncoding.seBinary);
            SBPDFCore.addStringObjectToDictionary(dict, "UE", FUserPasswordInfoEncryptionKey, TPDFStringEncoding.seBinary);
            // The owner data uses the just-built U as its vector, so U must be produced first;
            // regenerating U afterwards would leave O and OE bound to a stale U.
            buf = encodePassword(FOwnerPassword);
            buf1 = FUserPasswordInfo;
            buf2 = new byte[][] { FOwnerUserPasswordInfoEncryptionKey };
            FOwnerUserPasswordInfo = generatePasswordInfoExt(buf, buf1, buf2);
            FOwnerUserPasswordInfoEncryptionKey = buf2[0];
            SBPDFCore.addStringObjectToDictionary(dict, "O", FOwnerUserPasswordInfo, TPDFStringEncoding.seBinary);
            SBPDFCore.addStringObjectToDictionary(dict, "OE", FOwnerUserPasswordInfoEncryptionKey, TPDFStringEncoding.seBinary);
            // Perms is sealed under FEncryptionKey, which must already hold the 32-byte file key
            // from recalculatePasswordInfos or decryptEncryptionKey.
            FPermissionsEncrypted = encryptPermissions();
            SBPDFCore.addStringObjectToDictionary(dict, "Perms", FPermissionsEncrypted, TPDFStringEncoding.seBinary);
        }
        else
        {
            // O comes first because generateUserPasswordInfo derives its key through
            // generatePasswordBasedKey, which hashes FOwnerUserPasswordInfo; building U before O
            // would hash the previous O.
            FOwnerUserPasswordInfo = generateOwnerUserPasswordInfo();
            SBPDFCore.addStringObjectToDictionary(dict, "O", FOwnerUserPasswordInfo, TPDFStringEncoding.seBinary);
            FUserPasswordInfo = generateUserPasswordInfo(addPadding(FUserPassword));
            SBPDFCore.addStringObjectToDictionary(dict, "U", FUserPasswordInfo, TPDFStringEncoding.seBinary);
        }
        SBPDFCore.addIntObjectToDictionary(dict, "P", FPermissions);
        SBPDFCore.addIntObjectToDictionary(dict, "Length", FLength);
        SBPDFCore.addIntObjectToDictionary(dict, "V", FAlgorithm);
        // EncryptMetadata is added only for filter versions 4 and 5, matching the V values for
        // which loading reads it.
        if (FFilterV == 4 || FFilterV == 5)
        {
            TElPDFBoolean metadataObj;
            metadataObj = new TElPDFBoolean(FPDFFile);
            metadataObj.setBool(FEncryptMetadata);
            dict.add(SBUtils.bytesOfString("EncryptMetadata"), metadataObj);
        }
    }

    @Override
    protected int getEncryptionAdobeExtensionLevel()
    {
        // Returns -1 unless streams use algorithm 28679; with it, revision 6 gives level 8 and any
        // other revision gives level 3.
        if (FStreamEncryptionAlgorithm != 28679)
        {
            return -1;
        }
        if (FRevNumber != 6)
        {
            return 3;
        }
        return 8;
    }

    @Override
    protected byte[] generateEncryptionKey()
    {
        byte[] Result;
        byte[] pwd;
        // A null and an empty key both mean that no key has been derived yet.
        if ((FEncryptionKey != null ? FEncryptionKey.length : 0) <= 0)
        {
            if (FRevNumber == 5 || FRevNumber == 6)
            {
                // The user password is tried first; the owner password is tested only when it
                // fails, and neither matching raises 721191.
                if (!isUserPasswordValid())
                {
                    if (!isOwnerPasswordValid())
                    {
                        throw new EElPDFPasswordSecurityHandlerError(721191, "Invalid password");
                    }
                    // The owner path passes U as the vector because the owner hashes were computed
                    // over U.
                    pwd = encodePassword(FOwnerPassword);
                    decryptEncryptionKey(pwd, FOwnerUserPasswordInfo, FOwnerUserPasswordInfoEncryptionKey, FUserPasswordInfo);
                }
                else
                {
                    pwd = encodePassword(FUserPassword);
                    decryptEncryptionKey(pwd, FUserPasswordInfo, FUserPasswordInfoEncryptionKey, SBUtils.emptyArray());
                }
                // After unwrapping, the Perms block must decrypt to the stored permissions; a key
                // unwrapped with a wrong password normally fails here with 721195.
                if (!verifyPermissions())
                {
                    throw new EElPDFPasswordSecurityHandlerError(721195, "Failed to verify permissions");
                }
                Result = SBBufferUtils.cloneArray(FEncryptionKey);
            }
            else
            {
                // isOwnerPasswordValid also stores the recovered user password in
                // FOwnerUserPassword, which the owner branch below then uses, so it must run
                // first.
                if (!isUserPasswordValid())
                {
                    if (!isOwnerPasswordValid())
                    {
                        throw new EElPDFPasswordSecurityHandlerError(721191, "Invalid password");
                    }
                    Result = generatePasswordBasedKey(addPadding(FOwnerUserPassword));
                }
                else
                {
                    Result = generatePasswordBasedKey(addPadding(FUserPassword));
                }
                // Cached so later calls return a clone without hashing again.
                FEncryptionKey = SBBufferUtils.cloneArray(Result);
            }
        }
        else
        {
            Result = SBBufferUtils.cloneArray(FEncryptionKey);
        }
        return Result;
    }

    @Override
    protected void beginEncryption(TElPDFObject obj)
    {
        throw new EElPDFPasswordSecurityHandlerError(720898, "Not implemented");
    }


    @Override
    protected boolean encryptBlock(byte[] indata, int inOffset, int inLen, byte[][] outdata, int outOffset, int[] outLen)
    {
        return false;
    }


    @Override
    protected boolean endEncryption(byte[][] arg1, int arg2, int[] arg3)
    {
        return false;
    }

    @Override
    protected void beginDecryption(TElPDFObject obj)
    {
    }

    @Override
    protected boolean decryptBlock(byte[] indata, int inOffset, int inLen, byte[][] outdata, int outOffset, int[] outLen)
    {
        return false;
    }


    @Override
    protected boolean endDecryption(byte[][] arg1, int arg2, int[] arg3)
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "Standard";
    }

    /**
     * Derives the key for revisions other than 5 and 6 by hashing the 32-byte padded password, the
     * O value, the permissions, the first document ID element and, when metadata stays
     * unencrypted, the value -1. From revision 3 it rehashes 50 more times. Its output feeds
     * generateUserPasswordInfo and generateEncryptionKey.
     */
    protected final byte[] generatePasswordBasedKey(byte[] userPassword)
    {
        byte[] Result = new byte[0];
        TElHashFunction hashFunc;
        byte[] hash;
        int i, headSize;
        byte[] pidBytes;
        byte[] encMetaBytes, ownerKey;

        // A bound document is required because its ID takes part in the hash.
        if (getDocument() == null)
        {
            throw new EElPDFPasswordSecurityHandlerError(721155, "Security handler is not bound to PDF document");
        }

        // A loaded or saved O entry takes priority. Otherwise the generated one is used, generated
        // first if it is still empty.
        if ((FOwnerUserPasswordInfo != null ? FOwnerUserPasswordInfo.length : 0) == 0)
        {
            if ((FGenOwnerUserPasswordInfo != null ? FGenOwnerUserPasswordInfo.length : 0) == 0)
            {
                recalculatePasswordInfos();
            }
            ownerKey = SBStrUtils.sbCopy(FGenOwnerUserPasswordInfo);
        }
        else
        {
            ownerKey = SBStrUtils.sbCopy(FOwnerUserPasswordInfo);
        }

        hashFunc = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
        try
        {
            hashFunc.update(userPassword);
            hashFunc.update(ownerKey);
            // The permissions word enters the hash as bytes, so changing P changes the key.
            pidBytes = SBPDFUtils.intToByteArray(FPermissions, true);

            hashFunc.update(pidBytes);
            SBUtils.releaseArray(new byte[][] { pidBytes });

            // Only the first element of the document ID array is hashed: a TElPDFString
            // contributes its binary value, any other object its raw data, and a missing or empty
            // ID adds nothing.
            if (getDocument().getDocumentID() != null && getDocument().getDocumentID().getCount() > 0L)
            {
                if (getDocument().getDocumentID().getItems(0L) instanceof TElPDFString)
                {
                    hashFunc.update(((TElPDFString)getDocument().getDocumentID().getItems(0L)).getBinaryValue());
                }
                else
                {
                    hashFunc.update(getDocument().getDocumentID().getItems(0L).getData());
                }
            }
            if (FRevNumber >= 3 && !FEncryptMetadata)
            {
                encMetaBytes = SBPDFUtils.intToByteArray(-1, true);
                hashFunc.update(encMetaBytes);
                SBUtils.releaseArray(new byte[][] { encMetaBytes });
            }
            hash = hashFunc.finish();
            // The 50 extra rounds hash only the first headSize bytes, the key length capped at 16.
            // Length 128 gives 16 and Length 40 gives 5.
            if (FRevNumber >= 3)
            {
                headSize = (int)SBUtils.min(FLength >>> 3, 16L);
                for (i = 0; i <= 49; i++)
                {
                    hashFunc.reset();
                    hashFunc.update(hash, 0, headSize);
                    SBUtils.releaseArray(new byte[][] { hash });
                    hash = hashFunc.finish();
                }
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { hashFunc });
        }

        // Revision 2 always yields a 5-byte key; other revisions take Length/8 bytes, e.g. 128
        // bits gives 16 bytes copied from the start of the hash.
        i = (FRevNumber != 2) ? (FLength >>> 3) : 5;
        Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[i], false, true);
        
        SBBufferUtils.sbMove(hash, 0, Result, 0, i);
        return Result;
    }


    /**
     * Converts the string to bytes with bytesOfString and pads the result; the temporary byte copy
     * is released even if padding fails.
     */
    protected final byte[] addPadding(String userPassword)
    {
        byte[] Result = new byte[0];
        byte[] buf;
        buf = SBUtils.bytesOfString(userPassword);
        try
        {
            Result = addPadding(buf);
            return Result;
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] { buf });
        }
    }

    /**
     * Always returns 32 bytes: up to 32 password bytes followed by the start of PADDING. "abc"
     * gives 3 password bytes plus the first 29 PADDING bytes; null or empty gives PADDING alone; a
     * 40-byte password is cut to its first 32.
     */
    protected final byte[] addPadding(byte[] buf)
    {
        byte[] Result = new byte[0];
        int l1, l2;

        Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[32], false, true);

        l1 = (int)SBUtils.min(buf != null ? buf.length : 0, 32L);
        l2 = 32 - l1;
        SBBufferUtils.sbMove(buf, 0, Result, 0, l1);
        SBBufferUtils.sbMove(PADDING, 0, Result, l1, l2);
        return Result;
    }


    /**
     * Builds O for revisions other than 5 and 6. The padded owner password is hashed into a key,
     * which encrypts the padded user password; from revision 3 the result is encrypted 19 more
     * times with the key XOR-ed by 1 to 19. isOwnerPasswordValid reverses exactly these steps.
     */
    protected final byte[] generateOwnerUserPasswordInfo()
    {
        byte[] Result;
        byte[] pwd;
        byte[] hash, key = new byte[0], enc = new byte[0], tmp2 = new byte[0];
        byte[][] ref;
        TElHashFunction hash_func;
        TElSymmetricCrypto cr;
        TElSymmetricKeyMaterial km;
        int i, headSize, len;

        // An empty owner password falls back to the user password, so both passwords then produce
        // the same key.
        if ((FOwnerPassword != null ? FOwnerPassword.length() : 0) == 0)
        {
            pwd = addPadding(FUserPassword);
        }
        else
        {
            pwd = addPadding(FOwnerPassword);
        }
        // Key derivation here hashes only the padded password, unlike generatePasswordBasedKey, so
        // O does not depend on the document ID or permissions.
        hash_func = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
        try
        {
            hash_func.update(pwd);
            hash = hash_func.finish();
            if (FRevNumber >= 3)
            {
                headSize = (int)SBUtils.min(FLength >>> 3, 16L);
                for (i = 0; i <= 49; i++)
                {
                    hash_func.reset();
                    hash_func.update(hash, 0, headSize);
                    SBUtils.releaseArray(new byte[][] { hash });
                    hash = hash_func.finish();
                }
            }
            // Same length rule as generatePasswordBasedKey: 5 bytes for revision 2, otherwise
            // Length/8.
            i = (FRevNumber != 2) ? (FLength >>> 3) : 5;
            key = (byte[])system.fpc_setlength_dynarr_generic(key, new byte[i], false, true);
            SBBufferUtils.sbMove(hash, 0, key, 0, i);
            TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
            try
            {
                factory.setCryptoProviderManager(FCryptoProviderManager);
                // The cipher with ID 28673 in default mode; the same instance is reused for every
                // round, only its key material changes.
                cr = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { factory });
            }
            km = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            try
            {
                km.setKey(key);
                cr.setKeyMaterial(km);
                // The plaintext is the padded user password, so the output is always 32 bytes.
                pwd = addPadding(FUserPassword);
                len = pwd != null ? pwd.length : 0;
                enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[len], false, true);
                ref = new byte[][] { enc };
                cr.encrypt(pwd, 0, len, ref, 0, len);
                enc = ref[0];
                if (FRevNumber >= 3)
                {
                    // rounds 1..19 re-encrypt with the key XOR-ed by the round number
                    for (i = 1; i <= 19; i++)
                    {
                        // Each round encrypts the previous round's output.
                        SBBufferUtils.sbMove(enc, 0, pwd, 0, (enc != null ? enc.length : 0));
                        tmp2 = (byte[])system.fpc_setlength_dynarr_generic(tmp2, new byte[key != null ? key.length : 0], false, true);
                        for (int j = 0, last = (tmp2 != null ? tmp2.length : 0) - 1; j <= last; j++)
                        {
                            // Each key byte is XOR-ed with the round number, e.g. key byte 0x3C in
                            // round 1 becomes 0x3D and in round 19 becomes 0x2F.
                            tmp2[j] = (byte)(((i & 0xff) ^ (key[j] & 0xff)) & 0xff);
                        }
                        km.setKey(tmp2);
                        ref = new byte[][] { tmp2 };
                        SBUtils.releaseArray(ref);
                        tmp2 = ref[0];
                        len = pwd != null ? pwd.length : 0;
                        ref = new byte[][] { enc };
                        cr.encrypt(pwd, 0, len, ref, 0, len);
                        enc = ref[0];
                    }
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { cr });
                SBUtils.freeAndNil(new Object[] { km });
            }
            // A copy is returned because enc is released in the finally block below.
            Result = SBStrUtils.sbCopy(enc);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { hash_func });
            SBUtils.releaseArray(new byte[][] { pwd });
            SBUtils.releaseArray(new byte[][] { enc });
            SBUtils.releaseArray(new byte[][] { key });
            SBUtils.releaseArray(new byte[][] { tmp2 });
        }

        return Result;
    }


    /**
     * Builds U for revisions other than 5 and 6 from the already padded password. Revision 2
     * encrypts PADDING with the derived key; revision 3 and up encrypt the first 16 bytes of a
     * hash of PADDING and the document ID through 20 rounds like O, then append 16 random bytes.
     */
    protected final byte[] generateUserPasswordInfo(byte[] userPassword)
    {
        byte[] Result = new byte[0];
        TElSymmetricCrypto cr;
        TElSymmetricKeyMaterial km = null;
        TElHashFunction hashFunc;
        byte[] hash, enc = new byte[0], tmp2 = new byte[0], key, pwd = new byte[0];
        byte[][] ref;
        int i, len;

        if (getDocument() == null)
        {
            throw new EElPDFPasswordSecurityHandlerError(721155, "Security handler is not bound to PDF document");
        }

        // The key depends on the current O value, so callers must set O (stored or generated)
        // before calling.
        key = generatePasswordBasedKey(userPassword);
        try
        {
            // Padding an empty string yields exactly the 32 PADDING bytes.
            pwd = addPadding("");
            TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
            try
            {
                factory.setCryptoProviderManager(FCryptoProviderManager);
                cr = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { factory });
            }
            try
            {
                km = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
                km.setKey(key);
                cr.setKeyMaterial(km);
                // Revision 2 returns the 32-byte ciphertext of PADDING as it is.
                if (FRevNumber == 2)
                {
                    len = pwd != null ? pwd.length : 0;
                    enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[len], false, true);
                    ref = new byte[][] { enc };
                    cr.encrypt(pwd, 0, len, ref, 0, len);
                    Result = SBStrUtils.sbCopy(ref[0]);
                }
                else
                {
                    if (FRevNumber >= 3)
                    {
                        hashFunc = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
                        try
                        {
                            hashFunc.update(pwd);
                            // The same first-document-ID rule as in generatePasswordBasedKey
                            // applies.
                            if (getDocument().getDocumentID() != null && getDocument().getDocumentID().getCount() > 0L)
                            {
                                if (getDocument().getDocumentID().getItems(0L) instanceof TElPDFString)
                                {
                                    hashFunc.update(((TElPDFString)getDocument().getDocumentID().getItems(0L)).getBinaryValue());
                                }
                                else
                                {
                                    hashFunc.update(getDocument().getDocumentID().getItems(0L).getData());
                                }
                            }
                            hash = hashFunc.finish();
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] { hashFunc });
                        }
                        enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[16], false, true);
                        ref = new byte[][] { enc };
                        // Only the first 16 bytes of the hash are encrypted, so every round works
                        // on 16 bytes.
                        cr.encrypt(hash, 0, 16, ref, 0, 16);
                        enc = ref[0];
                        pwd = (byte[])system.fpc_setlength_dynarr_generic(pwd, new byte[enc != null ? enc.length : 0], false, true);

                        // rounds 1..19 re-encrypt with the key XOR-ed by the round number
                        for (i = 1; i <= 19; i++)
                        {
                            SBBufferUtils.sbMove(enc, 0, pwd, 0, (pwd != null ? pwd.length : 0));
                            tmp2 = (byte[])system.fpc_setlength_dynarr_generic(tmp2, new byte[key != null ? key.length : 0], false, true);

                            for (int j = 0, last = (tmp2 != null ? tmp2.length : 0) - 1; j <= last; j++)
                            {
                                tmp2[j] = (byte)(((i & 0xff) ^ (key[j] & 0xff)) & 0xff);
                            }
                            km.setKey(tmp2);
                            ref = new byte[][] { tmp2 };
                            SBUtils.releaseArray(ref);
                            tmp2 = ref[0];
                            len = pwd != null ? pwd.length : 0;
                            ref = new byte[][] { enc };
                            cr.encrypt(pwd, 0, len, ref, 0, len);
                            enc = ref[0];
                        }
                        // Result is the 16 encrypted bytes plus 16 random ones; the random half
                        // differs on every call, which is why password checks compare only the
                        // first 16 bytes.
                        Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[32], false, true);
                        SBBufferUtils.sbMove(enc, 0, Result, 0, 16);
                        SBRandom.sbRndGenerate(Result, 16, 16);
                    }
                    else
                    {
                        // Reached for revisions below 2, which have no U algorithm here.
                        throw new EElPDFPasswordSecurityHandlerError(721196, "Unsupported revision: %d", FRevNumber);
                    }
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { cr });
                SBUtils.freeAndNil(new Object[] { km });
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] { key });
            SBUtils.releaseArray(new byte[][] { tmp2 });
            SBUtils.releaseArray(new byte[][] { pwd });
        }
        return Result;
    }


    /**
     * Encodes the password as UTF-8 and keeps at most 127 bytes; a 200-byte encoding is cut to its
     * first 127 bytes, and a null or empty password gives an empty array.
     */
    protected final byte[] encodePassword(String password)
    {
        byte[] Result = new byte[0];
        if (!SBStrUtils.stringIsEmpty(password))
        {
            Result = SBUtils.getBytesUTF8Str(password);
        }
        else
        {
            Result = SBUtils.emptyArray();
        }
        if ((Result != null ? Result.length : 0) > 127)
        {
            Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[127], false, true);
        }
        return Result;
    }


    /**
     * Byte-array form of the same rule: a cloned copy, cut to 127 bytes when longer.
     */
    protected final byte[] encodePassword(byte[] pwd)
    {
        byte[] Result = new byte[0];
        Result = SBBufferUtils.cloneArray(pwd);
        if ((Result != null ? Result.length : 0) > 127)
        {
            Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[127], false, true);
        }
        return Result;
    }

    /**
     * One SHA-256 over the password, 8 salt bytes starting at offset and, when a vector is given,
     * its first 48 bytes. Offset 32 selects the validation salt and 40 the key salt of a 48-byte
     * info block.
     */
    protected final byte[] hashPasswordRev5(byte[] pwd, byte[] salt, int offset, byte[] vector)
    {
        byte[] Result = new byte[0];
        TSHA256Context hashCtx = new TSHA256Context();
        TMessageDigest256 digest = new TMessageDigest256();
        // Rejects salt too short for 8 bytes at offset, and a non-empty vector shorter than 48
        // bytes, with 721192.
        if ((salt != null ? salt.length : 0) < offset + 8 || (vector != null ? vector.length : 0) > 0 && (vector == null || vector.length < 48))
        {
            throw new EElPDFPasswordSecurityHandlerError(721192, "Invalid password info");
        }

        SBSHA2.initializeSHA256(hashCtx);
        SBSHA2.hashSHA256(hashCtx, pwd, 0, (pwd != null ? pwd.length : 0));
        SBSHA2.hashSHA256(hashCtx, salt, offset, 8);
        if ((vector != null ? vector.length : 0) > 0)
        {
            SBSHA2.hashSHA256(hashCtx, vector, 0, 48);
        }

        SBSHA2.finalizeSHA256(hashCtx).fpcDeepCopy(digest);

        Result = SBBufferUtils.digestToByteArray256(digest);
        
        return Result;
    }

    /**
     * Revision 6 hardening of the revision 5 hash. Each round builds password, current hash and
     * vector, repeats that 64 times, encrypts it with AES-CBC keyed and seeded from the current
     * hash, and hashes the ciphertext with one of three functions picked by its first 16 bytes.
     * The 32-byte result is used exactly like the revision 5 hash.
     */
    protected final byte[] hashPasswordRev6(byte[] userPassword, byte[] salt, int offset, byte[] vector)
    {
        byte[] Result;
        byte[] k1;
        byte[] k2;
        byte[][] ref;
        TElHashFunction hash256;
        TElHashFunction hash384;
        TElHashFunction hash512;
        TElSymmetricCrypto cr;
        TElSymmetricKeyMaterial km;
        int i, cnt, sum, pos, vecLen;
        byte[] aesKey;
        byte[] iv;
        TElHashFunction workingHash;

        k1 = new byte[0];
        k2 = new byte[0];
        aesKey = new byte[0];
        iv = new byte[0];

        if ((salt != null ? salt.length : 0) >= offset + 8 && ((vector != null ? vector.length : 0) <= 0 || vector != null && vector.length >= 48))
        {
            Result = hashPasswordRev5(userPassword, salt, offset, vector);
            // The first 16 bytes of the starting hash become the AES key and the next 16 the IV.
            aesKey = (byte[])system.fpc_setlength_dynarr_generic(aesKey, new byte[16], false, true);
            iv = (byte[])system.fpc_setlength_dynarr_generic(iv, new byte[16], false, true);
            SBBufferUtils.sbMove(Result, 0, aesKey, 0, 16);
            SBBufferUtils.sbMove(Result, 16, iv, 0, 16);
            // cnt reserves 64 bytes for the round hash plus 48 for a vector, and the buffer holds
            // 64 copies of that. A 5-byte password without vector gives (5 + 64) * 64 = 4416
            // bytes.
            vecLen = (vector != null ? vector.length : 0) > 0 ? 48 : 0;
            cnt = 64 + vecLen;
            k1 = (byte[])system.fpc_setlength_dynarr_generic(k1, new byte[((userPassword != null ? userPassword.length : 0) + cnt) << 6], false, true);
            k2 = (byte[])system.fpc_setlength_dynarr_generic(k2, new byte[k1 != null ? k1.length : 0], false, true);
            hash256 = new TElHashFunction(28932, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
            hash384 = new TElHashFunction(28933, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
            hash512 = new TElHashFunction(28934, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
            // AES-CBC without padding, so every buffer fed to it must be a multiple of 16 bytes.
            cr = new TElAESSymmetricCrypto(28677, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager, null);
            km = new TElSymmetricKeyMaterial(null);
            try
            {
                cr.setKeyMaterial(km);
                cr.setPadding(TSBSymmetricCipherPadding.cpNone);
                // The loop's first 64 checks stop at "i < 64", so k2 is not read until the first
                // rounds have filled it.
                pos = 32;
                // at least 64 rounds, continuing while the last byte of the last encrypted block exceeds round - 32
                for (i = 0; i < 64 || i < (k2[pos - 1] & 0xFF) + 32; i++)
                {
                    cnt = Result != null ? Result.length : 0;
                    km.setKey(aesKey);
                    km.setIV(iv);
                    // Re-initialised each round so encryption restarts with the new key and IV
                    // instead of continuing the previous CBC chain.
                    cr.initializeEncryption();
                    if ((userPassword != null ? userPassword.length : 0) <= 0)
                    {
                        // An empty password contributes nothing, so the sequence starts with the
                        // hash.
                        pos = 0;
                    }
                    else
                    {
                        SBBufferUtils.sbMove(userPassword, 0, k1, 0, (userPassword != null ? userPassword.length : 0));
                        pos = userPassword != null ? userPassword.length : 0;
                    }
                    // cnt is the current hash length: 32 in the first round, then the output
                    // length of the last chosen hash.
                    SBBufferUtils.sbMove(Result, 0, k1, pos, cnt);
                    pos += cnt;
                    if (vecLen > 0)
                    {
                        SBBufferUtils.sbMove(vector, 0, k1, pos, vecLen);
                        pos += vecLen;
                    }

                    // repeat the sequence 64 times
                    for (int j = 0; j <= 5; j++)
                    {
                        // Each step appends the filled part to itself, so six steps give 64
                        // copies, e.g. 37 bytes become 2368. Sixty-four copies make the length a
                        // multiple of 16, as the unpadded cipher needs.
                        SBBufferUtils.sbMove(k1, 0, k1, pos, pos);
                        pos <<= 1;
                    }
                    ref = new byte[][] { k2 };
                    cr.encryptUpdate(k1, 0, pos, ref, 0, pos);
                    k2 = ref[0];
                    sum = 0;
                    // The hash is chosen by the sum of the first 16 ciphertext bytes modulo 3; a
                    // sum of 1000 gives 1 and selects hash384.
                    for (int h = 0; h <= 15; h++)
                    {
                        sum = sum + (k2[h] & 0xFF);
                    }
                    switch (sum % 3)
                    {
                        case 0:
                            workingHash = hash256;
                            break;
                        case 1:
                            workingHash = hash384;
                            break;
                        default:
                            workingHash = hash512;
                            break;
                    }
                    workingHash.reset();
                    // Only the pos bytes produced in this round are hashed, not the whole buffer.
                    workingHash.update(k2, 0, pos);

                    Result = workingHash.finish();
                    // The new hash keys the next round; the loop condition then looks at the last
                    // ciphertext byte, e.g. a value of 40 after round 63 forces rounds up to index
                    // 71.
                    SBBufferUtils.sbMove(Result, 0, aesKey, 0, 16);
                    SBBufferUtils.sbMove(Result, 16, iv, 0, 16);
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { cr });
                SBUtils.freeAndNil(new Object[] { km });
                SBUtils.freeAndNil(new Object[] { hash512 });
                SBUtils.freeAndNil(new Object[] { hash384 });
                SBUtils.freeAndNil(new Object[] { hash256 });
                SBUtils.releaseArray(new byte[][] { aesKey });
                SBUtils.releaseArray(new byte[][] { iv });
                SBUtils.releaseArray(new byte[][] { k2 });
                SBUtils.releaseArray(new byte[][] { k1 });
            }
            // Whatever the last hash's length, the result is cut to 32 bytes.
            Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[32], false, true);

            return Result;
        }
        else
        {        
            throw new EElPDFPasswordSecurityHandlerError(721192, "Invalid password info");
        }
    }

    /**
     * Creates a 48-byte U or O value for revision 5 or 6 and wraps FEncryptionKey under a hash of
     * the same password into key[0]. Two fresh random 8-byte salts are drawn on every call, so the
     * output differs each time even for the same password.
     */
    protected final byte[] generatePasswordInfoExt(byte[] userPassword, byte[] vector, byte[][] key)
    {
        byte[] Result = new byte[0];
        byte[] hash;
        TElSymmetricCrypto cr;
        TElSymmetricKeyMaterial km;
        byte[] iv;
        byte[] ks;
        byte[] vs;

        hash = new byte[0];
        iv = new byte[0];

        if (getDocument() == null)
        {
            throw new EElPDFPasswordSecurityHandlerError(721155, "Security handler is not bound to PDF document");
        }

        if (FRevNumber != 5 && FRevNumber != 6)
        {
            throw new EElPDFPasswordSecurityHandlerError(721196, "Unsupported revision: %d", FRevNumber);
        }

        // vs becomes the validation salt and ks the key salt.
        vs = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[8], false, true);
        ks = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[8], false, true);
        try
        {
            SBRandom.sbRndGenerate(vs, 0, 8);
            SBRandom.sbRndGenerate(ks, 0, 8);
            if (FRevNumber != 5)
            {
                hash = hashPasswordRev6(userPassword, vs, 0, vector);
            }
            else
            {
                hash = hashPasswordRev5(userPassword, vs, 0, vector);
            }
            // Layout: bytes 0–31 the validation hash, 32–39 vs, 40–47 ks; validatePasswordExt and
            // decryptEncryptionKey read the salts back from these offsets.
            Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[48], false, true);
            SBBufferUtils.sbMove(hash, 0, Result, 0, 32);
            SBBufferUtils.sbMove(vs, 0, Result, 32, 8);
            SBBufferUtils.sbMove(ks, 0, Result, 40, 8);
            if (FRevNumber != 5)
            {
                // The hash with the key salt is used only as the wrapping key and is never stored.
                hash = hashPasswordRev6(userPassword, ks, 0, vector);
            }
            else
            {
                hash = hashPasswordRev5(userPassword, ks, 0, vector);
            }

            // AES with ID 28679 in CBC mode, an all-zero IV and no padding; wrapping the 32-byte
            // file key gives the 32-byte UE or OE.
            cr = new TElAESSymmetricCrypto(28679, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager, null);
            km = new TElSymmetricKeyMaterial(null);
            try
            {
                km.setKey(hash);
                iv = (byte[])system.fpc_setlength_dynarr_generic(iv, new byte[16], false, true);
                km.setIV(iv);
                cr.setKeyMaterial(km);
                cr.setPadding(TSBSymmetricCipherPadding.cpNone);
                // key[0] is resized to FEncryptionKey's length, so an empty file key would produce
                // an empty wrapped key.
                key[0] = (byte[])system.fpc_setlength_dynarr_generic(key[0], new byte[FEncryptionKey != null ? FEncryptionKey.length : 0], false, true);
                cr.encrypt(FEncryptionKey, 0, (FEncryptionKey != null ? FEncryptionKey.length : 0), key, 0, (key[0] != null ? key[0].length : 0));
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { km });
                SBUtils.freeAndNil(new Object[] { cr });
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] { vs });
            SBUtils.releaseArray(new byte[][] { ks });
            SBUtils.releaseArray(new byte[][] { hash });
            SBUtils.releaseArray(new byte[][] { iv });
        }

        return Result;
    }

    /**
     * Checks a password against a 48-byte U or O for revision 5 or 6 by rehashing with the
     * validation salt at offset 32 and comparing the first 32 bytes. The vector is empty for U and
     * U itself for O.
     */
    protected final boolean validatePasswordExt(byte[] userPassword, byte[] pwdinfo, byte[] vector)
    {
        boolean Result = false;
        byte[] hash;

        hash = new byte[0];

        if (FRevNumber != 5 && FRevNumber != 6)
        {
            throw new EElPDFPasswordSecurityHandlerError(721196, "Unsupported revision: %d", FRevNumber);
        }
        // A missing or short info block, or a short non-empty vector, simply yields false without
        // hashing.
        if (pwdinfo == null || pwdinfo.length < 48 || (vector != null ? vector.length : 0) > 0 && (vector == null || vector.length < 48))
        {
            return Result;
        }
        try
        {
            if (FRevNumber != 5)
            {
                hash = hashPasswordRev6(userPassword, pwdinfo, 32, vector);
            }
            else
            {
                hash = hashPasswordRev5(userPassword, pwdinfo, 32, vector);
            }
            Result = SBBufferUtils.compareMem(hash, 0, pwdinfo, 0, 32);
        }
        catch (Exception e)
        {
            // The opposite of the loading handler: when defaultExceptionHandler returns true the
            // error is rethrown, otherwise it counts as a failed match.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            {
                throw e;
            }
            Result = false;
        }
        SBUtils.releaseArray(new byte[][] { hash });

        return Result;
    }


    /**
     * Recovers the file key into FEncryptionKey: the password is hashed with the key salt at
     * offset 40 of userKey, and the result decrypts the 32-byte fileKey (UE or OE). A wrong
     * password yields a wrong key rather than an error; verifyPermissions detects that.
     */
    protected final void decryptEncryptionKey(byte[] userPassword, byte[] userKey, byte[] fileKey, byte[] vector)
    {
        byte[] hash;
        byte[][] ref;
        TElSymmetricCrypto cr;
        TElSymmetricKeyMaterial km;
        byte[] iv;

        iv = new byte[0];

        if (FRevNumber != 5 && FRevNumber != 6)
        {
            throw new EElPDFPasswordSecurityHandlerError(721196, "Unsupported revision: %d", FRevNumber);
        }
        // The info must hold at least 48 bytes, the wrapped key exactly 32 bytes, and a non-empty
        // vector at least 48; otherwise 721192.
        if (userKey == null || userKey.length < 48 || fileKey == null || fileKey.length != 32 || (vector != null ? vector.length : 0) > 0 && (vector == null || vector.length < 48))
        {
            throw new EElPDFPasswordSecurityHandlerError(721192, "Invalid password info");
        }
        if (FRevNumber != 5)
        {
            hash = hashPasswordRev6(userPassword, userKey, 40, vector);
        }
        else
        {
            hash = hashPasswordRev5(userPassword, userKey, 40, vector);
        }
        cr = new TElAESSymmetricCrypto(28679, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager, null);
        km = new TElSymmetricKeyMaterial(null);
        try
        {
            km.setKey(hash);
            iv = (byte[])system.fpc_setlength_dynarr_generic(iv, new byte[16], false, true);
            km.setIV(iv);
            cr.setKeyMaterial(km);
            cr.setPadding(TSBSymmetricCipherPadding.cpNone);
            // Resized to the wrapped key's length, 32 bytes, before decrypting into it.
            FEncryptionKey = (byte[])system.fpc_setlength_dynarr_generic(FEncryptionKey, new byte[fileKey != null ? fileKey.length : 0], false, true);
            ref = new byte[][] { FEncryptionKey };
            cr.decrypt(fileKey, 0, (fileKey != null ? fileKey.length : 0), ref, 0, (fileKey != null ? fileKey.length : 0));
            FEncryptionKey = ref[0];
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { km });
            SBUtils.freeAndNil(new Object[] { cr });
            SBUtils.releaseArray(new byte[][] { hash });
            SBUtils.releaseArray(new byte[][] { iv });
        }
    }


    /**
     * Builds the 16-byte Perms block: bytes 0–3 the permissions, 4–7 0xFF, byte 8 'T' or 'F' for
     * EncryptMetadata, bytes 9–11 "adb" and 4 random bytes, encrypted as one AES-ECB block under
     * FEncryptionKey.
     */
    protected final byte[] encryptPermissions()
    {
        byte[] Result = new byte[0];
        byte[] iv;
        byte[][] ref;
        TElSymmetricCrypto cr;
        TElSymmetricKeyMaterial km;
        byte[] tmp;
        iv = SBUtils.emptyArray();
        tmp = SBPDFUtils.intToByteArray(FPermissions, true);
        // Grows the permission bytes to a full 16-byte block before the fixed fields are written.
        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[16], false, true);
        tmp[4] = (byte)0xFF;
        tmp[5] = (byte)0xFF;
        tmp[6] = (byte)0xFF;
        tmp[7] = (byte)0xFF;
        if (!FEncryptMetadata)
        {
            tmp[8] = 'F';
        }
        else
        {
            tmp[8] = 'T';
        }
        tmp[9] = 'a';
        tmp[10] = 'd';
        tmp[11] = 'b';
        // The last 4 bytes are random, so the block differs on each save.
        SBRandom.sbRndGenerate(tmp, 12, 4);
        cr = new TElAESSymmetricCrypto(28679, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
        km = new TElSymmetricKeyMaterial(null);
        try
        {
            // The 32-byte file key keys the cipher; the zero IV is set although ECB does not chain
            // blocks.
            km.setKey(FEncryptionKey);
            iv = (byte[])system.fpc_setlength_dynarr_generic(iv, new byte[16], false, true);
            km.setIV(iv);
            cr.setKeyMaterial(km);
            cr.setPadding(TSBSymmetricCipherPadding.cpNone);
            Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[tmp != null ? tmp.length : 0], false, true);
            ref = new byte[][] { Result };
            cr.encrypt(tmp, 0, (tmp != null ? tmp.length : 0), ref, 0, (tmp != null ? tmp.length : 0));
            return ref[0];
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { km });
            SBUtils.freeAndNil(new Object[] { cr });
            SBUtils.releaseArray(new byte[][] { tmp });
            SBUtils.releaseArray(new byte[][] { iv });
        }
    }


    /**
     * Decrypts Perms with the current FEncryptionKey and accepts it when bytes 0–3 match the P
     * permissions, byte 8 matches EncryptMetadata and bytes 9–11 read "adb". generateEncryptionKey
     * uses it to confirm that the unwrapped key is right.
     */
    protected final boolean verifyPermissions()
    {
        boolean Result = false;
        byte[] iv, tmp, tmp2;
        byte[][] ref;
        TElSymmetricCrypto cr;
        TElSymmetricKeyMaterial km;

        iv = SBUtils.emptyArray();

        // Returns false without decrypting only when Perms is not 16 bytes and the key is also not
        // 32 bytes.
        if ((FPermissionsEncrypted == null || FPermissionsEncrypted.length != 16) && (FEncryptionKey == null || FEncryptionKey.length != 32))
        {
            return Result;
        }
        cr = new TElAESSymmetricCrypto(28679, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
        km = new TElSymmetricKeyMaterial(null);
        try
        {
            km.setKey(FEncryptionKey);
            iv = (byte[])system.fpc_setlength_dynarr_generic(iv, new byte[16], false, true);
            km.setIV(iv);
            cr.setKeyMaterial(km);
            cr.setPadding(TSBSymmetricCipherPadding.cpNone);
            tmp = SBUtils.emptyArray();
            tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[FPermissionsEncrypted != null ? FPermissionsEncrypted.length : 0], false, true);
            ref = new byte[][] { tmp };
            cr.decrypt(FPermissionsEncrypted, 0, (FPermissionsEncrypted != null ? FPermissionsEncrypted.length : 0), ref, 0, (FPermissionsEncrypted != null ? FPermissionsEncrypted.length : 0));
            tmp2 = ref[0];
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { km });
            SBUtils.freeAndNil(new Object[] { cr });
            SBUtils.releaseArray(new byte[][] { iv });
        }

        // The decrypted permissions must equal the P entry, so a tampered P or a wrong key fails
        // here.
        Result = SBBufferUtils.compareMem(SBPDFUtils.intToByteArray(FPermissions, true), 0, 
                tmp2, 0, 4);

        // The 'T' check applies only while FMetadata is set and metadata is encrypted; the 'F'
        // check applies whenever metadata is not encrypted.
        if (FMetadata != null && FEncryptMetadata && (tmp2[8] & 0xFF) != 'T' || !FEncryptMetadata && (tmp2[8] & 0xFF) != 'F')
        {
            Result = false;
        }
        if ((tmp2[9] & 0xFF) != 'a' || (tmp2[10] & 0xFF) != 'd' || (tmp2[11] & 0xFF) != 'b')
        {
            Result = false;
        }
        SBUtils.releaseArray(new byte[][] { tmp2 });

        return Result;
    }

    @Override
    protected void loadCustomDocumentInfo(TElPDFFile PDFFile)
    {
        // Kept so saveCustomEncryptionProps can create the EncryptMetadata boolean for this file.
        FPDFFile = PDFFile;
    }

    @Override
    protected void saveCustomCipherInfo(TElPDFDictionary dict, TSBPDFEncryptionSubject Subject, String[] settings)
    {
    }

    public String getOwnerPassword()
    {
        return FOwnerPassword;
    }

    public TElPDFPermissions getPermissions()
    {
        return FPerms;
    }

    public int getRevisionNumber()
    {
        return FRevNumber;
    }

    public void setRevisionNumber(int value)
    {
        FRevNumber = value;
    }

    public String getUserPassword()
    {
        return FUserPassword;
    }

    @Override
    protected boolean isEncryptionFormatSupported(String format)
    {
        return false;
    }

    @Override
    protected boolean isEncryptionHandler()
    {
        return true;
    }

    @Override
    protected boolean isSignatureFormatSupported(String format)
    {
        return false;
    }

    @Override
    protected boolean isSignatureHandler()
    {
        return false;
    }

    @Override
    public String getDescription()
    {
        return "Adobe password-based encryption";
    }

    /**
     * Revisions 5 and 6 check the UTF-8 user password against U. Older revisions rebuild U from
     * the padded password and compare its first 16 bytes, the part that is not random. An empty
     * stored U accepts any password.
     */
    public final boolean isUserPasswordValid()
    {
        boolean Result = false;
        byte[] info, pwd;
        if (FRevNumber == 5 || FRevNumber == 6)
        {
            pwd = encodePassword(FUserPassword);
            Result = validatePasswordExt(pwd, FUserPasswordInfo, SBUtils.emptyArray());
        }
        else
        {
            info = generateUserPasswordInfo(addPadding(FUserPassword));
            Result = (FUserPasswordInfo != null ? FUserPasswordInfo.length : 0) <= 0
                    ? true : SBBufferUtils.compareMem(info, 0, FUserPasswordInfo, 0, 16);
            SBUtils.releaseArray(new byte[][] { info });
        }
        return Result;
    }

    /**
     * Same test as isUserPasswordValid but for a password given as bytes through the handler in
     * vars; isOwnerPasswordValid uses it on the user password it recovers from O.
     */
    public static final boolean isUserPasswordValidAlt(PasswordFrame vars, byte[] userPassword)
    {
        boolean Result = false;

        byte[] info;
        byte[] enc;
        if (vars.handler.FRevNumber == 5 || vars.handler.FRevNumber == 6)
        {
            enc = vars.handler.encodePassword(userPassword);
            Result = vars.handler.validatePasswordExt(enc, vars.handler.FUserPasswordInfo, SBUtils.emptyArray());
        }
        else
        {
            info = vars.handler.generateUserPasswordInfo(vars.handler.addPadding(userPassword));
            Result = (vars.handler.FUserPasswordInfo != null ? vars.handler.FUserPasswordInfo.length : 0) <= 0
                    ? true
                    : SBBufferUtils.compareMem(info, 0, vars.handler.FUserPasswordInfo, 0, 16);
            SBUtils.releaseArray(new byte[][] { info });
        }
        return Result;
    }


    /**
     * Revisions 5 and 6 check the owner password against O with U as vector. Older revisions
     * derive the owner key as generateOwnerUserPasswordInfo does, decrypt O back to the padded
     * user password, keep it in FOwnerUserPassword and test it as a user password. With no O entry
     * the result stays true.
     */
    public final boolean isOwnerPasswordValid()
    {
        boolean Result = true;
        PasswordFrame vars = new PasswordFrame();

        byte[] enc, plain, tmp2, key, pwd, hash;
        byte[][] ref;
        int len;

        TElHashFunction hash_func;
        TElSymmetricCrypto cr;
        TElSymmetricKeyMaterial km;

        enc = new byte[0];
        plain = new byte[0];
        tmp2 = new byte[0];
        key = new byte[0];
        vars.handler = this;
        if ((vars.handler.FOwnerUserPasswordInfo != null ? vars.handler.FOwnerUserPasswordInfo.length : 0) != 0)
        {
            if (vars.handler.FRevNumber == 5 || vars.handler.FRevNumber == 6)
            {
                pwd = vars.handler.encodePassword(vars.handler.FOwnerPassword);
                Result = vars.handler.validatePasswordExt(pwd, vars.handler.FOwnerUserPasswordInfo, vars.handler.FUserPasswordInfo);
            }
            else
            {
                // This derivation must match generateOwnerUserPasswordInfo step by step, including
                // the fallback to the user password when no owner password is set.
                if ((vars.handler.FOwnerPassword != null ? vars.handler.FOwnerPassword.length() : 0) == 0)
                {
                    pwd = vars.handler.addPadding(vars.handler.FUserPassword);
                }
                else
                {
                    pwd = vars.handler.addPadding(vars.handler.FOwnerPassword);
                }
                hash_func = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
                try
                {
                    hash_func.update(pwd);
                    hash = hash_func.finish();
                    if (vars.handler.FRevNumber >= 3)
                    {
                        int headSize = (int)SBUtils.min(vars.handler.FLength >>> 3, 16L);

                        for (int i = 0; i <= 49; i++)
                        {
                            hash_func.reset();
                            hash_func.update(hash, 0, headSize);

                            SBUtils.releaseArray(new byte[][] { hash });

                            hash = hash_func.finish();
                        }
                    }
                    int keyLen = vars.handler.FRevNumber != 2 ? (vars.handler.FLength >>> 3) : 5;
                    key = (byte[])system.fpc_setlength_dynarr_generic(key, new byte[keyLen], false, true);
                    SBBufferUtils.sbMove(hash, 0, key, 0, keyLen);

                    TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
                    try
                    {
                        factory.setCryptoProviderManager(vars.handler.FCryptoProviderManager);
                        cr = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { factory });
                    }
                    km = new TElSymmetricKeyMaterial(vars.handler.FCryptoProviderManager, null);
                    try
                    {
                        km.setKey(key);
                        cr.setKeyMaterial(km);
                        // Revision 2 undoes a single encryption with the unmodified key.
                        if (vars.handler.FRevNumber == 2)
                        {
                            len = vars.handler.FOwnerUserPasswordInfo != null ? vars.handler.FOwnerUserPasswordInfo.length : 0;
                            enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[len], false, true);
                            ref = new byte[][] { enc };
                            cr.decrypt(vars.handler.FOwnerUserPasswordInfo, 0, len, ref, 0, len);
                            enc = ref[0];
                        }
                        else
                        {
                            // Revisions below 2 return false here; the finally blocks still free
                            // the cipher, key material and buffers.
                            if (vars.handler.FRevNumber < 3)
                            {
                                Result = false;
                                return Result;
                            }
                            enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[vars.handler.FOwnerUserPasswordInfo != null ? vars.handler.FOwnerUserPasswordInfo.length : 0], false, true);
                            SBBufferUtils.sbMove(vars.handler.FOwnerUserPasswordInfo, 0, enc, 0, (enc != null ? enc.length : 0));
                            plain = (byte[])system.fpc_setlength_dynarr_generic(plain, new byte[enc != null ? enc.length : 0], false, true);

                            // undo rounds 19..0, each with the key XOR-ed by the round number
                            for (int i = 20; i >= 1; i--)
                            {
                                tmp2 = (byte[])system.fpc_setlength_dynarr_generic(tmp2, new byte[key != null ? key.length : 0], false, true);

                                for (int j = 0, last = (tmp2 != null ? tmp2.length : 0) - 1; j <= last; j++)
                                {
                                    // Rounds run in reverse: i = 20 uses the key XOR 19 and i = 1
                                    // uses XOR 0, the unmodified key, undoing the encryptions in
                                    // the opposite order.
                                    tmp2[j] = (byte)((((i - 1) & 0xff) ^ (key[j] & 0xff)) & 0xff);
                                }
                                km.setKey(tmp2);

                                ref = new byte[][] { tmp2 };
                                SBUtils.releaseArray(ref);
                                tmp2 = ref[0];

                                len = enc != null ? enc.length : 0;
                                ref = new byte[][] { plain };
                                cr.decrypt(enc, 0, len, ref, 0, len);
                                plain = ref[0];
                                // The output is copied back into enc so the next round decrypts
                                // this round's result.
                                SBBufferUtils.sbMove(plain, 0, enc, 0, (enc != null ? enc.length : 0));
                            }
                        }
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { cr });
                        SBUtils.freeAndNil(new Object[] { km });
                    }
                    // The recovered value is stored before it is checked, so it is kept even when
                    // the owner password turns out wrong.
                    vars.handler.FOwnerUserPassword = SBBufferUtils.cloneArray(enc);
                    Result = isUserPasswordValidAlt(vars, enc);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] { hash_func });
                    SBUtils.releaseArray(new byte[][] { key });
                    SBUtils.releaseArray(new byte[][] { tmp2 });
                    SBUtils.releaseArray(new byte[][] { enc });
                    SBUtils.releaseArray(new byte[][] { plain });
                }
            }
        }
        return Result;
    }

    @Override
    protected void initialize()
    {
        // FPerms must exist before reset, which calls FPerms.disableAll.
        super.initialize();
        FPerms = new TElPDFPermissions();
        reset();
    }

    @Override
    protected void finalizeHandler()
    {
        // freeAndNil receives the field through an array, and the field is read back so it holds
        // what the call left there.
        Object[] permsRef = new Object[] { FPerms };
        SBUtils.freeAndNil(permsRef);
        FPerms = (TElPDFPermissions)permsRef[0];
        byte[][] temp = new byte[1][];
        temp[0] = FOwnerUserPasswordInfo;
        SBUtils.releaseArray(temp);
        FOwnerUserPasswordInfo = temp[0];
        temp[0] = FUserPasswordInfo;
        SBUtils.releaseArray(temp);
        FUserPasswordInfo = temp[0];
        temp[0] = FOwnerUserPasswordInfoEncryptionKey;
        SBUtils.releaseArray(temp);
        FOwnerUserPasswordInfoEncryptionKey = temp[0];
        temp[0] = FUserPasswordInfoEncryptionKey;
        SBUtils.releaseArray(temp);
        FUserPasswordInfoEncryptionKey = temp[0];
        temp[0] = FEncryptionKey;
        // The file key, the generated password data, both passwords and FOwnerUserPassword are
        // released with the extra true argument, the other entries without it.
        SBUtils.releaseArray(temp, true);
        FEncryptionKey = temp[0];
        temp[0] = FPermissionsEncrypted;
        SBUtils.releaseArray(temp);
        FPermissionsEncrypted = temp[0];
        temp[0] = FGenOwnerUserPasswordInfo;
        SBUtils.releaseArray(temp, true);
        FGenOwnerUserPasswordInfo = temp[0];
        temp[0] = FGenUserPasswordInfo;
        SBUtils.releaseArray(temp, true);
        FGenUserPasswordInfo = temp[0];
        String[] stemp = new String[1];
        stemp[0] = FUserPassword;
        SBUtils.releaseString(stemp, true);
        FUserPassword = stemp[0];
        stemp[0] = FOwnerPassword;
        SBUtils.releaseString(stemp, true);
        FOwnerPassword = stemp[0];
        temp[0] = FOwnerUserPassword;
        SBUtils.releaseArray(temp, true);
        FOwnerUserPassword = temp[0];
        super.finalizeHandler();
    }

    @Override
    public void reset()
    {
        super.reset();
        // Defaults: revision 3, 128-bit keys, V 2, no permissions and encrypted metadata.
        FRevNumber = 3;
        // Empty O and U are what lets setUserPassword and setOwnerPassword regenerate the password
        // data.
        FOwnerUserPasswordInfo = SBUtils.emptyArray();
        FUserPasswordInfo = SBUtils.emptyArray();
        FOwnerUserPasswordInfoEncryptionKey = SBUtils.emptyArray();
        FUserPasswordInfoEncryptionKey = SBUtils.emptyArray();
        FEncryptionKey = SBUtils.emptyArray();
        FPermissionsEncrypted = SBUtils.emptyArray();
        FGenOwnerUserPasswordInfo = SBUtils.emptyArray();
        FGenUserPasswordInfo = SBUtils.emptyArray();
        FPermissions = 0;
        FLength = 128;
        FAlgorithm = 2;
        FPerms.disableAll();
        FUserPassword = SBStrUtils.EmptyString;
        FOwnerPassword = SBStrUtils.EmptyString;
        FOwnerUserPassword = SBUtils.emptyArray();
        FEncryptMetadata = true;
    }

    @Override
    protected void initializeEncryption(TElPDFFile PDFFile)
    {
        super.initializeEncryption(PDFFile);
        FPDFFile = PDFFile;
        // The revision follows from V: 1 gives 2, 2 gives 3, 4 gives 4 and 5 gives 5; any other V
        // leaves the revision as it is.
        FAlgorithm = FFilterV;
        FLength = FFilterLength;
        switch (FAlgorithm)
        {
            case 1:
                FRevNumber = 2;
                break;
            case 2:
                FRevNumber = 3;
                break;
            case 4:
                // V 4 requires both the stream and the string algorithm to be 28677 or 28673,
                // checked separately so the error names the one that failed.
                if (FStreamEncryptionAlgorithm == 28677 || FStreamEncryptionAlgorithm == 28673)
                {
                    if (FStringEncryptionAlgorithm == 28677 || FStringEncryptionAlgorithm == 28673)
                    {
                        FRevNumber = 4;
                    }
                    else
                    {
                        throw new EElPDFPasswordSecurityHandlerError(721159, "Unsupported algorithm: %d", FStringEncryptionAlgorithm);
                    }
                }
                else
                {
                    throw new EElPDFPasswordSecurityHandlerError(721159, "Unsupported algorithm: %d", FStreamEncryptionAlgorithm);
                }
                break;
            case 5:
                if (FStreamEncryptionAlgorithm == 28679)
                {
                    if (FStringEncryptionAlgorithm == 28679)
                    {
                        // A revision of 6 set through setRevisionNumber before this call is kept;
                        // otherwise V 5 uses revision 5.
                        if (FRevNumber != 6)
                        {
                            FRevNumber = 5;
                        }
                    }
                    else
                    {
                        throw new EElPDFPasswordSecurityHandlerError(721159, "Unsupported algorithm: %d", FStringEncryptionAlgorithm);
                    }
                }
                else
                {
                    throw new EElPDFPasswordSecurityHandlerError(721159, "Unsupported algorithm: %d", FStreamEncryptionAlgorithm);
                }
                break;
        }
        // Passwords are applied again so the password data is rebuilt for the revision and length
        // just chosen, as long as no O or U is held.
        setUserPassword(FUserPassword);
        setOwnerPassword(FOwnerPassword);
    }

    public final void setUserPassword(String value)
    {
        FUserPassword = value;
        // The password data is regenerated only while neither O nor U is held; with a loaded
        // document the setter only stores the string used for validation.
        if ((FOwnerUserPasswordInfo != null ? FOwnerUserPasswordInfo.length : 0) == 0 && (FUserPasswordInfo != null ? FUserPasswordInfo.length : 0) == 0)
        {
            recalculatePasswordInfos();
        }
    }

    public final void setOwnerPassword(String value)
    {
        FOwnerPassword = value;
        if ((FOwnerUserPasswordInfo != null ? FOwnerUserPasswordInfo.length : 0) == 0 && (FUserPasswordInfo != null ? FUserPasswordInfo.length : 0) == 0)
        {
            recalculatePasswordInfos();
        }
    }

    final void recalculatePasswordInfos()
    {
        // Revisions 5 and 6 only draw a new random 32-byte file key here; U, UE, O, OE and Perms
        // are built from it when saving.
        if (FRevNumber == 5 || FRevNumber == 6)
        {
            FEncryptionKey = (byte[])system.fpc_setlength_dynarr_generic(FEncryptionKey, new byte[32], false, true);
            SBRandom.sbRndGenerate(FEncryptionKey, 0, 32);
        }
        else
        {
            // O is generated before U so that generatePasswordBasedKey, called while building U,
            // finds FGenOwnerUserPasswordInfo filled and does not come back into this method.
            FGenOwnerUserPasswordInfo = generateOwnerUserPasswordInfo();
            FGenUserPasswordInfo = generateUserPasswordInfo(addPadding(FUserPassword));
        }
        // Permission flags are converted to P using the current revision, so a revision change
        // must come before this call.
        FPermissions = FPerms.save(FRevNumber, false);
    }

    /**
     * Creates a handler through the class-level method create__fpcvirtualclassmethod__ of
     * handlerClass, invoked through a procedure variable rather than a direct constructor call.
     */
    public static TElPDFPasswordSecurityHandler create(Class<? extends TElPDFSecurityHandler> handlerClass)
    {
        // dispatches to create__fpcvirtualclassmethod__ of the given class
        VirtualCreateProcVar createVar = new VirtualCreateProcVar();
        FpcBaseProcVarType methodRef = new VirtualCreateProcVar(handlerClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class });
        methodRef.fpcDeepCopy(createVar);
        return createVar.invoke();
    }

    /**
     * Ignores handlerClass and always returns a new TElPDFPasswordSecurityHandler.
     */
    public static TElPDFPasswordSecurityHandler create__fpcvirtualclassmethod__(Class<? extends TElPDFSecurityHandler> handlerClass)
    {
        return new TElPDFPasswordSecurityHandler();
    }

    /**
     * Procedure variable bound to a target and a method name, used by create to call the
     * class-level factory method.
     */
    private static final class VirtualCreateProcVar extends FpcBaseProcVarType
    {
        public VirtualCreateProcVar()
        {
        }

        public VirtualCreateProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public VirtualCreateProcVar(TMethod method)
        {
            super(method);
        }

        /**
         * Calls the bound method with no arguments and casts its result to the handler type.
         */
        public final TElPDFPasswordSecurityHandler invoke()
        {
            return (TElPDFPasswordSecurityHandler) invokeObjectFunc(new Object[0]);
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
