/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): turns what the reader finds into contacts and hands each to its entry handlers.
 */
package app.vcard;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntryConstructor implements ParseHandler {
    private final List<EntryHandler> handlers = new ArrayList<>();

    private final Account account;

    private List<VCardProperty> properties;

    /**
     * Contacts go to the device's local contacts (no account).
     */
    public EntryConstructor(int vcardType) {
        this.account = null;
    }

    public void addEntryHandler(EntryHandler handler) {
        handlers.add(handler);
    }

    /**
     * Drops a card that was begun and not ended; the handlers stay.
     */
    public void reset() {
        properties = null;
    }

    @Override
    public void onStart() {
        for (EntryHandler handler : handlers) {
            handler.onStart();
        }
    }

    @Override
    public void onEntryStarted() {
        properties = new ArrayList<>();
    }

    @Override
    public void onProperty(String name, Map<String, List<String>> parameters, List<String> values) {
        if (properties != null) {
            properties.add(new VCardProperty(name, parameters, values));
        }
    }

    @Override
    public void onEntryEnded() {
        if (properties == null) {
            return;
        }
        ContactEntry entry = ContactEntry.fromProperties(account, properties);
        properties = null;
        for (EntryHandler handler : handlers) {
            handler.onEntryCreated(entry);
        }
    }

    @Override
    public void onEnd() {
        for (EntryHandler handler : handlers) {
            handler.onEnd();
        }
    }
}
