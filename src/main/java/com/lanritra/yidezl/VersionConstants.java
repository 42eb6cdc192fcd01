/*
 * Holds the same SDK version string as a separate public constant.
 */
package com.lanritra.yidezl;

public class VersionConstants {

    //请保持和module的扩展包version一致
    public static final String SDK_VERSION = "1.2";
}
