package com.mivivel.wish.net;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;

/**
 * The qiniu upload zone under the wish.server setting (see ServerInterceptor): while it is set,
 * uploads go to that server; unset, the zone is looked up as the SDK's default does.
 */
public class ServerZone extends Zone {

    private static String server() {
        String server = System.getProperty(ServerInterceptor.SERVER_PROPERTY);
        return server == null || server.isEmpty() ? null : server;
    }

    @Override
    public String upHost(String token, boolean useHttps, String frozenDomain) {
        return server() != null ? server() : AutoZone.autoZone.upHost(token, useHttps, frozenDomain);
    }

    @Override
    public void frozenDomain(String upHost) {
        if (server() == null) {
            AutoZone.autoZone.frozenDomain(upHost);
        }
    }

    @Override
    public void preQuery(String token, QueryHandler complete) {
        if (server() != null) {
            complete.onSuccess();
        } else {
            AutoZone.autoZone.preQuery(token, complete);
        }
    }

    @Override
    public boolean preQuery(String token) {
        return server() != null || AutoZone.autoZone.preQuery(token);
    }
}
