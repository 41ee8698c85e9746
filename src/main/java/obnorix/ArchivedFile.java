/*
 * Wraps one ArchiveEntry and exposes it as properties. Getters pass the entry's values through
 * unchanged. The five setters (action, data source, file name, local path and modification time)
 * forward to the entry and turn XmlSecurityException into ObnoRixException. Sizes, encryption
 * details, folder, path, directory, new-file and signature state can only be read here. An
 * instance either owns a fresh entry or shares one handed in by ArchivedFileList.
 */
package obnorix;

import app.signing.ArchiveEntry;
import app.signing.XmlSecurityException;

public class ArchivedFile implements Cloneable
{
    /**
     * The aet values run from 0 to 4, at from 0 to 5 and fds from 0 to 2. Each group starts at 0,
     * which is also aetDefault, atAdd and fdsFile.
     */
    public static final int aetDefault = 0;

    public static final int aetGeneric = 2;

    public static final int aetNoEncryption = 1;

    public static final int aetStrong = 4;

    public static final int aetWinZip = 3;

    public static final int atAdd = 0;

    public static final int atDelete = 3;

    public static final int atExtract = 4;

    public static final int atKeep = 1;

    public static final int atSkip = 5;

    public static final int atUpdate = 2;

    public static final int fdsBuffer = 2;

    public static final int fdsFile = 0;

    public static final int fdsStream = 1;

    /**
     * All state lives in the entry and nothing is cached here. A change made on a shared
     * ArchiveEntry appears through this wrapper at once.
     */
    private ArchiveEntry handle;

    /**
     * Creates a standalone entry that no list holds yet.
     */
    public ArchivedFile()
    {
        handle = null;
        handle = new ArchiveEntry();
    }

    /**
     * Keeps the entry by reference, which is how a list element and its wrapper share one
     * ArchiveEntry.
     */
    ArchivedFile(ArchiveEntry archiveentry)
    {
        handle = archiveentry;
    }



    public int getAction()
    {
        return handle.getAction();
    }

    /**
     * Setters turn the handle's XmlSecurityException into ObnoRixException with the
     * original as cause.
     */
    public void setAction(int value)
        throws ObnoRixException
    {
        try
        {
            handle.setAction(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    /**
     * Sizes are long, so entries beyond the int range are reported without truncation.
     */
    public long getCompressedSize()
    {
        return handle.getCompressedSize();
    }


    public int getDataSource()
    {
        return handle.getDataSource();
    }

    /**
     * The int is passed to the entry unchanged. This class does not check it against the fds
     * constants.
     */
    public void setDataSource(int value)
        throws ObnoRixException
    {
        try
        {
            handle.setDataSource(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public boolean getDirectory()
    {
        return handle.getDirectory();
    }


    public String getEncryptionAlgorithm()
    {
        return handle.getEncryptionAlgorithm();
    }


    public int getEncryptionKeyLength()
    {
        return handle.getEncryptionKeyLength();
    }


    public int getEncryptionType()
    {
        return handle.getEncryptionType();
    }


    public String getFileName()
    {
        return handle.getFileName();
    }

    public void setFileName(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setFileName(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public String getFolder()
    {
        return handle.getFolder();
    }


    /**
     * The local path can be set, while getPath and getFolder can only be read.
     */
    public String getLocalPath()
    {
        return handle.getLocalPath();
    }

    public void setLocalPath(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setLocalPath(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    /**
     * The modification time is a String in both directions. Its accepted format is decided by
     * ArchiveEntry.
     */
    public String getMTime()
    {
        return handle.getMTime();
    }

    public void setMTime(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setMTime(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public boolean getNewFile()
    {
        return handle.getNewFile();
    }


    public String getPath()
    {
        return handle.getPath();
    }


    /**
     * The signature count and the signed flag are read from the entry itself.
     */
    public int getSignatureCount()
    {
        return handle.getSignatureCount();
    }


    public boolean getSigned()
    {
        return handle.getSigned();
    }


    public long getSize()
    {
        return handle.getSize();
    }


    /**
     * Copies through ArchiveEntry.clone and wraps the result in a new instance.
     * ArchivedFileList.addAll calls this for each inserted element.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return new ArchivedFile((ArchiveEntry)handle.clone());
    }


    /**
     * Package-only accessor. ArchivedFileList's unwrap step returns this entry itself, not a copy.
     */
    ArchiveEntry getHandle()
    {
        return handle;
    }
}
