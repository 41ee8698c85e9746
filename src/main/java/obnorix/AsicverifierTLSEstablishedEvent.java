package obnorix;

import java.util.EventObject;

//5 fields
public class AsicverifierTLSEstablishedEvent extends EventObject {
    
    /**
     * Raised after the handshake; the handler may set abort.
     */
    AsicverifierTLSEstablishedEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>The host with which the TLS connection was just established.</p>
    */
    public String host;

    /**
    * <p>The version of the TLS/SSL protocol that has been just negotiated.</p>
    */
    public String version;

    /**
    * <p>The cipher suite that the communication has been established with.</p>
    */
    public String ciphersuite;

    /**
     * Identifier of this connection, as raw bytes.
     */
    public byte[]  connectionId;

    /**
     * Written by the handler to drop the connection.
     */
    public boolean abort;
    
};//class AsicverifierTLSEstablishedEvent
