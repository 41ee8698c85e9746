/*
 * Adds a modified flag to an XML element wrapper: subclasses set it when a value changes, and
 * clear resets it to false after the base clear runs.
 */
package obnorix.Office;

import obnorix.XML.TElXMLCustomElement;

public abstract class TElOfficeOpenXMLElement extends TElXMLCustomElement
{
    protected boolean FModified;

    @Override
    public  void clear()
    {
        super.clear();
        FModified = false;
    }

    public boolean getIsModified()
    {
        return FModified;
    }

    public  void setIsModified(boolean value)
    {
        FModified = value;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
