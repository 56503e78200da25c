/*
 * Drives CallDialogActivity under Robolectric, passing the title and message as intent extras.
 * With both extras present, the activity shows exactly one alert with that title and message.
 * Pressing back leaves that alert up, and only its positive button finishes the activity. With the
 * message extra missing, the activity finishes during create and never shows an alert.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallDialogActivityTest {
    /**
     * Both tests start from this intent, which carries only the title; the first test adds the
     * message and the second leaves it out.
     */
    private static Intent dialogIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), CallDialogActivity.class)
                .putExtra(CallDialogActivity.TITLE_KEY, "Title");
    }

    @Test
    public void showsOneAlertThatOnlyItsButtonCloses() {
        CallDialogActivity activity = Robolectric.buildActivity(CallDialogActivity.class,
                dialogIntent().putExtra(CallDialogActivity.CONTENTS_KEY, "Message")).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        // Back is pressed on the dialog itself, and the next two checks expect the dialog to stay
        // up and the activity to keep running.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect is asserted only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingContentEndsAtOnce() {
        // Only create() is run, which is enough for the missing-message path to finish the
        // activity.
        CallDialogActivity activity = Robolectric.buildActivity(CallDialogActivity.class, dialogIntent()).create().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
