/*
 * Exception handler that lets its base class decide the outcome, then logs the exception class,
 * message and full stack trace at debug level under the tag Debug. It returns the base result
 * unchanged.
 */
package obnorix.Base;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.freepascal.rtl.system;

public class TElDebugExceptionHandler extends TElStandardExceptionHandler {

    protected TSBTraceDestination FDestination = TSBTraceDestination.tdDefault;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public boolean handleException(java.lang.Exception E) {
        boolean retValue;
        String b;
        retValue = super.handleException(E);
        // A true base result labels the log line Re-throwable and a false one labels it Handled.
        b = (!retValue) ? "Handled " : "Re-throwable ";
        StringWriter sw = new StringWriter();
        E.printStackTrace(new PrintWriter(sw));
        String exceptionAsString = sw.toString();
        String[] message;
        message = new String[1];
        system.fpc_initialize_array_unicodestring(message, 0);
        message[0] = b;
        String[] b1;
        b1 = new String[7];
        system.fpc_initialize_array_unicodestring(b1, 0);
        b1[0] = "exception of type ";
        b1[1] = E.getClass().getName();
        b1[2] = ": ";
        b1[3] = E.getMessage();
        b1[4] = "\r\n";
        b1[5] = "Stack: ";
        b1[6] = exceptionAsString;
        // The seven parts are appended in order to the prefix in message[0], which then holds the
        // whole log text.
        system.fpc_unicodestr_concat_multi(message, b1);
        
        Log.d("Debug", message[0]);
        return retValue;
    }

    public static void fpc_init_typed_consts_helper() {
        
    }

    public TSBTraceDestination getDestination() {
        return FDestination;
    }
    
    public void setDestination(TSBTraceDestination value) {
        FDestination = value;
    }
    
}
