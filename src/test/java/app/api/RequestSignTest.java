package app.api;

import static org.junit.Assert.assertEquals;

import com.tellalia.txb.erge.data.remote.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.http.BaseParams;

import okhttp3.Request;

/** Both request paths sign the sorted, encoded, lower-cased query plus a key with upper-case MD5. */
@RunWith(RobolectricTestRunner.class)
public class RequestSignTest {

    @Test
    public void apiRequestSignsItsSortedQuery() {
        ApiRequest request = new ApiRequest(0, 0, "data", String.class);
        request.getQueryParams().put("page", "2");
        request.load("http://127.0.0.1/v1/list");
        String sign = null;
        for (BaseParams.Header header : request.getRequestParams().getHeaders()) {
            if (header.key.equals("app-sign")) {
                sign = header.getValueStrOrNull();
            }
        }
        // MD5 of "device=mobile&page=2YOUR_SIGNATURE_KEY"
        assertEquals("9A46EFD3EDF1C37FA238471F0F7A421B", sign);
    }

    @Test
    public void signedRequestBuilderSignsItsParams() {
        SignedRequestBuilder builder = new SignedRequestBuilder();
        builder.addParam("b", "2");
        builder.addParam("a", "x y");
        Request request = builder.build("http://127.0.0.1/v1/task/list");
        // MD5 of "a=x%20y&b=2YOUR_API_KEY"
        assertEquals("2E26D41CBEE5603C78C3904DDF3311B6", request.header("app-sign"));
        assertEquals("http://127.0.0.1/v1/task/list?a=x%20y&b=2", request.url().toString());
    }
}
