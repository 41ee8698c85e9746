/*
 * Defines the exception for SAML server failures as a subclass of EElTCPServerError, so code that
 * catches TCP server errors, or any ancestor of that class, also receives these. No state or logic
 * is added. Every constructor forwards its arguments as given to the superclass constructor with
 * the same parameter list.
 */
package obnorix.SAMLCommon;

import obnorix.Base.EElTCPServerError;

/**
 * <p>Raises when an error occurs during the SAML Server operations.</p>
 */
public class EElSAMLServerError extends EElTCPServerError {
	static {
		// Called once when the class loads, but the helper has an empty body and changes nothing.
		fpc_init_typed_consts_helper();
	}
	/**
	 * Creates the error without a message or code, leaving everything to the superclass defaults.
	 */
	public EElSAMLServerError() {};
	public EElSAMLServerError(String _message, Object[] args) { super(_message, args); }
	public EElSAMLServerError(int errorCode, String errorMessage) { super(errorCode, errorMessage); }
	public EElSAMLServerError(int errorCode, String errorMessage, int errorMessageLanguage) { super(errorCode, errorMessage, errorMessageLanguage); }
	public EElSAMLServerError(int errorCode, String errorMessage, int errCategory, int errLocation) { super(errorCode, errorMessage, errCategory, errLocation); }
	public EElSAMLServerError(int errorCode, String errorMessage, int errCategory, int errLocation, int statusCode) { super(errorCode, errorMessage, errCategory, errLocation, statusCode); }
	public EElSAMLServerError(int errorCode, String errorMessage, int errCategory, int errLocation, int statusCode, int errId) { super(errorCode, errorMessage, errCategory, errLocation, statusCode, errId); }
	public EElSAMLServerError(int errorCode, String errorMessage, int errorMessageLanguage, String suberrorMessage) { super(errorCode, errorMessage, errorMessageLanguage, suberrorMessage); }
	/**
	 * Accepts the inner cause only as an Exception; for a general Throwable, use one of the two
	 * constructors that take a cause at the end.
	 */
	public EElSAMLServerError(int errorCode, String errorMessage, Exception innerException) { super(errorCode, errorMessage, innerException); }
	public EElSAMLServerError(int errorCode, String errorMessage, String suberrorMessage) { super(errorCode, errorMessage, suberrorMessage); }
	public EElSAMLServerError(int errorCode, String errorMessage, String anyName, int anyVal) { super(errorCode, errorMessage, anyName, anyVal); }
	public EElSAMLServerError(int errorCode, String errorMessage, String anyName, int anyVal, int anyVal2) { super(errorCode, errorMessage, anyName, anyVal, anyVal2); }
	public EElSAMLServerError(int errorCode, String errorMessage, String anyName, String anyVal) { super(errorCode, errorMessage, anyName, anyVal); }
	/**
	 * The boolean is forwarded as it is, and its effect is decided in the superclass.
	 */
	public EElSAMLServerError(int errorCode, String errorText, boolean foo) { super(errorCode, errorText, foo); }
	/**
	 * The integer category sits second here, so (5, 1, "msg") resolves to this constructor and (5,
	 * "msg", 1) to the errorMessageLanguage overload.
	 */
	public EElSAMLServerError(int errCode, int errCategory, String errMessage) { super(errCode, errCategory, errMessage); }
	public EElSAMLServerError(int errCode, int errCategory, String errMessage, int errLocation) { super(errCode, errCategory, errMessage, errLocation); }
	public EElSAMLServerError(int errCode, int errCategory, String errMessage, int errLocation, int errId) { super(errCode, errCategory, errMessage, errLocation, errId); }
	public EElSAMLServerError(int errCode, int errCategory, String errMessage, int errLocation, String errParam) { super(errCode, errCategory, errMessage, errLocation, errParam); }
	/**
	 * The location is given as a String rather than an int, and a String fourth argument makes
	 * Java pick this overload over the int one.
	 */
	public EElSAMLServerError(int errCode, int errCategory, String errMessage, String errLocation) { super(errCode, errCategory, errMessage, errLocation); }
	public EElSAMLServerError(int errCode, int errCategory, String errMessage, String errLocation, String errParam) { super(errCode, errCategory, errMessage, errLocation, errParam); }
	public EElSAMLServerError(String Message) { super(Message); }
	public EElSAMLServerError(String Message, Throwable cause) { super(Message, cause); }
	public EElSAMLServerError(Throwable cause) { super(cause); }
	public static void fpc_init_typed_consts_helper() {
		
	}

	
}
