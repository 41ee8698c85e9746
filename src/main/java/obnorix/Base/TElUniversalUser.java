/*
 * Holds one user account with a password digest, key material, speed limits and OTP settings, and
 * turns it into a flat byte record and back. getData writes the fields in a fixed order and
 * setData reads them in that same order, so the two must change together. setPassword keeps
 * FPasswordHA1 in step with the password by hashing name, realm and password, taking the realm
 * from an owning TElUniversalUsers when there is one. assign and clone_2 copy every field of this
 * class between instances, and create builds an instance through a method reference bound on the
 * given class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * User object. Universal version.
 */
public class TElUniversalUser extends TElCustomUser
{
    protected byte[] FCert;
    protected byte[] FKeySecret;
    protected String FBasePath;
    /**
     * Derived by calcHA1 inside setPassword; it is stored and serialized as is and not recomputed
     * anywhere else in this class.
     */
    protected String FPasswordHA1;
    protected int FIncomingSpeedLimit;
    protected int FOutgoingSpeedLimit;
    protected String FComment;
    /**
     * An algorithm code; getData stores it as an OID through SBConstants and setData maps the OID
     * back to a code.
     */
    protected int FHashAlgorithm;
    protected int FOTPValue;
    protected int FOTPAlgorithm;
    protected byte[] FSSHKey;
    /**
     * Only stored, copied and serialized here; nothing in this class derives it from the password.
     */
    protected int FPasswordLen;

    static
    {
        initTypedConsts();
    }

    /**
     * Hashes the text "name:realm:password" with the hash function chosen by the constant 28930
     * and returns the digest converted by SBBufferUtils.binaryToString. For name "u", realm "r"
     * and password "p" the hashed text is "u:r:p"; an empty realm keeps both colons, giving
     * "u::p". The hash object is freed in finally even if hashing fails.
     */
    protected final String calcHA1(String AUserName, String ARealm, String APassword)
    {
        String result = null;
        TElHashFunction HF;
        String[] tempval;

        HF = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
        try 
        {
            HF.reset();
            {
                tempval = new String[1];
                system.fpc_initialize_array_unicodestring(tempval, 0);
                tempval[0] = "";
                String[] parts = new String[5];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = AUserName;
                parts[1] = ":";
                parts[2] = ARealm;
                parts[3] = ":";
                parts[4] = APassword;
                system.fpc_unicodestr_concat_multi(tempval, parts);
                HF.update(SBUtils.bytesOfString(tempval[0]));
            }
            result = SBBufferUtils.binaryToString(HF.finish());
        }
        finally
        {
            Object[] holder = new Object[]{HF};
            SBUtils.freeAndNil(holder);
            HF = (TElHashFunction) holder[0];
        }
        return result;
    }

    public TElUniversalUser()
    {
        this("");
    }

    public TElUniversalUser(String AName)
    {
        super(AName);
        FBasePath = "";
        FComment = "";
        FOTPValue = 0;
        FOTPAlgorithm = 0;
        // Default algorithm code for a new user; setData replaces it from the stored OID.
        FHashAlgorithm = 29441;
    }

    public static void addUser(Class<? extends TElUniversalUser> userClass, TElUsers AOwner, String AName, String APassword)
    {
        TElUniversalUser U;

        // The password is set before AOwner.addUser runs, so FPasswordHA1 is computed with
        // whatever realm getOwner yields at that moment, before the user joins AOwner.
        U = new TElUniversalUser(AName);
        U.setPassword(APassword);
        AOwner.addUser(U);
    }

    public static void addUser(Class<? extends TElUniversalUser> userClass, TElUsers AOwner, String AName, String APassword, String ABasePath)
    {
        TElUniversalUser U;

        U = new TElUniversalUser(AName);
        U.setPassword(APassword);
        // Fields are written directly, skipping setBasePath and its checkLocked call.
        U.FBasePath = ABasePath;
        AOwner.addUser(U);
    }

