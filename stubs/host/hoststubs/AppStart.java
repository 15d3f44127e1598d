// The start: the app's launcher activity under Robolectric, its host here. Run it with
// mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package hoststubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Host.launch(true);
    }
}
