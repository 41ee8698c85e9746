/*
 * Intercept event carrying an opId, an id and an object from fireSupercoreIntercept to the
 * listener.
 */
package obnorix;

public class MessagetimestampverifierSupercoreInterceptEvent extends java.util.EventObject
{
	        public int opId;
	        public String id;
	        public Object obj;

        MessagetimestampverifierSupercoreInterceptEvent(Object source)
        {
                super(source);
        }
}
