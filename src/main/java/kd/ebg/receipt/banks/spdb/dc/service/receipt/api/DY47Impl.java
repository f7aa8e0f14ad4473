/*
 * DY47: the account's transactions of one day, one JSON record each.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

public class DY47Impl {
    private static final DY47Impl INSTANCE = new DY47Impl();

    public static DY47Impl getInstance() {
        return INSTANCE;
    }

    /**
     * Sends no receipt number and re-serializes each element of the answer's records array as its
     * own JSON string, keeping the array's order.
     */
    public List<String> postRequest(String accNo, String transDate) throws IOException {
        return SPDBDCFrontClient.post("DY47", accNo, transDate, null).getJSONArray("records").stream()
                .map(JSON::toJSONString).collect(Collectors.toList());
    }
}
