/*
 * STAND-IN: penyedia WebView tiruan untuk Robolectric, yang tidak punya penyedia WebView (WebViewFactory.getProvider
 * melempar UnsupportedOperationException). Hanya bagian yang dipakai aplikasi: FileChooserParams.parseResult ->
 * getStatics().parseFileChooserResult, yang mengambil Uri berkas dari Intent hasil pemilih berkas.
 * Dipasang sebagai shadow Robolectric lewat src/test/resources/robolectric.properties.
 */
package com.selrovia.transcode.stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.webkit.WebViewFactory", isInAndroidSdk = false)
public class PenyediaWebViewTiruan {

    @Implementation
    protected static WebViewFactoryProvider getProvider() {
        Object statics = Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
                new Class<?>[] {WebViewFactoryProvider.Statics.class}, (proxy, metode, argumen) -> {
                    if (!"parseFileChooserResult".equals(metode.getName())) {
                        throw new UnsupportedOperationException(metode.getName());
                    }
                    return hasilPemilihBerkas((Integer) argumen[0], (Intent) argumen[1]);
                });
        return (WebViewFactoryProvider) Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
                new Class<?>[] {WebViewFactoryProvider.class}, (proxy, metode, argumen) -> {
                    if (!"getStatics".equals(metode.getName())) {
                        throw new UnsupportedOperationException(metode.getName());
                    }
                    return statics;
                });
    }

    // Uri berkas dari Intent hasil bila pengguna memilih (RESULT_OK), selain itu null
    private static Uri[] hasilPemilihBerkas(int kodeHasil, Intent data) {
        if (kodeHasil != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[] {data.getData()};
    }
}
