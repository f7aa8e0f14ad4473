/*
 * Posts one request to the bank's front server, at the host and port of the current login's
 * SPDBDCCommConfig, as a JSON body to /<code>; the JSON answer carries file content as base64 and
 * an error as errorMsg.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt.api;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.SPDBDCCommConfig;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * Shared by the DY47, WJ01 and WJ12 calls; each call opens its own connection.
 */
final class SPDBDCFrontClient {

    static JSONObject post(String code, String accNo, String transDate, String receiptNo) throws IOException {
        // Settings are built on every call for the login currently in EBContext, so the context
        // must name the login first.
        SPDBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(SPDBDCCommConfig.class, EBContext.getContext().getBankLoginID());
        JSONObject body = new JSONObject();
        body.put("accNo", accNo);
        body.put("transDate", transDate);
        // Only WJ12 gives a receipt number; DY47 and WJ01 pass null.
        body.put("receiptNo", receiptNo);
        // The code is the path after host and port over plain HTTP, so WJ01 posts to /WJ01.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + config.getHost() + ":" + config.getPort() + "/" + code).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer;
        // HttpURLConnection throws an IOException from getInputStream on an error status, so only
        // successful answers reach the errorMsg check.
        try (InputStream in = connection.getInputStream()) {
            answer = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The message is prefixed by the code, e.g. "WJ01: " followed by the front's text.
        if (answer.containsKey("errorMsg")) {
            throw new ReceiptException(code + ": " + answer.getString("errorMsg"));
        }
        return answer;
    }

    /**
     * Creates the folder tree, then writes the decoded bytes of the content field, replacing any
     * file of that name.
     */
    static void save(JSONObject answer, String folder, String fileName) throws IOException {
        new File(folder).mkdirs();
        Files.write(new File(folder, fileName).toPath(), answer.getBytes("content"));
    }
}
