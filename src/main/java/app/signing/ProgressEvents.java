/*
 * One progress callback that gives current and max values, with a cancel array.
 */
package app.signing;

public interface ProgressEvents {

    void fireProgress(long current, long max, boolean[] cancel);

}
