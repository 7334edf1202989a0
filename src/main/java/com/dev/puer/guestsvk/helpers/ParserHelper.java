/*
 * Turns VK notification JSON into flat NotifGetModel lists and converts or compares date strings
 * for display. The notification parsers append one model per sender to a list the caller owns,
 * tagging each with a type code from 1 to 5, the codes FaikeHelper.getNotifFriends switches on.
 * Some notification kinds carry one sender in feedback.from_id and others a list in
 * feedback.items. Each parser catches JSONException and logs it, so a malformed entry ends that
 * call while models already added stay in the list.
 */
package com.dev.puer.guestsvk.helpers;

import android.util.Log;

import com.dev.puer.guestsvk.Models.NotifGetModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ParserHelper {
    private static final String TAG = "myLogs";
    public static ParserHelper instance;

    private ParserHelper() {
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static ParserHelper getInstance() {
        if (instance == null) {
            instance = new ParserHelper();
        }
        return instance;
    }

    /**
     * action selects the JSON shape: 1 reads every sender in feedback.items, 2 reads the single
     * feedback.from_id, and any other value adds nothing. type is copied unchanged onto each
     * model.
     */
    public void parseNotif(int action, int type, JSONArray notifParse, ArrayList<NotifGetModel> notifArray) {

        try {
            if (action == 1) {
                for (int i = 0; i < notifParse.length(); i++) {

                    for (int y = 0; y < notifParse.getJSONObject(i).getJSONObject("feedback").getJSONArray("items").length(); y++) {
                        NotifGetModel notif = new NotifGetModel();
                        notif.setUser_id(notifParse.getJSONObject(i).getJSONObject("feedback").getJSONArray("items").getJSONObject(y).getInt("from_id"));
                        // All senders listed under one notification share that notification's
                        // date.
                        notif.setDate(notifParse.getJSONObject(i).getLong("date"));
                        notif.setType(type);
                        Log.d(TAG, "id: " + notif.getUser_id()
                                + " date: " + notif.getDate()
                                + " type: " + notif.getType());
                        notifArray.add(notif);
                    }

                }

            } else if (action == 2) {
                for (int i = 0; i < notifParse.length(); i++) {

                    NotifGetModel notif = new NotifGetModel();
                    notif.setUser_id(notifParse.getJSONObject(i).getJSONObject("feedback").getInt("from_id"));
                    notif.setDate(notifParse.getJSONObject(i).getLong("date"));
                    notif.setType(type);
                    Log.d(TAG, "id: " + notif.getUser_id()
                            + " date: " + notif.getDate()
                            + " type: " + notif.getType());
                    notifArray.add(notif);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags every model with type 5. follow, friend_accepted and the copy kinds list their senders
     * in feedback.items, while every other kind reads a single feedback.from_id, mirroring the
     * split in parseNotifAll.
     */
    public void parseNotif(JSONArray notifParse, ArrayList<NotifGetModel> notifArray) {
        Log.d(TAG, "notifParse: " + notifParse.toString());
        try {

            for (int x = 0; x < notifParse.length(); x++) {
                Log.d(TAG, notifParse.getJSONObject(x).toString());

                if (!notifParse.getJSONObject(x).getString("type").equals("follow")
                        && !notifParse.getJSONObject(x).getString("type").equals("friend_accepted")
                        && !notifParse.getJSONObject(x).getString("type").equals("copy_post")
                        && !notifParse.getJSONObject(x).getString("type").equals("copy_photo")
                        && !notifParse.getJSONObject(x).getString("type").equals("copy_video")) {
                    NotifGetModel notif = new NotifGetModel();
                    notif.setUser_id(notifParse.getJSONObject(x).getJSONObject("feedback").getInt("from_id"));
                    notif.setDate(notifParse.getJSONObject(x).getLong("date"));
                    notif.setType(5);
                    Log.d(TAG, "id: " + notif.getUser_id()
                            + " date: " + notif.getDate()
                            + " type: " + notif.getType());
                    notifArray.add(notif);
                } else {

                    for (int y = 0; y < notifParse.getJSONObject(x).getJSONObject("feedback").getJSONArray("items").length(); y++) {
                        NotifGetModel notif = new NotifGetModel();
                        notif.setUser_id(notifParse.getJSONObject(x).getJSONObject("feedback").getJSONArray("items").getJSONObject(y).getInt("from_id"));
                        notif.setDate(notifParse.getJSONObject(x).getLong("date"));
                        notif.setType(5);
                        Log.d(TAG, "id: " + notif.getUser_id()
                                + " date: " + notif.getDate()
                                + " type: " + notif.getType());
                        notifArray.add(notif);
                    }
                }

            }

        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * data is in Unix seconds and is multiplied by 1000 for Date. The formatter uses the device's
     * default zone, so 86400 gives "1970-01-02 00:00:00" in UTC.
     */
    public String parseData(long data) {
        Date date = new Date(data * 1000L);
        SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        return format.format(date);
    }


    /**
     * Reorders a year-month-dayTtime timestamp into day-month-year time, dropping everything from
     * the first '+' after the T. For "2015-03-09T14:05:00+03:00" this gives year "2015", month
     * "03", day "09" and time "14:05:00", and so returns "09-03-2015 14:05:00".
     */
    public String parseData(String data) {


        String year = "";
        String month = "";
        String day = "";
        String time = "";


        // Each nested loop consumes one part, and the breaks end every outer loop after the first
        // '-'. With no '-' at all the whole input becomes year, so "abc" gives "--abc ".
        for (int i = 0; i < data.length(); i++) {

            if (data.charAt(i) != '-') {
                year = year + data.charAt(i);
            } else {
                i++;
                for (; i < data.length(); i++) {
                    if (data.charAt(i) != '-') {
                        month = month + data.charAt(i);
                    } else {
                        i++;
                        for (; i < data.length(); i++) {

                            if (data.charAt(i) != 'T') {
                                day = day + data.charAt(i);
                            } else {
                                i++;
                                for (; i < data.length(); i++) {
                                    if (data.charAt(i) != '+') {
                                        // A zone written with '-', as in "14:05:00-05:00", is not
                                        // cut here and stays in the time part.
                                        time = time + data.charAt(i);
                                    } else
                                        break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }


        String createData = day + "-" + month + "-" + year + " " + time;
        return createData;
    }


    /**
     * Returns the count of whole days from the date part (before 'T') to today's local date, or
     * "???" for null or empty input. For example, "2020-01-01T10:00:00+03:00" read on 2020-01-11
     * gives "10", and a date after today gives a negative number.
     */
    public String parserDataDays(String data) {
        String s;

        if (data != null && !data.isEmpty()) {

            String timeStr = "";

            // Keeps only the characters before the first 'T', so a plain "yyyy-MM-dd" string
            // passes through whole.
            for (int i = 0; i < data.length(); i++) {
                if (data.charAt(i) != 'T') {
                    timeStr += data.charAt(i);
                } else
                    break;
            }

            Calendar mydate = Calendar.getInstance();
            mydate.setTimeInMillis(System.currentTimeMillis());


            long days;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = null, date2 = null;
            try {
                date1 = format.parse(timeStr);
                // Today is rebuilt from its year, month and day fields so both dates fall at
                // midnight under the same parser; Calendar months start at 0, hence the +1.
                date2 = format.parse(mydate.get(Calendar.YEAR) + "-" + (mydate.get(Calendar.MONTH) + 1) + "-" + mydate.get(Calendar.DAY_OF_MONTH));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 86,400,000 ms per day, rounded, since a daylight saving change adds or drops an hour.
            days = Math.round((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24.0));
            s = "" + days;
        } else
            s = "???";


        return s;
    }

    /**
     * Parses a date like "Thu, 01 Jan 1970 02:00:00 GMT" to Unix seconds and then subtracts 7200.
     * That example gives 7200 - 7200 = 0, and an unparseable string also returns 0. Locale.US lets
     * English day and month names parse on any device locale.
     */
    public long parserUnix(String date) {

        long echo = 0;

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);


            echo = (sdf.parse(date).getTime() / 1000) - 7200;


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return echo;
    }

    /**
     * Replaces each 'T' with a space and drops the last character of the input. For example,
     * "2017-03-04T10:20:30Z" gives "2017-03-04 10:20:30", and an empty string gives an empty
     * result.
     */
    public String dateHistory(String date) {
        String parseDate = "";


        for (int i = 0; i < date.length() - 1; i++) {
            if (date.charAt(i) != 'T') {
                parseDate = parseDate + date.charAt(i);
            } else
                parseDate += " ";
        }

        return parseDate;
    }

    /**
     * Chooses the Russian noun form by the last digit: 1 gives " монета", 2 to 4 give "
     * монеты", 0 and 5 to 9 give " монет", as do 11 to 14. For example, 23 gives "23 монеты?".
     */
    public static String parserMany(int days) {
        String years;

        // Negative input keeps its sign through %, so -1 yields check -1, falls to the last branch
        // and gives "-1 монет?".
        int check = days % 100 >= 11 && days % 100 <= 14 ? 0 : days % 10;

        if (check == 0) {

            years = " монет";

        } else if (check == 1) {
            years = " монета";
        } else if (check >= 2 && check <= 4) {
            years = " монеты";
        } else {

            years = " монет";
        }

        return days + years + "?";


    }

    /**
     * Maps each notification's type string to a code. Like kinds give 1, mentions and replies give
     * 2, wall and wall_publish give 3, comment kinds give 4, and follow, friend_accepted, copy
     * kinds and any unlisted kind give 5. Like, follow and copy kinds add one model per sender in
     * feedback.items; the rest read a single feedback.from_id.
     */
    public void parseNotifAll(JSONArray notifParse, ArrayList<NotifGetModel> notifArray) {
        Log.d(TAG, "notifParse: " + notifParse.toString());

        try {

            for (int x = 0; x < notifParse.length(); x++) {
                if (notifParse.getJSONObject(x).getString("type").equals("like_post")
                        || notifParse.getJSONObject(x).getString("type").equals("like_comment")
                        || notifParse.getJSONObject(x).getString("type").equals("like_photo")
                        || notifParse.getJSONObject(x).getString("type").equals("like_video")
                        || notifParse.getJSONObject(x).getString("type").equals("like_comment_photo")
                        || notifParse.getJSONObject(x).getString("type").equals("like_comment_video")
                        || notifParse.getJSONObject(x).getString("type").equals("like_comment_topic")) {

                    // Every sender of a grouped entry gets that entry's date.
                    for (int y = 0; y < notifParse.getJSONObject(x).getJSONObject("feedback").getJSONArray("items").length(); y++) {
                        NotifGetModel notif = new NotifGetModel();
                        notif.setUser_id(notifParse.getJSONObject(x).getJSONObject("feedback").getJSONArray("items").getJSONObject(y).getInt("from_id"));
                        notif.setDate(notifParse.getJSONObject(x).getLong("date"));
                        notif.setType(1);
                        Log.d(TAG, "id: " + notif.getUser_id()
                                + " date: " + notif.getDate()
                                + " type: " + notif.getType());
                        notifArray.add(notif);
                    }


                } else if (notifParse.getJSONObject(x).getString("type").equals("mention")
                        || notifParse.getJSONObject(x).getString("type").equals("mention_comments")
                        || notifParse.getJSONObject(x).getString("type").equals("reply_comment")
                        || notifParse.getJSONObject(x).getString("type").equals("reply_comment_photo")
                        || notifParse.getJSONObject(x).getString("type").equals("reply_comment_video")
                        || notifParse.getJSONObject(x).getString("type").equals("reply_comment_market")
                        || notifParse.getJSONObject(x).getString("type").equals("reply_topic")
                        || notifParse.getJSONObject(x).getString("type").equals("mention_comment_photo")
                        || notifParse.getJSONObject(x).getString("type").equals("mention_comment_video")) {
                    NotifGetModel notif = new NotifGetModel();
                    notif.setUser_id(notifParse.getJSONObject(x).getJSONObject("feedback").getInt("from_id"));
                    notif.setDate(notifParse.getJSONObject(x).getLong("date"));
                    notif.setType(2);
                    Log.d(TAG, "id: " + notif.getUser_id()
                            + " date: " + notif.getDate()
                            + " type: " + notif.getType());
                    notifArray.add(notif);
                } else if (notifParse.getJSONObject(x).getString("type").equals("wall")
                        || notifParse.getJSONObject(x).getString("type").equals("wall_publish")) {
                    NotifGetModel notif = new NotifGetModel();
                    notif.setUser_id(notifParse.getJSONObject(x).getJSONObject("feedback").getInt("from_id"));
                    notif.setDate(notifParse.getJSONObject(x).getLong("date"));
                    notif.setType(3);
                    Log.d(TAG, "id: " + notif.getUser_id()
                            + " date: " + notif.getDate()
                            + " type: " + notif.getType());
                    notifArray.add(notif);
                } else if (notifParse.getJSONObject(x).getString("type").equals("comment_post")
                        || notifParse.getJSONObject(x).getString("type").equals("comment_photo")
                        || notifParse.getJSONObject(x).getString("type").equals("comment_video")) {
                    NotifGetModel notif = new NotifGetModel();
                    notif.setUser_id(notifParse.getJSONObject(x).getJSONObject("feedback").getInt("from_id"));
                    notif.setDate(notifParse.getJSONObject(x).getLong("date"));
                    notif.setType(4);
                    Log.d(TAG, "id: " + notif.getUser_id()
                            + " date: " + notif.getDate()
                            + " type: " + notif.getType());
                    notifArray.add(notif);
                } else if (notifParse.getJSONObject(x).getString("type").equals("follow")
                        || notifParse.getJSONObject(x).getString("type").equals("friend_accepted")
                        || notifParse.getJSONObject(x).getString("type").equals("copy_post")
                        || notifParse.getJSONObject(x).getString("type").equals("copy_photo")
                        || notifParse.getJSONObject(x).getString("type").equals("copy_video")) {

                    for (int y = 0; y < notifParse.getJSONObject(x).getJSONObject("feedback").getJSONArray("items").length(); y++) {
                        NotifGetModel notif = new NotifGetModel();
                        notif.setUser_id(notifParse.getJSONObject(x).getJSONObject("feedback").getJSONArray("items").getJSONObject(y).getInt("from_id"));
                        notif.setDate(notifParse.getJSONObject(x).getLong("date"));
                        notif.setType(5);
                        Log.d(TAG, "id: " + notif.getUser_id()
                                + " date: " + notif.getDate()
                                + " type: " + notif.getType());
                        notifArray.add(notif);
                    }

                } else {

                    // An unlisted type without feedback.from_id throws JSONException, which ends
                    // the whole call with earlier models kept.
                    NotifGetModel notif = new NotifGetModel();
                    notif.setUser_id(notifParse.getJSONObject(x).getJSONObject("feedback").getInt("from_id"));
                    notif.setDate(notifParse.getJSONObject(x).getLong("date"));
                    notif.setType(5);
                    Log.d(TAG, "id: " + notif.getUser_id()
                            + " date: " + notif.getDate()
                            + " type: " + notif.getType());
                    notifArray.add(notif);
                }

            }

        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.toString());
            e.printStackTrace();
        }
    }
}
