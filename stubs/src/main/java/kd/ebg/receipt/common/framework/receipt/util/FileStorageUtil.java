// Stand-in for the receipt platform's file storage, rooted at <ebg.storage.dir>.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

public class FileStorageUtil {
    public static String getFileBakPath(String bankLogin) {
        return System.getProperty("ebg.storage.dir") + File.separator + bankLogin;
    }

    public static String getFileBakPathByAccNoAndDate(String bank, String accNo, String date) {
        return String.join(File.separator, getFileBakPath(bank), accNo, date);
    }
}
