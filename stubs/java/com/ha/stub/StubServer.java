package com.ha.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's two servers, which can't be had here: the update server (UpgradeService
 * posts to R.string.service) and the QR service (image uploads to R.string.uploadimg_service).
 * Both run on this machine, on the port that those two strings name.
 *
 * Usage: StubServer --apk FILE --version VERSION [--port 18765] [--store DIR]
 */
public class StubServer {

    public static HttpServer start(int port, UpdateService update, QrService qr) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service", update);
        qr.register(server, "http://127.0.0.1:" + port);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = 18765;
        File apk = null;
        String version = null;
        File store = new File("target/stub-store");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--apk": apk = new File(args[i + 1]); break;
                case "--version": version = args[i + 1]; break;
                case "--store": store = new File(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        start(port, new UpdateService(apk, version), new QrService(store));
        System.out.println("stub server on http://127.0.0.1:" + port + " (Ctrl-C stops it)");
    }
}
