/*
 * Represents an expression node that carries a possibly qualified name and a list of argument
 * sub-nodes. The name is split once, at construction, into an object part and a member part.
 * Subclasses add arguments through addParameter and read their evaluated values through
 * getParameters. Destroy frees every argument node the list holds.
 */
package obnorix.Base;

public class TElParametrizedExpNode extends TElCustomExpNode
{
	protected ArrayList FParameters; // of TElCustomExpNode

	protected String FObjectName;
	protected String FName;
	
	public TElParametrizedExpNode(TElCustomExpressionEvaluator evaluator, int line, int position, String name)
	{
		super(evaluator, line, position);
		FParameters = new ArrayList();
	
		// a qualified name "Object.Name" is split at the last dot (1-based positions)
		int dotPos = SBStrUtils.stringLastIndexOf(name, '.');
		// A position of 1 or more means a dot exists, so for "Obj.Func" the dot is at 4 and the
		// object name is "Obj", with the rest after the dot becoming the name; without a dot the
		// whole name is the member name.
		if (dotPos >= 1)
		{
			FObjectName = SBStrUtils.stringSubstring(name, 1, dotPos - 1);
			FName = SBStrUtils.stringSubstring(name, dotPos + 1, (name == null ? 0 : name.length()) - dotPos + 1);
		}
		else
		{
			FObjectName = SBStrUtils.EmptyString;
			FName = name;
		}
	}
	
	@Override
	public void Destroy()
	{
		// Each argument node is freed first, since the list owns them, and then the list itself;
		// the one-element array lets freeAndNil clear the reference, which is then copied back
		// into the field.
		for (int i = 0; i < FParameters.getCount(); i++)
		{
			Object[] node = { (TElCustomExpNode)FParameters.getItem(i) };
			SBUtils.freeAndNil(node);
		}
			
		Object[] list = { FParameters };
		SBUtils.freeAndNil(list);
		FParameters = (ArrayList)list[0];
		super.Destroy();
	}
	
	protected final void addParameter(TElCustomExpNode expression)
	{
		FParameters.add_2(expression);
	}
	
	public String getObjectName()
	{
		return FObjectName;
	}
	
	public String getName()
	{
		return FName;
	}
	
	protected final Object[] getParameters()
	{
		// Arguments are evaluated in insertion order, each through its own getValue; with no
		// arguments the result is an empty array.
		Object[] ret = new Object[FParameters.getCount()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = ((TElCustomExpNode)FParameters.getItem(i)).getValue();
		
		return ret;
	}
	
	public TElParametrizedExpNode()
	{
		super();
	}
	
	public TElParametrizedExpNode(
		TElCustomExpressionEvaluator evaluator,
		int line,
		int position)
	{
		super(evaluator, line, position);
	}
}
