package com.telsania.Interfaces;

/** What a recharge screen does after the service answered: re-enable on a failure, reset on success. */
public interface clearControl {
    void selectCall(int mMsg);

    void onClearControl();
}
