package com.melvenix.android.dao;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The persons known on this device, kept apart as external contacts and cloud persons.
 */
public class PersonDao {

    private static final PersonDao INSTANCE = new PersonDao();

    private final Map<String, PersonDetail> extPersons = new ConcurrentHashMap<>();
    private final Map<String, PersonDetail> cloudPersons = new ConcurrentHashMap<>();

    public static PersonDao getInstance() {
        return INSTANCE;
    }

    /**
     * The stored persons among ids, in the ids' order; ext picks the external contacts. The last
     * flag changes nothing in this store.
     */
    public List<PersonDetail> queryPersons(List<String> ids, boolean ext, boolean extra) {
        Map<String, PersonDetail> store = ext ? extPersons : cloudPersons;
        List<PersonDetail> persons = new ArrayList<>();
        for (String id : ids) {
            PersonDetail person = id == null ? null : store.get(id);
            if (person != null) {
                persons.add(person);
            }
        }
        return persons;
    }

    public void savePersons(List<PersonDetail> persons, boolean ext) {
        for (PersonDetail person : persons) {
            (ext ? extPersons : cloudPersons).put(person.id, person);
        }
    }
}
