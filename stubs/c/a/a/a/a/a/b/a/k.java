/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): receives what the reader finds in a vCard text, card by card.
 */
package c.a.a.a.a.a.b.a;

import java.util.List;
import java.util.Map;

public interface k {
    /** The reader has opened a text. */
    void onStart();

    void onEntryStarted();

    /**
     * One property line: its name, its parameters (TYPE values are keyed "TYPE") and its values,
     * split at ';' and already decoded.
     */
    void onProperty(String name, Map<String, List<String>> parameters, List<String> values);

    void onEntryEnded();

    /** The reader is closed. */
    void onEnd();
}
