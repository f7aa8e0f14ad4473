// Stand-in for the receipt platform's error messages.
package kd.ebg.receipt.common.core.utils;

public class ErrorMsgUtil {
    public static String getSFTPErrorMSG(String prefix, String msg) {
        return prefix + "SFTP step failed: " + msg;
    }
}
