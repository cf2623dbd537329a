/*
 * Checks under Robolectric that the running application is MyApplication, and that startup gave
 * this same application object to UIUtils as its context.
 */
package xjsj.leanmeettwo;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xjsj.leanmeettwo.utils.UIUtils;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest
{
    @Test
    public void applicationBootsThroughTinker()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // ApplicationLike.onCreate ran through Tinker: UIUtils holds the app
        assertSame(RuntimeEnvironment.getApplication(), UIUtils.getContext());
    }
}
