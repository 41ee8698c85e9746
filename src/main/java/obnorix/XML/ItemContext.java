package obnorix.XML;

// nested function stack frame holder
public class ItemContext
{

    public ItemContext()
    {
    }


    TElXMLDOMNodeList owner;

    /**
     * Counts down at each match; it is shared by every level of the search.
     */
    int index;

}
