/*
 * Hosts the whole app in one activity: a five-tab bar swaps fragments in container_main, and a
 * chain of asynchronous VK and Retrofit requests fills the local database before the start screen
 * is shown. A session begins in onStart, or in onActivityResult after a fresh login, with
 * getUser_2. It continues through connectRoboliker1 and openFrame into friends, suggestions,
 * notifications and message requests, and each step from friends onward starts the next from its
 * callback, on error as well. The chain ends in getFans, which stores the guest list, dismisses
 * the shared progress dialog and redraws the screen. The isGo flag locks the tabs during login and
 * loading, and isActive keeps fragment transactions from running while the activity is stopped.
 * Coin balance, one-day access purchases and in-app billing also pass through here, with dialogs
 * that send the user to the first tab or to the promotion tab.
 */
package com.dev.puer.guestsvk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Enum.Url;
import com.dev.puer.guestsvk.Fragments.AlbumFragment;
import com.dev.puer.guestsvk.Fragments.CatchFragment;
import com.dev.puer.guestsvk.Fragments.FansFragment;
import com.dev.puer.guestsvk.Fragments.LoginFragment;
import com.dev.puer.guestsvk.Fragments.RaitingFragment;
import com.dev.puer.guestsvk.Fragments.RatingFragment;
import com.dev.puer.guestsvk.Fragments.StartFragment;
import com.dev.puer.guestsvk.Interfaces.RetrofitInterface;
import com.dev.puer.guestsvk.Models.Fan;
import com.dev.puer.guestsvk.Models.Fans;
import com.dev.puer.guestsvk.Models.Guest;
import com.dev.puer.guestsvk.Models.Guests;
import com.dev.puer.guestsvk.Models.I_User;
import com.dev.puer.guestsvk.Models.Last_seen;
import com.dev.puer.guestsvk.Models.MessagesModel;
import com.dev.puer.guestsvk.Models.NotifGetModel;
import com.dev.puer.guestsvk.Models.NotifGuest;
import com.dev.puer.guestsvk.Models.RobolikerModel;
import com.dev.puer.guestsvk.Models.User;
import com.dev.puer.guestsvk.Models.UserRobolikerModel;
import com.dev.puer.guestsvk.Threads.DataThread;
import com.dev.puer.guestsvk.helpers.BillingHelper;
import com.dev.puer.guestsvk.helpers.EncryptionHelper;
import com.dev.puer.guestsvk.helpers.FaikeHelper;
import com.dev.puer.guestsvk.helpers.ParserHelper;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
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
 * One object serves as listener for the tab bar, the toolbar buttons and the two balance text
 * views, so onTabSelected, onClick and onTouch each tell their sources apart by view identity or
 * view id.
 */
