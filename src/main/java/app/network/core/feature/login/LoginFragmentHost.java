package app.network.core.feature.login;

/** The activity hosting AutoLoginFragment (AutoActivity). */
public interface LoginFragmentHost {
    /** The user cancelled the auto login: drop the queued login steps. */
    void cancelPendingMessages();
}
