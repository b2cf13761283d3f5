/*
 * An immutable pair of a type code and the inserted text, both set once in the constructor.
 */
package com.melvenix.android.data.emotion;

/**
 * 表情面板中的一项：getInfo() 为插入输入框的文本
 */
public class EmotionItem {

    private final int type;
    private final String info;

    public EmotionItem(int type, String info) {
        this.type = type;
        this.info = info;
    }

    public int getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }
}
