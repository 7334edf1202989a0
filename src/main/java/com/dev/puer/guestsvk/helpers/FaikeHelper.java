/*
 * Picks random subsets of a Fans list's items and turns stored or freshly parsed notification data
 * into one NotifGuest summary per user. The count helpers and getFaikeSuggestions map a friend
 * count to a size through fixed thresholds, and getFaikeFriends adds a random spread on top of
 * similar bands. Both then draw distinct random indices into fans.getItems(). getFansUpdate merges
 * the current VK user's records from DBHelper, while getNotifFriends groups NotifGetModel entries
 * by user id using the same type codes 1 to 5 that ParserHelper assigns.
 */
package com.dev.puer.guestsvk.helpers;

import android.content.Context;
import android.util.Log;

import com.dev.puer.guestsvk.DataBase.DBHelper;
import com.dev.puer.guestsvk.Models.Fan;
import com.dev.puer.guestsvk.Models.Fans;
import com.dev.puer.guestsvk.Models.MesModel;
import com.dev.puer.guestsvk.Models.NotifGetModel;
import com.dev.puer.guestsvk.Models.NotifGuest;
import com.vk.sdk.VKAccessToken;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

public class FaikeHelper {

    public static FaikeHelper instance;

    private FaikeHelper() {
    }

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static FaikeHelper getInstance() {
        if (instance == null) {
            instance = new FaikeHelper();
        }
        return instance;
    }

    /**
     * Bounds are checked in order, so 250 fails <100 and <200, hits <300 and gives 30; 3000 or
     * more gives 100, and any negative count gives 12.
     */
    public int getNumberOfFaikeFriends(int allFriends) {
        int number;
        if (allFriends < 100) {
            number = 12;
        } else if (allFriends < 200) {
            number = 20;
        } else if (allFriends < 300) {
            number = 30;
        } else if (allFriends < 3000) {
            number = 40;
        } else {
            number = 100;
        }

        return number;
    }

    /**
     * Same ladder as inside getFaikeSuggestions for counts of 2 and up, without its cases for 0
     * and 1; e.g. 500 gives 6.
     */
    public int getNumberOfFaikeSuggestions(int allFriends) {
        int number;

        if (allFriends < 100) {
            number = 2;
        } else if (allFriends < 200) {
            number = 3;
        } else if (allFriends < 300) {
            number = 4;
        } else if (allFriends < 400) {
            number = 5;
        }else if (allFriends < 1000) {
            number = 6;
        }else if (allFriends < 3000) {
            number = 7;
        } else {
            number = 8;
        }

        return number;
    }


    public ArrayList<Fan> getFaikeSuggestions(Fans fans) {


        // The target size comes from getCount(), which need not equal getItems().size(); the index
        // draws below are bounded by the item list size.
        int allFriends = fans.getCount();

        ArrayList<Fan> faiks = new ArrayList<>();
        Random r = new Random();


        int numberfaiks;


        if (allFriends == 0) {

            numberfaiks = 0;

        } else if (allFriends < 2) {

            // Exactly one friend gives a target of one.
            numberfaiks = allFriends;

        } else if (allFriends < 100) {

            numberfaiks = 2;
        } else if (allFriends < 200) {

            numberfaiks = 3;
        } else if (allFriends < 300) {

            numberfaiks = 4;
        } else if (allFriends < 400) {
            numberfaiks = 5;
        } else if (allFriends < 1000) {

            numberfaiks = 6;
        } else if (allFriends < 3000) {

            numberfaiks = 7;
        } else {

            numberfaiks = 8;
        }


        // Both checks test the same thing; an empty item list returns an empty result.
        if (!fans.getItems().isEmpty() && fans.getItems().size() != 0) {

            // When the target fits in the list there are enough distinct indices for the loop to
            // end, e.g. a target of 3 from 10 items draws until 3 different indices are held.
            if (numberfaiks <= fans.getItems().size()) {

                // The LinkedHashSet drops repeated draws and keeps first-draw order, so each Fan
                // appears once, in the order its index was first drawn.
                Set<Integer> generated = new LinkedHashSet<Integer>();

                while (generated.size() < numberfaiks) {

                    Integer next = r.nextInt(fans.getItems().size());
                    generated.add(next);
                }

                for (Integer i : generated) {
                    faiks.add(fans.getItems().get(i));
                }

            } else {

                // When the target exceeds the list, a coin flip chooses between an empty result
                // and a random count from 0 to size-1.
                if (r.nextBoolean()) {

                    // nextInt(size) is always below size, so the loop below can always collect
                    // that many distinct indices.
                    numberfaiks = r.nextInt(fans.getItems().size());

                    Set<Integer> generated = new LinkedHashSet<Integer>();

                    while (generated.size() < numberfaiks) {

                        Integer next = r.nextInt(fans.getItems().size());
                        generated.add(next);
                    }

                    for (Integer i : generated) {
                        faiks.add(fans.getItems().get(i));
                    }

                }
            }
        }


        return faiks;
    }


