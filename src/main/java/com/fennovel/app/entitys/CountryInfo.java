/*
 * A plain serializable holder of one country's id, English name and area code.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * An entry of portal/getCountryList.
 */
public class CountryInfo implements Serializable {
    public String countryId;
    public String nameEn;
    public String areaCode;
}
