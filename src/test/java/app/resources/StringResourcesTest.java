/*
 * Checks, with Robolectric's application, that StringResources.getString finds a string resource
 * by its name and gives null for a name with no resource.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringResourcesTest {
    @Test
    public void stringByNameOrNullWhenThereIsNone() {
        assertEquals("Bubbles In Line", StringResources.getString(RuntimeEnvironment.getApplication(), "app_name"));
        assertNull(StringResources.getString(RuntimeEnvironment.getApplication(), "no_such_string"));
    }
}
