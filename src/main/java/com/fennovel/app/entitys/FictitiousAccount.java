/*
 * Serializable record of one virtual account: account, phone, id and name.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

//虚拟号

public class FictitiousAccount implements Serializable {

    public String account;
    public String phone;
    public String id;
    public String name;

}
