/*
 * Stand-in for the Aliyun player SDK: what went wrong, as fastjson hands it to JS.
 */
package com.aliyun.player.bean;

public class ErrorInfo {
    public int code;
    public String msg;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
