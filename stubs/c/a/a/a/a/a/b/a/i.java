/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): turns what the reader finds into contacts and hands each to its entry handlers.
 */
package c.a.a.a.a.a.b.a;

import android.accounts.Account;

import app.vcard.ContactEntry;
import app.vcard.EntryHandler;
import app.vcard.VCardProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class i implements k {
    private final List<EntryHandler> handlers = new ArrayList<>();

    private final Account account;

    private List<VCardProperty> properties;

    /**
     * Contacts go to the device's local contacts (no account).
     */
    public i(int vcardType) {
        this.account = null;
    }

    public void a(EntryHandler handler) {
        handlers.add(handler);
    }

    /**
     * Drops a card that was begun and not ended; the handlers stay.
     */
    public void e() {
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
