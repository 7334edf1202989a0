/*
 * Runs a promotion screen where the signed-in VK user orders subscribers or likes. It swaps four
 * full-screen layouts (order table, history, order options, coins) and, under tabs, two order
 * panels. Toggles and the seek bar write the user's choices into one shared PayModel, and price
 * labels are refreshed from it after each change. An order goes infoDialog, then createRoboliker,
 * then activateRoboliker; if activation is refused, deliteRoboliker is called.
 * MainActivity.setGo(false) is set when an order starts and set back to true as its outcome is
 * reported. History is loaded page by page into historyItems, which the RecyclerView adapter
 * reads, until the server returns an empty page; every method relies on views and objects that
 * onCreateView creates first.
 */
package com.dev.puer.guestsvk.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dev.puer.guestsvk.Adapters.HistoryAdapter;
import com.dev.puer.guestsvk.Enum.Url;
import com.dev.puer.guestsvk.Interfaces.RetrofitInterface;
import com.dev.puer.guestsvk.MainActivity;
import com.dev.puer.guestsvk.Models.HistoryItem;
import com.dev.puer.guestsvk.Models.PayModel;
import com.dev.puer.guestsvk.Models.UserRobolikerModel;
import com.dev.puer.guestsvk.R;
import com.dev.puer.guestsvk.helpers.EncryptionHelper;
import com.dev.puer.guestsvk.helpers.SettingsHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vk.sdk.VKAccessToken;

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
 * The fragment is itself the listener for clicks, touches, tab changes, seek-bar moves and swipe
 * refreshes, so onClick and onTouch tell the sources apart by view id rather than by separate
 * listener objects.
 */
public class RaitingFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, SwipeRefreshLayout.OnRefreshListener, TabLayout.OnTabSelectedListener, View.OnClickListener, View.OnTouchListener {

    /**
     * One tag for every Log.d call in this fragment, so a single logcat filter shows the order,
     * activation and history traces together.
     */
    private static final String TAG ="com.dev.puer.guestsvk";
    private RecyclerView recyclerView;
    /**
     * The adapter holds a reference to historyItems, so historyRoboliker fills that same list and
     * then calls notifyDataSetChanged; replacing the list object would disconnect it from the
     * adapter.
     */
    public HistoryAdapter adapter;
    public ArrayList<HistoryItem> historyItems;
    /**
     * The first four layouts are the screens switched by layoutVisible, while funPayLayout and
     * likePayLayout are the two order panels switched by frameVisible.
     */
    private LinearLayout moneyLayout, settingsLayout, tableLayout, funPayLayout, likePayLayout;
    /**
     * frame1 and frame2 sit inside the options screen and are hidden for subscriber orders when
     * layoutVisible(3) opens it.
     */
    private FrameLayout frame1, frame2, historyLayout;
    private SeekBar seekbar;
    private TextView likeKol, funMoneyGo, likeMoneyGo, dopFun, sumSetting, dopLike, moneyIn, txtSumPayFan, txtSumPayLike, doptxtFun, doptxtLike;
    /**
     * The toggles form groups (speed, gender, subscriber amount, country) that onClick makes
     * behave like radio buttons by unchecking the other members of the group.
     */
    private ToggleButton speedOne, speedTwo, speedThree, speedFour, speedFive, butMan, butWoman, toogle100, toogle500, toogle1000, butRusia, butUkraine, butBY;
    private Button buy100, buy500, buy1000, buy10000, orderFuns, orderLike, settingBut;
    private EditText likeLinkEdit;

    private RetrofitInterface retrofitInterface;
    private Retrofit retrofit;
    private Gson gson;
    /**
     * A single non-cancelable dialog is shared by the order and history requests, and each of
     * their outcome branches dismisses it; a branch that skipped dismiss would leave the screen
     * blocked.
     */
    private ProgressDialog progress;
    private UserRobolikerModel vkUser;
    private TabLayout allTabs;
    /**
     * Holds the current order choices (amount, likes, country, gender, speed, subscriber-or-like
     * flag) and produces the options text and order sums shown in the labels.
     */
    private PayModel payModel;
    private TextView tabOne, tabTwo;

    /**
     * anim and anim4 are used when a view slides in, anim2 and anim3 when it slides out.
     */
    private Animation anim, anim2,anim3,anim4;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * The framework recreates fragments through this no-argument constructor, so all state is
     * built in onCreateView rather than passed in here.
     */
    public RaitingFragment() {
        // Required empty public constructor
    }

