// Stand-in for the OLAP engine's M_DeleteBackupInfos: the engine is not part of this build.
package rallemex.iccube.cluster.master.backup.save;

import java.util.ArrayList;
import java.util.List;

public class M_DeleteBackupInfos {

    private final List<M_DeleteBackupInfo> infos = new ArrayList<>();

    public void add(final M_DeleteBackupInfo info) {
        infos.add(info);
    }

    public List<M_DeleteBackupInfo> getInfos() {
        return infos;
    }
}
