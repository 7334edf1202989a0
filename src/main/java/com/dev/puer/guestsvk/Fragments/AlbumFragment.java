/*
 * Shows the user's photos ranked by likes in a pull-to-refresh list. onCreateView wires an
 * AlbumAdapter to the albums list and posts a first load, and each later swipe reaches the same
 * prepareAlbums through onRefresh. prepareAlbums asks the VK API for photos, then refills, sorts
 * and announces the list that the fragment and the adapter share.
 */
package com.dev.puer.guestsvk.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dev.puer.guestsvk.Adapters.AlbumAdapter;
import com.dev.puer.guestsvk.Models.Album;
import com.dev.puer.guestsvk.R;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ТОП ФОТО: фотографии пользователя по числу лайков.
 */
public class AlbumFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeLayout;
    private AlbumAdapter adapter;
    /**
     * Created in onCreateView and handed to the adapter; it is only cleared and refilled, never
     * replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<Album> albums;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_main, container, false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipealbum);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.blue_swipe, R.color.green_swipe, R.color.orange_swipe, R.color.red_swipe);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_album);
        albums = new ArrayList<>();
        adapter = new AlbumAdapter(getContext(), albums);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The first load is posted so it runs after the view has been created, with the refresh
        // spinner on while prepareAlbums waits for VK.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                prepareAlbums();
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
        prepareAlbums();
    }

    private void prepareAlbums() {
        // Asks for up to 200 photos in extended form, which carries the likes object read below;
        // photos past that count are not ranked.
        VKRequest request = new VKRequest("photos.getAll", VKParameters.from("extended", 1, "count", 200));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // The reply can arrive after the fragment has left the screen, and then nothing is
                // touched.
                if (!isVisible()) {
                    return;
                }
                // Clearing first makes a refresh replace the list instead of appending to it.
                albums.clear();
                try {
                    JSONArray items = response.json.getJSONObject("response").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        Album album = new Album();
                        album.setPicture(items.getJSONObject(i).getString("photo_604"));
                        album.setRaiting(items.getJSONObject(i).getJSONObject("likes").getInt("count"));
                        albums.add(album);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Collections.sort(albums, new Comparator<Album>() {
                    @Override
                    public int compare(Album a, Album b) {
                        // Most likes first: for a with 3 and b with 10 the result is 10 - 3 = 7,
                        // which is positive, so a goes after b.
                        return b.getRaiting() - a.getRaiting();
                    }
                });
                adapter.notifyDataSetChanged();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                if (isVisible()) {
                    Toast.makeText(getContext(), "ОШИБКА ПОДКЛЮЧЕНИЯ! Проверьте соединение с интернетом и попробуйте еще!", Toast.LENGTH_LONG).show();
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }
}
