/*
 * Decodes each PutLogs LogGroup and keeps every log it holds. Unlike the Aliyun Log Service, it
 * checks no request signature. It answers any request under /logstores/, whatever its method or
 * the rest of its path, with 200 and no body.
 */
package alilog;

import com.aliyun.openservices.log.common.Logs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.jpountz.lz4.LZ4Factory;

/**
 * Stand-in for the Aliyun Log Service, which can't be had here: a small HTTP server on this
 * machine that takes the PutLogs requests of log-loghub-producer (POST
 * /logstores/{logstore}/shards/lb, a LogGroup protobuf compressed as x-log-compresstype says),
 * prints each log it receives on one line and answers 200 with an x-log-requestid header.
 * Start: main with the port as its argument.
 */
public class AliLogServer {

    /**
     * One log received: where it went and its key/value contents.
     */
    public static class ReceivedLog {

        public final String logstore;

        public final String topic;

        public final String source;

        public final Map<String, String> contents = new LinkedHashMap<>();

        ReceivedLog(String logstore, String topic, String source) {
            this.logstore = logstore;
            this.topic = topic;
            this.source = source;
        }

        @Override
        public String toString() {
            StringBuilder line = new StringBuilder("logstore=").append(logstore)
                    .append(" topic=").append(topic).append(" source=").append(source);
            contents.forEach((key, value) -> line.append(' ').append(key).append('=')
                    .append(value.replace("\n", "\\n").replace("\t", "\\t")));
            return line.toString();
        }
    }

    private final HttpServer server;

    private final List<ReceivedLog> received = new CopyOnWriteArrayList<>();

    public AliLogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/logstores/", this::putLogs);
        server.start();
    }

    public List<ReceivedLog> getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void putLogs(HttpExchange exchange) throws IOException {
        try {
            String logstore = exchange.getRequestURI().getPath().split("/")[2];
            int rawSize = Integer.parseInt(exchange.getRequestHeaders().getFirst("x-log-bodyrawsize"));
            Logs.LogGroup group = Logs.LogGroup.parseFrom(
                    decompress(exchange.getRequestHeaders().getFirst("x-log-compresstype"),
                            readAll(exchange.getRequestBody()), rawSize));
            for (Logs.Log log : group.getLogsList()) {
                ReceivedLog receivedLog = new ReceivedLog(logstore, group.getTopic(), group.getSource());
                for (Logs.Log.Content content : log.getContentsList()) {
                    receivedLog.contents.put(content.getKey(), content.getValue());
                }
                received.add(receivedLog);
                System.out.println(receivedLog);
            }
            exchange.getResponseHeaders().add("x-log-requestid", UUID.randomUUID().toString());
            exchange.sendResponseHeaders(200, -1);
        } catch (RuntimeException | DataFormatException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static byte[] decompress(String compressType, byte[] body, int rawSize) throws DataFormatException {
        if ("lz4".equals(compressType)) {
            return LZ4Factory.fastestInstance().fastDecompressor().decompress(body, rawSize);
        }
        if ("deflate".equals(compressType)) {
            Inflater inflater = new Inflater();
            inflater.setInput(body);
            byte[] raw = new byte[rawSize];
            inflater.inflate(raw);
            inflater.end();
            return raw;
        }
        return body;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        new AliLogServer(Integer.parseInt(args[0]));
        System.out.println("Aliyun Log Service stand-in listening on 127.0.0.1:" + args[0]);
    }
}
