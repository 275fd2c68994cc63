/*
 * Integer codes that pick which arrow class ArrowGeometry.createArrow builds.
 */
package cn.braverex.arrow;

public class ARROW_STYLE {
    public static final int SINGLE_HEAD_OPEN_TAIL = 0,//尾部开口
                SINGLE_HEAD_FLAT_TAIL = 1,//尾部闭合
                SINGLE_HEAD_SHARP_TAIL = 2,//尾部尖锐
                MULTI_HEAD = 3;//多箭头
}
