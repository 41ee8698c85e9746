/*
 * Models a content-types part: a Types root element in the content-types namespace holding Default
 * and Override entries, kept in two separate lists. loadFromXML clears both lists, checks the
 * root, then walks its direct children and builds one entry object per matching element. saveToXML
 * builds a new Types element from the lists. The modified flag combines this object's own flag
 * with those of every entry, clearing it cascades to all entries, and both load and save record
 * the element they worked on in FXMLElement.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeOpenXMLContentTypes
    extends TElOfficeOpenXMLElement
{

    TElOfficeOpenXMLDefaultList FDefaults;
    TElOfficeOpenXMLOverrideList FOverrides;

    @Override
    public boolean getIsModified()
    {
        // Returns true as soon as the object's own flag or any entry is modified, checking
        // defaults before overrides. Each loop sets stop to count minus one, and the do-while
        // walks i from 0 to stop. For 3 entries stop is 2 and i takes 0, 1 and 2; an empty list
        // gives stop -1 and the loop is skipped.
        boolean result = super.getIsModified();
        if (!result)
        {
            int stop = FDefaults.getCount() - 1;
            if (stop >= 0)
            {
                int i = -1;
                do
                {
                    i++;
                    if (FDefaults.getDefault(i).getIsModified())
                    {
                        return true;
                    }

                }               
                while (stop > i);
            }

            stop = FOverrides.getCount() - 1;
            if (stop >= 0)
            {
                int i = -1;
                do
                {
                    i++;
                    if (FOverrides.getOverride(i).getIsModified())
                    {
                        return true;
                    }

                }               
                while (stop > i);
            }

        }

        return result;
    }

    @Override
    public void setIsModified(boolean value)
    {
        super.setIsModified(value);
        // Only a false value is pushed down to the entries. Setting true marks this object alone,
        // and getIsModified then reports true through the own flag.
        if (!value)
        {
            int stop = FDefaults.getCount() - 1;
            if (stop >= 0)
            {
                int i = -1;
                do
                {
                    i++;
                    FDefaults.getDefault(i).setIsModified(false);
                }                
                while (stop > i);
            }

            stop = FOverrides.getCount() - 1;
            if (stop >= 0)
            {
                int i = -1;
                do
                {
                    i++;
                    FOverrides.getOverride(i).setIsModified(false);
                }                
                while (stop > i);
            }

        }

    }

    public TElOfficeOpenXMLDefaultList getDefaults()
    {
        return FDefaults;
    }

    public TElOfficeOpenXMLOverrideList getOverrides()
    {
        return FOverrides;
    }

    @Override
    public void clear()
    {
        super.clear();
        FDefaults.clear();
        FOverrides.clear();
    }

    @Override
    public void Destroy()
    {
        Object[] os = {FDefaults};
        SBUtils.freeAndNil(os);
        FDefaults = (TElOfficeOpenXMLDefaultList)os[0];
        Object[] os1 = {FOverrides};
        SBUtils.freeAndNil(os1);
        FOverrides = (TElOfficeOpenXMLOverrideList)os1[0];
        super.Destroy();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement el)
    {
        // Clearing happens before any check, so a null or wrong root still leaves the object with
        // empty lists.
        clear();
        if (el != null)
        {
            if (((el instanceof TElXMLDOMElement)) && (system.fpc_unicodestr_compare_equal(el.getLocalName(), "Types") == 0) && (system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://schemas.openxmlformats.org/package/2006/content-types") == 0))
            {
                FXMLElement = el;
                TElXMLDOMNode nd = el.getFirstChild();
                while (nd != null)
                {
                    // Node type 1 is the DOM element type, so text, comments and elements with
                    // other names are skipped. Only the local name is compared, so a Default or
                    // Override child in any namespace is accepted.
                    if ((nd.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(nd.getLocalName(), "Default") == 0))
                    {
                        TElOfficeOpenXMLDefault d = new TElOfficeOpenXMLDefault();

                        try
                        {
                            d.loadFromXML((TElXMLDOMElement)nd);
                            FDefaults.add(d);
                        }
                        catch (Throwable e)
                        {
                            // the entry is only released when it could not be loaded
                            Object[] os = {d};
                            // Entries that loaded and were added earlier stay in their lists when
                            // a later child fails, so a failed load can leave the lists partly
                            // filled.
                            SBUtils.freeAndNil(os);
                            throw e;
                        }
                    }
                    else 
                    {
                        if ((nd.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(nd.getLocalName(), "Override") == 0))
                        {
                            TElOfficeOpenXMLOverride o = new TElOfficeOpenXMLOverride();

                            try
                            {
                                o.loadFromXML((TElXMLDOMElement)nd);
                                FOverrides.add(o);
                            }
                            catch (Throwable e)
                            {
                                Object[] os = {o};
                                SBUtils.freeAndNil(os);
                                throw e;
                            }
                        }

                    }

                    nd = nd.getNextSibling();
                }

            }
            else
            {
                throw new EElOfficeXMLParseError(734210, "Invalid XML element");
            }

        }
        else
        {
            throw new EElOfficeXMLParseError(734211, "No XML element available");
        }

    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
        if (doc != null)
        {
            // A new root element is made on every call and is not appended to doc here; the caller
            // receives it as the result.
            TElXMLDOMElement el = doc.createElementNS("http://schemas.openxmlformats.org/package/2006/content-types", "Types");
            FXMLElement = el;
            int stop = FDefaults.getCount() - 1;
            if (stop >= 0)
            {
                int i = -1;
                do
                {
                    i++;
                    // All defaults are written before all overrides, so a file read as Default,
                    // Override, Default is saved as Default, Default, Override.
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, el, FDefaults.getDefault(i), doc);
                }                
                while (stop > i);
            }

            stop = FOverrides.getCount() - 1;
            if (stop >= 0)
            {
                int i = -1;
                do
                {
                    i++;
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, el, FOverrides.getOverride(i), doc);
                }                
                while (stop > i);
            }

            return el;
        }
        else
        {
            throw new EElOfficeXMLError(734212, "No XML document available");
        }

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElOfficeOpenXMLContentTypes()
    {
        super();
        // Both lists are created here and owned by this object; Destroy releases them through
        // SBUtils.freeAndNil.
        FDefaults = new TElOfficeOpenXMLDefaultList();
        FOverrides = new TElOfficeOpenXMLOverrideList();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
