/*
 * Represents a user record for SSH servers that adds an optional public key and a base path to the
 * name, password and salt kept by the base user class. Records are copied with assign, either from
 * another SSH user, whose key is cloned, or from a universal user, whose key bytes are parsed into
 * a new key. getData and setData turn a record into a flat byte buffer and back, and must handle
 * the fields in the same order. Destroy frees the key, so the user owns whatever key object its
 * field holds.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElSSHUser extends TElCustomUser
{
	static
{
		fpc_init_typed_consts_helper();
	}
/**
 * Optional, and null means no key. Destroy and assign free it, so a key handed to this object
 * belongs to it from then on.
 */
protected TElSSHKey FSSHKey;
    /**
     * The named constructor sets this to the empty string. The no-argument constructor leaves it
     * null, which getData counts as zero length.
     */
    protected String FBasePath;

    public TElSSHUser() {}

    public TElSSHUser(String AName)
    {
        super(AName);
		FBasePath = SBStrUtils.EmptyString;
	}

    @Override
    public void Destroy()
    {
        Object[] tmpVar;
		// freeAndNil takes a one-slot array so it can clear the reference, and the slot is then
		// written back to the field. The base path string is released the same way.
		tmpVar = new Object[] {FSSHKey};
		SBUtils.freeAndNil(tmpVar);
		FSSHKey = (TElSSHKey)tmpVar[0];
        String[] tmpVar1 = new String[1];
        system.fpc_initialize_array_unicodestring(tmpVar1,0);
        tmpVar1[0] = FBasePath;
        SBUtils.releaseString(tmpVar1);
        FBasePath = tmpVar1[0];

        super.Destroy();
    }

    @Override
    public TElCustomUser clone()
    {
        TElSSHUser result;
        // The copy is built from the name first, then assign copies the remaining fields,
        // including a cloned key.
        result = new TElSSHUser(getName());
        result.assign(this);
        return result;
    }

    @Override
    public void assign(TElCustomUser Source)
    {
        super.assign(Source);
        // Only these two source kinds are handled here. For any other source, only the base class
        // fields are copied.
        if (Source instanceof TElSSHUser)
        {
            TElSSHUser ss = (TElSSHUser) Source;
            FBasePath = ss.getBasePath();
            // A source without a key clears this user's key rather than leaving the old one in
            // place.
            if ((null == ss.getSSHKey()))
            {
                if (null != FSSHKey)
                {
                    Object[] tmpVar;
          tmpVar = new Object[] {FSSHKey};
					SBUtils.freeAndNil(tmpVar);
					FSSHKey = (TElSSHKey)tmpVar[0];
                }
            }
            else
            {
                // The key is cloned, so the source and the copy hold separate key objects.
                FSSHKey = ss.getSSHKey().clone_2();
            }

            return;
        }
        else if (Source instanceof TElUniversalUser)
        {
            TElUniversalUser uu = (TElUniversalUser) Source;
            FBasePath = uu.getBasePath();
            // The universal user keeps the key as raw public-key bytes, and null or empty bytes
            // mean no key.
            if ((null == uu.getSSHKey() || uu.getSSHKey().length <= 0))
            {
                if (null != FSSHKey)
                {
                    Object[] tmpVar1;
          tmpVar1 = new Object[] {FSSHKey};
					SBUtils.freeAndNil(tmpVar1);
					FSSHKey = (TElSSHKey)tmpVar1[0];
                }
            }
            else
            {
                TElSSHKey key;
                key = new TElSSHKey();
                try
                {
                    byte[] keyData = ((TElUniversalUser) Source).getSSHKey();
                    // A non-zero result from loadPublicKey is treated as a parse failure.
                    if (key.loadPublicKey(keyData, keyData != null ? keyData.length : 0) != 0)
                    {
                        throw new EElSSHError("Invalid key format");
                    }

                    FSSHKey = key;
                }
                catch (java.lang.Throwable e)
                {
                    // Any failure, including the format error thrown above, ends here. The new key
                    // and the current key are both freed, so the user is left without a key and no
                    // exception reaches the caller.
                    Object[] tmpVar2;
            tmpVar2 = new Object[] {key};
					SBUtils.freeAndNil(tmpVar2);
					key = (TElSSHKey)tmpVar2[0];
                    Object[] tmpVar3;
            tmpVar3 = new Object[] {FSSHKey};
					SBUtils.freeAndNil(tmpVar3);
					FSSHKey = (TElSSHKey)tmpVar3[0];
                }
            }

            return;
        }
    }

    /**
     * Creates a plain TElSSHUser whatever class _self names. It stores the given key object
     * itself, not a copy, so the new user then owns and later frees it.
     */
    public static void addUser(Class<? extends TElSSHUser> _self, TElUsers Users, String AName, 
            String AnAuthData, TElSSHKey SSHKey)
    {
        TElSSHUser u;
        u = new TElSSHUser(AName);
        u.setPassword(AnAuthData);
        u.FSSHKey = SSHKey;
        Users.addUser(u);
    }

    /**
     * Same as the overload above, with the base path also set.
     */
    public static void addUser(Class<? extends TElSSHUser> _self, TElUsers Users, String AName, 
            String AnAuthData, TElSSHKey SSHKey, String basePath)
    {
        TElSSHUser u;
        u = new TElSSHUser(AName);
        u.setPassword(AnAuthData);
        u.FSSHKey = SSHKey;
        u.FBasePath = basePath;
        Users.addUser(u);
    }

    /**
     * Matches keys by comparing their SHA-1 fingerprint strings, so two key objects holding the
     * same public key compare equal. A user with no stored key never matches.
     */
    public final boolean isValidSSHKey(TElSSHKey SSHKey){
		boolean result;
		result = true;
		if (null == getSSHKey()) result = false;
		else
			result = SBStrUtils.stringEquals(getSSHKey().getFingerprintSHA1String(), SSHKey.getFingerprintSHA1String());
		return result;
	}

