/*
 * Parses a text into an ordered list of assigner statements and runs them in order. setText lets a
 * new assigner consume one statement at a time, with each assigner pointing back here as its
 * parent. Variable and function access from the statements is routed to the hooks here, which
 * return null or do nothing in this base class. clean releases the statements before each reparse
 * and on Destroy.
 */
package obnorix.Base;

public class TElCustomExpressionAssigners extends TSBBaseObject
{
	ArrayList FAssigners;
	String FText;
	protected boolean FTreatEmptyAsFalse;

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected final void clean()
	{
		int i = 0;
		int tempForVar = FAssigners.getCount() - 1;
		if (tempForVar >= 0)
		{
			i = -1;
			do
			{
				i++;
				{
					TElCustomExpressionAssigner assgn = (TElCustomExpressionAssigner) FAssigners.getItem(i);
					// Each slot is cleared before its assigner is freed, and the list is emptied
					// afterwards.
					FAssigners.setItem(i, null);
					Object[] tempObjArray = new Object[]{assgn};
					SBUtils.freeAndNil(tempObjArray);
					assgn = (TElCustomExpressionAssigner)tempObjArray[0];
				}
			}
			while (tempForVar > i);
		}
		FAssigners.clear();
	}

	public final void execute()
	{
		int i = 0;
		int tempForVar = FAssigners.getCount() - 1;
		// Skipped for an empty list; otherwise statements execute in index order from 0 to count -
		// 1.
		if (tempForVar >= 0)
		{
			i = -1;
			do
			{
				i++;
				((TElCustomExpressionAssigner) FAssigners.getItem(i)).execute();
			}
			while (tempForVar > i);
		}
	}

	protected Object getFunctionResult(String name, String method, Object[] args)
	{
		return null;
	}

	public final int getCount()
	{
		return FAssigners.getCount();
	}

	public String getText()
	{
		return FText;
	}

	public boolean getTreatEmptyAsFalse()
	{
		return FTreatEmptyAsFalse;
	}

	protected Object getVariableValue(String name, String field, Object[] indices)
	{
		return null;
	}

	public TElCustomExpressionAssigners()
	{
		super();

		FAssigners = new ArrayList();
		FTreatEmptyAsFalse = true;
	}

	public TElCustomExpressionAssigners(TSBBaseObject owner)
	{
		this();
	}

	@Override
	public void Destroy()
	{
		clean();
		Object[] tempObjArray = new Object[]{FAssigners};
		SBUtils.freeAndNil(tempObjArray);
		FAssigners = (ArrayList)tempObjArray[0];
		super.Destroy();
	}

	public void setText(String str)
	{
		int pos = 0;
		TElCustomExpressionAssigner cur = null;
		int[] tmpPos;

		clean();
		FText = str;
		pos = 1;
		// A new assigner is created on every pass; the one created when the end of the text is
		// reached is never added and is freed after the loop.
		do
		{
			cur = new TElCustomExpressionAssigner();
			tmpPos = new int[]{(pos)};
			TElCustomExpressionEvaluator.skipSpace(str, tmpPos);
			pos = tmpPos[0];
			// Each statement copies the flag when it is created; changing it later does not affect
			// statements already parsed.
			cur.setTreatEmptyAsFalse(FTreatEmptyAsFalse);
			if (TElCustomExpressionEvaluator.eol(str, pos, ""))
				break;
			
			tmpPos = new int[]{(pos)};
			// A parsing error propagates from here and leaves the earlier statements in the list.
			cur.setText(this, str, tmpPos);
			pos = tmpPos[0];
			FAssigners.add_2(cur);
		} while (true);
		Object[] tempObjArray = new Object[]{cur};
		SBUtils.freeAndNil(tempObjArray);
		cur = (TElCustomExpressionAssigner)tempObjArray[0];
	}

	public void setTreatEmptyAsFalse(boolean value)
	{
		FTreatEmptyAsFalse = value;
	}

	protected void setVariableValue(String name, String field, Object[] indexes, Object value)
	{
	}

}
