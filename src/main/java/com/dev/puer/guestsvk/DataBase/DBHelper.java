/*
 * Caches social-network data (friends, suggestions, notifications, guests, messages and the rows
 * called faiks) in a local SQLite database. It also keeps one bookkeeping row per user id that
 * holds timestamps and counters. Callers get the single shared instance from getInstance, and
 * openWriteDataBase must run before any save or get method, because they all go through the mDB
 * handle it sets. Most list tables carry a key column: a save replaces the rows for its key and
 * the matching get reads them back into model objects. The user-row methods create a missing row
 * on demand with saveUser, then use elapsed seconds or counter values to decide whether a refresh
 * or action is due.
 */
package com.dev.puer.guestsvk.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dev.puer.guestsvk.Models.Fan;
import com.dev.puer.guestsvk.Models.Fans;
import com.dev.puer.guestsvk.Models.Guest;
import com.dev.puer.guestsvk.Models.GuestFull;
import com.dev.puer.guestsvk.Models.Guests;
import com.dev.puer.guestsvk.Models.Last_seen;
import com.dev.puer.guestsvk.Models.MesModel;
import com.dev.puer.guestsvk.Models.MessagesModel;
import com.dev.puer.guestsvk.Models.NotifGuest;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper kept as a singleton, so all callers share one instance and one open handle; the
 * tables it defines are dropped and rebuilt whenever DB_VERSION rises.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "com.dev.puer.guestsvk";

    /**
     * Name of the text column that partitions the list tables, so several independent lists can
     * live in one table; every delete and read by key binds it as a query argument.
     */
    private static final String KEY = "key";

    /**
     * Null until openWriteDataBase runs; every data method dereferences it, so calling any of them
     * earlier throws NullPointerException.
     */
    private SQLiteDatabase mDB;
    private final Context mCtx;
    private static final String DB_NAME = "VKFans";
    /**
     * Raising this number makes onUpgrade drop and recreate every table, which discards all cached
     * rows.
     */
    private static final int DB_VERSION = 2;

    //Table Faiks
    private static final String FAIKS_TABLE = "faiks";
    /**
     * The FRIENDS_* column names are shared by the friends, suggestions and faiks tables, which
     * have identical layouts, so their three Fan readers map columns the same way.
     */
    private static final String FRIENDS_ID = "_id";
    private static final String FRIENDS_VK_ID = "id";
    private static final String FRIENDS_FIRST_NAME = "first_name";
    private static final String FRIENDS_LAST_NAME = "last_name";
    private static final String FRIENDS_PHOTO_200 = "photo_200";
    private static final String FRIENDS_SEX = "sex";
    private static final String FRIENDS_ONLINE = "online";
    private static final String FRIENDS_LAST_SEEN = "last_seen";

    //Table Suggestions
    private static final String SUGGESTIONS_TABLE = "suggestions";

    //Table friends
    private static final String FRIENDS_TABLE = "friends";

    //Table user
    private static final String USER_TABLE = "user";
    /**
     * One row per id is kept by the existence check in saveUser, not by a table constraint; this
     * id is stored as text, while the list tables store ids as integers.
     */
    private static final String USER_ID = "_id";
    private static final String USER_VK_ID = "id";
    private static final String USER_FRIENDS_DATE = "friends_date";
    private static final String USER_SUGGESTIONS_DATE = "suggestions_date";
    /**
     * Unix seconds of the last full refresh, written by saveDateFull; it is 0 on a new row, which
     * makes getDateFull report true.
     */
    private static final String USER_DATE_FULL = "date_full";
    /**
     * Counter raised by saveGoFun and capped at 9; getGoFan and getGoFanLike compare it with 7 and
     * 2.
     */
    private static final String USER_GO_FUN = "go_fun";
    /**
     * saveCatch raises this from 0 to 1 at most, and getCatch reports whether it is above 0.
     */
    private static final String USER_CATCH = "catch";

    //Table notifications
    private static final String NOTIFICATIONS_TABLE = "notifications";
    /**
     * These names are reused for the guest table's id, date and activity columns, so saveGuest and
     * getGuest depend on them too.
     */
    private static final String NOTIFICATIONS_ID = "_id";
    private static final String NOTIFICATIONS_VK_ID = "id";
    private static final String NOTIFICATIONS_DATE = "date";
    private static final String NOTIFICATIONS_LIKES = "likes";
    private static final String NOTIFICATIONS_MENTIONS = "mentions";
    private static final String NOTIFICATIONS_WALL = "wall";
    private static final String NOTIFICATIONS_COMMENTS = "comments";
    private static final String NOTIFICATIONS_OTHERS = "others";

    //Table Messages
    private static final String MESSAGES_TABLE = "messages";
    private static final String MESSAGES_ID = "_id";
    private static final String MESSAGES_MES_ID = "id";
    private static final String MESSAGES_TITLE = "title";
    private static final String MESSAGES_BODY = "body";
    private static final String MESSAGES_VK_ID = "user_id";
    private static final String MESSAGES_OUT = "out";
    private static final String MESSAGES_READ_STATE = "read_state";
    private static final String MESSAGES_DATE = "date";

    //Table Guest
    private static final String GUEST_TABLE = "guest";

    /**
     * Created lazily by getInstance, whose synchronized modifier guards the null check and the
     * construction.
     */
    public static DBHelper instance;
    /**
     * Builds the helper on the first call only; the Context from that call is the one kept, and
     * later arguments are ignored. No database is opened here.
     */
    public static synchronized DBHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new DBHelper(ctx);
        }
        return instance;
    }

    public void saveFriends(Fans fans, String key){
        // Clears every row saved earlier under this key, so the list is replaced rather than
        // merged. String.valueOf turns a null key into the text "null", which does not match rows
        // stored with a SQL NULL key.
        mDB.delete(FRIENDS_TABLE, KEY + " = ?", new String[]{String.valueOf(key)});

        // One ContentValues object is reused for all rows; each pass overwrites every column it
        // sets, so no value carries over from the previous row.
        ContentValues cv = new ContentValues();

        // An empty items list still runs the delete above, leaving the key with no rows.
        for (int i = 0; i < fans.getItems().size(); i++){

            cv.put(FRIENDS_VK_ID, fans.getItems().get(i).getId());
            cv.put(FRIENDS_FIRST_NAME, fans.getItems().get(i).getFirst_name());
            cv.put(FRIENDS_LAST_NAME, fans.getItems().get(i).getLast_name());
            cv.put(FRIENDS_SEX, fans.getItems().get(i).getSex());
            cv.put(FRIENDS_ONLINE, fans.getItems().get(i).getOnline());
            // A missing last_seen is stored as 0; it reads back as a Last_seen with time 0, and
            // age-based deletes treat it as the oldest possible value.
            if (fans.getItems().get(i).getLast_seen() != null) {
                Log.d(TAG, "fans.getItems().get(i).getLast_seen() != null: " + fans.getItems().get(i).getLast_seen().getTime());
                cv.put(FRIENDS_LAST_SEEN, fans.getItems().get(i).getLast_seen().getTime());
            } else {
                Log.d(TAG, "fans.getItems().get(i).getLast_seen() == null");
                cv.put(FRIENDS_LAST_SEEN, 0);
            }
            cv.put(FRIENDS_PHOTO_200, fans.getItems().get(i).getPhoto_200());
            cv.put(KEY, key);

            mDB.insert(FRIENDS_TABLE, null, cv);
        }
    }

    public void saveNotifications(ArrayList<NotifGuest> notifArray, String key){
        // Same replace-by-key step as saveFriends: old notification rows for this key go first,
        // then one row per element is inserted.
        mDB.delete(NOTIFICATIONS_TABLE, KEY + " = ?", new String[]{String.valueOf(key)});

        ContentValues cv = new ContentValues();

        for (int i = 0; i < notifArray.size(); i++){

            cv.put(NOTIFICATIONS_VK_ID, notifArray.get(i).getId());
            cv.put(NOTIFICATIONS_DATE, notifArray.get(i).getDate());
            cv.put(NOTIFICATIONS_LIKES, notifArray.get(i).getLikes());
            cv.put(NOTIFICATIONS_MENTIONS, notifArray.get(i).getMentions());
            cv.put(NOTIFICATIONS_WALL, notifArray.get(i).getWall());
            cv.put(NOTIFICATIONS_COMMENTS, notifArray.get(i).getComents());
            cv.put(NOTIFICATIONS_OTHERS, notifArray.get(i).getOther());
            cv.put(KEY, key);

            mDB.insert(NOTIFICATIONS_TABLE, null, cv);
        }
    }

    public ArrayList<NotifGuest> getNotifications(String key){
        ArrayList<NotifGuest> dbFans = new ArrayList<>();
        // There is no order clause, so rows come back in whatever order SQLite yields; no matching
        // rows gives an empty list, never null.
        Cursor c = mDB.query(NOTIFICATIONS_TABLE, null, KEY + " = ?", new String[]{String.valueOf(key)}, null, null, null);

        if (c.moveToFirst()){
            do {
                NotifGuest friend = new NotifGuest(c.getInt(c.getColumnIndex(NOTIFICATIONS_VK_ID)));
                friend.setDate(c.getLong(c.getColumnIndex(NOTIFICATIONS_DATE)));
                friend.setLikes(c.getInt(c.getColumnIndex(NOTIFICATIONS_LIKES)));
                friend.setMentions(c.getInt(c.getColumnIndex(NOTIFICATIONS_MENTIONS)));
                friend.setWall(c.getInt(c.getColumnIndex(NOTIFICATIONS_WALL)));
                friend.setComents(c.getInt(c.getColumnIndex(NOTIFICATIONS_COMMENTS)));
                friend.setOther(c.getInt(c.getColumnIndex(NOTIFICATIONS_OTHERS)));

                dbFans.add(friend);
            } while (c.moveToNext());
        }
        c.close();
        return dbFans;
    }

    /**
     * Unlike the other savers, this keeps the key's existing rows and appends the new ones beside
     * them, so the same id can appear more than once. The age delete ignores the key and applies
     * to all keys: at now = 1,000,000 s the cutoff is 913,600, so rows with last_seen 900,000 or
     * the default 0 are removed.
     */
    public void saveSuggestions(Fans fans, String key){
        // Drops suggestions not seen within the last day
        mDB.delete(SUGGESTIONS_TABLE, FRIENDS_LAST_SEEN + " < " + ((System.currentTimeMillis() / 1000) - 86400), null);

        ContentValues cv = new ContentValues();

        for (int i = 0; i < fans.getItems().size(); i++){

            cv.put(FRIENDS_VK_ID, fans.getItems().get(i).getId());
            cv.put(FRIENDS_FIRST_NAME, fans.getItems().get(i).getFirst_name());
            cv.put(FRIENDS_LAST_NAME, fans.getItems().get(i).getLast_name());
            cv.put(FRIENDS_SEX, fans.getItems().get(i).getSex());
            cv.put(FRIENDS_ONLINE, fans.getItems().get(i).getOnline());
            if (fans.getItems().get(i).getLast_seen() != null) {
                cv.put(FRIENDS_LAST_SEEN, fans.getItems().get(i).getLast_seen().getTime());
            } else {
                cv.put(FRIENDS_LAST_SEEN, 0);
            }
            cv.put(FRIENDS_PHOTO_200, fans.getItems().get(i).getPhoto_200());
            cv.put(KEY, key);

            mDB.insert(SUGGESTIONS_TABLE, null, cv);
        }
    }

    public void saveGuest(Guests guests, String key){
        // Replaces the guest rows for this key, like the other keyed savers.
        mDB.delete(GUEST_TABLE, KEY + " = ?", new String[]{String.valueOf(key)});

        ContentValues cv = new ContentValues();

        // The loop bound comes from getFans(), but getResponse() is read at the same index, so the
        // two lists must be aligned by position, and getResponse() needs at least as many entries
        // or an IndexOutOfBoundsException is thrown.
        for (int i = 0; i < guests.getFans().size(); i++){

            cv.put(NOTIFICATIONS_VK_ID, guests.getFans().get(i).getId());
            cv.put(FRIENDS_FIRST_NAME, guests.getResponse().get(i).getFirst_name());
            cv.put(FRIENDS_LAST_NAME, guests.getResponse().get(i).getLast_name());
            cv.put(FRIENDS_SEX, guests.getResponse().get(i).getSex());
            cv.put(FRIENDS_ONLINE, guests.getResponse().get(i).getOnline());
            // The column name is a literal here, in onCreate and in getGuest; all three spellings
            // must stay identical.
            cv.put("photo_100", guests.getResponse().get(i).getPhoto_100());
            cv.put(NOTIFICATIONS_DATE, guests.getFans().get(i).getDate());
            cv.put(NOTIFICATIONS_LIKES, guests.getFans().get(i).getLikes());
            cv.put(NOTIFICATIONS_COMMENTS, guests.getFans().get(i).getComents());
            cv.put(NOTIFICATIONS_MENTIONS, guests.getFans().get(i).getMentions());
            cv.put(NOTIFICATIONS_WALL, guests.getFans().get(i).getWall());
            cv.put(NOTIFICATIONS_OTHERS, guests.getFans().get(i).getOther());
            cv.put(KEY, key);

            mDB.insert(GUEST_TABLE, null, cv);
        }
    }

    /**
     * Inserts a row with every date and counter at 0, but only when no row has this id, so
     * repeated calls leave a single row and keep its values. Every other user-row method calls
     * this when its lookup finds nothing.
     */
    public void saveUser(String id){
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (!c.moveToFirst()){
            ContentValues cv = new ContentValues();

            cv.put(USER_VK_ID, id);
            cv.put(USER_FRIENDS_DATE, 0);
            cv.put(USER_SUGGESTIONS_DATE, 0);
            cv.put(USER_DATE_FULL, 0);
            cv.put(USER_GO_FUN, 0);
            cv.put(USER_CATCH, 0);

            mDB.insert(USER_TABLE, null, cv);
        }

        c.close();
    }

    /**
     * Builds a text dump of every user row, one line each with the id, friends date and
     * suggestions date, for example "VKid: 5 Friend data: 0 Suggestions data: 0" followed by a
     * newline; an empty table gives "".
     */
    public String getUser(){
        Cursor c = mDB.query(USER_TABLE, null, null, null, null, null, null);

        String str = "";

        if (c.moveToFirst()){
            do {
                str += "VKid: " + c.getString(c.getColumnIndex(USER_VK_ID));
                str += " Friend data: " + c.getLong(c.getColumnIndex(USER_FRIENDS_DATE));
                str += " Suggestions data: " + c.getLong(c.getColumnIndex(USER_SUGGESTIONS_DATE));
                str +="\n";
            } while (c.moveToNext());
        }
        c.close();
        return str;
    }

    /**
     * Writes the friends timestamp for this id. If the row is missing, saveUser creates it and the
     * method calls itself once more; that call finds the row and updates it, and the outer cursor
     * is closed after it returns.
     */
    public void saveFriendsUpdate(long friendsDate, String id){

        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (c.moveToFirst()){
            ContentValues cv = new ContentValues();
            cv.put(USER_FRIENDS_DATE, friendsDate);
            mDB.update(USER_TABLE, cv, USER_VK_ID + " = ?", new String[]{String.valueOf(id)});
        } else {
            saveUser(id);
            saveFriendsUpdate(friendsDate, id);
        }
        c.close();
    }

    /**
     * Uses the same create-then-retry pattern as saveFriendsUpdate, but for the suggestions
     * timestamp.
     */
    public void saveSuggestionsUpdate(long suggestionsData, String id){
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (c.moveToFirst()){
            ContentValues cv = new ContentValues();
            cv.put(USER_SUGGESTIONS_DATE, suggestionsData);
            mDB.update(USER_TABLE, cv, USER_VK_ID + " = ?", new String[]{String.valueOf(id)});
        } else {
            saveUser(id);
            saveSuggestionsUpdate(suggestionsData, id);
        }
        c.close();
    }

    public void saveDateFull(String id){
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (c.moveToFirst()){
            ContentValues cv = new ContentValues();

            // Stamps the current time in whole Unix seconds, the unit that getDateFull compares
            // against.
            cv.put(USER_DATE_FULL, System.currentTimeMillis() / 1000);
            mDB.update(USER_TABLE, cv, USER_VK_ID + " = ?", new String[]{String.valueOf(id)});
        } else {
            saveUser(id);
            saveDateFull(id);
        }
        c.close();
    }

    /**
     * Adds one per call and stops at 9: a value of 8 becomes 9, and 9 stays 9. A missing row is
     * created at 0, and the retried call raises it to 1.
     */
    public void saveGoFun(String id){
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        int goFun;

        if (c.moveToFirst()){
            goFun = c.getInt(c.getColumnIndex(USER_GO_FUN));

            if (goFun < 9){
                goFun++;

                ContentValues cv = new ContentValues();

                cv.put(USER_GO_FUN, goFun);
                mDB.update(USER_TABLE, cv, USER_VK_ID + " = ?", new String[]{String.valueOf(id)});
            }

        } else {
            saveUser(id);
            saveGoFun(id);
        }
        c.close();
    }

    /**
     * Adds one only while the value is 0 or less, so starting from a new row's 0 the first call
     * sets 1 and later calls change nothing.
     */
    public void saveCatch(String id){
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        int catching;

        if (c.moveToFirst()){
            catching = c.getInt(c.getColumnIndex(USER_CATCH));

            if (catching <= 0){
                catching++;

                ContentValues cv = new ContentValues();

                cv.put(USER_CATCH, catching);
                mDB.update(USER_TABLE, cv, USER_VK_ID + " = ?", new String[]{String.valueOf(id)});
            }

        } else {
            saveUser(id);
            saveCatch(id);
        }
        c.close();
    }

    /**
     * True when more than 86400 seconds have passed since date_full. For example, now = 200,000
     * and date_full = 100,000 gives a gap of 100,000, so true; a fresh row's 0 also gives true. An
     * absent row is created and likewise yields true.
     */
    public boolean getDateFull(String id){
        boolean isUpdate;
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (c.moveToFirst()){
            if (((System.currentTimeMillis()/1000) - c.getLong(c.getColumnIndex(USER_DATE_FULL))) > 86400 ){
                isUpdate = true;
            } else {
                isUpdate = false;
            }
        } else {
            saveUser(id);
            isUpdate = true;
        }

        c.close();

        return isUpdate;
    }

    /**
     * True once go_fun reaches 7, which takes seven saveGoFun calls from a fresh row. Because
     * saveGoFun stops at 9, the result stays true from then on. A missing row is created and gives
     * false.
     */
    public boolean getGoFan(String id){
        boolean isUpdate;
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (c.moveToFirst()){
            if (c.getInt(c.getColumnIndex(USER_GO_FUN)) >= 7){
                isUpdate = true;
            } else {
                isUpdate = false;
            }
        } else {
            saveUser(id);
            isUpdate = false;
        }

        c.close();

        return isUpdate;
    }

    /**
     * True only while go_fun equals exactly 2, that is after the second saveGoFun call and before
     * the third. A missing row is created and gives false.
     */
    public boolean getGoFanLike(String id){
        boolean isUpdate;
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (c.moveToFirst()){
            if (c.getInt(c.getColumnIndex(USER_GO_FUN)) == 2){
                isUpdate = true;
            } else {
                isUpdate = false;
            }
        } else {
            saveUser(id);
            isUpdate = false;
        }

        c.close();

        return isUpdate;
    }

    /**
     * True when catch is above 0, which holds once saveCatch has run for this id; a missing row is
     * created and gives false.
     */
    public boolean getCatch(String id){
        boolean isUpdate;
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (c.moveToFirst()){
            if (c.getInt(c.getColumnIndex(USER_CATCH)) > 0){
                isUpdate = true;
            } else {
                isUpdate = false;
            }
        } else {
            saveUser(id);
            isUpdate = false;
        }

        c.close();

        return isUpdate;
    }

    /**
     * Returns the stored suggestions time, but never earlier than 604800 seconds before now. A
     * fresh row stores 0, so at now = 1,000,000 the result is 395,200, while a stored 900,000 is
     * returned unchanged. A missing row is created and treated as 0.
     */
    public long getSuggestionsUpdate(String id){
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        long suggestionsDate = 0;

        if (c.moveToFirst()){
            suggestionsDate = c.getLong(c.getColumnIndex(USER_SUGGESTIONS_DATE));
        } else {
            saveUser(id);
        }

        // Never look back further than one week
        if (suggestionsDate < ((System.currentTimeMillis() / 1000) - 604800)){
            suggestionsDate = (System.currentTimeMillis() / 1000) - 604800;
        }
        c.close();

        return suggestionsDate;
    }

    /**
     * Same clamp as getSuggestionsUpdate, applied to friends_date; the overload below that takes a
     * time is a separate yes/no check.
     */
    public long getFriendsUpdate(String id){
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        long friendsDate = 0;

        if (c.moveToFirst()){
            friendsDate = c.getLong(c.getColumnIndex(USER_FRIENDS_DATE));
        } else {
            saveUser(id);
        }

        // Never look back further than one week
        if (friendsDate < ((System.currentTimeMillis() / 1000) - 604800)){
            friendsDate = (System.currentTimeMillis() / 1000) - 604800;
        }

        c.close();

        return friendsDate;
    }

    /**
     * Compares a caller-supplied time with friends_date and returns true when the gap exceeds
     * 86400. currentTime must use the same unit as the value saved by saveFriendsUpdate. A missing
     * row is created and gives true.
     */
    public boolean getFriendsUpdate(long currentTime, String id){
        boolean isUpdate;
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (c.moveToFirst()){
            if ((currentTime - c.getLong(c.getColumnIndex(USER_FRIENDS_DATE))) > 86400 ){
                isUpdate = true;
            } else {
                isUpdate = false;
            }
        } else {
            saveUser(id);
            isUpdate = true;
        }

        c.close();

        return isUpdate;
    }

    /**
     * Like the friends check, but the threshold is 3600 and it reads suggestions_date. With a
     * stored 10,000, a currentTime of 13,601 gives true and 13,600 gives false; a missing row is
     * created and gives true.
     */
    public boolean getSuggastionsUpdate(long currentTime, String id){
        boolean isUpdate;
        Cursor c = mDB.query(USER_TABLE, null, USER_VK_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);

        if (c.moveToFirst()){
            if ((currentTime - c.getLong(c.getColumnIndex(USER_SUGGESTIONS_DATE))) > 3600){
                isUpdate = true;
            } else {
                isUpdate = false;
            }
        } else {
            saveUser(id);
            isUpdate = true;
        }

        c.close();

        return isUpdate;
    }

    public ArrayList<GuestFull> getGuest(String key){
        ArrayList<GuestFull> full = new ArrayList<>();
        // Sorted by date, newest first; the column name is written literally here rather than
        // taken from NOTIFICATIONS_DATE.
        Cursor c = mDB.query(GUEST_TABLE, null, KEY + " = ?", new String[]{String.valueOf(key)}, null, null, "date Desc");

        if (c.moveToFirst()){
            do {
                GuestFull friend = new GuestFull();
                friend.setId(c.getInt(c.getColumnIndex(NOTIFICATIONS_VK_ID)));
                friend.setFirst_name(c.getString(c.getColumnIndex(FRIENDS_FIRST_NAME)));
                friend.setLast_name(c.getString(c.getColumnIndex(FRIENDS_LAST_NAME)));
                friend.setSex(c.getInt(c.getColumnIndex(FRIENDS_SEX)));
                friend.setOnline(c.getInt(c.getColumnIndex(FRIENDS_ONLINE)));
                friend.setPhoto_100(c.getString(c.getColumnIndex("photo_100")));
                friend.setDate(c.getLong(c.getColumnIndex(NOTIFICATIONS_DATE)));
                friend.setLikes(c.getInt(c.getColumnIndex(NOTIFICATIONS_LIKES)));
                friend.setComents(c.getInt(c.getColumnIndex(NOTIFICATIONS_COMMENTS)));
                friend.setMentions(c.getInt(c.getColumnIndex(NOTIFICATIONS_MENTIONS)));
                friend.setWall(c.getInt(c.getColumnIndex(NOTIFICATIONS_WALL)));
                friend.setOther(c.getInt(c.getColumnIndex(NOTIFICATIONS_OTHERS)));

                full.add(friend);
            } while (c.moveToNext());
        }

        c.close();

        return full;
    }

    /**
     * Replaces the key's faiks rows with both lists, friend entries first and suggestion entries
     * after them. Each Fan must have a non-null last_seen, because getTime() is called on it with
     * no check; a null value throws NullPointerException after the delete and the earlier inserts
     * have already run.
     */
    public void saveFaik(ArrayList<Fan> friendFaik, ArrayList<Fan> suggestionsFaik, String key){
        mDB.delete(FAIKS_TABLE, KEY + " = ?", new String[]{String.valueOf(key)});

        ContentValues cv = new ContentValues();

        for (int i = 0; i < friendFaik.size(); i++){

            cv.put(FRIENDS_VK_ID, friendFaik.get(i).getId());
            cv.put(FRIENDS_FIRST_NAME, friendFaik.get(i).getFirst_name());
            cv.put(FRIENDS_LAST_NAME, friendFaik.get(i).getLast_name());
            cv.put(FRIENDS_SEX, friendFaik.get(i).getSex());
            cv.put(FRIENDS_ONLINE, friendFaik.get(i).getOnline());
            cv.put(FRIENDS_LAST_SEEN, friendFaik.get(i).getLast_seen().getTime());
            cv.put(FRIENDS_PHOTO_200, friendFaik.get(i).getPhoto_200());
            cv.put(KEY, key);

            mDB.insert(FAIKS_TABLE, null, cv);
        }

        // Reuses the same ContentValues; every column is overwritten for each suggestion row.
        for (int i = 0; i < suggestionsFaik.size(); i++){

            cv.put(FRIENDS_VK_ID, suggestionsFaik.get(i).getId());
            cv.put(FRIENDS_FIRST_NAME, suggestionsFaik.get(i).getFirst_name());
            cv.put(FRIENDS_LAST_NAME, suggestionsFaik.get(i).getLast_name());
            cv.put(FRIENDS_SEX, suggestionsFaik.get(i).getSex());
            cv.put(FRIENDS_ONLINE, suggestionsFaik.get(i).getOnline());
            cv.put(FRIENDS_LAST_SEEN, suggestionsFaik.get(i).getLast_seen().getTime());
            cv.put(FRIENDS_PHOTO_200, suggestionsFaik.get(i).getPhoto_200());
            cv.put(KEY, key);

            mDB.insert(FAIKS_TABLE, null, cv);
        }
    }

    /**
     * Deletes, across all keys, every faiks row whose last_seen is below time, including rows
     * stored with 0. The value is joined into the SQL text, so it must use the same unit as the
     * stored last_seen values.
     */
    public void cleanFaike(long time){
        mDB.delete(FAIKS_TABLE, FRIENDS_LAST_SEEN + " < " + time, null);
    }

    /**
     * Age-based delete across all keys, like cleanFaike, applied to the suggestions table.
     */
    public void cleanSuggestions(long time){
        mDB.delete(SUGGESTIONS_TABLE, FRIENDS_LAST_SEEN + " < " + time, null);
    }

    public void saveMessages(MessagesModel messages, String key){
        // Replaces the messages for this key; an empty items list leaves the key with no rows.
        mDB.delete(MESSAGES_TABLE, KEY + " = ?", new String[]{String.valueOf(key)});

        ContentValues cv = new ContentValues();

        for (int i = 0; i < messages.getItems().size(); i++){

            cv.put(MESSAGES_MES_ID, messages.getItems().get(i).getId());
            cv.put(MESSAGES_VK_ID, messages.getItems().get(i).getUser_id());
            cv.put(MESSAGES_DATE, messages.getItems().get(i).getDate());
            cv.put(MESSAGES_OUT, messages.getItems().get(i).getOut());
            cv.put(MESSAGES_READ_STATE, messages.getItems().get(i).getRead_state());
            cv.put(MESSAGES_TITLE, messages.getItems().get(i).getTitle());
            cv.put(MESSAGES_BODY, messages.getItems().get(i).getBody());
            cv.put(KEY, key);

            mDB.insert(MESSAGES_TABLE, null, cv);
        }
    }

    /**
     * Platform is not stored, so each rebuilt Last_seen gets platform 0 plus the stored time,
     * which is 0 when none was saved.
     */
    public ArrayList<Fan> getSuggestions(String key){
        ArrayList<Fan> dbFans = new ArrayList<>();
        Cursor c = mDB.query(SUGGESTIONS_TABLE, null, KEY + " = ?", new String[]{String.valueOf(key)}, null, null, null);

        if (c.moveToFirst()){
            do {
                Fan friend = new Fan();
                friend.setId(c.getInt(c.getColumnIndex(FRIENDS_VK_ID)));
                friend.setFirst_name(c.getString(c.getColumnIndex(FRIENDS_FIRST_NAME)));
                friend.setLast_name(c.getString(c.getColumnIndex(FRIENDS_LAST_NAME)));
                friend.setSex(c.getInt(c.getColumnIndex(FRIENDS_SEX)));
                friend.setOnline(c.getInt(c.getColumnIndex(FRIENDS_ONLINE)));
                friend.setPhoto_200(c.getString(c.getColumnIndex(FRIENDS_PHOTO_200)));
                Last_seen last = new Last_seen();
                last.setPlatform(0);
                last.setTime(c.getLong(c.getColumnIndex(FRIENDS_LAST_SEEN)));
                friend.setLast_seen(last);

                dbFans.add(friend);
            } while (c.moveToNext());
        }
        c.close();
        return dbFans;
    }

    /**
     * Reads faiks rows for the key with the same mapping as getSuggestions, so platform always
     * comes back as 0.
     */
    public ArrayList<Fan> getFaiks(String key){
        ArrayList<Fan> dbFans = new ArrayList<>();
        Cursor c = mDB.query(FAIKS_TABLE, null, KEY + " = ?", new String[]{String.valueOf(key)}, null, null, null);

        if (c.moveToFirst()){
            do {
                Fan friend = new Fan();
                friend.setId(c.getInt(c.getColumnIndex(FRIENDS_VK_ID)));
                friend.setFirst_name(c.getString(c.getColumnIndex(FRIENDS_FIRST_NAME)));
                friend.setLast_name(c.getString(c.getColumnIndex(FRIENDS_LAST_NAME)));
                friend.setSex(c.getInt(c.getColumnIndex(FRIENDS_SEX)));
                friend.setOnline(c.getInt(c.getColumnIndex(FRIENDS_ONLINE)));
                friend.setPhoto_200(c.getString(c.getColumnIndex(FRIENDS_PHOTO_200)));
                Last_seen last = new Last_seen();
                last.setPlatform(0);
                last.setTime(c.getLong(c.getColumnIndex(FRIENDS_LAST_SEEN)));
                friend.setLast_seen(last);

                dbFans.add(friend);
            } while (c.moveToNext());
        }
        c.close();
        return dbFans;
    }

    /**
     * Maps each message row back into a MesModel; with no order clause, callers must sort by date
     * themselves if they need an order.
     */
    public ArrayList<MesModel> getMessages(String key){
        ArrayList<MesModel> dbFans = new ArrayList<>();
        Cursor c = mDB.query(MESSAGES_TABLE, null, KEY + " = ?", new String[]{String.valueOf(key)}, null, null, null);

        if (c.moveToFirst()){
            do {
                MesModel friend = new MesModel();
                friend.setId(c.getInt(c.getColumnIndex(MESSAGES_MES_ID)));
                friend.setTitle(c.getString(c.getColumnIndex(MESSAGES_TITLE)));
                friend.setBody(c.getString(c.getColumnIndex(MESSAGES_BODY)));
                friend.setUser_id(c.getInt(c.getColumnIndex(MESSAGES_VK_ID)));
                friend.setOut(c.getInt(c.getColumnIndex(MESSAGES_OUT)));
                friend.setRead_state(c.getInt(c.getColumnIndex(MESSAGES_READ_STATE)));
                friend.setDate(c.getLong(c.getColumnIndex(MESSAGES_DATE)));

                dbFans.add(friend);
            } while (c.moveToNext());
        }
        c.close();
        return dbFans;
    }

    /**
     * Reads the friends list saved by saveFriends; a missing last_seen saved as 0 returns as time
     * 0.
     */
    public ArrayList<Fan> getFriends(String key){
        ArrayList<Fan> dbFans = new ArrayList<>();
        Cursor c = mDB.query(FRIENDS_TABLE, null, KEY + " = ?", new String[]{String.valueOf(key)}, null, null, null);

        if (c.moveToFirst()){
            do {
                Fan friend = new Fan();
                friend.setId(c.getInt(c.getColumnIndex(FRIENDS_VK_ID)));
                friend.setFirst_name(c.getString(c.getColumnIndex(FRIENDS_FIRST_NAME)));
                friend.setLast_name(c.getString(c.getColumnIndex(FRIENDS_LAST_NAME)));
                friend.setSex(c.getInt(c.getColumnIndex(FRIENDS_SEX)));
                friend.setOnline(c.getInt(c.getColumnIndex(FRIENDS_ONLINE)));
                friend.setPhoto_200(c.getString(c.getColumnIndex(FRIENDS_PHOTO_200)));
                Last_seen last = new Last_seen();
                last.setPlatform(0);
                last.setTime(c.getLong(c.getColumnIndex(FRIENDS_LAST_SEEN)));
                friend.setLast_seen(last);

                dbFans.add(friend);
            } while (c.moveToNext());
        }
        c.close();
        return dbFans;
    }

    /**
     * Private, so instances come only from getInstance; the super call fixes the file name and
     * version, and nothing is opened until openWriteDataBase.
     */
    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mCtx = context;
    }

    /**
     * Runs when the database file is first created and again from onUpgrade; it builds seven
     * tables, each with an autoincrement _id, and every table except user also has the key column.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + USER_TABLE + "(" +
                USER_ID + " integer primary key autoincrement," +
                USER_VK_ID + " text," +
                USER_CATCH + " integer," +
                USER_GO_FUN + " integer," +
                USER_DATE_FULL + " integer," +
                USER_FRIENDS_DATE + " integer," +
                USER_SUGGESTIONS_DATE + " integer);");
        db.execSQL("create table " + FRIENDS_TABLE + "(" +
                FRIENDS_ID + " integer primary key autoincrement," +
                FRIENDS_VK_ID + " integer," +
                FRIENDS_FIRST_NAME + " text," +
                FRIENDS_LAST_NAME + " text," +
                FRIENDS_PHOTO_200 + " text," +
                FRIENDS_SEX + " integer," +
                FRIENDS_ONLINE + " integer," +
                FRIENDS_LAST_SEEN + " integer," +
                KEY + " text);");
        db.execSQL("create table " + SUGGESTIONS_TABLE + "(" +
                FRIENDS_ID + " integer primary key autoincrement," +
                FRIENDS_VK_ID + " integer," +
                FRIENDS_FIRST_NAME + " text," +
                FRIENDS_LAST_NAME + " text," +
                FRIENDS_PHOTO_200 + " text," +
                FRIENDS_SEX + " integer," +
                FRIENDS_ONLINE + " integer," +
                FRIENDS_LAST_SEEN + " integer," +
                KEY + " text);");
        db.execSQL("create table " + NOTIFICATIONS_TABLE + "(" +
                NOTIFICATIONS_ID + " integer primary key autoincrement," +
                NOTIFICATIONS_VK_ID + " integer," +
                NOTIFICATIONS_DATE + " integer," +
                NOTIFICATIONS_LIKES + " integer," +
                NOTIFICATIONS_MENTIONS + " integer," +
                NOTIFICATIONS_WALL + " integer," +
                NOTIFICATIONS_COMMENTS + " integer," +
                NOTIFICATIONS_OTHERS + " integer," +
                KEY + " text);");
        db.execSQL("create table " + FAIKS_TABLE + "(" +
                FRIENDS_ID + " integer primary key autoincrement," +
                FRIENDS_VK_ID + " integer," +
                FRIENDS_FIRST_NAME + " text," +
                FRIENDS_LAST_NAME + " text," +
                FRIENDS_PHOTO_200 + " text," +
                FRIENDS_SEX + " integer," +
                FRIENDS_ONLINE + " integer," +
                FRIENDS_LAST_SEEN + " integer," +
                KEY + " text);");
        db.execSQL("create table " + MESSAGES_TABLE + "(" +
                MESSAGES_ID + " integer primary key autoincrement," +
                MESSAGES_MES_ID + " integer," +
                MESSAGES_TITLE + " text," +
                MESSAGES_BODY + " text," +
                MESSAGES_VK_ID + " integer," +
                MESSAGES_OUT + " integer," +
                MESSAGES_READ_STATE + " integer," +
                MESSAGES_DATE + " integer," +
                KEY + " text);");
        // Combines person columns with the notification counters in one row; its _id name comes
        // from the MESSAGES_ID constant.
        db.execSQL("create table " + GUEST_TABLE + "(" +
                MESSAGES_ID + " integer primary key autoincrement," +
                NOTIFICATIONS_VK_ID + " integer," +
                NOTIFICATIONS_DATE + " integer," +
                FRIENDS_FIRST_NAME + " text," +
                FRIENDS_LAST_NAME + " text," +
                "photo_100" + " text," +
                FRIENDS_SEX + " integer," +
                FRIENDS_ONLINE + " integer," +
                NOTIFICATIONS_LIKES + " integer," +
                NOTIFICATIONS_MENTIONS + " integer," +
                NOTIFICATIONS_WALL + " integer," +
                NOTIFICATIONS_COMMENTS + " integer," +
                NOTIFICATIONS_OTHERS + " integer," +
                KEY + " text);");
    }

    /**
     * On any version increase all seven tables are dropped and rebuilt empty, with no data carried
     * over; "if exists" keeps the drops from failing when a table is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.execSQL("drop table if exists " + USER_TABLE);
            db.execSQL("drop table if exists " + FRIENDS_TABLE);
            db.execSQL("drop table if exists " + SUGGESTIONS_TABLE);
            db.execSQL("drop table if exists " + NOTIFICATIONS_TABLE);
            db.execSQL("drop table if exists " + FAIKS_TABLE);
            db.execSQL("drop table if exists " + MESSAGES_TABLE);
            db.execSQL("drop table if exists " + GUEST_TABLE);
            onCreate(db);
        }
    }

    /**
     * Must run before any data method. If opening for writing throws SQLiteException, it falls
     * back to getReadableDatabase so reads can still work.
     */
    public void openWriteDataBase() {
        try {
            mDB = this.getWritableDatabase();
        } catch (SQLiteException ex) {
            mDB = this.getReadableDatabase();
        }
    }

    /**
     * Closes the cached handle and then the helper's own; the singleton itself remains, so
     * openWriteDataBase must run again before further use.
     */
    @Override
    public synchronized void close() {
        if (mDB != null) {
            mDB.close();
        }
        super.close();
    }

}
