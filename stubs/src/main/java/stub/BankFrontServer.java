// Stand-in for the bank's front server: answers DY47, WJ01 and WJ12 from <data>/<accNo>/<yyyyMMdd>/ (DY47.json, <acceptNo>.pdf).
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BankFrontServer {
    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }

    public static HttpServer start(File data, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            File day = new File(data, request.getString("accNo") + File.separator + request.getString("transDate"));
            byte[] answer = answer(exchange.getRequestURI().getPath().substring(1), day, request.getString("receiptNo")).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    private static JSONObject answer(String code, File day, String receiptNo) throws IOException {
        JSONObject answer = new JSONObject();
        File records = new File(day, "DY47.json");
        File receipt = new File(day, receiptNo + ".pdf");
        if (!records.exists()) {
            answer.put("errorMsg", "no transactions for this account and day");
        } else if (code.equals("DY47")) {
            answer.put("records", JSON.parseArray(Files.readString(records.toPath())));
        } else if (code.equals("WJ01")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (File file : day.listFiles((folder, name) -> name.endsWith(".pdf"))) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    out.write(Files.readAllBytes(file.toPath()));
                }
            }
            answer.put("fileName", "Receipt_" + day.getName() + ".zip");
            answer.put("content", zip.toByteArray());
        } else if (code.equals("WJ12") && receipt.exists()) {
            answer.put("content", Files.readAllBytes(receipt.toPath()));
        } else {
            answer.put("errorMsg", "no such receipt: " + receiptNo);
        }
        return answer;
    }
}
