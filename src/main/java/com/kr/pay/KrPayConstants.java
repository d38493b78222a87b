/*
 * Holds the channel name that KrPayServiceImpl.getChannelName returns.
 */
package com.kr.pay;

public class KrPayConstants {
    public static String CHANNEL_NAME = "安卓官方金流";
}
