/*
 * Shows the user's trap link and the people who followed it, in a pull-to-refresh list. A load
 * runs as a chain: prepareAlbums asks the app server for the link, then getJumps asks it for the
 * guest list, then getJumpInfo asks VK users.get for the names, cities and photos of those guests.
 * A path that reaches the screen ends in updateAdapter or showError, and both call done, which
 * stops the spinner and records the load. The jumps list is shared with the adapter and only
 * refilled in place.
 */
package com.dev.puer.guestsvk.Fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import com.dev.puer.guestsvk.Adapters.JumpAdapter;
import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Enum.Url;
import com.dev.puer.guestsvk.Interfaces.RetrofitInterface;
import com.dev.puer.guestsvk.MainActivity;
import com.dev.puer.guestsvk.Models.JSONGeneral;
import com.dev.puer.guestsvk.Models.JumpModelPlus;
import com.dev.puer.guestsvk.R;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Ловушка: ссылка пользователя и люди, которые перешли по ней.
 */
public class CatchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "com.dev.puer.guestsvk";
    private SwipeRefreshLayout mSwipeLayout;
    private JumpAdapter adapter;
    private ArrayList<JumpModelPlus> jumps;
    private TextView txtRefer, txtNon;
    /**
     * One Gson instance serves both the Retrofit converter and the re-serialization of response
     * bodies below.
     */
    private Gson gson;
    private RetrofitInterface retrofitInterface;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder()
                .create();
        // Each of the three timeouts is 60 seconds, so a stalled server call can keep the spinner
        // on for up to a minute before onFailure runs.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Url.GENERAL_URL)
                .build();
        // Built once in onCreate, which runs before onCreateView posts the first load that uses
        // it.
        retrofitInterface = retrofit.create(RetrofitInterface.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catch_layout, container, false);
        txtRefer = (TextView) view.findViewById(R.id.txtRefer);
        txtNon = (TextView) view.findViewById(R.id.txtNon);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipecatch);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.blue_swipe, R.color.green_swipe, R.color.orange_swipe, R.color.red_swipe);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_catch);
        jumps = new ArrayList<>();
        adapter = new JumpAdapter(getContext(), jumps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Posted so the first load starts after the view has been created, with the spinner
        // already on.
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

    /**
     * Builds the body for both server calls: a new JSONGeneral holding the user id of the current
     * VK access token, so a token must be present.
     */
    private JSONGeneral userObject() {
        JSONGeneral general = new JSONGeneral();
        general.setId_vk(VKAccessToken.currentToken().userId);
        return general;
    }

    //Ссылка-ловушка, затем список переходов
    private void prepareAlbums() {
        retrofitInterface.getRefer(userObject()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (isVisible() && response.body() != null) {
                    try {
                        // The body is typed Object, so Gson yields a generic structure; it is
                        // written back to JSON text and parsed with org.json so fields can be read
                        // by key.
                        txtRefer.setText(new JSONObject(gson.toJson(response.body())).getString("refer"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // getJumps runs even when the link could not be shown, so the list still loads; it
                // checks visibility itself.
                getJumps();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                showError();
            }
        });
    }

    private void getJumps() {
        retrofitInterface.getGuest(userObject()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!isVisible()) {
                    return;
                }
                ArrayList<JumpModelPlus> list = new ArrayList<>();
                // Collects the guest ids for users.get as comma-separated text; for ids 5, 7 and 9
                // it becomes "5, 7, 9".
                String ids = "";
                try {
                    JSONArray guests = new JSONObject(gson.toJson(response.body())).getJSONArray("guests");
                    // One open flag for every guest of this load: true when SettingsHelper.isFull
                    // is true or when DBHelper.getDateFull is false for the current user.
                    boolean open = SettingsHelper.getInstance().isFull(getContext())
                            || !DBHelper.getInstance(getContext()).getDateFull(VKAccessToken.currentToken().userId);
                    for (int i = 0; i < guests.length(); i++) {
                        JumpModelPlus jumper = new JumpModelPlus();
                        jumper.setId(guests.getJSONObject(i).getInt("id_vk"));
                        jumper.setR_date_add(guests.getJSONObject(i).getString("r_date_add"));
                        jumper.setOpen(open);
                        // The placeholder name and the empty city stay for any guest that
                        // users.get does not return.
                        jumper.setFirst_name("Страница");
                        jumper.setLast_name("закрыта");
                        jumper.setCity("");
                        list.add(jumper);
                        ids += (i == 0 ? "" : ", ") + jumper.getId();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "getGuest: " + e.toString());
                    showError();
                    return;
                }
                // With no guests the VK call is skipped and the empty list is shown, which also
                // reveals txtNon.
                if (list.isEmpty()) {
                    updateAdapter(list);
                } else {
                    getJumpInfo(list, ids);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                showError();
            }
        });
    }

    //Имена, города и фото из VK
    private void getJumpInfo(final ArrayList<JumpModelPlus> list, String ids) {
        // Asks VK for the listed ids with the city, photo_100, online and common_count fields.
        VKRequest request = VKApi.users().get(VKParameters.from(VKApiConst.USER_IDS, ids,
                VKApiConst.FIELDS, "city, photo_100, online, common_count"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    JSONArray users = response.json.getJSONArray("response");
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        // Each returned user is matched by id against every guest, so duplicate
                        // ids in the list all receive the same data.
                        for (JumpModelPlus jumper : list) {
                            if (jumper.getId() == user.getInt("id")) {
                                jumper.setFirst_name(user.getString("first_name"));
                                jumper.setLast_name(user.getString("last_name"));
                                // The opt getters give "" or 0 when a field is absent instead of
                                // throwing; city is an object whose title is read, or "" when
                                // there is none.
                                jumper.setPhoto_100(user.optString("photo_100"));
                                jumper.setOnline(user.optInt("online"));
                                jumper.setCommon_count(user.optInt("common_count"));
                                JSONObject city = user.optJSONObject("city");
                                jumper.setCity(city != null ? city.getString("title") : "");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isVisible()) {
                    updateAdapter(list);
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // On a VK error the guests are still listed, with placeholders, after the toast.
                if (isVisible()) {
                    Toast.makeText(getContext(), "ОШИБКА ПОДКЛЮЧЕНИЯ! Проверьте соединение с интернетом и попробуйте еще!", Toast.LENGTH_LONG).show();
                    updateAdapter(list);
                }
            }
        });
    }

    /**
     * Replaces the contents of jumps, the list the adapter holds, rather than the list itself;
     * txtNon shows only when the result is empty, and INVISIBLE keeps its space in the layout.
     */
    private void updateAdapter(ArrayList<JumpModelPlus> list) {
        jumps.clear();
        jumps.addAll(list);
        adapter.notifyDataSetChanged();
        txtNon.setVisibility(jumps.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        done();
    }

    /**
     * Acts only while visible, so a failure after the fragment has left the screen neither toasts
     * nor calls done.
     */
    private void showError() {
        if (isVisible()) {
            Toast.makeText(getContext(), "ОШИБКА! Не удалось загрузить ловушку!", Toast.LENGTH_LONG).show();
            done();
        }
    }

    /**
     * Called from updateAdapter and showError: stops the spinner, calls saveCatch for the current
     * user id, and calls setGo(true) on the host, which the cast requires to be a MainActivity.
     */
    private void done() {
        mSwipeLayout.setRefreshing(false);
        DBHelper.getInstance(getContext()).saveCatch(VKAccessToken.currentToken().userId);
        ((MainActivity) getActivity()).setGo(true);
    }
}
