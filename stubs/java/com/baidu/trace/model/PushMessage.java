/*
 * Plain stand-in for the Baidu trace SDK (com.baidu.trace): the tracking server is not rebuilt,
 * so it pushes no message.
 */
package com.baidu.trace.model;

public class PushMessage {
}
