package obnorix.MIME;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElRegisteredMessagePartHandlers extends TSBBaseObject
{

	/**
	 * <summary> <p>Registered message part handlers list. Use this class
	 * to maintain a list of message part handlers.</p>
	 * </summary>
	 * <seealso cref="TElMessagePartHandler"></seealso>
	 */
	public TElRegisteredMessagePartHandlers()
	{
		super();
	}

	/**
	 * Holds handler classes, not instances; the list is owned and freed by this object.
	 */
	protected ArrayList/* of Class */ fList = new ArrayList/* of Class */();

	@Override
	public void Destroy()
	{
		Object[] arr2 = { fList };
		SBUtils.freeAndNil(arr2);
		fList = (ArrayList) (arr2[0]);
		super.Destroy();
	}

	public void addHandler(Class<? extends TElMessagePartHandler> AClass)
	{
		// No duplicate check is made, so adding a class twice registers it twice.
		fList.add_2(AClass);
	}

	public void removeHandler(Class<? extends TElMessagePartHandler> AClass)
	{
		// Removes a class from the list of registered handler classes.
		fList.remove(AClass);
	}

	public int getHandlersCount()
	{
		return fList.getCount();
	}

	public Class getHandlerClass(int Index)
	{
		// Index is passed straight to the list; its range is not checked here.
		return (Class) (fList.getItem(Index));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}
}
