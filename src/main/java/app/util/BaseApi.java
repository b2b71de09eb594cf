package app.util;

import okhttp3.OkHttpClient;

/**
 * The base of the app's server clients: one HTTP client shared by all of them.
 */
public class BaseApi {
    protected static final OkHttpClient client = new OkHttpClient();
}
