/*
 * Keeps user objects in an in-memory list guarded by one shared access object, and saves them as
 * an RC4-encrypted stream keyed by a salted password hash. Lookups, counts and saving enter
 * FAccess for reading; adding, inserting, deleting, clearing and loading enter it for writing. The
 * public lock, writeLock and unlock let callers hold it across several calls. saveToStream writes
 * a signature, a random 5-byte salt, the user count and each user's length-prefixed encrypted
 * data; loadFromStream reads that layout back and needs OnCreateNewUser to build each user.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElUsers extends TSBBaseObject
{
  protected boolean FAutoSave;
  /**
   * Password used by the parameterless load, save and stream overloads; it starts null, so those
   * calls throw until it is set (load only when the file exists).
   */
  protected String FFilePassword;
  /**
   * Four-byte scratch buffer shared by streamWriteInt and streamReadInt, reallocated whenever it
   * is missing or has another length.
   */
  protected byte[] FIntBuffer;
  /**
   * Handler called once per loaded record; the setter copies into this object instead of replacing
   * it.
   */
  protected TSBOnCreateNewUserEvent FOnCreateNewUser = new TSBOnCreateNewUserEvent();

  
  /**
   * Methods that read FList enter this with waitToRead, those that change it with waitToWrite, and
   * they leave with done in a finally block.
   */
  protected TElSharedResource FAccess = new TElSharedResource();
  protected ArrayList FList = new ArrayList();
  protected String FFileName = "Users.dat";

  static
  {
    fpc_init_typed_consts_helper();
  }

  
  public void Destroy()
  {
    // Users are freed through clear before FList and FAccess are released, because clear still
    // needs both.
    clear();
    Object[] refFList = { FList };
    SBUtils.freeAndNil(refFList);    
    FList = (ArrayList)(refFList[0]);
    Object[] refFAccess = { FAccess };
    SBUtils.freeAndNil(refFAccess);    
    FAccess = (TElSharedResource)(refFAccess[0]);
    super.Destroy();
  }
  
  protected TElCustomUser doCreateNewUser()
  {
    TSBOnCreateNewUserEvent tempVar = FOnCreateNewUser;
    // With no handler attached this throws, so loadFromStream cannot rebuild users without one.
    if (tempVar.method.code == null)
      throw new EElUserStorageError("Can not create new user. Use OnCreateNewUser to create proper user class");
    TSBOnCreateNewUserEvent tempVar3 = FOnCreateNewUser;
    return (tempVar3.invoke());
  }
  
  /**
   * Runs the lookup and the user's own password check inside one read section of FAccess, the
   * resource that deleteUser and clear enter for writing before freeing users; an unknown name
   * gives false without calling the check.
   */
  public final boolean isValidPassword(String name, String password)
  {
    boolean result = false;
    lock();
    try {
      TElCustomUser usr = findUser(name);
      result = (usr != null) && (usr.isValidPassword(password));
    } finally {
      unlock();
    }
    return result;
  }
  
  /**
   * Scans in list order with SBStrUtils.stringEquals; the first match wins, and null comes back
   * for no match or an empty list. The early return still passes through the finally that calls
   * done.
   */
  public final TElCustomUser findUser(String name)
  {
    TElCustomUser result = null;
    FAccess.waitToRead();
    try {
      int tempVar = FList.getCount()-1;
      if (tempVar >= 0)
        for (int i = 0; i <= tempVar; i++)
          if (SBStrUtils.stringEquals(((TElCustomUser)(FList.getItem(i))).getName(), name, true))
          {
            result = ((TElCustomUser)(FList.getItem(i)));
            return result;
          }
    } finally {
      FAccess.done();
    }
    return result;
  }

  /**
   * Key is the first 16 bytes of the 20-byte SHA-1 digest of the password's UTF-8 bytes followed
   * by the salt.
   */
  protected final byte[] deriveKey(String password, byte[] salt)
  {
    byte[] result = null;
    TMessageDigest160 s = new TMessageDigest160();
    byte[] inBuf = new byte[0];
    byte[] tempBuf = SBBufferUtils.sbConcatArrays(SBStrUtils.strToUTF8(password), salt);
    SBSHA.hashSHA1(tempBuf).fpcDeepCopy(s);
    result = (byte[])system.fpc_setlength_dynarr_generic(inBuf, new byte[16], false, true);
    SBBufferUtils.sbMove(SBBufferUtils.digestToByteArray160(s), 0, result, 0, (result != null ? result.length : 0));
    return result;
  }
  
  /**
   * Encrypts dlen bytes into the caller's buffer, growing it to dlen only when shorter, so bytes
   * past dlen may remain from earlier calls; the buffer comes back through convDataHolder.
   */
  protected final void encryptBlob(TRC4Context context, byte[] data, byte[][] convDataHolder, int dlen)
  {
    byte[] convData = convDataHolder[0];
    if ((convData != null ? convData.length : 0) < dlen)
      convData = (byte[])system.fpc_setlength_dynarr_generic(convData, new byte[dlen], false, true);
    byte[][] convDataRef = new byte[1][]; system.fpc_initialize_array_dynarr(convDataRef, 0); convDataRef[0] = convData;
    SBRC4.encrypt(context, data, convDataRef, dlen);
    convData = convDataRef[0];
    convDataHolder[0] = convData;
  }
  
  /**
   * The context is a running RC4 state, so records must be decrypted in the order they were
   * encrypted.
   */
  protected final void decryptBlob(TRC4Context context, byte[] data, byte[][] convDataHolder, int dlen)
  {
    byte[] convData = convDataHolder[0];
    if ((convData != null ? convData.length : 0) < dlen)
      convData = (byte[])system.fpc_setlength_dynarr_generic(convData, new byte[dlen], false, true);
    byte[][] convDataRef = new byte[1][]; system.fpc_initialize_array_dynarr(convDataRef, 0); convDataRef[0] = convData;
    SBRC4.decrypt(context, data, convDataRef, dlen);
    convData = convDataRef[0];
    convDataHolder[0] = convData;
  }
  
  /**
   * Writes intt as four little-endian bytes; 0x07D3F101 goes out as 01 F1 D3 07.
   */
  protected final void streamWriteInt(TElStream stream, int intt)
  {
    if (FIntBuffer == null || (FIntBuffer != null ? FIntBuffer.length : 0) != 4)
      FIntBuffer = (byte[])system.fpc_setlength_dynarr_generic(FIntBuffer, new byte[4], false, true);
    FIntBuffer[0] = (byte)(intt & 0xFF);;
    FIntBuffer[1] = (byte)((0xFF00 & intt) >>> 8);
    FIntBuffer[2] = (byte)((0xFF0000 & intt) >>> 16);
    FIntBuffer[3] = (byte)((0xFF000000 & intt) >>> 24);
    SBStreams.streamWrite(stream, FIntBuffer);
  }
  
  /**
   * Each lock or writeLock must be matched by one unlock, since all three go straight to FAccess.
   */
  public final void lock()
  {
    FAccess.waitToRead();
  }
  
  public final void writeLock()
  {
    FAccess.waitToWrite();
  }
  
  public final void unlock()
  {
    FAccess.done();
  }
  
  /**
   * The user leaves the list and its owner is cleared, but it is not freed; the caller holds it
   * until unlockUser.
   */
  public final void lockUser(TElCustomUser user)
  {
    FAccess.waitToWrite();
    try {
      FList.remove(user);
      user.FOwner = null;
    } finally {
      FAccess.done();
    }
  }
  
  public final void unlockUser(TElCustomUser user)
  {
    // Reattaching goes through addUser, so the user lands at the end of the list, and it throws if
    // another user with that name was added meanwhile.
    addUser(user);
  }
  
  protected final int streamReadInt(TElStream stream)
  {
    int result = 0;
    if (FIntBuffer == null || (FIntBuffer != null ? FIntBuffer.length : 0) != 4)
      FIntBuffer = (byte[])system.fpc_setlength_dynarr_generic(FIntBuffer, new byte[4], false, true);
    byte[][] buff = new byte[1][]; system.fpc_initialize_array_dynarr(buff, 0); buff[0] = FIntBuffer;
    SBStreams.streamRead(stream, buff, 0, 4);
    FIntBuffer = buff[0];
    // Rebuilds the value little-endian, so 01 F1 D3 07 gives 0x07D3F101; a top byte of 0x80 or
    // more yields a negative int.
    result = (FIntBuffer[0] & 0xFF)+((FIntBuffer[1] & 0xFF) << 8)+((FIntBuffer[2] & 0xFF) << 16)+((FIntBuffer[3] & 0xFF) << 24);
    return result;
  }
  
  public final void saveToStream(TElStream stream, String password)
  {
    int numUsers = 0;
    int buffLen = 0;
    TRC4Context ctx = new TRC4Context();
    byte[] buffer = new byte[0];
    byte[] savedBuf = new byte[0];
    byte[] salt = new byte[0];
    // An empty or null password is rejected before anything is written.
    if ((password == null ? 0 : password.length()) == 0)
      throw new EElUserStorageError("Can not save users data. FilePassword not set");
    salt = (byte[])system.fpc_setlength_dynarr_generic(salt, new byte[5], false, true);
    // A fresh salt on each save gives a different key for the same password.
    SBRandom.sbRndGenerate(salt, 0, 5);
    // One RC4 context runs over every record, so the keystream continues from one user to the
    // next.
    SBRC4.initialize(ctx, deriveKey(password, salt));
    FAccess.waitToRead();
    try {
      // users file signature
      streamWriteInt(stream, 0x07D3F101);
      SBStreams.streamWrite(stream, salt);
      numUsers = FList.getCount();
      streamWriteInt(stream, numUsers);
      buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[1024], false, true);
      savedBuf = (byte[])system.fpc_setlength_dynarr_generic(savedBuf, new byte[1024], false, true);
      int tempVar = FList.getCount()-1;
      if (tempVar >= 0)
        for (int i = 0; i <= tempVar; i++)
        {
          TElCustomUser user = ((TElCustomUser)(FList.getItem(i)));
          byte[][] buffRef = new byte[1][]; system.fpc_initialize_array_dynarr(buffRef, 0); buffRef[0] = buffer;
          int[] buffLenRef = { buffLen };
          // getData reports the needed length in buffLen; when that exceeds the buffer, it is
          // grown and getData is called again.
          user.getData(buffRef, buffLenRef);
          buffer = buffRef[0];
          buffLen = buffLenRef[0];
          if ((buffer != null ? buffer.length : 0) < buffLen)
          {
            buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[buffLen], false, true);
            user = ((TElCustomUser)(FList.getItem(i)));
            byte[][] resizedBuffRef = new byte[1][]; system.fpc_initialize_array_dynarr(resizedBuffRef, 0); resizedBuffRef[0] = buffer;
            int[] resizedBuffLenRef = { buffLen };
            user.getData(resizedBuffRef, resizedBuffLenRef);
            buffer = resizedBuffRef[0];
            buffLen = resizedBuffLenRef[0];
            // Trims the buffer to exactly buffLen, which the next user's first getData then sees
            // as its size.
            buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[buffLen], false, true);
          }
          // The length is written unencrypted so the loader knows how many bytes to read.
          streamWriteInt(stream, buffLen);
          byte[][] savedBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(savedBufRef, 0); savedBufRef[0] = savedBuf;
          encryptBlob(ctx, buffer, savedBufRef, buffLen);
          savedBuf = savedBufRef[0];
          // Only buffLen bytes go out, since savedBuf may be longer and hold an earlier user's
          // bytes.
          SBStreams.streamWrite(stream, savedBuf, 0, buffLen);
        };
    } finally {
      FAccess.done();
    }
  }

  public final void save(String fileName, String password)
  {
    // The stream is released in the finally even when saveToStream throws, for example on an empty
    // password.
    TElFileStream fs = new TElFileStream(fileName, "rw", false);
    try {
      saveToStream(fs, password);
    } finally {
      Object[] refFs = { fs };
      SBUtils.freeAndNil(refFs);    
      fs = (TElFileStream)(refFs[0]);
    }
  }

  public final void load()
  {
    load(getFileName(), getFilePassword());
  }

  public final void save()
  {
    save(getFileName(), getFilePassword());
  }

  public final void load(String fileName, String password)
  {
    // A missing file is not an error: nothing is read and the current users stay.
    if (SBUtils.fileExists(fileName))
    {
      TElFileStream fs = new TElFileStream(fileName, "r", false);
      try {
        loadFromStream(fs, password);
      } finally {
        Object[] refFs = { fs };
        SBUtils.freeAndNil(refFs);    
        fs = (TElFileStream)(refFs[0]);
      }
    }
  }

  public final void loadFromStream(TElStream stream)
  {
    loadFromStream(stream, getFilePassword());
  }

  public final void saveToStream(TElStream stream)
  {
    saveToStream(stream, getFilePassword());
  }

  public final void loadFromStream(TElStream stream, String password)
  {
    TRC4Context ctx = new TRC4Context();
    byte[] buffer = new byte[0];
    byte[] savedBuf = new byte[0];
    byte[] salt = new byte[0];
    if ((password == null ? 0 : password.length()) == 0)
      throw new EElUserStorageError("Can not load users data. FilePassword not set");
    // The signature is checked before the write section and before clear, so a wrong header leaves
    // the current users untouched.
    if (streamReadInt(stream) != 0x07D3F101)
      throw new EElUserStorageError("Invalid users file");
    FAccess.waitToWrite();
    try {
      // Existing users are freed first; if a later read or the handler throws, the list keeps only
      // the records added so far.
      clear();
      buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[1024], false, true);
      salt = (byte[])system.fpc_setlength_dynarr_generic(salt, new byte[5], false, true);
      byte[][] saltRef = new byte[1][]; system.fpc_initialize_array_dynarr(saltRef, 0); saltRef[0] = salt;
      SBStreams.streamRead(stream, saltRef, 0, 5);
      salt = saltRef[0];
      SBRC4.initialize(ctx, deriveKey(password, salt));
      // Zero or negative counts load no users.
      int tempVar = streamReadInt(stream)-1;
      if (tempVar >= 0)
        for (int i = 0; i <= tempVar; i++)
        {
          int isize = streamReadInt(stream);
          if ((buffer != null ? buffer.length : 0) < isize)
            buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[isize], false, true);
          byte[][] bufferRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufferRef, 0); bufferRef[0] = buffer;
          SBStreams.streamRead(stream, bufferRef, 0, isize);
          buffer = bufferRef[0];
          TElCustomUser user = doCreateNewUser();
          byte[][] savedBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(savedBufRef, 0); savedBufRef[0] = savedBuf;
          decryptBlob(ctx, buffer, savedBufRef, isize);
          savedBuf = savedBufRef[0];
          // setData gets isize, since savedBuf may be longer than this record.
          user.setData(savedBuf, isize);
          FList.add_2(user);
        };
    } finally {
      FAccess.done();
    }
  }

  protected final TElCustomUser getUser(int index)
  {
    TElCustomUser result = null;
    FAccess.waitToRead();
    try {
      result = ((TElCustomUser)(FList.getItem(index)));
    } finally {
      FAccess.done();
    }
    return result;
  }
  
  public final int getCount()
  {
    int result = 0;
    FAccess.waitToRead();
    try {
      result = FList.getCount();
    } finally {
      FAccess.done();
    }
    return result;
  }
  
  public final void addUser(TElCustomUser user)
  {
    // The duplicate check runs in findUser's own read section, and the append in a separate write
    // section.
    if (findUser(user.getName()) != null)
      throw new EElUserStorageError("User already exists");
    user.FOwner = this;
    FAccess.waitToWrite();
    try {
      FList.add_2(user);
    } finally {
      FAccess.done();
    }
  }
  
  public final void insertUser(int index, TElCustomUser user)
  {
    if (findUser(user.getName()) != null)
      throw new EElUserStorageError("User already exists");
    user.FOwner = this;
    FAccess.waitToWrite();
    try {
      // Like addUser, but places the user at index.
      FList.insert(index, user);
    } finally {
      FAccess.done();
    }
  }
  
  public final void clear()
  {
    FAccess.waitToWrite();
    try {
      int tempVar = FList.getCount()-1;
      if (tempVar >= 0)
        for (int i = 0; i <= tempVar; i++)
          ((TElCustomUser)(FList.getItem(i))).Free();
      FList.clear();
    } finally {
      FAccess.done();
    }
  }
  
  public final void deleteUser(String name)
  {
    FAccess.waitToWrite();
    try {
      int tempVar = FList.getCount()-1;
      if (tempVar >= 0)
        for (int i = 0; i <= tempVar; i++)
          if (SBStrUtils.stringEquals(((TElCustomUser)(FList.getItem(i))).getName(), name, true))
          {
            ((TElCustomUser)(FList.getItem(i))).Free();
            FList.removeAt(i);
            // The break is needed because removeAt shifts later items down while the loop bound
            // stays fixed; only the first match is removed, and an unknown name does nothing.
            break;
          }
    } finally {
      FAccess.done();
    }
  }

  
  public void addUniversalUser(TElUniversalUser user) {}

  
  public void insertUniversalUser(int index, TElUniversalUser user) {}

  
  public void updateUniversalUser(int index, TElUniversalUser user) {}

  
  public String getFileName()
  {
    return FFileName;
  }

  
  public String getFilePassword()
  {
    return FFilePassword;
  }

  
  public TSBOnCreateNewUserEvent getOnCreateNewUser()
  {
    TSBOnCreateNewUserEvent tempVar = new TSBOnCreateNewUserEvent();
    // Returns a copy, so changing it does not change the stored handler.
    FOnCreateNewUser.fpcDeepCopy(tempVar);
    return tempVar;
  }

  
  public final TElCustomUser getUsers(int index)
  {
    return getUser(index);
  }

  
  public void setFileName(String value)
  {
    FFileName = value;
  }

  
  public void setFilePassword(String value)
  {
    FFilePassword = value;
  }

  
  public void setOnCreateNewUser(TSBOnCreateNewUserEvent value)
  {
    value.fpcDeepCopy(FOnCreateNewUser);
  }

  
  public static void fpc_init_typed_consts_helper()
  {
  }

}
