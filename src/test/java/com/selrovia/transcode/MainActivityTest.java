package com.selrovia.transcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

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
}