@Override
public void getData(byte[][] data, int[] length)
    {
        TSBString tmp = new TSBString();
        TSBInteger tmpSize = new TSBInteger();
        byte[] tmpKey = new byte[0];
        // tmpSize is reset to 0 before the first savePublicKeyToBlob call, which passes a
        // zero-length buffer. tmpSize is then used as the blob length, both in the size below and
        // in the length field written to the buffer.
        TSBInteger.assign(0).fpcDeepCopy(tmpSize);
        if (FSSHKey != null)
        {
            FSSHKey.savePublicKeyToBlob(tmp, tmpKey, 0, tmpSize);
        }

        // The required size counts two bytes per character of each string field, plus 12 and 4
        // fixed bytes, plus the key blob. Example: name "bob", password "pw", null salt, empty
        // base path and no key give 6 + 4 + 0 + 0 + 16 + 0 = 26.
        int newLen;
        if (FBasePath == null)
			newLen = 0;
		else
			newLen = FBasePath.length() << 1;
        newLen+= ((FSalt == null) ? 0 : FSalt.length() << 1);
        newLen+= ((FPassword == null) ? 0 : FPassword.length() << 1);
        newLen+= ((FName == null) ? 0 : FName.length() << 1);
        newLen+=12;
        newLen+=4;
        newLen+=TSBInteger.assign(tmpSize);
        // length receives the required size even when nothing is written.
        length[0] = newLen;
            

        // Data is written only when the caller's buffer is large enough; otherwise the buffer is
        // left unchanged. A caller can therefore ask for the size first and call again with a big
        // enough array.
        if (((data[0] != null ? data[0].length : 0) >= newLen))
        {
            byte[][] ref = new byte[1][];
			system.fpc_initialize_array_dynarr(ref,0);
			ref[0] = data[0];
            int[] refLen = new int[1];
            int[] refSalt = new int[1];
            int[] refPassword = new int[1];
            int[] refBasePath = new int[1];
            int[] refBlob = new int[1];
            int[] offset = {0};
            // Each writeStr or writeInt call advances the offset in its one-element array, and the
            // next field starts where the previous one ended. The order is name, password, salt,
            // base path, blob length, then blob, and it must match setData.
            writeStr(ref, offset, FName);
            data[0] = ref[0];
			refPassword[0] = offset[0];
            byte[][] ref1 = new byte[1][];
			system.fpc_initialize_array_dynarr(ref1,0);
			ref1[0] = data[0];
            writeStr(ref1, refPassword, FPassword);
            data[0] = ref1[0];
			refSalt[0] = refPassword[0];
            byte[][] ref2 = new byte[1][];
			system.fpc_initialize_array_dynarr(ref2,0);
			ref2[0] = data[0];
            writeStr(ref2, refSalt, FSalt);
            data[0] = ref2[0];
			refBasePath[0] = refSalt[0];
            byte[][] ref3 = new byte[1][];
			system.fpc_initialize_array_dynarr(ref3,0);
			ref3[0] = data[0];
            writeStr(ref3, refBasePath, FBasePath);
            data[0] = ref3[0];
			refLen[0] = refBasePath[0];
            byte[][] ref4 = new byte[1][];
			system.fpc_initialize_array_dynarr(ref4,0);
			ref4[0] = data[0];
            writeInt(ref4, refLen, TSBInteger.assign(tmpSize));
            data[0] = ref4[0];
			refBlob[0] = refLen[0];
            if (FSSHKey != null)
            {
                // The buffer is grown to the reported size and the blob is saved again, this time
                // into it. It is then copied in right after the length field.
                tmpKey = (byte[])system.fpc_setlength_dynarr_generic(tmpKey, new byte[TSBInteger.assign(tmpSize)], false, true);
                FSSHKey.savePublicKeyToBlob(tmp, tmpKey, 0, tmpSize);
                SBBufferUtils.sbMove(tmpKey, 0, data[0], refBlob[0], TSBInteger.assign(tmpSize));
                refBlob[0] += tmpSize.value;
            }
        }
    }

    public final void setBasePath(String newValue)
    {
        // Both setters call checkLocked before writing. The addUser helpers and assign write the
        // fields directly without it.
        checkLocked();
        FBasePath = newValue;
    }

     
        
	public String getBasePath()
	{
		return FBasePath;
	}
