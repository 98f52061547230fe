/*
 * Starts the backend's stand-in, stubs/ApiServer.java, as a child process on the port that
 * SHRINK_SERVER names, serving a fresh copy of stubs/site in target/site, and stops it.
 */
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

final class StubServer {
    static final File SITE = new File("target/site");
    private static Process process;

    private StubServer() {}

    static void start() throws Exception {
        Path from = Paths.get("stubs/site"), to = SITE.toPath();
        if (Files.exists(to)) try (Stream<Path> s = Files.walk(to)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        Files.createDirectories(to);
        if (Files.exists(from)) try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        int port = URI.create(System.getenv("SHRINK_SERVER")).getPort();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        process = new ProcessBuilder(java, "stubs/ApiServer.java", String.valueOf(port), SITE.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) throw new IllegalStateException("stub server did not start", e);
                Thread.sleep(100);
            }
        }
    }

    static void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
