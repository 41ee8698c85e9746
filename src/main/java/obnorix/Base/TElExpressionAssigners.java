/*
 * Lets an assigner's function calls, variable reads and variable writes be answered by user event
 * handlers instead of the inherited lookups. Each override checks whether its handler has code
 * bound and otherwise falls back to the base class. Handlers are kept in fields that are never
 * replaced: setters copy the given event into the field with fpcDeepCopy, and getters return a new
 * event object filled the same way.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

public class TElExpressionAssigners  extends  TElCustomExpressionAssigners {

    /**
     * The three handler fields start as unbound events, so every lookup goes to the base class
     * until a handler is assigned.
     */
    TElExprFunctionCallEvent FOnFunctionCall =   new TElExprFunctionCallEvent();
    TElExprGetVariableEvent FOnGetVariable =   new TElExprGetVariableEvent();
    TElExprSetVariableEvent FOnSetVariable =   new TElExprSetVariableEvent();

    protected /*override*/ Object getFunctionResult( String variableName, String variableMember, Object [] variableIndices)  {
        Object VarValue;


        FpcBaseProcVarType _tempVar_var_value;
        // A null method code means no handler is bound; the base class then produces the function
        // result.
        if  ((_tempVar_var_value = FOnFunctionCall).method.code  == null) {
            VarValue  = super.getFunctionResult( variableName, variableMember, variableIndices);
        }  else   {

            TElExprFunctionCallEvent ev =  FOnFunctionCall;
            // The assigner passes itself as the sender, so the handler can tell which assigner is
            // asking.
            VarValue = ev.invoke(this, variableName, variableMember, variableIndices);
        };
        return VarValue;

    }

    protected /*override*/ Object getVariableValue( String variableName, String variableMember, Object [] variableIndices)  {
        Object VarValue;


        FpcBaseProcVarType _tempVar_var_value;
        if  ((_tempVar_var_value = FOnGetVariable).method.code  == null) {
            VarValue  = super.getVariableValue( variableName, variableMember, variableIndices);
        }  else   {

            TElExprGetVariableEvent ev =  FOnGetVariable;
            VarValue = ev.invoke(this, variableName, variableMember, variableIndices);
        };
        return VarValue;

    }


    protected /*override*/ void setVariableValue( String variableName, String variableMember, Object [] variableIndices,  Object value)  {

        FpcBaseProcVarType _tempVar_var_value;
        // Without a bound handler the write goes to the base class; with one, only the handler
        // sees the value and the base class is not called.
        if  ((_tempVar_var_value = FOnSetVariable).method.code  == null) {
            super.setVariableValue( variableName, variableMember, variableIndices, value);
        }  else   {

            TElExprSetVariableEvent ev =  FOnSetVariable;
            ev.invoke(this, variableName, variableMember, variableIndices, value);
        };

        return;
    }


    public   TElExpressionAssigners () {
        super();
    }

    public  TElExpressionAssigners (  TSBBaseObject AOwner) {
        super( AOwner);
    }


    public TElExprFunctionCallEvent getOnFunctionCall () {
        TElExprFunctionCallEvent tmp = new  TElExprFunctionCallEvent();
        // The caller gets a separate event object, and reassigning it does not change the handler
        // this assigner calls.
        FOnFunctionCall.fpcDeepCopy(tmp);
        return tmp;
    }

    public TElExprGetVariableEvent getOnGetVariable () {
        TElExprGetVariableEvent tmp = new  TElExprGetVariableEvent();
        FOnGetVariable.fpcDeepCopy(tmp);
        return tmp;
    }

    public TElExprSetVariableEvent getOnSetVariable () {
        TElExprSetVariableEvent tmp = new  TElExprSetVariableEvent();
        FOnSetVariable.fpcDeepCopy(tmp);
        return tmp;
    }

    public void setOnFunctionCall ( TElExprFunctionCallEvent Value ) {
        // The contents of Value are copied into the existing field rather than the reference being
        // stored; a null Value throws NullPointerException.
        Value.fpcDeepCopy(this.FOnFunctionCall);
    }

    public void setOnGetVariable ( TElExprGetVariableEvent Value ) {
        Value.fpcDeepCopy(this.FOnGetVariable);
    }

    public void setOnSetVariable ( TElExprSetVariableEvent Value ) {
        Value.fpcDeepCopy(this.FOnSetVariable);
    }

    public static void fpc_init_typed_consts_helper () {

    }

    static {
        fpc_init_typed_consts_helper();
    }

}
