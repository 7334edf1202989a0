/*
 * Checks ParserHelper's notification, date, day-count and coin-word parsers against fixed strings,
 * running under Robolectric. Before each test the default time zone is set to UTC, and after each
 * test it is restored, so results built from Unix seconds or from "now" do not depend on the
 * machine's zone. The parse helper turns the parsed models into space-separated "user:type@date"
 * tokens. One assertEquals can then check every sender, its type and its date together.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;

import com.dev.puer.guestsvk.Models.NotifGetModel;
import com.dev.puer.guestsvk.helpers.ParserHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsing the guests (notifications), dates, page age and coin prices rest on. */
@RunWith(RobolectricTestRunner.class)
public class ParserHelperTest {
    /**
     * One shared singleton serves every test, so the parser must carry no state from one call to
     * the next.
     */
    private final ParserHelper parser = ParserHelper.getInstance();
    private TimeZone zone;

    @Before
    public void pinZone() {
        // The previous default is kept so restoreZone can put it back. Without this, UTC would
        // stay in force for later test classes in the same JVM.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds the list-shaped feedback, with two senders id and id+1 in an items array. For
     * example, many(1, 100) yields senders 1 and 2, both dated 100.
     */
    private static String many(int id, int date) {
        return "\"date\":" + date + ",\"feedback\":{\"items\":[{\"from_id\":" + id + "},{\"from_id\":" + (id + 1) + "}]}";
    }

    /**
     * Builds the single-sender feedback shape, where feedback is an object holding from_id
     * directly.
     */
    private static String one(int id, int date) {
        return "\"date\":" + date + ",\"feedback\":{\"from_id\":" + id + "}";
    }

    private String parse(String json) throws Exception {
        ArrayList<NotifGetModel> out = new ArrayList<>();
        parser.parseNotifAll(new JSONArray(json), out);
        StringBuilder s = new StringBuilder();
        for (NotifGetModel n : out) {
            s.append(n.getUser_id()).append(':').append(n.getType()).append('@').append(n.getDate()).append(' ');
        }
        // trim drops the trailing separator, so an empty result list gives "".
        return s.toString().trim();
    }

    @Test
    public void parseNotifAllClassifiesTypesAndReadsBothFeedbackShapes() throws Exception {
        // like_photo reads both items (1 and 2) as type 1. mention gives type 2, wall_publish type
        // 3 and comment_post type 4. friend_accepted (7 and 8) and gift (9) both give type 5.
        assertEquals("1:1@100 2:1@100 4:2@210 5:3@300 6:4@400 7:5@500 8:5@500 9:5@600",
                parse("[{\"type\":\"like_photo\"," + many(1, 100) + "},"
                        + "{\"type\":\"mention\"," + one(4, 210) + "},"
                        + "{\"type\":\"wall_publish\"," + one(5, 300) + "},"
                        + "{\"type\":\"comment_post\"," + one(6, 400) + "},"
                        + "{\"type\":\"friend_accepted\"," + many(7, 500) + "},"
                        + "{\"type\":\"gift\"," + one(9, 600) + "}]"));
    }

    @Test
    public void parseNotifAllKeepsWhatCameBeforeAMalformedEntry() throws Exception {
        // "wall" gives type 3, like wall_publish does. The like_post entry uses the single-sender
        // shape, and nothing from it or from the entry after it is kept.
        assertEquals("5:3@300", parse("[{\"type\":\"wall\"," + one(5, 300) + "},"
                + "{\"type\":\"like_post\"," + one(1, 100) + "},"
                + "{\"type\":\"comment_video\"," + one(6, 400) + "}]"));
    }

    @Test
    public void parseDataRearrangesVkDatesAndFormatsUnixSeconds() {
        // The ISO date-time is reordered to day-month-year and the offset is dropped.
        assertEquals("05-03-2017 10:20:30", parser.parseData("2017-03-05T10:20:30+03:00"));
        assertEquals("05-03-2017 10:20", parser.parseData("2017-03-05T10:20"));
        // A date with no time keeps a trailing space. A bare year leaves the day and month fields
        // empty, giving "--2017 ".
        assertEquals("05-03-2017 ", parser.parseData("2017-03-05"));
        assertEquals("--2017 ", parser.parseData("2017"));
        // 86400 + 10800 + 240 + 5 = 97445 seconds is one day and 03:04:05 after the epoch. The
        // long overload prints it year-first in the pinned UTC zone.
        assertEquals("1970-01-02 03:04:05", parser.parseData(86400L + 3 * 3600 + 4 * 60 + 5));
    }

    @Test
    public void parserDataDaysCountsWholeDaysOrShowsQuestionMarks() {
        // A missing date shows "???" instead of a count.
        assertEquals("???", parser.parserDataDays(null));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // The date string is built from the day forty days back in the pinned zone, so the
        // expected whole-day count is 40.
        c.add(Calendar.DAY_OF_MONTH, -40);
        assertEquals("40", parser.parserDataDays(day.format(c.getTime()) + "T00:00:01+03:00"));
    }

    @Test
    public void dateHistoryTurnsTIntoASpaceAndDropsTheLastCharacter() {
        // The 'T' becomes a space and the last character is cut. A one-character input therefore
        // becomes empty.
        assertEquals("2018-01-02 03:04:05", parser.dateHistory("2018-01-02T03:04:05Z"));
        assertEquals("", parser.dateHistory("Z"));
    }

    @Test
    public void parserManyPicksTheWordFormByTheLastDigit() {
        // The Russian word for coin is picked by the last digit: 1 takes монета, 2 takes монеты,
        // and 0 and 5 take монет. Each form ends with "?".
        assertEquals("1 монета?", ParserHelper.parserMany(1));
        assertEquals("2 монеты?", ParserHelper.parserMany(2));
        assertEquals("0 монет?", ParserHelper.parserMany(0));
        assertEquals("5 монет?", ParserHelper.parserMany(5));
    }
}