    public static void addUser(Class<? extends TElUniversalUser> userClass, TElUsers AOwner, String AName, String APassword, String ABasePath, int AOutgoingSpeedLimit, int AIncomingSpeedLimit)
    {
        TElUniversalUser U;

        U = new TElUniversalUser(AName);
        U.setPassword(APassword);
        U.FBasePath = ABasePath;
        U.FOutgoingSpeedLimit = AOutgoingSpeedLimit;
        U.FIncomingSpeedLimit = AIncomingSpeedLimit;
        AOwner.addUser(U);
    }

    @Override
    public TElCustomUser clone_2()
    {
        TElCustomUser result = null;

        // The copy starts with the same name and then takes the remaining state through assign,
        // including FPasswordHA1 as stored in the source.
        result = new TElUniversalUser(getName());
        result.assign(this);
        return result;
    }

    public void assign(TElCustomUser ASource)
    {
        TElUniversalUser src;

        // Base fields are copied first; the fields of this class are copied only when the source
        // is also a TElUniversalUser, otherwise they keep their current values.
        super.assign(ASource);
        if (ASource instanceof TElUniversalUser)
        {
            src = (TElUniversalUser) ASource;
            FBasePath = src.getBasePath();
            FOutgoingSpeedLimit = src.getOutgoingSpeedLimit();
            FIncomingSpeedLimit = src.getIncomingSpeedLimit();
            FPasswordHA1 = src.getPasswordHA1();
            FKeySecret = SBBufferUtils.cloneArray(src.getKeySecret());
            FPasswordLen = src.getPasswordLen();
            FHashAlgorithm = src.getHashAlgorithm();
            FOTPValue = src.getOTPValue();
            FOTPAlgorithm = src.getOTPAlgorithm();
            FSSHKey = SBBufferUtils.cloneArray(src.getSSHKey());
            FCert = SBBufferUtils.cloneArray(src.getCert());
            FComment = src.getComment();
        }
    }

