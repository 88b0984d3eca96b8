/*
 * Serves the subject page from a one-handler JDK HttpServer on a free loopback port. Requests
 * whose path ends in subject/get_info get a subject whose background is not a colour, and every
 * other request gets an empty list. AppConfig.slaveUrl is pointed at that server for the test and
 * put back in stop. The page's two shade views are then checked for radial gradients.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.AppStartTest;
import com.melsadex.join.homed.mobile.yixing.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A subject whose background colour cannot be parsed falls back to the default colour with radial
 * shades behind its poster. The backend stand-in serves no subject colour, so this subject comes
 * from a one-reply server.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectBackgroundTest {
    private HttpServer server;
    /**
     * slaveUrl keeps the address that AppConfig.slaveUrl had before the test, so stop can restore
     * it.
     */
    private String slaveUrl;

    @After
    public void stop() {
        // The address is restored so later code in the same process reaches its usual backend
        // again.
        AppConfig.slaveUrl = slaveUrl;
        server.stop(0);
    }

    @Test
    public void unreadableBackgroundGivesRadialShades() throws Exception {
        // Port 0 takes any free port, and a backlog of 0 leaves the system default. The real port
        // is read back from getAddress when building the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // getPath excludes the query string, so only the end of the path picks the reply.
            String body = ex.getRequestURI().getPath().endsWith("subject/get_info")
                    ? "{\"ret\":0,\"name\":\"国产佳片推荐\",\"background\":\"zzzzzz\"}"
                    : "{\"ret\":0,\"list\":[]}";
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not chars: the six CJK characters of the name
            // take three bytes each, 18 bytes against 6 chars.
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        slaveUrl = AppConfig.slaveUrl;
        AppConfig.slaveUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectInfoActivity.class);
        intent.putExtra("id", "2100000001");
        SubjectInfoActivity subject = Robolectric.buildActivity(SubjectInfoActivity.class, intent).setup().get();
        // Time is run after setup so the page's reply has been applied before the shades are read.
        AppStartTest.run(1500);
        GradientDrawable center = (GradientDrawable) subject.findViewById(R.id.shade).getBackground();
        GradientDrawable edge = (GradientDrawable) subject.findViewById(R.id.shade1).getBackground();
        assertEquals(GradientDrawable.RADIAL_GRADIENT, center.getGradientType());
        assertEquals(GradientDrawable.RADIAL_GRADIENT, edge.getGradientType());
    }
}
