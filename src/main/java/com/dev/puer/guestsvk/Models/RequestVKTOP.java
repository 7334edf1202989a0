/*
 * Wraps the response list of VKTOP entries, which is null until set; the class has no logic beyond
 * its accessors.
 */
package com.dev.puer.guestsvk.Models;

import java.util.ArrayList;

public class RequestVKTOP {

        ArrayList<VKTOP> response = null;

        public ArrayList<VKTOP> getResponse() {
                return response;
        }

        public void setResponse(ArrayList<VKTOP> response) {
                this.response = response;
        }
}
