/*
 * Robolectric test that launches the ping dialog activity and checks its layout has both entry
 * fields.
 */
package org.obsavia.systemtoolsandinfo;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogPingTest {

    @Test
    public void opensWithAddressAndCountFields() {
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before the lookups.
        DialogPing activity = Robolectric.buildActivity(DialogPing.class).setup().get();
        assertNotNull(activity.findViewById(R.id.editTextAddressEntry));
        assertNotNull(activity.findViewById(R.id.editTextCountEntry));
    }
}
