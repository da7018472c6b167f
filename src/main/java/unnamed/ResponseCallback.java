/*
 * Wraps a retrofit Callback so that a ResponseCallback sees exactly one of two outcomes per
 * request: onResponse for a usable reply or onFallback for everything else. TranslateClient's call
 * passes usableRepliesOnly() to retrofit in place of the callback itself.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for a TranslateClient call. onResponse gets only a successful reply with a body; any
 * other reply, and a request that got no reply (after onFailure), goes to onFallback(), where
 * callers show the original texts.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    /** A successful reply with a body. */
    @Override
    public abstract void onResponse(Call<T> call, Response<T> response);

    /** No usable reply. */
    public abstract void onFallback();

    /** The request got no reply at all; onFallback() follows. */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }

    /** What TranslateClient's call hands to retrofit: it sorts out the replies onResponse can't use. */
    final Callback<T> usableRepliesOnly() {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // isSuccessful means an HTTP code from 200 to 299; a success with a null body, or
                // an error code, goes to onFallback instead.
                if (response.isSuccessful() && response.body() != null) {
                    ResponseCallback.this.onResponse(call, response);
                } else {
                    onFallback();
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The subclass's onFailure runs first, so it can see the Throwable before the
                // fallback shows the originals.
                ResponseCallback.this.onFailure(call, t);
                onFallback();
            }
        };
    }
}
