package obnorix.XML;

// nested function stack frame holder 
public class FirstNodeContext 
{

    public FirstNodeContext()
    {
    }


    TElXMLDOMNodeList owner;

}
