/*
 * Defines the exception for SAML object errors as a direct subclass of EObnoRixError, so any
 * handler that catches EObnoRixError also catches it. It adds no fields or behaviour of its own.
 * Each constructor passes its arguments unchanged to the superclass constructor with the same
 * parameter list, and that class decides how the code, message and cause are kept.
 */
package obnorix.SAMLCommon;

import obnorix.Base.EObnoRixError;

/**
 * <p>Raises when an error occurs during the operations with the SAML objects.</p>
 */
public class EElSAMLError extends EObnoRixError {
	static {
		// Runs once when the class is first loaded, but the helper's body is empty, so the call
		// has no effect.
		fpc_init_typed_consts_helper();
	}
	public EElSAMLError() {};
	public EElSAMLError(String _message, Object[] args) { super(_message, args); }
	public EElSAMLError(int errorCode, String errorMessage) { super(errorCode, errorMessage); }
	public EElSAMLError(int errorCode, String errorMessage, int errorMessageLanguage) { super(errorCode, errorMessage, errorMessageLanguage); }
	public EElSAMLError(int errorCode, String errorMessage, int errCategory, int errLocation) { super(errorCode, errorMessage, errCategory, errLocation); }
	public EElSAMLError(int errorCode, String errorMessage, int errCategory, int errLocation, int statusCode) { super(errorCode, errorMessage, errCategory, errLocation, statusCode); }
	public EElSAMLError(int errorCode, String errorMessage, int errCategory, int errLocation, int statusCode, int errId) { super(errorCode, errorMessage, errCategory, errLocation, statusCode, errId); }
	public EElSAMLError(int errorCode, String errorMessage, int errorMessageLanguage, String suberrorMessage) { super(errorCode, errorMessage, errorMessageLanguage, suberrorMessage); }
	/**
	 * Takes the cause as an Exception, while the single-argument and message-plus-cause
	 * constructors at the end accept any Throwable.
	 */
	public EElSAMLError(int errorCode, String errorMessage, Exception innerException) { super(errorCode, errorMessage, innerException); }
	public EElSAMLError(int errorCode, String errorMessage, String suberrorMessage) { super(errorCode, errorMessage, suberrorMessage); }
	/**
	 * The type of the last argument picks the overload: (1, "m", "n", 5) lands here, while (1,
	 * "m", "n", "5") uses the String-valued form below.
	 */
	public EElSAMLError(int errorCode, String errorMessage, String anyName, int anyVal) { super(errorCode, errorMessage, anyName, anyVal); }
	public EElSAMLError(int errorCode, String errorMessage, String anyName, int anyVal, int anyVal2) { super(errorCode, errorMessage, anyName, anyVal, anyVal2); }
	public EElSAMLError(int errorCode, String errorMessage, String anyName, String anyVal) { super(errorCode, errorMessage, anyName, anyVal); }
	public EElSAMLError(int errorCode, String errorText, boolean foo) { super(errorCode, errorText, foo); }
	/**
	 * Here the category comes before the message, so argument position decides the overload: (1,
	 * 2, "m") selects this one, whereas (1, "m", 2) selects the errorMessageLanguage form.
	 */
	public EElSAMLError(int errCode, int errCategory, String errMessage) { super(errCode, errCategory, errMessage); }
	public EElSAMLError(int errCode, int errCategory, String errMessage, int errLocation) { super(errCode, errCategory, errMessage, errLocation); }
	public EElSAMLError(int errCode, int errCategory, String errMessage, int errLocation, int errId) { super(errCode, errCategory, errMessage, errLocation, errId); }
	public EElSAMLError(int errCode, int errCategory, String errMessage, int errLocation, String errParam) { super(errCode, errCategory, errMessage, errLocation, errParam); }
	public EElSAMLError(int errCode, int errCategory, String errMessage, String errLocation) { super(errCode, errCategory, errMessage, errLocation); }
	public EElSAMLError(int errCode, int errCategory, String errMessage, String errLocation, String errParam) { super(errCode, errCategory, errMessage, errLocation, errParam); }
	/**
	 * This message-only form passes no error code to the base class.
	 */
	public EElSAMLError(String Message) { super(Message); }
	public EElSAMLError(String Message, Throwable cause) { super(Message, cause); }
	public EElSAMLError(Throwable cause) { super(cause); }
	/**
	 * Public and static with an empty body, and the static initializer calls it once per class
	 * load.
	 */
	public static void fpc_init_typed_consts_helper() {
		
	}

	
}
