/*
 * Checks which bundled asset page ProtocolActivity's WebView loads. Opening it from the login
 * screen's agreement link shows the agreement with its title, and the from extra values 2 and 3
 * select the two card terms pages.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Read the user agreement / card terms. */
public class ProtocolActivityTest extends JobTest {

    private static String shownUrl(ProtocolActivity screen) {
        // The last URL the WebView was asked to load shows which page the screen chose.
        return shadowOf((WebView) screen.findViewById(R.id.user_contract)).getLastLoadedUrl();
    }

    @Test
    public void theLoginLinkShowsTheBundledAgreement() {
        LoginActivity login = launch(LoginActivity.class);
        TextView link = (TextView) login.findViewById(R.id.agreement_txt);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        ProtocolActivity protocol = launch(ProtocolActivity.class, nextStarted());
        assertEquals("file:///android_asset/app_protocol.html", shownUrl(protocol));
        assertEquals(protocol.getString(R.string.title_protocol), text(protocol, R.id.action_title));
    }

    @Test
    public void fromPicksTheCardTerms() {
        // from 2 selects one card's terms page, and from 3 selects the other's.
        Intent gold = new Intent(app(), ProtocolActivity.class).putExtra("from", 2);
        assertEquals("file:///android_asset/app_jin_ka_server.html", shownUrl(launch(ProtocolActivity.class, gold)));
        Intent green = new Intent(app(), ProtocolActivity.class).putExtra("from", 3);
        assertEquals("file:///android_asset/app_lv_ka_server.html", shownUrl(launch(ProtocolActivity.class, green)));
    }
}
