/*
 * Describes one SFTP directory-listing entry through named properties that are all stored in a
 * single SftpFileInfo delegate. Each getter reads one delegate property, and its setter writes
 * that same property. The delegate property often has another name; for example, the owner is held
 * in the delegate's contents. clone builds a new entry around the delegate's clone, and
 * SFTPListEntryList reaches the delegate through getDelegate.
 */
package obnorix;

import app.signing.SftpFileInfo;
import app.signing.XmlSecurityException;

public class SFTPListEntry implements Cloneable {

    
    /**
     * File-type codes; getFileType and setFileType pass the int to and from the delegate as it is,
     * with no check against this range of 0 to 8.
     */
    public static final int cftFile = 0;
    public static final int cftDirectory = 1;
    public static final int cftSymblink = 2;
    public static final int cftSpecial = 3;
    public static final int cftUnknown = 4;
    public static final int cftSocket = 5;
    public static final int cftCharDevice = 6;
    public static final int cftBlockDevice = 7;
    public static final int cftFIFO = 8;

    /**
     * Holds every value of the entry. The public constructor creates a fresh SftpFileInfo. The
     * package constructor keeps the given reference, so later changes through either reference are
     * seen by both.
     */
    private SftpFileInfo delegate = null;
    
    public SFTPListEntry() {
        this.delegate = new SftpFileInfo();
    }

    SFTPListEntry(SftpFileInfo delegate) {
        this.delegate = delegate;
    }


    /**
     * Reads the delegate's modified date; setATime writes the same property.
     */
    public String getATime() {
        return this.delegate.getModifiedDate();
    }

    /**
     * Every setter in this class rethrows the delegate's XmlSecurityException as
     * ObnoRixException, so callers handle only that one type.
     */
    public void setATime(String aTime) throws ObnoRixException {
        try {
            this.delegate.setModifiedDate(aTime);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * Reads the delegate's access date; setCTime writes it.
     */
    public String getCTime() {
        return this.delegate.getAccessDate();
    }

    public void setCTime(String cTime) throws ObnoRixException {
        try {
            this.delegate.setAccessDate(cTime);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * Reads the delegate's special flag rather than its type value, which getFileType returns.
     */
    public boolean getDirectory() {
        return this.delegate.isSpecial();
    }

    public void setDirectory(boolean directory) throws ObnoRixException {
        try {
            this.delegate.setSpecial(directory);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public int getFileType() {
        return this.delegate.getType();
    }

    public void setFileType(int fileType) throws ObnoRixException {
        try {
            this.delegate.setType(fileType);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * The group execute, read and write bits are stored in the delegate's encrypted, hidden and
     * compressed flags, in that order.
     */
    public boolean getGroupExecute() {
        return this.delegate.isEncrypted();
    }

    public void setGroupExecute(boolean groupExecute) throws ObnoRixException {
        try {
            this.delegate.setEncrypted(groupExecute);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public boolean getGroupRead() {
        return this.delegate.isHidden();
    }

    public void setGroupRead(boolean groupRead) throws ObnoRixException {
        try {
            this.delegate.setHidden(groupRead);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public boolean getGroupWrite() {
        return this.delegate.isCompressed();
    }

    public void setGroupWrite(boolean groupWrite) throws ObnoRixException {
        try {
            this.delegate.setCompressed(groupWrite);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * The long name is kept in the delegate's owner, while getOwner below reads the delegate's
     * contents.
     */
    public String getLongName() {
        return this.delegate.getOwner();
    }

    public void setLongName(String longName) throws ObnoRixException {
        try {
            this.delegate.setOwner(longName);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * Reads the delegate's change date; setMTime writes it.
     */
    public String getMTime() {
        return this.delegate.getChangeDate();
    }

    public void setMTime(String mTime) throws ObnoRixException {
        try {
            this.delegate.setChangeDate(mTime);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public String getName() {
        return this.delegate.getName();
    }

    public void setName(String name) throws ObnoRixException {
        try {
            this.delegate.setName(name);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * The other execute, read and write bits are stored in the delegate's symlink, temporary and
     * sparse flags, in that order.
     */
    public boolean getOtherExecute() {
        return this.delegate.isSymlink();
    }

    public void setOtherExecute(boolean otherExecute) throws ObnoRixException {
        try {
            this.delegate.setSymlink(otherExecute);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public boolean getOtherRead() {
        return this.delegate.isTemporary();
    }

    public void setOtherRead(boolean otherRead) throws ObnoRixException {
        try {
            this.delegate.setTemporary(otherRead);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public boolean getOtherWrite() {
        return this.delegate.isSparse();
    }

    public void setOtherWrite(boolean otherWrite) throws ObnoRixException {
        try {
            this.delegate.setSparse(otherWrite);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * Reads the delegate's contents property, not its owner.
     */
    public String getOwner() {
        return this.delegate.getContents();
    }

    public void setOwner(String owner) throws ObnoRixException {
        try {
            this.delegate.setContents(owner);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * The path is kept in the delegate's group property.
     */
    public String getPath() {
        return this.delegate.getGroup();
    }

    public void setPath(String path) throws ObnoRixException {
        try {
            this.delegate.setGroup(path);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * The size is a long and passes through unchanged in both directions.
     */
    public long getSize() {
        return this.delegate.getSize();
    }

    public void setSize(long size) throws ObnoRixException {
        try {
            this.delegate.setSize(size);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    /**
     * The user execute, read and write bits use the delegate's executable, readable and writable
     * flags.
     */
    public boolean getUserExecute() {
        return this.delegate.isExecutable();
    }

    public void setUserExecute(boolean userExecute) throws ObnoRixException {
        try {
            this.delegate.setExecutable(userExecute);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public boolean getUserRead() {
        return this.delegate.isReadable();
    }

    public void setUserRead(boolean userRead) throws ObnoRixException {
        try {
            this.delegate.setReadable(userRead);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }

    public boolean getUserWrite() {
        return this.delegate.isWritable();
    }

    public void setUserWrite(boolean userWrite) throws ObnoRixException {
        try {
            this.delegate.setWritable(userWrite);
        } catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
        }
        
    }
    
    /**
     * Builds the copy around the delegate's clone rather than this delegate. A
     * CloneNotSupportedException from the delegate reaches the caller.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new SFTPListEntry((SftpFileInfo)this.delegate.clone());
    }
    
    /**
     * Used by SFTPListEntryList.unwrap; it returns the live delegate held by this entry.
     */
    SftpFileInfo getDelegate() {
        return this.delegate;
    }

}
