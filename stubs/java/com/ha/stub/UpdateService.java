package com.ha.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the update server (R.string.service, /service). UpgradeService posts "JSON=" + a
 * JSON object whose REQUESTINFO.SERVICE names the call:
 * YX_SM_CLIENT_DATA keeps the PADINFO in memory; YX_SM_QUERY_VERSION_NO_USER describes the one APK
 * file it serves (size and MD5 read from the file at each query); YX_SM_DOWN_LOAD_FILE_NO_USER sends
 * that file from the offset of the RANGE header, or 404 for another version.
 */
public class UpdateService implements HttpHandler {
    private final File apk;
    private final String version;
    private final List<String> padInfos = new ArrayList<>();

    public UpdateService(File apk, String version) {
        this.apk = apk;
        this.version = version;
    }

    /** The PADINFO of each registration received, as JSON text. */
    public synchronized List<String> padInfos() {
        return new ArrayList<>(padInfos);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = JsonParser.parseString(body.substring(body.indexOf('=') + 1)).getAsJsonObject();
            String service = request.getAsJsonObject("REQUESTINFO").get("SERVICE").getAsString();
            System.out.println("update stub: " + service);
            JsonObject answer = new JsonObject();
            switch (service) {
                case "YX_SM_CLIENT_DATA":
                    synchronized (this) {
                        padInfos.add(String.valueOf(request.get("PADINFO")));
                    }
                    answer.addProperty("RESULT", "YX_RP_OK");
                    break;
                case "YX_SM_QUERY_VERSION_NO_USER":
                    if (apk == null || !apk.isFile()) {
                        answer.addProperty("RESULT", "YX_RP_NO_VERSION");
                        break;
                    }
                    JsonObject info = new JsonObject();
                    info.addProperty("VERSION", version);
                    info.addProperty("FILESIZE", String.valueOf(apk.length()));
                    info.addProperty("MD5", md5(apk));
                    info.addProperty("DESCRIPTION", apk.getName() + " " + version);
                    info.addProperty("UPDATETYPE", "0");
                    info.addProperty("UNZIPPATH", apk.getName());
                    answer.addProperty("RESULT", "YX_RP_OK");
                    answer.add("CLIENTVERSIONINFO", info);
                    break;
                case "YX_SM_DOWN_LOAD_FILE_NO_USER":
                    String wanted = request.getAsJsonObject("DOWNLOADINFO").get("VERSION").getAsString();
                    if (apk == null || !apk.isFile() || !wanted.equals(version)) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    sendFile(exchange);
                    return;
                default:
                    exchange.sendResponseHeaders(400, -1);
                    return;
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** Sends the file from the offset of a "bytes=N-" RANGE header (0 without one). */
    private void sendFile(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("RANGE");
        long offset = 0;
        if (range != null && range.startsWith("bytes=")) {
            offset = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        try (RandomAccessFile in = new RandomAccessFile(apk, "r")) {
            long left = in.length() - offset;
            if (left < 0) {
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(offset > 0 ? 206 : 200, left == 0 ? -1 : left);
            in.seek(offset);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
