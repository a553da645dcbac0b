/*
 * Robolectric tests that start the app from its manifest launcher intent and drive it through its
 * screen flow, its web view hooks, its downloads and its back button. Before starting, each
 * network test sets the system property "utiz.server" to one of two addresses: a local license
 * server that always rejects, or a loopback port with nothing listening. The tests then poll the
 * main looper until the app's toast appears. Stored state is checked in the "UtizPrefs" shared
 * preferences. After each test, bersihkan clears the property and stops the server, so no test
 * inherits another's address.
 */
package com.selrovia.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The script the tests expect to be injected last whenever a page finishes loading, after any
     * localStorage changes, in both free and premium mode.
     */
    private static final String CEK_STATUS = "if(typeof cekStatusPremiumDanUbahUI === 'function') { cekStatusPremiumDanUbahUI(); }";

    /**
     * Stays null unless arahkanKeServerTiruan ran, which is why bersihkan checks it before
     * stopping.
     */
    private HttpServer serverTiruan;
    private MainActivity activity;

    @After
    public void bersihkan() {
        // System properties live for the whole JVM, so leaving the address set would point later
        // tests at a stopped server or a dead port.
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
        // Binds a free loopback port only to learn its number; the try block closes the socket
        // before any request is made. The URL therefore points at a port where nothing normally
        // listens, so connections are refused and the app takes its offline or failure path.
        try (ServerSocket soket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("utiz.server", "http://127.0.0.1:" + soket.getLocalPort() + "/");
        }
    }

    private SharedPreferences prefs() {
        // The empty-prefs assertions read this file, so a rejected or logged-out user must leave
        // no keys in it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UtizPrefs", Context.MODE_PRIVATE);
    }

    // Memulai aktivitas peluncur dari manifest, seperti Android membuka aplikasi
    @SuppressWarnings("unchecked")
    private void mulaiAplikasi() throws Exception {
        // Resolving the launcher from the package manager also checks that the manifest declares
        // MainActivity as the launcher; any other class would make the cast below throw
        // ClassCastException.
        Intent peluncur = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selrovia.transcode");
        Class<? extends Activity> kelas = (Class<? extends Activity>) Class.forName(peluncur.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the views and web view
        // clients are in place before the test touches them.
        activity = (MainActivity) Robolectric.buildActivity(kelas, peluncur).setup().get();
    }

    /**
     * The type argument is inferred from the caller, so a wrong view type only fails when the
     * result is used.
     */
    private <T extends View> T v(int id) {
        return activity.findViewById(id);
    }

    private WebView webView() {
        return v(R.id.utizWebView);
    }

    // Layar pilihan awal tampil; splash, input lisensi, dan dasbor tersembunyi
    private void assertLayarPilihanAwal() {
        assertEquals(View.VISIBLE, v(R.id.layoutPilihanAwal).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutSplashScreen).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutInputLisensi).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutUtamaDasbor).getVisibility());
    }

    /**
     * Each round sleeps 20 ms to let the app's background threads progress, then idles the main
     * looper so their posted callbacks and toasts run. After 10 seconds the assertion fails
     * instead of spinning forever.
     */
    private void tungguSampai(BooleanSupplier kondisi) throws InterruptedException {
        long batas = System.currentTimeMillis() + 10000;
        while (!kondisi.getAsBoolean()) {
            assertTrue("waktu tunggu habis", System.currentTimeMillis() < batas);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tungguToast(String awalan) throws InterruptedException {
        // String.valueOf turns a missing toast into "null", which fails startsWith for every
        // prefix used here, so polling simply continues.
        tungguSampai(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(awalan));
    }

    // Halaman selesai dimuat: skrip yang disuntikkan WebViewClient aplikasi
    private List<String> skripSaatHalamanSelesai() {
        List<String> skrip = new ArrayList<>();
        // Robolectric loads no real pages, so this subclass records each script passed to
        // evaluateJavascript instead of running it, which lets the tests compare the exact scripts
        // and their order.
        WebView perekam = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                skrip.add(script);
            }
        };
        // Calls the app's own WebViewClient directly with the last loaded URL, standing in for the
        // page-finished event that would follow a real load.
        shadowOf(webView()).getWebViewClient().onPageFinished(perekam, shadowOf(webView()).getLastLoadedUrl());
        return skrip;
    }

    // Username tersimpan dari login premium sebelumnya: splash sinkronisasi, lalu verifikasi ulang setelah 2 detik
    private void mulaiDenganUsernameTersimpan() throws Exception {
        // commit() writes synchronously, so the saved username is already there when the activity
        // reads it during startup.
        prefs().edit().putString("premium_username", "budi").commit();
        mulaiAplikasi();
        assertEquals(View.VISIBLE, v(R.id.layoutSplashScreen).getVisibility());
        assertEquals("Sinkronisasi akun premium dengan server...",
                ((TextView) v(R.id.tvStatusLoadingSplash)).getText().toString());
        // Advancing the looper clock by 2000 ms fires the delayed re-verification the app
        // schedules behind the sync splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    // Di balik cek lisensi: username tersimpan dan server tidak menjawab (mode offline)
    private void masukPremiumOffline() throws Exception {
        arahkanKeServerMati();
        mulaiDenganUsernameTersimpan();
        // With no server reachable, the app keeps the saved user and continues into the premium
        // dashboard, as autoLogin_serverMatiMasukDasborPremium checks.
        tungguToast("⚠️ Gagal verifikasi online (Mode Offline Aktif).");
    }

    private void verifikasi(String username) {
        // The license field only becomes visible after choosing premium, so the click must come
        // before the text is set.
        v(R.id.btnPilihPremium).performClick();
        ((EditText) v(R.id.etKunciLisensi)).setText(username);
        v(R.id.btnVerifikasiLisensi).performClick();
    }

    @Test
    public void mulai_menampilkanLayarPilihanDanJembatanResmi() throws Exception {
        mulaiAplikasi();
        assertLayarPilihanAwal();
        Object jembatan = shadowOf(webView()).getJavascriptInterface("JembatanUtiz");
        // The bridge is found by reflection because its class is not referenced from here;
        // setAccessible lets the call work even if that class is not public.
        Method isAppOfficial = jembatan.getClass().getMethod("isAppOfficial");
        isAppOfficial.setAccessible(true);
        assertEquals(true, isAppOfficial.invoke(jembatan));
    }

    @Test
    public void free_membukaDasborSitusDanMembersihkanTokenPremium() throws Exception {
        mulaiAplikasi();
        v(R.id.btnPilihFree).performClick();
        assertEquals(View.VISIBLE, v(R.id.layoutUtamaDasbor).getVisibility());
        assertEquals(View.GONE, v(R.id.layoutPilihanAwal).getVisibility());
        assertEquals(View.GONE, v(R.id.btnTiktokStudio).getVisibility());
        assertEquals("🏠 Dasbor Utiz", ((Button) v(R.id.btnHome)).getText().toString());
        assertEquals("https://media-converter.example/", shadowOf(webView()).getLastLoadedUrl());
        // Free mode must wipe both premium localStorage keys before the status check runs, so a
        // page that was logged in before shows the free state.
        assertEquals(Arrays.asList("window.localStorage.removeItem('premium_token');",
                "window.localStorage.removeItem('premium_username');", CEK_STATUS), skripSaatHalamanSelesai());

        // Tombol home memuat situs lagi
        webView().loadUrl("https://media-converter.example/lain");
        v(R.id.btnHome).performClick();
        assertEquals("https://media-converter.example/", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void premium_menampilkanInputLisensi() throws Exception {
        mulaiAplikasi();
        v(R.id.btnPilihPremium).performClick();
        assertEquals(View.VISIBLE, v(R.id.layoutInputLisensi).getVisibility());
    }

    @Test
    public void verifikasi_usernameKosongTidakDikirim() throws Exception {
        mulaiAplikasi();
        // A username of only spaces counts as empty, and the button staying enabled shows that no
        // request was started.
        verifikasi("   ");
        assertEquals("⚠️ Username tidak boleh kosong!", ShadowToast.getTextOfLatestToast());
        assertTrue(v(R.id.btnVerifikasiLisensi).isEnabled());
    }

    @Test
    public void verifikasi_ditolakServerTiruan() throws Exception {
        arahkanKeServerTiruan();
        mulaiAplikasi();
        verifikasi("budi");
        // Checked right after the click, before any waiting: the button stays disabled while the
        // request is in flight.
        assertFalse(v(R.id.btnVerifikasiLisensi).isEnabled());
        tungguToast("❌ ");
        // The rejection text comes from the server's JSON message; the app prefixes it with the
        // cross mark.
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

    @Test
    public void autoLogin_ditolakServerTiruanLogOut() throws Exception {
        arahkanKeServerTiruan();
        mulaiDenganUsernameTersimpan();
        // A saved username that the server rejects on re-verification is treated as an expired
        // subscription: the prefs are cleared and the choice screen returns.
        tungguToast("🚨 Masa aktif");
        assertTrue(prefs().getAll().isEmpty());
        assertLayarPilihanAwal();
    }

    @Test
    public void autoLogin_serverMatiMasukDasborPremium() throws Exception {
        masukPremiumOffline();
        assertEquals(View.GONE, v(R.id.layoutSplashScreen).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.layoutUtamaDasbor).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.btnTiktokStudio).getVisibility());
        assertEquals("🚪 Log Out", ((Button) v(R.id.btnHome)).getText().toString());
        // In premium mode the dashboard loads the server base URL taken from the property, not the
        // public site.
        assertEquals(System.getProperty("utiz.server"), shadowOf(webView()).getLastLoadedUrl());
        List<String> skrip = skripSaatHalamanSelesai();
        // The username reaches localStorage as a double-quoted string literal, and the status
        // check must still come last.
        assertTrue(skrip.contains("window.localStorage.setItem('premium_username', \"budi\");"));
        assertEquals(CEK_STATUS, skrip.get(skrip.size() - 1));
    }

    @Test
    public void home_premiumLogOut() throws Exception {
        masukPremiumOffline();
        v(R.id.btnHome).performClick();
        assertTrue(prefs().getAll().isEmpty());
        assertLayarPilihanAwal();
        assertEquals("", ((EditText) v(R.id.etKunciLisensi)).getText().toString());
        // Logging out blanks the web view so the premium page no longer shows.
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("🚪 Berhasil Log Out dari Akun Premium.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tiktokStudio_membukaCustomTabDesktop() throws Exception {
        masukPremiumOffline();
        v(R.id.btnTiktokStudio).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.tiktok.com/tiktokstudio/upload?desktop=1", intent.getDataString());
        // The session extra marks this as a Custom Tab intent, and the browser headers bundle
        // carries a desktop user agent, so the studio upload page opens in its desktop layout.
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"));
        Bundle header = intent.getBundleExtra("com.android.browser.headers");
        assertTrue(header.getString("User-Agent").contains("Macintosh"));
        assertEquals(Uri.parse("android-app://com.android.chrome"), intent.getParcelableExtra(Intent.EXTRA_REFERRER));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("🎬 Membuka TikTok Studio"));
    }

    @Test
    public void unggah_pemilihBerkasMengembalikanUri() throws Exception {
        mulaiAplikasi();
        WebChromeClient.FileChooserParams permintaan = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"video/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"); }
        };
        List<Uri[]> hasilPertama = new ArrayList<>();
        List<Uri[]> hasilKedua = new ArrayList<>();
        WebChromeClient klien = shadowOf(webView()).getWebChromeClient();
        assertTrue(klien.onShowFileChooser(webView(), hasilPertama::add, permintaan));
        // A second chooser request while the first is still pending must resolve the first
        // callback with null, so the page is not left waiting on it.
        assertTrue(klien.onShowFileChooser(webView(), hasilKedua::add, permintaan));
        assertEquals(1, hasilPertama.size());
        assertNull(hasilPertama.get(0));

        // The first started intent belongs to the superseded request and is discarded; only the
        // second is answered.
        shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult dimulai = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, dimulai.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, dimulai.intent.getAction());
        Uri berkas = Uri.parse("content://media/external/video/7");
        // Returning RESULT_OK with a content URI must deliver exactly that URI to the second
        // callback, and nothing more to the first.
        shadowOf(activity).receiveResult(dimulai.intent, Activity.RESULT_OK, new Intent().setData(berkas));
        assertEquals(1, hasilKedua.size());
        assertEquals(Arrays.asList(berkas), Arrays.asList(hasilKedua.get(0)));
    }

    @Test
    public void unduh_masukDownloadManagerDenganNamaTebakan() throws Exception {
        mulaiAplikasi();
        // The filename in Content-Disposition, hasil_utiz.mp4, is expected as the saved name
        // rather than the last URL segment "123".
        shadowOf(webView()).getDownloadListener().onDownloadStart("https://media-converter.example/unduh/123",
                "Mozilla/5.0", "attachment; filename=\"hasil_utiz.mp4\"", "video/mp4", 1024);
        DownloadManager manajer = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manajer).getRequestCount());
        Uri tujuan = shadowOf(shadowOf(manajer).getRequest(0)).getDestination();
        // The request must target the public Downloads directory so the file appears in the
        // download notification.
        assertTrue(tujuan.getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/hasil_utiz.mp4"));
        assertEquals("📥 Berhasil memicu unduhan: hasil_utiz.mp4 (Cek bilah notifikasi atas!)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kembali_diDasborMundurLaluPeringatan() throws Exception {
        mulaiAplikasi();
        v(R.id.btnPilihFree).performClick();
        // While the web view has history, back steps back in it once instead of leaving the
        // dashboard.
        shadowOf(webView()).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());

        shadowOf(webView()).setCanGoBack(false);
        // With no history left, the first back press only warns, and the activity stays open.
        activity.onBackPressed();
        assertEquals("📱 Tekan sekali lagi untuk menutup aplikasi Utiz", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void kembali_diLayarPilihanMenutupAktivitas() throws Exception {
        mulaiAplikasi();
        // On the choice screen there is nothing to go back to, so one back press finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