    /**
     * Every field the other methods use is assigned here, so none of the handlers or network
     * methods may run before this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.spinup_layout, container, false);

        // The animations are loaded once and the same Animation objects are reused by every
        // layoutVisible and frameVisible call.
        anim = AnimationUtils.loadAnimation(getContext(), R.anim.trans);
        anim4 = AnimationUtils.loadAnimation(getContext(), R.anim.trans2);
        anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.trans_out);
        anim3 = AnimationUtils.loadAnimation(getContext(), R.anim.trans_out2);

        // The dialog cannot be dismissed by the user; only code in the network callbacks closes
        // it.
        progress = new ProgressDialog(getContext());
        progress.setMessage("Пожалуйста подождите...");
        progress.setCancelable(false);

        moneyLayout = (LinearLayout) view.findViewById(R.id.moneyLayout);
        settingsLayout = (LinearLayout) view.findViewById(R.id.settingsLayout);
        tableLayout = (LinearLayout) view.findViewById(R.id.tableFrame);
        funPayLayout = (LinearLayout) view.findViewById(R.id.funLayout);
        likePayLayout = (LinearLayout) view.findViewById(R.id.likeFrame);
        historyLayout = (FrameLayout) view.findViewById(R.id.historyLayout);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_history);
        // A pull-to-refresh on the history list ends up in onRefresh, which reloads history from
        // page 1.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.blue_swipe,
                R.color.green_swipe,
                R.color.orange_swipe,
                R.color.red_swipe);

        seekbar = (SeekBar) view.findViewById(R.id.progressBarLike);
        // Moving the seek bar sets the number of likes directly; see onProgressChanged.
        seekbar.setOnSeekBarChangeListener(this);

        frame1 = (FrameLayout) view.findViewById(R.id.frameSpeed1);
        frame2 = (FrameLayout) view.findViewById(R.id.frameSpeed2);

        // The toggles use click listeners, which fire after the button has flipped its own checked
        // state, so onClick reads the new value through isChecked().
        speedOne = (ToggleButton) view.findViewById(R.id.butSpeedOne);
        speedOne.setOnClickListener(this);

        speedTwo = (ToggleButton) view.findViewById(R.id.butSpeedTwo);
        speedTwo.setOnClickListener(this);

        speedThree = (ToggleButton) view.findViewById(R.id.butSpeedThree);
        speedThree.setOnClickListener(this);

        speedFour = (ToggleButton) view.findViewById(R.id.butSpeedFour);
        speedFour.setOnClickListener(this);

        speedFive = (ToggleButton) view.findViewById(R.id.butSpeedFive);
        speedFive.setOnClickListener(this);

        butMan = (ToggleButton) view.findViewById(R.id.butMan);
        butMan.setOnClickListener(this);

        butWoman = (ToggleButton) view.findViewById(R.id.butWoman);
        butWoman.setOnClickListener(this);

        toogle100 = (ToggleButton) view.findViewById(R.id.toogle100);
        toogle100.setOnClickListener(this);

        toogle500 = (ToggleButton) view.findViewById(R.id.toogle500);
        toogle500.setOnClickListener(this);

        toogle1000 = (ToggleButton) view.findViewById(R.id.toogle1000);
        toogle1000.setOnClickListener(this);

        butRusia = (ToggleButton) view.findViewById(R.id.butRussia);
        butRusia.setOnClickListener(this);

        butUkraine = (ToggleButton) view.findViewById(R.id.butUkraine);
        butUkraine.setOnClickListener(this);

        butBY = (ToggleButton) view.findViewById(R.id.butBY);
        butBY.setOnClickListener(this);

        orderFuns = (Button) view.findViewById(R.id.butCheckFun);
        orderFuns.setOnClickListener(this);

        orderLike = (Button) view.findViewById(R.id.butCheckLike);
        orderLike.setOnClickListener(this);

        buy100 = (Button) view.findViewById(R.id.butmoney100);
        buy100.setOnClickListener(this);

        buy500 = (Button) view.findViewById(R.id.butmoney500);
        buy500.setOnClickListener(this);

        buy1000 = (Button) view.findViewById(R.id.butmoney1000);
        buy1000.setOnClickListener(this);

        buy10000 = (Button) view.findViewById(R.id.butmoney10000);
        buy10000.setOnClickListener(this);

        likeLinkEdit = (EditText) view.findViewById(R.id.likeEditLink);

        dopFun = (TextView) view.findViewById(R.id.dopFun);
        sumSetting = (TextView) view.findViewById(R.id.sumSettingPage);
        dopLike = (TextView) view.findViewById(R.id.dopLike);
        moneyIn = (TextView) view.findViewById(R.id.moneyInMoney);
        likeKol = (TextView) view.findViewById(R.id.likekolichestvo);
        txtSumPayFan = (TextView) view.findViewById(R.id.sumPayFun);
        txtSumPayLike = (TextView) view.findViewById(R.id.sumPayLike);

        doptxtFun = (TextView) view.findViewById(R.id.dopTextFun);
        // These labels use touch listeners; onTouch runs for each MotionEvent of a gesture, so one
        // tap may call layoutVisible more than once, and the visibility checks there keep repeated
        // calls from replaying the animations.
        doptxtFun.setOnTouchListener(this);

        doptxtLike = (TextView) view.findViewById(R.id.dopTextLike);
        doptxtLike.setOnTouchListener(this);

        funMoneyGo = (TextView) view.findViewById(R.id.fanMoneyGo);
        funMoneyGo.setOnTouchListener(this);

        likeMoneyGo = (TextView) view.findViewById(R.id.likeMoneyGo);
        likeMoneyGo.setOnTouchListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_history);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        // This list is created once and given to the adapter; later loads clear and refill it
        // rather than replacing it.
        historyItems = new ArrayList<>();
        adapter = new HistoryAdapter(getContext(), historyItems);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The PayModel receives a Context, and the same instance is read by all the handlers and
        // by createRoboliker for the request fields.
        payModel = new PayModel(getContext());

        allTabs = (TabLayout) view.findViewById(R.id.tabsPay);

        // Tabs are added before the listener is attached, so adding them does not call
        // onTabSelected.
        setupTabIcons();
        allTabs.setOnTabSelectedListener(this);

        // Kept as a field because createRoboliker and deliteRoboliker reuse it, both for the
        // converter and to turn response bodies back into JSON text.
        gson = new GsonBuilder()
                .create();

        // Built against Url.ROBOLIKER_URL with default client settings; the network methods below
        // each build their own local Retrofit with 60-second timeouts instead.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Url.ROBOLIKER_URL)
                .build();

        retrofitInterface = retrofit.create(RetrofitInterface.class);

        vkUser = SettingsHelper.getInstance().getRoboliker(getContext());

        // Concatenating with an empty string turns the stored balance into text for the coins
        // label.
        moneyIn.setText(""+ SettingsHelper.getInstance().getRobolikerBalance(getActivity().getApplicationContext()));


        // Opens the order table; layoutVisible only hides layouts that are currently VISIBLE, so
        // the starting state of the others comes from the XML.
        layoutVisible(1);

        // Shows the subscriber panel and hides the like panel to match the initially highlighted
        // first tab.
        frameVisible(1);

        // The first addTab on an empty TabLayout already selects that tab, so this select goes to
        // onTabReselected, which is empty; frameVisible(1) above is what actually shows the panel.
        allTabs.getTabAt(0).select();

        return view;
    }

    /**
     * Creates both tabs with custom TextViews, which onTabSelected later identifies by comparing
     * against the tabOne and tabTwo fields.
     */
    private void setupTabIcons() {
        // Inflated with no parent; the TabLayout attaches the view when the tab is added.
        tabOne = (TextView)  LayoutInflater.from(getContext()).inflate(R.layout.custom_tab2, null);
        tabOne.setText("ПОДПИСЧИКИ");
        tabOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_all_frands_on, 0, 0, 0);
        allTabs.addTab(allTabs.newTab().setCustomView(tabOne));