    /**
     * Works like getFaikeSuggestions, except that each band gives a random range rather than a
     * fixed size, and a null fans yields an empty list. The Log.d calls only trace progress.
     */
    public ArrayList<Fan> getFaikeFriends(Fans fans) {
        Log.d("com.dev.puer", "getFaikeFriends 1");
        int allFriends = 0;
        Log.d("com.dev.puer", "getFaikeFriends 2");

        if (fans != null) {
            allFriends = fans.getCount();
        }



        Log.d("com.dev.puer", "getFaikeFriends 3");
        ArrayList<Fan> faiks = new ArrayList<>();

        Log.d("com.dev.puer", "getFaikeFriends 4");
        Random r = new Random();

        Log.d("com.dev.puer", "getFaikeFriends 5");

        int numberfaiks;

        Log.d("com.dev.puer", "getFaikeFriends 6");
        // Inclusive ranges per band: 1 to 4 friends give 0 to count-1, 5 to 99 give 2 to 5, 100 to
        // 199 give 3 to 6, 200 to 299 give 4 to 8, 300 to 399 give 5 to 10, 400 to 999 give 6 to
        // 12, 1000 to 2999 give 8 to 16, and 3000 or more give 10 to 30. For example, 150 friends
        // give 3 + nextInt(4), so 3, 4, 5 or 6.
        if (allFriends == 0) {

            numberfaiks = 0;

        } else if (allFriends < 5) {

            numberfaiks = r.nextInt(allFriends);

        } else if (allFriends < 100) {

            numberfaiks = 2 + r.nextInt(4);
        } else if (allFriends < 200) {

            numberfaiks = 3 + r.nextInt(4);
        } else if (allFriends < 300) {

            numberfaiks = 4 + r.nextInt(5);
        } else if (allFriends < 400) {
            numberfaiks = 5 + r.nextInt(6);
        } else if (allFriends < 1000) {

            numberfaiks = 6 + r.nextInt(7);
        } else if (allFriends < 3000) {

            numberfaiks = 8 + r.nextInt(9);
        } else {

            numberfaiks = 10 + r.nextInt(21);
        }
        Log.d("com.dev.puer", "getFaikeFriends 7");

        if (fans != null && !fans.getItems().isEmpty()) {

            // The test is strict, so a target equal to the list size takes the else branch and is
            // replaced by a smaller random count.
            if (numberfaiks < fans.getItems().size()) {
                Log.d("com.dev.puer", "!fans.getItems().isEmpty()");
                Set<Integer> generated = new LinkedHashSet<Integer>();

                while (generated.size() < numberfaiks) {

                    Integer next = r.nextInt(fans.getItems().size());
                    generated.add(next);
                }

                for (Integer i : generated) {
                    faiks.add(fans.getItems().get(i));
                }

            } else {


                // There is no coin flip here, unlike getFaikeSuggestions: the count is always
                // redrawn from 0 to size-1.
                numberfaiks = r.nextInt(fans.getItems().size());

                Set<Integer> generated = new LinkedHashSet<Integer>();

                while (generated.size() < numberfaiks) {

                    Integer next = r.nextInt(fans.getItems().size());
                    generated.add(next);
                }

                for (Integer i : generated) {
                    faiks.add(fans.getItems().get(i));
                }

            }
        }

        Log.d("com.dev.puer", "getFaikeFriends 8");
        return faiks;
    }

