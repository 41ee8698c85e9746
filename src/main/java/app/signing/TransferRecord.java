/*
 * Data item for one transferred file: name, path, size, a kind code, a flag code, a date kept as
 * text, and a tag. The full constructor keeps kind within 1 to 6 and flags within 1 to 3, mapping
 * any other value to 0. It formats the date through CoreUtils.dateToString. copyFrom copies every
 * field, which is what FileCache uses to store records by value.
 */
package app.signing;

import java.util.Date;

public class TransferRecord 
    extends Item
{
    public String name;
    public String path;
    public String dateText;
    public String tag;
    public long size;
    public int kind;
    public int flags;
    
    /**
     * Strings start empty, while size, kind and flags take Java's default of 0.
     */
    public TransferRecord()
    {
        super();
        name = "";
        path = "";
        dateText = "";
        tag = "";
    }
    
    public TransferRecord(String aName, String aPath, long aSize, int aKind, Date aDate, int aFlags, String aTag)
    {
        this();
        
        name = aName;
        path = aPath;
        size = aSize;
        // Example: aKind 4 gives kind 4, while 0, 7 or -1 all give kind 0. Values outside 1 to 6
        // reach the default branch, where every check fails and kind is set to 0.
        switch (aKind)
        {
            case 1:
                kind = 1;
                break;
            case 2:
                kind = 2;
                break;
            case 3:
                kind = 3;
                break;
            case 4:
                kind = 4;
                break;
            case 5:
                kind = 5;
                break;
            case 6:
                kind = 6;
                break;
            default:
                if (aKind == 1)
                {
                    kind = 1;
                } else if (aKind == 2)
                {
                    kind = 2;
                } else if (aKind == 3)
                {
                    kind = 3;
                } else if (aKind == 4)
                {
                    kind = 4;
                } else if (aKind == 5)
                {
                    kind = 5;
                } else if (aKind == 6)
                {
                    kind = 6;
                } else
                {
                    kind = 0;
                }
                break;
        }

        // Only the formatted text is kept, not the Date itself, so later reads get the string
        // form.
        dateText = CoreUtils.dateToString(aDate);
        // Flags follow the same rule over 1 to 3: aFlags 2 stays 2, while aFlags 8 becomes 0.
        switch (aFlags)
        {
            case 1:
                flags = 1;
                break;
            case 2:
                flags = 2;
                break;
            case 3:
                flags = 3;
                break;
            default:
                if (aFlags == 1)
                {
                    flags = 1;
                } else if (aFlags == 2)
                {
                    flags = 2;
                } else if (aFlags == 3)
                {
                    flags = 3;
                } else
                {
                    flags = 0;
                }
                break;
        }

        tag = aTag;
    }

    public String getDateText()
    {
        return dateText;
    }

    /**
     * Unlike the constructor, setKind and setFlags store any value without mapping it into range.
     */
    public void setKind(int value)
    {
        kind = value;
    }

    public void setSize(long value)
    {
        size = value;
    }

    @Override
    public void copyFrom(Item src)
    {
        // A source of another type first calls throwInvalidObjectType. Otherwise all seven fields
        // are copied, with strings shared rather than duplicated.
        if (!(src instanceof TransferRecord))
            CoreUtils.throwInvalidObjectType();
        
        name = ((src instanceof TransferRecord) ? (TransferRecord) src : null).name;
        path = ((src instanceof TransferRecord) ? (TransferRecord) src : null).path;
        size = ((src instanceof TransferRecord) ? (TransferRecord) src : null).size;
        kind = ((src instanceof TransferRecord) ? (TransferRecord) src : null).kind;
        dateText = ((src instanceof TransferRecord) ? (TransferRecord) src : null).dateText;
        flags = ((src instanceof TransferRecord) ? (TransferRecord) src : null).flags;
        tag = ((src instanceof TransferRecord) ? (TransferRecord) src : null).tag;
    }

    /**
     * Stores the text as given, without the formatting the constructor applies.
     */
    public void setDateText(String value)
    {
        dateText = value;
    }

    public void setFlags(int value)
    {
        flags = value;
    }

    public void setName(String value)
    {
        name = value;
    }

    public int getKind()
    {
        return kind;
    }

    public void setPath(String value)
    {
        path = value;
    }

    public String getName()
    {
        return name;
    }

    public void setTag(String value)
    {
        tag = value;
    }

    public String getPath()
    {
        return path;
    }

    public long getSize()
    {
        return size;
    }

    public int getFlags()
    {
        return flags;
    }

    public String getTag()
    {
        return tag;
    }
}
