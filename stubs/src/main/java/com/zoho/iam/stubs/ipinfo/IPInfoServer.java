/*
 * Stand-in for the remote IP-info service, which can't be had here. A JDK HttpServer on a loopback
 * port answers GET /getipinfo?ip=...&type=json with the fields of the first address range in
 * ipinfo/ranges.json (on the classpath) that holds the address, every value as text, and 404 for
 * an address no range holds.
 */
package com.zoho.iam.stubs.ipinfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPInfoServer {

    public static HttpServer start(int port) throws IOException {
        JSONArray ranges;
        try (InputStream in = IPInfoServer.class.getResourceAsStream("/ipinfo/ranges.json")) {
            ranges = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getipinfo", exchange -> answer(exchange, ranges));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JSONArray ranges) throws IOException {
        String ip = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("ip=")) {
                ip = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        JSONObject fields = ip == null ? null : find(ranges, ip);
        byte[] body = (fields == null ? "{}" : fields.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(fields == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject find(JSONArray ranges, String ip) {
        try {
            BigInteger address = new BigInteger(1, InetAddress.getByName(ip).getAddress());
            for (int i = 0; i < ranges.length(); i++) {
                JSONObject range = ranges.getJSONObject(i);
                BigInteger from = new BigInteger(1, InetAddress.getByName(range.getString("from")).getAddress());
                BigInteger to = new BigInteger(1, InetAddress.getByName(range.getString("to")).getAddress());
                if (address.compareTo(from) >= 0 && address.compareTo(to) <= 0) {
                    JSONObject fields = new JSONObject(range.getJSONObject("fields").toMap());
                    fields.put("IP_ADDRESS", ip);
                    return fields;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
