/*
 * Keeps the tunnels registered under one SSH class object in an ArrayList and looks them up by
 * kind. add refuses duplicates and sets each tunnel's FTunnelList back-reference to this list.
 * Destroy clears every back-reference before freeing the list, while the remove methods drop
 * entries without clearing it.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSHTunnelList extends TSBBaseObject
{
    protected TElSSHClass FSSHClass;
    protected ArrayList FList = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * An index at or beyond the count yields null; a negative N is not checked and goes straight
     * to getItem.
     */
    public final TElCustomSSHTunnel getTunnel(int N) {
        TElCustomSSHTunnel value;
        if (FList.getCount() > N)
            value = (TElCustomSSHTunnel) FList.getItem(N);
        else
            value = null;
        return value;
    }

    public final int getCount() {
        return FList.getCount();
    }

    /**
     * Each tunnel is detached with setTunnelList(null) before the list is freed, so none keeps
     * pointing at it. The loop is skipped when the list is empty.
     */
    @Override
    public void Destroy() {
        int lim;
        lim = FList.getCount() - 1;
        if (lim >= 0) {
            int i = -1;
            do {
                i++;
                ((TElCustomSSHTunnel) FList.getItem(i)).setTunnelList(null);
            }
            while (!(lim == i));
        }
        super.Destroy();
        Object[] list = { FList };
        SBUtils.freeAndNil(list);
        FList = (ArrayList) list[0];
    }

    /**
     * Returns the new index, or -1 if the tunnel is already present. A null tunnel skips the
     * back-reference but is still added if indexOf does not find it.
     */
    protected final int add(TElCustomSSHTunnel tunnel) {
        int result;
        if (FList.indexOf(tunnel) < 0) {
            if (tunnel != null)
                tunnel.FTunnelList = this;
            result = FList.add_2(tunnel);
        } else
            result = -1;
        return result;
    }

    public final TElCustomSSHTunnel findTunnel(String tunnelType, String subsystem) {
        TElCustomSSHTunnel result;
        result = null;
        // Both inputs are lowercased, but the tunnel's own getSubsystem() value is not. Example:
        // ("Subsystem", "Sftp") matches only a subsystem tunnel whose stored name is exactly
        // "sftp".
        tunnelType = SBStrUtils.lowerCase(tunnelType);
        subsystem = SBStrUtils.lowerCase(subsystem);
        int lim;
        lim = FList.getCount() - 1;
        if (lim >= 0) {
            int i = -1;
            do {
                i++;
                // Returns the first match in list order; an unknown type string matches nothing,
                // and the method returns null.
                if (((system.fpc_unicodestr_compare_equal(tunnelType,
                         "shell") == 0) &&
                    (((TElCustomSSHTunnel) FList.getItem(i)) instanceof TElShellSSHTunnel)) ||
                    (((system.fpc_unicodestr_compare_equal(tunnelType,
                         "command") == 0) &&
                    (((TElCustomSSHTunnel) FList.getItem(i)) instanceof TElCommandSSHTunnel)) ||
                    (((system.fpc_unicodestr_compare_equal(tunnelType,
                         "subsystem") == 0) &&
                    (((TElCustomSSHTunnel) FList.getItem(i)) instanceof TElSubsystemSSHTunnel)) &&
                    (system.fpc_unicodestr_compare_equal(((TElSubsystemSSHTunnel) FList.
                       getItem(i)).getSubsystem(),subsystem) == 0) ))) {
                    result = (TElCustomSSHTunnel) FList.getItem(i);
                    return result;
                }
            }
            while (!(lim == i));
        }
        return result;
    }

    protected final void remove(int index) {
        FList.removeAt(index);
    }

    protected final void remove(TElCustomSSHTunnel tunnel) {
        FList.remove(tunnel);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSSHClass getSSHClass() {
        return FSSHClass;
    }

}
