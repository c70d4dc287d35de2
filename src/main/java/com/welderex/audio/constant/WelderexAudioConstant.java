/*
 * String constants for the speech engines: recognition language codes, grammar type names, and
 * evaluation categories for a word, a sentence or a syllable.
 */
package com.welderex.audio.constant;

public class WelderexAudioConstant {

    // 在线语法语言类型集合
    public static final String VOICE_INPUT_LANGUAGE_ENG = "en_us"; //英语
    public static final String VOICE_INPUT_LANGUAGE_CHINESE = "zh_cn"; //汉语

    // 语法类型集合
    public static final String GRAMMAR_TYPE_BNF = "bnf";   // 内置语法
    public static final String GRAMMAR_TYPE_ABNF = "abnf";     // 命令词语法

    // 语音评测中文识别类型 ： 英语评测+汉语语义评测
    public final static String READ_WORD = "read_word";//单词
    public final static String READ_SENTENCE = "read_sentence";//句子
    public final static String READ_SYLLABLE = "read_syllable";//音节

}
