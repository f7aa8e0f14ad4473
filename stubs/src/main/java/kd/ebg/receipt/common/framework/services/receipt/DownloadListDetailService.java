// Stand-in for the receipt platform's detail store, in memory.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class DownloadListDetailService {
    private final Map<Long, DownloadListDetail> details = new LinkedHashMap<>();
    private long lastId;

    public void save(DownloadListDetail detail) {
        if (detail.getId() == null) {
            detail.setId(++lastId);
        }
        details.put(detail.getId(), detail);
    }

    public List<DownloadListDetail> selectByRefId(long refId) {
        return details.values().stream().filter(detail -> detail.getRefId() == refId).collect(Collectors.toList());
    }

    public void deleteById(Long id) {
        details.remove(id);
    }

    public void deleteAll(List<Long> ids) {
        ids.forEach(details::remove);
    }
}
