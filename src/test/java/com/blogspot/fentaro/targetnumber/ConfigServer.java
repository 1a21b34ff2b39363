/*
 * Starts a MockWebServer that answers each request with the file at the same path under
 * stubs/config. It then stores the server's root URL as config_url, so the app fetches from it.
 */
package com.blogspot.fentaro.targetnumber;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The config server for tests and the start: MockWebServer serving the files of stubs/config/,
 * with the app's config_url setting pointed at it.
 */
public final class ConfigServer {

    public static MockWebServer start(Context context) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A request for /ad.png reads stubs/config/ad.png, relative to the working
                // directory of the test run.
                File file = new File("stubs/config", request.getRequestUrl().encodedPath());
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    // A path with no readable file yields a 404 instead of failing the dispatcher.
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("config_url", server.url("/").toString()).commit();
        return server;
    }
}
