/*
 * Builds an OkHttp request with the app's common headers and an MD5 "app-sign" header computed
 * over the query parameters. Callers add query parameters with addParam and form fields with
 * addFormParam, then call build. build computes the signature, which also fills the plain query
 * string, then sets the URL and, when form fields exist, a POST body. Only query parameters are
 * signed: they are sorted by key, URL-encoded, lowercased and followed by the API key. The "ts"
 * header is taken when the builder is constructed, not when build runs.
 */
package app.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.ApiConfig;
import app.util.Md5Utils;
import app.util.ServerClock;

import okhttp3.FormBody;
import okhttp3.Request;

public class SignedRequestBuilder {
    private Request.Builder requestBuilder;
    /**
     * Insertion-ordered, but buildSign re-sorts the entries, so the order of addParam calls does
     * not change the signature. Adding the same key twice keeps only the last value.
     */
    private Map<String, String> params;
    private List<Map.Entry<String, String>> sortedEntries;
    /**
     * Filled only by buildSign. build reads it after signing to form the URL, which is why signing
     * has to run first.
     */
    private StringBuilder query;
    private FormBody.Builder formBuilder;

    private String paramSeparator = "&";
    private String keyValueSeparator = "=";

    public SignedRequestBuilder() {
        requestBuilder = new Request.Builder();
        requestBuilder.header("ts", ServerClock.getInstance().getTimestamp());
        requestBuilder.header("app-id", ApiConfig.APP_ID);
        requestBuilder.header("platform", "android");
        requestBuilder.header("client-type", ApiConfig.CLIENT_TYPE);
        requestBuilder.header("channel-id", ApiConfig.CLIENT_VERSION);
        requestBuilder.header("device", ApiConfig.DEVICE);
    }

    /**
     * Sorts with String.compareTo, which is case-sensitive, so "Z" sorts before "a". Returns null
     * and leaves sortedEntries untouched when no parameters were added.
     */
    private List<Map.Entry<String, String>> sortedParams() {
        if (params == null) {
            return null;
        }
        sortedEntries = new ArrayList<>(params.entrySet());
        Collections.sort(sortedEntries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        return sortedEntries;
    }

    /**
     * Example: params b="2" and a="x y" sort to a, b. The signed text becomes "a=x%20y&b=2"
     * lowercased plus the API key, and query becomes "a=x y&b=2". Entries with null or blank
     * values are left out of both.
     */
    private String buildSign() {
        StringBuilder builder = new StringBuilder();
        try {
            sortedParams();
            if (sortedEntries != null) {
                int i = 0;
                query = new StringBuilder();
                for (Map.Entry<String, String> entry : sortedEntries) {
                    if (params.get(entry.getKey()) != null && params.get(entry.getKey()).trim().length() != 0) {

                        query.append(entry.getKey());
                        query.append(keyValueSeparator);
                        query.append(params.get(entry.getKey()));

                        builder.append(entry.getKey());
                        builder.append(keyValueSeparator);
                        builder.append(Uri.encode(params.get(entry.getKey()), "UTF-8"));

                        // A separator follows each kept entry except the last entry of the map,
                        // counted over all entries, blank ones included.
                        if (i != params.size() - 1) {
                            builder.append(paramSeparator);
                            query.append(paramSeparator);
                        }
                    } else if (i == params.size() - 1 && builder.length() > 0) {
                        // drop the trailing separator left by the previous entry
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    i++;
                }
            }
        } catch (Exception e) {
        }
        // With no parameters the signed text is empty, so the signature is the MD5 of the API key
        // alone.
        return Md5Utils.md5Upper(builder.toString().toLowerCase() + ApiConfig.API_KEY);
    }

    /**
     * The map is created on the first call. Without any call, build neither signs parameters nor
     * sets a user-id header.
     */
    public void addParam(String k, String v) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(k, v);
    }

    public void addFormParam(String k, String v) {
        if (formBuilder == null) {
            formBuilder = new FormBody.Builder();
        }
        formBuilder.add(k, v);
    }

    public Request build(String url) {
        requestBuilder.header("app-sign", buildSign());
        // The user-id header copies the "user_id" query parameter when one was added.
        if (params != null && params.containsKey("user_id")) {
            requestBuilder.header("user-id", params.get("user_id"));
        }
        // The query string is appended only when signing produced non-blank text; otherwise the
        // URL is used as given.
        if (query != null && query.toString().trim().length() != 0) {
            requestBuilder.url(url + "?" + query.toString());
        } else {
            requestBuilder.url(url);
        }
        if (formBuilder != null) {
            requestBuilder.post(formBuilder.build());
        }
        return requestBuilder.build();
    }
}
