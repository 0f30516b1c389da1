/*
 * Runs one HTTP request off the main thread, parses the body as JSON with Gson and keeps only the
 * envelope's inner data. onPostExecute then passes that result on the main thread to the
 * ConfigDownloader given at construction.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.net.sync.DataEnvelope;
import com.dallaria.smokecenter.net.sync.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the server's configuration (a DataEnvelope holding a ServerConfig) from the address in
 * R.string.config_url and hands it to the downloader on the main thread; null when the fetch or
 * the parse fails.
 */
public class ConfigTask extends AsyncTask<Void, Void, ServerConfig> {
    private final String configUrl;
    private final ConfigDownloader downloader;

    public ConfigTask(Context context, ConfigDownloader downloader) {
        // The URL is read from resources here, while a Context is at hand, so the background
        // thread needs none.
        this.configUrl = context.getString(R.string.config_url);
        this.downloader = downloader;
    }

    @Override
    protected ServerConfig doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(configUrl).openConnection();
            connection.setUseCaches(false);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                // The TypeToken keeps the generic argument, so Gson builds the inner data as a
                // ServerConfig instead of a map.
                DataEnvelope<ServerConfig> envelope = new Gson().fromJson(reader,
                        new TypeToken<DataEnvelope<ServerConfig>>() {
                        }.getType());
                // Gson returns null for an empty body, and that becomes a null config.
                return envelope == null ? null : envelope.data;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(ServerConfig config) {
        downloader.onConfigLoaded(config);
    }

    public interface ConfigDownloader {
        void onConfigLoaded(ServerConfig config);
    }
}
