/*
 * Manages a list of UserEntry accounts and moves either the whole list or a single account's raw
 * data between streams and files. The store owns defaultList; userList either points at it or is
 * null, and setUserList copies a given list into defaultList rather than adopting it. Whole-list
 * loads read a password-protected TElUniversalUsers container and add a fresh UserEntry for each
 * user found; saves put a clone of each account into a new container. When the TempPath setting is
 * non-empty, stream wrappers use a temp-file stream with that path instead of a memory stream.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUniversalUsers;
import obnorix.Base.TElUsers;

public class UserStore extends BaseSigner {
    protected ReceiptEvents eventOwner;
    protected UserList defaultList;
    protected UserList userList;
    protected String tempPath;
    
    /**
     * A single shared converter: serialize passes to serializeUser, and the asText and asIs
     * methods it inherits convert the TempPath setting.
     */
    public static class UserDataSerializer extends ValueConverter {
        public byte[] serialize(TElUniversalUser universalUser) {
            return serializeUser(this, universalUser);
        }

        protected UserDataSerializer() {
            super();
        }

        public static final UserDataSerializer instance;
        static {
            instance = new UserDataSerializer();
        };
    }

    public static byte[] serializeUser(UserStore.UserDataSerializer serializer, TElUniversalUser universalUser) {
        byte[] resData;
        // resLen and resDataRef are one-element holders that getData uses as in/out parameters for
        // the buffer and its length.
        int[] resLen = CoreUtils.resizeInts(null, 1);
        resLen[0] = 0;
        byte[][] resDataRef = CoreUtils.resizeByteArrays(null, 1);
        resData = resDataRef[0];
        resDataRef[0] = CoreUtils.resizeBytes(resData, 0);
        resData = resDataRef[0];
        resLen[0] = 0;
        // First call queries the required size, second call fills the buffer
        universalUser.getData(resDataRef, resLen);
        resData = resDataRef[0];
        resData = CoreUtils.resizeBytes(resData, resLen[0]);
        resDataRef[0] = resData;
        universalUser.getData(resDataRef, resLen);
        resData = resDataRef[0];
        // After the second call, the buffer is resized again to the length getData reported, so
        // the returned clone holds only the bytes it wrote.
        resData = CoreUtils.resizeBytes(resData, resLen[0]);
        resDataRef[0] = resData;
        return SBBufferUtils.cloneArray(resData);
    }

    /**
     * Holds the current user list. By default refers to the default list.
     */
    public UserList getUserList() {
        return this.userList;
    }

    /**
     * Needs a non-null userList (error 1048578 otherwise) and a valid index; the bytes read
     * replace that account's data through setData.
     */
    public void loadUserList(int index, InputStream source) {
        if (this.userList == null) 
            CoreUtils.throwIntError(1048578, "The user list is empty");
        TElStream src = null;
        if (SBStrUtils.stringIsEmpty(this.tempPath)) {
            TElMemoryStream srm = new TElMemoryStream(source);
            
            src = srm;
        }
        else {
            TElTempFileStream srt = new TElTempFileStream(this.tempPath, source);
            
            src = srt;
        }
        try {
            byte[] tmpData = SBStreams.streamReadAll(src);
            
            // A null read is passed on as length 0.
            this.userList.getUser(index).getAccount().setData(tmpData, tmpData != null ? tmpData.length : 0);
        }
        finally {
            {
                // The wrapper is closed and released in finally, even when reading or setData
                // throws.
                src.close();
                CoreUtils.ignore(src);
            };
        };
    }

    public void writeUserData(int index, OutputStream dest) {
        if (this.userList == null) 
            CoreUtils.throwIntError(1048578, "The user list is empty");
        // Serialization happens before the output wrapper is created, so a failure here leaves
        // dest untouched.
        byte[] tmp = UserStore.UserDataSerializer.instance.serialize(userList.getUserAt(index).getAccount());
        TElStream target = null;
        if (SBStrUtils.stringIsEmpty(this.tempPath)) {
            TElMemoryStream srm = new TElMemoryStream(null, dest);
            
            target = srm;
        }
        else {
            TElTempFileStream srt = new TElTempFileStream(this.tempPath, dest);
            
            target = srt;
        }
        try {
            SBStreams.streamWrite(target, tmp);
        }
        finally {
            {
                target.close();
                CoreUtils.ignore(target);
            };
        };
    }

    public void writeUserDataToFile(int idx, String fileName) {
        if (this.userList == null) 
            CoreUtils.throwIntError(1048578, "The user list is empty");
        byte[] tmp = UserStore.UserDataSerializer.instance.serialize(userList.getUserAt(idx).getAccount());
        TElStream target = StreamUtils.openStreamWrite(fileName);
        try {
            SBStreams.streamWrite(target, tmp);
        }
        finally {
            {
                target.close();
                CoreUtils.ignore(target);
            };
        };
    }

    public void setUserList(UserList value) {
        // Passing the current list does nothing. A non-null list has its contents copied into
        // defaultList, which rebinds the owners. Passing null empties defaultList and sets
        // userList to null, so the per-user methods and saves then fail with 1048578 until a load.
        if (value != this.userList) {
            if (value != null) {
                this.defaultList.copyFrom(value);
                this.userList = this.defaultList;
            }
            else {
                this.defaultList.clear();
                this.userList = null;
            }
        }
    }

    public void loadUserList(InputStream source, String password) {
        // defaultList is cleared before the stream is read, so a failed load leaves an empty list;
        // a null userList is pointed back at defaultList, so loading also recovers from
        // setUserList(null).
        this.defaultList.clear();
        if (this.userList == null) {
            this.userList = this.defaultList;
        }
        TElStream src;
        if (SBStrUtils.stringIsEmpty(this.tempPath)) {
            TElMemoryStream srm = new TElMemoryStream(source);
            
            src = srm;
        }
        else {
            TElTempFileStream srt = new TElTempFileStream(this.tempPath, source);
            
            src = srt;
        }
        TElUniversalUsers us = new TElUniversalUsers();
        try {
            us.loadFromStream(src, password);
            {
                int x = us.getCount();
                int i = 0;
                for (i = 0; i < x; i++) {
                    // Each user is looked up again by the name at its position; a lookup that
                    // returns null skips that user.
                    TElUniversalUser tmpUser = us.findUniversalUser(us.getUsers(i).getName());
                    if (tmpUser != null) {
                        UserEntry userObj = new UserEntry();
                        // setAccount builds a new account from tmpUser, so the entry stays usable
                        // after the container is released in finally.
                        userObj.setAccount(tmpUser);
                        this.defaultList.addAndIndex(userObj);
                    }
                }
            }
        }
        finally {
            {
                CoreUtils.ignore(us);
                src.close();
                CoreUtils.ignore(src);
            };
        };
    }

    public void saveUserList(OutputStream dest, String password) {
        if (this.userList == null) 
            CoreUtils.throwIntError(1048578, "The user list is empty");
        TElStream dst = null;
        if (SBStrUtils.stringIsEmpty(this.tempPath)) {
            TElMemoryStream srm = new TElMemoryStream(null, dest);
            
            dst = srm;
        }
        else {
            TElTempFileStream srt = new TElTempFileStream(this.tempPath, dest);
            
            dst = srt;
        }
        TElUsers us = new TElUniversalUsers();
        try {
            {
                // Reads defaultList rather than userList; the null check above still applies
                // because userList is either defaultList or null.
                int x = this.defaultList.count();
                int i = 0;
                for (i = 0; i < x; i++) {
                    // Clones are added, so releasing the container afterwards does not touch the
                    // accounts in the list.
                    us.addUser(this.defaultList.getUser(i).getAccount().clone_2());
                }
            }
            
            us.saveToStream(dst, password);
        }
        finally {
            {
                CoreUtils.ignore(us);
                dst.close();
                CoreUtils.ignore(dst);
            };
        };
    }

    @Override
    protected void applySetting(String param, String value) {
        // The setting name is compared with stringEquals' flag set to true; any other name goes to
        // the base class.
        boolean cp = SBStrUtils.stringEquals(param, "TempPath", true);
        if (cp) {
            this.tempPath = UserStore.UserDataSerializer.instance.asText(value);
        }
        else {
            super.applySetting(param, value);
        }
    }

    @Override
    protected String readSetting(String param) {
        boolean cp = SBStrUtils.stringEquals(param, "TempPath", true);
        if (cp) {
            return UserStore.UserDataSerializer.instance.asIs(this.tempPath);
        }
        else {
            return super.readSetting(param);
        }
    }

    public void readUserDataFromFile(int idx, String fileName) {
        if (this.userList == null) 
            CoreUtils.throwIntError(1048578, "The user list is empty");
        // Reads straight from the named file, so TempPath plays no part here.
        TElStream src = StreamUtils.openStreamRead(fileName);
        try {
            byte[] tmpData = SBStreams.streamReadAll(src);
            
            this.userList.getUser(idx).getAccount().setData(tmpData, tmpData != null ? tmpData.length : 0);
        }
        finally {
            {
                src.close();
                CoreUtils.ignore(src);
            };
        };
    }

    public void saveUserListToFile(String fileName, String password) {
        if (this.userList == null) 
            CoreUtils.throwIntError(1048578, "The user list is empty");
        TElUsers us = new TElUniversalUsers();
        try {
            {
                int x = this.defaultList.count();
                int i = 0;
                for (i = 0; i < x; i++) {
                    us.addUser(this.defaultList.getUser(i).getAccount().clone_2());
                }
            }
            // The container writes the file itself through its file name and password, with no
            // intermediate stream.
            us.setFileName(fileName);
            us.setFilePassword(password);
            
            us.save();
        }
        finally {
            {
                CoreUtils.ignore(us);
            };
        };
    }

    public void loadUserListFromFile(String fileName, String password) {
        // Behaves like the stream load: it clears first, rebinds a null userList, and adds one
        // entry for each user the lookup finds.
        this.defaultList.clear();
        if (this.userList == null) {
            this.userList = this.defaultList;
        }
        TElUniversalUsers us = new TElUniversalUsers();
        try {
            us.setFileName(fileName);
            us.setFilePassword(password);
            
            us.load();
            {
                int x = us.getCount();
                int i = 0;
                for (i = 0; i < x; i++) {
                    TElUniversalUser tmpUser = us.findUniversalUser(us.getUsers(i).getName());
                    if (tmpUser != null) {
                        UserEntry userObj = new UserEntry();
                        userObj.setAccount(tmpUser);
                        this.defaultList.addAndIndex(userObj);
                    }
                }
            }
        }
        finally {
            {
                CoreUtils.ignore(us);
            };
        };
    }

    public UserStore(Object aOwner, Object temp) {
        super(aOwner, temp);
        // eventOwner is set only when the owner is a ReceiptEvents instance; otherwise it stays
        // null.
        this.eventOwner = ((aOwner instanceof ReceiptEvents) ? (ReceiptEvents)(aOwner) : null);
        // Both fields start out as the same new list, and an empty tempPath selects memory
        // streams.
        this.userList = this.defaultList = new UserList();
        this.tempPath = "";
    }

}
