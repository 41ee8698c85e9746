/*
 * Single callback that reports an intercepted function by number, name and arguments.
 */
package app.signing;

public interface InterceptEvents {

    void fireSupercoreIntercept(int function, String functionName, Object args);

}
