/*
 * Checks that a news body whose paragraphs are split by a blank CRLF line reaches the screen
 * whole. It edits the first news item of the test data in memory and starts a BackendServer on
 * that JSON. It logs in over plain HTTP for an access token and points MobileConfig at the server.
 * Then it opens ReadNewsActivity for item 8000000001 and reads the content view. The server is
 * stopped in finally whether or not the assertion passes.
 */
package com.melsadex.join.homed.mobile.yixing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** A news article whose paragraphs are separated by blank lines is shown in full. */
@RunWith(RobolectricTestRunner.class)
public class ReadNewsParagraphsTest {

    @Test
    public void paragraphsAfterABlankLineAreShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        JsonObject data = JsonParser.parseReader(new FileReader("src/test/resources/backend/test-data.json"))
                .getAsJsonObject();
        // "\r\n\r\n" puts an empty line between the two paragraphs, so the test fails if the text
        // after that empty line is dropped.
        data.getAsJsonArray("news").get(0).getAsJsonObject()
                .addProperty("content", "第一段开幕式。\r\n\r\n第二段展览作品。");
        // The server is started with port 0, and the base URL is built from server.port(), so no
        // fixed port is needed.
        BackendServer server = BackendServer.start(0, new StringReader(data.toString()));
        try {
            String base = "http://127.0.0.1:" + server.port() + "/";
            String login;
            try (InputStream in = new URL(base + "account/login?username=zhangsan&pwd=123456").openStream()) {
                login = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Both static settings are set before the activity is built, so any request it makes
            // during setup already goes to this server with this token.
            MobileConfig.SERVER_SLAVE = base;
            MobileConfig.access_token = JsonParser.parseString(login).getAsJsonObject().get("access_token").getAsString();

            Intent intent = new Intent(app, ReadNewsActivity.class).putExtra("news_id", "8000000001");
            ReadNewsActivity news = Robolectric.buildActivity(ReadNewsActivity.class, intent).setup().get();
            AppStartTest.run(2000);
            String text = ((TextView) news.findViewById(R.id.news_content)).getText().toString();
            // The rendered text is the assertion message, so a failure shows which paragraph went
            // missing.
            assertTrue(text, text.contains("第一段开幕式。") && text.contains("第二段展览作品。"));
        } finally {
            server.stop();
        }
    }
}
