/*
 * Keeps one TranslateClient per server address and builds a retrofit TranslateApi for it.
 * translate wraps the form POST in a UsableReplyCall. A ResponseCallback enqueued on that call is
 * replaced by its usableRepliesOnly wrapper, while any other Callback passes through untouched.
 * The language codes are read from ShiciApplication at the moment translate is called.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.galravia.translate.R;
import com.galravia.translate.ShiciApplication;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Online translation. One request carries the current left and right language codes and the
 * texts joined by "\n". The reply lists segments of [translated, original], for example
 * [[["Hola\n","Hello\n"],["mundo","world"]]]. The server address is the system property
 * "translate.server", else the string translate_server_url. Callbacks run on the main thread; a
 * ResponseCallback's onResponse gets only a successful reply with a body, any other reply goes to
 * its onFallback().
 */
public final class TranslateClient {
    private static TranslateClient instance;
    private final String baseUrl;
    private final TranslateApi api;

    interface TranslateApi {
        @FormUrlEncoded
        @POST("translate")
        Call<JsonArray> translate(@Field("sl") String source, @Field("tl") String target, @Field("q") String text);
    }

    private TranslateClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // Posting through a main-looper Handler is what makes every enqueued callback run on the
        // main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit requires the base URL to end with a slash and throws IllegalArgumentException
        // otherwise, so both the property and the resource must keep it.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(TranslateApi.class);
    }

    public static synchronized TranslateClient getInstance() {
        String defaultUrl = ShiciApplication.getInstance().getString(R.string.translate_server_url);
        String url = System.getProperty("translate.server", defaultUrl);
        // The address is resolved on every call; when it differs from the current client's, a new
        // client replaces it. synchronized keeps two callers from building separate clients.
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new TranslateClient(url);
        }
        return instance;
    }

    public Call<JsonArray> translate(List<String> texts) {
        ShiciApplication app = ShiciApplication.getInstance();
        // Texts are sent as one q field joined by newlines, so Hello and world become two lines of
        // the same field; an empty list sends an empty string.
        return new UsableReplyCall<>(api.translate(app.leftLanguageCode, app.rightLanguageCode, String.join("\n", texts)));
    }

    public Call<JsonArray> translate(String text) {
        return translate(Collections.singletonList(text));
    }

    /** Retrofit's call, but enqueue hands a ResponseCallback only the replies it can use. */
    private static final class UsableReplyCall<T> implements Call<T> {
        private final Call<T> call;

        UsableReplyCall(Call<T> call) {
            this.call = call;
        }

        @Override
        public void enqueue(Callback<T> callback) {
            // Callbacks that aren't ResponseCallbacks get every reply and failure as retrofit
            // delivers them.
            call.enqueue(callback instanceof ResponseCallback ? ((ResponseCallback<T>) callback).usableRepliesOnly() : callback);
        }

        @Override
        public Response<T> execute() throws IOException {
            // execute runs synchronously and returns retrofit's Response as it is, without the
            // usable-reply filter.
            return call.execute();
        }

        @Override
        public boolean isExecuted() {
            return call.isExecuted();
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean isCanceled() {
            return call.isCanceled();
        }

        @Override
        public Call<T> clone() {
            // A clone is wrapped again, so it keeps the same enqueue behaviour.
            return new UsableReplyCall<>(call.clone());
        }

        @Override
        public Request request() {
            return call.request();
        }

        @Override
        public Timeout timeout() {
            return call.timeout();
        }
    }
}
