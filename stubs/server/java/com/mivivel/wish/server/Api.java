// Stands in for the app's server: one area of endpoints of the server replacement (see WishServer).
package com.mivivel.wish.server;

/**
 * 一组接口（账号、地区、院校库……）：在 register 里用 server.route(path, handler) 登记自己的路径。
 */
public interface Api {
    void register(WishServer server);
}
