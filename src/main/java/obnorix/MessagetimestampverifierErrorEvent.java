/*
 * Error event holding a code and description, passed to the listener by the verifier's fire
 * methods.
 */
package obnorix;

public class MessagetimestampverifierErrorEvent extends java.util.EventObject
{

		public int errorCode = 0;
                public String description = null;




        MessagetimestampverifierErrorEvent(Object source)
        {
                super(source);
        }
}
