package obnorix;

import java.util.EventObject;

//5 fields
public class AsicsignerTLSEstablishedEvent extends EventObject {
    
    /**
     * Raised after the handshake completes; the handler may set abort.
     */
    AsicsignerTLSEstablishedEvent(Object source) {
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
     * Identifier of this TLS connection, as raw bytes.
     */
    public byte[]  connectionId;

    /**
     * Written by the handler to drop the connection just set up.
     */
    public boolean abort;
    
};//class AsicsignerTLSEstablishedEvent
