/*
 * WJ12: one receipt file by its number (the acceptNo of its DY47 record), saved as
 * bakFilePath/fileName.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import java.io.IOException;

public class WJ12Impl {
    private static final WJ12Impl INSTANCE = new WJ12Impl();

    public static WJ12Impl getInstance() {
        return INSTANCE;
    }

    public void postRequest(String accNo, String transDate, String bakFilePath, String receiptNo, String fileName) throws IOException {
        SPDBDCFrontClient.save(SPDBDCFrontClient.post("WJ12", accNo, transDate, receiptNo), bakFilePath, fileName);
    }
}
