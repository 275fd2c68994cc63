/*
 * Public Serializable fields: several String settings, one int code GQDM, and an errMsg String
 * with an isTrue flag.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

public class PortBaseInformation implements Serializable {
    public String MAPVERSION;
    public String MAPIP;
    public String BOUNDS;
    public String GQMC;
    public int GQDM;
    public String SERVERIP;
    public String LAYERS;
    public String errMsg;
    public boolean isTrue;

}
