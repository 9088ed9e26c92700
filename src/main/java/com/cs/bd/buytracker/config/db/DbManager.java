/*
 * Provides one process-wide greenDAO DaoSession over the "buyTrackerInner-db" database, created
 * through a double-checked singleton that keeps only the application context. If opening the
 * database fails, the session stays null and getSession tries again on each later call.
 */
package com.cs.bd.buytracker.config.db;

import android.content.Context;

import com.cs.bd.buytracker.data.db.dao.DaoMaster;
import com.cs.bd.buytracker.data.db.dao.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DbManager {
    private static volatile DbManager instance;

    private Context appContext;
    private DaoSession session;

    private DbManager(Context context) {
        // The application context is kept so the singleton does not hold on to the caller's
        // context.
        this.appContext = context.getApplicationContext();
        session = createSession();
    }

    private DaoSession createSession() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, "buyTrackerInner-db");
        try {
            Database db =  helper.getWritableDb();
            DaoMaster master = new DaoMaster(db);
            return master.newSession();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DbManager getInstance(Context context) {
        if(instance == null) {
            synchronized (DbManager.class) {
                if(instance == null) {
                    instance = new DbManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Still returns null when the retried open fails again, so callers must handle a null session.
     */
    public DaoSession getSession() {
        if(session == null) {
            session = createSession();
        }
        return session;
    }


}
