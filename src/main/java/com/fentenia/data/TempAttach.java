package com.fentenia.data;

/**
 * An upload not yet tied to a ticket, comment or draft. It is fetched by its stored name, and the
 * services move it to its owner when that is saved.
 */
public class TempAttach extends Attach {

    public TempAttach() {
    }
}
