/*
 * Caches a User with its Counters, a roboliker account record, a date_created string and a data_id
 * flag in Android SharedPreferences, and reads them back. Each public method takes a Context,
 * opens one of four private preference files (Settings, Roboliker, Session, User), then reads or
 * writes keys; every writer ends with a synchronous commit. The save and get methods for a group
 * mirror each other key by key, so a field added to one must be added to the other. Readers never
 * return null objects: keys that were never written fall back to defaults that differ from method
 * to method. One shared instance comes from getInstance, and the only state it holds is the
 * last-opened preferences handle, which every method reassigns before use.
 */
package com.dev.puer.guestsvk.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dev.puer.guestsvk.Models.Counters;
import com.dev.puer.guestsvk.Models.User;
import com.dev.puer.guestsvk.Models.UserRobolikerModel;

public class SettingsHelper {
    /**
     * Set on the first getInstance call and reused by every later call.
     */
    public static SettingsHelper instance;
    public static SettingsHelper getInstance() {
        // Only the first call constructs the object; after that the same instance is returned.
        if(instance == null) {
            instance = new SettingsHelper();
        }
        return instance;
    }
    /**
     * Private, so instances come only from getInstance.
     */
    private SettingsHelper() {

    }

    private static final String USER_ID = "userId";
    private static final String EMAIL = "email";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String SECRET = "secret";
    private static final String EXPIRES_IN = "expiresIn";
    private static final String CREATED = "created";

    /**
     * Names of the preference files. Each group of keys lives in its own file, so clear on one
     * file never touches another.
     */
    private static final String SESSION = "Session";
    private static final String USER = "User";
    private static final String ROBOLIKER = "Roboliker";
    private static final String DATA = "Settings";
    private static final String Settings = "Settings_pay";
    /**
     * Holds whichever preference file the last call opened. Every method assigns it before
     * reading, so no method depends on a handle left by another.
     */
    SharedPreferences mySharedPreferences;


    // Сохранение флага data_id
    public void saveFull(Context context, boolean data_id) {
        // Stored in the Settings file under data_id; isFull reads the same key.
        mySharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putBoolean(DATA_ID, data_id);
        // commit writes synchronously and blocks until the write finishes. Every other writer
        // below ends the same way.
        myEditor.commit();
    }

    // Чтение флага data_id
    public boolean isFull(Context context) {
        mySharedPreferences = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        // Returns false when saveFull has never run or the Settings file is empty.
        boolean data = mySharedPreferences.getBoolean(DATA_ID, false);
        return data;
    }

