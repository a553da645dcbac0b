package com.selrovia.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.selrovia.transcode.stubs.ServerLisensiTiruan;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CEK_STATUS = "if(typeof cekStatusPremiumDanUbahUI === 'function') { cekStatusPremiumDanUbahUI(); }";

    private HttpServer serverTiruan;
    private MainActivity activity;

    @After
    public void bersihkan() {
        System.clearProperty("utiz.server");
        if (serverTiruan != null) {
            serverTiruan.stop(0);
        }
    }

    // --- Pembantu ---

    private void arahkanKeServerTiruan() throws Exception {
        serverTiruan = ServerLisensiTiruan.mulai(0);
        System.setProperty("utiz.server", "http://127.0.0.1:" + serverTiruan.getAddress().getPort() + "/");
    }

    private void arahkanKeServerMati() throws Exception {
        try (ServerSocket soket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("utiz.server", "http://127.0.0.1:" + soket.getLocalPort() + "/");
        }
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UtizPrefs", Context.MODE_PRIVATE);
    }

    // Memulai aktivitas peluncur dari manifest, seperti Android membuka aplikasi
    @SuppressWarnings("unchecked")
    private void mulaiAplikasi() throws Exception {
        Intent peluncur = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selrovia.transcode");
        Class<? extends Activity> kelas = (Class<? extends Activity>) Class.forName(peluncur.getComponent().getClassName());
        activity = (MainActivity) Robolectric.buildActivity(kelas, peluncur).setup().get();
    }

    private <T extends View> T v(int id) {
        return activity.findViewById(id);
    }

    private WebView webView() {
        return v(R.id.utizWebView);
    }

    private void tungguSampai(BooleanSupplier kondisi) throws InterruptedException {
        long batas = System.currentTimeMillis() + 10000;
        while (!kondisi.getAsBoolean()) {
            assertTrue("waktu tunggu habis", System.currentTimeMillis() < batas);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tungguToast(String awalan) throws InterruptedException {
        tungguSampai(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(awalan));
    }

    // Halaman selesai dimuat: skrip yang disuntikkan WebViewClient aplikasi
    private List<String> skripSaatHalamanSelesai() {
        List<String> skrip = new ArrayList<>();
        WebView perekam = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                skrip.add(script);
            }
        };
        shadowOf(webView()).getWebViewClient().onPageFinished(perekam, shadowOf(webView()).getLastLoadedUrl());
        return skrip;
    }

    // Di balik cek lisensi: username tersimpan dari login sebelumnya dan server tidak menjawab (mode offline)
    private void masukPremiumOffline() throws Exception {
        prefs().edit().putString("premium_username", "budi").commit();
        arahkanKeServerMati();
        mulaiAplikasi();
        assertEquals(View.VISIBLE, v(R.id.layoutSplashScreen).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        tungguToast("⚠️ Gagal verifikasi online (Mode Offline Aktif).");
    }

    private void verifikasi(String username) {
        v(R.id.btnPilihPremium).performClick();
        ((EditText) v(R.id.etKunciLisensi)).setText(username);
        v(R.id.btnVerifikasiLisensi).performClick();
    }

    // --- J1 ---

    @Test
    public void mulai_menampilkanLayarPilihanDanJembatanResmi() throws Exception {
        mulaiAplikasi();
        assertEquals(View.VISIBLE, v(R.id.layoutPilihanAwal).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutSplashScreen).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutInputLisensi).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutUtamaDasbor).getVisibility());
        Object jembatan = shadowOf(webView()).getJavascriptInterface("JembatanUtiz");
        Method isAppOfficial = jembatan.getClass().getMethod("isAppOfficial");
        isAppOfficial.setAccessible(true);
        assertEquals(true, isAppOfficial.invoke(jembatan));
    }

    // --- J4 ---

    @Test
    public void verifikasi_usernameKosongTidakDikirim() throws Exception {
        mulaiAplikasi();
        verifikasi("   ");
        assertEquals("⚠️ Username tidak boleh kosong!", ShadowToast.getTextOfLatestToast());
        assertTrue(v(R.id.btnVerifikasiLisensi).isEnabled());
    }

    @Test
    public void verifikasi_ditolakServerTiruan() throws Exception {
        arahkanKeServerTiruan();
        mulaiAplikasi();
        verifikasi("budi");
        assertFalse(v(R.id.btnVerifikasiLisensi).isEnabled());
        tungguToast("❌ ");
        assertEquals("❌ Username 'budi' tidak terdaftar sebagai Premium", ShadowToast.getTextOfLatestToast());
        assertTrue(v(R.id.btnVerifikasiLisensi).isEnabled());
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(View.VISIBLE, v(R.id.layoutPilihanAwal).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutUtamaDasbor).getVisibility());
    }

    @Test
    public void verifikasi_serverMati() throws Exception {
        arahkanKeServerMati();
        mulaiAplikasi();
        verifikasi("budi");
        tungguToast("🚨 Gagal terhubung ke server! Cek jaringan.");
        assertTrue(v(R.id.btnVerifikasiLisensi).isEnabled());
        assertTrue(prefs().getAll().isEmpty());
    }

    // --- J5, J6 ---

    @Test
    public void autoLogin_ditolakServerTiruanLogOut() throws Exception {
        prefs().edit().putString("premium_username", "budi").commit();
        arahkanKeServerTiruan();
        mulaiAplikasi();
        assertEquals(View.VISIBLE, v(R.id.layoutSplashScreen).getVisibility());
        assertEquals("Sinkronisasi akun premium dengan server...",
                ((android.widget.TextView) v(R.id.tvStatusLoadingSplash)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        tungguToast("🚨 Masa aktif");
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(View.GONE, v(R.id.layoutSplashScreen).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.layoutPilihanAwal).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutUtamaDasbor).getVisibility());
    }

    @Test
    public void autoLogin_serverMatiMasukDasborPremium() throws Exception {
        masukPremiumOffline();
        assertEquals(View.GONE, v(R.id.layoutSplashScreen).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.layoutUtamaDasbor).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.btnTiktokStudio).getVisibility());
        assertEquals("🚪 Log Out", ((Button) v(R.id.btnHome)).getText().toString());
        assertEquals(System.getProperty("utiz.server"), shadowOf(webView()).getLastLoadedUrl());
        List<String> skrip = skripSaatHalamanSelesai();
        assertTrue(skrip.contains("window.localStorage.setItem('premium_username', \"budi\");"));
        assertEquals(CEK_STATUS, skrip.get(skrip.size() - 1));
    }
}
