/*
 * Serializable account profile of a user: identity, login token, node id and URL, time zone,
 * contact details, country, language, permission and several flag fields. email, phone and
 * companyName default to empty and permission to "1".
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String id;
    public String name;
    public String account;
    public String type;
    public String loginToken;
    public String nodeId;
    public String nodeUrl;
    public String fAccount;
    public String timeZones;
    public String email = "";
    public String phone = "";
    public String companyName = "";
    public String countryId;
    public String countryName;
    public String language;
    public String permission = "1";
    public String parentCountryId;
    public String isExperience;
    public String currentNodeId;
    public String countryConfirm;
    public String parentFlag;


}