    /**
     * Serializes in two phases: ASize[0] first receives the estimated size, and the record is
     * written only when ABuffer[0] already holds at least that many bytes. A null or short buffer
     * is left untouched, so a caller can ask for the size first and then call again with a buffer
     * of that size.
     */
    public void getData(byte[][] ABuffer, int[] ASize)
    {
        int dataSize, offset;
        byte[] hashOID;
        byte[][] tmpBuffer;
        int[] tmpOffset;
        byte[][] nameBuffer;
        int[] nameOffset;

        // The algorithm is stored by OID rather than by integer code, so setData can map it back
        // with getAlgorithmByOID.
        hashOID = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
        dataSize = 0;
        dataSize += estimateStringSize(FComment);
        dataSize += estimateStringSize(FPasswordHA1);
        dataSize += estimateStringSize(FBasePath);
        // Two 4-byte integers for the incoming and outgoing speed limits.
        dataSize += 4 + 4;
        dataSize += estimateStringSize(FSalt);
        dataSize += estimateStringSize(FPassword);
        dataSize += estimateStringSize(FName);
        // key secret with its length
        dataSize += 4 + (FKeySecret != null ? FKeySecret.length : 0);
        // password length, hash OID with its length
        dataSize += 4 + 4 + (hashOID != null ? hashOID.length : 0);
        // OTP algorithm, OTP value, SSH key with its length
        dataSize += 4 + 4 + 4 + (FSSHKey != null ? FSSHKey.length : 0);
        // certificate with its length
        dataSize += 4 + (FCert != null ? FCert.length : 0);
        // The fixed-width parts add up to 36 bytes: 8 for the speed limits, 4 each for the key
        // secret length, password length, OID length, OTP algorithm, OTP value, SSH key length and
        // certificate length. A 16-byte key secret and a 9-byte OID with no SSH key or certificate
        // give 36 + 16 + 9 = 61 bytes plus the six string estimates.
        ASize[0] = dataSize;
        if ((ABuffer[0] != null ? ABuffer[0].length : 0) >= dataSize)
        {
            // Write order: name, password, salt, base path, incoming and outgoing limits, HA1, key
            // secret, password length, hash OID, OTP algorithm, OTP value, SSH key, certificate,
            // comment. The estimate above sums in another order, which does not matter, but
            // setData must read exactly this order.
            offset = 0;
            nameBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(nameBuffer, 0);
            // Each write goes through a one-element buffer and offset holder because writeStr,
            // writeInt and writeBuf advance the offset by reference; both holder values are copied
            // back before the next field is written.
            nameBuffer[0] = ABuffer[0];
            nameOffset = new int[1];
            nameOffset[0] = offset;
            writeStr(nameBuffer, nameOffset, FName);
            ABuffer[0] = nameBuffer[0];
            offset = nameOffset[0];
            tmpBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBuffer, 0);
            tmpBuffer[0] = ABuffer[0];
            tmpOffset = new int[1];
            tmpOffset[0] = offset;
            writeStr(tmpBuffer, tmpOffset, FPassword);
            ABuffer[0] = tmpBuffer[0];
            offset = tmpOffset[0];
            tmpBuffer = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBuffer, 0);
            tmpBuffer[0] = ABuffer[0];
            tmpOffset = new int[1];
            tmpOffset[0] = offset;
            writeStr(tmpBuffer, tmpOffset, FSalt);
            ABuffer[0] = tmpBuffer[0];
            offset = tmpOffset[0];
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeStr(tmpBuffer, tmpOffset, FBasePath);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                // The getters used here just return the fields, so this writes the same values as
                // reading the fields directly.
                writeInt(tmpBuffer, tmpOffset, getIncomingSpeedLimit());
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeInt(tmpBuffer, tmpOffset, getOutgoingSpeedLimit());
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeStr(tmpBuffer, tmpOffset, FPasswordHA1);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeBuf(tmpBuffer, tmpOffset, FKeySecret);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeInt(tmpBuffer, tmpOffset, FPasswordLen);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeBuf(tmpBuffer, tmpOffset, hashOID);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeInt(tmpBuffer, tmpOffset, FOTPAlgorithm);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeInt(tmpBuffer, tmpOffset, FOTPValue);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeBuf(tmpBuffer, tmpOffset, FSSHKey);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeBuf(tmpBuffer, tmpOffset, FCert);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            {
                tmpBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBuffer, 0);
                tmpBuffer[0] = ABuffer[0];
                tmpOffset = new int[1];
                tmpOffset[0] = offset;
                writeStr(tmpBuffer, tmpOffset, FComment);
                ABuffer[0] = tmpBuffer[0];
                offset = tmpOffset[0];
            }
            // The final offset replaces the estimate, so ASize[0] ends up as the number of bytes
            // actually written.
            ASize[0] = offset;
        }
    }

    public final void setBasePath(String AValue)
    {
        // checkLocked runs before the field changes, unlike the plain setters further down such as
        // setComment.
        checkLocked();
        FBasePath = AValue;
    }

    public final void setOutgoingSpeedLimit(int AValue)
    {
        checkLocked();
        FOutgoingSpeedLimit = AValue;
    }

    public final void setIncomingSpeedLimit(int AValue)
    {
        checkLocked();
        FIncomingSpeedLimit = AValue;
    }

    /**
     * Reads the record written by getData, field by field in the same order; each read helper
     * advances the offset through a fresh one-element array whose value is copied back before the
     * next field.
     */
    public void setData(byte[] ABuffer, int ASize)
    {
        int offset;
        byte[] hashOID;
        int[] tmpOffset;

        // reading always starts at the beginning of the buffer
        offset = 0;
        FName = readStr(ABuffer, tmpOffset = new int[]{offset});
        offset = tmpOffset[0];
        FPassword = readStr(ABuffer, tmpOffset = new int[]{offset});
        offset = tmpOffset[0];
        FSalt = readStr(ABuffer, tmpOffset = new int[]{offset});
        offset = tmpOffset[0];
        {
            FBasePath = readStr(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            FIncomingSpeedLimit = readInt(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            FOutgoingSpeedLimit = readInt(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            // Taken from the record as stored; setPassword is not called, so the owner's current
            // realm plays no part.
            FPasswordHA1 = readStr(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            FKeySecret = readBuf(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            FPasswordLen = readInt(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            hashOID = readBuf(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            FOTPAlgorithm = readInt(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            FOTPValue = readInt(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            FSSHKey = readBuf(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            FCert = readBuf(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        {
            FComment = readStr(ABuffer, tmpOffset = new int[]{offset});
            offset = tmpOffset[0];
        }
        // An empty OID sets the code 32767 without consulting SBConstants; any other OID is mapped
        // back to its algorithm code.
        if ((hashOID != null ? hashOID.length : 0) <= 0)
            FHashAlgorithm = 32767;
        else
            FHashAlgorithm = SBConstants.getAlgorithmByOID(hashOID, false);
    }

    public final void setKeySecret(byte[] AValue)
    {
        FKeySecret = SBBufferUtils.cloneArray(AValue);
    }

    public final void setCert(byte[] AValue)
    {
        FCert = SBBufferUtils.cloneArray(AValue);
    }

    public final void setSSHKey(byte[] AValue)
    {
        FSSHKey = SBBufferUtils.cloneArray(AValue);
    }

    public void setPassword(String AValue)
    {
        String realm;

        super.setPassword(AValue);
        // The realm comes from the owner only when it is a TElUniversalUsers; any other owner or
        // none leaves it empty, so name "u" and password "p" hash the text "u::p".
        realm = "";
        if (getOwner() instanceof TElUniversalUsers)
            realm = ((TElUniversalUsers) getOwner()).getAuthRealm();
        // Uses getName() as it is now; nothing in this class recomputes the digest when the name
        // or realm changes afterwards.
        FPasswordHA1 = calcHA1(getName(), realm, AValue);
    }

    /**
     * Binds a CreateProcVar to the static create__fpcvirtualclassmethod__ named on userClass with
     * parameter types Class and String, copies it into procVar with fpcDeepCopy, and calls it with
     * AName.
     */
    public static TElUniversalUser create(Class<? extends TElUniversalUser> userClass, String AName)
    {
        /* Virtual class constructor call, dispatched to the given class */
        CreateProcVar procVar = new CreateProcVar();
        FpcBaseProcVarType method = new CreateProcVar(userClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class});
        method.fpcDeepCopy(procVar);
        return procVar.invoke(AName);
    }

    /**
     * Target that create binds to; this version returns a new TElUniversalUser named AName.
     */
    public static TElUniversalUser create__fpcvirtualclassmethod__(Class<? extends TElUniversalUser> userClass, String AName)
    {
        return new TElUniversalUser(AName);
    }

    public static void initTypedConsts()
    {
    }

    public String getBasePath()
    {
        return FBasePath;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it reach this user.
     */
    public byte[] getCert()
    {
        return FCert;
    }

    public String getComment()
    {
        return FComment;
    }

    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    public int getIncomingSpeedLimit()
    {
        return FIncomingSpeedLimit;
    }

    public byte[] getKeySecret()
    {
        return FKeySecret;
    }

    public int getOTPAlgorithm()
    {
        return FOTPAlgorithm;
    }

    public int getOTPValue()
    {
        return FOTPValue;
    }

    public int getOutgoingSpeedLimit()
    {
        return FOutgoingSpeedLimit;
    }

    public String getPasswordHA1()
    {
        return FPasswordHA1;
    }

    public int getPasswordLen()
    {
        return FPasswordLen;
    }

    public byte[] getSSHKey()
    {
        return FSSHKey;
    }

    /**
     * Like the setters below it, this writes the field without calling checkLocked.
     */
    public void setComment(String value)
    {
        FComment = value;
    }

    public void setHashAlgorithm(int value)
    {
        FHashAlgorithm = value;
    }

    public void setOTPAlgorithm(int value)
    {
        FOTPAlgorithm = value;
    }

    public void setOTPValue(int value)
    {
        FOTPValue = value;
    }

    public void setPasswordLen(int value)
    {
        FPasswordLen = value;
    }

    /**
     * Typed wrapper over FpcBaseProcVarType whose invoke passes AName through invokeObjectFunc and
     * casts the returned object to TElUniversalUser.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public CreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElUniversalUser invoke(String AName)
        {
            return (TElUniversalUser) invokeObjectFunc(new Object[]{AName});
        }
    }

}
