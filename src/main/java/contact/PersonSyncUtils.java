package contact;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.RequestManager;
import com.galvonex.networksdk.request.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.dao.PersonDao;
import com.melvenix.android.util.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.AppLog;

/**
 * Fetches persons by id from the server and stores them for PersonDao. Blocking: call it off the
 * main thread.
 */
public final class PersonSyncUtils {

    private static final String TAG = "PersonSyncUtils";

    /** Cloud persons; the mode is the caller's and this store has only one. */
    public static boolean syncPersons(List<String> ids, int mode) {
        return fetch(ids, false);
    }

    /** Returns whether the server answered; ids it does not know are left out. */
    public static boolean fetch(List<String> ids, boolean ext) {
        try {
            PersonDao.getInstance().savePersons(RequestManager.getInstance().execute(new PersonsRequest(ids)), ext);
            return true;
        } catch (Exception e) {
            AppLog.e(TAG, "fetching persons failed: " + e.getMessage());
            return false;
        }
    }

    private static class PersonsRequest extends Request<List<PersonDetail>> {

        private final List<String> ids;

        PersonsRequest(List<String> ids) {
            super(POST, UrlUtils.getFullUrl("/person/list"), null);
            this.ids = ids;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("ids", String.join(",", ids));
            return params;
        }

        @Override
        protected List<PersonDetail> parse(String body) throws ParseException {
            try {
                List<PersonDetail> persons = new Gson().fromJson(body, new TypeToken<List<PersonDetail>>() { }.getType());
                if (persons == null) {
                    throw new IllegalArgumentException("no persons in the answer");
                }
                return persons;
            } catch (RuntimeException e) {
                throw new ParseException(e);
            }
        }
    }
}
