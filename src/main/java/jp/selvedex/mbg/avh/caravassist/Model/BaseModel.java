/*
 * Turns an instance into a JSON string by reflection, putting each field declared on its runtime
 * class under its own name with its current value.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class BaseModel {

    private static final String TAG = "BaseModel";

    public String createrJsonString() {
        JSONObject json = new JSONObject();
        // getDeclaredFields covers only the runtime class itself, so fields inherited from
        // superclasses are left out.
        Field[] fds = getClass().getDeclaredFields();
        int len = fds.length;
        // walks the declared fields from last to first
        while (len-- > 0) {
            try {
                fds[len].setAccessible(true);
                // The two names are skipped by exact match; a field whose read or put throws is
                // dropped without notice, and org.json removes a key whose value is null.
                if (!fds[len].getName().equals("serialVersionUID") && !fds[len].getName().equals("$change"))
                    json.put(fds[len].getName(), fds[len].get(this));
            } catch (Exception e) {
            }
        }

        return json.toString();
    }
}
