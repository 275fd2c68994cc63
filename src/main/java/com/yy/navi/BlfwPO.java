package com.yy.navi;

/**
 * Element type of the list that Utils.getAllBlfw returns; no caller reads a field of it.
 */
public class BlfwPO {
}
