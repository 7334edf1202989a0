/*
 * Shows a rating screen whose two tabs swap a child fragment, TopRatingFragment or AlbumFragment,
 * inside rating_container, plus a line with the user's own place. onCreate builds the Retrofit
 * client that the calls started in onCreateView depend on, so it must run first. showRating asks
 * the server for the current VK user's rating. On success, countRating sends that rating back to
 * get the place and total, which setMuRating writes into textMyRating. Both callbacks drop their
 * results while the fragment is not visible.
 */
package com.dev.puer.guestsvk.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.puer.guestsvk.Enum.Url;
import com.dev.puer.guestsvk.Interfaces.RetrofitInterface;
import com.dev.puer.guestsvk.Models.RequestCountRating;
import com.dev.puer.guestsvk.Models.RequestShowRating;
import com.dev.puer.guestsvk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.VKAccessToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RatingFragment extends Fragment implements TabLayout.OnTabSelectedListener{

    private TextView tabOne;
    private TextView tabTwo;
    private TextView textMyRating;

    private TabLayout allTabs;
    private FrameLayout frameLayout;

    /**
     * Built once in onCreate and reused by both rating requests.
     */
    private RetrofitInterface retrofitInterface;
    private Retrofit retrofit;
    public OkHttpClient okHttpClient;
    private Gson gson;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new GsonBuilder().create();

        // Sets a 60-second limit each for connecting, reading and writing a request.
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // Relative paths in RetrofitInterface resolve against GENERAL_URL, so that address must
        // end with a slash, as Retrofit requires.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Url.GENERAL_URL)
                .build();

        retrofitInterface = retrofit.create(RetrofitInterface.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rating_main, container, false);

        textMyRating = (TextView)view.findViewById(R.id.txtMyRating);

        frameLayout = (FrameLayout)view.findViewById(R.id.frameRating);

        allTabs = (TabLayout)view.findViewById(R.id.tabs);
        // The tabs are added before the listener is registered, so adding them fires no
        // onTabSelected.
        setupTabIcons();
        allTabs.setOnTabSelectedListener(this);

        // Marks tab 0, the top list, as current; addTop below places the top list directly in the
        // container.
        allTabs.getTabAt(0).select();

        addTop();
        // Starts the two-step request chain that ends in countRating.
        showRating();

        return view;
    }

    /**
     * Tab 0 starts with the selected look (white text, ic_face_on2) and tab 1 with the unselected
     * look (grey, ic_photo_off2). This matches what cleanTab plus onTabSelected produce for tab 0.
     * The views are inflated with a null parent because each becomes a tab's custom view.
     */
    private void setupTabIcons() {

        tabOne = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab2,null);
        tabOne.setText("ТОП-100");
        tabOne.setTextColor(ContextCompat.getColor(getContext(),R.color.colorWhite));
        tabOne.setCompoundDrawablePadding(5);

        tabOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_face_on2, 0, 0, 0);
        allTabs.addTab(allTabs.newTab().setCustomView(tabOne));

        tabTwo = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab2,null);
        tabTwo.setText("ФОТО");
        tabTwo.setCompoundDrawablePadding(5);
        tabTwo.setTextColor(ContextCompat.getColor(getContext(),R.color.colorGrey2));

        tabTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_off2, 0, 0, 0);
        allTabs.addTab(allTabs.newTab().setCustomView(tabTwo));

    }

    /**
     * Resets every tab to the unselected look: grey text and the off icon chosen by index. An
     * index above 1 keeps draw at 0, which clears the icon.
     */
    private void cleanTab(){
        for (int i = 0; i < allTabs.getTabCount() ; i++){
            ((TextView)allTabs.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(),R.color.colorGrey2));

            int draw = 0;

            switch (i){
                case 0:
                    draw = R.drawable.ic_face_off2;
                    break;
                case 1:
                    draw = R.drawable.ic_photo_off2;
                    break;
            }

            ((TextView)allTabs.getTabAt(i).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(draw, 0, 0, 0);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Everything is reset first and then only the chosen tab is restyled, so exactly one tab
        // looks selected.
        cleanTab();
        ((TextView)tab.getCustomView()).setTextColor(ContextCompat.getColor(getContext(),R.color.colorWhite));

        // Tab 0 shows the own-rating frame and the top list; tab 1 hides that frame and shows the
        // album.
        switch (tab.getPosition()){
            case 0:
                ((TextView)tab.getCustomView()).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_face_on2, 0, 0, 0);
                setFrameVisible(true);
                replaceTop();
                break;
            case 1:
                ((TextView)tab.getCustomView()).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_on, 0, 0, 0);
                setFrameVisible(false);
                replaceAlbum();
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Writes the given text into the own-rating view; countRating calls it after a successful
     * reply.
     */
    public void setMuRating(String rating){
        textMyRating.setText(rating);
    }

    /**
     * First request: sends user_vk_id and reads a rating from the reply. A null body is routed
     * into onFailure with an HttpException, so an empty reply and a network error show the same
     * toast.
     */
    private void showRating(){
        Map<String, Object> general = new HashMap<>();
        general.put("user_vk_id", VKAccessToken.currentToken().userId);

        // If the interface returns no call, nothing is sent and the rating line stays unchanged.
        final Call<Object> call = retrofitInterface.showRating(general);
        if (call != null) {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    Log.d("myTag", response.body().toString());

                    // Nothing is done while the fragment is hidden or detached, so getContext is
                    // not used once the fragment is gone.
                    if (isVisible()){
                        // The body arrives as a generic Object, so it is written back to JSON and
                        // parsed again into the typed model.
                        RequestShowRating show = gson.fromJson(gson.toJson(response.body()), RequestShowRating.class);

                        // A non-null error field takes priority: its text is shown and countRating
                        // is not called.
                        if (show.getError() != null){
                            if (isVisible()){
                                Toast.makeText(getContext(), "ОШИБКА! " + show.getError(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (isVisible()){
                                countRating(show.getRating());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (isVisible()) {
                        Toast.makeText(getContext(), "ОШИБКА! Не удалось получить рейтинг!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Second request: sends the rating number and gets back a place and a total. For example, a
     * reply with rating 12 and all 340 sets the text to "Ваше место в топе: 12 из 340".
     */
    private void countRating(int rating){
        Map<String, Object> general = new HashMap<>();
        general.put("rating", rating);

        final Call<Object> call = retrofitInterface.countRating(general);
        if (call != null){
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.body() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    Log.d("myTag", response.body().toString());

                    if (isVisible()){
                        // Uses the same JSON round trip as showRating, this time into
                        // RequestCountRating.
                        RequestCountRating count = gson.fromJson(gson.toJson(response.body()), RequestCountRating.class);

                        if (count.getError() != null){
                            if (isVisible()){
                                Toast.makeText(getContext(), "ОШИБКА! " + count.getError(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (isVisible()){
                                setMuRating("Ваше место в топе: " + count.getRating() + " из " + count.getAll());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (isVisible()){
                        Toast.makeText(getContext(), "ОШИБКА! Не удалось получить рейтинг!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Swaps in a new AlbumFragment unless one is already in the container, so a repeated selection
     * does not rebuild it. The transaction is not added to the back stack.
     */
    public void replaceAlbum(){
        if (! (getChildFragmentManager().findFragmentById(R.id.rating_container) instanceof AlbumFragment)){
            AlbumFragment af = new AlbumFragment();
            getChildFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.rating_container, af).commit();
        }
    }

    public void replaceTop(){
        // Same guard as replaceAlbum, but for TopRatingFragment.
        if (! (getChildFragmentManager().findFragmentById(R.id.rating_container) instanceof TopRatingFragment)){
            TopRatingFragment trf = new TopRatingFragment();
            getChildFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.rating_container, trf).commit();
        }
    }

    /**
     * Uses add rather than replace for the first placement. The instanceof check skips it when a
     * TopRatingFragment is already present, for example one the child manager restored.
     */
    public void addTop(){
        if (! (getChildFragmentManager().findFragmentById(R.id.rating_container) instanceof TopRatingFragment)){
            TopRatingFragment trf = new TopRatingFragment();
            getChildFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.rating_container, trf).commit();
        }
    }

    /**
     * GONE also frees the frame's layout space, unlike INVISIBLE.
     */
    public void setFrameVisible(boolean isVisible){
        if (isVisible){
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
        }
    }
}
