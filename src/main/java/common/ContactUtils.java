package common;

import java.util.List;

import contact.PersonSyncUtils;

public final class ContactUtils {

    /** Fetches external contacts by id and stores them for PersonDao; blocking. */
    public static boolean fetchPersons(List<String> ids) {
        return PersonSyncUtils.fetch(ids, true);
    }
}
