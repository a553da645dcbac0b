/*
 * Runs a single-screen Android client that offers a free or a premium mode and then shows the
 * converter site in a WebView. Premium mode posts the typed username to the server's
 * api/login-premium endpoint through OkHttp and saves it in SharedPreferences on success. On each
 * later launch the saved username is re-checked after a two-second splash, and the app stays
 * premium if the network call fails. Each mode installs a WebViewClient whose onPageFinished
 * writes or removes premium_token and premium_username in the page's localStorage, then calls the
 * page's cekStatusPremiumDanUbahUI when defined. isPremiumLoggedIn decides whether btnHome logs
 * out or goes home, and file chooser and download events are passed to startActivityForResult and
 * DownloadManager.
 */
package com.selrovia.transcode;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private WebView webView;
    private LinearLayout layoutSplashScreen;
    private TextView tvStatusLoadingSplash;
    /**
     * One client serves both the launch re-check and the manual verification, so both calls share
     * its connection pool.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private SharedPreferences sharedPreferences;

    // Layar & Elemen UI Modular
    private LinearLayout layoutPilihanAwal, layoutInputLisensi, layoutUtamaDasbor;
    private Button btnPilihFree, btnPilihPremium, btnVerifikasiLisensi, btnHome, btnTiktokStudio;
    private EditText etKunciLisensi;
    /**
     * Read by btnHome to choose between logging out and reloading the site root. It is set true by
     * the JSON success path of verification and by masukKeDasborPremium, and set false by the free
     * button and both logout paths.
     */
    private boolean isPremiumLoggedIn = false;

    // Alamat server situs; di perangkat selalu bawaan, untuk uji bisa diarahkan lewat properti sistem utiz.server
    private final String alamatServer = System.getProperty("utiz.server", "https://media-converter.example/");

    // Handle File Upload WebView
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Request code matched in onActivityResult to route the chooser result back to the pending
     * WebView callback.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Inisialisasi ID UI Elemen
        layoutPilihanAwal = findViewById(R.id.layoutPilihanAwal);
        layoutInputLisensi = findViewById(R.id.layoutInputLisensi);
        layoutUtamaDasbor = findViewById(R.id.layoutUtamaDasbor);

        btnPilihFree = findViewById(R.id.btnPilihFree);
        btnPilihPremium = findViewById(R.id.btnPilihPremium);
        btnVerifikasiLisensi = findViewById(R.id.btnVerifikasiLisensi);
        btnHome = findViewById(R.id.btnHome);
        btnTiktokStudio = findViewById(R.id.btnTiktokStudio);
        etKunciLisensi = findViewById(R.id.etKunciLisensi);
        webView = findViewById(R.id.utizWebView);
        layoutSplashScreen = findViewById(R.id.layoutSplashScreen);
        tvStatusLoadingSplash = findViewById(R.id.tvStatusLoadingSplash);

        // The same "UtizPrefs" file is reopened by name in the verify and logout handlers, so all
        // of them read and write one store.
        sharedPreferences = getSharedPreferences("UtizPrefs", Context.MODE_PRIVATE);
        // Null means no saved premium login; the key is written only after a verification whose
        // response parses as JSON and counts as success.
        String savedUsername = sharedPreferences.getString("premium_username", null);
        
        // LOGIKA AUTO-LOGIN: verifikasi ulang ke server, tetap masuk bila server tidak terjangkau
        if (savedUsername != null) {
            layoutSplashScreen.setVisibility(View.VISIBLE);
            tvStatusLoadingSplash.setText("Sinkronisasi akun premium dengan server...");

            // A Handler built without a Looper argument binds to the calling thread's looper, here
            // the main thread. The request starts 2000 ms later, and the splash stays visible
            // until one of the callbacks hides it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestBody formBody = new FormBody.Builder().add("username", savedUsername).build();
                    Request request = new Request.Builder().url(alamatServer + "api/login-premium").post(formBody).build();

                    // enqueue runs the call on OkHttp's worker threads, so every view change in
                    // the callbacks is posted back with runOnUiThread.
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                    layoutSplashScreen.setVisibility(View.GONE);
                                    Toast.makeText(MainActivity.this, "⚠️ Gagal verifikasi online (Mode Offline Aktif).", Toast.LENGTH_SHORT).show();
                                    // A network failure still grants premium access from the
                                    // stored username, with a toast saying offline mode is active.
                                    masukKeDasborPremium(savedUsername);
                        }
                    });
                }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // The body is read to a string on the worker thread before the hop to
                            // the UI thread; string() consumes the body, so it is read only this
                            // once.
                            final String responseData = response.body().string();
                            runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                    layoutSplashScreen.setVisibility(View.GONE);
                                    try {
                                        JSONObject jsonResponse = new JSONObject(responseData);
                                        // Counts as success when the JSON field success is true,
                                        // or when the raw body contains the text "true" anywhere;
                                        // anything else clears the saved login.
                                        if (jsonResponse.optBoolean("success", false) || responseData.contains("true")) {
                                            masukKeDasborPremium(savedUsername);
                                        } else {
                                            eksekusiAutoLogoutSesiMati();
                            }
                        } catch (Exception e) {
                                        // Reached when the body is not valid JSON; the same
                                        // decision is then made by substring checks for "true" or
                                        // "success" alone.
                                        if (responseData.contains("true") || responseData.contains("success")) {
                                            masukKeDasborPremium(savedUsername);
                            } else {
                                            eksekusiAutoLogoutSesiMati();
                            }
                                    }
                        }
                    });
                }
            });
                }
            }, 2000);
        }

        // These settings are applied once; only the WebViewClient is swapped later, each time a
        // mode is chosen.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Exposes an object to page scripts under the name JembatanUtiz, whose isAppOfficial
        // always returns true.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public boolean isAppOfficial() {
                return true;
            }
        }, "JembatanUtiz");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // INTERAKSI BUTTON PILIHAN
        btnPilihFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPremiumLoggedIn = false;
                layoutPilihanAwal.setVisibility(View.GONE);
                layoutUtamaDasbor.setVisibility(View.VISIBLE);
                btnTiktokStudio.setVisibility(View.GONE);
                btnHome.setText("🏠 Dasbor Utiz");
                btnHome.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#4b5563")));

                // MEMBERSIHKAN TOKEN PREMIUM DARI BROWSER SETELAH HALAMAN DIMUAT
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Hapus sisa token premium di memori browser internal
                        view.evaluateJavascript("window.localStorage.removeItem('premium_token');", null);
                        view.evaluateJavascript("window.localStorage.removeItem('premium_username');", null);
                        // Paksa kalkulasi fungsi mode FREE terkunci
                        view.evaluateJavascript("if(typeof cekStatusPremiumDanUbahUI === 'function') { cekStatusPremiumDanUbahUI(); }", null);
                    }
                });
                // The client is set before this load so that its onPageFinished hook sees the very
                // first page.
                webView.loadUrl(alamatServer);
            }
        });

        // Only reveals the username input; the network check starts from btnVerifikasiLisensi.
        btnPilihPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutInputLisensi.setVisibility(View.VISIBLE);
            }
        });

        btnVerifikasiLisensi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed, so an input of only spaces counts as empty
                // and is rejected before any request is sent.
                final String usernameInputan = etKunciLisensi.getText().toString().trim();
                if (usernameInputan.isEmpty()) {
                    Toast.makeText(MainActivity.this, "⚠️ Username tidak boleh kosong!", Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(MainActivity.this, "⏳ Memverifikasi ke database server...", Toast.LENGTH_SHORT).show();
                // Disabled while the request is in flight so repeated taps cannot start duplicate
                // calls; both callbacks enable it again.
                btnVerifikasiLisensi.setEnabled(false);

                RequestBody formBody = new FormBody.Builder().add("username", usernameInputan).build();
                Request request = new Request.Builder().url(alamatServer + "api/login-premium").post(formBody).build();

                httpClient.newCall(request).enqueue(new Callback() {
            @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            btnVerifikasiLisensi.setEnabled(true);
                                Toast.makeText(MainActivity.this, "🚨 Gagal terhubung ke server! Cek jaringan.", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        final String responseData = response.body().string();
                        runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                                btnVerifikasiLisensi.setEnabled(true);
                                try {
                                    JSONObject jsonResponse = new JSONObject(responseData);
                                    if (jsonResponse.optBoolean("success", false) || responseData.contains("true")) {
                                        // JIKA SUKSES, LANGSUNG MASUK DI SINI:
                                        String tokenDariServer = jsonResponse.optString("token", "token_valid_utiz_premium");

                                        Toast.makeText(MainActivity.this, "⭐ PREMIUM VALID! Akses Terbuka.", Toast.LENGTH_SHORT).show();

                                        // Simpan data login permanen ke HP
                                        SharedPreferences.Editor editor = getSharedPreferences("UtizPrefs", MODE_PRIVATE).edit();
                                        editor.putString("premium_username", usernameInputan);
                                        editor.apply();

                                        isPremiumLoggedIn = true;
                                        Toast.makeText(MainActivity.this, "⭐ PREMIUM VALID! Akses Terbuka.", Toast.LENGTH_SHORT).show();
                                        btnHome.setText("🚪 Log Out");
                                        btnHome.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ef4444")));

                                        // Pindah ke antarmuka Web
                                        layoutPilihanAwal.setVisibility(View.GONE);
                                        layoutUtamaDasbor.setVisibility(View.VISIBLE);
                                        btnTiktokStudio.setVisibility(View.VISIBLE);
                                        
                                        // Set Web Client baru yang AKTIF disuntikkan Javascript
                                        webView.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                super.onPageFinished(view, url);
                                                // Suntikkan token premium ke memori web
                                                view.evaluateJavascript("window.localStorage.setItem('premium_token', " + JSONObject.quote(tokenDariServer) + ");", null);
                                                view.evaluateJavascript("window.localStorage.setItem('premium_username', " + JSONObject.quote(usernameInputan) + ");", null);
                                                // Perbarui UI web ke mode PREMIUM
                                                view.evaluateJavascript("if(typeof cekStatusPremiumDanUbahUI === 'function') { cekStatusPremiumDanUbahUI(); }", null);
                                            }
                                        });

                                        webView.loadUrl(alamatServer);
                                } else {
                                        // JIKA SERVER MEMBALAS GAGAL:
                                        String pesanGagal = jsonResponse.optString("message", "Username tidak terdaftar sebagai Premium!");
                                        Toast.makeText(MainActivity.this, "❌ " + pesanGagal, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                    // In this non-JSON success path the username is not saved and
                                    // isPremiumLoggedIn and btnHome's text are left unchanged, so
                                    // btnHome keeps its free-mode reload behavior and the next
                                    // launch shows the choice screen again.
                                    if (responseData.contains("true") || responseData.contains("success")) {
                                        Toast.makeText(MainActivity.this, "⭐ PREMIUM VALID!", Toast.LENGTH_SHORT).show();
                                        layoutPilihanAwal.setVisibility(View.GONE);
                                    layoutUtamaDasbor.setVisibility(View.VISIBLE);
                                    btnTiktokStudio.setVisibility(View.VISIBLE);
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                                // With no parsed response, the fixed placeholder
                                                // token is written instead of a server value.
                                                view.evaluateJavascript("window.localStorage.setItem('premium_token', 'token_valid_utiz_premium');", null);
                                                view.evaluateJavascript("window.localStorage.setItem('premium_username', " + JSONObject.quote(usernameInputan) + ");", null);
                                                view.evaluateJavascript("if(typeof cekStatusPremiumDanUbahUI === 'function') { cekStatusPremiumDanUbahUI(); }", null);
                                        }
                                    });
                                    webView.loadUrl(alamatServer);
                                } else {
                                        // JIKA BALASAN SERVER BUKAN JSON DAN TIDAK MENANDAKAN SUKSES:
                                        Toast.makeText(MainActivity.this, "❌ Otentikasi Gagal! Periksa kembali username premium Anda.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            });
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btnHome has two roles: it logs out when isPremiumLoggedIn is true and reloads
                // the site root otherwise.
                if (isPremiumLoggedIn) {
                    // SKENARIO LOG OUT JIKA AKUN PREMIUM MENEKAN TOMBOL LOG OUT
                    SharedPreferences.Editor editor = getSharedPreferences("UtizPrefs", MODE_PRIVATE).edit();
                    // clear() removes every key in UtizPrefs, not just premium_username.
                    editor.clear();
                    editor.apply();

                    isPremiumLoggedIn = false;
                    layoutUtamaDasbor.setVisibility(View.GONE);
                    layoutPilihanAwal.setVisibility(View.VISIBLE);
                    layoutInputLisensi.setVisibility(View.GONE);
                    etKunciLisensi.setText("");

                    // MEMBUANG TOKEN PREMIUM DARI WEB VIEW:
                    webView.evaluateJavascript("window.localStorage.removeItem('premium_token');", null);
                    webView.evaluateJavascript("window.localStorage.removeItem('premium_username');", null);
                    webView.loadUrl("about:blank"); // Kosongkan layar internal

                    Toast.makeText(MainActivity.this, "🚪 Berhasil Log Out dari Akun Premium.", Toast.LENGTH_SHORT).show();
                } else {
                    // SKENARIO: USER FREE MENEKAN TOMBOL DI BILAH BAWAH, MURNI JADI WEB NAVIGATION KE HOME
                webView.loadUrl(alamatServer);
                }
            }
        });

        // --- BUTTON TIKTOK STUDIO ---
        btnTiktokStudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetUrl = "https://www.tiktok.com/tiktokstudio/upload?desktop=1";

                // Konfigurasi Custom Tab
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(true);

                // Mematikan Instant Apps
                builder.setInstantAppsEnabled(false);

                CustomTabsIntent customTabsIntent = builder.build();

                // Header User-Agent desktop dan referrer Chrome
                Bundle headers = new Bundle();
                headers.putString("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36");
                customTabsIntent.intent.putExtra("com.android.browser.headers", headers);
                customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.android.chrome"));

                // Membuka Custom Tab
                customTabsIntent.launchUrl(MainActivity.this, Uri.parse(targetUrl));

                Toast.makeText(MainActivity.this, "🎬 Membuka TikTok Studio Desktop via Browser Aman", Toast.LENGTH_SHORT).show();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any earlier callback still pending is answered with null first. WebView expects
                // each chooser callback to receive a value, and doing this keeps it from waiting
                // forever.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                } catch (Exception e) {
                    uploadMessage = null;
                    return false;
                }
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The name is guessed from the URL, Content-Disposition and MIME type. Only a null
                // or empty result uses the fallback, for example Utiz_Result_<current millis>.mp4.
                String namaFileHasilTranscode = URLUtil.guessFileName(url, contentDisposition, mimetype);
                if (namaFileHasilTranscode == null || namaFileHasilTranscode.isEmpty()) {
                    namaFileHasilTranscode = "Utiz_Result_" + System.currentTimeMillis() + ".mp4";
                }
                downloadFileUtiz(url, namaFileHasilTranscode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseResult returns null when the user cancels. The stored callback is then cleared so
        // the next chooser starts fresh.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (uploadMessage == null) return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        }
    }

    /**
     * Time in milliseconds of the last back press on the dashboard with no web history left; 0
     * means no press yet.
     */
    private long waktuTekanKembaliTerakhir = 0;

    /**
     * On the dashboard, back first walks the WebView history. Once that is empty, two presses
     * within 2000 ms exit. Example: a press at 10000 stores 10000, and a second at 11500 passes
     * 12000 > 11500 and exits. A second at 12500 instead shows the toast again and stores 12500.
     */
    @Override
    public void onBackPressed() {
        // Cek apakah user sedang berada di Layar Dasbor WebView
        if (layoutUtamaDasbor.getVisibility() == View.VISIBLE) {
            // JIKA WEB BISA KEMBALI KE HALAMAN SEBELUMNYA, JALANKAN ITU DULU:
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                // SKENARIO TEKAN 2X KELUAR APLIKASI (EXIT APP)
                if (waktuTekanKembaliTerakhir + 2000 > System.currentTimeMillis()) {
                    finishAffinity(); // Keluar sepenuhnya dari aplikasi
                    // After finishAffinity closes this task's activities, the process itself is
                    // ended.
                    System.exit(0);
                } else {
                    Toast.makeText(getBaseContext(), "📱 Tekan sekali lagi untuk menutup aplikasi Utiz", Toast.LENGTH_SHORT).show();
                }
                waktuTekanKembaliTerakhir = System.currentTimeMillis();
            }
        } else {
            // Jika sedang di layar pemilihan awal (belum login), tombol back berfungsi normal
            super.onBackPressed();
        }
    }

    /**
     * Used only by the launch re-check. Unlike manual verification, it writes the username as both
     * premium_token and premium_username, because no server token is kept between launches.
     */
    private void masukKeDasborPremium(String username) {
        isPremiumLoggedIn = true;
        layoutPilihanAwal.setVisibility(View.GONE);
        layoutUtamaDasbor.setVisibility(View.VISIBLE);
        btnTiktokStudio.setVisibility(View.VISIBLE);
        btnHome.setText("🚪 Log Out");
        btnHome.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ef4444")));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript("window.localStorage.setItem('premium_token', " + JSONObject.quote(username) + ");", null);
                view.evaluateJavascript("window.localStorage.setItem('premium_username', " + JSONObject.quote(username) + ");", null);
                view.evaluateJavascript("if(typeof cekStatusPremiumDanUbahUI === 'function') { cekStatusPremiumDanUbahUI(); }", null);
            }
        });
        webView.loadUrl(alamatServer);
    }

    /**
     * Runs when the launch re-check gets a non-success reply. It clears the saved login through
     * the sharedPreferences field and returns to the choice screen with the license input hidden
     * and empty.
     */
    private void eksekusiAutoLogoutSesiMati() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        isPremiumLoggedIn = false;
        layoutUtamaDasbor.setVisibility(View.GONE);
        layoutPilihanAwal.setVisibility(View.VISIBLE);
        layoutInputLisensi.setVisibility(View.GONE);
        etKunciLisensi.setText("");
        webView.evaluateJavascript("window.localStorage.removeItem('premium_token');", null);
        webView.evaluateJavascript("window.localStorage.removeItem('premium_username');", null);
        // Loading about:blank replaces the converter page after its storage keys are removed.
        webView.loadUrl("about:blank");
        Toast.makeText(this, "🚨 Masa aktif akun premium Anda telah habis/dihapus!", Toast.LENGTH_LONG).show();
    }

    /**
     * Hands the URL to the system DownloadManager, which saves it to the public Downloads folder
     * and shows a notification while it runs and after it completes. Any exception thrown while
     * building or queuing the request is shown to the user as a toast with its message.
     */
    private void downloadFileUtiz(String urlDownload, String namaFile) {
        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(urlDownload);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, namaFile);
            request.allowScanningByMediaScanner();
            // When the download service is unavailable, nothing is queued and no toast is shown.
            if (downloadManager != null) {
                downloadManager.enqueue(request);
                Toast.makeText(this, "📥 Berhasil memicu unduhan: " + namaFile + " (Cek bilah notifikasi atas!)", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "❌ Gagal mengunduh berkas secara internal: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
