package com.os.future.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.os.future.utility.Constants;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: keeps a static context for Config and Util, sets up the image loader and
 * builds the Retrofit client every screen uses.
 */
public class App extends Application {

    private static App instance;
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A new App (as in each Robolectric test) re-initialises the loader with its own context.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The running application instance, used as a Context by static helpers.
     */
    public static Context getContext() {
        return instance;
    }

    /**
     * Retrofit client with a Gson converter. The base URL comes from the system property
     * "future.base_url", else Constants.Main_BASE_URL; the client is rebuilt when it changes.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty("future.base_url", Constants.Main_BASE_URL);
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers are handed to the main thread, as Retrofit does on a device; off a
                    // device (Robolectric) it would call back on OkHttp's own threads.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
