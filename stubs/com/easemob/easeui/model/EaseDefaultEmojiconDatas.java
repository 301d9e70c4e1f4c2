// Stand-in for the EaseUI 2.x class EaseDefaultEmojiconDatas: the default emoji set, as text.
package com.easemob.easeui.model;

public class EaseDefaultEmojiconDatas {
    private static final int[] CODE_POINTS = {
            0x1F60A, 0x1F603, 0x1F609, 0x1F62E, 0x1F60B, 0x1F60E, 0x1F621, 0x1F616,
            0x1F633, 0x1F61E, 0x1F62D, 0x1F610, 0x1F612, 0x1F602, 0x1F44D, 0x1F44E};

    public static String[] getData() {
        String[] emojis = new String[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojis[i] = new String(Character.toChars(CODE_POINTS[i]));
        }
        return emojis;
    }
}
