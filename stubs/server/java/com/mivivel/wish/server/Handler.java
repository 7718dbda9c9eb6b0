// Stands in for the app's server: one endpoint of the server replacement (see WishServer).
package com.mivivel.wish.server;

/**
 * 一个接口的处理：返回的对象作为信封里的 result，返回 Raw 则原样写出，抛 ApiException 得到失败信封。
 */
public interface Handler {
    Object handle(Req req) throws Exception;
}
