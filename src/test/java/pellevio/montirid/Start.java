package pellevio.montirid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * The app's start: `mvn -q test -Pstart [-Dsteps=FILE] [-Dapi.url=URL]`. Launches the launcher
 * against the stand-in server (or the given one), then performs each step of the file, printing
 * every screen as text and saving it as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        List<String> lines = steps == null ? Collections.emptyList() : Files.readAllLines(Paths.get(steps));
        Host host = Host.launch();
        show(host, "start");
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                host.perform(line);
                show(host, line);
            }
        }
    }

    private static void show(Host host, String step) throws Exception {
        System.out.println("> " + step);
        System.out.print(host.describe());
        for (android.content.Intent intent : host.outside) {
            System.out.println("  started outside the app: " + intent.toUri(0));
        }
        host.outside.clear();
        System.out.println("  picture: " + host.shot());
    }
}
