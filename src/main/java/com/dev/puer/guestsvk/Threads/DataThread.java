/*
 * Fetches a page in the background with Jsoup, reads the dc:date attribute found under the rdf,
 * foaf:person and ya:created elements, and passes that string to SettingsHelper.saveDateCreated on
 * the main thread.
 */
package com.dev.puer.guestsvk.Threads;

import android.content.Context;
import android.os.AsyncTask;

import com.dev.puer.guestsvk.helpers.SettingsHelper;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DataThread extends AsyncTask<String, Void, String> {

    Context context;

    public DataThread(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String date = null;
        try {

            // params[0] is the URL given to execute(); an IOException leaves date null.
            Document document = Jsoup.connect(params[0]).get();
            // Elements.attr returns the first matching element's attribute, or an empty string
            // when nothing matches.
            date = document.select("rdf|rdf")
                    .select("foaf|person")
                    .select("ya|created")
                    .attr("dc:date")
                    .toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return date;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // s is null here when the fetch failed.
        SettingsHelper.getInstance().saveDateCreated(s, context);
    }
}
