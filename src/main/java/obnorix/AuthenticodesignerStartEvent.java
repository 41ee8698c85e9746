package obnorix;

import java.util.EventObject;

/**
 * Notifies the application about the start of signing.<br>
 *
 */
public class AuthenticodesignerStartEvent extends EventObject {

	/** 
	 * This parameter contains the checksum specified in the input file.
	*/
	public int specifiedChecksum;

	/**
	 * This parameter contains the actual checksum of the input file.
	 *
	*/
	public int actualChecksum;

	/**
	 * This parameter indicates whether the file is already signed.
	 *
	*/
	public boolean isSigned;

	/**
	 * The application can set this parameter to true to cancel file signing.
	 *
	*/
	public boolean cancel;

	/**
	 * Created inside the package only; setting cancel to true from the handler stops signing this
	 * file.
	 */
	AuthenticodesignerStartEvent(Object obj) {
		super(obj);
	}
}
