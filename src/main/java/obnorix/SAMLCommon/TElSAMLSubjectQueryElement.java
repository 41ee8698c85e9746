/*
 * Concrete subject query that only sets its element name to SubjectQuery; all loading, saving and
 * cleanup come from the parent type.
 */
package obnorix.SAMLCommon;

public class TElSAMLSubjectQueryElement extends TElSAMLSubjectQueryAbstractType
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElSAMLSubjectQueryElement()
    {
        FElementName = "SubjectQuery";
    }
    
    
    public static void  fpc_init_typed_consts_helper()
    {
    }
}