public class MainActivity extends AppCompatActivity implements
        TabLayout.OnTabSelectedListener, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "com.dev.puer.guestsvk";
    /**
     * VK permission scopes passed to VKSdk.login in VKLogin; the token obtained there covers only
     * these, and the requests below read friends, messages and notifications with it.
     */
    private String[] scope = new String[]{
            "friends",
            "messages",
            "wall",
            "photos",
            "notifications"
    };
    /**
     * Holds this activity so code inside anonymous callbacks, where this would be the callback
     * object, can still build dialogs and toasts on the activity.
     */
    private Context context;
    /**
     * Created in onCreate with this activity; it gets the first look at every activity result and
     * is torn down in onDestroy.
     */
    private BillingHelper billingHelper;
    private ProgressDialog progress;
    /**
     * False from onCreate until replaceStart runs; replaceLogin and replaceCatch set it back to
     * false. onTabSelected and the decline buttons of the purchase dialogs read it.
     */
    private boolean isGo;//флаг для вкладок, чтобы не было спама
    /**
     * anim is the enter animation and anim2 the exit animation used by setActiveToolbarframe.
     */
    private Animation anim, anim2, anim3, anim4;
    /**
     * The five tab views are compared by identity in onTabSelected; howMoney and howMoney2 both
     * show the coin balance and are written together by setHowMoney.
     */
    private TextView tabOne, tabTwo, tabThree, tabFour, tabFive, howMoney, howMoney2, title;
    private TabLayout allTabs;
    /**
     * Index of the last tab onTabSelected accepted; a refused tap sends the bar back here. It
     * starts at 0, the tab TabLayout selects when the first tab is added.
     */
    private int tabPosition = 0;
    /**
     * Five alternative toolbar overlays; setActiveToolbarframe shows at most one of them, case 1
     * for activeFrame and cases 2 to 5 for activeFrame2 to activeFrame5.
     */
    private FrameLayout activeFrame;
    private FrameLayout activeFrame2;
    private FrameLayout activeFrame3;
    private FrameLayout activeFrame4;
    private FrameLayout activeFrame5;
    private Button logoutBut, infoBut, infoPay, backPay,backPay2,backPay3, historyBut, moneyBut,moneyBut2;
    /**
     * The same Gson instance is given to the Retrofit converter and used for the manual
     * toJson/fromJson round trips, so both parse bodies the same way.
     */
    public Gson gson;//Обьект для работы с JSON
    public OkHttpClient okHttpClient;
    public Retrofit retrofit;
    public RetrofitInterface retrofitInterface;
    /**
     * Reloaded from SettingsHelper at the start of updateFaikFriends and updateFaikSuggestions;
     * the latter reads its friend counter to size the request.
     */
    public User loginUser;
    /**
     * True between onResume and onStop; getFans commits fragment changes only while it is true,
     * because a transaction committed after the activity has saved its state throws
     * IllegalStateException.
     */
    public boolean isActive;//Флаг для проверки активности приложения

    //Инициализация
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Gson with default settings; numbers in untyped bodies come back as doubles, which
        // matters wherever a body is read as a generic Object.
        gson = new GsonBuilder()
                .create();
        // 60-second connect, read and write timeouts on the shared client, so a slow backend can
        // keep the progress dialog up that long before onFailure runs.
        okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Every call through retrofitInterface goes to Url.ROBOLIKER_URL and is decoded by the
        // Gson converter above.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Url.ROBOLIKER_URL)
                .build();
        // Shared service object used by fullcountRoboliker, connectRoboliker1 and
        // connectRoboliker2.
        retrofitInterface = retrofit.create(RetrofitInterface.class);
        isGo = false;//Нельзя использовать вкладки(до авторизации и загрузки данных)
        anim = AnimationUtils.loadAnimation(this, R.anim.trans);
        anim2 = AnimationUtils.loadAnimation(this, R.anim.trans_out);
        anim3 = AnimationUtils.loadAnimation(this, R.anim.trans_out2);
        anim4 = AnimationUtils.loadAnimation(this, R.anim.trans2);
        // One non-cancelable progress dialog serves both the loading chain and the purchase calls;
        // a back press cannot close it, so every path that shows it needs a dismiss() to end.
        progress = new ProgressDialog(this);
        progress.setMessage("Пожалуйста подождите...");
        progress.setCancelable(false);
        allTabs = (TabLayout) findViewById(R.id.tabs);
        // Tabs are added before the listener is attached: TabLayout selects the first tab as it is
        // added, and with the listener already set that would run onTabSelected during setup.
        setupTabIcons();
        allTabs.setOnTabSelectedListener(this);
        title = (TextView) findViewById(R.id.title_text);
        infoBut = (Button) findViewById(R.id.info_button);
        infoPay = (Button) findViewById(R.id.info_button_pay);
        backPay = (Button) findViewById(R.id.back_button_pay);
        backPay2 = (Button) findViewById(R.id.back_button_pay2);
        backPay3 = (Button) findViewById(R.id.back_button_pay3);
        historyBut = (Button) findViewById(R.id.history_button_pay);
        moneyBut = (Button) findViewById(R.id.money_button_pay);
        moneyBut2 = (Button) findViewById(R.id.money_button_pay2);
        howMoney = (TextView) findViewById(R.id.txtHowMoney);
        howMoney2 = (TextView) findViewById(R.id.txtHowMoney2);
        activeFrame = (FrameLayout) findViewById(R.id.active_toolbar_frame);
        activeFrame2 = (FrameLayout) findViewById(R.id.active_toolbar_frame2);
        activeFrame3 = (FrameLayout) findViewById(R.id.active_toolbar_frame3);
        activeFrame4 = (FrameLayout) findViewById(R.id.active_toolbar_frame4);
        activeFrame5 = (FrameLayout) findViewById(R.id.active_toolbar_frame5);
        infoBut.setOnClickListener(this);
        logoutBut = (Button) findViewById(R.id.logout_button);
        logoutBut.setOnClickListener(this);
        howMoney.setOnTouchListener(this);
        howMoney2.setOnTouchListener(this);
        infoPay.setOnClickListener(this);
        backPay2.setOnClickListener(this);
        backPay3.setOnClickListener(this);
        backPay.setOnClickListener(this);
        historyBut.setOnClickListener(this);
        moneyBut.setOnClickListener(this);
        moneyBut2.setOnClickListener(this);
        // The helper is built here with this activity; purchases started through buy() come back
        // via onActivityResult.
        billingHelper = new BillingHelper(this);
        // Opened for the activity's lifetime and closed in onDestroy; all the request callbacks
        // below write through this same singleton.
        DBHelper.getInstance(context).openWriteDataBase();//Открываем базу
        // A stored VK session skips the login screen; the data load itself is started by onStart,
        // which runs right after onCreate.
        if (VKSdk.isLoggedIn()) {//Проверка залогинен ли пользователь
            replaceStart();//Старовый фрагмент
        } else {
            replaceLogin();//Фрагмент авторизации
        }
    }

    //Загружаем данные о пользователе при необходимости
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so user data, balance and
        // guest lists are reloaded each time the activity becomes visible while logged in.
        if (VKSdk.isLoggedIn())
            getUser_2();
    }

    //Приложение стало активным
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    //Приложение стало неактивным
    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    //Заголовок toolbar
    public void setTitle(String tit) {
        // Overloads Activity.setTitle with a String parameter, so calls with a String write the
        // custom toolbar text view instead of the window title.
        title.setText(tit);
    }

    //Блокировка вкладок от спама
    public void setGo(boolean isGo) {
        this.isGo = isGo;
    }

    //Можно ли использовать таб TabLayout
    public boolean getGo() {
        return isGo;
    }

    public void selectTab(int tab) {
        // Selecting by index goes through onTabSelected, so the lock check and fragment switch
        // happen as for a tap. Indexes follow setupTabIcons: 0 Активность, 1 Гости, 2 Ловушка, 3
        // Рейтинг, 4 Раскрутка. Selecting the tab already current calls onTabReselected, which
        // does nothing.
        allTabs.getTabAt(tab).select();
    }

    /**
     * Case 0 hides all five frames, case n shows one frame and hides the others; any other value
     * changes nothing. Hiding starts anim2 before setting INVISIBLE, showing sets VISIBLE before
     * starting anim, so each animation plays on a visible view. Only frames in the matching state
     * are touched, so a repeated call with the same value animates nothing, and a frame set to
     * GONE elsewhere is not shown because only INVISIBLE is tested.
     */
    public void setActiveToolbarframe(int visible) {
        switch (visible) {
            case 0:
                if (activeFrame.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame");
                    activeFrame.startAnimation(anim2);
                    activeFrame.setVisibility(View.INVISIBLE);
                }
                if (activeFrame2.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame2");
                    activeFrame2.startAnimation(anim2);
                    activeFrame2.setVisibility(View.INVISIBLE);
                }
                if (activeFrame5.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame2");
                    activeFrame5.startAnimation(anim2);
                    activeFrame5.setVisibility(View.INVISIBLE);
                }
                if (activeFrame3.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame2");
                    activeFrame3.startAnimation(anim2);
                    activeFrame3.setVisibility(View.INVISIBLE);
                }
                if (activeFrame4.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame2");
                    activeFrame4.startAnimation(anim2);
                    activeFrame4.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (activeFrame2.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 1: activeFrame2");
                    activeFrame2.startAnimation(anim2);
                    activeFrame2.setVisibility(View.INVISIBLE);
                }
                if (activeFrame3.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 1: activeFrame3");
                    activeFrame3.startAnimation(anim2);
                    activeFrame3.setVisibility(View.INVISIBLE);
                }
                if (activeFrame5.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame2");
                    activeFrame5.startAnimation(anim2);
                    activeFrame5.setVisibility(View.INVISIBLE);
                }
                if (activeFrame4.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 1: activeFrame3");
                    activeFrame4.startAnimation(anim2);
                    activeFrame4.setVisibility(View.INVISIBLE);
                }
                // The frame to show is handled last, after the others have started their exit
                // animation, so its enter animation overlaps theirs.
                if (activeFrame.getVisibility() == View.INVISIBLE) {
                    Log.d(TAG, "case 1: activeFrame");
                    activeFrame.setVisibility(View.VISIBLE);
                    activeFrame.startAnimation(anim);
                }
                break;
            case 2:
                if (activeFrame.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 2: activeFrame");
                    activeFrame.startAnimation(anim2);
                    activeFrame.setVisibility(View.INVISIBLE);
                }
                if (activeFrame3.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 2: activeFrame3");
                    activeFrame3.startAnimation(anim2);
                    activeFrame3.setVisibility(View.INVISIBLE);
                }
                if (activeFrame5.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame2");
                    activeFrame5.startAnimation(anim2);
                    activeFrame5.setVisibility(View.INVISIBLE);
                }
                if (activeFrame4.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 2: activeFrame3");
                    activeFrame4.startAnimation(anim2);
                    activeFrame4.setVisibility(View.INVISIBLE);
                }
                if (activeFrame2.getVisibility() == View.INVISIBLE) {
                    Log.d(TAG, "case 2: activeFrame2");
                    activeFrame2.setVisibility(View.VISIBLE);
                    activeFrame2.startAnimation(anim);
                }
                break;
            case 3:
                if (activeFrame.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 3: activeFrame");
                    activeFrame.startAnimation(anim2);
                    activeFrame.setVisibility(View.INVISIBLE);
                }
                if (activeFrame2.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 3: activeFrame2");
                    activeFrame2.startAnimation(anim2);
                    activeFrame2.setVisibility(View.INVISIBLE);
                }
                if (activeFrame5.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame2");
                    activeFrame5.startAnimation(anim2);
                    activeFrame5.setVisibility(View.INVISIBLE);
                }
                if (activeFrame4.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 2: activeFrame3");
                    activeFrame4.startAnimation(anim2);
                    activeFrame4.setVisibility(View.INVISIBLE);
                }
                if (activeFrame3.getVisibility() == View.INVISIBLE) {
                    Log.d(TAG, "case 3: activeFrame3");
                    activeFrame3.setVisibility(View.VISIBLE);
                    activeFrame3.startAnimation(anim);
                }
                break;
            case 4:
                if (activeFrame.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 3: activeFrame");
                    activeFrame.startAnimation(anim2);
                    activeFrame.setVisibility(View.INVISIBLE);
                }
                if (activeFrame2.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 3: activeFrame2");
                    activeFrame2.startAnimation(anim2);
                    activeFrame2.setVisibility(View.INVISIBLE);
                }
                if (activeFrame3.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 2: activeFrame3");
                    activeFrame3.startAnimation(anim2);
                    activeFrame3.setVisibility(View.INVISIBLE);
                }
                if (activeFrame5.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame2");
                    activeFrame5.startAnimation(anim2);
                    activeFrame5.setVisibility(View.INVISIBLE);
                }
                if (activeFrame4.getVisibility() == View.INVISIBLE) {
                    Log.d(TAG, "case 3: activeFrame3");
                    activeFrame4.setVisibility(View.VISIBLE);
                    activeFrame4.startAnimation(anim);
                }
                break;
            case 5:
                if (activeFrame.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 3: activeFrame");
                    activeFrame.startAnimation(anim2);
                    activeFrame.setVisibility(View.INVISIBLE);
                }
                if (activeFrame2.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 3: activeFrame2");
                    activeFrame2.startAnimation(anim2);
                    activeFrame2.setVisibility(View.INVISIBLE);
                }
                if (activeFrame3.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 2: activeFrame3");
                    activeFrame3.startAnimation(anim2);
                    activeFrame3.setVisibility(View.INVISIBLE);
                }
                if (activeFrame4.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "case 0: activeFrame2");
                    activeFrame4.startAnimation(anim2);
                    activeFrame4.setVisibility(View.INVISIBLE);
                }
                if (activeFrame5.getVisibility() == View.INVISIBLE) {
                    Log.d(TAG, "case 3: activeFrame3");
                    activeFrame5.setVisibility(View.VISIBLE);
                    activeFrame5.startAnimation(anim);
                }
                break;
        }
    }

    //Отключить пользователя
    public void logoutVK() {
        // Ends the VK session first, then clears three stored values through SettingsHelper, hides
        // every toolbar frame and puts up the login screen, which also locks the tabs.
        VKSdk.logout();
        SettingsHelper.getInstance().cleanRoboliker(getApplicationContext());
        SettingsHelper.getInstance().clearUser(getApplicationContext());
        SettingsHelper.getInstance().cleanDateCreated(getApplicationContext());
        setActiveToolbarframe(0);
        replaceLogin();
    }

    //Создание TabLayout
    private void setupTabIcons() {
        // The order of addTab calls fixes the indexes used by cleanTab and selectTab: tabOne 0,
        // tabTwo 1, tabFive 2, tabThree 3, tabFour 4. Only the first tab starts bold with its on
        // icon, matching tabPosition 0.
        tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText("Активность");
        tabOne.setTypeface(null, Typeface.BOLD);
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_face_on, 0, 0);
        allTabs.addTab(allTabs.newTab().setCustomView(tabOne));
        tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText("Гости");
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_people_off, 0, 0);
        allTabs.addTab(allTabs.newTab().setCustomView(tabTwo));
        tabFive = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabFive.setText("Ловушка");
        tabFive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_catch_off, 0, 0);
        allTabs.addTab(allTabs.newTab().setCustomView(tabFive));
        tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText("Рейтинг");
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_rating_off, 0, 0);
        allTabs.addTab(allTabs.newTab().setCustomView(tabThree));
        tabFour = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabFour.setText("Раскрутка");
        tabFour.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_promote_off, 0, 0);
        allTabs.addTab(allTabs.newTab().setCustomView(tabFour));
    }

    //Авторизация
    public void VKLogin() {
        // Opens the VK SDK login screen with the scopes above; the result returns through
        // onActivityResult.
        VKSdk.login(this, scope);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing sees each result first; only a result it does not handle is offered to the VK
        // SDK, and only if neither claims it does the default handling run.
        if (!billingHelper.getmHelper()//Результат биллинга
                .handleActivityResult(requestCode, resultCode, data)) {
            if (!VKSdk.onActivityResult(requestCode, resultCode,//Результат авторизации
                    data, new VKCallback<VKAccessToken>() {
                        @Override
                        public void onResult(VKAccessToken res) {
                            Log.d(TAG, "onActivityResult");
                            // On a fresh login the user id is stored, a DataThread is started on a
                            // VK profile address built from that id, and the same load chain as
                            // onStart begins with getUser_2.
                            DBHelper.getInstance(context).saveUser(res.userId);
                            new DataThread(context).execute("https://vk.com/foaf.php?id=" + res.userId);
                            getUser_2();
                        }

                        @Override
                        public void onError(VKError error) {
                            Toast.makeText(getApplicationContext(), "ОШИБКА ПОДКЛЮЧЕНИЯ! Проверьте соединение с интернетом и попробуйте еще!",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    })) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    //Фрагмент альбомов пользователя
    public void replaceAlbum() {
        // Each replace method first checks what container_main already holds, so asking for the
        // screen already shown does nothing, not even the title or toolbar change. The new
        // fragment replaces the old one without a back-stack entry, so Back does not return to the
        // previous screen.
        if (!(getSupportFragmentManager()
                .findFragmentById(R.id.container_main) instanceof AlbumFragment)) {
            setActiveToolbarframe(0);
            setTitle("ТОП ФОТО");
            AlbumFragment af = new AlbumFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.container_main, af)
                    .commit();
        }
    }

    //Фрагмент рейтинга
    public void replaceRating() {
        if (!(getSupportFragmentManager()
                .findFragmentById(R.id.container_main) instanceof RatingFragment)) {
            setActiveToolbarframe(0);
            setTitle("РЕЙТИНГ");
            RatingFragment rf = new RatingFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.container_main, rf)
                    .commit();
        }
    }

    //Страртовый фрагмент
    public void replaceStart() {
        // Unlike the other screens, the start screen unlocks the tabs and sets neither a title nor
        // the toolbar frames.
        if (!(getSupportFragmentManager().findFragmentById(R.id.container_main)
                instanceof StartFragment)) {
            setGo(true);
            StartFragment sf = new StartFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.container_main, sf)
                    .commit();
        }
    }

    //Фрагмент авторизации
    public void replaceLogin() {
        // Locks the tabs, so taps are sent back in onTabSelected until replaceStart or setGo(true)
        // unlocks them.
        if (!(getSupportFragmentManager().findFragmentById(R.id.container_main)
                instanceof LoginFragment)) {
            setGo(false);
            setTitle("Авторизация");
            LoginFragment lf = new LoginFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.container_main, lf)
                    .commit();
        }
    }

    //Фрагмент ловушки
    public void replaceCatch() {
        if (!(getSupportFragmentManager().findFragmentById(R.id.container_main)
                instanceof CatchFragment)) {
            // The Ловушка screen also locks the tabs; while it is shown onTabSelected keeps the
            // bar on index 2 until setGo(true) is called.
            setGo(false);
            setActiveToolbarframe(0);
            setTitle("ЛОВУШКА");
            CatchFragment cf = new CatchFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.container_main, cf)
                    .commit();
        }
    }

    //Фрагмент раскрутки
    public void replaceRaiting() {
        if (!(getSupportFragmentManager().findFragmentById(R.id.container_main)
                instanceof RaitingFragment)) {
            setActiveToolbarframe(0);
            setTitle("РАСКРУТКА");
            RaitingFragment rf = new RaitingFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.container_main, rf)
                    .commit();
        }
    }

    //Фрагмент последние гости
    public void replaceFans() {
        if (!(getSupportFragmentManager().findFragmentById(R.id.container_main)
                instanceof FansFragment)) {
            setActiveToolbarframe(0);
            setTitle("ПОСЛЕДНИЕ ГОСТИ");
            FansFragment ff = new FansFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.container_main, ff)
                    .commit();
        }
    }

    /**
     * Resets every tab to normal weight and its off icon by index, before onTabSelected highlights
     * the chosen one. The switch follows the order in setupTabIcons; an index past 4 would keep
     * draw at 0, which clears the icon.
     */
    private void cleanTab() {
        int draw;
        for (int i = 0; i < allTabs.getTabCount(); i++) {
            draw = 0;
            ((TextView) allTabs.getTabAt(i).getCustomView()).setTypeface(null, Typeface.NORMAL);
            switch (i) {
                case 0:
                    draw = R.drawable.ic_face_off;
                    break;
                case 1:
                    draw = R.drawable.ic_people_off;
                    break;
                case 2:
                    draw = R.drawable.ic_catch_off;
                    break;
                case 3:
                    draw = R.drawable.ic_rating_off;
                    break;
                case 4:
                    draw = R.drawable.ic_promote_off;
                    break;
            }
            ((TextView) allTabs.getTabAt(i).getCustomView()).
                    setCompoundDrawablesWithIntrinsicBounds(0, draw, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate and releases the billing helper created there.
        super.onDestroy();
        DBHelper.getInstance(context).close();
        billingHelper.destroyBilling();
    }

    //Клик на табах
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tap is acted on only with a VK session and unlocked tabs; otherwise the bar is sent
        // back to tabPosition. Example: locked on 0, a tap on 3 runs select(0), onTabSelected(0)
        // is still locked and selects 0 again, and since 0 is now current TabLayout calls
        // onTabReselected, so the bounce ends after one extra round.
        if (VKSdk.isLoggedIn() && isGo) {//Првоерка авторизации и можно ли переключать табы
            cleanTab();
            // Stored before the switch so a later refused tap can return to this tab.
            tabPosition = tab.getPosition();
            ((TextView) tab.getCustomView()).setTypeface(null, Typeface.BOLD);
            // Tabs are told apart by their custom view object, not by position.
            if (tab.getCustomView().equals(tabOne)) {
                ((TextView) tab.getCustomView()).
                        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_face_on, 0, 0);
                // From the first tab a user still on the login screen stays there (replaceLogin
                // does nothing when that fragment is shown); otherwise the start screen is shown
                // and openFrame reruns the load chain, so each visit to this tab refreshes the
                // data.
                if (getSupportFragmentManager().findFragmentById(R.id.container_main)
                        instanceof LoginFragment) {//Не авторизован
                    replaceLogin();
                } else {//Авторизован
                    replaceStart();
                    openFrame();//Открыть вкладку
                }
            } else if (tab.getCustomView().equals(tabTwo)) {
                ((TextView) tab.getCustomView()).
                        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_people_on, 0, 0);
                replaceFans();
            } else if (tab.getCustomView().equals(tabThree)) {
                ((TextView) tab.getCustomView()).
                        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_rating_on, 0, 0);
                replaceRating();
            } else if (tab.getCustomView().equals(tabFour)) {
                ((TextView) tab.getCustomView()).
                        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_promote_on, 0, 0);
                replaceRaiting();
            } else if (tab.getCustomView().equals(tabFive)) {
                ((TextView) tab.getCustomView()).
                        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_catch_on, 0, 0);
                replaceCatch();
            }
        } else {//Возвращем последний активный таб
            allTabs.getTabAt(tabPosition).select();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    //Информационный диалог с обращением в поддержку
    public void infoDialog() {
        // Non-cancelable, so it closes only through a button. The positive button sends an
        // ACTION_SEND text/plain intent with the support address from string resources, a fixed
        // subject and greeting; startActivity throws ActivityNotFoundException if no app accepts
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ИНФО!")
                .setMessage(getString(R.string.tech_info_text))
                .setIcon(R.drawable.ic_atention)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(getString(R.string.tech_info),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                        new String[]{getString(R.string.oleg_email)});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                        "Сообщение о проблеме Гости ВК Android");
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        "Здравствуйте!");
                                startActivity(emailIntent);
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Диалог выхода из аккаунта
    public void exitDialog() {
        // Logout happens only from the Да button, and logoutVK then shows the login screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ВНИМАНИЕ!")
                .setMessage("Вы действительно хотите выйти?")
                .setCancelable(false)
                .setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logoutVK();
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {
        // The payment toolbar buttons drive the current fragment through
        // RaitingFragment.layoutVisible: the three back buttons pass 1, history passes 2, the two
        // money buttons pass 4. The cast requires container_main to hold a RaitingFragment; with
        // any other fragment it throws ClassCastException.
        switch (v.getId()) {
            case R.id.info_button:
                infoDialog();
                break;
            case R.id.logout_button:
                exitDialog();
                break;
            case R.id.back_button_pay:
                ((RaitingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_main))
                        .layoutVisible(1);
                break;
            case R.id.info_button_pay:
                infoDialog();
                break;
            case R.id.history_button_pay:
                ((RaitingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_main))
                        .layoutVisible(2);
                break;
            case R.id.money_button_pay:
                ((RaitingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_main))
                        .layoutVisible(4);
                break;
            case R.id.back_button_pay2:
                ((RaitingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_main))
                        .layoutVisible(1);
                break;
            case R.id.back_button_pay3:
                ((RaitingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_main))
                        .layoutVisible(1);
                break;
            case R.id.money_button_pay2:
                ((RaitingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_main))
                        .layoutVisible(4);
                break;
        }
    }

    //Покупка
    public void buy(int skuId) {
        // The purchase result arrives in onActivityResult, where the billing helper handles it
        // before VK does.
        billingHelper.buy(skuId);
    }

    //Обновить текущий фрагмент
    public void replaceFragment() {
        // Detaching and reattaching the same fragment in one transaction destroys and recreates
        // its view without a new fragment instance, so it redraws from current data. It needs a
        // fragment in container_main; getFans calls it only while isActive, and the one-day
        // purchase dialog calls it on Ok.
        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container_main);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(frg);
        ft.attach(frg);
        ft.commit();
    }

    //Проверка соединения с интернетом
    public boolean isConnected() {
        // A network still connecting counts as online, so requests may start and then end in their
        // error handlers; a null active network means offline.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    //Запрос оценки приложения
    public void alertIsLike() {
        // First step of the rating prompt: Да leads to alertYesLike, Нет to alertNoLike, and the
        // dialog cannot be closed any other way.
        AlertDialog.Builder builderWall = new AlertDialog.Builder(this);
        builderWall.setTitle("ВНИМАНИЕ!")
                .setMessage("Вам понравилось приложение?")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertYesLike();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertNoLike();
                                dialog.cancel();
                            }
                        });
        AlertDialog alertWall = builderWall.create();
        alertWall.show();
    }

    //Диалоговое окно Нет на лайк
    public void alertNoLike() {
        // Offers the same support e-mail intent as infoDialog, with the same subject and greeting.
        AlertDialog.Builder builderWall = new AlertDialog.Builder(this);
        builderWall.setTitle("ИНФОРМАЦИЯ!")
                .setMessage("Расскажите пожалуйста нам о Вашей проблеме.")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.tech_info),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                        new String[]{getString(R.string.oleg_email)});
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                        "Сообщение о проблеме Гости ВК Android");
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        "Здравствуйте!");
                                startActivity(emailIntent);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Отмена",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertWall = builderWall.create();
        alertWall.show();
    }

    //Диалоговое окно Да на лайк
    public void alertYesLike() {
        AlertDialog.Builder builderWall = new AlertDialog.Builder(this);
        builderWall.setTitle("ОЦЕНКА!")
                .setMessage("Оцените пожалуйста наше приложение. " +
                        "Ваши положительные отзывы мотивируют нас выпускать обновление еще лучше!")
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("Оценить приложение",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.dev.puer.guestsvk"));
                                startActivity(intent);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Отмена",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertWall = builderWall.create();
        alertWall.show();
    }

    //Таймер для запроса на лайк
    public void runTimer() {
        // new Handler() binds to the looper of the calling thread, so this must be called on the
        // main thread; alertIsLike runs 9000 ms (9 s) later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                alertIsLike();
            }
        }, 9000);
    }

    //Диалоговое окно платного доступа к гостям
    public void allertBlur() {
        // Three routes: positive asks about one-day access in allertChekOneDay, neutral about the
        // full version in allertChekFull, negative returns to the first tab, but only while the
        // tabs are unlocked.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ВНИМАНИЕ!")
                .setMessage("Постоянный доступ к статистике посещений а так же ссылка-ловушка для гостей доступна в платной версии приложения.\n" +
                        "Если вы хотите открыть доступ к гостям Вашей страницы на 24 часа необходимо пополнить счет монетами.")
                .setIcon(R.drawable.ic_atention)
                .setCancelable(false)
                .setPositiveButton("Получить доступ на сутки",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                allertChekOneDay();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Отказаться",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (isGo) {
                                    selectTab(0);
                                    dialog.cancel();
                                }
                            }
                        })
                .setNeutralButton("Полная версия",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                allertChekFull();
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Диалоговое окно запроса на доступ на 24 часа
    public void allertChekOneDay() {
        // The price shown comes from stored settings and is formatted by ParserHelper.parserMany;
        // the charge itself is decided by the backend call in fullcountRoboliker, which sends no
        // amount.
        int pice = SettingsHelper.getInstance().getRobolikerOneDay(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ВНИМАНИЕ!")
                .setMessage("Желаете открыть доступ к гостям на сутки за "
                        + ParserHelper.parserMany(pice))
                .setIcon(R.drawable.ic_atention)
                .setCancelable(false)
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                fullcountRoboliker();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (isGo) {
                                    selectTab(0);
                                    dialog.cancel();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Диалоговое окно запроса на покупку полной версии
    public void allertChekFull() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ВНИМАНИЕ!")
                .setMessage("Желаете преобрести полную версию приложения?")
                .setIcon(R.drawable.ic_atention)
                .setCancelable(false)
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            // Switches to tab 4 first, so RaitingFragment is in the container when
                            // the billing flow for sku id 1 starts.
                            public void onClick(DialogInterface dialog, int id) {
                                selectTab(4);
                                buy(1);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (isGo) {
                                    selectTab(0);
                                    dialog.cancel();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Покупка на сутки
    public void fullcountRoboliker() {
        // Two-stage check: a stored balance of zero or less stops here with no network call, while
        // any positive balance goes to the backend, which can still refuse with HTTP 500 and then
        // shows the same not-enough-coins dialog. Example: stored 0 shows the dialog at once;
        // stored 3 sends spendOneCoins.
        if (SettingsHelper.getInstance().getRobolikerBalance(this) <= 0) {//Недостаточно монет
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("ВНИМАНИЕ!")
                    .setMessage("У вас недостаточно монет для этого заказа!")
                    .setIcon(R.drawable.ic_warning)
                    .setCancelable(false)
                    .setNeutralButton("Купить",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    selectTab(4);
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    selectTab(0);
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {//Если все ок
            progress.show();
            Log.d(TAG, "connectRoboliker");
            // The request carries the VK user id, the hash_access string resource and an MD5 from
            // EncryptionHelper of "liker" followed by the user id; for user id 123 the hashed
            // input is "liker123".
            Call<Object> call = retrofitInterface
                    .spendOneCoins(
                            VKAccessToken.currentToken().userId,
                            getString(R.string.hash_access),
                            EncryptionHelper.getInstance()
                                    .md5Apache("liker" +
                                            VKAccessToken.currentToken().userId)
                    );
            if (call != null) {
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 500) {
                            Log.d(TAG, "createRoboliker code " + response.code());
                            progress.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("ВНИМАНИЕ!")
                                    .setMessage("У вас недостаточно монет для этого заказа!")
                                    .setIcon(R.drawable.ic_warning)
                                    .setCancelable(false)
                                    .setNeutralButton("Купить",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    selectTab(4);
                                                    dialog.cancel();
                                                }
                                            })
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    selectTab(0);
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // The body is Gson's untyped Object, so its toString form is parsed
                            // into a JSONObject to read status; if parsing fails or the key is
                            // missing, suc stays empty and the purchase is treated as failed.
                            String suc = "";
                            try {
                                JSONObject json = new JSONObject(response.body().toString());
                                suc += json.getString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "activateRoboliker onResponse " + response.body().toString());
                            // Three status strings count as success; the purchase date is stored
                            // for this user through DBHelper.saveDateFull before the dialog
                            // appears.
                            if (suc.equals("1") || suc.equals("saccess") || suc.equals("true")) {
                                DBHelper.getInstance(context).saveDateFull(VKAccessToken.currentToken().userId);
                                progress.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("ПОЗДРАВЛЯЕМ!")
                                        .setMessage("Вам на сутки открыт доступ к Ловушке и гостям Вашей страницы!")
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setCancelable(false)
                                        .setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    // Ok redraws the current fragment so it reflects the
                                                    // new access, then reloads the coin balance from the
                                                    // backend.
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        replaceFragment();
                                                        connectRoboliker2();
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                // Any other status closes progress, shows the raw body in a toast,
                                // and the dialog's Ok returns to the first tab.
                                progress.dismiss();
                                Toast.makeText(
                                        context,
                                        "Error: " + response.body().toString(),
                                        Toast.LENGTH_LONG)
                                        .show();
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("ВНИМАНИЕ!")
                                        .setMessage("Не удалось сформировать покупку! " +
                                                "Проверьте соединение с интернетом и попробуйте еще!")
                                        .setIcon(R.drawable.ic_warning)
                                        .setCancelable(false)
                                        .setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        selectTab(0);
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Network errors and unparsable bodies end here: progress closes and a
                        // toast shows the error, while the screen stays as it is.
                        progress.dismiss();
                        Toast.makeText(
                                context,
                                "Error: " + t.toString(),
                                Toast.LENGTH_LONG)
                                .show();
                        Log.d(TAG, "onFailure");
                    }
                });
            }
        }
    }

    //Обновление баланса Roboliker
    public void connectRoboliker2() {
        // Reuses the progress dialog if fullcountRoboliker or the load chain already shows it;
        // only the balance from the backend record is stored.
        if (!progress.isShowing())
            progress.show();
        Call<Object> call = retrofitInterface
                .getRoboliker(VKAccessToken.currentToken().userId,
                        getString(R.string.hash_access));
        if (call != null) {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.body() != null) {
                        // Serializing the untyped body back to JSON and parsing it into
                        // UserRobolikerModel gives typed fields. A vk_id of 0 means the backend
                        // has no record for this user, and nothing is saved.
                        UserRobolikerModel user = gson.fromJson(gson.toJson(response.body()),
                                UserRobolikerModel.class);
                        if (user.getVk_id() == 0) {
                            progress.dismiss();
                        } else {
                            SettingsHelper.getInstance().saveRobolikerBalance(getApplicationContext(),
                                    user.getBalans());
                            progress.dismiss();

                            // The callback can arrive after the activity began finishing; the
                            // balance is saved to settings in any case, but the views are written
                            // only while the activity is live.
                            if (!isFinishing()) {
                                Log.d(TAG, "!isFinishing() setHowMoney");
                                setHowMoney(user.getBalans());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    progress.dismiss();
                    Toast.makeText(MainActivity.this.context,
                            "" + t.toString(), Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    /**
     * Both balance views get the same text; concatenating with "" turns the int into a string, so
     * 25 becomes "25".
     */
    public void setHowMoney(int moneyHow) {
        howMoney.setText(moneyHow + "");
        howMoney2.setText(moneyHow + "");
    }

    // Открытие пополнения счета по нажатию на сумму
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for each touch event on either balance view, press and release alike, so one tap
        // can call layoutVisible(4) more than once. Returning false leaves the event to the view.
        // As in onClick, container_main must hold a RaitingFragment.
        switch (v.getId()) {
            case R.id.txtHowMoney2:
                ((RaitingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_main))
                        .layoutVisible(4);
                break;
            case R.id.txtHowMoney:
                ((RaitingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_main))
                        .layoutVisible(4);
                break;
        }
        return false;
    }

    //Получаем друзей и подписчиков
    public void getFaikGuest() {
        // Merges the friend and suggestion lists stored earlier in the chain through saveFaik,
        // then calls cleanFaike with a cutoff of now minus 86400 seconds, and finishes the chain
        // in getFans.
        Log.d(TAG, "getFaikGuest()");
        ArrayList<Fan> friendsList = DBHelper.getInstance(getApplicationContext())
                .getFriends(VKAccessToken.currentToken().userId);
        ArrayList<Fan> suggestionsList = DBHelper.getInstance(getApplicationContext())
                .getSuggestions(VKAccessToken.currentToken().userId);
        DBHelper.getInstance(getApplicationContext())
                .saveFaik(friendsList, suggestionsList, VKAccessToken.currentToken().userId);
        DBHelper.getInstance(getApplicationContext())
                .cleanFaike(System.currentTimeMillis() / 1000 - (86400));//24 часа
        getFans();
    }

    //Получить фаников
    public void getFans() {
        Log.d(TAG, "getFans()");
        // Builds a comma-and-space list from the ids FaikeHelper.getFansUpdate returns, e.g. ids
        // 5, 7 and 9 give "5, 7, 9", and asks VK users.get for sex, photo_100 and online of each.
        final ArrayList<NotifGuest> updateFans = FaikeHelper.getInstance().getFansUpdate(getApplicationContext());
        String ids = "";
        for (int i = 0; i < updateFans.size(); i++) {
            ids += updateFans.get(i).getId();
            if (i != updateFans.size() - 1)
                ids += ", ";
        }
        VKRequest request = VKApi.users().get(VKParameters.from(
                "user_ids", ids,
                "fields", "sex, photo_100, online"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // The response can hold fewer users than were requested. Three cases keep one
                // Guest per requested id in request order: equal sizes take the response as is, a
                // shorter non-empty response is merged with placeholders, an empty one becomes
                // placeholders only.
                Guests orig = gson.fromJson(response.json.toString(), Guests.class);
                if (orig.getResponse().size() == updateFans.size()) {
                    Log.d(TAG, "getFans() getResponse().size() == updateFans.size()");
                    orig.setFans(updateFans);
                } else if (orig.getResponse().size() > 0) {
                    Log.d(TAG, "getFans() getResponse().size() > 0");
                    ArrayList<Guest> guests = new ArrayList<>();
                    // Two-index merge that assumes the response keeps request order: i walks the
                    // requested ids, y the returned users, and y-- holds y still when an id is
                    // missing. Example: requested 5, 7, 9, returned 5, 9: i=0,y=0 matches 5;
                    // i=1,y=1 sees 9 for 7, adds a placeholder, y drops to 0 and the loop's y++
                    // brings it back to 1; i=2,y=1 matches 9. The y < size test stops trailing
                    // missing ids from reading past the response.
                    for (int i = 0, y = 0; i < updateFans.size(); i++, y++) {
                        if (y < orig.getResponse().size() && updateFans.get(i).getId() == orig.getResponse().get(y).getId()) {
                            guests.add(orig.getResponse().get(y));
                        } else {
                            // Placeholder for a page the response did not include: the requested
                            // id, the name "Страница закрыта", offline, sex 0 and an empty photo
                            // URL.
                            Guest gus = new Guest();
                            gus.setId(updateFans.get(i).getId());
                            gus.setFirst_name("Страница");
                            gus.setLast_name("закрыта");
                            gus.setOnline(0);
                            gus.setSex(0);
                            gus.setPhoto_100("");
                            guests.add(gus);
                            y--;
                        }
                    }
                    orig.setResponse(guests);
                    orig.setFans(updateFans);
                }else{
                    Log.d(TAG, "getFans() getResponse().size() == 0");
                    ArrayList<Guest> guests = new ArrayList<>();
                    for (int i = 0; i < updateFans.size(); i++) {
                        Guest gus = new Guest();
                        gus.setId(updateFans.get(i).getId());
                        gus.setFirst_name("Страница");
                        gus.setLast_name("закрыта");
                        gus.setOnline(0);
                        gus.setSex(0);
                        gus.setPhoto_100("");
                        guests.add(gus);
                    }
                    orig.setResponse(guests);
                    orig.setFans(updateFans);
                }
                // Whichever branch ran, guests and fan entries are saved together for the current
                // user, and the progress dialog opened at the start of the chain is dismissed.
                DBHelper.getInstance(getApplicationContext())
                        .saveGuest(orig, VKAccessToken.currentToken().userId);
                progress.dismiss();
                // From the login screen the start screen is shown; on any other screen the current
                // fragment is redrawn from the fresh data. Both happen only while isActive; when
                // stopped, the data is saved and the screen left as it is.
                if (getSupportFragmentManager()
                        .findFragmentById(R.id.container_main) instanceof LoginFragment) {
                    if (isActive) {
                        Log.d(TAG, isActive + "");
                        replaceStart();
                    } else {
                        Log.d(TAG, isActive + "");
                    }
                } else {
                    if (isActive)
                        replaceFragment();
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Log.d(TAG, "Error Fans");
                progress.dismiss();
                Toast.makeText(
                        getApplicationContext(),
                        "onError: " + error.toString(),
                        Toast.LENGTH_LONG)
                        .show();
                // The error path saves nothing but dismisses progress and navigates the same way
                // as success, so the UI leaves the loading state even when guest details could not
                // be fetched.
                if (getSupportFragmentManager()
                        .findFragmentById(R.id.container_main) instanceof LoginFragment) {
                    if (isActive) {
                        Log.d(TAG, isActive + "");
                        replaceStart();
                    } else {
                        Log.d(TAG, isActive + "");
                    }
                } else {
                    if (isActive)
                        replaceFragment();
                }
            }
        });
    }

    //Запрос к VK на получение уведомлений
    public void updateNotifications() {
            // Asks for up to 100 notifications of the listed kinds since start_time, 86400 seconds
            // before now; at Unix time 1,000,000 start_time is 913,600.
            long unixTime = (System.currentTimeMillis() / 1000L) - 86400;//24 hours
            VKRequest request = new VKRequest("notifications.get", VKParameters.from(
                    "count", 100, "filters",
                    "likes, mentions, comments, wall, reposts, followers, friends",
                    "start_time", unixTime));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);
                    final ArrayList<NotifGetModel> notifArray = new ArrayList<>();
                    Log.d(TAG, "Start");
                    try {
                        Log.d(TAG, "All: " + response.json.toString());
                        // A missing response or items key is caught and leaves notifArray with
                        // whatever parseNotifAll had added, possibly nothing; that list still goes
                        // through getNotifFriends and is saved.
                        JSONArray jsonLike = response.json.getJSONObject("response")
                                .getJSONArray("items");
                        ParserHelper.getInstance().parseNotifAll(jsonLike, notifArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "End");
                    ArrayList<NotifGuest> notifGuest = FaikeHelper
                            .getInstance()
                            .getNotifFriends(notifArray);
                    DBHelper.getInstance(getApplicationContext())
                            .saveNotifications(notifGuest, VKAccessToken.currentToken().userId);

                    // The next step in the chain, reached on success and on error alike.
                    updateMessageFans();
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    Log.d(TAG, "Error notif");
                    Toast.makeText(
                            getApplicationContext(),
                            "onError: " + error.toString(),
                            Toast.LENGTH_LONG)
                            .show();
                    updateMessageFans();
                }
            });
    }

    //Начало запросов на поиск гостей
    public void updateFaikFriends() {
        // Requests friends in hints order with sex, photo, online, last-seen and blacklist fields.
        Log.d(TAG, "updateFaikFriends()");
        loginUser = SettingsHelper.getInstance().getUser(getApplicationContext());
        VKRequest request0 = new VKRequest("friends.get",
                VKParameters.from("order", "hints",
                        "fields", "sex, photo_200, online, last_seen, blacklisted_by_me"));
        request0.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse responses) {
                super.onComplete(responses);
                String json = null;
                try {
                    json = responses.json.getJSONObject("response").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "updateFaikFriends() 1 " + json);
                Fans friendList = gson.fromJson(
                        json,
                        Fans.class);
                Log.d(TAG, "updateFaikFriends() 2 ");
                long dayLast = (System.currentTimeMillis() / 1000L) - 86400;
                // Filters in place: friends blacklisted by the user and friends last seen more
                // than 86400 seconds ago are removed, and i-- after each remove keeps the loop on
                // the element that shifted into slot i. Friends without last_seen data are kept.
                for (int i = 0; i < friendList.getItems().size(); i++) {
                    if (friendList.getItems().get(i).getBlacklisted_by_me() == 1) {//Удаление всех друзей которые в ЧС
                        friendList.getItems().remove(i);
                        i--;
                    } else if (friendList.getItems().get(i).getLast_seen() != null
                            && friendList.getItems().get(i).getLast_seen().getTime() < dayLast) {
                        friendList.getItems().remove(i);//Удаление друзей у которых последнее посещение более 24 часов
                        i--;
                    }
                }
                // The cap comes from getNumberOfFaikeFriends on the total friend count; since the
                // list is in hints order, truncation keeps the first allFF entries. Example: cap
                // 20 with 35 friends left keeps the first 20; with 12 left nothing is cut.
                int allFF = FaikeHelper.getInstance().getNumberOfFaikeFriends(friendList.getCount());
                if (friendList.getItems().size() > allFF) {//Обрезка списка под размер
                    ArrayList<Fan> faiks = new ArrayList<>();
                    for (int i = 0; i < allFF; i++) {
                        faiks.add(friendList.getItems().get(i));
                    }
                    friendList.setItems(faiks);
                }
                friendList.setItems(FaikeHelper.getInstance().getFaikeFriends(friendList));//Получитьь фаников
                Log.d(TAG, "updateFaikFriends() 3 ");
                //Случайное время последнего посещения в пределах 24 часов
                for (int i = 0; i < friendList.getItems().size(); i++) {
                    if (friendList.getItems().get(i).getLast_seen() != null) {
                        // nextInt(86400) yields 0 to 86399, so each stored time lies within the
                        // last 24 hours up to now; entries without last_seen get a new Last_seen
                        // holding such a time.
                        long fTime = (System.currentTimeMillis() / 1000L) - new Random().nextInt(86400);//24 часа
                        friendList.getItems().get(i).getLast_seen().setTime(fTime);
                    } else {
                        long fTime = (System.currentTimeMillis() / 1000L) - new Random().nextInt(86400);//24 часа
                        friendList.getItems().get(i).setLast_seen(new Last_seen());
                        friendList.getItems().get(i).getLast_seen().setTime(fTime);
                    }
                }
                // The list is saved, then the friends update time; openFrame passes the current
                // time to getFriendsUpdate to decide whether this step runs again.
                DBHelper.getInstance(getApplicationContext())
                        .saveFriends(friendList, VKAccessToken.currentToken().userId);
                Log.d(TAG, "updateFaikFriends() 4 ");
                DBHelper.getInstance(getApplicationContext())
                        .saveFriendsUpdate(System.currentTimeMillis() / 1000,
                                VKAccessToken.currentToken().userId);
                Log.d(TAG, "updateFaikFriends() 5 ");
                // Suggestions are refreshed only when getSuggastionsUpdate says so for the current
                // time, otherwise the chain goes straight to notifications. The error path makes
                // the same choice, so a failed friends request does not stop the load.
                if (DBHelper.getInstance(getApplicationContext())
                        .getSuggastionsUpdate(System.currentTimeMillis() / 1000,
                                VKAccessToken.currentToken().userId)) {
                    updateFaikSuggestions();
                } else {
                    updateNotifications();
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Log.d(TAG, "Error FaikFriends");
                Toast.makeText(
                        getApplicationContext(),
                        "onError: " + error.toString(),
                        Toast.LENGTH_LONG)
                        .show();
                if (DBHelper.getInstance(getApplicationContext())
                        .getSuggastionsUpdate(System.currentTimeMillis() / 1000,
                                VKAccessToken.currentToken().userId)) {
                    updateFaikSuggestions();
                } else {
                    updateNotifications();
                }
            }
        });
    }

    //Обновление фаников
    public void updateFaikSuggestions() {
        Log.d(TAG, "updateFaikSuggestions()");
        loginUser = SettingsHelper.getInstance().getUser(getApplicationContext());
        Log.d(TAG, "countSuggestions: " + FaikeHelper.getInstance().getNumberOfFaikeFriends(loginUser.getCounters().getFriends()));
        // The suggestion count follows the user's friend counter clamped to 100..500: 1200 friends
        // ask for 500, 40 ask for 100, 250 ask for 250. This needs the User saved by getUser_2 to
        // carry counters.
        int count = loginUser.getCounters().getFriends();
        if (count > 500) {//Не более 500
            count = 500;
        }
        if (count < 100) {//Минимум для маленких страниц
            count = 100;
        }
        VKRequest request1 = new VKRequest("friends.getSuggestions",
                VKParameters.from("count", count,
                        "fields", "sex, photo_200, online, last_seen, blacklisted_by_me"));
        request1.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse responses) {
                super.onComplete(responses);
                String json = null;
                try {
                    json = responses.json.getJSONObject("response").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("com.dev.puer.guestsvk", "json: " + json.toString());
                Fans suggestionsList = gson.
                        fromJson(json,
                                Fans.class);
                Log.d("com.dev.puer.guestsvk", suggestionsList.getItems().size() + "");
                // The list's count is overwritten with the user's own friend total, not the number
                // of suggestions returned.
                suggestionsList.setCount(loginUser.getCounters().getFriends());
                // Suggestions use a 3600-second window: blacklisted ones and ones last seen more
                // than an hour ago are removed in place with the same i-- pattern as for friends.
                long hourLast = (System.currentTimeMillis() / 1000L) - 3600;//1 час
                for (int i = 0; i < suggestionsList.getItems().size(); i++) {//Удаление всех друзей которые в ЧС
                    if (suggestionsList.getItems().get(i).getBlacklisted_by_me() == 1) {
                        suggestionsList.getItems().remove(i);
                        i--;
                    } else if (suggestionsList.getItems().get(i).getLast_seen() != null
                            && suggestionsList.getItems().get(i).getLast_seen().getTime() < hourLast) {
                        suggestionsList.getItems().remove(i);//Удаление друзей у которых последнее посещение более 1 часа
                        i--;
                    }
                }
                suggestionsList.setItems(FaikeHelper.getInstance().getFaikeSuggestions(suggestionsList));
                Log.d("com.dev.puer.guestsvk", "suggestionsList is ok: " + suggestionsList.getItems().size());
                // Entries with last-seen data get a random time within the last hour
                // (nextInt(3600), 0 to 3599 seconds back); entries without get a new Last_seen
                // within the last 24 hours.
                for (int i = 0; i < suggestionsList.getItems().size(); i++) {
                    if (suggestionsList.getItems().get(i).getLast_seen() != null) {
                        long fTime = (System.currentTimeMillis() / 1000L) - new Random().nextInt(3600);//1 час
                        suggestionsList.getItems().get(i).getLast_seen().setTime(fTime);
                    } else {
                        long fTime = (System.currentTimeMillis() / 1000L) - new Random().nextInt(86400);//24 часа
                        suggestionsList.getItems().get(i).setLast_seen(new Last_seen());
                        suggestionsList.getItems().get(i).getLast_seen().setTime(fTime);
                    }
                }
                // Saved with their own update time, which getSuggastionsUpdate reads in openFrame
                // and updateFaikFriends.
                DBHelper.getInstance(getApplicationContext())
                        .saveSuggestions(suggestionsList, VKAccessToken.currentToken().userId);
                DBHelper.getInstance(getApplicationContext())
                        .saveSuggestionsUpdate(System.currentTimeMillis() / 1000,
                                VKAccessToken.currentToken().userId);
                updateNotifications();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Log.d(TAG, "Error FaikSuggestions");
                Toast.makeText(
                        getApplicationContext(),
                        "onError: " + error.toString(),
                        Toast.LENGTH_LONG)
                        .show();
                updateNotifications();
            }
        });
    }

    private void updateMessageFans() {
        Log.d(TAG, "updateMessageFans()");
        // time_offset 86400 limits the request to messages from the last 24 hours; the parsed
        // MessagesModel is saved for the current user and the chain moves on to getFaikGuest,
        // after an error as well.
        VKRequest request1 = new VKRequest("messages.get",
                VKParameters.from("time_offset", 86400));//за последние 24 часа
        request1.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse responses) {
                super.onComplete(responses);
                String json = null;
                try {
                    json = responses.json.getJSONObject("response").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MessagesModel messagesList = gson.fromJson(json, MessagesModel.class);
                DBHelper.getInstance(getApplicationContext())
                        .saveMessages(messagesList, VKAccessToken.currentToken().userId);
                getFaikGuest();
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                Log.d(TAG, "Error messages");
                Toast.makeText(
                        getApplicationContext(),
                        "onError: " + error.toString(),
                        Toast.LENGTH_LONG)
                        .show();
                getFaikGuest();
            }
        });
    }

    //GET Информация по пользователю Vk
    public void getUser_2() {
        Log.d(TAG, "getUser()");
        // The dialog shown here stays up through connectRoboliker1 and openFrame until getFans
        // dismisses it, unless a step on the way fails and dismisses it first.
        progress.show();
        if (!isConnected()) {
            progress.dismiss();
            offlineDialog();//Сообщение об отсутствии связи
        } else {
            // users.get without user_ids targets the owner of the access token; the first element
            // of response is saved as the current User, whose counters later size the suggestions
            // request.
            VKRequest request = VKApi.users().get(VKParameters.from(
                    "fields", "photo_max, counters"));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    super.onComplete(response);
                    String json = null;
                    try {
                        json = response.json.getJSONArray("response").get(0).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    User loguser = gson.fromJson(
                            json,
                            User.class);
                    SettingsHelper.getInstance().saveUser(loguser, getApplicationContext());
                    connectRoboliker1(1);
                }

                @Override
                public void onError(VKError error) {
                    super.onError(error);
                    Log.d(TAG, "Error user");
                    // Failure to load the user ends the chain: progress closes, the error dialog's
                    // Ok logs out, and the login screen is shown.
                    progress.dismiss();
                    errorDialog();//Ошибка авторизации
                    replaceLogin();
                    Toast.makeText(
                            getApplicationContext(),
                            "Error: " + error.toString(),
                            Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    //Сообщение об отсутствии связи
    public void offlineDialog() {
        // Ok logs the user out of VK, so being offline when loading starts requires a fresh login.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ОТСУТСТВУЕТ ПОДКЛЮЧЕНИЕ К ИНТЕРНЕТУ!")
                .setMessage("Для работы приложения необходимо подключение к интернету!\n" +
                        "Проверьте соединение с интернетом и попробуйте еще!")
                .setIcon(R.drawable.ic_warning)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logoutVK();
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Ошибка авторизации
    public void errorDialog() {
        // Shown when getUser_2 fails; like the other error dialogs its only button logs out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ОШИБКА АВТОРИЗАЦИИ!")
                .setMessage("Не удалось загрузить пользовательские данные!\n" +
                        "Проверьте соединение с интернетом и попробуйте еще!")
                .setIcon(R.drawable.ic_warning)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logoutVK();
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Ошибка авторизации 2
    public void errorDialog2() {
        // Shown when the backend call in connectRoboliker1 fails; Ok logs out as well.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ОШИБКА АУТЕНТИФИКАЦИИ!")
                .setMessage("Не удалось обновить пользовательские данные!\n" +
                        "Проверьте соединение с интернетом и попробуйте еще!")
                .setIcon(R.drawable.ic_warning)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logoutVK();
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Проверка/Регистрация пользователя Roboliker
    private void connectRoboliker1(int index) {
        Call<Object> call = null;
        switch (index) {
            case 1:
                Log.d(TAG, "loginRoboliker");
                call = retrofitInterface
                        .getRoboliker(VKAccessToken.currentToken().userId,
                                getString(R.string.hash_access));
                break;
            case 2:
                Log.d(TAG, "registerRoboliker");
                RobolikerModel body = new RobolikerModel();
                I_User i_user = new I_User();
                i_user.setVk_id(VKAccessToken.currentToken().userId);
                body.setHesh_access(getString(R.string.hash_access));
                body.setI_user(i_user);
                call = retrofitInterface.createUser(body);
                break;
        }
        if (call != null) {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.body() != null) {
                        Log.d(TAG, response.body().toString() + "");
                        // Same untyped-body round trip as in connectRoboliker2.
                        UserRobolikerModel user = gson.fromJson(gson.toJson(response.body()),
                                UserRobolikerModel.class);
                        if (user.getVk_id() == 0) {
                            Log.d(TAG, "vk_id: " + user.getVk_id());
                            connectRoboliker1(2);
                        } else {
                            Log.d(TAG, "is_user_v2: " + user.is_user_v2() + "\n" +
                                    "open_all_guest: " + user.isOpen_all_guest() + "\n" +
                                    "preview_used: " + user.isPreview_used() + "\n" +
                                    "used_promo: " + user.isUsed_promo());
                            // The whole backend record goes to settings; the progress dialog stays
                            // open because openFrame continues the load.
                            SettingsHelper.getInstance().saveRoboliker(user, getApplicationContext());
                            Log.d(TAG, "Balance: " + user.getBalans());
                            setHowMoney(user.getBalans());
                            openFrame();
                        }
                    } else {
                        connectRoboliker1(2);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A network failure ends loading as in getUser_2: progress closes, the
                    // dialog's Ok logs out and the login screen is shown.
                    progress.dismiss();
                    errorDialog2();
                    replaceLogin();
                    Toast.makeText(
                            getApplicationContext(),
                            "Error: " + t.toString(),
                            Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    //Запуск окна
    public void openFrame() {
        // Picks where the refresh chain starts from stored update times: friends if
        // getFriendsUpdate says they are due, else suggestions if due, else straight to
        // notifications. Messages, the guest merge and getFans follow from notifications on
        // success and on error.
        if (!progress.isShowing())
            progress.show();
        if (DBHelper.getInstance(getApplicationContext())
                .getFriendsUpdate(System.currentTimeMillis() / 1000,
                        VKAccessToken.currentToken().userId)) {
            updateFaikFriends();
        } else if (DBHelper.getInstance(getApplicationContext())
                .getSuggastionsUpdate(System.currentTimeMillis() / 1000,
                        VKAccessToken.currentToken().userId)) {
            updateFaikSuggestions();
        } else {
            updateNotifications();
        }
    }

    /**
     * Sends vk_id, hesh_access and preview_used "true" through setPreview. It builds a local
     * Retrofit with the same client, converter and base URL as the shared one. The result is only
     * logged: a 500, a body, an empty body or a failure changes no state here.
     */
    public void cleanPreviewRoboliker() {
        Log.d(TAG, "cleanPreviewRoboliker");
        Map<String, String> body = new HashMap<>();
        body.put("vk_id", VKAccessToken.currentToken().userId);
        body.put("hesh_access", getString(R.string.hash_access));
        body.put("preview_used", "true");
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Url.ROBOLIKER_URL)
                .build();
        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
        Call<Object> call = retrofitInterface.setPreview(body);
        if (call != null) {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 500) {
                        Log.d(TAG, "cleanPreviewRoboliker code:" + response.code());
                    } else {
                        if (response.body() != null) {
                            Log.d(TAG, "cleanPreviewRoboliker response: " + response.body().toString());
                        } else {
                            Log.d(TAG, "cleanPreviewRoboliker code:" + response.code());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.d(TAG, "cleanPreviewRoboliker Failure: " + t.toString());
                }
            });
        }
    }

}
