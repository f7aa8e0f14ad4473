/*
 * WJ01: the day's receipt zip, saved in the backup folder; returns its file name.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public class WJ01Impl {
    private static final WJ01Impl INSTANCE = new WJ01Impl();

    public static WJ01Impl getInstance() {
        return INSTANCE;
    }

    public String postRequest(String accNo, String transDate, String bakPath) throws IOException {
        JSONObject answer = SPDBDCFrontClient.post("WJ01", accNo, transDate, null);
        String fileName = answer.getString("fileName");
        SPDBDCFrontClient.save(answer, bakPath, fileName);
        return fileName;
    }
}
