package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (mvn -B test -Dtest=RunApp): the host's part only. It starts the stand-in servers, boots
 * the app under Robolectric from the manifest's launcher on a head-unit-like landscape screen, lets it run, and writes a
 * PNG of each screen that comes to the front into target/screens, printing their names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class RunApp {

    @Test
    public void run() {
        new ClauseServer("1.0", "1.0");
        new SportsServer();
        new FirmwareServer();
        AppHost host = new AppHost().screenshotsTo(new File("target/screens")).launch();
        host.pump(Long.getLong("runapp.ms", 5000));
        System.out.println("in front: " + host.top().getClass().getName());
    }
}
