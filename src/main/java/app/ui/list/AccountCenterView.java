package app.ui.list;

/** What LogoutTipsDialog asks of the account centre (UserActivity). */
public interface AccountCenterView {
    /** The tips are gone: show the account centre again. */
    void showContent();

    /** Log out as asked. */
    void logout();

    /** The player chose to bind first: leave the logout and open the binding. */
    void resetLogoutState();
}
