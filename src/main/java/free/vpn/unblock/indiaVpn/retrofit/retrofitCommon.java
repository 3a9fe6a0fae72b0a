/*
 * Builds a fresh Retrofit client on every call, with Gson parsing bodies. Retrofit rejects a
 * baseUrl that doesn't end in a slash, and it resolves the relative path profile against it.
 */
package free.vpn.unblock.indiaVpn.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class retrofitCommon {

    public static APIService getAPIService(String baseUrl) {
        // Callbacks touch the views, so they run on the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(APIService.class);
    }
}
