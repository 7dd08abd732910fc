/*
 * Callback through which a parent fragment receives a successfully registered lobby entrance.
 */
package br.welvora.app.lobby.entrance;

import br.welvora.app.rest.entities.LobbyEntrance;

public interface LobbyEntranceListener {
    void onEntranceRegistered(LobbyEntrance lobbyEntrance);
}