    /**
     * Needs a current VKAccessToken, since its userId selects which of the user's stored faiks,
     * notifications and messages are read. Each distinct id becomes one NotifGuest. Counters and
     * date are copied from a matching stored notification; messages and faiks only fill in the
     * other counter and the date while those are still zero or below.
     */
    public ArrayList<NotifGuest> getFansUpdate(Context context) {


        ArrayList<Fan> faiks = DBHelper.getInstance(context).getFaiks(VKAccessToken.currentToken().userId);
        ArrayList<NotifGuest> notifGuests = DBHelper.getInstance(context).getNotifications(VKAccessToken.currentToken().userId);
        ArrayList<MesModel> messagesModels = DBHelper.getInstance(context).getMessages(VKAccessToken.currentToken().userId);
        ArrayList<NotifGuest> updateFans = new ArrayList<>();
        // Insertion order puts faik ids first, then ids seen only in notifications, then ids seen
        // only in messages, with each id listed once.
        Set<Integer> generated = new LinkedHashSet<Integer>();


        for (int i = 0; i < faiks.size(); i++) {

            generated.add(faiks.get(i).getId());

        }

        for (int i = 0; i < notifGuests.size(); i++) {

            generated.add(notifGuests.get(i).getId());

        }

        for (int i = 0; i < messagesModels.size(); i++) {

            generated.add(messagesModels.get(i).getUser_id());

        }

        for (Integer i : generated) {

            updateFans.add(new NotifGuest(i));

        }


        for (int i = 0; i < updateFans.size(); i++) {

            for (int y = 0; y < notifGuests.size(); y++) {

                // When several stored notifications share an id, each match overwrites every
                // field, so the last one read wins.
                if (updateFans.get(i).getId() == notifGuests.get(y).getId()) {
                    updateFans.get(i).setDate(notifGuests.get(y).getDate());
                    updateFans.get(i).setLikes(notifGuests.get(y).getLikes());
                    updateFans.get(i).setComents(notifGuests.get(y).getComents());
                    updateFans.get(i).setWall(notifGuests.get(y).getWall());
                    updateFans.get(i).setMentions(notifGuests.get(y).getMentions());
                    updateFans.get(i).setOther(notifGuests.get(y).getOther());
                }
            }

            for (int y = 0; y < messagesModels.size(); y++) {

                if (updateFans.get(i).getId() == messagesModels.get(y).getUser_id()) {
                    // setOther() is only called while other is zero or below, so a positive count
                    // taken from a notification is kept.
                    if (updateFans.get(i).getOther() <= 0) {
                        updateFans.get(i).setOther();
                    }
                    // The date falls back in this order: the notification date, then the first
                    // matching message date, then the faik's getLast_seen().getTime().
                    if (updateFans.get(i).getDate() <= 0) {
                        updateFans.get(i).setDate(messagesModels.get(y).getDate());
                    }
                }
            }

            for (int y = 0; y < faiks.size(); y++) {

                if (updateFans.get(i).getId() == faiks.get(y).getId()) {
                    if (updateFans.get(i).getOther() <= 0) {
                        updateFans.get(i).setOther();
                    }
                    if (updateFans.get(i).getDate() <= 0) {
                        updateFans.get(i).setDate(((faiks.get(y).getLast_seen().getTime())));
                    }
                }
            }
        }


        return updateFans;
    }

    /**
     * Collapses raw per-event entries into one NotifGuest per user id, in order of first
     * appearance. For example, entries (7, type 1, date 100), (7, type 4, date 300) and (9, type
     * 5, date 200) give user 7, with setLikes() and setComents() each called once and date 300,
     * followed by user 9, with setOther() called once and date 200.
     */
    public ArrayList<NotifGuest> getNotifFriends(
            ArrayList<NotifGetModel> notifArray
    ) {
        Log.d("myLogs", "getNotifFriends: " + notifArray.toString());
        Set<Integer> generated = new LinkedHashSet<Integer>();
        ArrayList<NotifGuest> notifGuest = new ArrayList<>();
        NotifGuest nGuest;

        for (int i = 0; i < notifArray.size(); i++) {
            generated.add(notifArray.get(i).getUser_id());
        }

        for (Integer x : generated) {
            Log.d("myLogs", "generated: " + x);
            nGuest = new NotifGuest(x);


            for (int y = 0; y < notifArray.size(); y++) {

                if (x == notifArray.get(y).getUser_id()) {

                    // Codes match ParserHelper.parseNotifAll: 1 likes, 2 mentions and replies, 3
                    // wall posts, 4 comments, and 5 the rest. Any other code changes no counter
                    // but still counts toward the date.
                    switch (notifArray.get(y).getType()) {
                        case 1:
                            nGuest.setLikes();
                            break;
                        case 2:
                            nGuest.setMentions();
                            break;
                        case 3:
                            nGuest.setWall();
                            break;
                        case 4:
                            nGuest.setComents();
                            break;
                        case 5:
                            nGuest.setOther();
                            break;
                    }

                    // Only a later date replaces the stored one, so each guest ends with the
                    // largest date among its entries.
                    if (nGuest.getDate() < notifArray.get(y).getDate()) {
                        nGuest.setDate(notifArray.get(y).getDate());
                    }

                }
            }

            notifGuest.add(nGuest);

        }
        return notifGuest;
    }

}
