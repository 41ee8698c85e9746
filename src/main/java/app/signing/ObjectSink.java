/*
 * Single-method sink that takes one Object on each consume call.
 */
package app.signing;

public interface ObjectSink {

    void consume(Object s);

}
