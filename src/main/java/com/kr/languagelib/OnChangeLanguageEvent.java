/*
 * Carries an integer language type in a public field set by the constructor.
 */
package com.kr.languagelib;

/**
 *
 * @describe 发生改变 通知app Event
 *
 */
public class OnChangeLanguageEvent {

    public int languageType;

    public OnChangeLanguageEvent(int languageType) {
        this.languageType = languageType;
    }
}
