/*
 * Shows the guests stored locally for the current VK user in a pull-to-refresh list, and opens a
 * tapped guest's profile. After the view is built, a posted runnable starts a background thread.
 * That thread refills the list from DBHelper and then signals handler, which runs on the thread
 * that created the fragment. Handler refreshes the adapter and uses SettingsHelper and DBHelper
 * flags to decide whether MainActivity shows its blur alert. A refresh gesture does not reload the
 * list; it asks MainActivity to open its frame.
 */
package com.dev.puer.guestsvk.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dev.puer.guestsvk.Adapters.FunsAdapter;
import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Listners.RecyclerItemClickListener;
import com.dev.puer.guestsvk.MainActivity;
import com.dev.puer.guestsvk.Models.GuestFull;
import com.dev.puer.guestsvk.R;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.VKAccessToken;

import java.util.ArrayList;

public class FansFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "com.dev.puer.guestsvk";

    private ArrayList<GuestFull> albumList;
    private RecyclerView recyclerView;
    private FunsAdapter adapter;
    private Gson gson;

    private TextView txtNon;
    private SwipeRefreshLayout mSwipeLayout;

    private FrameLayout fanFrame;
    private FrameLayout blurLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layout choice: fans_main2 is used only when the account is not full, getDateFull is true
        // for the current user and the Roboliker preview flag is set; every other combination uses
        // fans_main. Both layouts must contain the ids looked up below, because findViewById
        // results are used without null checks.
        View view = null;

        if (SettingsHelper.getInstance().isFull(getContext())){
            Log.d(TAG, "isFull");
            view = inflater.inflate(R.layout.fans_main, container, false);
        } else {
            Log.d(TAG, "isNotFull");

            if (DBHelper.getInstance(getContext()).getDateFull(VKAccessToken.currentToken().userId)){
                Log.d(TAG, "getDateFull close");

                if (SettingsHelper.getInstance().getRobolikerPreview(getActivity().getApplicationContext())){
                    view = inflater.inflate(R.layout.fans_main2, container, false);
                } else {
                    view = inflater.inflate(R.layout.fans_main, container, false);
                }

            } else {
                Log.d(TAG, "getDateFull open");
                view = inflater.inflate(R.layout.fans_main, container, false);
            }
        }

        txtNon = (TextView)view.findViewById(R.id.txtNon);

        mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipefans);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.blue_swipe, R.color.green_swipe, R.color.orange_swipe, R.color.red_swipe);

        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_fans);

        blurLayout = (FrameLayout)view.findViewById(R.id.blurFrame);
        fanFrame = (FrameLayout)view.findViewById(R.id.fanFrame);

        // albumList is the same list object the adapter reads, so the worker thread refills it in
        // place instead of replacing it.
        albumList = new ArrayList<>();
        adapter = new FunsAdapter(getContext(), albumList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(listner);

        gson = new GsonBuilder().create();

        // Posted so the spinner is turned on once the swipe layout is attached; the load then
        // starts from this runnable.
        mSwipeLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mSwipeLayout.setRefreshing(true);
                        prepareAlbums();
                    }
                }
        );

        return view;

    }

    /**
     * Created with no Looper argument, so messages run on the looper of the thread that builds the
     * fragment. The message content is ignored, and any message triggers this update.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Handler");
            // Returns when the fragment is no longer attached, since the loading thread can finish
            // after the user has left.
            if (getActivity() == null) {
                return;
            }
            adapter.notifyDataSetChanged();

            // An empty result shows txtNon; any guest hides it with INVISIBLE, which keeps its
            // space in the layout.
            if (albumList.size() <= 0){
                txtNon.setVisibility(View.VISIBLE);
            } else {
                txtNon.setVisibility(View.INVISIBLE);
            }

            mSwipeLayout.setRefreshing(false);
            ((MainActivity)getActivity()).setGo(true);

            // The alert is considered only for accounts that are not full and where getDateFull is
            // true. If the preview flag is already set, the blur alert shows directly. Otherwise
            // it shows only when getCatch or getGoFan is true, and then the preview flag is stored
            // as true first, so later loads take the direct branch.
            if (!SettingsHelper.getInstance().isFull(getContext())){

                Log.d(TAG, "isFull false allert");

                if (DBHelper.getInstance(getContext()).getDateFull(VKAccessToken.currentToken().userId)){

                    Log.d(TAG, "isDate false allert");

                    if (SettingsHelper.getInstance().getRobolikerPreview(getActivity().getApplicationContext())){
                        Log.d(TAG, "No promo");
                        ((MainActivity)getActivity()).allertBlur();

                    } else {
                        Log.d(TAG, "Is promo");

                        if (DBHelper.getInstance(getContext()).getCatch(VKAccessToken.currentToken().userId)
                                || DBHelper.getInstance(getContext()).getGoFan(VKAccessToken.currentToken().userId)){

                            Log.d(TAG, "No go and catch");

                            SettingsHelper.getInstance().saveRobolikerPrewiew(getActivity().getApplicationContext(), true);
                            ((MainActivity)getActivity()).cleanPreviewRoboliker();
                            ((MainActivity)getActivity()).allertBlur();

                        }

                    }
                }
            }

            // saveGoFun runs after the getGoFan check above, so that check sees the value stored
            // before this load.
            DBHelper.getInstance(getContext()).saveGoFun(VKAccessToken.currentToken().userId);

            // runTimer on MainActivity starts only when getGoFanLike is true for the current user.
            if (DBHelper.getInstance(getContext()).getGoFanLike(VKAccessToken.currentToken().userId)){
                ((MainActivity)getActivity()).runTimer();
            }
        }
    };

    /**
     * Keeps the database read off the UI thread. It clears albumList, copies every guest for the
     * current VK user into it in database order, and leaves all view work to handler.
     */
    private void prepareAlbums() {

        new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "Thread");

                albumList.clear();
                ArrayList<GuestFull> guest = DBHelper.getInstance(getContext()).getGuest(VKAccessToken.currentToken().userId);

                for (int i = 0; i < guest.size(); i++) {
                    albumList.add(guest.get(i));
                }

                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * This is the target of pull-to-refresh, but nothing is reloaded here: MainActivity opens its
     * frame and the spinner is stopped at once.
     */
    public void getFans(){
        ((MainActivity)getActivity()).openFrame();
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * * Слушатель для отображения профиля пользователя.
     */
    RecyclerItemClickListener listner = new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes albumList, the same list the adapter shows; for example, tapping
            // row 2 opens the VK profile for albumList.get(2).getId() in a browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/id" + albumList.get(position).getId()));
            startActivity(browserIntent);
        }
    });

    @Override
    public void onRefresh() {
        // A swipe gesture is delegated to getFans.
        getFans();
    }

}
