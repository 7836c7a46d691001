package com.ahmadrosid.svgloader;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the SVG image loader library, which no package registry here serves: only the calls
 * the app makes. It shows the loading placeholder, fetches the SVG with okhttp off the main thread,
 * renders it with androidsvg and sets it on the view on the main thread; any failure shows the
 * error placeholder.
 */
public class SvgLoader {
    private static final OkHttpClient client = new OkHttpClient();
    private Activity activity;
    private int loading;
    private int error;

    public static SvgLoader pluck() {
        return new SvgLoader();
    }

    public SvgLoader with(Activity activity) {
        this.activity = activity;
        return this;
    }

    public SvgLoader setPlaceHolder(int loading, int error) {
        this.loading = loading;
        this.error = error;
        return this;
    }

    public void load(String url, final ImageView target) {
        target.setImageResource(loading);
        final Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            target.setImageResource(error);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(target, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Drawable drawable = null;
                try {
                    if (response.isSuccessful()) {
                        drawable = new PictureDrawable(SVG.getFromInputStream(response.body().byteStream()).renderToPicture());
                    }
                } catch (Exception e) {
                    drawable = null;
                } finally {
                    response.close();
                }
                show(target, drawable);
            }
        });
    }

    private void show(final ImageView target, final Drawable drawable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (drawable == null) {
                    target.setImageResource(error);
                } else {
                    // Pictures are drawn only by the software renderer.
                    target.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    target.setImageDrawable(drawable);
                }
            }
        });
    }
}
