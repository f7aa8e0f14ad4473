// Stand-in for the receipt platform's file helper: opens a task's receipt zip into details.
package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

public class FileCommonUtils {
    public static File getFileByPath(String path) {
        return new File(path);
    }

    public static List<DownloadListDetail> getDetailList(DownloadListTask task, String zipName) throws IOException {
        File folder = new File(FileStorageUtil.getFileBakPath(EBContext.getContext().getBankLoginID()), LocalDateUtil.formatDate(task.getTransDate()));
        List<DownloadListDetail> details = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(folder, zipName))) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                File file = new File(folder, entry.getName());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                DownloadListDetail detail = new DownloadListDetail();
                detail.setRefId(task.getId());
                detail.setFileName(entry.getName());
                detail.setFileLink(file.getPath());
                details.add(detail);
            }
        }
        return details;
    }
}
