// Stand-in for the statistics SDK's IdManager (OAID provider): hands out one random id per process.
package com.cs.statistic;

import java.util.UUID;

public class IdManager {
    private static final IdManager INSTANCE = new IdManager();
    private final String oaid = UUID.randomUUID().toString();

    public interface OaidCallback {
        void onOaid(String oaid);
    }

    public static IdManager getInstance() {
        return INSTANCE;
    }

    public void getOAID(OaidCallback callback) {
        callback.onOaid(oaid);
    }
}
