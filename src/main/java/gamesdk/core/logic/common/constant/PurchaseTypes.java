package gamesdk.core.logic.common.constant;

/** Pay states from pnotify/get-state; 8 (OneStore) and 10 (dialog) are matched by SPGameSdk as numbers. */
public class PurchaseTypes {
    /** Open the store InitBean.default_pay names (Google by default). */
    public static final int OPEN_DEFAULT = 2;
}
