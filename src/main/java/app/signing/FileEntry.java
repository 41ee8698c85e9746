/*
 * Data item describing a file: name, path, owner, tag, label, state, flags, a read-only mark, and
 * two integer codes. The two codes are set from text and read back as text through HashAlgorithms
 * lookups. newInstance and copyFrom let list code create and clone entries.
 */
package app.signing;

public class FileEntry 
    extends Item
{
    public int state;
    public boolean readOnly;
    public int flags;
    public String name;
    public String path;
    public String owner;
    public String tag;
    public int code;
    /**
     * Not set by the constructor, so it stays 0 until setSize is called.
     */
    public int size;
    public String label;
    
    public FileEntry()
    {
        super();
        state = 0;
        readOnly = false;
        flags = 0;
        name = "";
        path = "";
        owner = "";
        tag = "";
        // The same default that setCode applies to a null or empty name.
        code = 28932;
        label = "";
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setState(int value)
    {
        state = value;
    }
    
    @Override
    public void copyFrom(Item src)
    {
        // A source of another type first calls throwInvalidObjectType. After that, only name,
        // path, code and state are copied; readOnly, flags, owner, tag, size and label keep their
        // current values.
        if (!(src instanceof FileEntry))
            CoreUtils.throwInvalidObjectType();
        
        name = ((src instanceof FileEntry) ? (FileEntry) src : null).name;
        path = ((src instanceof FileEntry) ? (FileEntry) src : null).path;
        code = ((src instanceof FileEntry) ? (FileEntry) src : null).code;
        state = ((src instanceof FileEntry) ? (FileEntry) src : null).state;
    }
    
    public void setName(String value)
    {
        name = value;
    }
    
    public void setReadOnly(boolean value)
    {
        readOnly = value;
    }
    
    @Override
    public Item newInstance()
    {
        return new FileEntry();
    }
    
    public void setFlags(int value)
    {
        flags = value;
    }
    
    public void setPath(String value)
    {
        path = value;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public void setCode(String value)
    {
        // Null or empty text resets to the constructor default; other text is mapped by
        // digestAlgorithmCode.
        code = CoreUtils.isNullOrEmpty(value) ? 28932 : HashAlgorithms.digestAlgorithmCode(value);
    }
    
    public String getCodeText()
    {
        // Converts the stored code back into a name, so a setCode then getCodeText round trip goes
        // through two lookups.
        return HashAlgorithms.hashAlgorithmName(code);
    }
    
    public void setOwner(String value)
    {
        owner = value;
    }
    
    public int getState()
    {
        return state;
    }
    
    public void setTag(String value)
    {
        tag = value;
    }
    
    public String getOwner()
    {
        return owner;
    }
    
    public void setSize(String value)
    {
        // Stores the table code found for the given name; getSizeText does the reverse lookup.
        size = HashAlgorithms.nameToTableCode(value);
    }
    
    public String getTag()
    {
        return tag;
    }
    
    public void setLabel(String value)
    {
        label = value;
    }
    
    public String getSizeText()
    {
        return HashAlgorithms.nameFromTableCode(size);
    }
    
    public boolean isReadOnly()
    {
        return readOnly;
    }
    
    public int getFlags()
    {
        return flags;
    }
    
    public String getLabel()
    {
        return label;
    }
}
