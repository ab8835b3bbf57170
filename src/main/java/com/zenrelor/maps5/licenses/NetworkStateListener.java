/*
 * Callback that receives a network state as an int code.
 */
package com.zenrelor.maps5.licenses;

public interface NetworkStateListener
{

    void networkStateChanged( int state );
}
