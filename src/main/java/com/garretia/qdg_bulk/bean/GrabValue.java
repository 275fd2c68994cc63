/*
 * Two public String fields with no validation; Serializable, so Java serialization can write both
 * at once.
 */
package com.garretia.qdg_bulk.bean;

import java.io.Serializable;

/**
 * 上次抢单的值
 */
public class GrabValue implements Serializable {

    public String lastCarLoad;//上次的载量
    public String lastZhouNum;//上次的轴数

}
