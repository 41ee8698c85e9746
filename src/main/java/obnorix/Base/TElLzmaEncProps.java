/*
 * Bundles the encoder settings in one mutable record. The no-argument constructor leaves every
 * number at 0 and writeEndMark false. The copy constructor duplicates an existing set so one
 * instance can be adjusted without touching the other.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElLzmaEncProps extends TObject {

    public int level;
    public int dictSize;
    public long reduceSize;
    public int lc;
    public int lp;
    public int pb;
    public int algo;
    public int fb;
    public int btMode;
    public int numHashBytes;
    public int mc;
    public boolean writeEndMark;
    public int numThreads;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElLzmaEncProps() {
        super();
    }

    /**
     * Copies all 13 fields one by one. They are all primitives, so the copy never shares state
     * with props. A null props throws NullPointerException at the first read.
     */
    public TElLzmaEncProps(TElLzmaEncProps props) {
        super();
        this.level = props.level;
        this.dictSize = props.dictSize;
        this.reduceSize = props.reduceSize;
        this.lc = props.lc;
        this.lp = props.lp;
        this.pb = props.pb;
        this.algo = props.algo;
        this.fb = props.fb;
        this.btMode = props.btMode;
        this.numHashBytes = props.numHashBytes;
        this.mc = props.mc;
        this.writeEndMark = props.writeEndMark;
        this.numThreads = props.numThreads;
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
