/*
 * Single-method callback; LobbyFragment hands an implementation to its list fragments through
 * setOnSwipeToRefresh.
 */
package br.welvora.app.lobby;

public interface AuthRefreshListener {
    void onAuthRefresh();
}
