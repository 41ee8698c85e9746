/*
 * Passes a notify-event callback on to ObjectSink listeners, calling each listener's consume with
 * the sender in the order the listeners were added; null listeners are ignored, and the list is
 * created on the first add.
 */
package app.signing;

import java.util.ArrayList;

import org.freepascal.rtl.TObject;

import obnorix.Base.TNotifyEvent;

public class EventDispatcher implements TNotifyEvent.Callback
{
	protected ArrayList<ObjectSink> listeners;

	public void addListener(ObjectSink listener)
	{
		if (listener == null)
			return;
		if (listeners == null)
			listeners = new ArrayList<>();
		listeners.add(listener);
	}

	@Override
	public final void tNotifyEventCallback(TObject sender)
	{
		int count = listeners.size();
		int i;
		if (count - 1 >= 0)
			i = 0;
		else
			return;
		while (true)
		{
			listeners.get(i).consume(sender);
			if (++i == count)
				break;
		}
	}
}
