// Stand-in for the receipt platform's front proxy: copies a file from the proxy's folder <ebg.proxy.dir> into the login's backup folder.
package kd.ebg.receipt.business.receipt.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;

public class BankReceiptApiUtil {
    private final LocalDate transDate;

    public BankReceiptApiUtil(String accNo, LocalDate transDate) {
        this.transDate = transDate;
    }

    public boolean downloadReceiptFile(String fileName) {
        File source = new File(System.getProperty("ebg.proxy.dir"), fileName);
        if (!source.exists()) {
            return false;
        }
        File folder = new File(FileStorageUtil.getFileBakPath(EBContext.getContext().getBankLoginID()), LocalDateUtil.formatDate(transDate));
        folder.mkdirs();
        try {
            Files.copy(source.toPath(), new File(folder, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
