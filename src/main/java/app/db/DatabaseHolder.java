/*
 * Supplies one xUtils DbManager for the app database, opened lazily on the first getDb call. The
 * static initializer registers a column converter for DownloadState before any table is used. The
 * open config turns on write-ahead logging each time the database opens, and it upgrades the
 * schema step by step from older versions. If opening throws, the error is printed and getDb
 * returns null, then tries again on the next call.
 */
package app.db;

import com.tellalia.txb.erge.download.DownloadInfo;
import com.tellalia.txb.erge.download.DownloadState;
import com.tellalia.txb.erge.download.DownloadStateConverter;

import org.xutils.DbManager;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DatabaseHolder {
    private static final String DB_NAME = "txb_leyuan.db";
    /**
     * Raising this number makes xUtils call onUpgrade with the version stored on the device.
     */
    private static final int DB_VERSION = 2;

    static {
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    private static DatabaseHolder instance;
    private DbManager db;

    private DatabaseHolder(){}
    public static DatabaseHolder getInstance(){
        if (instance == null){
            instance = new DatabaseHolder();
        }
        return instance;
    }

    public DbManager getDb(){
        if (db == null){
            openDb();
        }
        return db;
    }

    private void openDb(){
        try {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName(DB_NAME)
                    .setDbVersion(DB_VERSION)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // Steps v from the old version up to newVersion - 1, applying one
                            // change per step. Only the step from version 1 adds the "free" column
                            // to DownloadInfo. Example: old 1 and new 2 run one step at v=1 and
                            // add the column; a device already at 2 runs no steps. A failed
                            // addColumn is printed and the loop goes on.
                            if (newVersion > oldVersion){
                                int v = oldVersion;
                                while (v < newVersion){
                                    if (v == 1){
                                        try {
                                            db.addColumn(DownloadInfo.class, "free");
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    v++;
                                }
                            }
                        }
                    });
            db = x.getDb(daoConfig);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
