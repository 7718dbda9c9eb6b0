/*
 * Launches the diagnostics screen directly after a sign-up and checks its fields: phone, version
 * name, version code and channel are asserted as shown, while the server line fills in later and
 * must contain the phone number masked.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Diagnostics screen (no caller: launched directly). */
public class EnviromentActivityTest extends JobTest {

    @Test
    public void showsThePhoneVersionAndTheServersDiagnostic() throws Exception {
        signUp("13800001601", "secret123");
        EnviromentActivity screen = launch(EnviromentActivity.class);
        // Only the server field is awaited because it arrives from the network; the other fields
        // are asserted after it.
        waitUntil("the diagnostic", () -> text(screen, R.id.environment_server).length() > 0);
        assertEquals("13800001601", text(screen, R.id.environment_phone));
        assertEquals("1.0", text(screen, R.id.environment_version));
        assertEquals("1", text(screen, R.id.environment_versionCode));
        assertEquals("official", text(screen, R.id.environment_channel));
        assertTrue(text(screen, R.id.environment_server).contains("138****1601"));
    }
}
