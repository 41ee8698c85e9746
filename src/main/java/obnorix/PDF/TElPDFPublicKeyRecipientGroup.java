/*
 * Keeps one PKCS#7 enveloped message for a PDF public-key security handler, plus a separate list
 * of recipient certificates added by callers, and recovers the document's decryption seed and
 * permissions from that message. decryptSessionKey pairs each recipient info in the message with
 * each certificate in a storage. At the first pair that matches, has a private key and passes the
 * RSA checks, it serializes the message, decrypts it and hands the payload to
 * processDecryptedSessionKey, which fills FPermissions and the 20-byte FDecryptionSeed. The group
 * owns the message, the certificate copies, the permissions object and the byte buffers, and frees
 * them in Destroy. The parent handler is only referenced.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;

public class TElPDFPublicKeyRecipientGroup extends TObject  
{
    public TElPDFPublicKeyRecipientGroup()
    {
        generateSeed();
    }

    protected final void generateSeed()
    {
    }

    /**
     * Indexes the caller-added certificate list, which is separate from the recipient infos inside
     * the message that getRecipientInfo reads.
     */
    public final TElX509Certificate getRecipient(int Index)
    {
        return (TElX509Certificate) FRecipientCerts.getItem(Index);
    }

    public final int getRecipientCount()
    {
        return FRecipientCerts.getCount();
    }

    public final TElPKCS7Issuer getRecipientInfo(int Index)
    {
        // The no-argument constructor leaves FMessage null, so this and getRecipientInfoCount need
        // a group built with a message.
        return FMessage.getEnvelopedData().getRecipient(Index).getIssuer();
    }

    public final int getRecipientInfoCount()
    {
        return FMessage.getEnvelopedData().getRecipientCount();
    }

    public final int addRecipient(TElX509Certificate Value)
    {
        // The group stores its own clone, so the caller keeps ownership of Value while the clone
        // is freed by removeRecipient, clearRecipients or Destroy.
        TElX509Certificate copy = new TElX509Certificate(null);
        Value.clone(copy, true);
        return FRecipientCerts.add_2(copy);
    }

    public final void removeRecipient(int Index)
    {
        // Valid indexes run from 0 to count-1, so with two certificates an Index of 2 or -1 raises
        // the error.
        if (Index < 0 || FRecipientCerts.getCount() <= Index )
        {
            throw new EElPDFPublicKeySecurityHandlerError(720899, "Index out of bounds (%d)", Index);
        }

        ((TElX509Certificate) FRecipientCerts.getItem(Index)).Free();
        // The certificate is freed first and its slot removed second, so the list never keeps a
        // freed object.
        FRecipientCerts.removeAt(Index);
    }

    public final void clearRecipients()
    {
        for (int i = 0, stop = FRecipientCerts.getCount() - 1; i <= stop; i++)
        {
            ((TElX509Certificate) FRecipientCerts.getItem(i)).Free();
            // Each slot is nulled after its certificate is freed, so clear() runs on a list that
            // holds no freed objects.
            FRecipientCerts.setItem(i, null);
        }

        FRecipientCerts.clear();
    }

    public final boolean recipientInfoMatch(int Index, TElX509Certificate Cert)
    {
        // A match needs both the issuer name comparison and the serial number check to succeed.
        return SBPDFSecurity.compareRDNARBug(getRecipientInfo(Index).getIssuer(), Cert.getIssuerRDN()) && SBX509.serialNumberCorresponds(Cert, getRecipientInfo(Index).getSerialNumber());
    }

    protected final boolean recipientCertificatePresent(TElCustomCertStorage Storage)
    {
        boolean result = false;
        if (Storage == null)
        {
            return result;
        }

        // The break leaves only the inner loop, but once result is true the outer loop cannot
        // reset it. The method returns true if any recipient info matches any storage certificate
        // that has a private key. A null storage or an empty storage gives false.
        for (int j = 0, stop = getRecipientInfoCount() - 1; j <= stop; j++)
        {
            for (int i = 0, stop2 = Storage.getCount() - 1; i <= stop2; i++)
            {
                if (recipientInfoMatch(j, Storage.getCertificate(i)))
                {
                    if (Storage.getCertificate(i).getPrivateKeyExists())
                    {
                        result = true;
                        break;
                    }
                }
            }

        }

        return result;
    }

    protected final boolean decryptSessionKey(TElCustomCertStorage Storage)
    {
        boolean result = false;
        if (Storage == null)
        {
            return result;
        }

        //decrypt session key
        byte[] msgData = new byte[0];
        byte[] sessionKey = new byte[0]; 
        TSBInteger msgDataSize = new TSBInteger(); 
        try
        {
            // Every recipient info is tried against every storage certificate. A pair that fails a
            // check, or whose decryption returns non-zero, simply moves the search on to the next
            // pair.
            for (int recipientIndex = 0, stop = getRecipientInfoCount() - 1; recipientIndex <= stop; recipientIndex++)
            {
                for (int certIndex = 0, stop2 = Storage.getCount() - 1; certIndex <= stop2; certIndex++)
                {
                    //check if this recipient certificate corresponds to message's recipient info
                    if (recipientInfoMatch(recipientIndex, Storage.getCertificate(certIndex)))
                    {
                        //check if this certificate contains private key
                        if (Storage.getCertificate(certIndex).getPrivateKeyExists())
                        {
                            //only RSA certificates are handled
                            if (Storage.getCertificate(certIndex).getPublicKeyAlgorithm() == 0)
                            {
                                //the key must be encrypted with RSA
                                if (SBBufferUtils.compareContent(FMessage.getEnvelopedData().getRecipient(recipientIndex).getKeyEncryptionAlgorithm(), SBConstants.SB_OID_RSAENCRYPTION))
                                {
                                    // The first save runs with a zero size on an empty buffer. The
                                    // size it reports is used to allocate msgData, the second save
                                    // fills the buffer, and the last setlength trims it to the
                                    // size that save reports.
                                    TSBInteger.assign(0).fpcDeepCopy(msgDataSize);
                                    FMessage.saveToBuffer(msgData, msgDataSize);
                                    msgData = (byte [])system.fpc_setlength_dynarr_generic(msgData, new byte [TSBInteger.assign(msgDataSize)], false, true);
                                    FMessage.saveToBuffer(msgData, msgDataSize);                                       
                                    msgData = (byte [])system.fpc_setlength_dynarr_generic(msgData, new byte [TSBInteger.assign(msgDataSize)], false, true);

                                    TElMessageDecryptor decryptor = new TElMessageDecryptor(null);
                                    try
                                    {
                                        decryptor.setCryptoProviderManager(FParent.FCryptoProviderManager);
                                        decryptor.setCertStorage(Storage);
                                        // Decryption uses the same two-call pattern: a call with a
                                        // zero size to learn the output length, a resize of
                                        // sessionKey, then the real call.
                                        TSBInteger.assign(0).fpcDeepCopy(msgDataSize);
                                        decryptor.decrypt(msgData, sessionKey, msgDataSize);
                                        sessionKey = (byte [])system.fpc_setlength_dynarr_generic(sessionKey, new byte [TSBInteger.assign(msgDataSize)], false, true);
                                        if (decryptor.decrypt(msgData, sessionKey, msgDataSize) == 0)
                                        {
                                            // Only a successful decryption replaces the default
                                            // key-encryption algorithm.
                                            FKeyEncryptionAlgorithm = decryptor.getAlgorithm();
                                            sessionKey = (byte [])system.fpc_setlength_dynarr_generic(sessionKey, new byte [TSBInteger.assign(msgDataSize)], false, true);
                                            result = processDecryptedSessionKey(sessionKey, 0, TSBInteger.assign(msgDataSize));
                                            // Returning here still runs both finally blocks, so
                                            // the decryptor is freed and both buffers are
                                            // released.
                                            return result;
                                        }
                                    }
                                    finally
                                    {
                                        Object[] tempObj = {decryptor};
                                        SBUtils.freeAndNil(tempObj);
                                        decryptor = (TElMessageDecryptor)tempObj[0];
                                    }

                                }

                            }

                        }

                    }

                }

            }

        }
        finally
        {
            // Runs on every exit, including the early return and exceptions, so msgData and
            // sessionKey are always released.
            byte[][] refArr_0 = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr_0,0);
            refArr_0[0] = msgData;
            SBUtils.releaseArray(refArr_0);
            msgData = refArr_0[0];
            byte[][] refArr_1 = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr_1,0);
            refArr_1[0] = sessionKey;
            SBUtils.releaseArray(refArr_1);
            sessionKey = refArr_1[0];
        }

        return result;
    }

    final boolean processDecryptedSessionKey(byte[] Key, int Offset, int KeySize)
    {
        boolean result = false;
        result = false;
        // Only payloads of 24 or 20 bytes are accepted. Any other size returns false and leaves
        // the permissions and seed untouched.
        if (KeySize == 24 || KeySize == 20)
        {
            int permissions = 0;
            switch (KeySize)
            {
                case 24: 
                    // For a 24-byte payload at Offset 0, bytes 0 to 19 become the seed and bytes
                    // 20 to 23 are read as the permission flags.
                    permissions = SBUtils.getUInt32(Key, Offset + 20);
                    break;
                case 20: 
                    // A 20-byte payload carries no permission word, so every permission bit is
                    // set.
                    permissions = 0xFFFFFFFF;
                    break;
            }
            // the s4 and s5 subfilters use encryption level 3, all others level 2
            int encryptionLevel = (system.fpc_unicodestr_compare_equal(FParent.FSubfilter, "adbe.pkcs7.s4") != 0 && system.fpc_unicodestr_compare_equal(FParent.FSubfilter, "adbe.pkcs7.s5") != 0) ? 2 : 3;
            FPermissions.load(permissions, encryptionLevel, true);
            // The seed is sized to exactly 20 bytes before the copy, whichever payload size was
            // accepted.
            FDecryptionSeed = (byte [])system.fpc_setlength_dynarr_generic(FDecryptionSeed, new byte [20], false, true); 
            SBBufferUtils.sbMove(Key, Offset, FDecryptionSeed, 0, 20);
            result = true;
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElPDFPublicKeyRecipientGroup(TElPKCS7Message AMessage, TElPDFPublicKeySecurityHandler AParent)
    {
        // Calling this() runs the field initializers and generateSeed before the message and
        // parent are stored.
        this();
        FMessage = AMessage;
        FParent = AParent;
        //seed is to be received during decryption
        FDecryptionSeed = new byte[0];
    }

    @Override
    public void Destroy()
    {
        // Only FMessage is freed among the two references. FParent is just cleared because the
        // handler is not owned by this group.
        Object[] obj;
        if (FMessage != null)
        {
            obj = new Object[]{FMessage};
            SBUtils.freeAndNil(obj);
            FMessage = (TElPKCS7Message)obj[0];
        }

        FParent = null;
        // clearRecipients frees the certificates through FRecipientCerts, so it must run before
        // the list itself is freed.
        clearRecipients();
        obj = new Object[]{FRecipientCerts};
        SBUtils.freeAndNil(obj);
        FRecipientCerts = (ArrayList)obj[0];
        obj = new Object[]{FPermissions};
        SBUtils.freeAndNil(obj);
        FPermissions = (TElPDFPermissions)obj[0];
        byte[][] refArr_0 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr_0,0);
        refArr_0[0] = FDecryptionSeed;
        SBUtils.releaseArray(refArr_0);
        FDecryptionSeed = refArr_0[0];
        byte[][] refArr_1 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr_1,0);
        refArr_1[0] = FRecipientBlob;
        SBUtils.releaseArray(refArr_1);
        FRecipientBlob = refArr_1[0];
        super.Destroy();
    }

    TElPKCS7Message FMessage = null;
    TElPDFPublicKeySecurityHandler FParent = null;
    ArrayList FRecipientCerts = new ArrayList();
    TElPDFPermissions FPermissions = new TElPDFPermissions();
    /**
     * This is the default value until a successful decryption or setKeyEncryptionAlgorithm
     * replaces it.
     */
    int FKeyEncryptionAlgorithm = 28675;
    protected byte[] getDecryptionSeed()
    {
        // Returns the field itself. It is empty until processDecryptedSessionKey succeeds.
        return FDecryptionSeed;
    }

    byte[] FDecryptionSeed = new byte[0];
    final void setRecipientBlob(byte[] Value)
    {
        // Only this setter assigns FRecipientBlob in the class, and Destroy releases it.
        FRecipientBlob = SBBufferUtils.cloneArray(Value);
    }

    byte[] FRecipientBlob = new byte[0];

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    // Properties

    public int getKeyEncryptionAlgorithm()
    {
        return FKeyEncryptionAlgorithm;
    }

    public TElPDFPermissions getPermissions()
    {
        // The returned object belongs to the group and is freed in Destroy. It is filled by
        // processDecryptedSessionKey.
        return FPermissions;
    }

    //Public properties of TElPDFPublicKeyRecipientGroup object
    public void setKeyEncryptionAlgorithm(int Value)
    {
        FKeyEncryptionAlgorithm = Value;
    }

}
