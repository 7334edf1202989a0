/*
 * Holds the options of one order (country, sex, speed, and a like or fun count) and computes its
 * price. The constructor sets defaults that mean no filter. getOptions, getSumLikes and getSumFuns
 * each compare the fields against those defaults, so country and male must stay non-null or equals
 * and isEmpty throw.
 */
package com.dev.puer.guestsvk.Models;

import android.content.Context;

public class PayModel {
    public static final String UA = "Ukraine";
    public static final String BY = "BY";
    public static final String RU = "Russia";
    public static final String GIRL = "girl";
    public static final String BOY = "boy";
    public static final String ALL = "all";
    public static final String LIKE = "like";
    public static final String FUN = "fun";
    public static final String SOCIAL = "vk";

    private Context context;
    private String country;
    private String male;
    private int order_rate, summma;
    private int like, fun;

    private boolean isFun;

    public boolean isFun() {
        return isFun;
    }

    public void setIsFun(boolean fun) {
        isFun = fun;
    }

    public PayModel(Context context){
        this.context = context;
        country = ALL;
        male = "";
        order_rate = 0;
        like = 25;
        fun = 0;
        isFun = true;
    }
    /**
     * Appends a space-prefixed label for each option that differs from its default, in a fixed
     * order, and returns an empty string when none is set.
     */
    public String getOptions(){
        String sum ="";
        if (!country.equals(ALL)){
            sum+=" Страна";
        }
        if(!male.isEmpty()){
            sum+=" Пол";
        }
        if(order_rate>0){
            sum+=" Скорость";
        }
        return sum;
    }
    /**
     * Adds fun/2 for a country and again for a sex, then a speed surcharge read from the raw
     * order_rate field. With fun 10, a country, a sex and rate 3, the total is 10+5+5+10 = 30;
     * rates outside 0 to 4 add nothing.
     */
    public int getSumFuns(){
        int allsum=fun;
        if (!country.equals(ALL)){
            allsum+=fun/2;
        }
        if (!male.equals("")){
            allsum+=fun/2;
        }
        switch (order_rate){
            case 0:
                allsum+=fun/2;
                break;
            case 1:
                allsum+=fun/2;
                break;
            case 2:
                allsum+=fun/2;
                break;
            case 3:
                allsum+=fun;
                break;
            case 4:
                allsum+=fun+fun/2;
                break;
        }
        return allsum;
    }
    /**
     * Each half or quarter is computed by int division before it is added to the double. With like
     * 25, a country, a sex and rate 2, the total is 25+12+12+(25/4)*3 = 67; rate 0 adds no
     * surcharge.
     */
    public int getSumLikes(){
        double allsum=like;
        if (!country.equals(ALL)){
            allsum+=like/2;
        }
        if (!male.isEmpty()){
            allsum+=like/2;
        }
        if(order_rate>0){
            switch (order_rate){
                case 1:
                    allsum+=like/2;
                    break;
                case 2:
                    allsum+=like/4*3;
                    break;
                case 3:
                    allsum+=like;
                    break;
                case 4:
                    allsum+=like+like/2;
                    break;
            }
        }
        return (int)allsum;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMale() {
        return male;
    }

    public void setMale(String male) {
        this.male = male;
    }

    /**
     * For a fun order the rate is raised to at least 2, so a stored 0 reads as 2 while a stored 3
     * stays 3; like orders return the rate unchanged.
     */
    public int getOrder_rate() {
        return isFun()?order_rate>2?order_rate:2:order_rate;
    }

    public void setOrder_rate(int order_rate) {
        this.order_rate = order_rate;
    }

    public int getSummma() {
        return summma;
    }

    public void setSummma(int summma) {
        this.summma = summma;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
    }
}
