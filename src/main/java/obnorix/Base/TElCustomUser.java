/*
 * Holds one user's name, salted password hash and an opaque user-data object, checks candidate
 * passwords against the stored hash, and packs name, hash and salt into a length-prefixed byte
 * buffer and back. setPassword and isValidPassword both pass text through convertPassword, so a
 * password match means two equal hash strings. Password edits require that FOwner be null, which
 * checkLocked enforces. The read and write helpers share a position held in a one-element int
 * array, and each call advances it past what it consumed.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCustomUser extends TSBBaseObject
{
    protected String FName;
    protected TElUsers FOwner;
    protected TObject FUserData;
    
    /**
     * Either empty, a hash string produced by convertPassword, or whatever value setHashedPassword
     * was given.
     */
    protected String FPassword;
    protected String FSalt;


    /**
     * Password and salt start empty rather than null.
     */
    public TElCustomUser(String AName)
    {
        super();
        FName = AName;
        FPassword = "";
        FSalt = "";
    }

    /**
     * Leaves name, password and salt null until they are set.
     */
    public TElCustomUser()
    {
    
    }

    /**
     * The name is copied through the constructor and the password and salt through assign; owner
     * and user data are not carried over, so the copy has no owner and can be edited.
     */
    public TElCustomUser clone_2()
    {
        TElCustomUser result = new TElCustomUser(this.getName());
        result.assign(this);

        return result;
    }

    /**
     * Copies only the password hash and salt; the name and user data stay as they are.
     */
    public void assign(TElCustomUser source)
    {
        FPassword = source.getPassword();
        FSalt = source.FSalt;
    }

    /**
     * Hashes the candidate with the current salt and compares the two strings. An empty candidate
     * becomes an empty string, so it matches only when the stored password is also empty.
     */
    public final boolean isValidPassword(String Password)
    {
        return SBStrUtils.stringEquals(convertPassword(Password), getPassword());
    }

    protected final String convertPassword(String Password)
    {
        if (!SBStrUtils.stringIsEmpty(Password))
        {
            byte[] p = SBStrUtils.strToUTF8(Password);
            byte[] s = SBStrUtils.strToUTF8(FSalt);

            // the stored value is the hash of "password:salt"
            byte[] hp = SBBufferUtils.sbConcatArrays(p, TByteArrayConst.assign(SBConstants.ColonByteArray), s);
            int hpSize;
            // A null concatenation result is hashed with length zero rather than dereferenced.
            if (hp != null)
            {
                hpSize = hp.length;
            }
            else
            {
                hpSize = 0;
            }
            byte[] hash = TElHashFunction.hash(TElHashFunction.class, 28932, hp, 0, hpSize);
            String result = SBBufferUtils.binaryToString(hash);
            // Each working buffer goes to releaseArrays in a one-element holder, and whatever is
            // left there is read back; result was already built from hash, so it is unaffected.
            byte[][] pRef = new byte[][]{p};
            byte[][] sRef = new byte[][]{s};
            byte[][] hpRef = new byte[][]{hp};
            byte[][] hashRef = new byte[][]{hash};
            SBUtils.releaseArrays(pRef, sRef, hpRef, hashRef);
            p = pRef[0];
            s = sRef[0];
            hp = hpRef[0];
            hash = hashRef[0];
            return result;
        }
        else
        {
            // Empty input skips hashing and yields an empty string, not the hash of a colon plus
            // the salt.
            return "";
        }
    }

    /**
     * Throws while the user has an owner, so password edits only succeed on a user with no FOwner.
     */
    protected final void checkLocked()
    {
        if (FOwner != null)
            throw new EElUserStorageError("Lock user with TElUsers.LockUser before editing");
    }

    public void setPassword(String value)
    {
        checkLocked();
        // The salt is cleared before hashing, so the new hash is computed with the same empty salt
        // that FSalt then holds.
        FSalt = "";
        FPassword = convertPassword(value);
    }

    /**
     * Stores an already computed salt and hash exactly as given; includeInternal true skips the
     * owner check.
     */
    public final void setHashedPassword(String ASalt, String AHashedPassword, boolean includeInternal)
    {
        if (!includeInternal)
            checkLocked();
        FSalt = ASalt;
        FPassword = AHashedPassword;
    }

    /**
     * Size of one length-prefixed field: array length plus the 4-byte length prefix, with null
     * counted as empty.
     */
    protected final int estimateBufferSize(byte[] Arr)
    {
        int result;
        if (Arr != null)
        {
            result = Arr.length;
        }
        else
        {
            result = 0;
        }
        result = result + 4;
        return result;
    }

    /**
     * Same sum for the UTF-8 form of Str; "abc" gives 3 + 4 = 7.
     */
    protected final int estimateStringSize(String Str)
    {
        byte[] Tp = SBStrUtils.strToUTF8(Str);
        int result;
        if (Tp != null)
        {
            result = Tp.length;
        }
        else
        {
            result = 0;
        }
        result = result + 4;
        return result;
    }

    /**
     * Reads a little-endian 32-bit value at Start[0] and moves Start[0] forward by 4.
     */
    protected final int readInt(byte[] Buf, int[] Start)
    {
        int result = SBBufferUtils.getDWordFromByteArrayLE(Buf, Start[0]);
        Start[0] = Start[0] + 4;
        return result;
    }

    protected final byte[] readBuf(byte[] Buf, int[] Start)
    {
        byte[] result = new byte[0];
        byte[] Tp = new byte[0];
        int[] startRef = new int[]{Start[0]};
        int Sz = readInt(Buf, startRef);
        Start[0] = startRef[0];
        int BufLen = (Buf != null) ? Buf.length : 0;
        // Rejects a negative length or one that runs past the buffer: with a 10-byte buffer and
        // the length read at 0, Start becomes 4 and any Sz above 6 throws.
        if ((Sz < 0) || (Start[0] > BufLen) || (Sz > BufLen - Start[0]))
            throw new EElUserStorageError("Invalid user data");
        Tp = (byte[]) system.fpc_setlength_dynarr_generic(Tp, new byte[Sz], false, true);
        SBBufferUtils.sbMove(Buf, Start[0], Tp, 0, Sz);
        Start[0] = Start[0] + Sz;
        result = Tp;
        return result;
    }

    protected final String readStr(byte[] Buf, int[] Start)
    {
        String result = "";
        int[] startRef = new int[]{Start[0]};
        byte[] Tp = readBuf(Buf, startRef);
        Start[0] = startRef[0];
        result = SBStrUtils.utf8ToStr(Tp);
        return result;
    }

    protected final void writeInt(byte[][] Buf, int[] Start, int Val)
    {
        SBBufferUtils.writeDWordToByteArrayLE(Val, Buf[0], Start[0]);
        Start[0] = Start[0] + 4;
    }

    /**
     * Writes the length, then the bytes, treating a null Src as zero-length; Buf[0] must already
     * have room, since nothing here grows it.
     */
    protected final void writeBuf(byte[][] Buf, int[] Start, byte[] Src)
    {
        int[] startRef = new int[]{Start[0]};
        writeInt(Buf, startRef, (Src != null) ? Src.length : 0);
        Start[0] = startRef[0];
        SBBufferUtils.sbMove(Src, 0, Buf[0], Start[0], (Src != null) ? Src.length : 0);
        Start[0] = Start[0] + ((Src != null) ? Src.length : 0);
    }

    protected final void writeStr(byte[][] Buf, int[] Start, String Src)
    {
        int[] startRef = new int[]{Start[0]};
        writeBuf(Buf, startRef, SBStrUtils.strToUTF8(Src));
        Start[0] = startRef[0];
    }

    /**
     * Layout is name, password, salt, each a 4-byte little-endian length followed by UTF-8 bytes;
     * for name "bob" with empty password and salt, Size is 7 + 4 + 4 = 15, and after writing it
     * holds the end position.
     */
    public void getData(byte[][] Data, int[] Size)
    {
        int s = estimateStringSize(FSalt) + estimateStringSize(FPassword) + estimateStringSize(FName);
        Size[0] = s;
        // Writes only when the buffer is at least the needed size; otherwise only Size
        // is set, so callers can query the size first.
        if ((((Data[0] != null) ? Data[0].length : 0) >= Size[0]))
        {
            int[] namePos = new int[]{0};
            writeStr(Data, namePos, FName);
            Size[0] = namePos[0];
            int[] passwordPos = new int[]{Size[0]};
            writeStr(Data, passwordPos, FPassword);
            Size[0] = passwordPos[0];
            int[] saltPos = new int[]{Size[0]};
            writeStr(Data, saltPos, FSalt);
            Size[0] = saltPos[0];
        }
    }

    /**
     * Reads the three fields in the order getData writes them, each starting where the previous
     * ended; a malformed buffer raises EElUserStorageError from readBuf, and fields read before
     * the failure stay assigned.
     */
    public void setData(byte[] Data, int Size)
    {
        int[] namePos = new int[]{0};
        String ReadName = readStr(Data, namePos);
        FName = ReadName;
        int[] passwordPos = new int[]{namePos[0]};
        String ReadPassword = readStr(Data, passwordPos);
        FPassword = ReadPassword;
        int[] saltPos = new int[]{passwordPos[0]};
        String ReadSalt = readStr(Data, saltPos);
        FSalt = ReadSalt;
    }

    public String getName()
    {
        return FName;
    }

    public void setName(String Value)
    {
        FName = Value;
    }

    public TElUsers getOwner()
    {
        return FOwner;
    }

    public String getPassword()
    {
        return FPassword;
    }

    public String getSalt()
    {
        return FSalt;
    }

    public TObject getUserData()
    {
        return FUserData;
    }

    public void setUserData(TObject Value)
    {
        FUserData = Value;
    }

}
