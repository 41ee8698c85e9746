/*
 * Transport that implementations open, close and report as active or not.
 */
package obnorix.Base;

public abstract interface IElTransport {
	public abstract void open();

	public abstract void close(boolean flag);

	public abstract void dataAvailable();

	public abstract boolean getActive();

}
