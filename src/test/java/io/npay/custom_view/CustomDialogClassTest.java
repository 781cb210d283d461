/*
 * Shows CustomDialogClass on a new activity and checks that its PIN field and Yes and No buttons
 * exist and that either button dismisses it.
 */
package io.npay.custom_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogClassTest {

    @Test
    public void showsThePinFieldAndBothButtonsClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CustomDialogClass dialog = new CustomDialogClass(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        // pin, yes and no are read directly, which needs them visible to this package.
        assertNotNull(dialog.pin);
        assertEquals("Yes", dialog.yes.getText().toString());
        assertEquals("No", dialog.no.getText().toString());

        dialog.yes.performClick();
        assertFalse(dialog.isShowing());

        // Showing again after a dismiss must work, so the No button is tested on a reopened
        // dialog.
        dialog.show();
        dialog.no.performClick();
        assertFalse(dialog.isShowing());
    }
}
