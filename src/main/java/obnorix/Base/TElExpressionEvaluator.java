/*
 * Evaluates expressions whose variable values and function results come only from two user event
 * handlers, for variable reads and function calls. Each override checks whether its handler has
 * code bound and returns null when it does not, without asking the base class. The handlers are
 * held in fields that setters overwrite by copying with fpcDeepCopy and that getters copy into new
 * event objects.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

public class TElExpressionEvaluator  extends  TElCustomExpressionEvaluator {

    /**
     * Protected fields, so subclasses can reach the handlers directly; they start unbound, so
     * lookups yield null until a handler is set.
     */
    protected   TElExprGetVariableEvent FOnGetVariable =  new TElExprGetVariableEvent();
    protected   TElExprFunctionCallEvent FOnFunctionCall =  new TElExprFunctionCallEvent();

    protected /*override*/ Object getFunctionResult( String variableName, String variableMember, Object [] variableIndices)  {
        Object VarValue;


        FpcBaseProcVarType _tempVar_var_value;
        // When no handler is bound the function result is null, so an unhandled function call
        // reaches the evaluator as a null value rather than an error here.
        if  ((_tempVar_var_value = FOnFunctionCall).method.code  == null) {
            VarValue  = null;
        }  else   {

            TElExprFunctionCallEvent ev =  FOnFunctionCall;
            // The evaluator passes itself as the sender.
            VarValue = ev.invoke(this, variableName, variableMember, variableIndices);
        };
        return VarValue;

    }

    protected /*override*/ Object getVariableValue( String variableName, String variableMember, Object [] variableIndices)  {
        Object VarValue;


        FpcBaseProcVarType _tempVar_var_value;
        if  ((_tempVar_var_value = FOnGetVariable).method.code  == null) {
            VarValue  = null;
        }  else   {

            TElExprGetVariableEvent ev =  FOnGetVariable;
            VarValue = ev.invoke(this, variableName, variableMember, variableIndices);
        };
        return VarValue;

    }

    public   TElExpressionEvaluator () {
        super();
    }

    public  TElExpressionEvaluator (  TSBBaseObject AOwner) {
        super( AOwner);
    }


    /**
     * Returns a new object filled from the field, so the stored handler is not exposed directly.
     */
    public TElExprFunctionCallEvent getOnFunctionCall () {
        TElExprFunctionCallEvent tmp = new  TElExprFunctionCallEvent();
        FOnFunctionCall.fpcDeepCopy(tmp);
        return tmp;
    }

    public TElExprGetVariableEvent getOnGetVariable () {
        TElExprGetVariableEvent tmp = new  TElExprGetVariableEvent();
        FOnGetVariable.fpcDeepCopy(tmp);
        return tmp;
    }

    /**
     * Copies into the existing field; a null Value throws NullPointerException.
     */
    public void setOnFunctionCall ( TElExprFunctionCallEvent Value ) {
        Value.fpcDeepCopy(this.FOnFunctionCall);
    }

    public void setOnGetVariable ( TElExprGetVariableEvent Value ) {
        Value.fpcDeepCopy(this.FOnGetVariable);
    }

    public static void fpc_init_typed_consts_helper () {

    }

    static {
        fpc_init_typed_consts_helper();
    }



}
