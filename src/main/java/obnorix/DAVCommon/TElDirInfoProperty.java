/*
 * Models a named property value with an ordered list of attributes that it owns. getFullName joins
 * the name and its attributes into one text key, and attributeByName looks attributes up by linear
 * search. Destroy frees the attributes, releases both strings, then frees the list.
 */
package obnorix.DAVCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDirInfoProperty extends TSBBaseObject
{
    protected String FName;
    protected String FValue;
    protected ArrayList FAttrs;
    public TElDirInfoProperty()
    {
        FName = SBStrUtils.EmptyString;
        FValue = SBStrUtils.EmptyString;
        FAttrs = new ArrayList();
    }

    public void Destroy()
    {
        int I;
        {
            I = 0;
            while (I < FAttrs.getCount())
            {
                ((TElDirInfoAttribute)(FAttrs.getItem(I))).Free();
                I++;
            }
        }
        {
            String[] name = new String[] { FName };
            SBUtils.releaseString(name);
            FName = name[0];
        }
        {
            String[] value = new String[] { FValue };
            SBUtils.releaseString(value);
            FValue = value[0];
        }
        Object[] holder = new Object[] { FAttrs };
        SBUtils.freeAndNil(holder);
        FAttrs = (ArrayList)(holder[0]);
        super.Destroy();
    }

    /**
     * Returns null for an out-of-range index.
     */
    public final TElDirInfoAttribute getAttribute(int index)
    {
        TElDirInfoAttribute Result;
        Result = null;
        if ((index < 0) || (FAttrs.getCount() <= index))
            return Result;
        Result = (TElDirInfoAttribute)(FAttrs.getItem(index));
        return Result;
    }

    /**
     * With duplicate names the first match wins; returns null when none matches.
     */
    public final TElDirInfoAttribute attributeByName(String name)
    {
        TElDirInfoAttribute Result;
        int i;
        Result = null;
        {
            i = 0;
            while (i < FAttrs.getCount())
            {
                if (SBStrUtils.stringEquals(((TElDirInfoAttribute)(FAttrs.getItem(i))).getName(), name))
                {
                    Result = (TElDirInfoAttribute)(FAttrs.getItem(i));
                    return Result;
                }
                i++;
            }
        }
        return Result;
    }

    /**
     * FValue is not part of the result. For example, name TEL with attributes TYPE=work and PREF=1
     * gives "TEL;TYPE=work;PREF=1", with the names and values joined as stored.
     */
    public final String getFullName()
    {
        String Result = "";
        int i;
        TElDirInfoAttribute attr;
        Result = FName;
        for (i = 0; i <= FAttrs.getCount() - 1; i++)
        {
            attr = (TElDirInfoAttribute)(FAttrs.getItem(i));
            Result = Result + ";" + attr.getName() + "=" + attr.getValue();
        }
        return Result;
    }

    public final int getAttributeCount()
    {
        return FAttrs.getCount();
    }

    /**
     * No check for an existing name, so a later duplicate is hidden from attributeByName.
     */
    public final void addAttribute(TElDirInfoAttribute att)
    {
        FAttrs.add_2(att);
    }

    /**
     * An out-of-range index is ignored; the removed attribute is not freed.
     */
    public final void removeAttribute(int index)
    {
        if ((index < 0) || (FAttrs.getCount() <= index))
            return ;
        FAttrs.removeAt(index);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public String getName()
    {
        return FName;
    }

    public String getValue()
    {
        return FValue;
    }

    public void setName(String Value)
    {
        FName = Value;
    }

    public void setValue(String Value)
    {
        FValue = Value;
    }

}
