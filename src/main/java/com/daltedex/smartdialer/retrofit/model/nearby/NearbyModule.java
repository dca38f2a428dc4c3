/*
 * One section of NearbyMutipleResult's moduleList. It carries both a NearbyPerson list and a
 * Banner list, and each stays null unless it is filled in.
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

import java.util.List;

/**
 * A module of the nearby list: its name says its kind ("nearby", "sincere", "banner_diversion",
 * "praise", ...). changeDisable 1 means its users can't be refreshed.
 */
public class NearbyModule {
    public String name;
    public String title;
    public String iconUrl;
    public int praiseCount;
    public int changeDisable;
    public List<NearbyPerson> userList;
    public List<Banner> banners;
}
