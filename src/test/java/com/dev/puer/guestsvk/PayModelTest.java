/*
 * Checks PayModel's option label and its price arithmetic. Each model is built without a context,
 * with country, sex and speed set through the model helper. The expected sums show the pattern: a
 * base count, plus half of it for a non-default country, half for a set sex, and a surcharge that
 * depends on speed. Every part is cut by integer division. getOrder_rate is checked separately,
 * because in followers mode it reports a raised speed.
 */
package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;

import com.dev.puer.guestsvk.Models.PayModel;

import org.junit.Test;

/** Job 11's prices: the option labels and sums the "Раскрутка" tab shows for each choice. */
public class PayModelTest {

    private static PayModel model(String country, String male, int rate) {
        // Passing null shows that the getters tested here run without any Android context.
        PayModel m = new PayModel(null);
        m.setCountry(country);
        m.setMale(male);
        m.setOrder_rate(rate);
        return m;
    }

    @Test
    public void optionLabelsNameEveryChoiceThatDiffersFromTheDefaults() {
        // ALL country, empty sex and speed 0 are the defaults and give an empty label. Each
        // non-default choice appends its word with a leading space, in the order country, sex,
        // speed.
        assertEquals("", model(PayModel.ALL, "", 0).getOptions());
        assertEquals(" Страна", model(PayModel.RU, "", 0).getOptions());
        assertEquals(" Пол", model(PayModel.ALL, PayModel.GIRL, 0).getOptions());
        assertEquals(" Скорость", model(PayModel.ALL, "", 1).getOptions());
        assertEquals(" Страна Пол Скорость", model(PayModel.BY, PayModel.BOY, 4).getOptions());
    }

    @Test
    public void followersPriceAddsHalvesForCountryAndSexAndASurchargePerSpeed() {
        int[] plain = new int[5];
        int[] filtered = new int[5];
        for (int rate = 0; rate < 5; rate++) {
            PayModel m = model(PayModel.ALL, "", rate);
            m.setFun(100);
            plain[rate] = m.getSumFuns();
            m = model(PayModel.UA, PayModel.GIRL, rate);
            m.setFun(100);
            filtered[rate] = m.getSumFuns();
        }
        // For 100 followers, speeds 0 to 2 add 50, speed 3 adds 100 and speed 4 adds 150. Country
        // and sex add 50 each, so the filtered row is 100 higher.
        assertEquals("[150, 150, 150, 200, 250]", java.util.Arrays.toString(plain));
        assertEquals("[250, 250, 250, 300, 350]", java.util.Arrays.toString(filtered));

        PayModel odd = model(PayModel.RU, "", 3);
        odd.setFun(9);
        // For 9 followers in RU at speed 3, the country adds 9/2 = 4 and the speed adds another 9.
        assertEquals(9 + 4 + 9, odd.getSumFuns());
        PayModel unknownSpeed = model(PayModel.ALL, "", 5);
        unknownSpeed.setFun(100);
        // Speed 5 adds nothing at all, not even the half that speeds 0 to 2 add.
        assertEquals(100, unknownSpeed.getSumFuns());
        // A fresh model prices to 0 followers' worth.
        assertEquals(0, new PayModel(null).getSumFuns());
    }

    @Test
    public void likesPriceHasNoSurchargeAtSpeedZeroAndThreeQuartersAtSpeedTwo() {
        int[] plain = new int[5];
        for (int rate = 0; rate < 5; rate++) {
            plain[rate] = model(PayModel.ALL, "", rate).getSumLikes();
        }
        // default 25 likes, halves and quarters truncated
        assertEquals("[25, 37, 43, 50, 62]", java.util.Arrays.toString(plain));
        // With the default 25 likes, RU and BOY each add 25/2 = 12. Speed 2 adds 25*3/4 = 18.75,
        // cut to 18.
        assertEquals(25 + 12 + 12 + 18, model(PayModel.RU, PayModel.BOY, 2).getSumLikes());
        PayModel hundred = model(PayModel.BY, "", 4);
        hundred.setLike(100);
        // For 100 likes, BY adds 50 and speed 4 adds 150.
        assertEquals(100 + 50 + 150, hundred.getSumLikes());
    }

    @Test
    public void followersModeReportsSpeedTwoAtLeastWhileSumsUseTheStoredSpeed() {
        int[] fun = new int[5];
        for (int rate = 0; rate < 5; rate++) {
            fun[rate] = model(PayModel.ALL, "", rate).getOrder_rate();
        }
        // In followers mode, speeds below 2 read back as 2, and higher speeds read back unchanged.
        assertEquals("[2, 2, 2, 3, 4]", java.util.Arrays.toString(fun));

        PayModel m = model(PayModel.ALL, "", 0);
        m.setIsFun(false);
        // With followers mode off, the stored speed 0 comes back as is.
        assertEquals(0, m.getOrder_rate());
    }
}
