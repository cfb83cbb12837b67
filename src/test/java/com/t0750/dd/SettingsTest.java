/*
 * Walks the settings screen. About and feedback start their activities. Checking for updates
 * against a newer server version shows a dialog with the version's description; its negative
 * button starts DownloadService with the version url, and running that service opens an installer
 * view intent for the downloaded file. After the server's version is set to 1.0, the same check
 * shows only an up-to-date toast.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.t0750.dd.activities.other.AboutUs;
import com.t0750.dd.activities.other.Other;
import com.t0750.dd.activities.other.Feedback;
import com.t0750.dd.service.DownloadService;
import com.t0750.dd.util.LoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;

public class SettingsTest extends AppTestBase {
    @Test
    public void aboutFeedbackUpdateDownloadInstallAndNewestVersion() throws Exception {
        Other o = Robolectric.buildActivity(Other.class, new Intent(app(), Other.class)).setup().get();
        click(o.findViewById(R.id.aboutUs));
        startNext(o, AboutUs.class);
        click(o.findViewById(R.id.feed));
        Feedback feedback = startNext(o, Feedback.class);
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.pageTitle)).getText().toString());

        click(o.findViewById(R.id.checkUpdate));
        // The loading indicator is itself an AlertDialog, so the wait skips it until the update
        // dialog appears.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        JSONObject version = Backend.state().getJSONObject("version");
        assertEquals(version.getString("desc"), shadowOf(d).getMessage().toString());
        // In this dialog the negative button is the update action that starts the download.
        click(d.getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent download = shadowOf(o).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(version.getString("url"), download.getStringExtra("url"));
        // Robolectric only records started services, so the service is created and handed the
        // download intent directly.
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);
        // The install intent is looked for on the application's shadow, not on the settings
        // activity.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer data points to a local file whose text must equal the body the backend
        // serves for the version url.
        assertEquals("app update placeholder",
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));

        JSONObject current = Backend.state();
        current.getJSONObject("version").put("version", "1.0");
        Backend.load(current);
        // Clearing recorded dialogs makes the final instanceof check see only dialogs from the
        // second update check.
        ShadowAlertDialog.reset();
        click(o.findViewById(R.id.checkUpdate));
        waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog);
    }
}
