package app.util;

import com.zendevio.erge.TxbappApplication;

/**
 * The server's time, as the request headers carry it.
 */
public class ServerClock {

    private static final ServerClock instance = new ServerClock();

    public static ServerClock getInstance() {
        return instance;
    }

    /**
     * Epoch seconds, less the application's server time offset once its settings are loaded.
     */
    public String getTimestamp() {
        TxbappApplication app = TxbappApplication.getInstance();
        return String.valueOf(System.currentTimeMillis() / 1000 - (app.appSetting == null ? 0 : app.serverTimeOffset));
    }
}
