package com.ha.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the QR service behind R.string.uploadimg_service, which can't be had here.
 * POST /uploadimg takes a multipart form (imgfile, customerid, clienttype), keeps the image in the
 * store dir, writes a QR code PNG holding the address where the image is served, and answers
 * {"code":200,"data":"<address of the QR PNG>"}. A missing or empty imgfile gets {"code":101},
 * an unknown customerid or clienttype {"code":400}. GET /files/NAME serves what it stored.
 */
public class QrService {
    private static final String CUSTOMER_ID = "1";
    private static final String CLIENT_TYPE = "2";
    private static final int QR_SIZE = 300;
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final File store;

    public QrService(File store) {
        this.store = store;
    }

    public void register(HttpServer server, String base) {
        store.mkdirs();
        server.createContext("/uploadimg", exchange -> upload(exchange, base));
        server.createContext("/files/", this::serve);
    }

    private void upload(HttpExchange exchange, String base) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, Part> parts = parse(exchange);
        String reply;
        Part image = parts.get("imgfile");
        if (!CUSTOMER_ID.equals(text(parts.get("customerid")))
                || !CLIENT_TYPE.equals(text(parts.get("clienttype")))) {
            reply = "{\"code\":400}";
        } else if (image == null || image.data.length == 0) {
            reply = "{\"code\":101}";
        } else {
            String ext = image.filename != null && image.filename.matches(".*\\.[A-Za-z0-9]{1,5}")
                    ? image.filename.substring(image.filename.lastIndexOf('.')) : "";
            File saved = File.createTempFile("img", ext, store);
            Files.write(saved.toPath(), image.data);
            File qr = new File(store, saved.getName() + ".qr.png");
            writeQr(base + "/files/" + saved.getName(), qr);
            reply = "{\"code\":200,\"data\":\"" + base + "/files/" + qr.getName() + "\"}";
        }
        send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(store, name);
        if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || name.contains("/")
                || name.startsWith(".") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void writeQr(String text, File out) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", out);
    }

    /** One field of a multipart/form-data body. */
    private static class Part {
        String filename;
        byte[] data;
    }

    private static String text(Part part) {
        return part == null ? null : new String(part.data, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its fields by name; anything else gives no fields. */
    private static Map<String, Part> parse(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = new HashMap<>();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : BOUNDARY.matcher(type);
        if (m == null || !type.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            // "--" after a delimiter closes the body; otherwise CRLF, the headers, a blank line, the data
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                break;
            }
            int start = indexOf(body, headerEnd, pos);
            int end = start < 0 ? -1 : indexOf(body, next, start + headerEnd.length);
            if (end < 0) {
                break;
            }
            String headers = new String(body, pos, start - pos, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                Part part = new Part();
                Matcher filename = FILENAME.matcher(headers);
                part.filename = filename.find() ? filename.group(1) : null;
                part.data = Arrays.copyOfRange(body, start + headerEnd.length, end);
                parts.put(name.group(1), part);
            }
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
