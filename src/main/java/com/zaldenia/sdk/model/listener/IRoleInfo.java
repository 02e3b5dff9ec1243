/*
 * Success and failure carry no detail, so the game learns only the outcome.
 */
package com.zaldenia.sdk.model.listener;

/** Result of reportRoleData. */
public interface IRoleInfo {
    void roleInfoSuccessResult();

    void roleinfoFailResult();
}
