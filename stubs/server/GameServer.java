package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 游戏服务器的替身（stand-in）：不是真正的游戏服务器，只按收到的请求作答，供示例和测试在本机使用。
 * 启动：java stubs/server/GameServer.java [端口, 默认8765] [更新文件目录, 默认当前目录]
 */
public final class GameServer
{
    // 收到的表单（含"path"），供同一JVM中的测试读取
    public static final BlockingQueue FORMS = new LinkedBlockingQueue();
    // 分数榜：每项 {scoreName, playerName, score}
    private static final List SCORES = new ArrayList();

    public static void main(String[] args) throws Exception
    {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, new File(args.length > 1 ? args[1] : "."));
    }

    public static HttpServer start(int port, File folder) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("GameServer on http://localhost:" + port + "/, update files from " + folder.getAbsolutePath());
        return server;
    }

    private static void handle(HttpExchange exchange, File folder) throws Exception
    {
        String path = exchange.getRequestURI().getPath();
        String here = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map fields = parse("POST".equals(exchange.getRequestMethod()) ? body : exchange.getRequestURI().getRawQuery());
        System.out.println(exchange.getRequestMethod() + " " + path + " " + fields);
        String text;
        if (path.equals("/upload") || path.equals("/tag")) {
            if (fields.containsKey("scoreName") && fields.containsKey("score")) {
                synchronized (SCORES) {
                    SCORES.add(new String[] {(String) fields.get("scoreName"), (String) fields.get("playerName"), (String) fields.get("score")});
                }
            }
            text = json(fields);
            fields.put("path", path);
            FORMS.add(fields);
        } else if (path.equals("/base")) {
            text = fields.containsKey("protocol") ? json(fields) : scoreboard((String) fields.get("scoreName"));
        } else if (path.equals("/jump")) {
            text = here + "/update";
        } else if (path.equals("/update")) {
            StringBuffer list = new StringBuffer();
            for (File file : Files.walk(folder.toPath()).map(p -> p.toFile()).filter(File::isFile).toList()) {
                String name = folder.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
                list.append(list.length() == 0 ? "" : ",").append("{\"file\":\"").append(name).append("\",\"md5\":\"");
                for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                    list.append(String.format("%02x", b & 0xFF));
                }
                list.append("\"}");
            }
            text = here + "/files/#{\"Array\":[" + list + "]}";
        } else if (path.startsWith("/files/")) {
            reply(exchange, 200, Files.readAllBytes(new File(folder, path.substring(7)).toPath()));
            return;
        } else {
            reply(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", (text.startsWith("<html>") ? "text/html" : "text/plain") + "; charset=UTF-8");
        reply(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String scoreboard(String scoreName)
    {
        List rows = new ArrayList();
        synchronized (SCORES) {
            for (Object row : SCORES) {
                if (((String[]) row)[0].equals(scoreName)) {
                    rows.add(row);
                }
            }
        }
        rows.sort((a, b) -> Double.compare(Double.parseDouble(((String[]) b)[2]), Double.parseDouble(((String[]) a)[2])));
        StringBuffer html = new StringBuffer("<html><body><h2>" + scoreName + "</h2><table>");
        for (Object row : rows) {
            html.append("<tr><td>").append(((String[]) row)[1]).append("</td><td>").append(((String[]) row)[2]).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private static Map parse(String form)
    {
        Map fields = new LinkedHashMap();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static String json(Map fields)
    {
        StringBuffer buf = new StringBuffer("{");
        for (Object key : fields.keySet()) {
            buf.append(buf.length() == 1 ? "" : ",").append(quote(key)).append(':').append(quote(fields.get(key)));
        }
        return buf.append('}').toString();
    }

    private static String quote(Object value)
    {
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, byte[] data) throws IOException
    {
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }
}
