/*
 * Drives the car-request screen end to end against the test backend: it signs in as a resident,
 * opens the screen through the car-request omnisearch shortcut, picks a vehicle row, types a note,
 * saves, and then checks the request the backend stored. The first test also checks the warning
 * tied to the second row and follows the success dialog until the screen finishes. The second test
 * checks that choosing the second row stores the "other" label where a plate would be.
 */
package br.welvora.app.carrequest;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import br.welvora.app.R;
import br.welvora.app.lobby.LobbyScreens;
import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.toolbar.omnisearch.ShortcutType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CarRequestTest extends LobbyScreens {

    @Test
    public void requestMyCarFromTheGarage() {
        WorkspaceActivity workspace = signIn("resident@welvora.test", "resident123");
        CreateCarRequestActivity screen = shortcut(workspace, ShortcutType.CAR_REQUEST, CreateCarRequestActivity.class);
        View root = screen.findViewById(android.R.id.content);
        assertEquals("Ana Souza", text(root, R.id.userName));
        // The unit is read from the screen and reused in the expected text, so the assertion does
        // not depend on how the unit is worded.
        String unit = text(root, R.id.unitDesc);
        ViewGroup cars = screen.findViewById(R.id.vehiclesList);
        assertEquals(2, cars.getChildCount());
        CarItem car = (CarItem) cars.getChildAt(0);
        CarItem other = (CarItem) cars.getChildAt(1);
        assertEquals("ABC1D23", text(car, R.id.plate));

        // Tapping the second card and then the first checks that only one card stays checked, and
        // that the warning shows only while the second card is chosen.
        tap(other, R.id.card);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.otherWarning).getVisibility());
        tap(car, R.id.card);
        assertTrue(car.isChecked());
        assertFalse(other.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.otherWarning).getVisibility());
        typeIn(root, R.id.description, "In 10 minutes, please");
        pauseFrames();
        click(screen, R.id.save);

        // The save reaches the backend asynchronously, so the store is polled until the request
        // appears.
        waitFor("the request stored", () -> server.store().list("requests").size() == 1);
        JsonObject request = server.store().list("requests").get(0);
        assertEquals("CAR_REQUEST", request.get("categoryAlias").getAsString());
        assertEquals("u-resident", request.get("entityFilterId").getAsString());
        // The text joins plate, name, unit and description with " - " in that order, for example
        // "ABC1D23 - Ana Souza - <unit> - In 10 minutes, please".
        assertEquals("ABC1D23 - Ana Souza - " + unit + " - In 10 minutes, please", request.get("text").getAsString());
        // The dialog fragment can be found by its tag before its view exists, so both conditions
        // are needed before its confirm button can be tapped.
        waitFor("the success dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("success") != null
                && screen.getSupportFragmentManager().findFragmentByTag("success").getView() != null);
        tap(screen.getSupportFragmentManager().findFragmentByTag("success").getView(), R.id.confirm);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherCarIsRequestedWithoutAPlate() {
        WorkspaceActivity workspace = signIn("resident@welvora.test", "resident123");
        CreateCarRequestActivity screen = shortcut(workspace, ShortcutType.CAR_REQUEST, CreateCarRequestActivity.class);
        ViewGroup cars = screen.findViewById(R.id.vehiclesList);
        tap(cars.getChildAt(1), R.id.card);
        typeIn(screen.findViewById(android.R.id.content), R.id.description, "My guest's white van");
        pauseFrames();
        click(screen, R.id.save);

        waitFor("the request stored", () -> server.store().list("requests").size() == 1);
        String text = server.store().list("requests").get(0).get("text").getAsString();
        // The plate slot holds the "other" label, and the string is passed as the assertion
        // message so a mismatch prints the stored text.
        assertTrue(text, text.startsWith(string(R.string.other) + " - Ana Souza - ") && text.endsWith(" - My guest's white van"));
    }
}
