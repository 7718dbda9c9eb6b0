// Stands in for the app's server: the PDF export of wish tables in the server replacement (a small PDF written by hand, served back from this machine).
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 导出志愿表：把表的每一行（批次、各志愿的院校与专业、计划数、概率、是否服从调剂）写成 PDF（A4，
 * 中文用 PDF 预定义的 STSong-Light 字体与 UniGB-UCS2-H 编码，不嵌入字体），存下并回 {url}，
 * GET 该地址（/document/files/KEY.pdf）得到 PDF。2.0 导出客户端发来的那一批次（export，ExportPlan），
 * 3.0 导出存下的方案（id；insurance=1 时须是已参保的方案）。
 */
public class DocumentApi implements Api {

    static final String PREFIX = "/document/files/";

    private final PlanApi plans;
    /** key -> PDF */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public DocumentApi(PlanApi plans) {
        this.plans = plans;
    }

    @Override
    public void register(WishServer server) {
        server.route("/api/2.0/document/plan.pdf", this::exportPosted);
        server.route("/api/3.0/document/plan/export.pdf", this::exportSaved);
        server.route("/api/3.0/document/plan/wishapp.pdf", this::exportSaved);
        server.fallback(this::download);
    }

    Object exportPosted(Req req) {
        req.user();
        JSONObject batch;
        try {
            batch = JSON.parseObject(req.need("export", "没有志愿方案"));
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException("志愿方案格式错误");
        }
        JSONArray batches = new JSONArray();
        batches.add(batch);
        return saved(req, pdf("志愿方案", req.param("score"), batches));
    }

    Object exportSaved(Req req) {
        JSONObject user = req.user();
        JSONObject plan = plans.plan(user, req.param("id"));
        JSONArray batches;
        synchronized (plans) {
            if ("1".equals(req.param("insurance")) && plan.getIntValue("status") != 29) {
                throw new ApiException("该方案没有参保");
            }
            batches = plans.batches(user, plan, plan.getJSONArray("program"));
        }
        return saved(req, pdf(plan.getString("name") == null ? "志愿方案" : plan.getString("name"),
                plan.getJSONObject("params").getString("score"), batches));
    }

    private Object saved(Req req, byte[] pdf) {
        String key = UUID.randomUUID().toString().replace("-", "");
        files.put(key, pdf);
        JSONObject result = new JSONObject(true);
        result.put("url", "http://" + req.header("Host") + PREFIX + key + ".pdf");
        return result;
    }

    Object download(Req req) {
        if (!req.path.startsWith(PREFIX) || !req.path.endsWith(".pdf")) {
            return null;
        }
        byte[] pdf = files.get(req.path.substring(PREFIX.length(), req.path.length() - 4));
        return pdf == null ? null : new Raw(200, "application/pdf", pdf);
    }

    // ---------------------------------------------------------------- PDF

    /** 表的各行：标题、每批次一行，每个院校一行，其下每个专业一行 */
    static List<String> rows(String title, String score, JSONArray batches) {
        List<String> rows = new ArrayList<>();
        rows.add(title);
        rows.add("分数：" + (score == null || score.isEmpty() ? "-" : score));
        for (Object b : batches) {
            JSONObject batch = (JSONObject) b;
            rows.add("");
            rows.add("批次：" + batch.getString("levelName"));
            JSONArray colleges = batch.getJSONArray("university");
            for (int i = 0; colleges != null && i < colleges.size(); i++) {
                JSONObject c = colleges.getJSONObject(i);
                if (c.getString("name") == null) {
                    continue;
                }
                rows.add(String.format("第%d志愿  %s（%s）  计划%s人  概率%s  %s", c.getIntValue("index") + 1, c.getString("name"),
                        c.getString("code"), c.getString("enrollment"), percent(c.get("probability")),
                        Boolean.FALSE.equals(c.getBoolean("obeyDispensing")) ? "不服从调剂" : "服从调剂"));
                JSONArray majors = c.getJSONArray("major");
                for (int j = 0; majors != null && j < majors.size(); j++) {
                    JSONObject m = majors.getJSONObject(j);
                    if (m.getString("name") != null) {
                        rows.add(String.format("    专业%d  %s（%s）  计划%s人  概率%s", m.getIntValue("index") + 1, m.getString("name"),
                                m.getString("code"), m.getString("enrollment"), percent(m.get("probability"))));
                    }
                }
            }
        }
        return rows;
    }

    private static String percent(Object p) {
        return p == null ? "-" : p + "%";
    }

    static byte[] pdf(String title, String score, JSONArray batches) {
        List<String> rows = rows(title, score, batches);
        int perPage = 50;
        int pages = Math.max(1, (rows.size() + perPage - 1) / perPage);
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(6 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>");
        objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 5 0 R /DW 1000 /W [1 95 500] >>");
        objects.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder();
            for (int i = p * perPage; i < rows.size() && i < (p + 1) * perPage; i++) {
                int y = 800 - (i - p * perPage) * 15;
                int size = i == 0 ? 16 : 10;
                content.append("BT /F1 ").append(size).append(" Tf 40 ").append(y).append(" Td <")
                        .append(hex(rows.get(i))).append("> Tj ET\n");
            }
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (7 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder();
        write(out, "%PDF-1.4\n");
        xref.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    /** UCS-2 大端的十六进制（UniGB-UCS2-H 的编码） */
    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(String.format("%04X", (int) c));
        }
        return sb.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
