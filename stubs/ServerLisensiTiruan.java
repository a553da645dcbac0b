/*
 * STAND-IN: server lisensi tiruan pengganti server situs (https://media-converter.example/), yang tidak
 * terjangkau di mesin ini. Bukan server asli: hanya menjawab POST /api/login-premium (field form "username")
 * dan SELALU menolak dengan {"success":false,"message":...}. Tidak ada input, flag, atau setelan yang
 * membuatnya menerima. Jalur lain: 404. Hanya mendengar di loopback.
 *
 * Jalankan: java stubs/ServerLisensiTiruan.java PORT
 * lalu arahkan aplikasi ke sini dengan properti sistem -Dutiz.server=http://127.0.0.1:PORT/
 */
package com.selrovia.transcode.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ServerLisensiTiruan {

    public static void main(String[] args) throws IOException {
        HttpServer server = mulai(Integer.parseInt(args[0]));
        System.out.println("Server lisensi tiruan (selalu menolak) di http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer mulai(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ServerLisensiTiruan::layani);
        server.start();
        return server;
    }

    private static void layani(HttpExchange pertukaran) throws IOException {
        int kode = 404;
        String jawaban = "Tidak ditemukan";
        if ("POST".equals(pertukaran.getRequestMethod()) && "/api/login-premium".equals(pertukaran.getRequestURI().getPath())) {
            String isiForm = new String(pertukaran.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String username = "";
            for (String pasangan : isiForm.split("&")) {
                String[] kunciNilai = pasangan.split("=", 2);
                if (kunciNilai.length == 2 && "username".equals(URLDecoder.decode(kunciNilai[0], StandardCharsets.UTF_8))) {
                    username = URLDecoder.decode(kunciNilai[1], StandardCharsets.UTF_8).trim();
                }
            }
            kode = 200;
            jawaban = "{\"success\":false,\"message\":\"" + (username.isEmpty()
                    ? "Username kosong, tidak bisa diverifikasi"
                    : "Username '" + escapeJson(username) + "' tidak terdaftar sebagai Premium") + "\"}";
        }
        byte[] isi = jawaban.getBytes(StandardCharsets.UTF_8);
        pertukaran.getResponseHeaders().set("Content-Type", kode == 200 ? "application/json" : "text/plain");
        pertukaran.sendResponseHeaders(kode, isi.length);
        try (OutputStream keluar = pertukaran.getResponseBody()) {
            keluar.write(isi);
        }
    }

    // Tiap karakter username ditulis sebagai escape \\uXXXX JSON: aman untuk kutip, dan jawaban tidak pernah
    // memuat kata "true" (aplikasi menganggap jawaban yang memuatnya sebagai sukses).
    private static String escapeJson(String teks) {
        StringBuilder hasil = new StringBuilder();
        for (char c : teks.toCharArray()) {
            hasil.append(String.format("\\u%04x", (int) c));
        }
        return hasil.toString();
    }
}
