/*
 * Runs ConfigTask against a local HTTP server and checks what its callback receives: a parsed
 * configuration on a 200 with readable JSON, and null on garbled JSON, an error status or an
 * unreachable server. load points the task at a chosen address by wrapping the app context so its
 * Resources answer R.string.config_url with that address, then blocks in waitUntil until the
 * callback has fired.
 */
package app.tasks;

import android.content.ContextWrapper;
import android.content.res.Resources;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.net.sync.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.InetSocketAddress;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTest {
    /**
     * Written by the task's callback and read by load; done is reset before each run so an earlier
     * result cannot end the wait.
     */
    private ServerConfig loaded;
    private boolean done;

    /** Runs the task with the given address as the app's config_url. */
    private ServerConfig load(String url) throws Exception {
        done = false;
        new ConfigTask(new ContextWrapper(app()) {
            @Override
            public Resources getResources() {
                Resources res = super.getResources();
                // Built from the same assets, metrics and configuration, so every other lookup
                // behaves as in the app and only the config URL changes.
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.config_url ? url : super.getString(id);
                    }
                };
            }
        }, config -> {
            loaded = config;
            done = true;
        }).execute();
        waitUntil("the configuration", () -> done);
        return loaded;
    }

    @Test
    public void anyFailureToReadTheConfigurationGivesNull() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the base address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Each row is path, HTTP status and body; /error sends a valid body, so its status alone
        // must make the result null.
        String[][] answers = {{"/ok", "200", "{data:{appVersion:3}}"}, {"/garbled", "200", "{data:[1,2"},
                {"/error", "500", "{data:{}}"}};
        for (String[] answer : answers) {
            server.createContext(answer[0], exchange -> {
                byte[] body = answer[2].getBytes();
                // The body length is sent as the response length, so the client reads exactly
                // these bytes.
                exchange.sendResponseHeaders(Integer.parseInt(answer[1]), body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        assertEquals("3", load(base + "/ok").getAppVersion());
        assertNull(load(base + "/garbled"));
        assertNull(load(base + "/error"));
        server.stop(0);
        // After stop nothing answers on the port, so the same /ok path now fails to connect and
        // also gives null.
        assertNull(load(base + "/ok"));
    }
}
