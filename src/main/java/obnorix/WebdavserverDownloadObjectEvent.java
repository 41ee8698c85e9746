package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverDownloadObjectEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Remote file to download.
	 */

	public String path;


	/**
	 * Specifies an offset at which the download shall be started by the WebDAV Server component.
	 */

	public long restartAt;


	/**
	 * Operation status.
	 */

	public int operationStatus;


	/**
	 * restartAt starts at 0, so the download starts from the beginning of the object unless an
	 * offset is set.
	 */
	WebdavserverDownloadObjectEvent(Object source) {
		super(source);

		connectionID = 0;
		path = null;
		restartAt = 0;
		operationStatus = 0;
	}
}
