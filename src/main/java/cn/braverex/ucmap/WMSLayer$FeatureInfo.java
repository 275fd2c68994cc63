package cn.braverex.ucmap;

import java.util.Vector;

public class WMSLayer$FeatureInfo {

    public Vector fields;
    public Vector values;

    public WMSLayer$FeatureInfo(WMSLayer layer) {
    }
}
