/*
 * Shows a top-rating list from the rating server, adds names, cities and photos from the VK users
 * API, and reloads on swipe. prepareAlbums requests the list; on success it replaces jumps and
 * calls getTopInfo. getTopInfo sends one VK users.get request for all ids and copies profile
 * fields into the matching entries. updateAdapter then hands the list to TopAdapter and stops the
 * spinner. Each callback checks isVisible before touching views, so results that arrive while the
 * fragment is hidden are dropped and the spinner is left as it was. Tapping a row opens that
 * user's VK profile.
 */
package com.dev.puer.guestsvk.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dev.puer.guestsvk.Adapters.TopAdapter;
import com.dev.puer.guestsvk.Interfaces.RetrofitInterface;
import com.dev.puer.guestsvk.Listners.RecyclerItemClickListener;
import com.dev.puer.guestsvk.Models.RequestTopRating;
import com.dev.puer.guestsvk.Models.RequestVKTOP;
import com.dev.puer.guestsvk.Models.TopModelPlus;
import com.dev.puer.guestsvk.Models.VKTOP;
import com.dev.puer.guestsvk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registered as its own refresh listener, so a swipe gesture reaches onRefresh.
 */
public class TopRatingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "myTag";
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView recyclerView;
    private TopAdapter adapter = null;
    /**
     * Shared between the network callbacks, the adapter and the click listener. It is replaced as
     * a whole on each successful fetch, and row positions index into it.
     */
    private ArrayList<TopModelPlus> jumps;
    private Gson gson;
    private RetrofitInterface retrofitInterface;
    public OkHttpClient okHttpClient;
    private Retrofit retrofit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder()
                .create();
        // Same 60-second timeouts as the client used to save the rating.
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("https://api.rating.example/")
                .build();

        retrofitInterface = retrofit.create(RetrofitInterface.class);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.top_main, container, false);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipetop);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.blue_swipe, R.color.green_swipe, R.color.orange_swipe, R.color.red_swipe);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_top);

        jumps = new ArrayList<>();
        // Starts with an empty list so the RecyclerView has an adapter before any data arrives; as
        // a result, updateAdapter normally takes its else branch.
        adapter = new TopAdapter(getContext(), jumps);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The listener is a field built when the fragment is constructed, so it already exists
        // here.
        recyclerView.addOnItemTouchListener(listner);



        // Posted to the view's queue so the indicator is turned on after the layout is attached,
        // then the first load starts with the spinner already visible.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                prepareAlbums();
            }
        });

        return view;
    }

    private void prepareAlbums() {

        Call<Object> call = retrofitInterface.getTopRating();
        if (null != call) {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // A null body, which Retrofit gives for non-2xx statuses, is wrapped in an
                    // HttpException and sent to onFailure, so both cases show the same toast.
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    Log.d(TAG, response.body().toString());
                    if (isVisible()) {
                        // The body comes back as untyped Gson maps and lists, so it is written
                        // back to JSON and parsed again into RequestTopRating.
                        RequestTopRating show = gson.fromJson(gson.toJson(response.body()), RequestTopRating.class);

                        // The server can report an error inside a successful HTTP response through
                        // this field; in that case the list and the adapter stay unchanged.
                        if (show.getError() != null) {
                            if (isVisible()) {
                                Toast.makeText(getContext(), "ОШИБКА! " + show.getError(), Toast.LENGTH_LONG).show();
                                mSwipeLayout.setRefreshing(false);
                            }
                        } else {
                            if (isVisible()) {
                                // Only the field is replaced here; the adapter keeps the old list
                                // until updateAdapter calls setTop.
                                jumps = show.getTop_100();
                                getTopInfo();
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (isVisible()) {
                        Toast.makeText(getContext(), "ОШИБКА! Не удалось получить ТОП-рейтинг!", Toast.LENGTH_LONG).show();
                        mSwipeLayout.setRefreshing(false);
                    }
                }
            });
        }


    }

    @Override
    public void onRefresh() {
        // A swipe reuses the initial load path; SwipeRefreshLayout has already shown its own
        // spinner.
        prepareAlbums();
    }

    // Load names, cities and photos of the top users from VK
    public void getTopInfo() {
        Log.d(TAG, "getTopInfo()");
        // Joins the ids with ", " and leaves no separator after the last one; for ids 5, 7 and 9
        // the result is "5, 7, 9", and an empty list gives an empty string.
        String ids = "";
        for (int i = 0; i < jumps.size(); i++) {
            ids += jumps.get(i).getUser_vk_id();
            if (i != (jumps.size() - 1)) {
                ids += ", ";
            }
        }
        Log.d(TAG, "ids: " + ids);
        Log.d(TAG, "ids length: " + ids.length());
        // Requests only the city and photo_100 fields, on top of the id and name fields that
        // users.get returns.
        VKRequest request = VKApi.users().get(VKParameters.from(VKApiConst.USER_IDS, ids,
                VKApiConst.FIELDS, "city, photo_100"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);

                if (isVisible()) {
                    Log.d(TAG, response.json.toString());
                    RequestVKTOP respon = gson.fromJson(response.json.toString(), RequestVKTOP.class);

                    Log.d(TAG, "getTop() = " + respon.getResponse().size());
                    // Each returned user is matched to the first entry with the same id, and the
                    // inner break stops the search there; 100 users against 100 entries take at
                    // most 10,000 comparisons.
                    for (int i = 0; i < respon.getResponse().size(); i++) {
                        for (int y = 0; y < jumps.size(); y++) {
                            if (respon.getResponse().get(i).getId() == jumps.get(y).getUser_vk_id()) {
                                Log.d(TAG, respon.getResponse().get(i).getId() + " : " + jumps.get(y).getUser_vk_id());
                                // A user without a city gets an empty string rather than null.
                                jumps.get(y).setCity(respon.getResponse().get(i).getCity() != null ? respon.getResponse().get(i).getCity().getTitle() : "");
                                jumps.get(y).setPhoto_100(respon.getResponse().get(i).getPhoto_100());
                                jumps.get(y).setFirst_name(respon.getResponse().get(i).getFirst_name());
                                jumps.get(y).setLast_name(respon.getResponse().get(i).getLast_name());
                                break;
                            }
                        }

                    }
                    if (isVisible()) {
                        updateAdapter();
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // On a VK error the list is still shown, with ranks but without names, and
                // updateAdapter also stops the spinner.
                if (isVisible()) {
                    Toast.makeText(getContext(), "ОШИБКА ПОДКЛЮЧЕНИЯ! Проверьте соединение с интернетом и попробуйте еще!", Toast.LENGTH_LONG).show();
                    updateAdapter();
                }
            }
        });
    }

    public void updateAdapter() {
        if (adapter == null) {
            adapter = new TopAdapter(getContext(), jumps);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setTop(jumps);
            adapter.notifyDataSetChanged();
        }
        // Stops the spinner in both branches, so every successful path ends with refreshing off.
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Opens the VK profile of the entry at the tapped position by appending its numeric id to the
     * profile address prefix; this relies on jumps matching what the adapter displays.
     */
    RecyclerItemClickListener listner = new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/id" + jumps.get(position).getUser_vk_id()));
            startActivity(browserIntent);

        }
    });

}
