// Stand-in for the measurement service behind com.google.android.gms.measurement.a.a_2 (not
// served here). It keeps in memory what it is given (events, user properties, conditional user
// properties), answers from that, and writes each event to the log.
package b.a.b.a.e.e;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.measurement.a.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ad {

    private static ad instance;

    String appInstanceId;
    String firebaseInstanceId;
    String versionName;
    String screenName;
    String screenClass;
    final Bundle defaultParams = new Bundle();
    final Set<String> deactivatedBy = new HashSet<>();
    final List<Bundle> events = new ArrayList<>();
    final List<Bundle> conditionalUserProperties = new ArrayList<>();
    final Map<String, Object> userProperties = new HashMap<>();
    final Map<String, String> userPropertyOrigins = new HashMap<>();

    public static ad a(Context context) {
        if (instance == null) {
            instance = new ad();
        }
        return instance;
    }

    public static ad a(Context context, String appInstanceId, String firebaseInstanceId,
                       String versionName, Bundle defaults) {
        ad service = a(context);
        service.appInstanceId = appInstanceId;
        service.firebaseInstanceId = firebaseInstanceId;
        service.versionName = versionName;
        if (defaults != null) {
            service.defaultParams.putAll(defaults);
        }
        return service;
    }

    public a_2 a() {
        return new a_2(this);
    }

    /** Turns collection off for the given reason. */
    public void a(String reason) {
        deactivatedBy.add(reason);
    }

    /** Withdraws a reason given to a(String); collection runs again once none is left. */
    public void b(String reason) {
        deactivatedBy.remove(reason);
    }

    /** Logs an event, unless collection is off. */
    public void b(String name, String origin, Bundle params) {
        if (!deactivatedBy.isEmpty()) {
            return;
        }
        Bundle event = new Bundle(defaultParams);
        if (params != null) {
            event.putAll(params);
        }
        event.putString("_name", name);
        event.putString("_origin", origin);
        events.add(event);
        Log.i("Measurement", "event " + name + " " + event);
    }

    /** The number of events logged. */
    public long d() {
        return events.size();
    }

    /** The number of events logged under the given name. */
    public int c(String name) {
        int count = 0;
        for (Bundle event : events) {
            if (name.equals(event.getString("_name"))) {
                count++;
            }
        }
        return count;
    }

    /** Adds parameters to every later event; returns them all when asked. */
    public Bundle a(Bundle params, boolean returnParams) {
        defaultParams.putAll(params);
        return returnParams ? new Bundle(defaultParams) : null;
    }

    public void a(Bundle conditionalUserProperty) {
        conditionalUserProperties.add(new Bundle(conditionalUserProperty));
    }

    /** Clears the conditional user properties of that name and origin (null: any origin). */
    public void a(String name, String origin, Bundle clearParams) {
        conditionalUserProperties.removeAll(a(origin, name));
    }

    /** The conditional user properties of that origin and name; null matches any. */
    public List<Bundle> a(String origin, String name) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle property : conditionalUserProperties) {
            if ((origin == null || origin.equals(property.getString("origin")))
                && (name == null || name.equals(property.getString("name")))) {
                found.add(property);
            }
        }
        return found;
    }

    public void a(String origin, String name, Object value) {
        userProperties.put(name, value);
        userPropertyOrigins.put(name, origin);
    }

    /** The user properties of that origin (null: any) and name (null: any); internal ones, named
     * with a leading "_", only when asked. */
    public Map<String, Object> a(String origin, String name, boolean includeInternal) {
        Map<String, Object> found = new HashMap<>();
        for (Map.Entry<String, Object> property : userProperties.entrySet()) {
            String key = property.getKey();
            if ((origin == null || origin.equals(userPropertyOrigins.get(key)))
                && (name == null || name.equals(key))
                && (includeInternal || !key.startsWith("_"))) {
                found.put(key, property.getValue());
            }
        }
        return found;
    }

    public void a(Activity activity, String screenName, String screenClass) {
        this.screenName = screenName;
        this.screenClass = screenClass != null ? screenClass : activity.getClass().getSimpleName();
    }

    public String g() {
        return appInstanceId;
    }

    public String c() {
        return screenName;
    }

    public String f() {
        return screenClass;
    }

    public String e() {
        return firebaseInstanceId;
    }

    public String b() {
        return versionName;
    }
}
