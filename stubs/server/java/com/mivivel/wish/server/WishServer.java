// Stands in for the app's server, which can't be had: a small working replacement on this machine (JDK HttpServer + fastjson).
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务端替身。路径由各组接口（{@link Api}）登记，回复是调用方读取的信封 {status, code, msg, result}：
 * 成功 status 1、code 0；失败 status 0 与中文 msg；需要登录而 sn 缺少、未知或过期时 code 10001。
 * 处理里 req.user() 取当前用户（一个 JSONObject，键是 UserInfo 的字段；以 "_" 开头的键是服务端内部数据，如成绩单 _report），
 * store() 是共用的存储与种子数据（stubs/server/data），录取与预测的共用算法在 {@link Admissions}，院校与专业在 {@link LibraryApi}。
 * <pre>
 *   WishServer server = new WishServer().start();
 *   System.setProperty("wish.server", server.url());
 *   ...
 *   server.stop();
 * </pre>
 */
public class WishServer {

    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Handler> fallbacks = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    public WishServer() {
        // 每组接口一行；新的一组实现 Api 并加在这里
        PlanApi plans = new PlanApi();
        PredictApi predict = new PredictApi(plans);
        Api[] apis = {
                new AccountApi(),
                new RegionApi(),
                new SystemApi(),
                new QiniuApi(),
                new MemberApi(predict),
                new ContentApi(),
                new ExamApi(),
                new SupportApi(),
                new ScoreApi(),
                new HomeApi(),
                new VipApi(),
                new LibraryApi(),
                new CollegeDataApi(),
                new AdmissionApi(),
                predict,
                plans,
                new AuditApi(plans),
                new DocumentApi(plans),
        };
        for (Api api : apis) {
            api.register(this);
        }
    }

    /** 登记一个路径（如 "/api/2.0/account/mine.json"）；同一处理可登记多个路径 */
    public void route(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    /** 没有登记路径时依次试的处理；返回 null 表示不归它管 */
    public void fallback(Handler handler) {
        fallbacks.add(handler);
    }

    public Store store() {
        return store;
    }

    /** 绑定 127.0.0.1 的空闲端口并开始服务 */
    public WishServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wish-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** 最近一次发给该手机号的验证码（测试用） */
    public String smsCode(String mobile) {
        return store.smsCode(mobile);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Object out;
            try {
                Req req = new Req(exchange, path, store);
                Handler handler = routes.get(path);
                if (handler != null) {
                    out = envelope(handler.handle(req));
                } else {
                    out = null;
                    for (Handler f : fallbacks) {
                        out = f.handle(req);
                        if (out != null) {
                            break;
                        }
                    }
                    if (out == null) {
                        out = new Raw(404, "application/json;charset=utf-8", failure(404, "接口不存在"));
                    }
                }
            } catch (ApiException e) {
                out = new Raw(200, "application/json;charset=utf-8", failure(e.code, e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                out = new Raw(500, "application/json;charset=utf-8", failure(500, "服务器出错了"));
            }
            Raw raw = out instanceof Raw ? (Raw) out : (Raw) envelope(out);
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
            exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
            exchange.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(raw.body);
            }
        } finally {
            exchange.close();
        }
    }

    private static Object envelope(Object result) {
        if (result instanceof Raw) {
            return result;
        }
        JSONObject env = new JSONObject(true);
        env.put("status", 1);
        env.put("code", 0);
        env.put("msg", "成功");
        env.put("result", result);
        return new Raw(200, "application/json;charset=utf-8",
                JSON.toJSONString(env, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] failure(int code, String msg) {
        JSONObject env = new JSONObject(true);
        env.put("status", 0);
        env.put("code", code);
        env.put("msg", msg);
        env.put("result", null);
        return JSON.toJSONString(env, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
    }
}
