/*
 * Holds the shared keys for Intent extras and the integer codes that tell receivers and dialogs
 * which event or action is meant. The code stored under TYPE is what Lib.getIntentType puts into
 * each broadcast Intent.
 */
package com.quanovik.gbr;

public class Const {

    public static final String ID_KERNEL_EXTRA = "idKernel";
    public static final String LIST_KERNEL_EXTRA = "listKernel";
    public static final String LOGIN_EXTRA = "login";
    public static final String PASSWORD_EXTRA = "password";
    //type - определяет тип процесса
    public static final String TYPE = "type";

    /**
     * Receivers read a single int from the TYPE extra, so every code here must stay distinct from
     * all the others, across all groups.
     */
    public static final int CONNECT_SERVER = 100;
    public static final int SHOW_MAIN_ACTIVITY = 101;
    public static final int SHOW_LOGIN_FORM = 102;
    public static final int ADD_ALERT = 103;
    public static final int UPDATE_ALERT = 104;
    public static final int LOAD_SUCCESSFUL = 107;
    public static final int LOGOUT_CLIENT = 106;
    public static final int LOGOUT_SERVER = 108;
    public static final int SHOW_FRAGMENT_CHOISE_CAR_FORM = 109;

    /**
     * The 2xx, 4xx and 5xx groups keep error, dialog and history codes apart from the 1xx range.
     */
    public static final int CONNECTION_ERROR = 200;
    public static final int LOGOUT_ERROR = 201;
    public static final int ALERT_ACCEPT_ERROR = 202;
    public static final int LOAD_ERROR = 203;

    public static final int DIALOG_EXIT = 400;
    public static final int DIALOG_LOGOUT = 401;
    public static final int DIALOG_MSG = 402;
    public static final int DIALOG_CHANGE_OPTION = 403;
    public static final int DIALOG_HISTORY_DATE_PICKER = 404;

    public static final int HISTORY_ADD = 500;
    public static final int HISTORY_REPLACE = 501;

}
