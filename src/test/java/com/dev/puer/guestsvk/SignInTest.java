package com.dev.puer.guestsvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: sign in. */
public class SignInTest extends AppTest {

    @Test
    public void signInEndsOnTheActivityScreen() throws Exception {
        signInToStart(ANNA, ANNA_ID);
        assertTrue(text(R.id.text_raiting), text(R.id.text_raiting).length() > 0);
        System.out.println(text(R.id.text_all_guest) + " / " + text(R.id.text_time) + " / " + text(R.id.txtHowMoney));
    }
}
