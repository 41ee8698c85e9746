package obnorix.XML;

// nested function stack frame holder
public class LengthContext 
{

    public LengthContext()
    {
    }


    TElXMLDOMNodeList owner;

}
