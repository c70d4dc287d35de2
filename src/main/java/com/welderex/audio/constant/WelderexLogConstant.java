/*
 * Log prefixes in two pairs, one pair per recognition engine; BB1 and CC1 end in %s, a format slot
 * for one message.
 */
package com.welderex.audio.constant;

public class WelderexLogConstant {

    public static final String BB2 = "[华为语音识别][接口调用]";
    public static final String BB1 = "[华为语音识别][通用日志]%s";
    public static final String CC2 = "[讯飞语音识别][接口调用]";
    public static final String CC1 = "[讯飞语音识别][通用日志]%s";

}
