package com.zenrelor.maps5.fb.listeners;

/**
 * Reports the logout outcome. Progress and error callbacks come from OnThinkingListetener.
 */
public interface OnLogoutListener extends OnThinkingListetener
{
    /**
     * Called when a logout completes successfully.
     */
    public void onLogout();
}