        tabTwo = (TextView)  LayoutInflater.from(getContext()).inflate(R.layout.custom_tab2, null);
        tabTwo.setText("ЛАЙКИ");
        // The second tab starts grey with the "off" icon, and the first keeps its default color
        // with the "on" icon, matching the first tab being selected.
        tabTwo.setTextColor(ContextCompat.getColor(getContext(),R.color.colorGrey2));
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_icon_off, 0, 0, 0);
        allTabs.addTab(allTabs.newTab().setCustomView(tabTwo));

    }

    /**
     * Sets every tab to grey text and its "off" icon before onTabSelected highlights the chosen
     * one.
     */
    private void cleanTab(){
        for (int i = 0; i < allTabs.getTabCount(); i++){
            ((TextView)allTabs.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(),R.color.colorGrey2));
            // Index 0 gets the subscribers icon and index 1 the likes icon; any further index
            // keeps draw at 0, which removes its left drawable.
            int draw = 0;
            switch (i){
                case 0:
                    draw = R.drawable.ic_all_frands_off;
                    break;
                case 1:
                    draw = R.drawable.ic_like_icon_off;
                    break;
                default:
                    break;
            }
            ((TextView)allTabs.getTabAt(i).getCustomView()).setCompoundDrawablesWithIntrinsicBounds(draw, 0, 0, 0);
        }
    }
    /*
    Лейаут 1 - Таблица заказов
    Лейаут 2 - История заказов
    Лейаут 3 - Заказ
    Лейаут 4 - Монеты
     */
    public void layoutVisible(int lay) {
        // Each case hides whichever of the other three layouts is VISIBLE with anim2, shows the
        // target with anim only if it is INVISIBLE, then updates the MainActivity toolbar. For
        // example, layoutVisible(4) from the table slides the table out, slides the coins in,
        // passes 4 to setActiveToolbarframe and refreshes the balance. A layout in the GONE state
        // is never shown by these checks, and a value outside 1–4 does nothing.
        switch (lay) {
            case 1:// показываем таблицу заказов
                if (historyLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с историей заказов
                    Log.d(TAG, "case 1: activeFrame2");
                    // The parent still draws a child that has a running animation, so starting the
                    // exit animation and then making the view INVISIBLE lets the slide-out play to
                    // the end.
                    historyLayout.startAnimation(anim2);
                    historyLayout.setVisibility(View.INVISIBLE);
                }
                if (settingsLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с заказом
                    Log.d(TAG, "case 1: activeFrame3");
                    settingsLayout.startAnimation(anim2);
                    settingsLayout.setVisibility(View.INVISIBLE);
                }
                if (moneyLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с деньгами
                    Log.d(TAG, "case 0: activeFrame2");
                    moneyLayout.startAnimation(anim2);
                    moneyLayout.setVisibility(View.INVISIBLE);
                }
                // The view is made VISIBLE before its entry animation starts so that the animation
                // is drawn; the toolbar frame (3) and title are then set in every case.
                if (tableLayout.getVisibility() == View.INVISIBLE) {// Если не активен Лейаут с таблицей заказов
                    Log.d(TAG, "case 1: activeFrame");
                    tableLayout.setVisibility(View.VISIBLE);
                    tableLayout.startAnimation(anim);
                }
                ((MainActivity) getActivity()).setActiveToolbarframe(3);// меняем лейаут в Тулбаре
                ((MainActivity) getActivity()).setTitle("РАСКРУТКА");// ставим название тулбара
                break;
            case 2: // показываем историю заказов
                if (tableLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с таблицей заказов
                    Log.d(TAG, "case 1: activeFrame2");
                    tableLayout.startAnimation(anim2);
                    tableLayout.setVisibility(View.INVISIBLE);
                }
                if (settingsLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с заказом
                    Log.d(TAG, "case 1: activeFrame3");
                    settingsLayout.startAnimation(anim2);
                    settingsLayout.setVisibility(View.INVISIBLE);
                }
                if (moneyLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с деньгами
                    Log.d(TAG, "case 0: activeFrame2");
                    moneyLayout.startAnimation(anim2);
                    moneyLayout.setVisibility(View.INVISIBLE);
                }
                // Opening history always reloads it from page 1 (see the call below), which clears
                // the list that is currently shown.
                if (historyLayout.getVisibility() == View.INVISIBLE) {// Если не активен Лейаут с историей заказов
                    Log.d(TAG, "case 1: activeFrame");
                    historyLayout.setVisibility(View.VISIBLE);
                    historyLayout.startAnimation(anim);
                }
                ((MainActivity) getActivity()).setActiveToolbarframe(2);// меняем лейаут в Тулбаре
                ((MainActivity) getActivity()).setTitle("");// ставим пустое название тулбара
                // historyRoboliker(1) shows the progress dialog and empties historyItems before
                // the first page is requested.
                historyRoboliker(1);
                break;
            case 3: // показываем оформление заказа
                if (tableLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с таблицей заказов
                    Log.d(TAG, "case 1: activeFrame2");
                    tableLayout.startAnimation(anim2);
                    tableLayout.setVisibility(View.INVISIBLE);
                }
                if (historyLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с историей заказов
                    Log.d(TAG, "case 1: activeFrame3");
                    historyLayout.startAnimation(anim2);
                    historyLayout.setVisibility(View.INVISIBLE);
                }
                if (moneyLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с деньгами
                    Log.d(TAG, "case 0: activeFrame2");
                    moneyLayout.startAnimation(anim2);
                    moneyLayout.setVisibility(View.INVISIBLE);
                }
                // The speed frames are set only when the options screen is being opened; if it is
                // already visible, their state stays as it was.
                if (settingsLayout.getVisibility() == View.INVISIBLE) {// Если не активен Лейаут с заказом
                    Log.d(TAG, "case 1: activeFrame");

                    // Subscriber orders hide frame1 and frame2, and like orders show them;
                    // payModel.isFun() was set by onTouch or by an order button just before this
                    // call.
                    if (payModel.isFun()) {
                        frame1.setVisibility(View.GONE);
                        frame2.setVisibility(View.GONE);
                    } else {
                        frame1.setVisibility(View.VISIBLE);
                        frame2.setVisibility(View.VISIBLE);
                    }

                    settingsLayout.setVisibility(View.VISIBLE);
                    settingsLayout.startAnimation(anim);
                }
                ((MainActivity) getActivity()).setActiveToolbarframe(5);// меняем лейаут в Тулбаре
                ((MainActivity) getActivity()).setTitle("ОПЦИИ");
                break;
            case 4:// показываем монеты
                if (tableLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с таблицей заказов
                    Log.d(TAG, "case 1: activeFrame2");
                    tableLayout.startAnimation(anim2);
                    tableLayout.setVisibility(View.INVISIBLE);
                }
                if (historyLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с историей заказов
                    Log.d(TAG, "case 1: activeFrame3");
                    historyLayout.startAnimation(anim2);
                    historyLayout.setVisibility(View.INVISIBLE);
                }
                if (settingsLayout.getVisibility() == View.VISIBLE) {// Если активен Лейаут с заказом
                    Log.d(TAG, "case 0: activeFrame2");
                    settingsLayout.startAnimation(anim2);
                    settingsLayout.setVisibility(View.INVISIBLE);
                }
                // After the coins screen is shown, the balance is read again from SettingsHelper
                // so the toolbar count and moneyIn show the latest stored value.
                if (moneyLayout.getVisibility() == View.INVISIBLE) {// Если не активен Лейаут с деньгами
                    Log.d(TAG, "case 1: activeFrame");
                    moneyLayout.setVisibility(View.VISIBLE);
                    moneyLayout.startAnimation(anim);
                }
                ((MainActivity) getActivity()).setActiveToolbarframe(4);// меняем лейаут в Тулбаре
                ((MainActivity) getActivity()).setTitle("МОНЕТЫ");
                ((MainActivity) getActivity()).setHowMoney(SettingsHelper.getInstance().getRobolikerBalance(getActivity().getApplicationContext()));

                moneyIn.setText("" + SettingsHelper.getInstance().getRobolikerBalance(getActivity().getApplicationContext()));
                break;
            default:
                break;
        }
    }

    /**
     * Switches the two order panels: 1 shows the subscriber panel and hides the like panel, 2 does
     * the reverse, and 0 is what onTabSelected passes when the tab's view matches neither tabOne
     * nor tabTwo.
     */
    private void frameVisible(int visible){
        switch (visible){
            case 0:
                if (likePayLayout.getVisibility() == View.VISIBLE){// Если активен Лейаут с лайками
                    Log.d(TAG, "case 1: activeFrame3");
                    // The like panel leaves with anim3 and enters with anim, while the subscriber
                    // panel leaves with anim2 and enters with anim4.
                    likePayLayout.startAnimation(anim3);
                    likePayLayout.setVisibility(View.INVISIBLE);
                }
                if (funPayLayout.getVisibility() == View.VISIBLE){// Если активен Лейаут с подписчиками
                    Log.d(TAG, "case 1: activeFrame");
                    funPayLayout.startAnimation(anim2);
                    funPayLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (likePayLayout.getVisibility() == View.VISIBLE){// Если активен Лейаут с лайками
                    Log.d(TAG, "case 1: activeFrame3");
                    likePayLayout.startAnimation(anim3);
                    likePayLayout.setVisibility(View.INVISIBLE);
                }
                if (funPayLayout.getVisibility() == View.INVISIBLE){// Если не активен Лейаут с подписчиками
                    Log.d(TAG, "case 1: activeFrame");
                    funPayLayout.setVisibility(View.VISIBLE);
                    funPayLayout.startAnimation(anim4);
                }
                break;
            case 2:
                if (funPayLayout.getVisibility() == View.VISIBLE){// Если активен Лейаут с подписчиками
                    Log.d(TAG, "case 1: activeFrame3");
                    funPayLayout.startAnimation(anim2);
                    funPayLayout.setVisibility(View.INVISIBLE);
                }
                if (likePayLayout.getVisibility() == View.INVISIBLE){// Если не активен Лейаут с лайками
                    Log.d(TAG, "case 1: activeFrame");
                    likePayLayout.setVisibility(View.VISIBLE);
                    likePayLayout.startAnimation(anim);
                }
                break;
            default:
                break;
        }

    }



    @Override
    public void onClick(View v) {
        // The subscriber-amount toggles update only the subscriber panel labels, while the
        // country, gender and speed toggles refresh both panels and sumSetting, because those
        // choices appear in both order types.
        switch (v.getId()){
            // Checking sets the amount to 100, unchecking sets it to 0; the other two amount
            // toggles are then cleared so that only one amount can be selected.
            case R.id.toogle100:
                if (toogle100.isChecked()){
                    payModel.setFun(100);
                } else {
                    payModel.setFun(0);
                }
                toogle500.setChecked(false);
                toogle1000.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                break;
            case R.id.toogle500:
                if (toogle500.isChecked()){
                    payModel.setFun(500);
                } else {
                    payModel.setFun(0);
                }
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                toogle100.setChecked(false);
                toogle1000.setChecked(false);
                break;
            case R.id.toogle1000:
                if (toogle1000.isChecked()){
                    payModel.setFun(1000);
                } else {
                    payModel.setFun(0);
                }
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                toogle500.setChecked(false);
                toogle100.setChecked(false);
                break;
            // A subscriber order always targets the signed-in user's own page, built from the VK
            // token's user id, and uses the amount from the toggles as its count.
            case R.id.butCheckFun:
                payModel.setIsFun(true);
                infoDialog("https://vk.com/id" + VKAccessToken.currentToken().userId, payModel.getFun()+"", "fun");
                break;
            // A like order uses whatever link is in likeLinkEdit and the seek-bar count stored in
            // payModel.getLike().
            case R.id.butCheckLike:
                payModel.setIsFun(false);
                infoDialog(likeLinkEdit.getText().toString(), payModel.getLike()+"", "like");
                break;
            // The four coin buttons pass codes 2 to 5 to MainActivity.buy; the codes are
            // interpreted there.
            case R.id.butmoney100:
                ((MainActivity) getActivity()).buy(2);
                break;
            case R.id.butmoney500:
                ((MainActivity) getActivity()).buy(3);
                break;
            case R.id.butmoney1000:
                ((MainActivity) getActivity()).buy(4);
                break;
            case R.id.butmoney10000:
                ((MainActivity) getActivity()).buy(5);
                break;
            // Checking a country stores its name, and unchecking falls back to "all"; the other
            // two country toggles are cleared. sumSetting then shows the fun sum or the like sum
            // depending on payModel.isFun().
            case R.id.butRussia:
                if (butRusia.isChecked()){
                    payModel.setCountry("Russia");
                } else {
                    payModel.setCountry("all");
                }
                butUkraine.setChecked(false);
                butBY.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            case R.id.butUkraine:
                if (butUkraine.isChecked()){
                    payModel.setCountry("Ukraine");
                } else {
                    payModel.setCountry("all");
                }
                butRusia.setChecked(false);
                butBY.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            case R.id.butBY:
                if (butBY.isChecked()){
                    payModel.setCountry("BY");
                } else {
                    payModel.setCountry("all");
                }
                butRusia.setChecked(false);
                butUkraine.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            // Gender is "boy" or "girl" while checked, and an empty string once unchecked.
            case R.id.butMan:
                if (butMan.isChecked()){
                    payModel.setMale("boy");
                } else {
                    payModel.setMale("");
                }
                butWoman.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            case R.id.butWoman:
                if (butWoman.isChecked()){
                    payModel.setMale("girl");
                } else {
                    payModel.setMale("");
                }
                butMan.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            // The speed buttons map to order rates 0 to 4 for buttons one to five, and unchecking
            // any of them sets the rate to 0, so speed one gives rate 0 whether it is checked or
            // not.
            case R.id.butSpeedOne:
                if (speedOne.isChecked()){
                    payModel.setOrder_rate(0);
                } else {
                    payModel.setOrder_rate(0);
                }
                speedTwo.setChecked(false);
                speedThree.setChecked(false);
                speedFour.setChecked(false);
                speedFive.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            case R.id.butSpeedTwo:
                if (speedTwo.isChecked()){
                    payModel.setOrder_rate(1);
                } else {
                    payModel.setOrder_rate(0);
                }
                speedOne.setChecked(false);
                speedThree.setChecked(false);
                speedFour.setChecked(false);
                speedFive.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            case R.id.butSpeedThree:
                if (speedThree.isChecked()){
                    payModel.setOrder_rate(2);
                } else {
                    payModel.setOrder_rate(0);
                }
                speedTwo.setChecked(false);
                speedOne.setChecked(false);
                speedFour.setChecked(false);
                speedFive.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            case R.id.butSpeedFour:
                if (speedFour.isChecked()){
                    payModel.setOrder_rate(3);
                } else {
                    payModel.setOrder_rate(0);
                }
                speedTwo.setChecked(false);
                speedThree.setChecked(false);
                speedOne.setChecked(false);
                speedFive.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            case R.id.butSpeedFive:
                if (speedFive.isChecked()){
                    payModel.setOrder_rate(4);
                } else {
                    payModel.setOrder_rate(0);
                }
                speedTwo.setChecked(false);
                speedThree.setChecked(false);
                speedFour.setChecked(false);
                speedOne.setChecked(false);
                dopFun.setText(payModel.getOptions());
                txtSumPayFan.setText("Сумма заказа: "+ payModel.getSumFuns());
                dopLike.setText(payModel.getOptions());
                txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
                if (payModel.isFun()){
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                } else {
                    sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; the progress dialog shown by historyRoboliker(1)
        // covers the reload instead.
        mSwipeLayout.setRefreshing(false);
        historyRoboliker(1);
    }

    /**
     * The chosen tab gets white text and its "on" icon after cleanTab has greyed every tab; the
     * matching panel is then shown through frameVisible.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        cleanTab();
        int visible = 0;
        ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(getContext(),R.color.colorWhite));
        // View does not override equals, so this is a check that the tab's view is the same object
        // as tabOne. For example, tapping the likes tab finds tabTwo, sets visible to 2, and
        // frameVisible slides the like panel in and the subscriber panel out.
        if (tab.getCustomView().equals(tabOne)){
            ((TextView) tab.getCustomView()).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_all_frands_on, 0, 0, 0);
            visible = 1;
        } else
        if (tab.getCustomView().equals(tabTwo)) {
            ((TextView) tab.getCustomView()).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_icon_on, 0, 0, 0);
            visible = 2;
        }

        frameVisible(visible);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Before opening the options screen, the two options labels set the order type and fill
     * sumSetting with the matching sum; the two money labels open the coins screen.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.dopTextFun:// Если нажали на поле с опциями подписчиков
                payModel.setIsFun(true);
                sumSetting.setText("Сумма заказа: "+ payModel.getSumFuns());
                layoutVisible(3);
                break;
            case R.id.fanMoneyGo: // переход к лейауту с деньгами из подписчиков
                layoutVisible(4);
                break;
            case R.id.dopTextLike:// Если нажали на поле с опциями лайков
                payModel.setIsFun(false);
                sumSetting.setText("Сумма заказа: "+ payModel.getSumLikes());
                layoutVisible(3);
                break;
            case R.id.likeMoneyGo: // переход к лейауту с деньгами из лайков
                layoutVisible(4);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * Called on every progress change, whether by the user or from code. The progress value
     * becomes the like count directly: at 250, likeKol shows "250" and the like sum is
     * recalculated. Only the like panel labels are refreshed here, not sumSetting.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        likeKol.setText(""+progress);
        payModel.setLike(progress);
        dopLike.setText(payModel.getOptions());
        txtSumPayLike.setText("Сумма заказа: "+ payModel.getSumLikes());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Removes the order with the given id on the API host; the result is only logged. It uses the
     * gson field, so it must run after onCreateView.
     */
    public void deliteRoboliker(int order_id){

        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60,TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        Log.d(TAG,"deliteRoboliker");

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Url.ROBOLIKER_URL_API)
                .build();

        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

        // The hash_access string resource is sent with each request in this fragment as the access
        // parameter.
        Call<Object> call = retrofitInterface.deliteZakaz(order_id, getString(R.string.hash_access));
        // When no Call is returned, nothing is sent and no callback runs.
        if (call != null)

            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.body() !=null){
                        Log.d(TAG, "response body: "+ response.body().toString());
                    } else {
                        Log.d(TAG, "response code: "+ response.code());
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.d(TAG, "Failure: "+ t.toString());
                }
            });

    }

    /**
     * The first step of an order: sends the link, count and PayModel choices to create the order.
     * If the reply has no "err" field, it goes straight on to activateRoboliker with the returned
     * id, keeping the progress dialog open. Every other outcome dismisses the dialog and reports
     * to the user.
     */
    public void createRoboliker(final String url, String like_count, final String type){
        ((MainActivity) getActivity()).setGo(false);
        // The dialog is non-cancelable, so the user cannot interact with the screen until one of
        // the callback branches dismisses it.
        progress.show();

        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60,TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        Log.d(TAG,"connectRoboliker");

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Url.ROBOLIKER_URL_API)
                .build();

        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

        // These locals feed only the log line below; the request reads the same values from
        // payModel again.
        String country = payModel.getCountry();
        String male = payModel.getMale();
        int order_rate = payModel.getOrder_rate();
        // A fixed description string is sent with every order.
        String description = "In-App Billing Android";


        Log.d(TAG, "url: "+url+
                "\nсountry_name: "+country+
                "\nlike_count: "+like_count+
                "\nmale: "+male+
                "\norder_rate: "+order_rate+
                "\ntype: "+type+
                "\ndescription: "+""+
                "\nsocial: vk"+
                "\nexternal_user_id: "+ VKAccessToken.currentToken().userId);

        // Argument order: link, country, count, access hash, gender, speed rate as text, type
        // ("fun" or "like"), description, network name "vk", and the VK user id.
        Call<Object> call = retrofitInterface.createZakaz(url, payModel.getCountry(), like_count, getString(R.string.hash_access), payModel.getMale(), payModel.getOrder_rate()+"",type, description, "vk", VKAccessToken.currentToken().userId);
        if (call != null)

            call.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    // HTTP 500 is reported as insufficient coins; the dialog's Ok button is what
                    // re-enables MainActivity through setGo(true).
                    if (response.code() == 500){
                        progress.dismiss();
                        Log.d(TAG, "createRoboliker code "+response.code());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("ВНИМАНИЕ!")
                                .setMessage("У вас на счету недостаточно монет! Пополните пожалуйста счет!")
                                .setIcon(R.drawable.ic_warning)
                                .setCancelable(false)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ((MainActivity) getActivity()).setGo(true);
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        JSONObject json = null;
                        try {
                            // The body was converted into a generic Object, so it is turned back
                            // into JSON text with gson and parsed again with org.json. A null body
                            // becomes the text "null", which JSONObject rejects, and that leads to
                            // the catch branch below.
                            json = new JSONObject(gson.toJson(response.body()));
                            Log.d(TAG, "json.isNull: " + json.isNull("err"));
                            // isNull is true when "err" is absent or set to JSON null; only then
                            // is the order treated as created.
                            if (json.isNull("err")) {
                                Log.d(TAG, "activateRoboliker(json.getString(\"id\"));");
                                Log.d(TAG, "id: " + json.getInt("id"));
                                // Numbers in the generic body come back as doubles, so an id of 15
                                // appears as 15.0 in the JSON text, and getInt converts it to 15
                                // before it is passed on.
                                activateRoboliker(json.getInt("id"));
                            } else {
                                Log.d(TAG, "json.getString(\"err\");");
                                // The server's error text is shown to the user as it is, and the
                                // Ok button restores setGo(true).
                                String err = json.getString("err");
                                progress.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("ОШИБКА!")
                                        .setMessage(err)
                                        .setIcon(R.drawable.ic_warning)
                                        .setCancelable(false)
                                        .setPositiveButton("Ok",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        ((MainActivity) getActivity()).setGo(true);
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            // This branch shows only a toast and no dialog, so setGo(true) is
                            // called directly here.
                            progress.dismiss();
                            ((MainActivity) getActivity()).setGo(true);
                            Toast.makeText(getContext(), "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                // A network failure shows a dialog plus a toast with the exception text; the
                // dialog's Ok button restores setGo(true).
                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.d(TAG, "createRoboliker onFailure "+ t.toString());
                    progress.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("ВНИМАНИЕ!")
                            .setMessage("Заказ не сформирован! Проверьте соединение с интернетом и перезапустите приложение!")
                            .setIcon(R.drawable.ic_warning)
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((MainActivity) getActivity()).setGo(true);
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    Toast.makeText(getContext(), "Error: " + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * The second step of an order, sent to Url.ROBOLIKER_URL rather than the API host. The order
     * is activated with a signature computed by EncryptionHelper.md5Apache over "liker", the order
     * id and the user id. For example, order 15 and user id "123" give md5Apache("liker15123").
     */
    public void activateRoboliker(final int order_id){
        Log.d(TAG, "activateRoboliker");
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60,TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // A local Gson is built here; the callbacks below use this one, not the field.
        Gson gson = new GsonBuilder()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Url.ROBOLIKER_URL)
                .build();

        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

        // The user id is sent both on its own and inside the signed string, so both must come from
        // the same token.
        Call<Object> call = retrofitInterface.activeZakaz(order_id,VKAccessToken.currentToken().userId , getString(R.string.hash_access), EncryptionHelper.getInstance().md5Apache("liker"+order_id+VKAccessToken.currentToken().userId));
        if (call != null)

            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // HTTP 500 is again reported as insufficient coins, and the order created in
                    // the first step is removed with deliteRoboliker.
                    if (response.code() == 500){
                        Log.d(TAG, "createRoboliker code "+response.code());
                        progress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("ВНИМАНИЕ!")
                                .setMessage("У вас на счету недостаточно монет! Пополните пожалуйста счет!")
                                .setIcon(R.drawable.ic_warning)
                                .setCancelable(false)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                ((MainActivity) getActivity()).setGo(true);
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        deliteRoboliker(order_id);
                    } else {
                        // suc stays empty if the body cannot be parsed or has no "status" field,
                        // which sends it to the not-activated branch.
                        String suc = "";
                        try {
                            JSONObject json = new JSONObject(gson.toJson(response.body()));
                            // The status may arrive as a number or as a string. A numeric 1
                            // becomes 1.0 in the JSON text, and getInt turns it back into 1,
                            // giving "1". A boolean true is not a Number, so getString gives
                            // "true".
                            suc += json.get("status") instanceof Number ? json.getInt("status") : json.getString("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "activateRoboliker onResponse " + response.body());
                        // Exactly three status texts count as success; anything else, including an
                        // empty suc, is treated as not activated.
                        if (suc.equals("1") || suc.equals("saccess") || suc.equals("true")) {
                            progress.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("ПОЗДРАВЛЯЕМ!")
                                    .setMessage("Заказ сформирован успешно!")
                                    .setIcon(R.drawable.ic_atention)
                                    .setCancelable(false)
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                // On success, Ok re-enables MainActivity and calls
                                                // its connectRoboliker2 before the dialog closes.
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ((MainActivity) getActivity()).setGo(true);
                                                    ((MainActivity) getActivity()).connectRoboliker2();
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Activation was refused: after the dialog, a toast shows the raw
                            // status text (possibly empty), and the created order is removed.
                            progress.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("ВНИМАНИЕ!")
                                    .setMessage("Заказ не активирован! Проверьте соединение с интернетом и перезапустите приложение!")
                                    .setIcon(R.drawable.ic_warning)
                                    .setCancelable(false)
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ((MainActivity) getActivity()).setGo(true);
                                                    dialog.cancel();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            Toast.makeText(getContext(), "Error: " + suc.toString(), Toast.LENGTH_LONG).show();
                            deliteRoboliker(order_id);
                        }

                    }
                }

                // A network failure during activation only reports to the user; the dialog's Ok
                // button restores setGo(true).
                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.d(TAG, "activateRoboliker onFailure "+ t.toString());
                    progress.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("ВНИМАНИЕ!")
                            .setMessage("Заказ не активирован! Проверьте соединение с интернетом и перезапустите приложение!")
                            .setIcon(R.drawable.ic_warning)
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((MainActivity) getActivity()).setGo(true);
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    Toast.makeText(getContext(), "Error: " + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * A confirmation gate in front of createRoboliker: only the positive button starts the order.
     * Cancel just closes the dialog and leaves payModel as the caller set it, including the isFun
     * flag chosen before this call.
     */
    public void infoDialog(final String url, final String like_count, final String type){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("ВНИМАНИЕ!")
                .setMessage("Перед оформлением заказа убедитесь, что Ваша страница видна для всех! (Настройки > Приватность > Раздел \"Прочее\"). Время начисления подписчиков от двух дней!")
                .setIcon(R.drawable.ic_atention)
                .setCancelable(false)
                .setPositiveButton("Ознакомлен",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                createRoboliker(url, like_count, type);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Отмена",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches history pages from the API host and appends them to historyItems. Page 1 clears the
     * list and shows the progress dialog; each non-empty page notifies the adapter and requests
     * the next page; an empty page, a null body, a parse error or a failure dismisses the dialog.
     * For example, pages of 10 and 4 entries followed by an empty page take three requests, load
     * 14 items and dismiss after the third.
     */
    public void historyRoboliker(int page){

        Log.d(TAG, "historyRoboliker: "+ page);
        // Only the first page clears and shows the dialog; later pages append to the list and
        // leave the same dialog showing until the chain stops.
        if (page == 1){
            progress.show();
            historyItems.clear();
        }

        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60,TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        Gson gson = new GsonBuilder()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Url.ROBOLIKER_URL_API)
                .build();

        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

        // Sends the page number, the VK user id and the access hash.
        Call<Object> call = retrofitInterface.getHistory(page,VKAccessToken.currentToken().userId, getString(R.string.hash_access));
        if (call != null)

            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // A response with no body ends the chain and hides the dialog, keeping
                    // whatever was loaded so far.
                    if (response.body()!=null){
                        Log.d(TAG, "response");
                        Gson gson1 = new GsonBuilder().create();
                        try {
                            // The generic body is turned back into JSON text and parsed as an
                            // array; a top-level object instead of an array throws JSONException
                            // and ends loading.
                            JSONArray json = new JSONArray(gson1.toJson(response.body()));
                            if (json.length() > 0){
                                for (int i=0;i < json.length();i++){
                                    // Each entry must have url_type, created_at, like_count,
                                    // like_ready, is_ready and id; a missing key throws, and
                                    // entries added earlier from that page stay in the list
                                    // without a notify.
                                    historyItems.add(new HistoryItem(
                                            json.getJSONObject(i).getString("url_type"),
                                            json.getJSONObject(i).getString("created_at"),
                                            json.getJSONObject(i).getInt("like_count"),
                                            json.getJSONObject(i).getInt("like_ready"),
                                            json.getJSONObject(i).getBoolean("is_ready"),
                                            json.getJSONObject(i).getInt("id")));
                                }
                                // The adapter is notified once per page rather than once per item,
                                // and then the next page is requested from inside this callback.
                                adapter.notifyDataSetChanged();
                                // загружаем следующую страницу, пока сервер не вернёт пустой список
                                historyRoboliker(page+1);
                            } else {
                                // An empty array is the only normal end of the paging chain.
                                progress.dismiss();
                            }
                        } catch (JSONException e) {
                            // A malformed page stops paging and shows the parse error in a toast.
                            progress.dismiss();
                            Toast.makeText(getContext(), "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }else {
                        progress.dismiss();
                    }
                }

                // A network failure on any page stops paging; the pages loaded before it stay
                // visible.
                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    progress.dismiss();
                    Toast.makeText(getContext(), "Error: " + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
    }





}