    // Сохранение робалика
    public void saveRoboliker(UserRobolikerModel userRobolikerModel, Context context) {
        // Every model field goes into the Roboliker file under its own key, one for one with
        // getRoboliker. All puts land in a single commit, so a reader sees either the whole old
        // record or the whole new one.
        mySharedPreferences = context.getSharedPreferences(ROBOLIKER, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();


        myEditor.putString(ROBOLIKER_CREATED_AT, userRobolikerModel.getCreated_at());
        myEditor.putString(ROBOLIKER_DEVICE_ID, userRobolikerModel.getDevice_id());
        myEditor.putString(ROBOLIKER_REGISTERID_GCM, userRobolikerModel.getRegisterid_gcm());
        myEditor.putString(ROBOLIKER_UPDATED_AT, userRobolikerModel.getUpdated_at());
        myEditor.putInt(ROBOLIKER_ALL_GUEST_COST, userRobolikerModel.getAll_guest_cost());
        myEditor.putInt(ROBOLIKER_BALANS, userRobolikerModel.getBalans());
        myEditor.putInt(ROBOLIKER_CASTOM_PRICE_1, userRobolikerModel.getCastom_price_1());
        myEditor.putInt(ROBOLIKER_ID, userRobolikerModel.getId());
        myEditor.putInt(ROBOLIKER_LIKE_USER_ID, userRobolikerModel.getLiker_user_id());
        myEditor.putInt(ROBOLIKER_LOGOUT_COST, userRobolikerModel.getLogout_cost());
        myEditor.putInt(ROBOLIKER_PROMO_COINS_COUNT, userRobolikerModel.getPromo_coins_count());
        myEditor.putInt(ROBOLIKER_PROMOCOD, userRobolikerModel.getPromocod());
        myEditor.putInt(ROBOLIKER_USER_ID, userRobolikerModel.getUser_id());
        myEditor.putInt(ROBOLIKER_VK_ID, userRobolikerModel.getVk_id());
        myEditor.putBoolean(ROBOLIKER_IS_USER_V2, userRobolikerModel.is_user_v2());
        myEditor.putBoolean(ROBOLIKER_OPEN_ALL_GUEST, userRobolikerModel.isOpen_all_guest());
        myEditor.putBoolean(ROBOLIKER_PREVIEW_USED, userRobolikerModel.isPreview_used());
        myEditor.putBoolean(ROBOLIKER_USED_PROMO, userRobolikerModel.isUsed_promo());
        myEditor.commit();
    }

    // Очистка робалика, сохраненного в кэше
    public void cleanRoboliker(Context context) {
        mySharedPreferences = context.getSharedPreferences(ROBOLIKER, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        // clear drops every key in the Roboliker file. Afterwards getRoboliker yields null
        // strings, false flags, 0 balance and -1 for the other ints.
        myEditor.clear();
        myEditor.commit();
    }


    // Загрузить информацию о робалике
    public UserRobolikerModel getRoboliker(Context context) {
        mySharedPreferences = context.getSharedPreferences(ROBOLIKER, Context.MODE_PRIVATE);
        // Builds a fresh model on every call and never returns null; keys that were never saved
        // come back as the defaults given here.
        UserRobolikerModel userRobolikerModel = new UserRobolikerModel();

        userRobolikerModel.setCreated_at(mySharedPreferences.getString(ROBOLIKER_CREATED_AT, null));
        userRobolikerModel.setDevice_id(mySharedPreferences.getString(ROBOLIKER_DEVICE_ID, null));
        userRobolikerModel.setRegisterid_gcm(mySharedPreferences.getString(ROBOLIKER_REGISTERID_GCM, null));
        userRobolikerModel.setUpdated_at(mySharedPreferences.getString(ROBOLIKER_UPDATED_AT, null));
        userRobolikerModel.setAll_guest_cost(mySharedPreferences.getInt(ROBOLIKER_ALL_GUEST_COST, -1));
        // Balance defaults to 0, while the other ints default to -1, so an empty cache reads as a
        // zero balance rather than -1.
        userRobolikerModel.setBalans(mySharedPreferences.getInt(ROBOLIKER_BALANS, 0));
        userRobolikerModel.setCastom_price_1(mySharedPreferences.getInt(ROBOLIKER_CASTOM_PRICE_1, -1));
        userRobolikerModel.setId(mySharedPreferences.getInt(ROBOLIKER_ID, -1));
        userRobolikerModel.setLiker_user_id(mySharedPreferences.getInt(ROBOLIKER_LIKE_USER_ID, -1));
        userRobolikerModel.setLogout_cost(mySharedPreferences.getInt(ROBOLIKER_LOGOUT_COST, -1));
        userRobolikerModel.setPromo_coins_count(mySharedPreferences.getInt(ROBOLIKER_PROMO_COINS_COUNT, -1));
        userRobolikerModel.setPromocod(mySharedPreferences.getInt(ROBOLIKER_PROMOCOD, -1));
        userRobolikerModel.setUser_id(mySharedPreferences.getInt(ROBOLIKER_USER_ID, -1));
        userRobolikerModel.setVk_id(mySharedPreferences.getInt(ROBOLIKER_VK_ID, -1));
        userRobolikerModel.setIs_user_v2(mySharedPreferences.getBoolean(ROBOLIKER_IS_USER_V2, false));
        userRobolikerModel.setOpen_all_guest(mySharedPreferences.getBoolean(ROBOLIKER_OPEN_ALL_GUEST, false));
        userRobolikerModel.setPreview_used(mySharedPreferences.getBoolean(ROBOLIKER_PREVIEW_USED, false));
        userRobolikerModel.setUsed_promo(mySharedPreferences.getBoolean(ROBOLIKER_USED_PROMO, false));
        return userRobolikerModel;
    }

    // Получить баланс робалика из кэша
    public int getRobolikerBalance(Context context) {
        mySharedPreferences = context.getSharedPreferences(ROBOLIKER, Context.MODE_PRIVATE);
        // Same key and same 0 default as the balans read in getRoboliker, so both give the same
        // answer on an empty cache.
        int balance = mySharedPreferences.getInt(ROBOLIKER_BALANS, 0);
        return balance;
    }

    // Получить кастом прайс из кэша
    public int getRobolikerOneDay(Context context) {
        mySharedPreferences = context.getSharedPreferences(ROBOLIKER, Context.MODE_PRIVATE);
        // Reads the same castom_price_1 key that getRoboliker defaults to -1, but here a missing
        // key yields 1. For example, after cleanRoboliker this returns 1 while
        // getRoboliker().getCastom_price_1() returns -1.
        int balance = mySharedPreferences.getInt(ROBOLIKER_CASTOM_PRICE_1, 1);
        return balance;
    }



    // Получить флаг использования предпросмотра
    public boolean getRobolikerPreview(Context context) {
        mySharedPreferences = context.getSharedPreferences(ROBOLIKER, Context.MODE_PRIVATE);
        // Defaults to true, so with nothing cached the preview counts as already used.
        // getRoboliker defaults the same key to false.
        boolean isPreview = mySharedPreferences.getBoolean(ROBOLIKER_PREVIEW_USED, true);
        return isPreview;
    }

    // Запись флага использования предпросмотра
    public void saveRobolikerPrewiew (Context context, boolean previe_used) {
        mySharedPreferences = context.getSharedPreferences(ROBOLIKER, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        // Writes only preview_used and leaves the rest of the record saved by saveRoboliker in
        // place.
        myEditor.putBoolean(ROBOLIKER_PREVIEW_USED, previe_used);
        myEditor.commit();
    }


    // Запись баланса
    public void saveRobolikerBalance (Context context, int balance) {
        mySharedPreferences = context.getSharedPreferences(ROBOLIKER, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        // Overwrites only balans. A later saveRoboliker replaces it with the model's balance.
        myEditor.putInt(ROBOLIKER_BALANS, balance);
        myEditor.commit();
    }


    //Сохранение даты создания в сессию
    public void saveDateCreated(String userId, Context context) {
        // The string passed as userId is stored under the date_created key in the Session file and
        // is read back by getDateCreated.
        mySharedPreferences = context.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putString(DATE_CREATED, userId);
        myEditor.commit();
    }

    //Возврат даты создания
    public String getDateCreated(Context context) {
        mySharedPreferences = context.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
        // Returns null when nothing has been saved or after cleanDateCreated.
        String userId = mySharedPreferences.getString(DATE_CREATED, null);
        return userId;
    }

    // Mетод очистки даты создания
    public void cleanDateCreated(Context context) {
        mySharedPreferences = context.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        // remove deletes just date_created and keeps any other Session keys. clearUser and
        // cleanRoboliker instead clear their whole file.
        myEditor.remove(DATE_CREATED);
        myEditor.commit();
    }

    // Сохранение пользователя
    public void saveUser(User mUser, Context context) {
        mySharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        // getCounters() is dereferenced for every counter. A User without Counters therefore
        // throws NullPointerException before commit, and nothing is written.
        myEditor.putInt(USER_USER_ID, mUser.getId());
        myEditor.putString(USER_LAST_NAME, mUser.getLast_name());
        myEditor.putString(USER_FIRSTNAME, mUser.getFirst_name());
        myEditor.putString(USER_PHOTO_MAX, mUser.getPhoto_max());

        myEditor.putInt(COUNTERS_ONLINE_FRIENDS, mUser.getCounters().getOnline_friends());
        myEditor.putInt(COUNTERS_SUBSCRIPTIONS, mUser.getCounters().getSubscriptions());
        myEditor.putInt(COUNTERS_PAGES, mUser.getCounters().getPages());
        myEditor.putInt(COUNTERS_VIDEOS, mUser.getCounters().getVideos());
        myEditor.putInt(COUNTERS_PHOTOS, mUser.getCounters().getPhotos());
        myEditor.putInt(COUNTERS_AUDIOS, mUser.getCounters().getAudios());
        myEditor.putInt(COUNTERS_FOLLOWERS, mUser.getCounters().getFollowers());
        // Uses the same friends key that saveFriendCount writes, so whichever method runs last
        // sets the stored count.
        myEditor.putInt(COUNTERS_FRIENDS, mUser.getCounters().getFriends());
        myEditor.putInt(COUNTERS_USER_VIDEOS, mUser.getCounters().getUser_videos());
        myEditor.putInt(COUNTERS_USER_PHOTOS, mUser.getCounters().getUser_photos());
        myEditor.putInt(COUNTERS_ALBUMS, mUser.getCounters().getAlbums());
        myEditor.putInt(COUNTERS_GIFTS, mUser.getCounters().getGifts());
        myEditor.putInt(COUNTERS_NOTES, mUser.getCounters().getNotes());
        myEditor.putInt(COUNTERS_GROUPS, mUser.getCounters().getGroups());

        myEditor.commit();
    }

    // Очитска пользователя
    public void clearUser(Context context) {
        mySharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        // Empties the User file; getUser then returns id 0, null names and every counter 0.
        myEditor.clear();
        myEditor.commit();
    }

    //    Запись количества друзей
    public void saveFriendCount(int count, Context context) {
        mySharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putInt(COUNTERS_FRIENDS, count);
        myEditor.commit();
    }

    /**
     * Reads the friends counter shared with saveUser and getUser, and returns 0 if it was never
     * stored.
     */
    public int getFriendCount(Context context) {
        mySharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        int count = mySharedPreferences.getInt(COUNTERS_FRIENDS, 0);
        return count;
    }

    // Возврат пользователя
    public User getUser(Context context) {
        mySharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        // Always returns a new User with a new Counters attached, never null, even when the User
        // file is empty.
        User mUser = new User();
        Counters mCountersUser = new Counters();

        mUser.setId(mySharedPreferences.getInt(USER_USER_ID, 0));
        mUser.setLast_name(mySharedPreferences.getString(USER_LAST_NAME, null));
        mUser.setFirst_name(mySharedPreferences.getString(USER_FIRSTNAME, null));
        mUser.setPhoto_max(mySharedPreferences.getString(USER_PHOTO_MAX, null));

        mCountersUser.setOnline_friends(mySharedPreferences.getInt(COUNTERS_ONLINE_FRIENDS, 0));
        mCountersUser.setSubscriptions(mySharedPreferences.getInt(COUNTERS_SUBSCRIPTIONS, 0));
        mCountersUser.setPages(mySharedPreferences.getInt(COUNTERS_PAGES, 0));
        mCountersUser.setVideos(mySharedPreferences.getInt(COUNTERS_VIDEOS, 0));
        mCountersUser.setPhotos(mySharedPreferences.getInt(COUNTERS_PHOTOS, 0));
        mCountersUser.setAudios(mySharedPreferences.getInt(COUNTERS_AUDIOS, 0));
        mCountersUser.setFollowers(mySharedPreferences.getInt(COUNTERS_FOLLOWERS, 0));
        mCountersUser.setFriends(mySharedPreferences.getInt(COUNTERS_FRIENDS, 0));
        mCountersUser.setUser_videos(mySharedPreferences.getInt(COUNTERS_USER_VIDEOS, 0));
        mCountersUser.setUser_photos(mySharedPreferences.getInt(COUNTERS_USER_PHOTOS, 0));
        mCountersUser.setAlbums(mySharedPreferences.getInt(COUNTERS_ALBUMS, 0));
        mCountersUser.setGifts(mySharedPreferences.getInt(COUNTERS_GIFTS, 0));
        mCountersUser.setNotes(mySharedPreferences.getInt(COUNTERS_NOTES, 0));
        mCountersUser.setGroups(mySharedPreferences.getInt(COUNTERS_GROUPS, 0));

        mUser.setCounters(mCountersUser);
        return mUser;
    }




    /**
     * Key strings. ROBOLIKER keys live in the Roboliker file, USER and COUNTERS keys in the User
     * file, so "id" is used by both ROBOLIKER_ID and USER_USER_ID without clashing. Instance
     * methods above may use these static finals even though they are declared later.
     */
    private static final String COUNTERS_GROUPS = "groups";
    private static final String COUNTERS_NOTES = "notes";
    private static final String COUNTERS_GIFTS = "gifts";
    private static final String COUNTERS_ALBUMS = "albums";
    private static final String COUNTERS_USER_VIDEOS = "user_videos";
    private static final String COUNTERS_USER_PHOTOS = "user_photos";
    private static final String COUNTERS_FRIENDS = "friends";
    private static final String COUNTERS_FOLLOWERS = "followers";
    private static final String COUNTERS_AUDIOS = "audios";
    private static final String COUNTERS_PHOTOS = "photos";
    private static final String COUNTERS_VIDEOS = "videos";
    private static final String COUNTERS_PAGES = "pages";
    private static final String COUNTERS_SUBSCRIPTIONS = "subscriptions";
    private static final String COUNTERS_ONLINE_FRIENDS = "online_friends";
    private static final String USER_PHOTO_MAX = "photo_max";
    private static final String USER_FIRSTNAME = "first_name";
    private static final String USER_LAST_NAME = "last_name";
    private static final String USER_USER_ID = "id";
    /**
     * DATA_ID is used only in the Settings file and DATE_CREATED only in the Session file.
     */
    private static final String DATA_ID = "data_id";
    private static final String DATE_CREATED = "date_created";
    private static final String ROBOLIKER_VK_ID = "vk_id";
    private static final String ROBOLIKER_USER_ID = "user_id";
    private static final String ROBOLIKER_PROMOCOD = "promocod";
    private static final String ROBOLIKER_PROMO_COINS_COUNT = "promo_coins_count";
    private static final String ROBOLIKER_LOGOUT_COST = "logout_cost";
    private static final String ROBOLIKER_LIKE_USER_ID = "liker_user_id";
    private static final String ROBOLIKER_ID = "id";
    private static final String ROBOLIKER_CASTOM_PRICE_1 = "castom_price_1";
    private static final String ROBOLIKER_BALANS = "balans";
    private static final String ROBOLIKER_ALL_GUEST_COST = "all_guest_cost";
    private static final String ROBOLIKER_IS_USER_V2 = "is_user_v2";
    private static final String ROBOLIKER_OPEN_ALL_GUEST = "open_all_guest";
    private static final String ROBOLIKER_PREVIEW_USED = "preview_used";
    private static final String ROBOLIKER_USED_PROMO = "used_promo";
    private static final String ROBOLIKER_DEVICE_ID = "device_id";
    private static final String ROBOLIKER_REGISTERID_GCM = "registerid_gcm";
    private static final String ROBOLIKER_CREATED_AT = "created_at";
    private static final String ROBOLIKER_UPDATED_AT = "updated_at";
}
