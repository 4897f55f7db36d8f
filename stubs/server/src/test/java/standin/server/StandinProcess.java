package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Test helper: the stand-in server run by its start command (standin.server.Main)
 * in a child JVM, in a working folder target/standin/NAME/config with the
 * document root beside it (../docs), on a free loopback port.  The child's
 * class path is the test's without target/test-classes, so test servlets are
 * reached only through the servlet class path the settings give them.
 */
public class StandinProcess implements Closeable
{
    public final File config, docs;
    public final int port;
    private Process proc;
    private final List<String> jvmOptions = new ArrayList<String>();

    public StandinProcess(String name) throws IOException {
        File root = new File("target/standin/" + name).getAbsoluteFile();
        config = new File(root, "config");
        docs = new File(root, "docs");
        config.mkdirs();
        docs.mkdirs();
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
    }

    public static File testClasses() {
        return new File("target/test-classes").getAbsoluteFile();
    }

    public StandinProcess write(String rel, String text) throws IOException {
        File f = new File(config, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Adds an option to the server's java command (e.g. -Dname=value); call before start. */
    public StandinProcess jvm(String option) {
        jvmOptions.add(option);
        return this;
    }

    /** Starts the server with these host settings (port and docRoot are added) and waits until it listens. */
    public StandinProcess start(String hostSettings) throws Exception {
        write("host.properties", "port=" + port + "\ndocRoot=../docs\n" + hostSettings);
        StringBuilder cp = new StringBuilder();
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
            if (!new File(e).getAbsoluteFile().equals(testClasses()))
                cp.append(cp.length() > 0 ? File.pathSeparator : "").append(new File(e).getAbsolutePath());
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-Djava.library.path=" + System.getProperty("standin.native", new File("target/native").getAbsolutePath()));
        cmd.addAll(jvmOptions);
        cmd.add("-cp");
        cmd.add(cp.toString());
        cmd.add("standin.server.Main");
        cmd.add("host.properties");
        proc = new ProcessBuilder(cmd).directory(config)
            .redirectOutput(new File(config, "out.log")).redirectError(new File(config, "errors")).start();
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
            if (!proc.isAlive())
                throw new IllegalStateException("server ended: " + log());
            if (new String(Files.readAllBytes(new File(config, "out.log").toPath())).contains("listening"))
                return this;
            Thread.sleep(100);
        }
        throw new IllegalStateException("server did not start: " + log());
    }

    public String log() throws IOException {
        return new String(Files.readAllBytes(new File(config, "errors").toPath()), StandardCharsets.UTF_8);
    }

    public void close() {
        if (proc != null) {
            proc.destroy();
            try {
                proc.waitFor();
            } catch (InterruptedException e) {
            }
        }
    }

    /** One response: status, headers by lower-case name, body. */
    public static class Response
    {
        public int status;
        public Map<String, String> headers = new TreeMap<String, String>();
        public String body;

        public String toString() {
            return status + " " + headers + "\n" + body;
        }
    }

    /** Sends the raw request (a request line and headers; a body after a blank line) and reads the response. */
    public Response send(String raw) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream o = s.getOutputStream();
            o.write(raw.replace("\n", "\r\n").getBytes(StandardCharsets.UTF_8));
            o.flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            String all = b.toString("UTF-8");
            int end = all.indexOf("\r\n\r\n");
            Response r = new Response();
            String[] lines = all.substring(0, end).split("\r\n");
            r.status = Integer.parseInt(lines[0].split(" ")[1]);
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                r.headers.put(lines[i].substring(0, c).toLowerCase(), lines[i].substring(c + 1).trim());
            }
            r.body = all.substring(end + 4);
            return r;
        }
    }

    public Response get(String uri) throws IOException {
        return send("GET " + uri + " HTTP/1.0\n\n");
    }
}
