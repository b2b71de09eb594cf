// Stand-in for BBK's account-auth requests (a sign-in service, not rebuilt): a typed set of parameters.
package com.eebbk.bfc.account.auth.client.request;

import java.util.Map;
import java.util.TreeMap;

public abstract class BaseRequest {

    public final int type;
    public final String content;

    BaseRequest(int type, Builder<?> builder) {
        this.type = type;
        this.content = builder.params.toString();
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B>> {

        final Map<String, String> params = new TreeMap<>();

        B put(String key, String value) {
            params.put(key, value);
            return (B) this;
        }

        public B setClientId(String clientId) {
            return put("client_id", clientId);
        }

        public B setClientKey(String clientKey) {
            return put("client_key", clientKey);
        }

        public B setClientKeyArgument(String argument) {
            return put("client_key_argument", argument);
        }
    }
}
