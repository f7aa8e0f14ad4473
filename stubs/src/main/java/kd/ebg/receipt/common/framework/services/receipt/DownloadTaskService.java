// Stand-in for the receipt platform's task store, in memory.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.receipt.common.model.receipt.DownloadListTask;

public class DownloadTaskService {
    private final Map<Long, DownloadListTask> tasks = new HashMap<>();
    private long lastId;

    public void save(DownloadListTask task) {
        if (task.getId() == null) {
            task.setId(++lastId);
        }
        tasks.put(task.getId(), task);
    }

    public DownloadListTask findById(long id) {
        return tasks.get(id);
    }
}