public final void setSSHKey(TElSSHKey newValue)
    {
        checkLocked();
        // The key object is stored as given, not copied.
        FSSHKey = newValue;
    }

     
        
	public TElSSHKey getSSHKey()
	{
		return FSSHKey;
	}
@Override
public void setData(byte[] data,int length)
    {
        int[] refLen = new int[1];
        int[] refSalt = new int[1];
        int[] refPassword = new int[1];
        int[] refBasePath = new int[1];
        int[] refBlob = new int[1];
        int[] offset = {0};
        int blobLen;
        // Fields are read in the same order getData writes them, and each read continues at the
        // offset the previous one left.
        FName = readStr(data, offset);
		refPassword[0] = offset[0];
        FPassword = readStr(data, refPassword);
		refSalt[0] = refPassword[0];
        FSalt = readStr(data, refSalt);
		refBasePath[0] = refSalt[0];
        FBasePath = readStr(data, refBasePath);
		refLen[0] = refBasePath[0];
        blobLen = readInt(data, refLen);
        refBlob[0] = refLen[0];
        // A blob length of 0 or less leaves the current key untouched.
        if (blobLen > 0)
        {
            FSSHKey = new TElSSHKey();
            FSSHKey.loadPublicKeyFromBlob("", data, refBlob[0], blobLen);
        }
    }

    /**
     * Wraps a method looked up by name, so create can call a static factory chosen through the
     * class passed in.
     */
    private static final class CreateProcVarType extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public CreateProcVarType() {}
		public CreateProcVarType(Object aInstance, String methodName, Class[] parameterTypes) {super(aInstance, methodName, parameterTypes);}
		public CreateProcVarType(org.freepascal.rtl.TMethod method) {super(method);}
		public final TElSSHUser invoke(String Name) {return (TElSSHUser) invokeObjectFunc(new Object[] {Name});}
	}

    public static TElSSHUser create(Class<? extends TElSSHUser> _self, String AName)
    {
    	CreateProcVarType procVar =  new CreateProcVarType();
		// Binds the proc var to the method of that name on _self that takes a Class and a String,
		// then invokes it with the name.
		new CreateProcVarType(_self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}).fpcDeepCopy(procVar);
		return procVar.invoke( AName);
    }

    // looked up by name in create()
    public static TElSSHUser create__fpcvirtualclassmethod__(Class<? extends TElSSHUser> _self, String AName)
	{
		return new TElSSHUser(AName);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
