/*
 * Holds a single enum constant carrying port value 0, with the static LOCAL constant holding 8891
 * separately.
 */
package com.dev.puer.guestsvk.Enum;

public enum Port {
    PORT_NUMBER (0);

    private int port;
    public static final int LOCAL = 8891;

    Port(int port){
        this.port = port;
    }

    public int getPort(){
        return port;
    }
}
