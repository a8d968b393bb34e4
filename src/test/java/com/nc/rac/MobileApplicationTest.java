/*
 * Checks under Robolectric that the application the manifest names is the MobileApplication
 * singleton and that its shared vars map starts with both data views on and an insertion-ordered
 * commonTags map.
 */
package com.nc.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nc.rac.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class MobileApplicationTest {
    @Test
    public void startsAsTheManifestNamesItWithItsStartValues() {
        // Robolectric builds the manifest's application class, so this cast fails if that class is
        // not MobileApplication.
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MobileApplication.getIntansce());
        assertEquals(true, app.vars.get(MobileApplication.DATABYDATE));
        assertEquals(true, app.vars.get(MobileApplication.DATABYTAG));
        assertTrue(app.vars.get("commonTags") instanceof LinkedHashMap);
    }
}
