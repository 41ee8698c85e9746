package obnorix.Base;

/**
 * A message whose type is not known to the message factory; it keeps only the common fields.
 */
public class TElDCUnsupportedMessage extends TElDCBaseMessage
{
	/**
	 * Adds no fields, so saving and loading cover only the common ones.
	 */
	public TElDCUnsupportedMessage()
	{
		super();
	}

	@Override
	public TElDCBaseMessage createInstance()
	{
		return new TElDCUnsupportedMessage();
	}

	@Override
	protected String getMessageTypeID()
	{
		return "Message.Unsupported";
	}
}
