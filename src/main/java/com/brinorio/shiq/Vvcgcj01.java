/*
 * Hosts the game page in a WebView on top of the fullscreen base activity and links it to native
 * code. onCreate creates a new Laegq3w5.instance, sets up the WebView and the Web2Native
 * JavaScript interface, and attaches keyboard resizing. It then fetches a config asynchronously
 * from web2Native.buildAccountUrl. Only a successful response whose code is 0 calls
 * Laegq3w5.instance.init2 and loads the game from its res_url. Lifecycle callbacks are forwarded
 * to Laegq3w5.instance and also control any playing video. The public methods handle preferences,
 * restarting or exiting, video playback and file downloads to external storage, and report back to
 * the page through JsBridge.callJs.
 */
package com.brinorio.shiq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinorio.shiq.common.JsBridge;
import com.brinorio.shiq.common.Emi7264l;
import com.brinorio.shiq.common.WebSettingsHelper;
import com.brinorio.shiq.core.Laegq3w5;
import com.brinorio.shiq.core.Web2Native;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Vvcgcj01 extends BaseFullscreenActivity {
    private WebView webView;
    private VideoView videoView;
    /**
     * Holds the game URL with its cache-busting suffix; shouldOverrideUrlLoading compares every
     * navigation against it.
     */
    private String loadedUrl;
    private TextView messageView;
    /**
     * Kept from onCreate because init2 runs later, only after the config response arrives.
     */
    private Bundle savedState;
    private SharedPreferences prefs;
    private Web2Native web2Native;

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on onCreate having already assigned Laegq3w5.instance, which the activity
        // lifecycle guarantees by running onCreate before onStart.
        Laegq3w5.instance.onStart2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // videoView stays null until PlayVideo is first called.
        if (videoView != null)
            videoView.start();
        Laegq3w5.instance.onResume2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.pause();
        Laegq3w5.instance.onPause2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Laegq3w5.instance.onStop2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null)
            videoView.stopPlayback();
        Laegq3w5.instance.onDestroy2();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Laegq3w5.instance.onSaveInstanceState2(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Laegq3w5.instance.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every back press and passes it to the page's onKeyDownBack handler, so back
        // never closes the activity by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JsBridge.callJs("onKeyDownBack", webView);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before anything reads Laegq3w5.instance; each activity creation replaces any
        // earlier instance.
        initCoreHelper();

        prefs = getPreferences(Context.MODE_PRIVATE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = (WebView) findViewById(R.id.main_webview);
        this.savedState = savedInstanceState;
        setupWebView();
        this.web2Native = new Web2Native(this);
        // Injected objects become visible to pages loaded afterwards, so this comes before any
        // loadUrl.
        webView.addJavascriptInterface(this.web2Native, "Web2Native");

        KeyboardResizeAssist.assistActivity(this);
        // Needs web2Native, which is set just above, to build the request URL.
        fetchGameConfig();
        initMessageView();
    }

    /**
     * 初始化核心助理
     */
    private void initCoreHelper() {
        Laegq3w5.instance = new Laegq3w5();
    }

    /**
     * 初始化message 表示系统提示
     */
    private void initMessageView() {
        messageView = (TextView) findViewById(R.id.message);

        messageView.append("If you can't enter the game,please");
        SpannableString reloadLink = new SpannableString(" click here ");
        // The span covers the whole " click here " text, so any tap on it reaches the span.
        reloadLink.setSpan(new WebViewReloadSpan(webView), 0, reloadLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.append(reloadLink);
        messageView.append("to refresh");
        messageView.setMovementMethod(ClickableLinkMovementMethod.getInstance());

        // Returning true consumes long presses, so no selection or context menu opens on the
        // message.
        messageView.setOnLongClickListener(v -> true);
    }

    /**
     * 本地数据保存
     *
     * @param key   公用数据key
     * @param value 公用数据value
     */
    public void putPreference(String key, String value) {
        // commit writes synchronously and blocks the caller until the value is stored.
        prefs.edit().putString(key, value).commit();
    }

    public String getPreference(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * 获取游戏全局配置参数
     */
    private void fetchGameConfig() {
        // A new client is built for each call, with 40-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(40000, TimeUnit.MILLISECONDS)
                .readTimeout(40000, TimeUnit.MILLISECONDS)
                .build();

        String url = web2Native.buildAccountUrl();

        JsBridge.log(url);

        Request request = new Request.Builder().url(url).get().build();

        // enqueue runs the callbacks on an OkHttp background thread, which is why the WebView work
        // below is moved to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsBridge.log("config failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string(); // read off the main thread; string() closes the body
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-2xx status or a code other than 0 loads nothing and does not
                        // retry; only the reload link in the message view is left.
                        if (response.isSuccessful()) {
                            Emi7264l jsonMessage = new Emi7264l();
                            jsonMessage.merge(body);
                            if (jsonMessage.getInt("code") == 0) {
                                applyGameConfig(jsonMessage);
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * 应用游戏全局配置参数
     *
     * @param config 配置
     */
    private void applyGameConfig(Emi7264l config) {
        // This is the only place init2 is called, so Laegq3w5.instance is initialized only after a
        // good config arrives.
        Laegq3w5.instance.init2(this, webView, savedState);

        Emi7264l data = new Emi7264l();
        // The data field arrives as a string and is parsed into a second Emi7264l before its keys
        // are read.
        data.merge(config.getString("data"));
        String resUrl = data.getString("res_url");
        String testIndex = this.web2Native.getTestIndex();  //取SDK环境，测试还是原计
        if (testIndex.equals("1")) {
            // Example: "/game/1/index.html" becomes "/game/0/index.html"; replace changes every
            // "/1/" in the URL, not just the first.
            resUrl = resUrl.replace("/1/", "/0/");
        }
        // Order: the page starts loading, then Web2Native receives the settings, then the same
        // data goes to Laegq3w5.instance.
        loadGameUrl(resUrl);
        web2Native.loadSettings(data);
        Laegq3w5.instance.onJsEvent(data);
    }

    /**
     * 加载游戏
     *
     * @param url res_url
     */
    private void loadGameUrl(String url) {
        // A new millisecond timestamp makes each launch request a distinct URL, such as
        // "index.html?v=<millis>", so cached copies are bypassed.
        url += "?v=" + System.currentTimeMillis();
        JsBridge.log(url);
        webView.loadUrl(url);
        loadedUrl = url;
    }

    /**
     * 设置WebView
     */
    private void setupWebView() {
        webView.setBackgroundColor(Color.BLACK);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettingsHelper.setting(webView.getSettings());

        webView.setWebViewClient(webViewClient);
    }

    /**
     * Initialized at construction, before onCreate, so setupWebView can attach it.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Exact string match, including the ?v= suffix, so any other URL goes to an external
            // app and the WebView cancels the navigation by returning true.
            boolean needOpen = !loadedUrl.equals(request.getUrl().toString());
            if (needOpen) {
                JsBridge.log("already interceptRequest url" + request.getUrl().toString());
                Intent intent = new Intent();
                intent.setData(request.getUrl());
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves the choice of app to the system's
                // resolution of ACTION_VIEW with CATEGORY_BROWSABLE.
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
                return true;
            }
            webView.stopLoading();
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The view stays black until the first page finishes, then turns transparent so views
            // behind it can show through.
            webView.setBackgroundColor(Color.TRANSPARENT);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            JsBridge.log(error.toString());
            // Only main-frame failures reload the page; failed subresources are just logged. Each
            // further main-frame failure triggers another reload.
            if (request.isForMainFrame())
                webView.reload();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            JsBridge.log(errorResponse.toString());
            if (request.isForMainFrame())
                webView.reload();
        }
    };


    public void restartApp() {
        // NEW_TASK together with CLEAR_TASK discards the current task, so the launcher activity
        // starts fresh.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void Exit() {
        // Ends the process at once; onPause, onStop and onDestroy are not run.
        System.exit(0);
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
    }


    public void PlayVideo(final String url) {
        // Each call adds a new full-size VideoView over the WebView in the container.
        videoView = new VideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        FrameLayout container = (FrameLayout) findViewById(R.id.webview_container);
        container.addView(videoView, params);
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The file name is the text after the last "/", e.g. ".../cg/intro.mp4" gives
        // "<external>/intro.mp4". This is the same rule downloadFile uses, so a downloaded video
        // plays from disk.
        File downFile = new File(baseDir, url.substring(url.lastIndexOf("/") + 1));
        if (downFile.exists()) {
            JsBridge.log("playvedio:" + downFile.getAbsolutePath());
            videoView.setVideoPath(downFile.getAbsolutePath());
        } else {
            videoView.setVideoURI(Uri.parse(url));
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                FrameLayout videoContainer = (FrameLayout) findViewById(R.id.webview_container);
                // Removes the finished video and tells the page through videoOver.
                videoContainer.removeView(videoView);
                videoView.setVisibility(View.GONE);
                videoView.suspend();
                JsBridge.callJs("videoOver", webView);
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                JsBridge.log("preload finish");
            }

        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Deletes the local copy, since it may be bad, and switches the source to the
                // remote URL.
                String videoDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                File videoFile = new File(videoDir, url.substring(url.lastIndexOf("/") + 1));
                videoFile.delete();
                videoView.setVideoURI(Uri.parse(url));
                return false;
            }
        });

    }

    public String getCacheDirPath() {
        // Uses the external cache when storage is mounted or built in; otherwise it falls back to
        // internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return getExternalCacheDir().getPath();
        } else {
            return getCacheDir().getPath();
        }
    }

    /**
     * 通知预加载已结束
     */
    private void notifyPreloadFinished() {
        // Called from OkHttp threads, and the WebView must only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsBridge.callJs("preloadCGOver", webView);
            }
        });
    }

    /**
     * 添加下载文件
     * path，保存到External
     */


    public void downloadFile(final String url) {
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File downFile = new File(baseDir, url.substring(url.lastIndexOf("/") + 1));
        // An existing file counts as already downloaded, and the page is told right away.
        if (downFile.exists()) {
            JsBridge.log("exist downloadFile" + downFile.getAbsolutePath());
            notifyPreloadFinished();
            return;
        }
        try {
            // Creates an empty placeholder; any failure here is ignored, and the download below
            // still writes the file.
            downFile.createNewFile();
        } catch (Exception e) {
            // ignored
        }

        final long startTime = System.currentTimeMillis();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder().url(url)
                .addHeader("Connection", "close")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                JsBridge.log("download failed");
                // Deleting the placeholder lets the next call retry the download, because the
                // existence check above would otherwise skip it.
                downFile.delete();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                boolean done = false;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status jumps to the outer catch, leaving done false so the file is
                    // deleted.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(downFile);
                    long sum = 0;
                    try {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Example: 512000 of 1024000 bytes gives 50.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            JsBridge.log("download progress : " + progress);
                        }
                        fos.flush();
                        // Set only after every byte is written and flushed; any exception before
                        // this leaves it false.
                        done = true;
                        // 下载完成
                        JsBridge.log("download success");

                        final long totalTime = System.currentTimeMillis() - startTime;
                        JsBridge.log("totalTime=" + totalTime);

                    } catch (Exception e) {
                        e.printStackTrace();
                        JsBridge.log("download failed : " + e.getMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    JsBridge.log("download failed : " + e.getMessage());

                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                    if (!done)
                        downFile.delete(); // an empty or partial file would pass for a finished preload
                    // Runs in finally, so each response notifies the page once, whether it
                    // succeeded or failed.
                    notifyPreloadFinished();
                }

            }
        });

    }
}
