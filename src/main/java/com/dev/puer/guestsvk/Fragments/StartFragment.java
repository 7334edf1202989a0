/*
 * Shows the logged-in user's activity totals and a combined rating, sends that rating to a rating
 * server, and lets the user share a screenshot through the VK share dialog. onCreate builds the
 * Retrofit client before onCreateView runs. onCreateView binds every view and then calls
 * updateFrame. updateFrame reads the stored user from SettingsHelper and the guest rows from
 * DBHelper for the current VK token's user, sums them, fills the text views and passes the same
 * sum to saveRating. The share button calls screenDialog, which captures the drawing cache of the
 * window's root view.
 */
package com.dev.puer.guestsvk.Fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Interfaces.RetrofitInterface;
import com.dev.puer.guestsvk.MainActivity;
import com.dev.puer.guestsvk.Models.GuestFull;
import com.dev.puer.guestsvk.Models.User;
import com.dev.puer.guestsvk.R;
import com.dev.puer.guestsvk.Transform.CircleMaskedBitmapUsingShader;
import com.dev.puer.guestsvk.helpers.ParserHelper;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StartFragment extends Fragment {
    private static final String TAG = "com.dev.puer.guestsvk";
    private RetrofitInterface retrofitInterface;
    private ImageView imgView;
    private Gson gson;
    private LinearLayout screenLayout;
    // TextView
    private TextView textlike, textComent, textOtherActive, textAllGuest, textMan, textWoman, textRaiting,
     textGifts, textTime, textAll;
    private User loginUser;
    private Button fab;
    /**
     * Shared client with 60-second connect, read and write timeouts, so a slow rating server fails
     * only after a minute in any one phase.
     */
    public OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private ProgressDialog progress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder()
                .create();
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

        // Built here because updateFrame, called from onCreateView, ends in saveRating and needs
        // this proxy; onCreate always runs before onCreateView in the fragment lifecycle.
        retrofitInterface = retrofit.create(RetrofitInterface.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_layout, container, false);
        imgView = (ImageView) view.findViewById(R.id.imageView2);
        screenLayout = (LinearLayout) view.findViewById(R.id.screen_layout);

        // Text View
        textComent = (TextView) view.findViewById(R.id.text_coments);
        textOtherActive = (TextView) view.findViewById(R.id.text_other_active);
        textlike = (TextView) view.findViewById(R.id.text_like);
        textAllGuest = (TextView) view.findViewById(R.id.text_all_guest);
        textMan = (TextView) view.findViewById(R.id.text_man);
        textWoman = (TextView) view.findViewById(R.id.text_woman);
        textAll = (TextView) view.findViewById(R.id.text_all);
        textTime = (TextView) view.findViewById(R.id.text_time);
        textGifts = (TextView) view.findViewById(R.id.text_gift);
        textRaiting = (TextView) view.findViewById(R.id.text_raiting);
        // Button
        fab = (Button) view.findViewById(R.id.share_fab);

        // Made non-cancelable so that, once shown, neither the back key nor an outside tap can
        // dismiss it.
        progress = new ProgressDialog(getContext());
        progress.setMessage("Пожалуйста подождите...");
        progress.setCancelable(false);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenDialog();
            }
        });
        // Runs only after every view is bound, because updateFrame writes to imgView and all ten
        // text views.
        updateFrame();
        return view;
    }

    /**
     * Recomputes every figure from the database and the stored user on each call and keeps no
     * totals between calls, so calling it again after the guest table changes gives fresh numbers
     * and posts a fresh rating.
     */
    public void updateFrame(){
        Log.d(TAG, "updateFrame()");

        // The stored user must be non-null here, since its name, photo and counters are read
        // without checks below.
        loginUser = SettingsHelper.getInstance().getUser(getContext());
        ((MainActivity)getActivity()).setActiveToolbarframe(1);
        ((MainActivity)getActivity()).setTitle(loginUser.getFirst_name());
        Picasso.with(getContext())
                .load(loginUser.getPhoto_max())
                .placeholder(R.drawable.ic_photo)
                .transform(new CircleMaskedBitmapUsingShader(getContext()))
                .fit()
                .into(imgView);

        // Guest rows for the VK id of the current access token; an empty list leaves every count
        // at zero.
        ArrayList<GuestFull> guest = DBHelper.getInstance(getContext()).getGuest(VKAccessToken.currentToken().userId);

        // all_guest is the row count, so it also includes rows whose sex value falls outside the
        // switch cases below.
        int point_like = 0, coments = 0, other_ballov =0, all_guest = guest.size(),
                woman = 0, man = 0, no_define_sex = 0;
        for (int z = 0; z < guest.size(); z++) {
            point_like += guest.get(z).getLikes();
            coments += guest.get(z).getComents();
            // Other
            other_ballov += guest.get(z).getOther();
            other_ballov += guest.get(z).getMentions();
            other_ballov += guest.get(z).getWall();
            // Sex Guests
            switch (guest.get(z).getSex()){
                case 1:
                    woman++;
                    break;
                case 2:
                    man++;
                    break;
                case 0:
                    no_define_sex++;
                    break;
            }
        }
        textlike.setText(getString(R.string.like_on_page) + " " + point_like);
        textComent.setText(getString(R.string.coments) + " " + coments);
        textOtherActive.setText(getString(R.string.other_active) + " " + other_ballov);
        textAllGuest.setText(getString(R.string.all_visit_people) + " " + all_guest);
        textWoman.setText(getString(R.string.women) + " " + woman);
        textMan.setText(getString(R.string.men) + " " + man);
        // Rating is likes + comments + other + gifts + friends + followers; for example 10 + 3 + 2
        // + 1 + 50 + 20 = 86, the same sum that is passed to saveRating below.
        textRaiting.setText(getString(R.string.your_raiting) + " " + (point_like + coments + other_ballov +
                loginUser.getCounters().getGifts() + loginUser.getCounters().getFriends() + loginUser.getCounters().getFollowers()));
        textGifts.setText(getString(R.string.gifts) + " " + loginUser.getCounters().getGifts());
        // Days since the account creation date stored in SettingsHelper, as computed by
        // ParserHelper.
        textTime.setText(getString(R.string.page_time) + " " +
                ParserHelper.getInstance().parserDataDays(SettingsHelper.getInstance().getDateCreated(getContext())) + " дней");
        // The total adds friends and followers together.
        textAll.setText(getString(R.string.all_frends) + " " + (loginUser.getCounters().getFriends() + loginUser.getCounters().getFollowers()));

        // Плюсуем и сохраняем РЕЙТИНГ
        saveRating(point_like + coments + other_ballov + loginUser.getCounters().getGifts() +
                loginUser.getCounters().getFriends() + loginUser.getCounters().getFollowers());
    }

    /**
     * Captures the drawing cache of the root view rather than of screenLayout alone, so the shared
     * image shows the whole window, toolbar included, compressed as JPEG at quality 0.9.
     */
    private void screenDialog() {
        // получаем корневой View
        View v1 = screenLayout.getRootView();
        // разрешаем рисовать кэш для этого View
        v1.setDrawingCacheEnabled(true);
        // создаем Bitmap из кэша
        Bitmap bm = v1.getDrawingCache();
        // создаем изображение для загрузки из Bitmap
        VKUploadImage UpImg = new VKUploadImage(bm, VKImageParameters.jpgImage(0.9f));

        // The dialog carries the caption, the captured image and a store link, and is shown
        // through the fragment manager under a fixed tag.
        VKShareDialogBuilder builder = new VKShareDialogBuilder();
        builder.setText("Мой рейтинг популярности! Взято из приложения \"Гости ВК\" для Android и IOS")
                .setAttachmentImages(new VKUploadImage[]{UpImg})
                .setAttachmentLink("\"Гости ВК\" для Android", "https://play.google.com/store/apps/details?id=com.dev.puer.guestsvk")
                .show(getFragmentManager(), "Shape");
    }


    /**
     * Fire-and-forget upload of the rating for the current VK user. A successful response is
     * ignored. A failure shows a toast only while the fragment is visible, so a late callback
     * after the screen is gone has no visible effect.
     */
    private void saveRating(int plus){
        Map<String, Object> general = new HashMap<>();
        // The body is a plain map, serialized by the Gson converter into an object with these two
        // keys.
        general.put("user_vk_id", VKAccessToken.currentToken().userId);
        general.put("rating", plus);

        Call<Object> call = retrofitInterface.saveRating(general);
            if (null != call) {
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Guards the toast so that getContext is not used after the fragment is
                        // hidden or detached.
                        if (isVisible()) {
                            Toast.makeText(getContext(), "ОШИБКА! Не удалось обновить рейтинг!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
    }


}
