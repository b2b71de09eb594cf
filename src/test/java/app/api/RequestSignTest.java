/*
 * Checks the app-sign header that ApiRequest adds. Both tests expect one signature: one sets page
 * as a query parameter before load, and the other calls setPage after load. So the signed query
 * must include page however it was set, along with the device=mobile pair that the request adds
 * itself.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import com.tellalia.txb.erge.data.remote.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.http.BaseParams;

/** ApiRequest signs the sorted, encoded, lower-cased query plus a key with upper-case MD5. */
@RunWith(RobolectricTestRunner.class)
public class RequestSignTest {

    // MD5 of "device=mobile&page=2YOUR_SIGNATURE_KEY"
    private static final String PAGE_2_SIGN = "9A46EFD3EDF1C37FA238471F0F7A421B";

    @Test
    public void apiRequestSignsItsSortedQuery() {
        ApiRequest request = new ApiRequest(0, 0, "data", String.class);
        request.getQueryParams().put("page", "2");
        request.load("http://127.0.0.1/v1/list");
        assertEquals(PAGE_2_SIGN, sign(request));
    }

    @Test
    public void aPageSetAfterLoadIsSigned() {
        ApiRequest request = new ApiRequest(0, 0, "data", String.class);
        request.load("http://127.0.0.1/v1/list");
        // Page is set only after load, yet the header must still cover page=2, so a setPage after
        // load must not leave a stale signature.
        request.setPage(2);
        assertEquals(PAGE_2_SIGN, sign(request));
    }

    /**
     * Returns the last app-sign header found, or null when the request has none, so the assertion
     * also fails on a missing signature.
     */
    private static String sign(ApiRequest request) {
        String sign = null;
        for (BaseParams.Header header : request.getRequestParams().getHeaders()) {
            if (header.key.equals("app-sign")) {
                sign = header.getValueStrOrNull();
            }
        }
        return sign;
    }
}
