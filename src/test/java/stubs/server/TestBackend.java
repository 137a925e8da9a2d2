package stubs.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub backend in this process, over a copy of the data files of stubs/server in a
 * fresh folder, and points the app's backend setting at it.
 */
public final class TestBackend {
    public final File dir;
    public final BackendServer server;

    public TestBackend() throws IOException {
        this(RuntimeEnvironment.getApplication());
    }

    /**
     * Points the given application's backend setting at the server; for use before the
     * application's own start-up.
     */
    public TestBackend(Context app) throws IOException {
        dir = Files.createTempDirectory("backend").toFile();
        for (String folder : new String[]{"config", "store", "legacy", "files", "face"}) {
            copy(new File("stubs/server", folder), new File(dir, folder));
        }
        server = new BackendServer(dir);
        int port = server.start(0);
        app.getSharedPreferences("backend", 0).edit().putString("base_url", "http://127.0.0.1:" + port).commit();
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File file : from.listFiles()) {
                copy(file, new File(to, file.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public String read(String fileName) throws IOException {
        File file = new File(dir, fileName);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Waits up to twenty seconds for the file to hold the text, and returns the file.
     */
    public String await(String fileName, String text) throws Exception {
        for (int i = 0; i < 400 && !read(fileName).contains(text); i++) {
            Thread.sleep(50);
        }
        return read(fileName);
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper until condition holds (about 5 s at most), so the server's answers,
     * which arrive on background threads, are delivered; fails when it never holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
