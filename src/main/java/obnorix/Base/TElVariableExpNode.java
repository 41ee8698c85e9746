/*
 * Represents a variable in an expression without storing its value in the node. Each read or write
 * goes to the evaluator FEvaluator, along with the node's object name, name and parameter list.
 */
package obnorix.Base;

public class TElVariableExpNode extends TElParametrizedExpNode
{
    
    /**
     * Asks the evaluator on every call, so two reads can return different values.
     */
    public Object getValue()
    {
        Object result;
        result = FEvaluator.getVariableValue(getObjectName(), getName(), getParameters());
        return result;
    }

    
    public void setValue(Object value)
    {
        FEvaluator.setVariableValue(getObjectName(), getName(), getParameters(), value);
    }

    
    public TElVariableExpNode()
    {
        super();
    }

    
    public TElVariableExpNode(TElCustomExpressionEvaluator e, int pos, int len)
    {
        super(e, pos, len);
    }

    
    public TElVariableExpNode(TElCustomExpressionEvaluator e, int pos, int len, String name)
    {
        super(e, pos, len, name);
    }

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
