// Stand-in for vivo's push SDK (not served here): the profile-id client. It keeps the app's profile
// ids in its own storage and answers each change with the ids that remain, in order.
package com.vivo.push.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.push.restructure.request.IPushRequestCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class d {
    private final Context a;

    public d(Context context) {
        a = context;
    }

    public void a(String profileId, IPushRequestCallback<ArrayList<String>> callback) {
        new e(this, profileId, callback).run();
    }

    public void b(String profileId, IPushRequestCallback<ArrayList<String>> callback) {
        new f(this, profileId, callback).run();
    }

    public void a(IPushRequestCallback<ArrayList<String>> callback) {
        new g(this, callback).run();
    }

    /** Code 1 adds the id, 2 deletes it, 3 deletes them all. */
    @SuppressWarnings("unchecked")
    static void access$1600(d client, String profileId, IPushRequestCallback callback, int code) {
        SharedPreferences prefs = client.a.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
        Set<String> ids = new TreeSet<>(prefs.getStringSet("profileIds", Collections.emptySet()));
        if (code == 1) {
            ids.add(profileId);
        } else if (code == 2) {
            ids.remove(profileId);
        } else if (code == 3) {
            ids.clear();
        }
        prefs.edit().putStringSet("profileIds", ids).apply();
        callback.onResult(new ArrayList<>(ids));
    }
}
