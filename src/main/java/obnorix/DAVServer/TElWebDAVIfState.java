/*
 * Record of one If header condition: its kind, its value and a condition flag, set only by the
 * constructor.
 */
package obnorix.DAVServer;

public class TElWebDAVIfState extends org.freepascal.rtl.TObject 
{
	protected TSBWebDAVIfStateType FType;
	/**
	 * True for a plain condition, and false when process saw Not before it.
	 */
	protected boolean FCondition;
	protected String FValue;
	
	public TSBWebDAVIfStateType getAType()
	{
		return FType;
	}

	public boolean getCondition()
	{
		return FCondition;
	}

	public String getValue()
	{
		return FValue;
	}

	public TElWebDAVIfState(TSBWebDAVIfStateType AType, boolean ACondition, 
		String Value)
	{
		super();
		FType = AType;
		FCondition = ACondition;
		FValue = Value;
	}
	
	public TElWebDAVIfState()
	{
		super();
	}
	
	@Override
	public void Destroy()
	{
		FValue = "";
		super.Destroy();
	}
}
