package com.qq.gdt.action;

/**
 * Stand-in for the GDT SDK's action names (see GDTAction).
 */
public class ActionType {

    public static final String REGISTER = "REGISTER";
    public static final String START_APP = "START_APP";
    public static final String PURCHASE = "PURCHASE";
}
