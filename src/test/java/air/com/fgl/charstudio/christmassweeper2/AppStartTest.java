package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRunsTheGameOnTheDeviceScreen() {
        Device device = Device.freshStart();
        try {
            assertSame(device.activity.getAFB(), cMain.thisPtr.fbInstantGames);
            assertTrue(cMain.iLauncherPtr instanceof LauncherFunctions);
            // After its preload frames, render calls doneOnCreate and _create, which reads the version.
            assertTrue(device.waitFor(() -> "1.0".equals(cMain.versionText), 30000));
            assertEquals(Application.ApplicationType.Android, Gdx.app.getType());
        } finally {
            device.close();
        }
    }
}
