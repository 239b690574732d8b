/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): receives each contact built from a vCard.
 */
package app.vcard;

public interface EntryHandler {
    void onStart();

    void onEntryCreated(ContactEntry entry);

    void onEnd();
}
